/*
 * Fills a Utilisateur from a server reply that may carry a count, an error message, or user data
 * wrapped in "content" and "data" layers. parse unwraps those layers, then picks one of two field
 * sets by whether "isPositionAvailable" is present, and writes them into the instance the parser
 * holds. Picture objects go through Picture.fromJson in both cases.
 */
package com.pritalia.datas.parser;

import com.pritalia.datas.bean.Picture;
import com.pritalia.datas.bean.Utilisateur;
import com.pritalia.ui.activity.ContainerActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class UtilisateurParser extends Parser<Utilisateur> {

	/**
	 * The instance parse writes into and returns. With the no-arg constructor this may be the
	 * connected user itself, so parsing changes that shared object in place.
	 */
	private Utilisateur u ;

	public UtilisateurParser(){
		if(ContainerActivity.getConnectedUser() != null){
			u = ContainerActivity.getConnectedUser();
		}else{
			u = new Utilisateur();
		}
	}
	public UtilisateurParser(Utilisateur user){
		u = user;
	}
	@Override
	public Utilisateur parse(Object json) throws JSONException {
		JSONObject obj = (JSONObject) json;
		// A reply without "count" is taken as holding one user.
		if(obj.has("count")){
			u.setCount(obj.getInt("count"));
		}else{
			u.setCount(1);
		}
		if(obj.has("error")){
			u.setError(obj.getString("error"));
			// On error the user is returned with the message, for the caller to show.
			return u;
		}else{
			// Clearing the error here keeps a message from an earlier reply from staying on a
			// reused user.
			u.setError(null);
			// Unwrapping order is a "content" object, or else the first element of a non-empty
			// "content" array, then the first element of a non-empty "data" array inside that. For
			// example, {"content":[{"data":[{...}]}]} ends at the inner user object.
			if(obj.has("content") && obj.optJSONObject("content") != null ){
				obj = obj.getJSONObject("content");	
			}else if(obj.has("content") && obj.optJSONArray("content") != null && obj.optJSONArray("content").length() >0){
				obj = obj.getJSONArray("content").getJSONObject(0);
			}
			if(obj.has("data") && obj.getJSONArray("data").length() > 0){
				obj = obj.getJSONArray("data").getJSONObject(0);
			}
			
			if(obj.has("originalPicture")){
				JSONObject original = obj.getJSONObject("originalPicture");
				u.setOriginalPicture(Picture.fromJson(original));
			}
			if(obj.has("profilePicture")){
				JSONObject profile = obj.getJSONObject("profilePicture");
				u.setProfilePicture(Picture.fromJson(profile));
			}
			// Replies with "isPositionAvailable" fill the shorter profile set and read "centerId".
			// The relationship flags are set only when their key is present, so absent ones keep
			// the user's previous values.
			if(obj.has("isPositionAvailable")){
				u.setCustomerId(obj.optString("customerId"));
				u.setCenterId(obj.optInt("centerId"));
				u.setGigyaId(obj.optString("gigyaId"));
				u.setSnsId(obj.optString("snsId"));
				u.setNickname(obj.optString("nickname"));
				u.setPositionAvailable(obj.optBoolean("isPositionAvailable"));
				u.setPushId(obj.optString("pushId"));
				if(obj.has("isSubscribedTo"))
					u.setSubscribedTo(obj.getBoolean("isSubscribedTo"));
				if(obj.has("isSubscribedBy"))
					u.setSubscribedBy(obj.getBoolean("isSubscribedBy"));
				if(obj.has("isContact"))
					u.setContact(obj.getBoolean("isContact"));
				if(obj.has("isPendingContactRequest"))
					u.setPendingContactRequest(obj.getBoolean("isPendingContactRequest"));
			}else{
				// Every field in this set is overwritten: an absent key gives 0, false or empty
				// text, not the previous value. This set reads "centerID" with a capital D.
				u.setId(obj.optInt("id"));
				u.setCustomerId(obj.optString("customerId"));
				u.setCenterID(obj.optInt("centerID"));
				u.setGigyaId(obj.optString("gigyaId"));
				u.setCountryCode(obj.optString("countryCode"));
				u.setBarCode(obj.optString("barCode"));
				u.setEmail(obj.optString("email"));
				u.setFirstName(obj.optString("firstName"));
				u.setLastName(obj.optString("lastName"));
				u.setNickname(obj.optString("nickname"));
				u.setCityCode(obj.optString("cityCode"));
				u.setBirthDate(obj.optString("birthDate"));
				u.setGender(obj.optString("gender"));
				u.setPhone(obj.optString("phone"));
				u.setVIP(obj.optBoolean("isVIP"));
				u.setOptinEmail(obj.optBoolean("optinEmail"));
				u.setOptinSMS(obj.optBoolean("optinSMS"));
				u.setCreatedFrom(obj.optString("createdFrom"));
				u.setCreatedAt(obj.optString("createdAt"));
				u.setLastModified(obj.optString("lastModified"));
				u.setCompanyName(obj.optString("companyName"));
				u.setRegistrationNumber(obj.optString("registrationNumber"));
				u.setCreatedBy(obj.optInt("createdBy"));
				u.setActivated(obj.optBoolean("isActivated"));
				u.setHasDigitalCard(obj.optBoolean("hasDigitalCard"));
				u.setPrinted(obj.optBoolean("isPrinted"));
				u.setHasOtherCompany(obj.optBoolean("hasOtherCompany"));
				u.setSynchronized(obj.optBoolean("isSynchronized"));
				u.setGoogleData(obj.optString("googleData"));
				u.setFacebookData(obj.optString("facebookData"));
				u.setCardUID(obj.optString("cardUID"));
				u.setTag(obj.optString("tag"));
			}
		}
		return u;
	}
}
