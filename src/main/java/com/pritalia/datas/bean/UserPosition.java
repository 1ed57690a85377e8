/*
 * Carries one member's map position, keyed by customerId, as plain coordinates plus the time of
 * the last update.
 */
package com.pritalia.datas.bean;

import java.io.Serializable;

/**
 * The last position of a member on the map (x longitude, y latitude, z altitude) and when it was sent (ms).
 */
public class UserPosition implements Serializable {

	private String customerId;
	private double x;
	private double y;
	private double z;
	/**
	 * Starts at -1 and stays there until setLastUpdated is called, so -1 is what an object with no
	 * stored time reports; the coordinates default to 0.
	 */
	private long lastUpdated = -1;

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
