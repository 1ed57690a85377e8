/*
 * Holds a traffic-information zone's name and image link, ordered by name.
 */
package com.pritalia.datas.bean;

import java.io.Serializable;

/**
 * A zone of the traffic information: its name and the image of its traffic.
 */
public class InfoTraficZone implements Serializable, Comparable<InfoTraficZone> {

	private String name;
	private String imageURL;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}


	/**
	 * Zones sort by name.
	 */
	@Override
	public int compareTo(InfoTraficZone another) {
		// Null names compare as empty strings, so they sort first instead of throwing. Case is
		// ignored, so "nord" and "Nord" tie.
		String n1 = name != null ? name : "";
		String n2 = another.name != null ? another.name : "";
		return n1.compareToIgnoreCase(n2);
	}
}
