package fr.fendelio.android.v2.ws.parsers;

import fr.fendelio.android.v2.datas.stops.StopDetail;
import fr.fendelio.android.v2.datas.stops.StopDetail.LineDetail;
import fr.fendelio.android.v2.datas.stops.StopDetail.LineDetail.Direction;
import fr.fendelio.android.v2.datas.stops.StopDetail.LineDetail.Direction.Terminus;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the next departures at a stop: {"name","lineDetails":[{"image","directions":[{"name",
 * "terminus":[{"name","nextDepartures":["14:32",...]}]}]}]}. A line with no direction is left out.
 */
public class StopDetailParser extends Parser<StopDetail> {

	@Override
	public StopDetail parse(JSONObject jso) throws Exception {
		StopDetail detail = new StopDetail();
		detail.setName(getString(jso, "name", true));
		JSONArray lines = getJSONArray(jso, "lineDetails", false, new JSONArray());
		for (int i = 0; i < lines.length(); i++) {
			JSONObject jsl = lines.getJSONObject(i);
			LineDetail line = new LineDetail();
			line.setImage(getImage(jsl, false));
			JSONArray directions = getJSONArray(jsl, "directions", false, new JSONArray());
			for (int j = 0; j < directions.length(); j++) {
				JSONObject jsd = directions.getJSONObject(j);
				Direction direction = new Direction();
				direction.setName(getString(jsd, "name", true));
				JSONArray termini = getJSONArray(jsd, "terminus", false, new JSONArray());
				for (int k = 0; k < termini.length(); k++) {
					JSONObject jst = termini.getJSONObject(k);
					Terminus terminus = new Terminus();
					terminus.setName(getString(jst, "name", true));
					JSONArray times = getJSONArray(jst, "nextDepartures", false, new JSONArray());
					for (int t = 0; t < times.length(); t++) {
						terminus.getNextDepartures().add(times.getString(t));
					}
					direction.getTerminus().add(terminus);
				}
				line.getDirections().add(direction);
			}
			if (!line.getDirections().isEmpty()) {
				detail.getLineDetails().add(line);
			}
		}
		return detail;
	}
}
