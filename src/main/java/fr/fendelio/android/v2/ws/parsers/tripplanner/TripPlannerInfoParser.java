package fr.fendelio.android.v2.ws.parsers.tripplanner;

import fr.fendelio.android.v2.datas.tripplanner.TripPlannerInfo;
import fr.fendelio.android.v2.ws.parsers.Parser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the proposed trips: {"originLatitude","originLongitude","destinationLatitude",
 * "destinationLongitude","trips":[{"id","departureTime","arrivalTime","duration","lines":[...]}]}.
 * The origin and destination are the points the planner took (an address is resolved by it); a
 * trip without id fails the parse.
 */
public class TripPlannerInfoParser extends Parser<TripPlannerInfo> {

	@Override
	public TripPlannerInfo parse(JSONObject jso) throws Exception {
		TripPlannerInfo info = new TripPlannerInfo();
		info.setOriginLatitude(jso.optDouble("originLatitude", 0));
		info.setOriginLongitude(jso.optDouble("originLongitude", 0));
		info.setDestinationLatitude(jso.optDouble("destinationLatitude", 0));
		info.setDestinationLongitude(jso.optDouble("destinationLongitude", 0));
		JSONArray trips = getJSONArray(jso, "trips", true, null);
		for (int i = 0; i < trips.length(); i++) {
			JSONObject jst = trips.getJSONObject(i);
			TripPlannerInfo.Trip trip = new TripPlannerInfo.Trip();
			trip.setId(getString(jst, "id", true));
			trip.setDepartureTime(getString(jst, "departureTime", false));
			trip.setArrivalTime(getString(jst, "arrivalTime", false));
			trip.setDuration(getString(jst, "duration", false));
			JSONArray lines = getJSONArray(jst, "lines", false, new JSONArray());
			for (int k = 0; k < lines.length(); k++) {
				trip.getLines().add(lines.getString(k));
			}
			info.getTrips().add(trip);
		}
		return info;
	}
}
