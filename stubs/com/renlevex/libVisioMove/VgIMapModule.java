// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/** The places of the loaded map: where each one lies, its name and its colour. */
public class VgIMapModule extends VgIModule {
    final LinkedHashMap<String, VgPlaceDescriptor> mPlaces = new LinkedHashMap<String, VgPlaceDescriptor>();
    final HashMap<String, VgPlaceColorDescriptor> mPlaceColors = new HashMap<String, VgPlaceColorDescriptor>();
    final ArrayList<VgIPlaceListenerRefPtr> mListeners = new ArrayList<VgIPlaceListenerRefPtr>();
    private final VgLayerManager mLayerManager;

    VgIMapModule(VgLayerManager pLayerManager) {
        super("Map");
        mLayerManager = pLayerManager;
    }

    /** Fills pDescriptor with the place's layer and view point; false for an unknown place. */
    public boolean queryPlaceDescriptor(String pID, VgPlaceDescriptor pDescriptor) {
        VgPlaceDescriptor lPlace = mPlaces.get(pID);
        if (lPlace == null) return false;
        pDescriptor.mId = lPlace.mId;
        pDescriptor.mName = lPlace.mName;
        pDescriptor.mLayerName = lPlace.mLayerName;
        pDescriptor.mViewpoint = new VgIViewPoint(lPlace.mViewpoint);
        return true;
    }

    /** The ids of all the places, in the order of the map description. */
    public java.util.List<String> getPlaceIDs() { return new ArrayList<String>(mPlaces.keySet()); }

    public boolean getHeightRangeForLayer(String pLayerName, float[] pHeightMax, float[] pHeightMin) {
        VgLayerRefPtr lLayer = mLayerManager.editLayer(pLayerName);
        if (!lLayer.isValid()) return false;
        pHeightMax[0] = lLayer.get().mHeightMax;
        pHeightMin[0] = lLayer.get().mHeightMin;
        return true;
    }

    public boolean getPlaceName(String pID, String[] pName) {
        VgPlaceDescriptor lPlace = mPlaces.get(pID);
        if (lPlace == null || lPlace.mName == null) return false;
        pName[0] = lPlace.mName;
        return true;
    }

    /** Gives a place a name, as the places' configuration does. */
    public boolean setPlaceName(String pID, String pName) {
        VgPlaceDescriptor lPlace = mPlaces.get(pID);
        if (lPlace == null) return false;
        lPlace.mName = pName;
        return true;
    }

    public void setPlaceColor(VgStringVector pIDs, VgPlaceColorDescriptor pColor) {
        for (String lID : pIDs.mItems) setPlaceColor(lID, pColor);
    }

    public void setPlaceColor(String pID, VgPlaceColorDescriptor pColor) {
        if (mPlaces.containsKey(pID)) mPlaceColors.put(pID, pColor);
    }

    public void resetPlaceColor(VgStringVector pIDs) {
        for (String lID : pIDs.mItems) resetPlaceColor(lID);
    }

    public void resetPlaceColor(String pID) {
        mPlaceColors.remove(pID);
    }

    public void addListener(VgIPlaceListenerRefPtr pListener) {
        if (pListener != null && pListener.isValid()) mListeners.add(pListener);
    }

    public void removeListener(VgIPlaceListenerRefPtr pListener) {
        for (int i = mListeners.size() - 1; i >= 0; i--) {
            if (pListener != null && mListeners.get(i).get() == pListener.get()) mListeners.remove(i);
        }
    }

    /** The nearest place of a visible layer within pRadius metres of pPosition, or null. */
    String pickPlace(VgPosition pPosition, double pRadius) {
        String lBest = null;
        double lBestDistance = pRadius;
        for (VgPlaceDescriptor lPlace : mPlaces.values()) {
            VgLayerRefPtr lLayer = mLayerManager.editLayer(lPlace.mLayerName);
            if (!lLayer.isVisible()) continue;
            double lDistance = VgPositionToolbox.metres(lPlace.mViewpoint.getMPosition(), pPosition);
            if (lDistance <= lBestDistance) {
                lBest = lPlace.mId;
                lBestDistance = lDistance;
            }
        }
        return lBest;
    }

    void notifyPlaceSelected(VgIApplication pApplication, String pID) {
        VgPosition lPosition = new VgPosition(mPlaces.get(pID).mViewpoint.getMPosition());
        for (VgIPlaceListenerRefPtr lListener : new ArrayList<VgIPlaceListenerRefPtr>(mListeners)) {
            lListener.get().notifyPlaceSelected(pApplication, pID, lPosition);
        }
    }
}
