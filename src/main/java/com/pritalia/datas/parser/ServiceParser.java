/*
 * Turns a JSON object holding a "services" array into a list of Service beans, one per array
 * element, handing each element's schedule to ScheduleParser and its price list to
 * parsepricesServices. Keys read with getX are required, while the opt keys fall back to empty
 * text or false. A missing "services" array makes parse throw, but a bad element is only logged
 * and left out of the list.
 */
package com.pritalia.datas.parser;

import android.util.Log;

import com.pritalia.datas.bean.Service;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceParser extends Parser<List<Service>>{
	@Override
	public List<Service> parse(Object json) throws JSONException {
		JSONArray arrays = ((JSONObject)json).getJSONArray("services");
		List<Service> servs = new ArrayList<Service>();
		for(int i=0;i<arrays.length();i++){
			JSONObject item = (JSONObject) arrays.get(i);
			// The try sits inside the loop so that an element missing id, name, category, schedule
			// or priceServices, or holding one with the wrong type, is logged and skipped while
			// the remaining elements still parse.
			try{
				Service serv = new Service();
				serv.setId(item.getInt("id"));
				serv.setName(item.getString("name"));
				serv.setDescription(item.optString("description"));
				serv.setArea(item.optString("area"));
				serv.setHead(item.optString("head"));
				serv.setSchedules(ScheduleParser.parseSchedule(item.getJSONArray("schedule")));
				serv.setContact(item.optString("contacts"));
				serv.setLevel(item.optString("level"));
				serv.setPictosWeb(item.optString("pictosWeb"));
				serv.setPictosVisuelOn(item.optString("pictosVisuelsOn"));
				serv.setPictosVisuelsOff(item.optString("pictosVisuelsOff"));
				serv.setVideo(item.optString("video"));
				serv.setCategory(item.getString("category"));
				serv.setLocation(item.optString("location"));
				serv.setAccesPMR(item.optBoolean("accesPMR"));
				serv.setTypeService(item.optString("typeService"));
				serv.setPriceServices(parsepricesServices(item.getJSONArray("priceServices")));

				servs.add(serv);
			}catch (JSONException e) {
				Log.e("Parsing Flux Error",""+e);
			}
		}
		return servs;
	}

	private static List<Service.ServicePrice> parsepricesServices(JSONArray priceServices) throws JSONException {
		ArrayList<Service.ServicePrice> prices = new ArrayList<Service.ServicePrice>();
		for(int i=0;i<priceServices.length();i++){
			try{
				JSONObject priceObj = (JSONObject) priceServices.get(i);
				Service.ServicePrice price = new Service.ServicePrice();
				// Prices arrive as text and may use a decimal comma: "12,50" becomes "12.50" and
				// then 12.5. Text that still is not a number throws NumberFormatException, which
				// drops only this price entry.
				double priveValue = Double.valueOf(priceObj.getString("price").replaceAll(",","."));
				price.setPrice(priveValue);
				price.setCondition(priceObj.optString("condition"));
				price.setStartDate(priceObj.getString("startDate"));
				price.setEndDate(priceObj.getString("endDate"));
				price.setTypeService(priceObj.optString("typeService"));
				prices.add(price);
			}catch (JSONException e) {
				Log.e("Parsing Price Error",""+e);
			}catch (NumberFormatException e) {
				Log.e("Parsing Price Error",""+e);
			}
		}
		return prices;
	}
}
