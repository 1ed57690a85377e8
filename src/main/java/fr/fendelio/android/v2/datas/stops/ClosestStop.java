/*
 * Holds one stop's key, name, position, mode description and image key as a plain Serializable
 * bean for lists of nearby stops.
 */
package fr.fendelio.android.v2.datas.stops;

import java.io.Serializable;

/**
 * A stop near the centre.
 */
public class ClosestStop implements Serializable {

	private String stopKey;
	private String name;
	/**
	 * Primitive coordinates default to 0.0 when never set.
	 */
	private double latitude;
	private double longitude;
	/**
	 * Display text; the mode id for the group is on ClosestStopList.
	 */
	private String modeDescription;
	/**
	 * Only a key; nothing here resolves it to an image.
	 */
	private String imageKey;

	public String getStopKey() {
		return stopKey;
	}

	public void setStopKey(String stopKey) {
		this.stopKey = stopKey;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getModeDescription() {
		return modeDescription;
	}

	public void setModeDescription(String modeDescription) {
		this.modeDescription = modeDescription;
	}

	public String getImageKey() {
		return imageKey;
	}

	public void setImageKey(String imageKey) {
		this.imageKey = imageKey;
	}

}
