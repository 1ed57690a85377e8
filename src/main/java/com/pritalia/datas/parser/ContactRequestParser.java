/*
 * Turns a response object into a list of ContactRequest beans, one per element of its "objects"
 * array, with the other member's id, nickname, optional picture and waiting time. Each element is
 * read in its own try block, so a JSONException in one element is logged and drops only that
 * request. The returned list is never null, and it is empty when "objects" is absent.
 */
package com.pritalia.datas.parser;

import com.pritalia.datas.bean.ContactRequest;
import com.pritalia.datas.bean.Picture;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser JSON des demandes de contact (reçues ou envoyées) : {"objects":[{"customerId",
 * "nickname","profilePicture":{...},"since"}]}, l'autre membre de chaque demande et depuis quand
 * elle attend (ms). Une demande sans customerId est ignorée.
 */
public class ContactRequestParser extends Parser<List<ContactRequest>> {

	@Override
	public List<ContactRequest> parse(Object json) throws JSONException {
		List<ContactRequest> requests = new ArrayList<ContactRequest>();
		JSONArray array = getJSONArray((JSONObject) json, "objects", false, new JSONArray());
		for (int i = 0; i < array.length(); i++) {
			try {
				JSONObject jso = array.getJSONObject(i);
				ContactRequest request = new ContactRequest();
				request.setCustomerId(getString(jso, "customerId", true, null));
				request.setNickname(getString(jso, "nickname", false, null));
				// since falls back to 0 when it is absent or not a number, so a real 0 cannot be
				// told apart from a missing value.
				request.setSince(jso.optLong("since", 0L));
				if (jso.optJSONObject("profilePicture") != null) {
					request.setProfilePicture(Picture.fromJson(jso.getJSONObject("profilePicture")));
				}
				requests.add(request);
			} catch (JSONException e) {
				logger.e("Erreur sur une demande de contact", e);
			}
		}
		return requests;
	}
}
