/*
 * The start point is held until the end point is set; a place id and a position set the same
 * point, and the later call replaces the earlier one.
 */
package com.pritalia.ui.fragment.plan.visiocore.Interfaces;

import com.renlevex.libVisioMove.VgPosition;

/**
 * Builds a route from a start and an end point, each a place id or a position. Setting the end
 * point computes the route.
 */
public interface VgMyRouteCreator {
	enum RoutePoint {
		eStart, eEnd
	}

	void setRoutePoint(RoutePoint pRoutePoint, String pPlaceID);

	void setRoutePoint(RoutePoint pRoutePoint, VgPosition pPosition);
}
