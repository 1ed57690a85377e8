/*
 * Holds the names of the companies eligible for the VIP loyalty card.
 */
package com.pritalia.datas.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The companies whose staff get the VIP loyalty card.
 */
public class FidCompanyListResponse implements Serializable {

	/**
	 * Starts empty and has no setter, so callers fill it through the returned list.
	 */
	private List<String> companies = new ArrayList<String>();

	public List<String> getCompanies() {
		return companies;
	}

}
