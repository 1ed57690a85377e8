/*
 * Names a trend by code and label, ordered by the number after the code's first character;
 * equality and hashing use the code alone.
 */
package com.pritalia.datas.bean;

import java.io.Serializable;

/**
 * A trend of the gift finder, under which products are grouped: code T1, T2... gives its order.
 */
public class Tendance implements Serializable, Comparable<Tendance> {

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

	/**
	 * By the number of the code (T2 before T10).
	 */
	@Override
	public int compareTo(Tendance another) {
		return Integer.compare(rank(), another.rank());
	}

	/**
	 * Drops the first character and parses the rest: "T2" gives 2, "T10" gives 10; a null code, a
	 * one-letter code or a non-numeric rest falls into the catch and sorts last with
	 * Integer.MAX_VALUE.
	 */
	private int rank() {
		try {
			return Integer.parseInt(code.substring(1));
		} catch (RuntimeException e) {
			return Integer.MAX_VALUE;
		}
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
