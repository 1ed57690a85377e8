/*
 * Holds the free and taken place counts of one car park zone.
 */
package com.pritalia.datas.bean;

import java.io.Serializable;

/**
 * Free and taken places of a car park zone (CMS "parking").
 */
public class Parking implements Serializable {

	private String zoneName;
	/**
	 * Both counts are kept as strings, so a caller doing arithmetic must parse them first.
	 */
	private String nbFree;
	private String nbTaken;

	public String getZoneName() {
		return zoneName;
	}

	public void setZoneName(String zoneName) {
		this.zoneName = zoneName;
	}

	public String getNbFree() {
		return nbFree;
	}

	public void setNbFree(String nbFree) {
		this.nbFree = nbFree;
	}

	public String getNbTaken() {
		return nbTaken;
	}

	public void setNbTaken(String nbTaken) {
		this.nbTaken = nbTaken;
	}

}
