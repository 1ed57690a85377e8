package fr.fendelio.android.v2.ws.parsers.tripplanner;

import fr.fendelio.android.v2.datas.tripplanner.TripPlannerInfo;
import fr.fendelio.android.v2.ws.parsers.Parser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the proposed trips: {"trips":[{"id","departureTime","arrivalTime","duration"}]}.
 */
public class TripPlannerInfoParser extends Parser<TripPlannerInfo> {

	@Override
	public TripPlannerInfo parse(JSONObject jso) throws Exception {
		TripPlannerInfo info = new TripPlannerInfo();
		JSONArray trips = getJSONArray(jso, "trips", true, null);
		for (int i = 0; i < trips.length(); i++) {
			JSONObject jst = trips.getJSONObject(i);
			TripPlannerInfo.Trip trip = new TripPlannerInfo.Trip();
			trip.setId(getString(jst, "id", true));
			trip.setDepartureTime(getString(jst, "departureTime", false));
			trip.setArrivalTime(getString(jst, "arrivalTime", false));
			trip.setDuration(getString(jst, "duration", false));
			info.getTrips().add(trip);
		}
		return info;
	}
}
