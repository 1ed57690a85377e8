/*
 * Sends user-related calls that carry the bearer, GToken and GSecret credentials as request
 * headers. submitGetCustomer parses the reply as an Utilisateur through the inherited
 * doGsonRequest and only logs the object or the error. addContact builds its own POST
 * StringRequest, queues it through postRequest and discards the reply. One shared instance is
 * reached through getInstance.
 */
package com.pritalia.webservice.service;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.pritalia.Logger;
import com.pritalia.datas.WebserviceUrlBuilder;
import com.pritalia.datas.bean.Utilisateur;
import com.pritalia.webservice.callback.WebserviceResponseCallback;
import com.pritalia.webservice.common.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class ServiceUser extends ServiceBase {
	
	private static final ServiceUser instance = new ServiceUser();
	
	private Logger logger = Logger.getLogger(ServiceUser.class);
	
	private ServiceUser(){
		
	}
	
	public static ServiceUser getInstance(){
		return instance;
	}
	
	public void submitGetCustomer(Context context, final String numFidelity, final String bearer, final String gToken, final String gSecret){
		
		Map<String, String> reqHeader = new HashMap<String, String>();
		        
		reqHeader.put("Authorization", bearer);
		reqHeader.put("GSecret", gSecret);
		reqHeader.put("GToken", gToken);
		
		String url = WebserviceUrlBuilder.getInstance(context).getFidSubscriptionUrl(numFidelity);
		
		// Passes 0 where the search service passes 60*60*1000, along with true and the header map;
		// the outcome is neither returned nor posted as an event, only logged at debug level.
		doGsonRequest(context, url, 0, true, null, Utilisateur.class, reqHeader, new WebserviceResponseCallback<Utilisateur>() {
			
			@Override
			public void onResponse(Utilisateur baseObject) {
				logger.d(baseObject.toString());
				
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				logger.d(error.toString());
				
			}
		});
		
	}
	
	public void addContact(Context context, String idCrm, String idContactCrm, String CenterId, final String bearer, final String gToken, final String gSecret){
		 String url = WebserviceUrlBuilder.getInstance(context).getContactActionUrl(idCrm, idContactCrm, 1);
		 
		 Map<String, String> reqHeader = new HashMap<String, String>();
	        
		 reqHeader.put("Authorization", bearer);
		 reqHeader.put("GSecret", gSecret);
		 reqHeader.put("GToken", gToken);
		 // Content-Type goes into the same header map as the credentials.
		 reqHeader.put("Content-Type", "application/json");
		 // params stays empty, because the center id is put into the header map under centerId
		 // rather than into params.
		 Map<String,String> params = new HashMap<String, String>();
		 reqHeader.put("centerId",CenterId);
		 
		 
		 // Both listeners drop the outcome: the response handler creates a JsonObject and discards
		 // it, and the error handler is empty, so the caller gets no signal of success or failure.
		 Request<String> request = new StringRequest(Request.Method.POST, url, reqHeader, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				new JsonObject();
				
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		 
		 postRequest(context, request);
		 
	}
}
