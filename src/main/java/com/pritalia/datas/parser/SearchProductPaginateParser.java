/*
 * Builds a paginated product search result from a JSON object. It reads the required "numFound"
 * count and passes the "items" array to a SearchProductParser. Either key missing throws
 * JSONException.
 */
package com.pritalia.datas.parser;

import com.pritalia.datas.bean.SearchProductPaginateResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser JSON de la recherche de produits paginée
 * 
 * <br/>
 * 
 * 
 */
public class SearchProductPaginateParser extends SearchCommonParser<SearchProductPaginateResult> {

	@Override
	protected SearchProductPaginateResult createResultFromJson(JSONObject jso) throws JSONException {
		
		SearchProductPaginateResult r = new SearchProductPaginateResult();
		
    	r.setNumFound(jso.getInt("numFound"));

    	SearchProductParser productParser = new SearchProductParser();
    	// The JSONArray picks the parse(Object) overload of SearchProductParser.
    	r.setItems(productParser.parse(jso.getJSONArray("items")));
    	
        return r;
	}
}
