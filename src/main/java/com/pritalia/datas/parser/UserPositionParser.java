/*
 * Turns the "objects" array into a UserPositions collection, with one UserPosition per entry
 * holding the member id, the x, y and z coordinates and the update time. A missing array gives an
 * empty collection. Each entry sits in its own try block, so a bad one is logged and skipped.
 */
package com.pritalia.datas.parser;

import com.pritalia.datas.bean.UserPosition;
import com.pritalia.datas.bean.UserPositions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser JSON des positions des membres (service et websocket) : {"objects":[{"customerId","x",
 * "y","z","lastUpdated"}]}, lastUpdated en ms. Une position sans customerId est ignorée.
 */
public class UserPositionParser extends Parser<UserPositions> {

	@Override
	public UserPositions parse(Object json) throws JSONException {
		UserPositions positions = new UserPositions();
		JSONArray array = getJSONArray((JSONObject) json, "objects", false, new JSONArray());
		for (int i = 0; i < array.length(); i++) {
			try {
				JSONObject jso = array.getJSONObject(i);
				UserPosition position = new UserPosition();
				position.setCustomerId(getString(jso, "customerId", true, null));
				position.setX(getDouble(jso, "x", false, 0d));
				position.setY(getDouble(jso, "y", false, 0d));
				position.setZ(getDouble(jso, "z", false, 0d));
				// -1 marks a missing or non-numeric lastUpdated, whereas the coordinates fall back
				// to 0.
				position.setLastUpdated(jso.optLong("lastUpdated", -1L));
				positions.add(position);
			} catch (JSONException e) {
				logger.e("Erreur sur une position", e);
			}
		}
		return positions;
	}
}
