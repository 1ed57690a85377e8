/*
 * Builds the gift finder data: a code-to-label map from "i18n" and a map of products keyed by
 * idProduit from "produits". Labels are read without a guard, so a label with no code makes the
 * whole parse throw. Each product sits in its own try block and is logged and skipped on error.
 * parseDate turns the day strings into Dates and reports a bad date as a JSONException, which
 * drops only that product.
 */
package com.pritalia.datas.parser;

import com.pritalia.datas.bean.Produit;
import com.pritalia.datas.bean.ProduitsMEADatas;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser JSON des produits mis en avant (gift finder) : {"i18n":[{"code","libelle"}],
 * "produits":[{"idProduit","idBoutique","nomBoutique",
 * "nomProduit","visuel","prix","tendance","budget","cible","dateDebut","dateFin"}]}, dates en
 * dd/MM/yyyy. Un produit sans idProduit est ignoré.
 */
public class ProduitsParser extends Parser<ProduitsMEADatas> {

	/**
	 * SimpleDateFormat is lenient by default, so a day such as 32 rolls over into the next month
	 * instead of failing.
	 */
	private final SimpleDateFormat _dateformat = new SimpleDateFormat("dd/MM/yyyy");

	@Override
	public ProduitsMEADatas parse(Object json) throws JSONException {
		JSONObject jso = (JSONObject) json;
		ProduitsMEADatas datas = new ProduitsMEADatas();

		JSONArray labels = getJSONArray(jso, "i18n", false, new JSONArray());
		for (int i = 0; i < labels.length(); i++) {
			JSONObject label = labels.getJSONObject(i);
			// optString gives "" when libelle is missing, and a repeated code keeps the last label
			// read.
			datas.getMessagesMap().put(label.getString("code"), label.optString("libelle"));
		}

		// Unlike i18n, the products array is passed as required.
		JSONArray produits = getJSONArray(jso, "produits", true, null);
		for (int i = 0; i < produits.length(); i++) {
			try {
				JSONObject jsp = produits.getJSONObject(i);
				Produit p = new Produit();
				p.setIdProduit(getString(jsp, "idProduit", true, null));
				p.setIdBoutique(getString(jsp, "idBoutique", false, null));
				p.setNomBoutique(getString(jsp, "nomBoutique", false, null));
				p.setNomProduit(getString(jsp, "nomProduit", false, null));
				p.setVisuel(getString(jsp, "visuel", false, null));
				p.setPrix(getString(jsp, "prix", false, null));
				p.setTendance(getString(jsp, "tendance", false, null));
				p.setBudget(getString(jsp, "budget", false, null));
				p.setCible(getString(jsp, "cible", false, null));
				p.setDateDebut(parseDate(getString(jsp, "dateDebut", false, null)));
				p.setDateFin(parseDate(getString(jsp, "dateFin", false, null)));
				// Products are keyed by idProduit, so a later product with the same id replaces an
				// earlier one.
				datas.getProduitsMap().put(p.getIdProduit(), p);
			} catch (JSONException e) {
				logger.e("Erreur sur un produit", e);
			}
		}
		return datas;
	}

	private java.util.Date parseDate(String date) throws JSONException {
		try {
			// A null or empty string gives a null date instead of an error.
			return date == null || date.length() == 0 ? null : _dateformat.parse(date);
		} catch (ParseException e) {
			throw new JSONException("Date invalide : " + date);
		}
	}
}
