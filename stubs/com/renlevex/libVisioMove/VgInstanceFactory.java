// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

import java.util.ArrayList;

/** Makes geometries and animations from their descriptors; it keeps the points it made. */
public class VgInstanceFactory {
    private final VgIEngine mEngine;
    final ArrayList<VgPoint> mPoints = new ArrayList<VgPoint>();

    VgInstanceFactory(VgIEngine pEngine) {
        mEngine = pEngine;
    }

    public VgPointRefPtr instantiate(VgPointDescriptorRefPtr pDescriptor) {
        VgPoint lPoint = new VgPoint(pDescriptor.get());
        synchronized (mPoints) {
            mPoints.add(lPoint);
        }
        return new VgPointRefPtr(lPoint);
    }

    public VgLineRefPtr instantiate(VgLineDescriptorRefPtr pDescriptor) {
        return new VgLineRefPtr(new VgLine(pDescriptor.get()));
    }

    public VgLinkRefPtr instantiate(VgLinkDescriptorRefPtr pDescriptor) {
        return new VgLinkRefPtr(new VgLink(pDescriptor.get()));
    }

    public VgAnimationRefPtr instantiate(VgAnimationDescriptorRefPtr pDescriptor) {
        VgAnimation lAnimation = new VgAnimation(pDescriptor.get());
        synchronized (mEngine) {
            mEngine.mAnimations.add(lAnimation);
        }
        return new VgAnimationRefPtr(lAnimation);
    }

    /** The visible point with listeners on a visible layer nearest to pPosition within pRadius metres. */
    VgPoint pickPoint(VgPosition pPosition, double pRadius) {
        VgPoint lBest = null;
        double lBestDistance = pRadius;
        synchronized (mPoints) {
            for (VgPoint lPoint : mPoints) {
                if (!lPoint.mVisible || lPoint.mListeners.isEmpty() || !lPoint.mLayer.isVisible()) continue;
                VgPosition lPosition = lPoint.currentPosition();
                lPosition.setMZOrAltitude(pPosition.getMZOrAltitude());
                double lDistance = VgPositionToolbox.metres(lPosition, pPosition);
                if (lDistance <= lBestDistance) {
                    lBest = lPoint;
                    lBestDistance = lDistance;
                }
            }
        }
        return lBest;
    }
}
