// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

/** One engine and the modules of its loaded map. */
public class VgIApplication {
    private final VgIEngine mEngine = new VgIEngine();

    public VgIApplication() {
    }

    public VgIEngine editEngine() { return mEngine; }
    public VgIModuleManager editModuleManager() { return mEngine.mModuleManager; }

    /**
     * Hands a tap at the screen point pX, pY (0..1) to the listeners of the point under it, else
     * to the place listeners of the map module. A hit lies within a twentieth of the screen's width.
     */
    public boolean selectAt(double pX, double pY) {
        VgIMapModule lMapModule = libVisioMove.castToIMapModule(mEngine.mModuleManager.queryModule("Map"));
        for (VgLayer lLayer : mEngine.mLayerManager.mLayers) {
            if (!lLayer.mVisible) continue;
            VgPosition lPosition = mEngine.mCamera.unprojectFromScreen(pX, pY, lLayer.mHeightMin);
            double lRadius = mEngine.mCamera.getGroundWidth(lLayer.mHeightMin) / 20;
            VgPoint lPoint = mEngine.mInstanceFactory.pickPoint(lPosition, lRadius);
            if (lPoint != null) {
                for (VgIGeometryCallback lCallback : new java.util.ArrayList<VgIGeometryCallback>(lPoint.mListeners)) {
                    lCallback.handleGeometryEvent(new VgPointRefPtr(lPoint));
                }
                return true;
            }
            String lPlace = lMapModule == null ? null : lMapModule.pickPlace(lPosition, lRadius);
            if (lPlace != null) {
                lMapModule.notifyPlaceSelected(this, lPlace);
                return true;
            }
        }
        return false;
    }
}
