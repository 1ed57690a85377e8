/*
 * Holds one product from a search: its id, display value, logo, price and parent id, filled by
 * Gson through the field names.
 */
package com.pritalia.datas.bean;

import java.io.Serializable;

/**
 * A product found by a search (Gson: the field names are the JSON keys).
 */
public class SearchProductResult implements Serializable {

	private String id;
	private String value;
	private String logo;
	private String price;
	/**
	 * An int, so it reads 0 when the JSON lacks it, whereas id is a string.
	 */
	private int parentId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

}
