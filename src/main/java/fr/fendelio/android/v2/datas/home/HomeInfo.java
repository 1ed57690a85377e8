/*
 * Holds one home screen entry as plain properties: a map position, a bubble image and label, a
 * background image key, three text lines, a key and subkey, an address, a universe key, a distance
 * and a pub flag. No method checks or derives anything, and each getter returns what its setter
 * stored.
 */
package fr.fendelio.android.v2.datas.home;

import java.io.Serializable;

/**
 * An entry of the transport home screen: a stop, a news item, a deal or a social place, placed on the map.
 */
public class HomeInfo implements Serializable {

	/**
	 * Primitive coordinates default to 0.0, so an entry never given a position sits at latitude
	 * and longitude 0.
	 */
	private double latitude;
	private double longitude;
	/**
	 * The image fields are strings only; nothing here loads an image.
	 */
	private String bubbleImage;
	private String bubbleLabel;
	private String backgroundImageKey;
	private String text1;
	private String text2;
	private String text3;
	private String key;
	private String subkey;
	private String address;
	private String universKey;
	/**
	 * Distance is kept as text and is never computed from the coordinates here.
	 */
	private String distance;
	/**
	 * Defaults to false; the getter is isPub, the JavaBeans form for a boolean.
	 */
	private boolean pub;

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

	public String getBubbleImage() {
		return bubbleImage;
	}

	public void setBubbleImage(String bubbleImage) {
		this.bubbleImage = bubbleImage;
	}

	public String getBubbleLabel() {
		return bubbleLabel;
	}

	public void setBubbleLabel(String bubbleLabel) {
		this.bubbleLabel = bubbleLabel;
	}

	public String getBackgroundImageKey() {
		return backgroundImageKey;
	}

	public void setBackgroundImageKey(String backgroundImageKey) {
		this.backgroundImageKey = backgroundImageKey;
	}

	public String getText1() {
		return text1;
	}

	public void setText1(String text1) {
		this.text1 = text1;
	}

	public String getText2() {
		return text2;
	}

	public void setText2(String text2) {
		this.text2 = text2;
	}

	public String getText3() {
		return text3;
	}

	public void setText3(String text3) {
		this.text3 = text3;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getSubkey() {
		return subkey;
	}

	public void setSubkey(String subkey) {
		this.subkey = subkey;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getUniversKey() {
		return universKey;
	}

	public void setUniversKey(String universKey) {
		this.universKey = universKey;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public boolean isPub() {
		return pub;
	}

	public void setPub(boolean pub) {
		this.pub = pub;
	}

}
