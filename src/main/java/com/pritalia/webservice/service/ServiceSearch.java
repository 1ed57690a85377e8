/*
 * Sends search requests to the webservice and reports each outcome as an event rather than a
 * return value. Each public method asks WebserviceUrlBuilder for a URL and hands it to the
 * inherited doGsonRequest with the class to parse the reply into. It then posts one event that
 * carries either the error or the parsed result, with the other set to null. One shared instance
 * is reached through getInstance. Typed searches register a custom reader so the Times field may
 * arrive as a string or as a list of day and time objects, and user searches also send credential
 * headers and need a connected user.
 */
package com.pritalia.webservice.service;

import android.content.Context;

import com.android.volley.VolleyError;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.pritalia.Logger;
import com.pritalia.datas.WebserviceUrlBuilder;
import com.pritalia.datas.bean.SearchProductPaginateResult;
import com.pritalia.datas.bean.SearchResult;
import com.pritalia.datas.bean.SearchStoresResult;
import com.pritalia.datas.bean.SearchSummaryResult;
import com.pritalia.datas.bean.SearchType;
import com.pritalia.datas.bean.SearchUsersResult;
import com.pritalia.datas.bean.Time;
import com.pritalia.datas.bean.Times;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.webservice.callback.WebserviceResponseCallback;
import com.pritalia.webservice.event.EventSearchUser;
import com.pritalia.webservice.event.EventWSSearch;
import com.pritalia.webservice.event.EventWSSearchProduct;
import com.pritalia.webservice.event.EventWSSearchProductPaginate;
import com.pritalia.webservice.event.EventWSSearchSummary;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceSearch extends ServiceBase {

	/**
	 * Created eagerly when the class loads, and the private constructor blocks any other instance,
	 * so callers always get this one through getInstance.
	 */
	private static final ServiceSearch instance = new ServiceSearch();
	
	private Logger logger = Logger.getLogger(ServiceSearch.class);

	private ServiceSearch() {

	}

	public static ServiceSearch getInstance() {
		return instance;
	}

	public void search(Context ctx, final String searchTerms) {

		String url = WebserviceUrlBuilder.getInstance(ctx).getSearchSummaryUrl(
				searchTerms);

		// The 60*60*1000 argument, 3,600,000, is the same in every request of this class; the
		// false flag and null headers differ from the user search below, which passes true and its
		// header map.
		doGsonRequest(ctx, url, 60 * 60 * 1000, false, null, SearchSummaryResult.class, null,
				new WebserviceResponseCallback<SearchSummaryResult>() {

					@Override
					public void onResponse(SearchSummaryResult result) {
						postEvent(new EventWSSearchSummary(null, result));

					}

					@Override
					public void onErrorResponse(VolleyError error) {
						postEvent(new EventWSSearchSummary(error, null));

					}
				});

	}

	/**
	 * Both callbacks capture the type and copy it into EventWSSearch, so a listener can tell which
	 * search type a result or error answers when several are in flight.
	 */
	public void search(Context ctx, final String searchTerms, final SearchType type) {

		String url = WebserviceUrlBuilder.getInstance(ctx).getSearchUrl(
				searchTerms, type);

		// A new builder is made on each call, and only this request gets the Times adapter; the
		// other searches pass null here.
		GsonBuilder gsonBuilder = new GsonBuilder();
		// this.new is required because TimesDeserializer is an inner class bound to an instance of
		// this service.
		gsonBuilder.registerTypeAdapter(Times.class, this.new TimesDeserializer());

		doGsonRequest(ctx, url, 60 * 60 * 1000, false, gsonBuilder, SearchResult.class, null,
				new WebserviceResponseCallback<SearchResult>() {

					@Override
					public void onResponse(SearchResult result) {
						postEvent(new EventWSSearch(null, result, type));

					}

					@Override
					public void onErrorResponse(VolleyError error) {
						postEvent(new EventWSSearch(error, null, type));

					}
				});

	}

	public void searchProduct(Context ctx, final String searchTerms,
			final List<String> stores) {
		String url = WebserviceUrlBuilder.getInstance(ctx).getSearchProductUrl(
				searchTerms, stores);

		doGsonRequest(ctx, url, 60 * 60 * 1000, false, null, SearchStoresResult.class, null,
				new WebserviceResponseCallback<SearchStoresResult>() {

					@Override
					public void onResponse(SearchStoresResult result) {
						postEvent(new EventWSSearchProduct(null, result));

					}

					@Override
					public void onErrorResponse(VolleyError error) {
						postEvent(new EventWSSearchProduct(error, null));

					}
				});

	}
	
	/**
	 * Paged variant: start and rows go only to the URL builder, and the result is posted as
	 * EventWSSearchProductPaginate so listeners can tell it apart from the unpaged product search.
	 */
	public void searchProduct(Context ctx, final String searchTerms,
			final List<String> stores, int start, int rows) {
		
		String url = WebserviceUrlBuilder.getInstance(ctx).getSearchProductPaginateUrl(
				searchTerms, stores, start, rows);

		doGsonRequest(ctx, url, 60 * 60 * 1000, false, null, SearchProductPaginateResult.class, null,
				new WebserviceResponseCallback<SearchProductPaginateResult>() {

					@Override
					public void onResponse(SearchProductPaginateResult result) {
						postEvent(new EventWSSearchProductPaginate(null, result));

					}

					@Override
					public void onErrorResponse(VolleyError error) {
						postEvent(new EventWSSearchProductPaginate(error, null));

					}
				});

	}

	/**
	 * Passes null for the optional parameters, which sends the request down the getSearchUserUrl
	 * branch that takes no extra map.
	 */
	public void searchUser(Context ctx, final String searchTerm, final String bearer, final String gToken, final String gSecret) {
	   searchUser(ctx, searchTerm, null, bearer, gToken, gSecret);
	}
	
	public void searchUser(Context ctx, final String searchTerm, final HashMap<String,String> optionnalParams, final String bearer, final String gToken, final String gSecret) {
		
		// The three credentials are copied into request headers as given; HashMap accepts null, so
		// a null argument is stored as a null header value.
		Map<String, String> reqHeader = new HashMap<String, String>();
		        
		reqHeader.put("Authorization", bearer);
		reqHeader.put("GSecret", gSecret);
		reqHeader.put("GToken", gToken);
		       
		String url;
		if(optionnalParams != null){
			// getConnectedUser() is dereferenced here, so a user must be set before any user search. Its
			// center id is sent as a decimal string.
			url = WebserviceUrlBuilder.getInstance(ctx).getSearchUserUrl(Integer.toString(ContainerActivity.getConnectedUser().getCenterId()), searchTerm, optionnalParams);
		}else{
			url = WebserviceUrlBuilder.getInstance(ctx).getSearchUserUrl(Integer.toString(ContainerActivity.getConnectedUser().getCenterId()), searchTerm);
		}
		
		// Unlike the other searches here, this one passes true and the header map to
		// doGsonRequest.
		doGsonRequest(ctx, url, 60 * 60 * 1000, true, null, SearchUsersResult.class, reqHeader,
				new WebserviceResponseCallback<SearchUsersResult>() {

					@Override
					public void onResponse(SearchUsersResult result) {
						postEvent(new EventSearchUser(null, result));

					}

					@Override
					public void onErrorResponse(VolleyError error) {
						postEvent(new EventSearchUser(error, null));

					}
				});

	}
	
	/**
	 * Reads a Times field in either of two shapes: a JSON primitive is passed on as its string,
	 * and an array becomes a list of dates.
	 */
	private class TimesDeserializer implements JsonDeserializer<Times>{

		@Override
		public Times deserialize(JsonElement json, Type typeOfT,
				JsonDeserializationContext context) throws JsonParseException {
			// Stays null when the element is neither a primitive nor an array, for example a JSON
			// object, so such a field ends up null.
			Times t = null;
		
			if(json.isJsonPrimitive()){
				t = new Times(json.getAsString());
			}
			
			if(json.isJsonArray()){
				JsonArray jsonArray = json.getAsJsonArray();
				List<Date> dates = new ArrayList<Date>();
				for(int i = 0; i < jsonArray.size(); i++){
					// Each element must be an object with day and time members; a non-object
					// element makes getAsJsonObject throw, and a missing member gives null, so
					// getAsString fails. An array of two such objects gives a list of two dates in
					// array order.
					JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
					Time time = new Time(jsonObject.get("day").getAsString(), jsonObject.get("time").getAsString());
					dates.add(time.getDate());
				}
				
				t = new Times(dates);
				
			}
			return t;
		}
		
	}
}
