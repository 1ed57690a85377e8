/*
 * Builds one Restaurant from a detail response, unwrapping a "restaurant" object when one is
 * present. The top-level fields are read without a guard, so a failure there makes the whole parse
 * throw. The schedule is handed to ScheduleParser.parseSchedule. The menu is read in nested loops
 * where each category and each dish has its own try block: a bad dish is logged and dropped from
 * its category, and a bad category is logged and dropped from the menu along with all its dishes.
 */
package com.pritalia.datas.parser;

import com.pritalia.datas.bean.CategorieRestoMenu;
import com.pritalia.datas.bean.Restaurant;
import com.pritalia.datas.bean.RestoMenu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser JSON du détail d'un restaurant, {"restaurant":{...}} ou l'objet seul : "id" et "name"
 * obligatoires, "schedule" lu comme les horaires des boutiques, et la carte
 * "categorieMenus":[{"label","menus":[{"title","description","price","image"}]}]. Une rubrique sans
 * libellé ou un plat sans titre est ignoré.
 */
public class RestaurantParser extends Parser<Restaurant> {

	@Override
	public Restaurant parse(Object json) throws JSONException {
		JSONObject jso = (JSONObject) json;
		if (jso.has("restaurant")) {
			jso = jso.getJSONObject("restaurant");
		}
		Restaurant r = new Restaurant();
		r.setId(getInt(jso, "id", true, -1));
		r.setName(getString(jso, "name", true, null));
		r.setLocation(getString(jso, "location", false, null));
		r.setLevel(getString(jso, "level", false, null));
		r.setArea(getString(jso, "area", false, null));
		r.setLogos(getString(jso, "logos", false, null));
		r.setPhone(getString(jso, "phone", false, null));
		r.setDescription(getString(jso, "description", false, null));
		r.setBudget(getString(jso, "budget", false, null));
		// noteVote is read as a double, 0 when absent, and narrowed to float.
		r.setNoteVote(getDouble(jso, "noteVote", false, 0d).floatValue());
		// The schedule is set only when the key exists, and a value that is not an array throws
		// out of parse.
		if (jso.has("schedule")) {
			r.setSchedule(ScheduleParser.parseSchedule(jso.getJSONArray("schedule")));
		}

		List<CategorieRestoMenu> categories = new ArrayList<CategorieRestoMenu>();
		JSONArray jcats = getJSONArray(jso, "categorieMenus", false, new JSONArray());
		for (int i = 0; i < jcats.length(); i++) {
			try {
				JSONObject jcat = jcats.getJSONObject(i);
				CategorieRestoMenu cat = new CategorieRestoMenu();
				cat.setLabel(getString(jcat, "label", true, null));
				List<RestoMenu> menus = new ArrayList<RestoMenu>();
				JSONArray jmenus = getJSONArray(jcat, "menus", false, new JSONArray());
				for (int k = 0; k < jmenus.length(); k++) {
					try {
						JSONObject jmenu = jmenus.getJSONObject(k);
						RestoMenu menu = new RestoMenu();
						menu.setTitle(getString(jmenu, "title", true, null));
						menu.setDescription(getString(jmenu, "description", false, null));
						menu.setPrice(getString(jmenu, "price", false, null));
						menu.setImage(getString(jmenu, "image", false, null));
						menus.add(menu);
					} catch (JSONException e) {
						logger.e("Erreur sur un plat", e);
					}
				}
				// The category is added only after its label has been read and its dishes
				// collected, so a failing label skips it before any of its dishes are read.
				cat.setMenus(menus);
				categories.add(cat);
			} catch (JSONException e) {
				logger.e("Erreur sur une rubrique de la carte", e);
			}
		}
		r.setCategorieMenus(categories);
		return r;
	}
}
