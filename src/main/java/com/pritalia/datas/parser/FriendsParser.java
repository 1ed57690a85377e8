/*
 * Reads the "friends" array of a JSON object and parses each friend's "profile" object into a
 * Utilisateur through a new UtilisateurParser. Friends without a profile are skipped, and a
 * missing "friends" key gives an empty list, never null.
 */
package com.pritalia.datas.parser;

import com.pritalia.datas.bean.Utilisateur;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsParser extends Parser<List<Utilisateur>> {
	
	@Override
	public List<Utilisateur> parse(Object object) throws JSONException {
		
		JSONObject object1 = (JSONObject) object;
		List<Utilisateur> listUsers = new ArrayList<Utilisateur>();
		
		if ( object1.has("friends")) {
			JSONArray friends = object1.getJSONArray("friends");
			for(int i = 0; i< friends.length(); i++)
			{
				JSONObject friend = (JSONObject) friends.get(i);
				if(friend.has("profile")) {
					JSONObject profile = friend.getJSONObject("profile");
					Utilisateur user = new Utilisateur();
					UtilisateurParser parser = new UtilisateurParser(user);
					user = parser.parse(profile);
					listUsers.add(user);
				}
				
			}
		  
		}
		
		return listUsers;
	}

}
