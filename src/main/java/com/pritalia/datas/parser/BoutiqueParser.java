/*
 * Builds a full Boutique from a shop JSON object, reading scalar fields through the shared helpers
 * and then optional blocks for categories, visuals, events, schedule, products and related stores.
 * Events go through ActusParser and the schedule through ScheduleParser. Errors inside the
 * categories, visuals, events, product and related-store blocks are swallowed, so a bad block
 * leaves only its own field unset.
 */
package com.pritalia.datas.parser;

import com.pritalia.datas.bean.Boutique;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoutiqueParser extends Parser<Boutique> {
	@Override
	public Boutique parse(Object json) throws JSONException {
		JSONObject jso = (JSONObject) json;
		Boutique btq = new Boutique();

		// Accepts either the shop object itself or one wrapped under "shop"; BoutiquesInfoParser
		// passes bare array elements.
		if (jso.has("shop")) {
			jso = jso.getJSONObject("shop");
		}


		// id and name pass true to the helpers and the other scalar fields false, each with the
		// default given as the last argument.
		btq.setId(getInt(jso, "id", true, -1));
		btq.setIdRetailer(getInt(jso, "idRetailer", false, -1));
		btq.setName(getString(jso, "name", true, null));
		btq.setLocation(getString(jso, "location", false, null));
		btq.setLevel(getString(jso, "level", false, null));

		// When "categories" is missing or empty, the list becomes the single entry "-1", so the
		// bean gets a non-null list unless a JSONException aborts this block.
		boolean categorieSetted = false;
		try {
			if (jso.has("categories")) {
				JSONArray jsoArray = jso.getJSONArray("categories");
				if (jsoArray.length() > 0) {
					List<String> categories = new ArrayList<>();
					for (int i = 0; i < jsoArray.length(); i++) {
						categories.add(jsoArray.getString(i));
					}
					btq.setCategories(categories);
					categorieSetted = true;
				}
			}
			if (!categorieSetted) {
				List<String> categories = new ArrayList<>(1);
				categories.add("-1");
				btq.setCategories(categories);
			}
		} catch (JSONException e) {}
		btq.setQueue(getBoolean(jso, "isQueue", false, false));
		btq.setLogos(getString(jso, "logos", false, null));
		btq.setArea(getString(jso, "area", false, null));
		btq.setStoreType(getString(jso, "storeType", false, null));
		// Visuals come from the "visual" key; a missing or empty array leaves them unset, and a
		// JSONException is ignored.
		try {
			if (jso.has("visual")) {
				JSONArray jsoArray = jso.getJSONArray("visual");
				if (jsoArray.length() > 0) {
					List<String> visuals = new ArrayList<>();
					for (int i = 0; i < jsoArray.length(); i++) {
						visuals.add(jsoArray.getString(i));
					}
					btq.setVisuals(visuals);
				}
			}
		} catch (JSONException e) {}
		btq.setPhone(getString(jso, "phone", false, null));
		btq.setDescription(getString(jso, "description", false, null));
		btq.setNoteVote(getString(jso, "noteVote", false, null));

		if (jso.has("shopsEvents")) {
			try {
				// The shop's events are wrapped under an "events" key so ActusParser can read them
				// in its usual input shape.
				JSONObject tmpJso = new JSONObject();
				tmpJso.put("events", jso.getJSONArray("shopsEvents"));
				btq.setShopEvents(new ActusParser().parse(tmpJso));
			} catch (JSONException e) {
			}
		}

		if (jso.has("schedule")) {
			// getJSONArray here is not guarded, so a "schedule" value that is not an array makes
			// parse throw.
			btq.setSchedule(ScheduleParser.parseSchedule(jso.getJSONArray("schedule")));
		}

		if (jso.has("products")) {
			btq.setProducts(parseProducts(jso.getJSONArray("products")));
		}

		if (jso.has("relatedStores")) {
			btq.setRelatedStores(parseRelatedStores(jso.getJSONArray("relatedStores")));
		}

		return btq;
	}

	/**
	 * Returns null rather than an empty list for an empty array; a JSONException on one product
	 * skips only that product.
	 */
	private List<Boutique.Product> parseProducts(JSONArray jsa) {
		List<Boutique.Product> res = null;
		if (jsa.length() > 0) {
			res = new ArrayList<>();
			for (int i=0; i<jsa.length(); i++) {
				try {
					JSONObject jso = jsa.getJSONObject(i);
					Boutique.Product p = new Boutique.Product();
					p.setId(getInt(jso, "id", true, -1));
					p.setNom(getString(jso, "nom", false, null));
					p.setMarque(getString(jso, "marque", false, null));
					p.setSexe(getString(jso, "sexe", false, null));
					p.setCategorieProduit(getString(jso, "categorieProduit", false, null));
					p.setReferenceProduit(getString(jso, "referenceProduit", false, null));
					p.setNouveauteProduit(getString(jso, "nouveauteProduit", false, null));
					p.setDescriptifProduit(getString(jso, "descriptifProduit", false, null));
					p.setMatiere(getString(jso, "matiere", false, null));
					p.setMotif(getString(jso, "motif", false, null));
					p.setCouleurs(getString(jso, "couleurs", false, null));
					p.setTailles(getString(jso, "tailles", false, null));
					p.setPrix(getString(jso, "prix", false, null));
					p.setVisuel(getString(jso, "visuel", false, null));
					p.setVisuelMobile(getString(jso, "visuelMobile", false, null));
					res.add(p);
				} catch (JSONException e) {}
			}
		}
		return res;
	}

	/**
	 * Same pattern as parseProducts: null for an empty array, and a failing entry is skipped.
	 */
	private List<Boutique.RelatedStore> parseRelatedStores(JSONArray jsa) {
		List<Boutique.RelatedStore> res = null;
		if (jsa.length() > 0) {
			res = new ArrayList<>();
			for (int i=0; i<jsa.length(); i++) {
				try {
					JSONObject jso = jsa.getJSONObject(i);
					Boutique.RelatedStore s = new Boutique.RelatedStore();
					s.setId(getInt(jso, "id", true, -1));
					s.setLogos(getString(jso, "logos", false, null));
					res.add(s);
				} catch (JSONException e) {}
			}
		}
		return res;
	}
}
