/*
 * Holds one page of product search results: the total number found and the items on this page.
 */
package com.pritalia.datas.bean;

import java.util.List;

/**
 * A page of the products found by a search (Gson: the field names are the JSON keys).
 */
public class SearchProductPaginateResult {

	/**
	 * The total across all pages, so it can exceed the size of items.
	 */
	private int numFound;
	private List<SearchProductResult> items;

	public int getNumFound() {
		return numFound;
	}

	public void setNumFound(int numFound) {
		this.numFound = numFound;
	}

	public List<SearchProductResult> getItems() {
		return items;
	}

	public void setItems(List<SearchProductResult> items) {
		this.items = items;
	}

}
