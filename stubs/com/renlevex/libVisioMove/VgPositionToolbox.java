// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

public class VgPositionToolbox {
    private static final double EARTH_RADIUS = 6371000.0;

    /** Map positions are already in the map's reference system (longitude, latitude, metres). */
    public void geoConvert(VgPosition pPosition, VgSRSConstRefPtr pSRS) {
    }

    /** The distance in metres between two positions, height included. */
    public double computeDistance(VgPosition pFrom, VgPosition pTo) {
        return metres(pFrom, pTo);
    }

    static double metres(VgPosition pFrom, VgPosition pTo) {
        double lLat = Math.toRadians((pFrom.getMYOrLatitude() + pTo.getMYOrLatitude()) / 2);
        double lDx = Math.toRadians(pTo.getMXOrLongitude() - pFrom.getMXOrLongitude()) * Math.cos(lLat) * EARTH_RADIUS;
        double lDy = Math.toRadians(pTo.getMYOrLatitude() - pFrom.getMYOrLatitude()) * EARTH_RADIUS;
        double lDz = pTo.getMZOrAltitude() - pFrom.getMZOrAltitude();
        return Math.sqrt(lDx * lDx + lDy * lDy + lDz * lDz);
    }

    /** East and north offsets in metres of pTo from pFrom. */
    static double[] offset(VgPosition pFrom, VgPosition pTo) {
        double lLat = Math.toRadians(pFrom.getMYOrLatitude());
        return new double[] {
                Math.toRadians(pTo.getMXOrLongitude() - pFrom.getMXOrLongitude()) * Math.cos(lLat) * EARTH_RADIUS,
                Math.toRadians(pTo.getMYOrLatitude() - pFrom.getMYOrLatitude()) * EARTH_RADIUS };
    }

    /** The position pEast, pNorth metres from pFrom. */
    static VgPosition move(VgPosition pFrom, double pEast, double pNorth) {
        double lLat = Math.toRadians(pFrom.getMYOrLatitude());
        return new VgPosition(pFrom.getMXOrLongitude() + Math.toDegrees(pEast / (EARTH_RADIUS * Math.cos(lLat))),
                pFrom.getMYOrLatitude() + Math.toDegrees(pNorth / EARTH_RADIUS), pFrom.getMZOrAltitude());
    }
}
