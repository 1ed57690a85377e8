/*
 * Reads the "objects" array of a JSON object and parses each element into a Utilisateur with a new
 * UtilisateurParser. A missing key gives an empty list.
 */
package com.pritalia.datas.parser;

import com.pritalia.datas.bean.Utilisateur;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchUserParser extends Parser<List<Utilisateur>> {
	
	@Override
	public List<Utilisateur> parse(Object object) throws JSONException {
		
		JSONObject object1 = (JSONObject) object;
		List<Utilisateur> listUsers = new ArrayList<Utilisateur>();
		if ( object1.has("objects")) {
		  JSONArray array = object1.getJSONArray("objects");
		  for(int i = 0; i< array.length(); i++)
		  {
				// A new Utilisateur and parser are made per element, so no state carries between
				// users.
				Utilisateur u = new UtilisateurParser(new Utilisateur()).parse(array.getJSONObject(i));
				listUsers.add(u);		
		  }
		  
		}
		
		return listUsers;
	}

}
