package fr.fendelio.android.v2.ws.parsers;

import fr.fendelio.android.v2.datas.stops.ClosestStop;
import fr.fendelio.android.v2.datas.stops.ClosestStopList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the stops near the centre for one mode: {"stops":[{"stopKey","name","latitude",
 * "longitude","modeDescription","imageKeyHome"}]}.
 */
public class ClosestStopsParser extends Parser<ClosestStopList> {

	private final String modeId;

	public ClosestStopsParser(String modeId) {
		this.modeId = modeId;
	}

	@Override
	public ClosestStopList parse(JSONObject jso) throws Exception {
		ClosestStopList list = new ClosestStopList();
		list.setModeId(modeId);
		JSONArray stops = getJSONArray(jso, "stops", true, null);
		for (int i = 0; i < stops.length(); i++) {
			JSONObject jss = stops.getJSONObject(i);
			ClosestStop stop = new ClosestStop();
			stop.setStopKey(getString(jss, "stopKey", true));
			stop.setName(getString(jss, "name", true));
			stop.setLatitude(jss.getDouble("latitude"));
			stop.setLongitude(jss.getDouble("longitude"));
			stop.setModeDescription(getString(jss, "modeDescription", false));
			stop.setImageKey(getString(jss, "imageKeyHome", false));
			list.getStops().add(stop);
		}
		return list;
	}
}
