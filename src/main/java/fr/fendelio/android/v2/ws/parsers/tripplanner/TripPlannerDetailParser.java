package fr.fendelio.android.v2.ws.parsers.tripplanner;

import fr.fendelio.android.v2.datas.tripplanner.TripPlannerDetail;
import fr.fendelio.android.v2.ws.parsers.Parser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the steps of a trip: {"id","steps":[{"description","modeId","duration"}]}.
 */
public class TripPlannerDetailParser extends Parser<TripPlannerDetail> {

	@Override
	public TripPlannerDetail parse(JSONObject jso) throws Exception {
		TripPlannerDetail detail = new TripPlannerDetail();
		detail.setId(getString(jso, "id", false));
		JSONArray steps = getJSONArray(jso, "steps", true, null);
		for (int i = 0; i < steps.length(); i++) {
			JSONObject jss = steps.getJSONObject(i);
			TripPlannerDetail.Step step = new TripPlannerDetail.Step();
			step.setDescription(getString(jss, "description", true));
			step.setModeId(getString(jss, "modeId", false));
			step.setDuration(getString(jss, "duration", false));
			detail.getSteps().add(step);
		}
		return detail;
	}
}
