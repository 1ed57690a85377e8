/*
 * Holds the start point in fields until the end point is set. Setting the end fetches the routing
 * module, computes the route between the stored start and the new end, and calls
 * notifyRouteComputed or notifyRouteFailed synchronously. A place id resolves through the map
 * module's place descriptor; a position gets its layer from layerForAltitude. Drawing is separate
 * from computing: a caller passes a computed route to showRoute, which draws under one geometry
 * context that clearRoute empties.
 */
package com.pritalia.ui.fragment.plan.visiocore.Blocks;

import com.pritalia.ui.fragment.plan.visiocore.Interfaces.VgMyRouteCreator;
import com.pritalia.ui.fragment.plan.visiocore.VgMyBasicApplicationController;
import com.pritalia.ui.fragment.plan.visiocore.VgMyGeometryManager;
import com.pritalia.ui.fragment.plan.visiocore.VgMySurfaceView;
import com.pritalia.ui.fragment.plan.visiocore.VgMyTextureLoader;
import com.renlevex.libVisioMove.VgIMapModule;
import com.renlevex.libVisioMove.VgIRoute;
import com.renlevex.libVisioMove.VgIRouteRefPtr;
import com.renlevex.libVisioMove.VgIRoutingModule;
import com.renlevex.libVisioMove.VgLayerVector;
import com.renlevex.libVisioMove.VgLineDescriptor;
import com.renlevex.libVisioMove.VgLineDescriptorRefPtr;
import com.renlevex.libVisioMove.VgPlaceDescriptor;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgPositionVector;
import com.renlevex.libVisioMove.VgRouteRequestStatus;
import com.renlevex.libVisioMove.libVisioMove;

/**
 * Builds routes and shows them. A route point is a place (its position and layer) or a position
 * (on the layer whose height range holds its altitude). Setting the end point asks the routing
 * module for the route at once and tells the callback; the route shows as one line per layer.
 */
public class VgMyRoutingHelper implements VgMyRouteCreator {

	/**
	 * Groups every route line under one context so that clearRoute removes them all together.
	 */
	private static final String ROUTE_CONTEXT = "route";

	private VgMySurfaceView mSurfaceView;
	private VgMyGeometryManager mGeometryManager;
	private VgMyBasicApplicationController.VgMyRouteCallback mCallback;
	/**
	 * Null until a start is set, or after a start that could not be resolved; the end call still
	 * passes it to the routing module.
	 */
	private VgPosition mStartPosition;
	private String mStartLayer;

	public VgMyRoutingHelper(VgMySurfaceView pSurfaceView, VgMyTextureLoader pTextureLoader, VgMyGeometryManager pGeometryManager,
			VgMyBasicApplicationController.VgMyRouteCallback pCallback, VgMyBasicApplicationController pController) {
		mSurfaceView = pSurfaceView;
		mGeometryManager = pGeometryManager;
		mCallback = pCallback;
	}

	@Override
	public void setRoutePoint(RoutePoint pRoutePoint, String pPlaceID) {
		VgIMapModule lMapModule = libVisioMove.castToIMapModule(mSurfaceView.getApplication().editModuleManager().queryModule("Map"));
		VgPlaceDescriptor lPlace = new VgPlaceDescriptor();
		// A missing map module, a null id or an unknown place all set the point to a null position
		// and layer; for the end point this still triggers a route request.
		if (lMapModule == null || pPlaceID == null || !lMapModule.queryPlaceDescriptor(pPlaceID, lPlace)) {
			setPoint(pRoutePoint, null, null);
		} else {
			// Takes the place's viewpoint position together with the place's layer.
			setPoint(pRoutePoint, lPlace.getMViewpoint().getMPosition(), lPlace.getMLayerName());
		}
	}

	@Override
	public void setRoutePoint(RoutePoint pRoutePoint, VgPosition pPosition) {
		// A null position gives a null layer without reading the layers.
		setPoint(pRoutePoint, pPosition, pPosition == null ? null : layerForAltitude(pPosition.getMZOrAltitude()));
	}

