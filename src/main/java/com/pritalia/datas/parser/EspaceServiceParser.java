/*
 * Parses a services-area response into an EspaceService and, as side effects, publishes it and a
 * map of its services through ContainerActivity's static setters. parse must run before
 * parseActions is used, since parseActions builds inner-class actions from the espaceService field
 * that parse assigns.
 */
package com.pritalia.datas.parser;

import com.pritalia.datas.bean.EspaceService;
import com.pritalia.datas.bean.ServiceEspaceService;
import com.pritalia.ui.activity.ContainerActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EspaceServiceParser extends Parser<EspaceService> {

	/**
	 * Set at the start of each parse call and used by parseActions as the outer instance for
	 * ActionEspaceService and its comparator.
	 */
	private EspaceService espaceService;

	@Override
	public EspaceService parse(Object json) throws JSONException {

		JSONObject object = (JSONObject) json;
		JSONObject servicesArea = object.getJSONObject("servicesArea");

		// Must be assigned before parseActions runs a few lines below, otherwise the inner-class
		// creation there would throw NullPointerException.
		espaceService = new EspaceService();
		espaceService.setSubtitle(servicesArea.optString("subtitle"));
		espaceService.setPhoneNumber(servicesArea.optString("phoneNumber"));
		espaceService.setPlaceId(servicesArea.optString("placeId"));
		List<EspaceService.ActionEspaceService> actions = parseActions(servicesArea.optJSONArray("actions"));
		espaceService.setActions(actions);
		espaceService.setStyle(servicesArea.optString("style"));

		// Indexes des services de l'espace services
		JSONArray servicesIndexArray = servicesArea.optJSONArray("services");
		// Keeps the service indexes in input order; optInt turns a non-numeric entry into 0.
		List<Integer> myServicesIndex = new ArrayList<Integer>();
		for( int i = 0; i < servicesIndexArray.length(); i++) {
			myServicesIndex.add(servicesIndexArray.optInt(i));
		}
		espaceService.setServices(myServicesIndex);
		espaceService.setPicture(servicesArea.optString("picture"));

		// The space is published before the services list is parsed, so an exception there still
		// leaves it set on ContainerActivity.
		ContainerActivity.setEspaceService(espaceService);

		// Liste des services, indexée par identifiant
		JSONArray servicesArray = object.getJSONArray("services");
		List<ServiceEspaceService> services = new ServiceEspaceServiceParser().parse(servicesArray);
		// Services are keyed by serviceId, and a repeated id keeps the last one.
		Map<Integer, ServiceEspaceService> myServices = new HashMap<Integer, ServiceEspaceService>();
		for(ServiceEspaceService s : services) {
			myServices.put(s.getServiceId(), s);
		}
		ContainerActivity.setServices(myServices);

		return espaceService;
	}

	public List<EspaceService.ActionEspaceService> parseActions(JSONArray array) throws JSONException {
		List<EspaceService.ActionEspaceService> actions = new ArrayList<EspaceService.ActionEspaceService>();
		for (int i=0; i<array.length(); i++) {
			EspaceService.ActionEspaceService action = espaceService.new ActionEspaceService();
			JSONObject s = (JSONObject) array.get(i);
			action.setOrder(s.optInt("order"));
			action.setActionId(s.optString("actionId"));
			// enable defaults to true when missing, order to 0 and actionId to an empty string.
			action.setEnable(s.optBoolean("enable", true));
			actions.add(action);
		}
		if (actions != null) {
			// Actions are returned sorted by ActionEspaceServiceComparator, not in input order.
			Collections.sort(actions, espaceService.new ActionEspaceServiceComparator());
		}
		return actions;
	}


}
