/*
 * Turns a JSON object holding an "events" array into an Actualites collection of Actualite news
 * items, reading each event's fields in turn and tolerating failures on single items.
 * BoutiqueParser reuses it by wrapping a shop's event array under an "events" key.
 */
package com.pritalia.datas.parser;

import com.pritalia.datas.bean.Actualite;
import com.pritalia.datas.bean.Actualites;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActusParser extends Parser<List<Actualite>> {

	private final SimpleDateFormat _dateformat = new SimpleDateFormat("dd/MM/yyyy");

	@Override
	public Actualites parse(Object json) throws JSONException {
		// getJSONArray sits outside the try, so a missing "events" key throws JSONException to the
		// caller instead of returning an empty collection.
		JSONArray eventsarray = ((JSONObject) json).getJSONArray("events");
		Actualites actus = new Actualites();

		try {
			for (int i = 0; i < eventsarray.length(); i++) {
				Actualite actu = new Actualite();
				// Any failure on one event is caught below and logged, so that event is dropped
				// while the following ones are still read.
				try {
					JSONObject jsactu = (JSONObject) eventsarray.get(i);

					actu.setId(jsactu.getString("id"));
					actu.setEventCode(jsactu.getJSONObject("eventType").getString("code"));
					actu.setEventLabel(jsactu.getJSONObject("eventType").getString("label"));
					actu.setDescription(jsactu.getString("description"));
					actu.setHead(jsactu.getString("head"));
					// Dates must be dd/MM/yyyy; on a parse failure the stack trace is printed and
					// the item is still kept, without whichever date had not yet been set.
					try {
						actu.setAppearanceDate(_dateformat.parse(jsactu.getString("appearanceDate")));
						actu.setDisappearanceDate(_dateformat.parse(jsactu.getString("disappearanceDate")));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// Visuals are only set when the key is present, and each entry is cast to
					// String.
					if (jsactu.has("visuals")) {
						ArrayList<String> visuals = new ArrayList<String>();
						for (int j = 0; j < jsactu.getJSONArray("visuals").length(); j++) {
							visuals.add((String) jsactu.getJSONArray("visuals").get(j));
						}
						actu.setVisuals(visuals);
					}
					actu.setVideo(jsactu.optString("video"));
					actu.setSticker(jsactu.optString("sticker"));
					actu.setTitle(jsactu.getString("title"));
					// displayOrder defaults to 99 when absent, storeId to 0, and the optString
					// fields to an empty string.
					actu.setDisplayOrder(jsactu.optInt("displayOrder", 99));
					actu.setStoreId(jsactu.optInt("storeId"));
					actu.setFilmId(jsactu.optString("filmId"));
					actu.setStoreName(jsactu.optString("storeName"));
					if (jsactu.has("categories")) {
						JSONArray categoriesJSON = jsactu.getJSONArray("categories");
						ArrayList<String> categories = new ArrayList<String>();
						for (int j = 0; j < categoriesJSON.length(); j++) {

							categories.add((String) ((JSONObject) categoriesJSON.get(j)).get("name"));
						}
						actu.setCategories(categories);
					}

					actus.add(actu);
				} catch (Throwable t) {
					logger.e("Erreur lors de l'import d'une actu.", t);
				}
			}
		} catch (Exception e) {
			logger.e("Attribut events non présent");
		}
		return actus;
	}
}
