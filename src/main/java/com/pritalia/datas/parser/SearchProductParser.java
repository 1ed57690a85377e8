/*
 * Maps one product search JSON object to a SearchProductResult. Every field is optional: missing
 * strings stay null and a missing "parentId" becomes 0.
 */
package com.pritalia.datas.parser;

import com.pritalia.datas.bean.SearchProductResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser JSON de la recherche de products
 * 
 * <br/>
 * 
 * 
 */
public class SearchProductParser extends SearchCommonListParser<SearchProductResult> {

	@Override
	protected SearchProductResult createResultFromJson(JSONObject jso) throws JSONException {
		
		SearchProductResult p = new SearchProductResult();
		
    	p.setId(getString(jso, "id", false, null));
    	p.setValue(getString(jso, "value", false, null));
    	p.setLogo(getString(jso, "logo", false, null));
    	p.setPrice(getString(jso, "price", false, null));
    	p.setParentId(getInt(jso, "parentId", false, 0));
    	
        return p;
	}
}
