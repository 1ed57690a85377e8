/*
 * Builds a Restaurants object in two passes over the "list" object. The first pass reads the
 * categories and indexes them by id in a local map. The second pass reads the restaurant summaries
 * and links each one to the categories whose ids it lists. The categories must come first, because
 * the second pass looks them up in that map. Each entry of either pass has its own try block, so a
 * bad entry is logged and skipped.
 */
package com.pritalia.datas.parser;

import com.pritalia.datas.bean.Categorie;
import com.pritalia.datas.bean.RestaurantSummary;
import com.pritalia.datas.bean.Restaurants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser JSON de la liste des restaurants, lue comme celle des boutiques :
 * {"list":{"categories":[{"id","name"}],"restaurants":[{"id","name","location","level","area",
 * "logos","budget","noteVote","categories":[id]}]}}. Une catégorie ou un restaurant sans id ou sans
 * nom est ignoré ; l'absence de "list" fait échouer le parsing.
 */
public class RestaurantsParser extends Parser<Restaurants> {

	@Override
	public Restaurants parse(Object json) throws JSONException {
		JSONObject jso = ((JSONObject) json).getJSONObject("list");
		Restaurants restaurants = new Restaurants();

		Map<Integer, Categorie> mapCategories = new HashMap<Integer, Categorie>();
		JSONArray jcats = getJSONArray(jso, "categories", false, new JSONArray());
		for (int i = 0; i < jcats.length(); i++) {
			try {
				JSONObject j = jcats.getJSONObject(i);
				Categorie c = new Categorie();
				c.setId(getInt(j, "id", true, -1));
				c.setName(getString(j, "name", true, null));
				c.setRestaurants(new ArrayList<RestaurantSummary>());
				restaurants.getCategories().add(c);
				// A repeated category id stays twice in the categories list, but the map keeps
				// only the last one, so restaurants link to that one.
				mapCategories.put(c.getId(), c);
			} catch (JSONException e) {
				logger.e("Erreur sur une catégorie de restaurants", e);
			}
		}

		JSONArray jrestos = getJSONArray(jso, "restaurants", false, new JSONArray());
		for (int i = 0; i < jrestos.length(); i++) {
			try {
				JSONObject j = jrestos.getJSONObject(i);
				RestaurantSummary r = new RestaurantSummary();
				r.setId(getInt(j, "id", true, -1));
				r.setName(getString(j, "name", true, null));
				r.setLocation(getString(j, "location", false, null));
				r.setLevel(getString(j, "level", false, null));
				r.setArea(getString(j, "area", false, null));
				r.setLogos(getString(j, "logos", false, null));
				r.setBudget(getString(j, "budget", false, null));
				r.setNoteVote(getDouble(j, "noteVote", false, 0d).floatValue());
				// Le lien se fait dans les deux sens, comme pour les boutiques.
				List<Categorie> cats = new ArrayList<Categorie>();
				JSONArray jrcats = getJSONArray(j, "categories", false, new JSONArray());
				for (int k = 0; k < jrcats.length(); k++) {
					// Unknown category ids are ignored, and an id that is not an integer throws
					// and drops this restaurant.
					Categorie c = mapCategories.get(jrcats.getInt(k));
					if (c != null) {
						cats.add(c);
						// The link goes both ways at once. With a repeated restaurant id, the
						// earlier summary stays in its categories' lists, while getRestaurants
						// keeps only the later one.
						c.getRestaurants().add(r);
					}
				}
				r.setCategories(cats);
				restaurants.getRestaurants().put(r.getId(), r);
			} catch (JSONException e) {
				logger.e("Erreur sur un restaurant", e);
			}
		}
		return restaurants;
	}
}
