/*
 * Base for parsers whose input is a single JSON object, which is handed whole to the subclass's
 * createResultFromJson after a null check.
 */
package com.pritalia.datas.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser JSON d'un résultat de recherche : la sous-classe lit l'objet racine. Une entrée nulle
 * donne null.
 */
public abstract class SearchCommonParser<T> extends Parser<T> {

	@Override
	public T parse(Object json) throws JSONException {
		return json == null ? null : createResultFromJson((JSONObject) json);
	}

	protected abstract T createResultFromJson(JSONObject jso) throws JSONException;
}
