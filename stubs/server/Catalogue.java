/*
 * Stands in for the centre's remote services: the CMS web services (menu, stores, restaurants,
 * films, news, services, hours, parking, votes, search), CARDI (coupons, gift-finder products,
 * styling, services space), info trafic, the gift-card SOAP endpoint and basket page, the golden
 * ticket page and the urban transport API, served from the data files in stubs/server/data.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Normalizer;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.StubServer.Req;
import server.StubServer.Res;

class Catalogue {

	private static final Logger logger = Logger.getLogger(Catalogue.class.getName());

	/**
	 * Shared by day(), which writes dates into the data and responses, and parseDay(), which reads
	 * them back, so both sides change together if the pattern changes.
	 */
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
	private static final Pattern DAY_OFFSET = Pattern.compile("@d([+-]\\d+)");
	/**
	 * The one site id accepted by the iphoneGetMEAProduits branch of cardi() and, prefixed with
	 * "UNI", by infoTrafic().
	 */
	private static final String SITE_ID = "1";
	/**
	 * The one lieuId the cinema service answers; any other or a missing one gives an empty array
	 * with status 200.
	 */
	private static final String LIEU_ID = "1";
	/** Weight of the rating a film or store has in the data, against the votes received here. */
	private static final int BASE_VOTES = 10;

	private final JsonObject shops, events, films, services, centre, urban;
	/** The members, for the search of type personne. */
	Loyalty loyalty;
	/**
	 * Insertion order is shops.json order, which every store list, search and product grouping
	 * follows; a repeated id replaces the earlier object but keeps its first position.
	 */
	private final Map<Integer, JsonObject> shopById = new LinkedHashMap<>();
	/** Votes received, by "type:id", each a device id to its note. */
	private final Map<String, Map<String, Integer>> votes = new HashMap<>();

	/**
	 * Loading fails at once: an unreadable file throws UncheckedIOException, and every element of
	 * the "shops" array needs an "id" readable as an int.
	 */
	Catalogue(Path dir) {
		shops = load(dir, "shops.json");
		events = load(dir, "events.json");
		films = load(dir, "films.json");
		services = load(dir, "services.json");
		centre = load(dir, "centre.json");
		urban = load(dir, "urban.json");
		for (JsonElement e : shops.getAsJsonArray("shops")) {
			shopById.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
		}
	}

	/** Reads a data file, turning "@d+N" into the date N days from today and "@host" into the server's URL. */
	static JsonObject load(Path dir, String name) {
		// The reader is closed by try-with-resources even when parsing throws.
		try (Reader r = Files.newBufferedReader(dir.resolve(name), StandardCharsets.UTF_8)) {
			// getAsJsonObject throws IllegalStateException when the file's top level is not a JSON
			// object.
			return resolve(JsonParser.parseReader(r)).getAsJsonObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Rewrites the tree in place and returns either the same element or a replacement primitive,
	 * so each caller assigns the result back into its parent.
	 */
	private static JsonElement resolve(JsonElement e) {
		if (e.isJsonObject()) {
			JsonObject o = e.getAsJsonObject();
			// Loops over a copy of the key set, so putting replacement values cannot disturb the
			// iteration.
			for (String k : new ArrayList<>(o.keySet())) {
				o.add(k, resolve(o.get(k)));
			}
		} else if (e.isJsonArray()) {
			JsonArray a = e.getAsJsonArray();
			for (int i = 0; i < a.size(); i++) {
				a.set(i, resolve(a.get(i)));
			}
		} else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
			String s = e.getAsString();
			Matcher m = DAY_OFFSET.matcher(s);
			if (m.matches()) {
				// "@d-1" becomes yesterday's date in dd/MM/yyyy, computed when the file is loaded.
				return new JsonPrimitive(day(Integer.parseInt(m.group(1))));
			}
			if (s.startsWith("@host")) {
				// substring(5) drops the five characters of "@host", so "@host/img/a.png" becomes
				// HOST followed by "/img/a.png"; a marker later in the string is not replaced.
				return new JsonPrimitive(StubServer.HOST + s.substring(5));
			}
		}
		return e;
	}

	/**
	 * Uses the system clock and default time zone; a negative offset goes back in time.
	 */
	static String day(int offset) {
		return LocalDate.now().plusDays(offset).format(DAY);
	}

	static LocalDate parseDay(String s) {
		try {
			// Empty strings from str() and malformed dates both end here as null, which callers
			// treat as no date.
			return LocalDate.parse(s, DAY);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** True when today lies between the two dd/MM/yyyy dates (inclusive); a missing date is open. */
	static boolean current(JsonObject o, String start, String end) {
		LocalDate today = LocalDate.now();
		LocalDate s = o.has(start) ? parseDay(o.get(start).getAsString()) : null;
		LocalDate e = o.has(end) ? parseDay(o.get(end).getAsString()) : null;
		// Both bounds are inclusive: on the end date itself the item is still current, and from
		// the next day it is not.
		return (s == null || !today.isBefore(s)) && (e == null || !today.isAfter(e));
	}

	static String str(JsonObject o, String key) {
		// Missing keys and JSON nulls both give "", so callers can compare or concatenate without
		// null checks; numbers come back as text, 4.5 as "4.5", while an object or array value
		// throws.
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	static String html(String s) {
		// "&" is replaced first so the entities added by the later replacements are not escaped
		// again; "<a&b>" becomes "&lt;a&amp;b&gt;".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Lower case without accents, for searching. */
	static String fold(String s) {
		// NFD splits an accented letter into its base letter and a combining mark, the regex
		// removes the marks, then the text is lower-cased, so "Éclair" becomes "eclair"; null is
		// treated as "".
		return Normalizer.normalize(s == null ? "" : s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase();
	}

	/** True when the searched text is in one of the values ("*", ".*" and "" find everything). */
	static boolean matches(String text, String... values) {
		// Only the searched text is trimmed, and it must appear as one contiguous substring of a
		// folded value: "cafe" finds "Le Café" but "cafe le" does not.
		String t = fold(text).trim();
		if (t.isEmpty() || t.equals("*") || t.equals(".*")) {
			return true;
		}
		// With no values given, any text that is not a wildcard is a miss.
		for (String v : values) {
			if (fold(v).contains(t)) {
				return true;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- CMS

	Res cms(String service, Req req) {
		// Services are chosen by name; an unknown name gives 404.
		switch (service) {
			case "menusNavigationV3":
				return Res.json(menu(req));
			case "services":
				return Res.json(services());
			case "boutiques":
				return boutiques(req.q("storeId"));
			case "home":
				return Res.json(events(true));
			case "news":
				return Res.json(events(false));
			case "parking":
				return Res.json(parking());
			case "cinemaV3":
				return cinema(req);
			case "restaurant":
				return restaurants(req.q("storeId"));
			case "centreInfos":
				return Res.json(centreInfos());
			case "vote":
				return vote(req);
			case "searchSummary":
				return searchSummary(req.q("text"));
			case "search":
				return search(req);
			default:
				return Res.error(404, "unknown service " + service);
		}
	}

	/**
	 * The menu the app asks for (menusList: idCardiweb, title, displayOrder), each entry open from
	 * today on, followed by the centre's own items (web pages and typed items, with their dates).
	 */
	private JsonObject menu(Req req) {
		JsonArray items = new JsonArray();
		int id = 1;
		int order = 0;
		// menusList carries a JSON text such as {"menusList":[…]}; a malformed one makes
		// parseString throw out of this method.
		String list = req.q("menusList");
		if (list != null && !list.isEmpty()) {
			JsonObject asked = JsonParser.parseString(list).getAsJsonObject();
			for (JsonElement e : asked.getAsJsonArray("menusList")) {
				JsonObject a = e.getAsJsonObject();
				JsonObject m = new JsonObject();
				// Ids run from 1 over the asked entries and then the centre's items, so they are
				// unique within one response but shift when menusList changes.
				m.addProperty("id", id++);
				m.addProperty("idCardiweb", str(a, "idCardiweb"));
				String title = str(a, "title");
				// An empty or missing title falls back to defaultTitle.
				m.addProperty("title", title.isEmpty() ? str(a, "defaultTitle") : title);
				// An entry without displayOrder takes the previous order plus one: orders 5, none,
				// none give 5, 6, 7, and a first entry without one gets 1.
				order = a.has("displayOrder") ? a.get("displayOrder").getAsInt() : order + 1;
				m.addProperty("displayOrder", order);
				// Computed per request, from yesterday to a year ahead, so the asked entries are
				// always current.
				m.addProperty("startDate", day(-1));
				m.addProperty("endDate", day(365));
				items.add(m);
			}
		}
		for (JsonElement e : centre.getAsJsonArray("menuItems")) {
			// Copied so the id and order added here stay out of centre.json's tree.
			JsonObject m = e.getAsJsonObject().deepCopy();
			m.addProperty("id", id++);
			// The centre's items continue after the last asked order: after 7 come 8, 9 and so on.
			m.addProperty("displayOrder", ++order);
			items.add(m);
		}
		JsonObject o = new JsonObject();
		o.add("menusNavigationV3", items);
		return o;
	}

	private JsonArray hours(JsonObject o, JsonArray def) {
		// An entry's own schedule is returned as it stands, not copied; only the default is
		// copied.
		return o.has("schedule") ? o.getAsJsonArray("schedule") : def.deepCopy();
	}

	private JsonObject services() {
		JsonArray list = new JsonArray();
		for (JsonElement e : services.getAsJsonArray("services")) {
			// Each service is copied before its schedule is set, so services without their own
			// hours get the centre hours in the response only.
			JsonObject s = e.getAsJsonObject().deepCopy();
			s.add("schedule", hours(s, centre.getAsJsonArray("centreHours")));
			list.add(s);
		}
		JsonObject o = new JsonObject();
		o.add("services", list);
		return o;
	}

	Res espaceServices() {
		JsonObject o = new JsonObject();
		// Both servicesArea and areaServices must exist in services.json; the latter goes out
		// under the name services.
		o.add("servicesArea", services.get("servicesArea").deepCopy());
		o.add("services", services.get("areaServices").deepCopy());
		return Res.json(o);
	}

	boolean isShop(int id) {
		// True for restaurants too, as shopById holds every entry of shops.json.
		return shopById.containsKey(id);
	}

	private boolean isRestaurant(JsonObject s) {
		// Only the exact storeType "restaurant" counts; any other or a missing type is a store.
		return "restaurant".equals(str(s, "storeType"));
	}

	/** A store as the list shows it. */
	private JsonObject summary(JsonObject s) {
		JsonObject b = new JsonObject();
		// Only the listed keys the store has are copied, so absent ones are left out rather than
		// sent as null.
		for (String k : new String[] { "id", "idRetailer", "name", "location", "level", "isQueue", "logos", "area", "storeType", "categories", "budget" }) {
			if (s.has(k)) {
				b.add(k, s.get(k));
			}
		}
		b.addProperty("url", StubServer.HOST + "/site/boutiques/" + s.get("id").getAsInt());
		// The vote key's type follows storeType, so a vote sent as "boutique" for a restaurant is
		// kept under another key and never shows in this rating.
		b.addProperty("noteVote", note(isRestaurant(s) ? "restaurant" : "boutique", s.get("id").getAsString(), str(s, "noteVote")));
		return b;
	}

	/** A store with all its details: hours, current news, products, related stores. */
	private JsonObject detail(JsonObject s) {
		// The copy keeps every field of the data, products included, before some are overwritten
		// below.
		JsonObject d = s.deepCopy();
		int id = s.get("id").getAsInt();
		JsonArray cats = new JsonArray();
		// Every store detailed here needs a categories array; its ids are turned into strings, 3
		// becoming "3".
		for (JsonElement c : s.getAsJsonArray("categories")) {
			cats.add(c.getAsString());
		}
		d.add("categories", cats);
		d.add("schedule", hours(s, shops.getAsJsonArray("hours")));
		d.addProperty("noteVote", note(isRestaurant(s) ? "restaurant" : "boutique", String.valueOf(id), str(s, "noteVote")));
		JsonArray news = new JsonArray();
		// Only news linked by storeId to this store and current today, in display order.
		for (JsonObject e : currentEvents()) {
			if (e.has("storeId") && e.get("storeId").getAsInt() == id) {
				news.add(e);
			}
		}
		d.add("shopsEvents", news);
		if (s.has("relatedStores")) {
			JsonArray related = new JsonArray();
			// Related ids missing from shopById are dropped; each kept entry carries only id and
			// logos.
			for (JsonElement r : s.getAsJsonArray("relatedStores")) {
				JsonObject other = shopById.get(r.getAsJsonObject().get("id").getAsInt());
				if (other != null) {
					JsonObject o = new JsonObject();
					o.add("id", other.get("id"));
					o.add("logos", other.get("logos"));
					related.add(o);
				}
			}
			d.add("relatedStores", related);
		}
		return d;
	}

	/**
	 * boutiques: no storeId gives the list of stores and restaurants with the categories, one id
	 * gives that store ({"shop":…}, 404 when unknown), ids each followed by "-" give those stores.
	 */
	private Res boutiques(String storeId) {
		if (storeId == null) {
			// No storeId at all gives every store and restaurant, with store categories followed
			// by restaurant categories.
			JsonArray list = new JsonArray();
			for (JsonObject s : shopById.values()) {
				list.add(summary(s));
			}
			JsonArray cats = shops.getAsJsonArray("categories").deepCopy();
			cats.addAll(shops.getAsJsonArray("restaurantCategories").deepCopy());
			JsonObject inner = new JsonObject();
			inner.add("categories", cats);
			inner.add("shops", list);
			JsonObject o = new JsonObject();
			o.add("list", inner);
			return Res.json(o);
		}
		// An empty id or one with "-" gives a list, possibly empty, never 404; "3-x-7" gives
		// stores 3 and 7 in that order, as parts that are not numbers and unknown ids are skipped.
		if (storeId.isEmpty() || storeId.contains("-")) {
			JsonArray list = new JsonArray();
			for (String part : storeId.split("-")) {
				try {
					JsonObject s = shopById.get(Integer.parseInt(part.trim()));
					if (s != null) {
						list.add(detail(s));
					}
				} catch (NumberFormatException e) {
					// an empty part after the last "-"
				}
			}
			JsonObject inner = new JsonObject();
			inner.add("shops", list);
			JsonObject o = new JsonObject();
			o.add("list", inner);
			return Res.json(o);
		}
		// A single id that is not a number or not known gives 404.
		JsonObject s = shop(storeId);
		if (s == null) {
			return Res.error(404, "no store " + storeId);
		}
		JsonObject o = new JsonObject();
		o.add("shop", detail(s));
		return Res.json(o);
	}

	private JsonObject shop(String id) {
		try {
			// Surrounding spaces are allowed; a non-numeric id gives null.
			return shopById.get(Integer.parseInt(id.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * restaurant: no storeId gives {"list":{"categories":[…],"restaurants":[…]}}, with the budget
	 * and the rating of each; an id gives that restaurant with its hours and menus (404 when it is
	 * not a restaurant).
	 */
	private Res restaurants(String storeId) {
		if (storeId == null) {
			JsonArray list = new JsonArray();
			for (JsonObject s : shopById.values()) {
				if (isRestaurant(s)) {
					list.add(summary(s));
				}
			}
			JsonObject inner = new JsonObject();
			inner.add("categories", shops.getAsJsonArray("restaurantCategories").deepCopy());
			inner.add("restaurants", list);
			JsonObject o = new JsonObject();
			o.add("list", inner);
			return Res.json(o);
		}
		JsonObject s = shop(storeId);
		// A known store whose storeType is not restaurant counts as not found.
		if (s == null || !isRestaurant(s)) {
			return Res.error(404, "no restaurant " + storeId);
		}
		// Unlike boutiques, the detail is sent bare, not wrapped in {"shop":…}.
		return Res.json(detail(s));
	}

	/** News that show today, in display order, without the server's own marks. */
	private List<JsonObject> currentEvents() {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : events.getAsJsonArray("events")) {
			JsonObject o = e.getAsJsonObject();
			// Current by appearanceDate and disappearanceDate, both inclusive; a missing date
			// leaves that side open.
			if (current(o, "appearanceDate", "disappearanceDate")) {
				JsonObject c = o.deepCopy();
				// The home flag only steers the home service and is removed from every copy.
				c.remove("home");
				list.add(c);
			}
		}
		// Events without displayOrder sort as 99; the sort is stable, so ties keep file order.
		list.sort(Comparator.comparingInt(o -> o.has("displayOrder") ? o.get("displayOrder").getAsInt() : 99));
		return list;
	}

	private JsonObject events(boolean home) {
		JsonArray list = new JsonArray();
		for (JsonElement e : events.getAsJsonArray("events")) {
			JsonObject o = e.getAsJsonObject();
			// For home, only events with home set to true are kept; news keeps all of them.
			if (home && !(o.has("home") && o.get("home").getAsBoolean())) {
				continue;
			}
			// The outer loop fixes the order, so these lists follow events.json order rather than
			// displayOrder, and events not current today are dropped because no current copy has
			// their id.
			for (JsonObject c : currentEvents()) {
				if (c.get("id").equals(o.get("id"))) {
					list.add(c);
				}
			}
		}
		JsonObject out = new JsonObject();
		out.add("events", list);
		return out;
	}

	/**
	 * The car parks: places taken follow the hour of the day (busiest in the afternoon), so the
	 * counts change through the day.
	 */
	private JsonObject parking() {
		LocalTime now = LocalTime.now();
		double hour = now.getHour() + now.getMinute() / 60.0;
		// Outside 8:00 to 22:00 the load is 5%; inside it rises from 15% at 8:00 to 90% at 15:00
		// and back to about 15% at 22:00. At 11:30 the sine of π/4 is about 0.707, giving about
		// 0.68.
		double load = hour < 8 || hour > 22 ? 0.05 : 0.15 + 0.75 * Math.sin(Math.PI * (hour - 8) / 14);
		JsonArray list = new JsonArray();
		int i = 0;
		for (JsonElement e : centre.getAsJsonArray("parking")) {
			JsonObject z = e.getAsJsonObject();
			int capacity = z.get("capacity").getAsInt();
			// Each further zone is 10% less busy: at 15:00 a second zone of capacity 400 has 400 ×
			// 0.9 × 0.9 = 324 taken and 76 free; min caps the share at full.
			int taken = (int) Math.round(capacity * Math.min(1, load * (1 - 0.1 * i++)));
			JsonObject p = new JsonObject();
			p.add("zoneName", z.get("zoneName"));
			// Both counts are sent as strings.
			p.addProperty("nbFree", String.valueOf(capacity - taken));
			p.addProperty("nbTaken", String.valueOf(taken));
			list.add(p);
		}
		JsonObject o = new JsonObject();
		o.add("parkings", list);
		return o;
	}

	/** The cinema's films for the cinema named by lieuId, with their shows from today on. */
	private Res cinema(Req req) {
		if (!LIEU_ID.equals(req.q("lieuId"))) {
			return Res.json(new JsonArray());
		}
		String device = req.q("deviceId");
		JsonArray list = new JsonArray();
		for (JsonElement e : films.getAsJsonArray("films")) {
			JsonObject f = e.getAsJsonObject().deepCopy();
			JsonArray schedule = new JsonArray();
			for (JsonElement s : f.getAsJsonArray("shows")) {
				JsonObject show = new JsonObject();
				// Each show is a pair of day offset and hour, so [0, "20:30"] gives today's date
				// and 20:30, computed per request.
				show.addProperty("hour", s.getAsJsonArray().get(1).getAsString());
				show.addProperty("date", day(s.getAsJsonArray().get(0).getAsInt()));
				schedule.add(show);
			}
			f.remove("shows");
			f.add("schedule", schedule);
			String id = str(f, "filmId");
			// Rating and voted flag both use the type "film", the key vote() stores cinema votes
			// under.
			f.addProperty("noteVote", note("film", id, str(f, "noteVote")));
			// False when deviceId is missing, even if votes were sent without one.
			f.addProperty("voted", votedBy("film", id, device));
			list.add(f);
		}
		return Res.json(list);
	}

	private JsonObject centreInfos() {
		JsonObject info = new JsonObject();
		info.add("schedule", centre.getAsJsonArray("centreHours").deepCopy());
		JsonArray a = new JsonArray();
		a.add(info);
		JsonObject o = new JsonObject();
		o.add("CentreInfos", a);
		return o;
	}

	/** The rating: the data's rating weighted as BASE_VOTES votes, with the votes received. */
	private synchronized String note(String type, String id, String base) {
		Map<String, Integer> v = votes.get(type + ":" + id);
		double b;
		try {
			// A comma decimal is accepted, "3,5" being 3.5; an unparsable base counts as 0 once
			// votes exist.
			b = Double.parseDouble(base.replace(',', '.'));
		} catch (NumberFormatException e) {
			b = 0;
		}
		if (v == null || v.isEmpty()) {
			// Without votes the data's text is returned unchanged, whatever its form.
			return base;
		}
		double sum = b * BASE_VOTES;
		for (int n : v.values()) {
			sum += n;
		}
		// Base "3,5" with one vote of 5 gives (35 + 5) / 11 = 3.636…, rounded to one decimal 3.6;
		// base "4" with votes 5 and 3 gives 48 / 12 = 4.0, sent as "4".
		double avg = Math.round(sum / (BASE_VOTES + v.size()) * 10) / 10.0;
		return avg == Math.floor(avg) ? String.valueOf((int) avg) : String.valueOf(avg);
	}

	private synchronized boolean votedBy(String type, String id, String device) {
		Map<String, Integer> v = votes.get(type + ":" + id);
		// A missing device never counts as having voted.
		return v != null && device != null && v.containsKey(device);
	}

	/** vote?id&type&note (1 to 5; the app's type for a film is "cinema"), one vote per device and object (a new one replaces it). */
	private Res vote(Req req) {
		String id = req.q("id");
		// The app sends "cinema" for films; mapping it to "film" keeps the vote key the same as
		// the one cinema() reads.
		String type = "cinema".equals(req.q("type")) ? "film" : req.q("type");
		int note = req.qInt("note", -1);
		String base;
		if ("film".equals(type)) {
			base = null;
			// The last film with that filmId wins; a missing id finds none, giving 404.
			for (JsonElement e : films.getAsJsonArray("films")) {
				if (str(e.getAsJsonObject(), "filmId").equals(id)) {
					base = str(e.getAsJsonObject(), "noteVote");
				}
			}
		} else if ("boutique".equals(type) || "restaurant".equals(type)) {
			// Any known store is accepted under either type, whatever its storeType.
			JsonObject s = id == null ? null : shop(id);
			base = s == null ? null : str(s, "noteVote");
		} else {
			// Checks run in order: unknown type 400, unknown object 404, then a note outside 1 to
			// 5 400, so a bad note on an unknown object gives 404.
			return Res.error(400, "unknown type " + type);
		}
		if (base == null) {
			return Res.error(404, "no " + type + " " + id);
		}
		if (note < 1 || note > 5) {
			return Res.error(400, "note must be 1 to 5");
		}
		// Votes without deviceId all share the key "null", so each replaces the previous one.
		String device = req.q("deviceId") == null ? "null" : req.q("deviceId");
		synchronized (this) {
			votes.computeIfAbsent(type + ":" + id, k -> new LinkedHashMap<>()).put(device, note);
		}
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		o.addProperty("type", type);
		o.addProperty("note", note);
		o.addProperty("noteVote", note(type, id, base));
		// The count is BASE_VOTES plus the distinct devices, so a first vote gives 11.
		o.addProperty("nbVotes", BASE_VOTES + votes.get(type + ":" + id).size());
		o.addProperty("voted", true);
		return Res.json(o);
	}

	// ---------------------------------------------------------------- search

	private static final String[] SEARCH_TYPES = { "boutique", "news", "produit", "film", "restaurant", "service" };

	private Res searchSummary(String text) {
		if (text == null) {
			return Res.error(400, "text is required");
		}
		JsonArray types = new JsonArray();
		int total = 0;
		// Types follow SEARCH_TYPES order, which leaves out personne, so members are never counted
		// here though search accepts that type; types with no hits are left out and numFound is
		// their sum.
		for (String type : SEARCH_TYPES) {
			// Products are counted over every store.
			int n = "produit".equals(type) ? products(text, null).size() : items(text, type).size();
			if (n > 0) {
				JsonObject t = new JsonObject();
				t.addProperty("type", type);
				t.addProperty("numFound", n);
				types.add(t);
				total += n;
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("text", text);
		o.addProperty("numFound", total);
		o.add("types", types);
		return Res.json(o);
	}

	/**
	 * search?text&type: the items of that type; for produit, the stores that have matching
	 * products with the products of the asked stores (boutiques=a,b, else the first two), or,
	 * with start and rows, one page of the products.
	 */
	private Res search(Req req) {
		String text = req.q("text");
		String type = req.q("type");
		if (text == null || type == null) {
			return Res.error(400, "text and type are required");
		}
		Set<String> stores = null;
		if (req.q("boutiques") != null && !req.q("boutiques").isEmpty()) {
			// Ids are split on commas without trimming, so "3, 7" asks for "3" and " 7", and the
			// second never equals a store id.
			stores = new HashSet<>(List.of(req.q("boutiques").split(",")));
		}
		if ("produit".equals(type)) {
			List<JsonObject> found = products(text, stores);
			// Paging is used when start or rows is present; otherwise the results come grouped by
			// store.
			if (req.q("start") != null || req.q("rows") != null) {
				// Negative values are clamped to 0 and rows defaults to 20: start 40 and rows 20
				// with 45 products give items 40 to 44 and numFound 45; a start past the end gives
				// an empty page.
				int start = Math.max(0, req.qInt("start", 0));
				int rows = Math.max(0, req.qInt("rows", 20));
				JsonArray page = new JsonArray();
				for (int i = start; i < Math.min(found.size(), start + rows); i++) {
					page.add(found.get(i));
				}
				JsonObject o = new JsonObject();
				o.addProperty("numFound", found.size());
				o.add("items", page);
				return Res.json(o);
			}
			// Here the boutiques set only chooses which stores get their products listed, while
			// every store with hits is counted.
			return Res.json(productsByStore(text, stores));
		}
		// personne passes this check though it is not in SEARCH_TYPES; produit was answered above.
		if (!List.of(SEARCH_TYPES).contains(type) && !"personne".equals(type)) {
			return Res.error(400, "unknown type " + type);
		}
		JsonArray items = new JsonArray();
		items(text, type).forEach(items::add);
		JsonObject o = new JsonObject();
		o.addProperty("numFound", items.size());
		o.add("items", items);
		return Res.json(o);
	}

	private String categoryName(JsonObject s) {
		if (!s.has("categories") || s.getAsJsonArray("categories").size() == 0) {
			return "";
		}
		// Only the first category is named, and its id must be numeric; store categories are
		// searched before restaurant ones and the first matching id wins.
		int id = s.getAsJsonArray("categories").get(0).getAsInt();
		for (String key : new String[] { "categories", "restaurantCategories" }) {
			for (JsonElement c : shops.getAsJsonArray(key)) {
				if (c.getAsJsonObject().get("id").getAsInt() == id) {
					return str(c.getAsJsonObject(), "name");
				}
			}
		}
		return "";
	}

	private List<JsonObject> items(String text, String type) {
		List<JsonObject> list = new ArrayList<>();
		switch (type) {
			case "boutique":
			case "restaurant":
				for (JsonObject s : shopById.values()) {
					boolean restaurant = isRestaurant(s);
					// Comparing the two booleans keeps restaurants for type restaurant and every
					// other store for boutique; a store matches on its name, description or
					// category name.
					if (restaurant != "restaurant".equals(type) || !matches(text, str(s, "name"), str(s, "description"), categoryName(s))) {
						continue;
					}
					JsonObject i = new JsonObject();
					i.addProperty("id", s.get("id").getAsString());
					i.addProperty("value", str(s, "name"));
					i.addProperty("type", type);
					i.addProperty("logo", str(s, "logos"));
					i.addProperty("category", categoryName(s));
					i.addProperty("description", str(s, "description"));
					i.addProperty("emplacement", str(s, "location"));
					i.addProperty("level", str(s, "level"));
					i.addProperty("zone", str(s, "area"));
					// nameMatch only orders the results, name hits first.
					i.addProperty("nameMatch", matches(text, str(s, "name")));
					list.add(i);
				}
				break;
			case "service":
				for (JsonElement e : services.getAsJsonArray("services")) {
					JsonObject s = e.getAsJsonObject();
					if (!matches(text, str(s, "name"), str(s, "description"), str(s, "category"))) {
						continue;
					}
					JsonObject i = new JsonObject();
					i.addProperty("id", s.get("id").getAsString());
					i.addProperty("value", str(s, "name"));
					i.addProperty("type", type);
					i.addProperty("logo", str(s, "pictosWeb"));
					i.addProperty("category", str(s, "category"));
					i.addProperty("description", str(s, "description"));
					i.addProperty("emplacement", str(s, "location"));
					i.addProperty("level", str(s, "level"));
					i.addProperty("zone", str(s, "area"));
					i.addProperty("nameMatch", matches(text, str(s, "name")));
					list.add(i);
				}
				break;
			case "news":
				for (JsonObject e : currentEvents()) {
					// The category shown is the first category object's name; it is not searched.
					String category = e.has("categories") && e.getAsJsonArray("categories").size() > 0
							? str(e.getAsJsonArray("categories").get(0).getAsJsonObject(), "name") : "";
					if (!matches(text, str(e, "title"), str(e, "head"), str(e, "description"), str(e, "storeName"))) {
						continue;
					}
					JsonObject i = new JsonObject();
					i.addProperty("id", str(e, "id"));
					i.addProperty("value", str(e, "title"));
					i.addProperty("type", type);
					i.addProperty("category", category);
					i.addProperty("sticker", str(e, "sticker"));
					i.addProperty("description", str(e, "description"));
					i.addProperty("detail", str(e, "head"));
					// The first visual serves as the logo.
					i.addProperty("logo", e.has("visuals") && e.getAsJsonArray("visuals").size() > 0 ? e.getAsJsonArray("visuals").get(0).getAsString() : "");
					i.addProperty("timeOpen", str(e, "appearanceDate"));
					i.addProperty("timeClose", str(e, "disappearanceDate"));
					// Store fields only appear when the news has storeId; an unknown store gives
					// an empty logo and location.
					if (e.has("storeId")) {
						JsonObject s = shopById.get(e.get("storeId").getAsInt());
						i.addProperty("nom_boutique", str(e, "storeName"));
						i.addProperty("logo_boutique", s == null ? "" : str(s, "logos"));
						i.addProperty("emplacement", s == null ? "" : str(s, "location"));
					}
					i.addProperty("nameMatch", matches(text, str(e, "title")));
					list.add(i);
				}
				break;
			case "film":
				for (JsonElement e : films.getAsJsonArray("films")) {
					JsonObject f = e.getAsJsonObject();
					if (!matches(text, str(f, "title"), str(f, "director"), str(f, "actors"), str(f, "category"))) {
						continue;
					}
					JsonObject i = new JsonObject();
					// The id joins filmId and version, "123" and "VF" giving "123VF", unlike the
					// plain filmId cinema() sends.
					i.addProperty("id", str(f, "filmId") + str(f, "version"));
					i.addProperty("value", str(f, "title"));
					i.addProperty("type", type);
					i.addProperty("category", str(f, "category"));
					i.addProperty("director", str(f, "director"));
					i.addProperty("version", str(f, "version"));
					i.addProperty("logo", str(f, "visual"));
					i.addProperty("description", str(f, "summary"));
					JsonArray times = new JsonArray();
					for (JsonElement s : f.getAsJsonArray("shows")) {
						JsonObject t = new JsonObject();
						t.addProperty("day", day(s.getAsJsonArray().get(0).getAsInt()));
						t.addProperty("time", s.getAsJsonArray().get(1).getAsString());
						times.add(t);
					}
					i.add("times", times);
					// The location comes from the store with id 900; without that store it is
					// empty.
					JsonObject cinema = shopById.get(900);
					i.addProperty("emplacement", cinema == null ? "" : str(cinema, "location"));
					i.addProperty("nameMatch", matches(text, str(f, "title")));
					list.add(i);
				}
				break;
			case "personne":
				for (JsonObject m : loyalty.members()) {
					if (!matches(text, str(m, "nickname"))) {
						continue;
					}
					JsonObject i = new JsonObject();
					i.addProperty("id", str(m, "customerId"));
					i.addProperty("value", str(m, "nickname"));
					i.addProperty("type", type);
					i.addProperty("logo", m.has("profilePicture") ? str(m.getAsJsonObject("profilePicture"), "url") : "");
					// Always true, as the nickname is the only field searched.
					i.addProperty("nameMatch", true);
					list.add(i);
				}
				break;
			default:
				break;
		}
		// false sorts before true, so negating nameMatch puts name hits first, then folded values
		// in alphabetical order: for "pain", a store named "Pain Doré" comes before one found
		// through its description.
		list.sort(Comparator.comparing((JsonObject i) -> !i.get("nameMatch").getAsBoolean()).thenComparing(i -> fold(str(i, "value"))));
		return list;
	}

	/** Matching products, in store order, each {id,value,logo,price,parentId}. */
	private List<JsonObject> products(String text, Set<String> stores) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject s : shopById.values()) {
			// Only stores with a products array and, when a set is given, whose id string is in
			// it.
			if (!s.has("products") || (stores != null && !stores.contains(s.get("id").getAsString()))) {
				continue;
			}
			for (JsonElement e : s.getAsJsonArray("products")) {
				JsonObject p = e.getAsJsonObject();
				// The store's name is among the fields, so searching a store's name returns all
				// its products.
				if (!matches(text, str(p, "nom"), str(p, "marque"), str(p, "categorieProduit"), str(p, "descriptifProduit"), str(s, "name"))) {
					continue;
				}
				JsonObject i = new JsonObject();
				i.addProperty("id", p.get("id").getAsString());
				i.addProperty("value", str(p, "nom"));
				i.addProperty("logo", str(p, "visuel"));
				i.addProperty("price", str(p, "prix"));
				// The parent id is a number here; productsByStore reads it back as a string key.
				i.addProperty("parentId", s.get("id").getAsInt());
				list.add(i);
			}
		}
		return list;
	}

	private JsonObject productsByStore(String text, Set<String> asked) {
		Map<String, List<JsonObject>> byStore = new LinkedHashMap<>();
		// Products come in shopById order, so the groups follow shops.json order.
		for (JsonObject p : products(text, null)) {
			byStore.computeIfAbsent(p.get("parentId").getAsString(), k -> new ArrayList<>()).add(p);
		}
		JsonArray stores = new JsonArray();
		JsonArray items = new JsonArray();
		int n = 0;
		for (Map.Entry<String, List<JsonObject>> e : byStore.entrySet()) {
			// The store is always found, as parentId came from shopById.
			JsonObject s = shopById.get(Integer.parseInt(e.getKey()));
			JsonObject summary = new JsonObject();
			summary.addProperty("storeId", e.getKey());
			summary.addProperty("storeName", str(s, "name"));
			summary.addProperty("numberProducts", e.getValue().size());
			stores.add(summary);
			// Without an asked set the first two stores with hits get their products; with one,
			// only the stores asked. n only counts in the first case.
			if (asked == null ? n++ < 2 : asked.contains(e.getKey())) {
				JsonObject item = summary.deepCopy();
				item.addProperty("logo", str(s, "logos"));
				JsonArray products = new JsonArray();
				// At most 12 products per store are listed while numberProducts keeps the full
				// count: with 5, 20 and 1 hits and nothing asked, the first two stores are listed,
				// the second with 12 products and numberProducts 20.
				e.getValue().stream().limit(12).forEach(products::add);
				item.add("products", products);
				items.add(item);
			}
		}
		JsonObject o = new JsonObject();
		o.add("stores", stores);
		o.add("items", items);
		return o;
	}

	// ---------------------------------------------------------------- CARDI, info trafic

	/** The CARDI web service, chosen by reqCode. */
	Res cardi(Req req) {
		// A missing reqCode falls to the 400 branch.
		String code = req.q("reqCode");
		JsonObject o = new JsonObject();
		if ("getOffresChequier".equals(code)) {
			JsonArray offers = new JsonArray();
			for (JsonElement e : centre.getAsJsonArray("coupons")) {
				LocalDate end = parseDay(str(e.getAsJsonObject(), "dateFinValidite"));
				// A coupon stays through its end date; a missing or unparsable end keeps it.
				if (end == null || !end.isBefore(LocalDate.now())) {
					offers.add(e.deepCopy());
				}
			}
			o.add("i18n", centre.get("couponsI18n").deepCopy());
			o.add("offres", offers);
		} else if ("iphoneGetMEAProduits".equals(code)) {
			// Only this branch checks the site.
			if (!SITE_ID.equals(req.q("siteId"))) {
				return Res.error(404, "no site " + req.q("siteId"));
			}
			JsonArray products = new JsonArray();
			Map<String, JsonObject> stores = new LinkedHashMap<>();
			for (JsonElement e : centre.getAsJsonArray("meaProduits")) {
				JsonObject p = e.getAsJsonObject();
				if (current(p, "dateDebut", "dateFin")) {
					products.add(p.deepCopy());
					JsonObject s = new JsonObject();
					s.addProperty("idBoutique", str(p, "idBoutique"));
					s.addProperty("nomBoutique", str(p, "nomBoutique"));
					JsonObject shop = shop(str(p, "idBoutique"));
					s.addProperty("logo", shop == null ? "" : str(shop, "logos"));
					// Keyed by idBoutique, so a store with several current products appears once,
					// at its first position.
					stores.put(str(p, "idBoutique"), s);
				}
			}
			JsonArray boutiques = new JsonArray();
			stores.values().forEach(boutiques::add);
			o.add("i18n", centre.get("meaI18n").deepCopy());
			o.add("produits", products);
			o.add("boutiques", boutiques);
		} else if ("getStyling".equals(code)) {
			JsonArray products = new JsonArray();
			for (JsonElement e : centre.getAsJsonArray("stylingProduits")) {
				if (current(e.getAsJsonObject(), "dateDebut", "dateFin")) {
					products.add(e.deepCopy());
				}
			}
			// Sent as an empty array for this code.
			o.add("i18n", new JsonArray());
			o.add("cibles", centre.get("stylingCibles").deepCopy());
			o.add("produits", products);
		} else {
			return Res.error(400, "unknown reqCode " + code);
		}
		return Res.json(o);
	}

	/** source.php?Id=UNI<site>&Mdp=…&Rubrique=ANDROID: the traffic zones. */
	Res infoTrafic(Req req) {
		// The site is checked before Mdp, so a wrong site gives 404 whatever the password.
		if (!("UNI" + SITE_ID).equals(req.q("Id"))) {
			return Res.error(404, "no site " + req.q("Id"));
		}
		// Mdp must equal a fixed value held in this class; otherwise the answer is 401.
		if (!"INFOTRAFIC_PASSWORD".equals(req.q("Mdp"))) {
			return Res.error(401, "wrong password");
		}
		JsonObject o = new JsonObject();
		o.addProperty("rubrique", req.q("Rubrique"));
		// A fresh ISO-8601 instant on each call.
		o.addProperty("updated", Instant.now().toString());
		o.add("zones", centre.get("infoTrafic").deepCopy());
		return Res.json(o);
	}

	List<String> companies() {
		List<String> list = new ArrayList<>();
		// Every element of companies must be a string or another primitive.
		centre.getAsJsonArray("companies").forEach(e -> list.add(e.getAsString()));
		return list;
	}

	// ---------------------------------------------------------------- gift card, golden ticket

	private JsonObject giftCard(String number) {
		// Exact match on the card number as text, first match wins; the data object itself is
		// returned, not a copy.
		for (JsonElement e : centre.getAsJsonArray("giftCards")) {
			if (str(e.getAsJsonObject(), "cardNumber").equals(number)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static String tag(String xml, String name) {
		// The name goes into the regex unquoted and must appear without a namespace prefix; the
		// lazy group and \s* trim the value, "<cardNumber> 123 </cardNumber>" giving "123". Only
		// the first occurrence is read, a value with "<" inside never matches, and no match gives
		// "".
		Matcher m = Pattern.compile("<" + name + ">\\s*([^<]*?)\\s*</" + name + ">").matcher(xml);
		return m.find() ? m.group(1) : "";
	}

	private static String iso(String ddMMyyyy) {
		LocalDate d = parseDay(ddMMyyyy);
		// dd/MM/yyyy becomes ISO yyyy-MM-dd; an unparsable date gives "".
		return d == null ? "" : d.toString();
	}

	/** The gift-card SOAP endpoint: consultCardInfo and consultHistory, chosen by SOAPAction. */
	Res giftCardSoap(Req req) {
		// Quotes are stripped and only the suffix is compared below, so anything before the
		// operation name is accepted.
		String action = req.header("SOAPAction") == null ? "" : req.header("SOAPAction").replace("\"", "");
		String number = tag(req.body, "cardNumber");
		JsonObject card = giftCard(number);
		String ns = "http://webserver.n3p.prosodie.com/PublicWebServices/";
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>");
		// An unknown card is reported before an unknown action; both come back as a SOAP Client
		// fault with HTTP 500.
		if (card == null || !(action.endsWith("consultCardInfo") || action.endsWith("consultHistory"))) {
			sb.append("<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>")
					.append(card == null ? "Unknown card " + html(number) : "Unknown action " + html(action))
					.append("</faultstring></soapenv:Fault></soapenv:Body></soapenv:Envelope>");
			return Res.text(500, "text/xml", sb.toString());
		}
		if (action.endsWith("consultCardInfo")) {
			// The expiry date is converted to ISO; balance, currency and status go out as they
			// stand in the data.
			sb.append("<pub:consultCardInfoResponse xmlns:pub=\"").append(ns).append("\"><return><cardNumber>").append(number)
					.append("</cardNumber><balance>").append(str(card, "balance")).append("</balance><currency>").append(str(card, "currency"))
					.append("</currency><expiryDate>").append(iso(str(card, "expiryDate"))).append("</expiryDate><status>")
					.append(str(card, "status")).append("</status></return></pub:consultCardInfoResponse>");
		} else {
			// Missing bounds are open; a dateTime keeps only its first ten characters, the date.
			LocalDate begin = isoDay(tag(req.body, "beginDate"));
			LocalDate end = isoDay(tag(req.body, "endDate"));
			sb.append("<pub:consultHistoryResponse xmlns:pub=\"").append(ns).append("\"><return><cardNumber>").append(number).append("</cardNumber>");
			for (JsonElement e : card.getAsJsonArray("history")) {
				JsonObject op = e.getAsJsonObject();
				// History dates are dd/MM/yyyy in the data and go out in ISO form through
				// LocalDate.toString.
				LocalDate d = parseDay(str(op, "date"));
				// Both bounds are inclusive.
				if ((begin != null && d.isBefore(begin)) || (end != null && d.isAfter(end))) {
					continue;
				}
				sb.append("<operation><date>").append(d).append("</date><label>").append(html(str(op, "label")))
						.append("</label><amount>").append(str(op, "amount")).append("</amount></operation>");
			}
			sb.append("</return></pub:consultHistoryResponse>");
		}
		return Res.text(200, "text/xml", sb.append("</soapenv:Body></soapenv:Envelope>").toString());
	}

	private static LocalDate isoDay(String s) {
		try {
			// A string shorter than ten characters makes substring throw, which is caught and
			// gives null.
			return s.isEmpty() ? null : LocalDate.parse(s.substring(0, 10));
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The gift-card basket page: adds qte cards of montant and shows the total. */
	Res giftCardBasket(Req req) {
		// qte and montant must both be positive and codeProduit exactly carteCadeau; any failure
		// gives the same 400 page.
		int qte = req.qInt("qte", -1);
		double amount;
		try {
			// A comma decimal is accepted, "12,5" being 12.5; a missing montant throws
			// NullPointerException, caught so that it ends as -1 and the 400 page.
			amount = Double.parseDouble(req.q("montant").replace(',', '.'));
		} catch (RuntimeException e) {
			amount = -1;
		}
		if (!"carteCadeau".equals(req.q("codeProduit")) || qte < 1 || amount <= 0) {
			return Res.text(400, "text/html", "<!DOCTYPE html><html><body><p>Produit, quantité ou montant invalide.</p></body></html>");
		}
		String label = req.q("libelleProduit") == null ? "Carte cadeau" : req.q("libelleProduit");
		// %.2f uses the JVM's default locale for the decimal separator; qte 3 and montant 20 show
		// 20.00 and a total of 60.00.
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Panier</title></head><body><h1>Votre panier</h1>"
				+ "<p class=\"produit\">" + html(label) + "</p><p class=\"quantite\">Quantité : " + qte + "</p>"
				+ String.format("<p class=\"montant\">Montant : %.2f €</p><p class=\"total\">Total : %.2f €</p>", amount, amount * qte)
				+ "</body></html>";
		return Res.text(200, "text/html", html);
	}

	/** The golden ticket game page: the ticket's EAN-13 must be valid to play. */
	Res goldenTicket(Req req) {
		String ean = req.q("ean") == null ? "" : req.q("ean");
		// Validity is decided by Loyalty.validEan13 alone; a missing ean is checked as "".
		boolean valid = Loyalty.validEan13(ean);
		// A missing game shows as "null" through String.valueOf; every shown value is escaped.
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Golden ticket</title></head><body><h1>Golden ticket</h1>"
				+ "<p class=\"jeu\">Jeu " + html(String.valueOf(req.q("game"))) + "</p>"
				+ (valid ? "<p class=\"ticket\">Ticket " + html(ean) + " valide : tentez votre chance !</p>"
						: "<p class=\"ticket\">Ticket invalide.</p>")
				+ "</body></html>";
		// An invalid ticket still gets the page, with status 400.
		return Res.text(valid ? 200 : 400, "text/html", html);
	}

	// ---------------------------------------------------------------- urban transport

	Res urban(String service, Req req) {
		JsonObject city = urban.getAsJsonObject("city");
		// A missing cityId never equals the data's id, so it gives 404 like a wrong one.
		if (!str(city, "cityId").equals(req.q("cityId"))) {
			return Res.error(404, "no city " + req.q("cityId"));
		}
		switch (service) {
			case "cityInfo":
				return Res.json(city.deepCopy());
			case "closestStops":
				return closestStops(req);
			case "stopDetail":
				return stopDetail(req.q("stopKey"));
			case "tripPlannerInfo":
			case "tripPlannerDetail":
				// Both planner services build the same trips; the flag selects one trip's steps.
				return trips(req, "tripPlannerDetail".equals(service));
			default:
				return Res.error(404, "unknown service " + service);
		}
	}

	private JsonObject stop(String key) {
		// Linear scan; an unknown key gives null.
		for (JsonElement e : urban.getAsJsonArray("stops")) {
			if (str(e.getAsJsonObject(), "stopKey").equals(key)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private List<JsonObject> linesAt(String stopKey) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : urban.getAsJsonArray("lines")) {
			// A line is added once per occurrence of the stop on its route.
			for (JsonElement s : e.getAsJsonObject().getAsJsonArray("stops")) {
				if (s.getAsString().equals(stopKey)) {
					list.add(e.getAsJsonObject());
				}
			}
		}
		return list;
	}

	private String networkName(String modeId) {
		for (JsonElement n : urban.getAsJsonObject("city").getAsJsonArray("networks")) {
			// The first network with that modeId gives the name; none gives "".
			if (str(n.getAsJsonObject(), "modeId").equals(modeId)) {
				return str(n.getAsJsonObject(), "name");
			}
		}
		return "";
	}

	/** Distance in metres between two points. */
	static double metres(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		// Haversine formula on a sphere of radius 6,371 km; 0.01° of latitude is about 1,112 m.
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static double dbl(String s, double def) {
		try {
			// null, through the caught NullPointerException, and non-numeric text both give def.
			return Double.parseDouble(s);
		} catch (RuntimeException e) {
			return def;
		}
	}

	/** The stops of the mode (all modes without modeId), nearest to latitude/longitude first. */
	private Res closestStops(Req req) {
		JsonObject city = urban.getAsJsonObject("city");
		// Missing or unparsable coordinates fall back to the city's own position.
		double lat = dbl(req.q("latitude"), city.get("latitude").getAsDouble());
		double lon = dbl(req.q("longitude"), city.get("longitude").getAsDouble());
		String mode = req.q("modeId");
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : urban.getAsJsonArray("stops")) {
			JsonObject s = e.getAsJsonObject();
			List<String> names = new ArrayList<>();
			String stopMode = null;
			for (JsonObject l : linesAt(str(s, "stopKey"))) {
				// With no modeId or an empty one every line counts; a stop served by none of the
				// kept lines is skipped.
				if (mode == null || mode.isEmpty() || str(l, "modeId").equals(mode)) {
					names.add(str(l, "name"));
					// With several lines kept, the mode of the last one is used for the stop.
					stopMode = str(l, "modeId");
				}
			}
			if (names.isEmpty()) {
				continue;
			}
			JsonObject c = s.deepCopy();
			// Distance in whole metres, also shown as text such as "350 m".
			int d = (int) Math.round(metres(lat, lon, s.get("latitude").getAsDouble(), s.get("longitude").getAsDouble()));
			c.addProperty("modeId", stopMode);
			c.addProperty("modeDescription", networkName(stopMode));
			c.addProperty("othersInfo", String.join(", ", names));
			c.addProperty("othersInfo2", d + " m");
			c.addProperty("imageKeyHome", "img/lines/mode-" + stopMode + ".png");
			c.addProperty("distance", d);
			list.add(c);
		}
		// Nearest first; the sort is stable, so equal distances keep file order.
		list.sort(Comparator.comparingInt(s -> s.get("distance").getAsInt()));
		JsonArray stops = new JsonArray();
		list.forEach(stops::add);
		JsonObject o = new JsonObject();
		o.add("stops", stops);
		return Res.json(o);
	}

	/** The next departures of a line at its index-th stop: two minutes between stops. */
	private List<LocalTime> departures(JsonObject line, int index, int count) {
		// Times are HH:mm, shifted 2 minutes per stop: with first 06:00 the stop at index 3 starts
		// at 06:06.
		LocalTime first = LocalTime.parse(str(line, "first")).plusMinutes(2L * index);
		LocalTime last = LocalTime.parse(str(line, "last")).plusMinutes(2L * index);
		// every must be a positive number of minutes; zero throws ArithmeticException in the loop
		// bound.
		int every = line.get("every").getAsInt();
		LocalTime now = LocalTime.now();
		List<LocalTime> list = new ArrayList<>();
		LocalTime t = first;
		// At most a day's worth of departures is scanned, 144 for every 10, stopping once count
		// are found; plusMinutes wraps past midnight.
		for (int i = 0; i < 24 * 60 / every && list.size() < count; i++, t = t.plusMinutes(every)) {
			// When last is not after first the service crosses midnight: with first 18:00 and last
			// 01:00, 23:30 and 00:30 are in service but 12:00 is not.
			boolean inService = last.isAfter(first) ? !t.isAfter(last) && !t.isBefore(first) : !t.isBefore(first) || !t.isAfter(last);
			// Only departures at or after the current time of day count, so times that wrapped
			// past midnight and fall before now are left out.
			if (inService && !t.isBefore(now)) {
				list.add(t);
			}
		}
		return list;
	}

	/** A stop with, for each line, each direction and its terminus with the next departures. */
	private Res stopDetail(String key) {
		JsonObject s = key == null ? null : stop(key);
		if (s == null) {
			return Res.error(404, "no stop " + key);
		}
		JsonObject d = s.deepCopy();
		JsonArray lines = new JsonArray();
		for (JsonObject l : linesAt(key)) {
			JsonArray route = l.getAsJsonArray("stops");
			// The last occurrence of the stop on the route is used.
			int index = 0;
			for (int i = 0; i < route.size(); i++) {
				if (route.get(i).getAsString().equals(key)) {
					index = i;
				}
			}
			JsonArray directions = new JsonArray();
			// Two directions, toward the route's last stop and toward its first, each skipped when
			// this stop is itself that terminus.
			for (int end : new int[] { route.size() - 1, 0 }) {
				if (end == index) {
					continue;
				}
				JsonObject terminus = stop(route.get(end).getAsString());
				// Toward the first stop, departures count from the far end: on a 5-stop route at
				// index 1, the forward direction uses position 1 (2 minutes later) and the return
				// uses position 3 (6 minutes).
				int position = end == 0 ? route.size() - 1 - index : index;
				JsonArray next = new JsonArray();
				// Stays -1 when no departure is left today.
				long wait = -1;
				for (LocalTime t : departures(l, position, 3)) {
					next.add(t.toString());
					if (wait < 0) {
						// Whole minutes until the first departure, truncated.
						wait = java.time.Duration.between(LocalTime.now(), t).toMinutes();
					}
				}
				JsonObject term = new JsonObject();
				term.addProperty("stopKey", str(terminus, "stopKey"));
				term.addProperty("name", str(terminus, "name"));
				term.add("nextDepartures", next);
				term.addProperty("waitingTime", wait);
				JsonArray terms = new JsonArray();
				terms.add(term);
				JsonObject dir = new JsonObject();
				dir.addProperty("name", "Direction " + str(terminus, "name"));
				dir.add("terminus", terms);
				directions.add(dir);
			}
			JsonObject ld = new JsonObject();
			ld.addProperty("lineKey", str(l, "lineKey"));
			ld.addProperty("name", str(l, "name"));
			ld.addProperty("modeId", str(l, "modeId"));
			ld.addProperty("image", str(l, "image"));
			ld.add("directions", directions);
			lines.add(ld);
		}
		d.add("lineDetails", lines);
		return Res.json(d);
	}

	/** A point from lat/lon parameters, or from an address naming a stop or the centre. */
	private double[] point(Req req, String prefix) {
		String lat = req.q(prefix + "Lat"), lon = req.q(prefix + "Lon");
		if (lat != null && lon != null) {
			// Both must be present; an unparsable value becomes NaN, and trips answers 404 for a
			// NaN latitude.
			return new double[] { dbl(lat, Double.NaN), dbl(lon, Double.NaN) };
		}
		String address = req.q(prefix + "Address");
		if (address == null) {
			return null;
		}
		JsonObject city = urban.getAsJsonObject("city");
		for (JsonElement e : urban.getAsJsonArray("stops")) {
			JsonObject s = e.getAsJsonObject();
			// Matching works both ways: "Gare" finds a stop named "Gare Centrale", and an address
			// containing a stop's name finds that stop; the first stop in file order wins, and an
			// empty address matches the first stop.
			if (matches(address, str(s, "name")) || matches(str(s, "name"), address)) {
				return new double[] { s.get("latitude").getAsDouble(), s.get("longitude").getAsDouble() };
			}
		}
		// The city name is tried only after every stop.
		if (matches(address, str(city, "name"))) {
			return new double[] { city.get("latitude").getAsDouble(), city.get("longitude").getAsDouble() };
		}
		return null;
	}

	private JsonObject nearestStop(double[] p) {
		JsonObject best = null;
		double bestD = Double.MAX_VALUE;
		for (JsonElement e : urban.getAsJsonArray("stops")) {
			JsonObject s = e.getAsJsonObject();
			double d = metres(p[0], p[1], s.get("latitude").getAsDouble(), s.get("longitude").getAsDouble());
			// Strict less-than keeps the first of equally near stops; the result is null only when
			// there are no stops.
			if (d < bestD) {
				bestD = d;
				best = s;
			}
		}
		return best;
	}

	/**
	 * The trip planner: a walk, and for each line joining the stops nearest the two ends, walk +
	 * ride + walk (walking at 80 m a minute, riding two minutes a stop). tripMode picks one trip
	 * and gives its steps.
	 */
	private Res trips(Req req, boolean detail) {
		double[] from = point(req, "origin"), to = point(req, "destination");
		if (from == null || to == null || Double.isNaN(from[0]) || Double.isNaN(to[0])) {
			return Res.error(404, "origin or destination not found");
		}
		// A fractional value is truncated and a missing or unparsable one gives now; values below
		// 100,000,000,000 are then taken as seconds and multiplied by 1000.
		long ts = req.q("departureTime") == null ? System.currentTimeMillis() : (long) dbl(req.q("departureTime"), System.currentTimeMillis());
		// The unit is not fixed by the app: seconds are taken as such.
		LocalDateTime start = LocalDateTime.ofInstant(Instant.ofEpochMilli(ts < 100000000000L ? ts * 1000 : ts), ZoneId.systemDefault());
		// Keys are the tripMode values: "walk" for walking only and "lineKey:stopA:stopB" for each
		// line.
		Map<String, JsonArray> trips = new LinkedHashMap<>();
		// Walking at 80 m a minute, rounded up: 1,000 m gives 13 minutes.
		trips.put("walk", steps(new Object[][] { { "walk", null, from, to, (int) Math.ceil(metres(from[0], from[1], to[0], to[1]) / 80) } }, start));
		JsonObject a = nearestStop(from), b = nearestStop(to);
		// The same nearest stop at both ends, compared by identity, leaves only the walk.
		if (a != null && b != null && a != b) {
			for (JsonObject l : linesAt(str(a, "stopKey"))) {
				JsonArray route = l.getAsJsonArray("stops");
				int ia = -1, ib = -1;
				for (int i = 0; i < route.size(); i++) {
					if (route.get(i).getAsString().equals(str(a, "stopKey"))) {
						ia = i;
					}
					if (route.get(i).getAsString().equals(str(b, "stopKey"))) {
						ib = i;
					}
				}
				// Lines through the start stop that miss the end stop are skipped; direction is
				// not checked, as the ride uses the absolute stop count.
				if (ib < 0) {
					continue;
				}
				double[] pa = { a.get("latitude").getAsDouble(), a.get("longitude").getAsDouble() };
				double[] pb = { b.get("latitude").getAsDouble(), b.get("longitude").getAsDouble() };
				// Ride minutes are 2 per stop plus half the headway in integer division: 4 stops
				// apart with every 10 gives 8 + 5 = 13.
				trips.put(str(l, "lineKey") + ":" + str(a, "stopKey") + ":" + str(b, "stopKey"), steps(new Object[][] {
						{ "walk", null, from, pa, (int) Math.ceil(metres(from[0], from[1], pa[0], pa[1]) / 80) },
						{ "ride", l, pa, pb, 2 * Math.abs(ib - ia) + l.get("every").getAsInt() / 2 },
						{ "walk", null, pb, to, (int) Math.ceil(metres(pb[0], pb[1], to[0], to[1]) / 80) } }, start));
			}
		}
		if (detail) {
			// A missing or unknown tripMode gives 404; "walk" always exists.
			JsonArray steps = trips.get(req.q("tripMode"));
			if (steps == null) {
				return Res.error(404, "no trip " + req.q("tripMode"));
			}
			JsonObject o = new JsonObject();
			o.addProperty("id", req.q("tripMode"));
			o.add("steps", steps);
			return Res.json(o);
		}
		JsonArray list = new JsonArray();
		for (Map.Entry<String, JsonArray> e : trips.entrySet()) {
			JsonArray steps = e.getValue();
			JsonObject first = steps.get(0).getAsJsonObject(), last = steps.get(steps.size() - 1).getAsJsonObject();
			JsonObject t = new JsonObject();
			t.addProperty("id", e.getKey());
			t.add("departureTime", first.get("departureTime"));
			t.add("arrivalTime", last.get("arrivalTime"));
			// Epoch milliseconds turned into whole minutes.
			t.addProperty("duration", (last.get("arrivalTime").getAsLong() - first.get("departureTime").getAsLong()) / 60000);
			JsonArray lines = new JsonArray();
			for (JsonElement s : steps) {
				if (s.getAsJsonObject().has("line")) {
					lines.add(s.getAsJsonObject().get("line"));
				}
			}
			t.add("lines", lines);
			list.add(t);
		}
		// asList is a live view, so sorting it reorders the array itself, earliest arrival first.
		list.asList().sort(Comparator.comparingLong(t -> t.getAsJsonObject().get("arrivalTime").getAsLong()));
		JsonObject o = new JsonObject();
		o.addProperty("originLatitude", from[0]);
		o.addProperty("originLongitude", from[1]);
		o.addProperty("destinationLatitude", to[0]);
		o.addProperty("destinationLongitude", to[1]);
		o.add("trips", list);
		return Res.json(o);
	}

	/**
	 * Each leg is {type, line or null, from point, to point, minutes}; legs run back to back from
	 * start.
	 */
	private JsonArray steps(Object[][] legs, LocalDateTime start) {
		JsonArray steps = new JsonArray();
		LocalDateTime t = start;
		for (Object[] leg : legs) {
			JsonObject s = new JsonObject();
			JsonObject line = (JsonObject) leg[1];
			double[] a = (double[]) leg[2], b = (double[]) leg[3];
			// A leg lasts at least one minute, so a walk of zero metres still takes 1.
			int minutes = Math.max(1, (Integer) leg[4]);
			s.addProperty("type", (String) leg[0]);
			if (line != null) {
				s.addProperty("line", str(line, "name"));
				s.addProperty("modeId", str(line, "modeId"));
				// Only rides get line and stop names, found as the stops nearest the leg's ends.
				s.addProperty("from", str(nearestStop(a), "name"));
				s.addProperty("to", str(nearestStop(b), "name"));
			}
			s.addProperty("fromLat", a[0]);
			s.addProperty("fromLon", a[1]);
			s.addProperty("toLat", b[0]);
			s.addProperty("toLon", b[1]);
			// Times are epoch milliseconds in the system zone; each leg departs when the previous
			// one arrives.
			s.addProperty("departureTime", t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
			t = t.plusMinutes(minutes);
			s.addProperty("arrivalTime", t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
			s.addProperty("duration", minutes);
			steps.add(s);
		}
		return steps;
	}
}
