/*
 * Builds StylingDatas in three steps: the i18n labels, the target groups from "cibles", and the
 * products from "produits". The codes collected in the second step filter the third, so the order
 * matters: a product is kept only when its cible is one of those codes and its position lies in 1
 * to 4. The label and target loops have no guard, so one bad entry there fails the whole parse.
 * Each product is logged and skipped on error.
 */
package com.pritalia.datas.parser;

import com.pritalia.datas.bean.Cible;
import com.pritalia.datas.bean.StylingDatas;
import com.pritalia.datas.bean.StylingProduit;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser JSON du styling : {"i18n":[{"code","libelle"}], "cibles":[{"code","libelle"}],
 * "produits":[{"idProduit","nomProduit","nomBoutique","idBoutique","visuel","prix","cible",
 * "position","dateDebut","dateFin"}]}, dates en dd/MM/yyyy. Un produit sans idProduit, sans cible
 * connue ou hors des positions 1 à 4 est ignoré.
 */
public class StylingParser extends Parser<StylingDatas> {

	/**
	 * SimpleDateFormat is lenient by default, so a day that is out of range rolls over instead of
	 * failing.
	 */
	private final SimpleDateFormat _dateformat = new SimpleDateFormat("dd/MM/yyyy");

	@Override
	public StylingDatas parse(Object json) throws JSONException {
		JSONObject jso = (JSONObject) json;
		StylingDatas datas = new StylingDatas();

		Map<String, String> messages = new HashMap<String, String>();
		JSONArray labels = getJSONArray(jso, "i18n", false, new JSONArray());
		for (int i = 0; i < labels.length(); i++) {
			JSONObject label = labels.getJSONObject(i);
			messages.put(label.getString("code"), label.optString("libelle"));
		}
		datas.setMessagesMap(messages);

		List<Cible> cibles = new ArrayList<Cible>();
		// The codes are kept beside the Cible objects only for the membership test on products,
		// and since this is a list, each lookup scans every code.
		List<String> codes = new ArrayList<String>();
		// Both "cibles" and "produits" are passed as required, unlike "i18n".
		JSONArray jcibles = getJSONArray(jso, "cibles", true, null);
		for (int i = 0; i < jcibles.length(); i++) {
			JSONObject jsc = jcibles.getJSONObject(i);
			Cible c = new Cible();
			c.setCode(getString(jsc, "code", true, null));
			c.setLibelle(getString(jsc, "libelle", false, null));
			cibles.add(c);
			codes.add(c.getCode());
		}
		datas.setCibles(cibles);

		Map<String, StylingProduit> produits = new HashMap<String, StylingProduit>();
		JSONArray jproduits = getJSONArray(jso, "produits", true, null);
		for (int i = 0; i < jproduits.length(); i++) {
			try {
				JSONObject jsp = jproduits.getJSONObject(i);
				StylingProduit p = new StylingProduit();
				p.setIdProduit(getString(jsp, "idProduit", true, null));
				p.setNomProduit(getString(jsp, "nomProduit", false, null));
				p.setNomBoutique(getString(jsp, "nomBoutique", false, null));
				p.setIdBoutique(getString(jsp, "idBoutique", false, null));
				p.setVisuel(getString(jsp, "visuel", false, null));
				p.setPrix(getString(jsp, "prix", false, null));
				p.setCible(getString(jsp, "cible", true, null));
				p.setPosition(getInt(jsp, "position", true, 0));
				p.setDateDebut(parseDate(getString(jsp, "dateDebut", false, null)));
				p.setDateFin(parseDate(getString(jsp, "dateFin", false, null)));
				// StylingDatas range les produits par cible connue et par position 1 à 4.
				if (codes.contains(p.getCible()) && p.getPosition() >= 1 && p.getPosition() <= 4) {
					// Products are keyed by idProduit, so a later product with the same id
					// replaces the earlier one, even one at another target or position.
					produits.put(p.getIdProduit(), p);
				}
			} catch (JSONException e) {
				logger.e("Erreur sur un produit de styling", e);
			}
		}
		datas.setStylingProduitsMap(produits);
		return datas;
	}

	private Date parseDate(String date) throws JSONException {
		try {
			// A null or empty string gives a null date, while other text that cannot be parsed
			// makes the product fail.
			return date == null || date.length() == 0 ? null : _dateformat.parse(date);
		} catch (ParseException e) {
			throw new JSONException("Date invalide : " + date);
		}
	}
}
