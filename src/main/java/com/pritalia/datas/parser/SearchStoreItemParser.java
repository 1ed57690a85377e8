/*
 * Reads each store of a product search: its id, name, logo and product count, plus the nested
 * "products" array, which a new SearchProductParser turns into the store's product list.
 */
package com.pritalia.datas.parser;

import com.pritalia.datas.bean.SearchStoreItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser JSON des produits trouvés d'une boutique : storeId est obligatoire.
 */
public class SearchStoreItemParser extends SearchCommonListParser<SearchStoreItem> {

	@Override
	protected SearchStoreItem createResultFromJson(JSONObject jso) throws JSONException {
		SearchStoreItem s = new SearchStoreItem();
		s.setStoreId(getString(jso, "storeId", true, null));
		s.setStoreName(getString(jso, "storeName", false, null));
		s.setLogo(getString(jso, "logo", false, null));
		// numberProducts falls back to 0 and is never checked against the products that were read.
		s.setNumberProducts(getInt(jso, "numberProducts", false, 0));
		s.setProducts(new SearchProductParser().parse(jso.optJSONArray("products")));
		return s;
	}
}
