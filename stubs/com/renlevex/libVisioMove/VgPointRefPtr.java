// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

public class VgPointRefPtr {
    private final VgPoint mPoint;

    VgPointRefPtr(VgPoint pPoint) {
        mPoint = pPoint;
    }

    public boolean isValid() { return mPoint != null; }
    public VgPoint get() { return mPoint; }

    public void setLayer(VgLayerRefPtr pLayer) {
        mPoint.mLayer = pLayer == null ? VgLayerRefPtr.getNull() : pLayer;
    }

    public VgLayerRefPtr getLayer() { return mPoint.mLayer; }
    public VgPosition getPosition() { return mPoint.currentPosition(); }

    public void setPosition(VgPosition pPosition) {
        mPoint.setPosition(pPosition);
    }

    public void setAnimation(String pName, VgAnimationRefPtr pAnimation) {
        // a new position animation starts from where the point stands now
        mPoint.mPosition = mPoint.currentPosition();
        if (pAnimation == null) mPoint.mAnimations.remove(pName);
        else mPoint.mAnimations.put(pName, pAnimation.get());
    }

    /** Null when no animation has that name. */
    public VgAnimationRefPtr getAnimation(String pName) {
        VgAnimation lAnimation = mPoint.mAnimations.get(pName);
        return lAnimation == null ? null : new VgAnimationRefPtr(lAnimation);
    }

    public void addListener(VgIGeometryCallbackRefPtr pCallback) {
        if (pCallback != null && pCallback.isValid() && !mPoint.mListeners.contains(pCallback.get())) mPoint.mListeners.add(pCallback.get());
    }

    public void removeListener(VgIGeometryCallbackRefPtr pCallback) {
        if (pCallback != null) mPoint.mListeners.remove(pCallback.get());
    }

    public VgMarkerRefPtr editMarker(long pIndex) {
        return new VgMarkerRefPtr(pIndex < mPoint.mMarkers.size() ? mPoint.mMarkers.get((int) pIndex) : null);
    }

    @Override
    public boolean equals(Object pOther) {
        return pOther instanceof VgPointRefPtr && ((VgPointRefPtr) pOther).mPoint == mPoint;
    }

    @Override
    public int hashCode() { return System.identityHashCode(mPoint); }
}
