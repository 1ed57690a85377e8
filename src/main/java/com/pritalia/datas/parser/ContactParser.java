/*
 * Reads "objects" pairs of target and customer users and returns, for each pair, the user on the
 * other side from a reference customer id, with nickname and an optional profile picture.
 */
package com.pritalia.datas.parser;

import com.pritalia.datas.bean.Picture;
import com.pritalia.datas.bean.Utilisateur;
import com.pritalia.ui.activity.ContainerActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactParser extends Parser<List<Utilisateur>> {
	/**
	 * Reference id that decides which side of each pair is the contact; stays null when the
	 * no-argument constructor finds no connected user.
	 */
	private String customerId;

	public ContactParser() {
		if(ContainerActivity.getConnectedUser() != null) {
			customerId = ContainerActivity.getConnectedUser().getCustomerId();
		}
	}

	public ContactParser(String customerId) {
		this.customerId = customerId;
	}

	@Override
	public List<Utilisateur> parse(Object json) throws JSONException {
		JSONObject object = (JSONObject) json;
		List<Utilisateur> listContacts = new ArrayList<Utilisateur>();
		if (object.has("objects")) {
			JSONArray contactArray = object.getJSONArray("objects");
			for(int i = 0; i < contactArray.length(); i++) {
				JSONObject usersPair = (JSONObject) contactArray.get(i);
				JSONObject target = usersPair.getJSONObject("target");
				String customerId = target.getString("customerId");
				// When the target is the reference user the contact is the customer, otherwise the
				// target: with reference "A", target "A" and customer "B" yield B, and target "C"
				// and customer "A" yield C. A contact equal to the reference id is dropped, so a
				// self pair adds nothing.
				if(customerId.equals(this.customerId)) {
					JSONObject customer = usersPair.getJSONObject("customer");
					Utilisateur contact = parseUser(customer);
					if(!contact.getCustomerId().equals(this.customerId)) {
						listContacts.add(contact);
					}
				} else {
					Utilisateur contact = parseUser(target);
					if(!contact.getCustomerId().equals(this.customerId)) {
						listContacts.add(contact);
					}
				}
			}
		}
		return listContacts;
	}

	/**
	 * customerId and nickname are required and throw when absent; the picture and each of its url,
	 * width and height are set only when present.
	 */
	private Utilisateur parseUser(JSONObject json) throws JSONException {
		Utilisateur user = new Utilisateur();
		user.setCustomerId(json.getString("customerId"));
		user.setNickname(json.getString("nickname"));

		if(!json.has("profilePicture")) {
			return user;
		}

		JSONObject pictureJson = json.getJSONObject("profilePicture");
		Picture picture = new Picture();
		if(pictureJson.has("url")) {
			picture.setUrl(pictureJson.getString("url"));
		}
		if(pictureJson.has("width")) {
			picture.setWidth(pictureJson.getInt("width"));
		}
		if(pictureJson.has("height")) {
			picture.setHeight(pictureJson.getInt("height"));
		}

		user.setProfilePicture(picture);
		return user;
	}


}
