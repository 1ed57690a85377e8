/*
 * Builds a store search result from a JSON object. The "stores" array goes to
 * SearchStoreSummaryParser and the "items" array to SearchStoreItemParser. Both keys are optional.
 */
package com.pritalia.datas.parser;

import com.pritalia.datas.bean.SearchStoresResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser JSON de la recherche de stores
 * 
 * <br/>
 * 
 * 
 */
public class SearchStoresResultParser extends SearchCommonParser<SearchStoresResult> {

	@Override
	protected SearchStoresResult createResultFromJson(JSONObject jso) throws JSONException {
		
		SearchStoresResult result = new SearchStoresResult();
		
		SearchStoreSummaryParser storesParser = new SearchStoreSummaryParser();
    	// When "stores" is absent, null is passed to the summary parser.
    	result.setStores(storesParser.parse(getJSONArray(jso, "stores", false, null)));

    	SearchStoreItemParser itemsParser = new SearchStoreItemParser();
    	// optJSONArray gives null when "items" is absent or not an array.
    	result.setItems(itemsParser.parse(jso.optJSONArray("items")));
        
        return result;
	}
}
