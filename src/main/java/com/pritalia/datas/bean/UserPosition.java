package com.pritalia.datas.bean;

import java.io.Serializable;

/**
 * Last known position of a user on the centre's map: x and y on the plan, z the altitude (which
 * gives the floor), and when it was last updated (a time in milliseconds).
 */
public class UserPosition implements Serializable {

    private String customerId;
    private double x;
    private double y;
    private double z;
    private long lastUpdated;

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public double getZ() {
        return z;
    }

    public void setZ(double z) {
        this.z = z;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }
}
