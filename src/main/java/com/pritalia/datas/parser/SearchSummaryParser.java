/*
 * Builds a search summary from a JSON object. Absent "text" becomes an empty string and absent
 * "numFound" becomes 0. Types come from SearchTypeResultParser.parseSearchTypeResult, which gives
 * null when "types" is absent or yields no valid entry.
 */
package com.pritalia.datas.parser;

import com.pritalia.datas.bean.SearchSummaryResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser JSON du résumé de recherche
 * 
 * <br/>
 * 
 * 
 */
public class SearchSummaryParser extends SearchCommonParser<SearchSummaryResult> {

	@Override
	protected SearchSummaryResult createResultFromJson(JSONObject jso) throws JSONException {
		
		SearchSummaryResult result = new SearchSummaryResult();
    	result.setText(jso.optString("text"));
    	result.setNumFound(jso.optInt("numFound"));
    	result.setTypes(SearchTypeResultParser.parseSearchTypeResult(jso.optJSONArray("types")));
        
        return result;
	}
}
