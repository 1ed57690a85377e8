package fr.fendelio.android.v2.ws.parsers;

import fr.fendelio.android.v2.datas.city.City;
import fr.fendelio.android.v2.datas.city.TransportNetwork;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the city: {"name", "networks":[{"modeId","name","shortcut"}]}. A network without its
 * mode id, name or shortcut fails the parse.
 */
public class CityInfoParser extends Parser<City> {

	public CityInfoParser(boolean imageHd) {
		super(imageHd);
	}

	@Override
	public City parse(JSONObject jso) throws Exception {
		City city = new City();
		city.setName(getString(jso, "name", false));
		JSONArray networks = getJSONArray(jso, "networks", true, null);
		for (int i = 0; i < networks.length(); i++) {
			JSONObject jsn = networks.getJSONObject(i);
			TransportNetwork network = new TransportNetwork();
			network.setModeId(getString(jsn, "modeId", true));
			network.setName(getString(jsn, "name", true));
			network.setShortcut(getString(jsn, "shortcut", true));
			city.getNetworks().add(network);
		}
		return city;
	}
}
