/*
 * Reads a typed search answer into a SearchResult: the count from "numFound" and one
 * SearchResultItem per element of "items". SearchCommonParser handles null input and calls
 * createResultFromJson. That method hands each item to parseItem inside its own try block, so a
 * bad item is logged and left out. parseItem copies the optional text fields and reads the
 * showtimes, which come either as an array of day and time objects turned into Dates or as a plain
 * string.
 */
package com.pritalia.datas.parser;

import com.pritalia.datas.bean.SearchResult;
import com.pritalia.datas.bean.SearchResultItem;
import com.pritalia.datas.bean.Time;
import com.pritalia.datas.bean.Times;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser JSON des résultats d'une recherche typée : {"numFound", "items":[...]}. numFound est
 * obligatoire ; un item illisible est ignoré.
 */
public class SearchResultParser extends SearchCommonParser<SearchResult> {

	@Override
	protected SearchResult createResultFromJson(JSONObject jso) throws JSONException {
		SearchResult result = new SearchResult();
		// numFound is taken as sent, so it can differ from the number of items kept.
		result.setNumFound(getInt(jso, "numFound", true, 0));
		JSONArray items = getJSONArray(jso, "items", false, new JSONArray());
		for (int i = 0; i < items.length(); i++) {
			try {
				result.getItems().add(parseItem(items.getJSONObject(i)));
			} catch (JSONException e) {
				logger.e("Erreur sur un résultat de recherche", e);
			}
		}
		return result;
	}

	private static SearchResultItem parseItem(JSONObject jso) throws JSONException {
		SearchResultItem item = new SearchResultItem();
		item.setId(getString(jso, "id", true, null));
		item.setNomBoutique(getString(jso, "nom_boutique", false, null));
		item.setSticker(getString(jso, "sticker", false, null));
		item.setValue(getString(jso, "value", false, null));
		item.setCategory(getString(jso, "category", false, null));
		item.setType(getString(jso, "type", false, null));
		item.setLogo(getString(jso, "logo", false, null));
		item.setLogoBoutique(getString(jso, "logo_boutique", false, null));
		item.setDescription(getString(jso, "description", false, null));
		item.setDetail(getString(jso, "detail", false, null));
		item.setTimeOpen(getString(jso, "timeOpen", false, null));
		item.setTimeClose(getString(jso, "timeClose", false, null));
		item.setEmplacement(getString(jso, "emplacement", false, null));
		item.setLevel(getString(jso, "level", false, null));
		item.setZone(getString(jso, "zone", false, null));
		item.setDirector(getString(jso, "director", false, null));
		item.setVersion(getString(jso, "version", false, null));
		item.setNameMatch(getBoolean(jso, "nameMatch", false, false));
		// Les séances : un texte, ou une liste de {day, time}.
		JSONArray times = jso.optJSONArray("times");
		// optJSONArray returns null when the value is a string, so the array form is tried first
		// and has("times") then catches the text form.
		if (times != null) {
			List<Date> dates = new ArrayList<Date>();
			for (int i = 0; i < times.length(); i++) {
				JSONObject t = times.getJSONObject(i);
				// Entries whose day and time give no Date are left out, while an entry that is not
				// an object throws and drops the whole item.
				Date date = new Time(t.optString("day", null), t.optString("time", null)).getDate();
				if (date != null) {
					dates.add(date);
				}
			}
			item.setTimes(new Times(dates));
		} else if (jso.has("times")) {
			item.setTimes(new Times(jso.getString("times")));
		}
		return item;
	}
}
