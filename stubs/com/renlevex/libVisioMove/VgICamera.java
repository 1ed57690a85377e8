// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

/**
 * The camera: a view point over the map. Projection is a plain vertical one, with a 60 degree
 * field of view, whatever the pitch.
 */
public class VgICamera {
    private static final double HALF_FIELD_OF_VIEW = Math.toRadians(30);
    private static final double MIN_HEIGHT = 10;
    private VgIViewPoint mViewpoint = new VgIViewPoint();
    private int mWidth = 1;
    private int mHeight = 1;

    public VgIViewPoint getViewpoint() { return new VgIViewPoint(mViewpoint); }
    public void setViewpoint(VgIViewPoint pViewpoint) { mViewpoint = new VgIViewPoint(pViewpoint); }
    public double getPitch() { return mViewpoint.getMPitch(); }
    public double getHeading() { return mViewpoint.getMHeading(); }
    public VgPosition getPosition() { return new VgPosition(mViewpoint.getMPosition()); }
    public void setPosition(VgPosition pPosition) { mViewpoint.setMPosition(pPosition); }

    void setViewport(int pWidth, int pHeight) {
        mWidth = Math.max(1, pWidth);
        mHeight = Math.max(1, pHeight);
    }

    private double halfWidth(double pHeightAboveGround) {
        return Math.max(MIN_HEIGHT, pHeightAboveGround) * Math.tan(HALF_FIELD_OF_VIEW);
    }

    /**
     * A view point that shows all the positions, with the given margins in pixels, at the
     * camera's current pitch and heading.
     */
    public VgIViewPoint getViewpointFromPositions(VgPositionVector pPositions, int pTop, int pBottom, int pLeft, int pRight) {
        return getViewpointFromPositions(pPositions, pTop, pBottom, pLeft, pRight, getPitch(), getHeading());
    }

    public VgIViewPoint getViewpointFromPositions(VgPositionVector pPositions, int pTop, int pBottom, int pLeft, int pRight, double pPitch, double pHeading) {
        VgIViewPoint lViewpoint = new VgIViewPoint();
        lViewpoint.setMPitch(pPitch);
        lViewpoint.setMHeading(pHeading);
        if (pPositions.size() == 0) return lViewpoint;
        double lMinX = Double.MAX_VALUE, lMaxX = -Double.MAX_VALUE, lMinY = Double.MAX_VALUE, lMaxY = -Double.MAX_VALUE, lMaxZ = -Double.MAX_VALUE;
        for (VgPosition lPosition : pPositions.mItems) {
            lMinX = Math.min(lMinX, lPosition.getMXOrLongitude());
            lMaxX = Math.max(lMaxX, lPosition.getMXOrLongitude());
            lMinY = Math.min(lMinY, lPosition.getMYOrLatitude());
            lMaxY = Math.max(lMaxY, lPosition.getMYOrLatitude());
            lMaxZ = Math.max(lMaxZ, lPosition.getMZOrAltitude());
        }
        VgPosition lCentre = new VgPosition((lMinX + lMaxX) / 2, (lMinY + lMaxY) / 2, lMaxZ);
        double[] lExtent = VgPositionToolbox.offset(new VgPosition(lMinX, lMinY, 0), new VgPosition(lMaxX, lMaxY, 0));
        // the share of the screen left once the margins are taken (all of it while the size is unknown)
        double lUsableX = mWidth > 2 * (pLeft + pRight) ? 1.0 - (pLeft + pRight) / (double) mWidth : 1.0;
        double lUsableY = mHeight > 2 * (pTop + pBottom) ? 1.0 - (pTop + pBottom) / (double) mHeight : 1.0;
        double lHalfWidth = Math.max(lExtent[0] / lUsableX, lExtent[1] * mWidth / (double) mHeight / lUsableY) / 2;
        double lHeight = Math.max(MIN_HEIGHT, lHalfWidth / Math.tan(HALF_FIELD_OF_VIEW));
        lCentre.setMZOrAltitude(lMaxZ + lHeight);
        lViewpoint.setMPosition(lCentre);
        return lViewpoint;
    }

    /**
     * Screen coordinates of a position, from 0 to 1 (0,0 at the top left); pZ is its depth, the
     * camera's height above it. Outside the screen the values pass the 0..1 range.
     */
    public void projectOnScreen(VgPosition pPosition, double[] pX, double[] pY, double[] pZ) {
        VgPosition lEye = mViewpoint.getMPosition();
        double lHeightAbove = lEye.getMZOrAltitude() - pPosition.getMZOrAltitude();
        double lHalfWidth = halfWidth(lHeightAbove);
        double lHalfHeight = lHalfWidth * mHeight / (double) mWidth;
        double[] lOffset = VgPositionToolbox.offset(lEye, pPosition);
        double lHeading = Math.toRadians(getHeading());
        double lRight = lOffset[0] * Math.cos(lHeading) - lOffset[1] * Math.sin(lHeading);
        double lUp = lOffset[0] * Math.sin(lHeading) + lOffset[1] * Math.cos(lHeading);
        pX[0] = 0.5 + lRight / (2 * lHalfWidth);
        pY[0] = 0.5 - lUp / (2 * lHalfHeight);
        pZ[0] = lHeightAbove;
    }

    /** The ground position at altitude pAltitude under the screen point pX, pY (0..1). */
    public VgPosition unprojectFromScreen(double pX, double pY, double pAltitude) {
        VgPosition lEye = mViewpoint.getMPosition();
        double lHalfWidth = halfWidth(lEye.getMZOrAltitude() - pAltitude);
        double lHalfHeight = lHalfWidth * mHeight / (double) mWidth;
        double lRight = (pX - 0.5) * 2 * lHalfWidth;
        double lUp = (0.5 - pY) * 2 * lHalfHeight;
        double lHeading = Math.toRadians(getHeading());
        double lEast = lRight * Math.cos(lHeading) + lUp * Math.sin(lHeading);
        double lNorth = -lRight * Math.sin(lHeading) + lUp * Math.cos(lHeading);
        VgPosition lPosition = VgPositionToolbox.move(lEye, lEast, lNorth);
        lPosition.setMZOrAltitude(pAltitude);
        return lPosition;
    }

    /** Ground metres per screen width at altitude pAltitude. */
    public double getGroundWidth(double pAltitude) {
        return 2 * halfWidth(mViewpoint.getMPosition().getMZOrAltitude() - pAltitude);
    }
}
