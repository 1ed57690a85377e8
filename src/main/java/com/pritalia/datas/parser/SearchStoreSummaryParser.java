/*
 * Reads each element of a search answer array into a SearchStoreSummaryResult with the store id,
 * name and product count. SearchCommonListParser walks the array, so one failing store makes the
 * whole list fail.
 */
package com.pritalia.datas.parser;

import com.pritalia.datas.bean.SearchStoreSummaryResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser JSON des boutiques ayant des produits trouvés : storeId est obligatoire.
 */
public class SearchStoreSummaryParser extends SearchCommonListParser<SearchStoreSummaryResult> {

	@Override
	protected SearchStoreSummaryResult createResultFromJson(JSONObject jso) throws JSONException {
		SearchStoreSummaryResult s = new SearchStoreSummaryResult();
		s.setStoreId(getString(jso, "storeId", true, null));
		s.setStoreName(getString(jso, "storeName", false, null));
		s.setNumberProducts(getInt(jso, "numberProducts", false, 0));
		return s;
	}
}
