/*
 * Holds one shop's block of a search response: its identity, logo, a product count and the
 * matching products as SearchProductResult entries. Identity is the storeId alone, so sets and
 * maps merge entries for the same shop whatever their other fields hold.
 */
package com.pritalia.datas.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The products of one shop that match a search (Gson: the field names are the JSON keys).
 */
public class SearchStoreItem implements Serializable {

	private String storeId;
	private String storeName;
	private String logo;
	private int numberProducts;
	private List<SearchProductResult> products;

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

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public int getNumberProducts() {
		return numberProducts;
	}

	public void setNumberProducts(int numberProducts) {
		this.numberProducts = numberProducts;
	}

	public List<SearchProductResult> getProducts() {
		return products;
	}

	public void setProducts(List<SearchProductResult> products) {
		this.products = products;
	}

	/**
	 * Two items are the same shop when they have the same storeId.
	 */
	@Override
	public boolean equals(Object o) {
		// A null storeId on this side makes the result false even against the same object, so such
		// an item matches nothing; a subclass instance with the same storeId counts as equal.
		return o instanceof SearchStoreItem && storeId != null && storeId.equals(((SearchStoreItem) o).storeId);
	}

	@Override
	public int hashCode() {
		return storeId != null ? storeId.hashCode() : 0;
	}
}
