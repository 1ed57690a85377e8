/*
 * Builds a Boutiques result from one of two response shapes: a "list" object whose categories and
 * shop summaries are linked to each other, or a "results" array of search hits. Shops go into a
 * map keyed by shop id, categories into a list kept in input order. A failure on one category or
 * shop is logged and skipped; a failure elsewhere in a block keeps whatever was added before it.
 */
package com.pritalia.datas.parser;

import android.text.Html;

import com.pritalia.Logger;
import com.pritalia.datas.bean.BoutiqueSummary;
import com.pritalia.datas.bean.Boutiques;
import com.pritalia.datas.bean.Categorie;
import com.pritalia.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoutiquesParser extends Parser<Boutiques> {

	private static Logger logger = Logger.getLogger(BoutiquesParser.class);

	@Override
	public Boutiques parse(Object json) throws JSONException {
		Boutiques retour;

		// A null input yields null rather than an empty Boutiques.
		if (json == null) {
			retour = null;
		} else {

			retour = new Boutiques();
			List<Categorie> categories = new ArrayList<Categorie>();
			Map<Integer, BoutiqueSummary> boutiques = new HashMap<Integer, BoutiqueSummary>();
			// The empty collections are attached before parsing, so an input with neither key
			// still returns a Boutiques with empty collections.
			retour.setBoutiques(boutiques);
			retour.setCategories(categories);
			JSONObject jso = (JSONObject) json;
			if (jso.has("list")) {

				try {
					// Categories are indexed by id before shops are read so each shop's category
					// ids can be resolved; reading shops first would leave every link empty. A
					// duplicate category id stays twice in the list but only the later one in this
					// map.
					Map<Integer, Categorie> mapCategories = new HashMap<Integer, Categorie>();
					jso = jso.getJSONObject("list");
					if (jso.has("categories")) {
						JSONArray jcat = jso.getJSONArray("categories");
						for (int i = 0; i < jcat.length(); i++) {
							try {
								JSONObject j = (JSONObject) jcat.get(i);
								Categorie c = new Categorie();
								c.setId(getInt(j, "id", true, -1));
								c.setName(getString(j, "name", true, null));
								c.setBoutiques(new ArrayList<BoutiqueSummary>());
								categories.add(c);
								mapCategories.put(c.getId(), c);
							} catch (Throwable t) {
								logger.e(null, t);
							}
						}
					}
					if (jso.has("shops")) {
						JSONArray jbouts = jso.getJSONArray("shops");
						for (int i = 0; i < jbouts.length(); i++) {
							try {
								JSONObject jbout = (JSONObject) jbouts.get(i);
								int id = getInt(jbout, "id", true, -1);
								// Html.fromHtml turns the HTML name into styled text and toString
								// keeps only its plain characters, so markup and entities do not
								// reach the summary.
								String name = Html.fromHtml(getString(jbout, "name", true, null)).toString();
								String location = getString(jbout, "location", false, null);
								String level = getString(jbout, "level", false, null);
								int idRetailer = getInt(jbout, "idRetailer", true, -1);
								boolean isQueue = getBoolean(jbout, "isQueue", false, false);
								String url = getString(jbout, "url", false, null);
								String logos = getString(jbout, "logos", false, null);
								String area = getString(jbout, "area", false, null);
								String storeType = getString(jbout, "storeType" ,false, null);

								BoutiqueSummary b = new BoutiqueSummary();
								b.setId(id);
								b.setName(name);
								b.setLocation(location);
								b.setLevel(level);
								b.setIdRetailer(idRetailer);
								b.setQueue(isQueue);
								b.setUrl(url);
								b.setLogos(logos);
								b.setArea(area);
								b.setStoreType(storeType);
								if (jbout.has("categories")) {
									List<Categorie> bcat = new ArrayList<Categorie>();
									JSONArray jcat = jbout.getJSONArray("categories");
									// Links go both ways: the shop lists its categories and each
									// category lists the shop; an id with no known category, such
									// as 7 when only 1 and 2 were declared, is ignored.
									for (int j = 0; j < jcat.length(); j++) {
										int bid = jcat.getInt(j);
										Categorie c = mapCategories.get(bid);
										if (c != null) {
											bcat.add(c);
											c.getBoutiques().add(b);
										}
									}
									b.setCategories(bcat);
								}
								// A later shop with the same id replaces the earlier one in the
								// map, though a category may still hold the earlier summary.
								boutiques.put(b.getId(), b);
							} catch (Throwable t) {
								logger.e(null, t);
							}
						}
					}
				} catch (Throwable t) {
					logger.e("Erreur lors de l'import des boutiques.", t);
				}
			} else if (jso.has("results")) {
				try {
					JSONArray jbouts = jso.getJSONArray("results");
					for (int i = 0; i < jbouts.length(); i++) {
						try {
							JSONObject jbout = (JSONObject) jbouts.get(i);
							// Search hits carry a single "idBoutique", used as both shop id and
							// retailer id, and "image" is stored as the logo.
							int id = getInt(jbout, "idBoutique", true, -1);
							String name = StringUtils.filterHtml(getString(jbout, "nom", true, null));
							int idRetailer = getInt(jbout, "idBoutique", true, -1);
							String urlImage = getString(jbout, "image", false, null);

							BoutiqueSummary b = new BoutiqueSummary();
							b.setId(id);
							b.setName(name);
							b.setIdRetailer(idRetailer);
							b.setLogos(urlImage);
							boutiques.put(b.getId(), b);
						} catch (Throwable t) {
							logger.e(null, t);
						}
					}
				} catch (Throwable t) {
					logger.e("Erreur lors de l'import des boutiques.", t);
				}
			} else {
				logger.e("Attribut list non présent");
			}
		}

		return retour;
	}

}
