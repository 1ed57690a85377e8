/*
 * Turns the "zones" array into a list of InfoTraficZone beans, each with a name and an image url.
 * A missing array throws out of parse. A JSONException inside one zone is logged and skips only
 * that zone, so the list can be shorter than the array, or empty.
 */
package com.pritalia.datas.parser;

import com.pritalia.datas.bean.InfoTraficZone;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser JSON de l'info trafic : {"zones":[{"name","imageURL"}]}. Une zone sans nom ou sans image
 * est ignorée ; l'absence du tableau fait échouer le parsing.
 */
public class InfoTraficParser extends Parser<List<InfoTraficZone>> {

	@Override
	public List<InfoTraficZone> parse(Object json) throws JSONException {
		JSONArray zones = ((JSONObject) json).getJSONArray("zones");
		List<InfoTraficZone> res = new ArrayList<InfoTraficZone>();
		for (int i = 0; i < zones.length(); i++) {
			try {
				JSONObject jso = zones.getJSONObject(i);
				InfoTraficZone zone = new InfoTraficZone();
				zone.setName(getString(jso, "name", true, null));
				zone.setImageURL(getString(jso, "imageURL", true, null));
				res.add(zone);
			} catch (JSONException e) {
				logger.e("Erreur sur une zone d'info trafic", e);
			}
		}
		return res;
	}
}
