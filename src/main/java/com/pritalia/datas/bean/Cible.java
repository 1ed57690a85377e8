/*
 * Holds the code and label of one styling target as a plain Serializable pair, with no logic
 * beyond its accessors.
 */
package com.pritalia.datas.bean;

import java.io.Serializable;

/**
 * A target of the styling (woman, man...): its code and label.
 */
public class Cible implements Serializable {

	private String code;
	private String libelle;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getLibelle() {
		return libelle;
	}

	public void setLibelle(String libelle) {
		this.libelle = libelle;
	}

}
