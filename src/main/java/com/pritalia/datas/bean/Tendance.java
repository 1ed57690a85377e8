package com.pritalia.datas.bean;

import java.io.Serializable;

/**
 * A trend of the gift finder, under which products are grouped.
 */
public class Tendance implements Serializable {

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

	@Override
	public boolean equals(Object o) {
		return o instanceof Tendance && code != null && code.equals(((Tendance) o).code);
	}

	@Override
	public int hashCode() {
		return code != null ? code.hashCode() : 0;
	}
}
