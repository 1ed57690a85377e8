/*
 * Holds the results of a search of one type: the total found and the items.
 */
package com.pritalia.datas.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Results of a search of one type (CMS "search"); the field names are the JSON keys (Gson).
 */
public class SearchResult {

	private int numFound;
	private List<SearchResultItem> items;

	public int getNumFound() {
		return numFound;
	}

	public void setNumFound(int numFound) {
		this.numFound = numFound;
	}

	public void setItems(List<SearchResultItem> items) {
		this.items = items;
	}

	public List<SearchResultItem> getItems() {
		// Creates an empty list on the first read when none was set, so callers never get null and
		// can add to the returned list.
		if (items == null) {
			items = new ArrayList<SearchResultItem>();
		}
		return items;
	}
}