	private void setPoint(RoutePoint pRoutePoint, VgPosition pPosition, String pLayer) {
		if (pRoutePoint == RoutePoint.eStart) {
			mStartPosition = pPosition;
			mStartLayer = pLayer;
			// Setting the start never computes; set it before the end each time a new route is
			// wanted.
			return;
		}
		VgIRoutingModule lRouting = libVisioMove.castToIRoutingModule(mSurfaceView.getApplication().editModuleManager().queryModule("Routing"));
		// Without a routing module an empty ref pointer is used, which is not valid, so the
		// callback hears a failure.
		VgIRouteRefPtr lRoute = lRouting == null ? new VgIRouteRefPtr() : lRouting.computeRoute(mStartPosition, mStartLayer, pPosition, pLayer);
		if (lRoute.isValid()) {
			mCallback.notifyRouteComputed(VgRouteRequestStatus.eSuccess, lRoute);
		} else {
			mCallback.notifyRouteFailed();
		}
	}

	/** The layer whose height range holds pAltitude, else the nearest one. */
	private String layerForAltitude(double pAltitude) {
		VgIMapModule lMapModule = libVisioMove.castToIMapModule(mSurfaceView.getApplication().editModuleManager().queryModule("Map"));
		VgLayerVector lLayers = mSurfaceView.getApplication().editEngine().editLayerManager().getLayers();
		String lBest = null;
		double lBestGap = Double.MAX_VALUE;
		// With no map module the loop does not run and null is returned.
		for (int i = 0; lMapModule != null && i < lLayers.size(); i++) {
			float[] lMax = new float[1];
			float[] lMin = new float[1];
			// One-element arrays receive the outputs; the maximum comes before the minimum in the
			// argument order.
			if (lMapModule.getHeightRangeForLayer(lLayers.get(i).getName(), lMax, lMin)) {
				// The gap is zero inside the range, else the distance to the nearer bound: with a
				// range of 0 to 4, altitude 5 gives 1 and altitude -2 gives 2.
				double lGap = pAltitude < lMin[0] ? lMin[0] - pAltitude : pAltitude > lMax[0] ? pAltitude - lMax[0] : 0;
				// The strict comparison keeps the first of equally near layers, so when two ranges
				// both hold the altitude the earlier layer wins.
				if (lGap < lBestGap) {
					lBestGap = lGap;
					lBest = lLayers.get(i).getName();
				}
			}
		}
		return lBest;
	}

	/** Puts the route on the map in place of the one before. */
	public void showRoute(VgIRouteRefPtr pRoute) {
		// Clears first, so a null or invalid route leaves no route drawn.
		clearRoute();
		if (pRoute == null || !pRoute.isValid()) {
			return;
		}
		VgIRoute lRoute = pRoute.get();
		int i = 0;
		// Splits the positions into runs of consecutive equal layers, one line per run; positions
		// and layers are read at the same index, so both vectors must have the same length. For
		// example, layers A, A, B, B, A give three lines: A with 2 points, B with 2 and A with 1.
		while (i < lRoute.getPositions().size()) {
			String lLayer = lRoute.getLayers().get(i);
			VgLineDescriptorRefPtr lLine = VgLineDescriptor.create();
			VgPositionVector lPositions = new VgPositionVector();
			while (i < lRoute.getPositions().size() && lRoute.getLayers().get(i).equals(lLayer)) {
				lPositions.add(lRoute.getPositions().get(i));
				i++;
			}
			lLine.get().setMPositions(lPositions);
			mGeometryManager.createLineObject(ROUTE_CONTEXT, lLayer, lLine);
		}
		// Lines are built in the context first and become part of the map only when the context is
		// added.
		mGeometryManager.addObjects(ROUTE_CONTEXT);
		mSurfaceView.requestRedraw();
	}

	public void clearRoute() {
		// Removed from the map before deletion, the same order the avatar display uses.
		mGeometryManager.removeObjects(ROUTE_CONTEXT);
		mGeometryManager.deleteObjects(ROUTE_CONTEXT);
	}
}
