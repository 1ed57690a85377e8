// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

/** Answers a route request with a straight route between its two points. */
public class VgIRoutingModule extends VgIModule {
    private final VgIEngine mEngine;

    VgIRoutingModule(VgIEngine pEngine) {
        super("Routing");
        mEngine = pEngine;
    }

    /**
     * A straight route from pStart to pEnd. Between two layers it first climbs or goes down to
     * pEnd's layer where it stands, then goes straight. An unknown layer makes the request fail
     * (invalid route).
     */
    public VgIRouteRefPtr computeRoute(VgPosition pStart, String pStartLayer, VgPosition pEnd, String pEndLayer) {
        VgLayerRefPtr lStartLayer = mEngine.mLayerManager.editLayer(pStartLayer);
        VgLayerRefPtr lEndLayer = mEngine.mLayerManager.editLayer(pEndLayer);
        if (pStart == null || pEnd == null || !lStartLayer.isValid() || !lEndLayer.isValid()) return new VgIRouteRefPtr();
        VgIRoute lRoute = new VgIRoute();
        lRoute.mPositions.add(new VgPosition(pStart));
        lRoute.mLayers.add(pStartLayer);
        if (!pStartLayer.equals(pEndLayer)) {
            lRoute.mPositions.add(new VgPosition(pStart.getMXOrLongitude(), pStart.getMYOrLatitude(), pEnd.getMZOrAltitude()));
            lRoute.mLayers.add(pEndLayer);
        }
        lRoute.mPositions.add(new VgPosition(pEnd));
        lRoute.mLayers.add(pEndLayer);
        return new VgIRouteRefPtr(lRoute);
    }
}
