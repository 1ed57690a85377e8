/*
 * Reads the MeetMe preference flags into a Preferences bean, or returns a bean that carries only
 * the server's error message.
 */
package com.pritalia.datas.parser;

import com.pritalia.datas.bean.Preferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser JSON des préférences MeetMe : {"mmDisclaimerAccepted","mmLocalisationAccepted",
 * "mmVisibilityAuto"}, éventuellement dans "content". Une réponse {"errorMessage": "..."} donne
 * des préférences qui portent ce message.
 */
public class PreferencesParser extends Parser<Preferences> {

	@Override
	public Preferences parse(Object json) throws JSONException {
		JSONObject jso = (JSONObject) json;
		Preferences prefs = new Preferences();
		// The error check comes before "content" is unwrapped and returns at once, so the three
		// flags keep the initial values of the new bean.
		if (jso.has("errorMessage")) {
			prefs.setErrorMessage(jso.getString("errorMessage"));
			return prefs;
		}
		if (jso.optJSONObject("content") != null) {
			jso = jso.getJSONObject("content");
		}
		// Les valeurs arrivent en booléens ou en textes "true"/"false".
		prefs.setMmDisclaimerAccepted(getBoolean(jso, "mmDisclaimerAccepted", false, false));
		// Each flag is passed false as its fallback when the key is missing.
		prefs.setMmLocalisationAccepted(getBoolean(jso, "mmLocalisationAccepted", false, false));
		prefs.setMmVisibilityAuto(getBoolean(jso, "mmVisibilityAuto", false, false));
		return prefs;
	}
}
