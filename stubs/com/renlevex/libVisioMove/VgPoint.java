// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

import java.util.ArrayList;
import java.util.HashMap;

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

    public long getNumMarkers() { return mMarkers.size(); }

    /** The position, moved by a position animation while one runs; its end stays once done. */
    VgPosition currentPosition() {
        for (VgAnimation lAnimation : mAnimations.values()) {
            double[] lValue = lAnimation.valueOf(VgAnimationChannels.getMscPositionChannel());
            if (lValue != null) {
                VgPosition lPosition = new VgPosition(lValue[0], lValue[1], lValue[2]);
                if (!lAnimation.isPlaying()) mPosition = lPosition;
                return lPosition;
            }
        }
        return new VgPosition(mPosition);
    }
}
