/*
 * Reads the holder of a loyalty card into a FidCardInfoResponse: it checks for an error first,
 * then unwraps an optional "content" object and reads four optional fields.
 */
package com.pritalia.datas.parser;

import com.pritalia.datas.bean.FidCardInfoResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser JSON du porteur d'une carte de fidélité : {"gender","firstName","lastName","isVIP"},
 * éventuellement dans "content". Une réponse {"error": "..."} fait échouer le parsing.
 */
public class FidCardInfoParser extends Parser<FidCardInfoResponse> {

	@Override
	public FidCardInfoResponse parse(Object json) throws JSONException {
		JSONObject jso = (JSONObject) json;
		// The error check runs on the outer object before unwrapping, so an "error" key inside
		// "content" is not seen, and the message becomes the exception text.
		if (jso.has("error")) {
			throw new JSONException(jso.getString("error"));
		}
		if (jso.optJSONObject("content") != null) {
			jso = jso.getJSONObject("content");
		}
		FidCardInfoResponse info = new FidCardInfoResponse();
		info.setGender(getString(jso, "gender", false, null));
		info.setFirstName(getString(jso, "firstName", false, null));
		info.setLastName(getString(jso, "lastName", false, null));
		info.setVip(getBoolean(jso, "isVIP", false, false));
		return info;
	}
}
