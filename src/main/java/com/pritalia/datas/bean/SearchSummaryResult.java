/*
 * Holds the totals of one search: the searched text, the overall hit count and one
 * SearchTypeResult per result type.
 */
package com.pritalia.datas.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * How many results each type has for a searched text (CMS "searchSummary"); the field names are the JSON keys (Gson).
 */
public class SearchSummaryResult {

	private String text;
	private int numFound;
	private List<SearchTypeResult> types;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getNumFound() {
		return numFound;
	}

	public void setNumFound(int numFound) {
		this.numFound = numFound;
	}

	public void setTypes(List<SearchTypeResult> types) {
		this.types = types;
	}

	public List<SearchTypeResult> getTypes() {
		// Created on first read and stored, so callers never get null and entries they add to the
		// returned list stay in this object.
		if (types == null) {
			types = new ArrayList<SearchTypeResult>();
		}
		return types;
	}
}
