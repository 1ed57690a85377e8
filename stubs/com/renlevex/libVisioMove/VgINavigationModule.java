// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

/** Turns a route into instructions. */
public class VgINavigationModule extends VgIModule {
    VgINavigationModule() {
        super("Navigation");
    }

    public VgINavigationConstRefPtr computeNavigation(VgIRouteRefPtr pRoute) {
        VgINavigation lNavigation = new VgINavigation();
        if (pRoute == null || !pRoute.isValid()) return new VgINavigationConstRefPtr(lNavigation);
        VgIRoute lRoute = pRoute.get();
        int lCount = lRoute.mPositions.size();
        for (int i = 0; i < lCount; i++) {
            VgManeuverType lType;
            if (i == lCount - 1) {
                lType = VgManeuverType.eVgManeuverTypeEnd;
            } else if (!lRoute.mLayers.get(i).equals(lRoute.mLayers.get(i + 1))) {
                lType = lRoute.mPositions.get(i + 1).getMZOrAltitude() > lRoute.mPositions.get(i).getMZOrAltitude()
                        ? VgManeuverType.eVgManeuverTypeGoUp : VgManeuverType.eVgManeuverTypeGoDown;
            } else {
                lType = i == 0 ? VgManeuverType.eVgManeuverTypeStart : VgManeuverType.eVgManeuverTypeGoStraight;
            }
            double lLength = i == lCount - 1 ? 0 : VgPositionToolbox.metres(lRoute.mPositions.get(i), lRoute.mPositions.get(i + 1));
            lNavigation.mInstructions.add(new VgINavigationInstruction(i, lType, lRoute.mLayers.get(i), lRoute.mPositions.get(i), lLength));
        }
        return new VgINavigationConstRefPtr(lNavigation);
    }
}
