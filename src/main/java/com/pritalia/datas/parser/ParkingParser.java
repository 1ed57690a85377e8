/*
 * Turns the required "parkings" array into a list of Parking beans. Each zone is read in its own
 * try block, so one bad zone is logged and skipped without failing the rest.
 */
package com.pritalia.datas.parser;

import com.pritalia.datas.bean.Parking;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser JSON des parkings : {"parkings":[{"zoneName","nbFree","nbTaken"}]}. Une zone sans nom ou
 * sans nombre de places libres est ignorée ; l'absence du tableau fait échouer le parsing.
 */
public class ParkingParser extends Parser<List<Parking>> {

	@Override
	public List<Parking> parse(Object json) throws JSONException {
		JSONArray zones = ((JSONObject) json).getJSONArray("parkings");
		List<Parking> parkings = new ArrayList<Parking>();
		for (int i = 0; i < zones.length(); i++) {
			try {
				JSONObject jso = zones.getJSONObject(i);
				Parking p = new Parking();
				p.setZoneName(getString(jso, "zoneName", true, null));
				// The free and taken counts are kept as text, not numbers, and nbTaken stays null
				// when it is absent.
				p.setNbFree(getString(jso, "nbFree", true, null));
				p.setNbTaken(getString(jso, "nbTaken", false, null));
				parkings.add(p);
			} catch (JSONException e) {
				logger.e("Erreur sur une zone de parking", e);
			}
		}
		return parkings;
	}
}
