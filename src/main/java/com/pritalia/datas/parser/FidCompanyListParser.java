/*
 * Collects the trimmed, non-empty names of the "companies" array into a FidCompanyListResponse,
 * and getJSONArray throws when the array is missing.
 */
package com.pritalia.datas.parser;

import com.pritalia.datas.bean.FidCompanyListResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser JSON des entreprises partenaires : {"companies":["nom", ...]}. Un nom vide est ignoré.
 */
public class FidCompanyListParser extends Parser<FidCompanyListResponse> {

	@Override
	public FidCompanyListResponse parse(Object json) throws JSONException {
		JSONArray companies = ((JSONObject) json).getJSONArray("companies");
		FidCompanyListResponse res = new FidCompanyListResponse();
		for (int i = 0; i < companies.length(); i++) {
			// Elements are read as text, so a number such as 42 is kept as "42", while a blank
			// entry such as "  " trims to "" and is dropped.
			String name = companies.optString(i).trim();
			if (name.length() > 0) {
				res.getCompanies().add(name);
			}
		}
		return res;
	}
}
