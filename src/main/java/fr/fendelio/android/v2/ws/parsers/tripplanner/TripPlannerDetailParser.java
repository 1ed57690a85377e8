package fr.fendelio.android.v2.ws.parsers.tripplanner;

import fr.fendelio.android.v2.datas.tripplanner.TripPlannerDetail;
import fr.fendelio.android.v2.ws.parsers.Parser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the steps of a trip: {"id","steps":[{"type","line","modeId","from","to","duration"}]},
 * a walk having no line.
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
			step.setType(getString(jss, "type", false));
			step.setLine(getString(jss, "line", false));
			step.setModeId(getString(jss, "modeId", false));
			step.setFrom(getString(jss, "from", false));
			step.setTo(getString(jss, "to", false));
			step.setDuration(getString(jss, "duration", true));
			detail.getSteps().add(step);
		}
		return detail;
	}
}
