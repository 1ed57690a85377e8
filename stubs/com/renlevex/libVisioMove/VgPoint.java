// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** A point geometry: a position on a layer with its markers (icons). */
public class VgPoint {
    VgPosition mPosition;
    VgLayerRefPtr mLayer = VgLayerRefPtr.getNull();
    boolean mVisible = true;
    final ArrayList<VgIconMarker> mMarkers = new ArrayList<VgIconMarker>();
    final HashMap<String, VgAnimation> mAnimations = new HashMap<String, VgAnimation>();
    final ArrayList<VgIGeometryCallback> mListeners = new ArrayList<VgIGeometryCallback>();

    VgPoint(VgPointDescriptor pDescriptor) {
        mPosition = new VgPosition(pDescriptor.getMPosition());
        for (VgMarkerDescriptorRefPtr lMarker : pDescriptor.getMMarkerDescriptors().mItems) {
            VgIconMarkerDescriptor lIcon = libVisioMove.castToIconMarkerDescriptor(lMarker.get());
            if (lIcon != null) mMarkers.add(new VgIconMarker(lIcon.getMIcon()));
        }
    }

    public void setVisible(boolean pVisible) { mVisible = pVisible; }
    public boolean isVisible() { return mVisible; }

    /** Removes marker pIndex, or every marker for -1. */
    public void removeMarker(long pIndex) {
        if (pIndex < 0) mMarkers.clear();
        else if (pIndex < mMarkers.size()) mMarkers.remove((int) pIndex);
    }

    /** The position, moved by a position animation while one runs; an ended one leaves its end. */
    VgPosition currentPosition() {
        for (Map.Entry<String, VgAnimation> lEntry : new ArrayList<Map.Entry<String, VgAnimation>>(mAnimations.entrySet())) {
            double[] lValue = lEntry.getValue().valueOf(VgAnimationChannels.getMscPositionChannel());
            if (lValue != null) {
                VgPosition lPosition = new VgPosition(lValue[0], lValue[1], lValue[2]);
                if (lEntry.getValue().isPlaying()) return lPosition;
                mPosition = lPosition;
                mAnimations.remove(lEntry.getKey());
            }
        }
        return new VgPosition(mPosition);
    }

    /** Places the point at once, ending any position animation. */
    void setPosition(VgPosition pPosition) {
        for (Map.Entry<String, VgAnimation> lEntry : new ArrayList<Map.Entry<String, VgAnimation>>(mAnimations.entrySet())) {
            if (lEntry.getValue().mFunctors.containsKey(VgAnimationChannels.getMscPositionChannel())) mAnimations.remove(lEntry.getKey());
        }
        mPosition = new VgPosition(pPosition);
    }
}
