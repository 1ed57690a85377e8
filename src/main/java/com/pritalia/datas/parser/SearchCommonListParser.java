/*
 * Base for parsers whose input is a JSON array: parse walks the array in order and hands each
 * element to createResultFromJson, which subclasses implement. There is no guard around each
 * element, so one failing element makes the whole parse throw.
 */
package com.pritalia.datas.parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser JSON d'une liste de résultats de recherche : la sous-classe lit chaque objet du tableau.
 * Une entrée nulle donne null.
 */
public abstract class SearchCommonListParser<T> extends Parser<List<T>> {

	@Override
	public List<T> parse(Object json) throws JSONException {
		if (json == null) {
			return null;
		}
		JSONArray jsa = (JSONArray) json;
		List<T> res = new ArrayList<T>();
		for (int i = 0; i < jsa.length(); i++) {
			res.add(createResultFromJson(jsa.getJSONObject(i)));
		}
		return res;
	}

	protected abstract T createResultFromJson(JSONObject jso) throws JSONException;
}
