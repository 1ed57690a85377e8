/*
 * Turns a home-screen JSON object into HomeInfos. An optional stop becomes a stop list, each entry
 * of poiTriplets can add to the news, deal and social lists, and the headingHighlight and pulsar
 * objects fill maps keyed by those three universes. parsePoi and parseStop copy fields into a
 * HomeInfo and tag it with its universe key. The getString, getBoolean and getImage helpers come
 * from the Parser base class.
 */
package fr.fendelio.android.v2.ws.parsers;

import fr.fendelio.android.v2.datas.home.HomeInfo;
import fr.fendelio.android.v2.datas.home.HomeInfos;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeInfoParser extends Parser<HomeInfos> {

	public HomeInfoParser(boolean imageHd) {
		super(imageHd);
	}

	@Override
	public HomeInfos parse(JSONObject jso) throws Exception {

		HomeInfos info = new HomeInfos();

		// The stop list is always set, and stays empty when "stop" is absent.
		List<HomeInfo> homeStops = new ArrayList<HomeInfo>();
		if (jso.has("stop")) {
			homeStops.add(parseStop(jso.getJSONObject("stop")));
		}
		info.setHomeStop(homeStops);

		// The news, deal and social lists are set only when poiTriplets exists; otherwise
		// HomeInfos keeps whatever it already holds for them.
		if (jso.has("poiTriplets")) {
			JSONArray jsa = jso.getJSONArray("poiTriplets");

			List<HomeInfo> homeNews = new ArrayList<HomeInfo>();
			List<HomeInfo> homeDeals = new ArrayList<HomeInfo>();
			List<HomeInfo> homeSocials = new ArrayList<HomeInfo>();
			JSONObject jsop;
			for (int i = 0; i < jsa.length(); i++) {
				jsop = jsa.getJSONObject(i);
				// A triplet may hold any subset of the three entries, so the lists can differ in
				// length: for triplets {news, goodDeal} and {socialPoi}, each list ends with one
				// item.
				if (jsop.has("news")) {
					homeNews.add(parsePoi(jsop.getJSONObject("news"), "news"));
				}
				if (jsop.has("goodDeal")) {
					// The JSON key is "goodDeal" but the universe key is "goodDeals", matching the
					// keys array below.
					homeDeals.add(parsePoi(jsop.getJSONObject("goodDeal"), "goodDeals"));
				}
				if (jsop.has("socialPoi")) {
					homeSocials.add(parsePoi(jsop.getJSONObject("socialPoi"), "social"));
				}
			}
			info.setHomeNews(homeNews);
			info.setHomeDeal(homeDeals);
			info.setHomeSocial(homeSocials);
		}
		
		// These names must match the universe keys given to parsePoi, since both maps are looked
		// up per universe.
		String[] keys = new String[] {"goodDeals", "news", "social"};

		if (jso.has("headingHighlight")){
			JSONObject JsoHeadingHighlight = jso.getJSONObject("headingHighlight");
			for (String key : keys)
			{
				info.getHeadingHighlight().put(key, getString(JsoHeadingHighlight, key,false));
			}
		}
		
		if (jso.has("pulsar")){
			JSONObject JsoPulsar = jso.getJSONObject("pulsar");
			for (String key : keys)
			{
				info.getPulsar().put(key, getBoolean(JsoPulsar, key,false, false));
			}
		}

		return info;
	}

	private HomeInfo parsePoi(JSONObject jso, String universKey) throws Exception {

		HomeInfo retour = new HomeInfo();

		// getDouble throws when the field is missing or not numeric, so one POI without
		// coordinates aborts the whole parse.
		retour.setLatitude(jso.getDouble("latitude"));
		retour.setLongitude(jso.getDouble("longitude"));
		retour.setBubbleImage(getImage(jso, false));

		retour.setText1(getString(jso, "description", true));
		retour.setKey(getString(jso, "poiKey", true));
		retour.setSubkey(getString(jso, "eventKey", true));
		retour.setAddress(getString(jso, "address", false));
		retour.setUniversKey(universKey);
		retour.setDistance(getString(jso, "distance", true));
		// A POI counts as a pub when a campaign id comes back non-null.
		retour.setPub(getString(jso,"pubCampaignId",false) != null);

		return retour;

	}

	private HomeInfo parseStop(JSONObject jso) throws Exception {

		HomeInfo retour = new HomeInfo();

		retour.setLatitude(jso.getDouble("latitude"));
		retour.setLongitude(jso.getDouble("longitude"));

		retour.setBubbleLabel(getString(jso, "othersInfo", false));
		retour.setText1(getString(jso, "name", true));
		retour.setText2(getString(jso, "othersInfo2", false));
		retour.setText3(getString(jso, "modeDescription", false));

		retour.setKey(getString(jso, "stopKey", true));
		// Stops get their own universe key, which is outside the keys array used for the highlight
		// and pulsar maps.
		retour.setUniversKey("stops");
		retour.setBackgroundImageKey(getString(jso, "imageKeyHome", true));

		return retour;

	}
}
