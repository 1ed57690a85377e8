/*
 * Carries one shop's line of a search summary: its id, its name and its count of matching
 * products, without the products themselves. It defines no equals, so two instances with the same
 * storeId are still distinct in sets and maps.
 */
package com.pritalia.datas.bean;

import java.io.Serializable;

/**
 * A shop that has products matching a search, and how many (Gson: the field names are the JSON keys).
 */
public class SearchStoreSummaryResult implements Serializable {

	private String storeId;
	private String storeName;
	private int numberProducts;

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public int getNumberProducts() {
		return numberProducts;
	}

	public void setNumberProducts(int numberProducts) {
		this.numberProducts = numberProducts;
	}

}
