/*
 * Parses a JSON array of service objects into ServiceEspaceService beans. The "type" field chooses
 * the branch: type 0 reads content and single-action fields, and any other type reads a required
 * "buttons" array into BoutonEspaceService items. Optional getters give empty strings, 0 or false
 * for absent keys.
 */
package com.pritalia.datas.parser;

import com.pritalia.datas.bean.BoutonEspaceService;
import com.pritalia.datas.bean.ServiceEspaceService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser JSON du service Espace Service<br/>
 * <br/>
 * 
 * 
 */
public class ServiceEspaceServiceParser extends Parser<List<ServiceEspaceService>> {
	
		/**
		 * Holds the bean being built and keeps the last one after parse returns, so it is shared
		 * by every call on this instance.
		 */
		private ServiceEspaceService service;
		
		@Override
		public List<ServiceEspaceService> parse(Object object) throws JSONException 
		{
			JSONArray array = (JSONArray)object;	
			List<ServiceEspaceService> list = new ArrayList<ServiceEspaceService>();
			
			for(int i = 0; i< array.length(); i++)
			{
				service = new ServiceEspaceService();
				JSONObject object2 = (JSONObject) array.get(i);
				service.setServiceId(object2.optInt("serviceId"));
				// optInt returns 0 when "type" is absent, so such an entry takes the type 0
				// branch.
				service.setType(object2.optInt("type"));
				service.setTitle(object2.optString("title"));
				
				// Type 0 : service avec contenu et action unique
				if(service.getType()==0)
				{
					service.setPlaceId(object2.optString("placeId"));
					service.setPhoneNumber(object2.optString("phoneNumber"));
					service.setActionTitle(object2.optString("actionTitle"));
					service.setHasLeftIcon(object2.optBoolean("hasLeftIcon"));
					service.setSubtitle(object2.optString("subtitle"));
					service.setContent(object2.optString("content"));
					service.setButtonName(object2.optString("buttonName"));
					service.setUrl(object2.optString("url"));
				}
				// Sinon, type boutons personnalisés
				else
				{
					// getJSONArray throws when "buttons" is missing, which aborts the whole list,
					// not just this entry.
					JSONArray buttons = object2.getJSONArray("buttons");
					List<BoutonEspaceService> myButtons = new ArrayList<BoutonEspaceService>();
					for(int j=0; j < buttons.length(); j++)
					{
						JSONObject button = (JSONObject) buttons.get(j);
		                
						BoutonEspaceService myButton = new BoutonEspaceService();
						myButton.setIcon(button.optString("icon"));
						myButton.setTitle(button.optString("title"));
						myButton.setUrl(button.optString("url"));
						myButtons.add(myButton);
					}
					service.setButtons(myButtons);
				}
				list.add(service);
			}
			
			return list;
		}
}
