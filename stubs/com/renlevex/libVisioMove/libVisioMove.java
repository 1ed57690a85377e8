// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

public class libVisioMove {
    public static VgIMapModule castToIMapModule(VgIModule pModule) {
        return pModule instanceof VgIMapModule ? (VgIMapModule) pModule : null;
    }

    public static VgIRoutingModule castToIRoutingModule(VgIModule pModule) {
        return pModule instanceof VgIRoutingModule ? (VgIRoutingModule) pModule : null;
    }

    public static VgINavigationModule castToINavigationModule(VgIModule pModule) {
        return pModule instanceof VgINavigationModule ? (VgINavigationModule) pModule : null;
    }

    public static VgIconMarkerDescriptor castToIconMarkerDescriptor(VgMarkerDescriptor pDescriptor) {
        return pDescriptor instanceof VgIconMarkerDescriptor ? (VgIconMarkerDescriptor) pDescriptor : null;
    }
}
