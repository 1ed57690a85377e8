/*
 * Stands in for the centre's remote loyalty services: tokens, customers and their loyalty cards,
 * profiles, contacts and contact requests, likes, preferences, positions and the companies list.
 * The members of stubs/server/data/members.json are loaded at start; every change is kept in
 * memory for the life of the server.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import server.StubServer.Req;
import server.StubServer.Res;

class Loyalty {

	private static final Logger logger = Logger.getLogger(Loyalty.class.getName());

	/** The centre of this server (fid_xebia_centre_id), the first 4 digits of its cards. */
	static final int CENTER_ID = 1;
	/** A position older than this is no longer shown. */
	private static final long ACTIVE_MS = 30 * 60 * 1000L;

	private static final String[] CUSTOMER_FIELDS = { "cityCode", "lastName", "birthDate", "firstName", "isVIP", "hasOtherCompany",
			"companyName", "registrationNumber", "email", "createdFrom", "gigyaId", "phone", "gender", "optinSMS", "optinEmail", "pushId",
			"pushPlatform", "nickname", "originalPicture", "profilePicture", "facebookData", "googleData", "countryCode" };

	private final Catalogue catalogue;
	private final Map<Integer, JsonObject> customers = new TreeMap<>();
	/** Contacts, each pair once as "low:high". */
	private final Set<String> contacts = new LinkedHashSet<>();
	private final Set<String> socialFriends = new LinkedHashSet<>();
	/** Pending requests: "from:to" to the time it was sent. */
	private final Map<String, Long> requests = new LinkedHashMap<>();
	private final List<JsonObject> history = new ArrayList<>();
	private final Map<Integer, Set<Integer>> retailerLikes = new HashMap<>();
	/** Product likes of a customer, each "retailer:product". */
	private final Map<Integer, Set<String>> productLikes = new HashMap<>();
	private final Map<Integer, JsonObject> preferences = new HashMap<>();
	private final Map<Integer, JsonObject> positions = new HashMap<>();
	private final Map<String, Integer> tokens = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private int nextId;

	Loyalty(Path dir, Catalogue catalogue) {
		this.catalogue = catalogue;
		catalogue.loyalty = this;
		JsonObject m = Catalogue.load(dir, "members.json");
		long now = System.currentTimeMillis();
		for (JsonElement e : m.getAsJsonArray("customers")) {
			JsonObject c = e.getAsJsonObject();
			int id = c.get("id").getAsInt();
			c.addProperty("createdAt", "2026-01-0" + Math.min(9, id) + "T10:00:00.000Z");
			customers.put(id, complete(c, id));
			nextId = Math.max(nextId, id + 1);
		}
		for (JsonElement e : m.getAsJsonArray("contacts")) {
			contacts.add(pair(e.getAsJsonArray().get(0).getAsInt(), e.getAsJsonArray().get(1).getAsInt()));
		}
		for (JsonElement e : m.getAsJsonArray("socialFriends")) {
			socialFriends.add(pair(e.getAsJsonArray().get(0).getAsInt(), e.getAsJsonArray().get(1).getAsInt()));
		}
		int i = 1;
		for (JsonElement e : m.getAsJsonArray("requests")) {
			requests.put(e.getAsJsonArray().get(0).getAsInt() + ":" + e.getAsJsonArray().get(1).getAsInt(), now - 3600000L * i++);
		}
		for (Map.Entry<String, JsonElement> e : m.getAsJsonObject("retailerLikes").entrySet()) {
			for (JsonElement r : e.getValue().getAsJsonArray()) {
				retailerLikes.computeIfAbsent(Integer.valueOf(e.getKey()), k -> new LinkedHashSet<>()).add(r.getAsInt());
			}
		}
		for (Map.Entry<String, JsonElement> e : m.getAsJsonObject("productLikes").entrySet()) {
			for (JsonElement r : e.getValue().getAsJsonArray()) {
				productLikes.computeIfAbsent(Integer.valueOf(e.getKey()), k -> new LinkedHashSet<>())
						.add(r.getAsJsonArray().get(0).getAsInt() + ":" + r.getAsJsonArray().get(1).getAsInt());
			}
		}
		for (Map.Entry<String, JsonElement> e : m.getAsJsonObject("preferences").entrySet()) {
			preferences.put(Integer.valueOf(e.getKey()), e.getValue().getAsJsonObject());
		}
		for (Map.Entry<String, JsonElement> e : m.getAsJsonObject("positions").entrySet()) {
			JsonObject p = e.getValue().getAsJsonObject();
			p.addProperty("lastUpdated", now - 60000L * p.remove("minutesAgo").getAsInt());
			p.addProperty("active", true);
			positions.put(Integer.valueOf(e.getKey()), p);
		}
		for (JsonElement e : m.getAsJsonArray("history")) {
			JsonObject h = e.getAsJsonObject();
			h.addProperty("created", now - 86400000L * h.remove("daysAgo").getAsInt());
			history.add(h);
		}
	}

	/** Fills the server-side fields of a customer: ids, centre, card. */
	private JsonObject complete(JsonObject c, int id) {
		c.addProperty("id", id);
		c.addProperty("customerId", String.valueOf(id));
		c.addProperty("centerID", CENTER_ID);
		c.addProperty("barCode", cardNumber(id));
		c.addProperty("cardUID", cardNumber(id));
		c.addProperty("isActivated", true);
		if (!c.has("createdAt")) {
			c.addProperty("createdAt", java.time.Instant.now().toString());
		}
		c.addProperty("lastModified", java.time.Instant.now().toString());
		return c;
	}

	/** The loyalty card: EAN-13 of the centre on 4 digits and the customer id on 8. */
	static String cardNumber(int id) {
		String twelve = String.format("%04d%08d", CENTER_ID, id);
		return twelve + checkDigit(twelve);
	}

	private static int checkDigit(String twelve) {
		int sum = 0;
		for (int i = 0; i < 12; i++) {
			sum += (twelve.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
		}
		return (10 - sum % 10) % 10;
	}

	static boolean validEan13(String s) {
		return s != null && s.matches("\\d{13}") && checkDigit(s.substring(0, 12)) == s.charAt(12) - '0';
	}

	/** The customer a card belongs to, or null when the card is not one of this centre's. */
	private Integer cardOwner(String number) {
		if (!validEan13(number) || Integer.parseInt(number.substring(0, 4)) != CENTER_ID) {
			return null;
		}
		int id = Integer.parseInt(number.substring(4, 12));
		return customers.containsKey(id) ? id : null;
	}

	private static String pair(int a, int b) {
		return Math.min(a, b) + ":" + Math.max(a, b);
	}

	private static Integer id(String s) {
		try {
			return Integer.valueOf(s.trim());
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static JsonObject body(Req req) {
		try {
			JsonElement e = JsonParser.parseString(req.body);
			return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The customer whose token the Authorization header carries ("Basic <token>"), or null. */
	private Integer viewer(Req req) {
		String auth = req.header("Authorization");
		if (auth == null) {
			return null;
		}
		Integer id = tokens.get(auth.startsWith("Basic ") ? auth.substring(6).trim() : auth.trim());
		return id != null && customers.containsKey(id) ? id : null;
	}

	private static JsonObject obj(String key, Object value) {
		JsonObject o = new JsonObject();
		if (value instanceof Boolean) {
			o.addProperty(key, (Boolean) value);
		} else if (value instanceof Number) {
			o.addProperty(key, (Number) value);
		} else {
			o.addProperty(key, String.valueOf(value));
		}
		return o;
	}

	private static JsonObject objects(JsonArray list) {
		JsonObject meta = new JsonObject();
		meta.addProperty("total_count", list.size());
		JsonObject o = new JsonObject();
		o.add("meta", meta);
		o.addProperty("total_count", list.size());
		o.add("objects", list);
		return o;
	}

	synchronized Res handle(String path, Req req) {
		String[] p = path.replaceAll("/+$", "").split("/");
		// p[0] is empty: the path starts with "/"
		String first = p.length > 1 ? p[1] : "";
		String m = req.method;
		if (first.equals("tokens") && m.equals("GET")) {
			return token(req);
		}
		if (first.equals("companies") && m.equals("GET")) {
			if (Integer.toString(CENTER_ID).equals(req.q("centerId"))) {
				JsonArray list = new JsonArray();
				catalogue.companies().forEach(list::add);
				return Res.json(withCompanies(list));
			}
			return Res.error(404, "no centre " + req.q("centerId"));
		}
		if (first.equals("externalDemand") && m.equals("POST")) {
			return create(req, true);
		}
		if (first.equals("ws") && p.length > 2 && p[2].equals("customer")) {
			if (p.length == 3 && m.equals("POST")) {
				return create(req, false);
			}
			if (p.length == 4 && p[3].equals("searchUnique") && m.equals("POST")) {
				return searchUnique(req);
			}
			if (p.length == 4) {
				return customer(p[3], req);
			}
		}
		if (first.equals("ws") && p.length > 3 && p[2].equals("card")) {
			return card(p, req);
		}
		// Everything below needs the token.
		Integer viewer = viewer(req);
		if (viewer == null) {
			return Res.error(401, "invalid token");
		}
		if (first.equals("profiles")) {
			if (p.length == 2 && m.equals("GET")) {
				return searchUsers(viewer, req);
			}
			Integer id = p.length > 2 ? id(p[2]) : null;
			if (id == null || !customers.containsKey(id)) {
				return Res.error(404, "no profile " + (p.length > 2 ? p[2] : ""));
			}
			if (p.length == 3 && m.equals("GET")) {
				return Res.json(profile(id, viewer));
			}
			if (p.length == 4 && p[3].equals("contacts") && m.equals("GET")) {
				return contactsOf(id);
			}
			if (p.length == 4 && p[3].equals("notifs") && m.equals("GET")) {
				return notifs(id, viewer);
			}
			if (p.length == 4 && p[3].equals("likes") && m.equals("GET")) {
				return likes(id, req.q("type"));
			}
			if (p.length >= 5 && p[3].equals("contact_requests")) {
				if (id.intValue() != viewer) {
					return Res.error(403, "not your profile");
				}
				return contactRequest(id, p[4], p.length > 5 ? p[5] : null, m);
			}
		}
		if (first.equals("friends") && p.length == 3 && m.equals("GET")) {
			return friends(id(p[2]), viewer);
		}
		if (first.equals("preferences") && p.length == 3) {
			Integer id = id(p[2]);
			if (id == null || id.intValue() != viewer) {
				return Res.error(403, "not your preferences");
			}
			return preferences(id, req);
		}
		if (first.equals("positions") && p.length == 4 && p[3].equals("active") && m.equals("GET")) {
			Integer id = id(p[2]);
			if (id == null || id.intValue() != viewer) {
				return Res.error(403, "not your positions");
			}
			return Res.json(activePositions(viewer));
		}
		if (first.equals("retailers") && m.equals("POST")) {
			return like(viewer, p);
		}
		return Res.error(404, "no such resource: " + path);
	}

	private static JsonObject withCompanies(JsonArray list) {
		JsonObject o = new JsonObject();
		o.addProperty("centerId", CENTER_ID);
		o.add("companies", list);
		return o;
	}

	/** tokens?customerId&gigya_token&secret: a new token for the customer's session. */
	private Res token(Req req) {
		Integer id = req.q("customerId") == null ? null : id(req.q("customerId"));
		if (req.q("gigya_token") == null || req.q("gigya_token").isEmpty() || req.q("secret") == null || req.q("secret").isEmpty()) {
			return Res.error(401, "session token and secret are required");
		}
		if (id == null || !customers.containsKey(id)) {
			return Res.error(404, "no customer " + req.q("customerId"));
		}
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		tokens.put(sb.toString(), id);
		return Res.json(obj("token", sb.toString()));
	}

	private Integer byEmail(String email) {
		for (JsonObject c : customers.values()) {
			if (Catalogue.str(c, "email").equalsIgnoreCase(email)) {
				return c.get("id").getAsInt();
			}
		}
		return null;
	}

	private static String day(String birthDate) {
		return birthDate.length() >= 10 ? birthDate.substring(0, 10) : birthDate;
	}

	/**
	 * POST ws/customer (app registration) and externalDemand (loyalty card request): a new
	 * customer; 409 when the e-mail is taken, an "error" when a required field is missing.
	 */
	private Res create(Req req, boolean cardRequest) {
		JsonObject b = body(req);
		if (b == null) {
			return Res.error(400, "body is not JSON");
		}
		for (String k : new String[] { "lastName", "firstName", "email" }) {
			if (Catalogue.str(b, k).trim().isEmpty()) {
				return Res.json(obj("error", "Champ obligatoire manquant : " + k));
			}
		}
		if (byEmail(Catalogue.str(b, "email")) != null) {
			return Res.error(409, "customer already exists");
		}
		JsonObject c = new JsonObject();
		copy(b, c);
		int id = nextId++;
		complete(c, id);
		c.addProperty("hasDigitalCard", !cardRequest);
		c.addProperty("isPrinted", cardRequest);
		customers.put(id, c);
		logger.info("New customer " + id);
		JsonObject out = customerJson(id);
		out.addProperty("count", 1);
		return Res.json(out);
	}

	private static void copy(JsonObject from, JsonObject to) {
		for (String k : CUSTOMER_FIELDS) {
			if (from.has(k) && !from.get(k).isJsonNull()) {
				JsonElement v = from.get(k);
				if (v.isJsonObject() && v.getAsJsonObject().size() == 0) {
					to.remove(k);
				} else {
					to.add(k, v.deepCopy());
				}
			}
		}
	}

	/** ws/customer/searchUnique: count 1 and the customer with these names, e-mail and birth date, or count 0. */
	private Res searchUnique(Req req) {
		JsonObject b = body(req);
		if (b == null) {
			return Res.error(400, "body is not JSON");
		}
		Integer id = byEmail(Catalogue.str(b, "email"));
		if (id != null) {
			JsonObject c = customers.get(id);
			boolean same = Catalogue.fold(Catalogue.str(c, "lastName")).equals(Catalogue.fold(Catalogue.str(b, "lastName")))
					&& Catalogue.fold(Catalogue.str(c, "firstName")).equals(Catalogue.fold(Catalogue.str(b, "firstName")))
					&& day(Catalogue.str(c, "birthDate")).equals(day(Catalogue.str(b, "birthDate")));
			if (same) {
				JsonObject out = customerJson(id);
				out.addProperty("count", 1);
				return Res.json(out);
			}
		}
		return Res.json(obj("count", 0));
	}

	/** GET, PATCH, DELETE ws/customer/{id}: the customer's own record (token needed). */
	private Res customer(String idText, Req req) {
		Integer viewer = viewer(req);
		if (viewer == null) {
			return Res.error(401, "invalid token");
		}
		Integer id = id(idText);
		if (id == null || !customers.containsKey(id)) {
			return Res.error(404, "no customer " + idText);
		}
		if (id.intValue() != viewer) {
			return Res.error(403, "not your account");
		}
		switch (req.method) {
			case "GET":
				return Res.json(customerJson(id));
			case "PATCH":
			case "PUT": {
				JsonObject b = body(req);
				if (b == null) {
					return Res.error(400, "body is not JSON");
				}
				Integer other = b.has("email") ? byEmail(Catalogue.str(b, "email")) : null;
				if (other != null && other.intValue() != id) {
					return Res.error(409, "e-mail already used");
				}
				JsonObject c = customers.get(id);
				copy(b, c);
				c.addProperty("lastModified", java.time.Instant.now().toString());
				return Res.json(customerJson(id));
			}
			case "DELETE": {
				JsonObject out = customerJson(id);
				remove(id);
				return Res.json(out);
			}
			default:
				return Res.error(405, req.method);
		}
	}

	/** Removes a customer with everything that names it. */
	private void remove(int id) {
		customers.remove(id);
		String a = id + ":", b = ":" + id;
		contacts.removeIf(s -> s.startsWith(a) || s.endsWith(b));
		socialFriends.removeIf(s -> s.startsWith(a) || s.endsWith(b));
		requests.keySet().removeIf(s -> s.startsWith(a) || s.endsWith(b));
		history.removeIf(h -> h.get("senderId").getAsInt() == id || h.get("receiverId").getAsInt() == id);
		retailerLikes.remove(id);
		productLikes.remove(id);
		preferences.remove(id);
		positions.remove(id);
		tokens.values().removeIf(v -> v == id);
		PositionsChannel.disconnect(String.valueOf(id));
	}

	private JsonObject customerJson(int id) {
		JsonObject c = customers.get(id).deepCopy();
		c.remove("pushPlatform");
		return c;
	}

	/** ws/card/{n}/check, ws/card/basics/{n}, ws/card/details/{n} (POST birthDate and e-mail). */
	private Res card(String[] p, Req req) {
		if (p.length == 5 && p[4].equals("check") && req.method.equals("GET")) {
			return Res.text(200, "text/plain", String.valueOf(cardOwner(p[3]) != null));
		}
		if (p.length == 5 && p[3].equals("basics") && req.method.equals("GET")) {
			Integer id = cardOwner(p[4]);
			if (id == null) {
				return Res.error(404, "unknown card");
			}
			JsonObject c = customers.get(id);
			JsonObject o = new JsonObject();
			o.addProperty("cardNumber", p[4]);
			o.add("gender", c.get("gender"));
			o.add("firstName", c.get("firstName"));
			o.add("lastName", c.get("lastName"));
			o.add("isVIP", c.get("isVIP"));
			return Res.json(o);
		}
		if (p.length == 5 && p[3].equals("details") && req.method.equals("POST")) {
			Integer id = cardOwner(p[4]);
			JsonObject b = body(req);
			if (b == null) {
				return Res.error(400, "body is not JSON");
			}
			if (id == null) {
				return Res.error(404, "unknown card");
			}
			JsonObject c = customers.get(id);
			if (!Catalogue.str(c, "email").equalsIgnoreCase(Catalogue.str(b, "email"))
					|| !day(Catalogue.str(c, "birthDate")).equals(day(Catalogue.str(b, "birthDate")))) {
				return Res.error(404, "birth date or e-mail does not match");
			}
			return Res.json(customerJson(id));
		}
		return Res.error(404, "no such card resource");
	}

	private boolean pending(int from, int to) {
		return requests.containsKey(from + ":" + to);
	}

	private JsonObject prefs(int id) {
		JsonObject p = preferences.get(id);
		if (p == null) {
			p = new JsonObject();
			p.addProperty("mmDisclaimerAccepted", false);
			p.addProperty("mmLocalisationAccepted", false);
			p.addProperty("mmVisibilityAuto", false);
		}
		return p;
	}

	private boolean visible(int id) {
		JsonObject p = prefs(id);
		return p.get("mmLocalisationAccepted").getAsBoolean() && p.get("mmVisibilityAuto").getAsBoolean();
	}

	/** The public profile of a member, with the relation flags seen from the viewer. */
	JsonObject profile(int id, Integer viewer) {
		JsonObject c = customers.get(id);
		JsonObject o = new JsonObject();
		o.addProperty("customerId", String.valueOf(id));
		o.addProperty("centerId", CENTER_ID);
		o.addProperty("gigyaId", Catalogue.str(c, "gigyaId"));
		o.addProperty("snsId", Catalogue.str(c, "gigyaId"));
		String nick = Catalogue.str(c, "nickname");
		o.addProperty("nickname", nick.isEmpty() ? Catalogue.str(c, "firstName") : nick);
		o.addProperty("isPositionAvailable", visible(id));
		o.addProperty("pushId", Catalogue.str(c, "pushId"));
		for (String k : new String[] { "profilePicture", "originalPicture" }) {
			if (c.has(k)) {
				o.add(k, c.get(k).deepCopy());
			}
		}
		if (viewer != null) {
			boolean contact = contacts.contains(pair(id, viewer));
			o.addProperty("isContact", contact);
			o.addProperty("isPendingContactRequest", pending(viewer, id) || pending(id, viewer));
			o.addProperty("isSubscribedTo", contact || pending(viewer, id));
			o.addProperty("isSubscribedBy", contact || pending(id, viewer));
		}
		return o;
	}

	/** A member as the contact lists show it. */
	private JsonObject small(int id) {
		JsonObject c = customers.get(id);
		JsonObject o = new JsonObject();
		o.addProperty("customerId", String.valueOf(id));
		String nick = Catalogue.str(c, "nickname");
		o.addProperty("nickname", nick.isEmpty() ? Catalogue.str(c, "firstName") : nick);
		if (c.has("profilePicture")) {
			o.add("profilePicture", c.get("profilePicture").deepCopy());
		}
		return o;
	}

	private List<Integer> contactIds(int id) {
		List<Integer> list = new ArrayList<>();
		for (String s : contacts) {
			String[] ab = s.split(":");
			int a = Integer.parseInt(ab[0]), b = Integer.parseInt(ab[1]);
			if (a == id || b == id) {
				list.add(a == id ? b : a);
			}
		}
		return list;
	}

	/** profiles/{id}/contacts: {"objects":[{"customer":…,"target":…}]}. */
	private Res contactsOf(int id) {
		JsonArray list = new JsonArray();
		for (int other : contactIds(id)) {
			JsonObject o = new JsonObject();
			o.add("customer", small(id));
			o.add("target", small(other));
			list.add(o);
		}
		return Res.json(objects(list));
	}

	/** friends/{id}: the members who are the customer's friends on the social networks. */
	private Res friends(Integer id, int viewer) {
		if (id == null || !customers.containsKey(id)) {
			return Res.error(404, "no customer");
		}
		JsonArray list = new JsonArray();
		for (String s : socialFriends) {
			String[] ab = s.split(":");
			int a = Integer.parseInt(ab[0]), b = Integer.parseInt(ab[1]);
			if (a == id || b == id) {
				JsonObject f = new JsonObject();
				f.add("profile", profile(a == id ? b : a, viewer));
				list.add(f);
			}
		}
		JsonObject o = new JsonObject();
		o.add("friends", list);
		return Res.json(o);
	}

	/** One pending request as the lists show it: the other member, and when it was sent. */
	private JsonObject request(int from, int to, int other, long since) {
		JsonObject o = small(other);
		o.addProperty("since", since);
		o.addProperty("created", since);
		o.add("customer", small(from));
		o.add("target", small(to));
		return o;
	}

	/**
	 * profiles/{me}/contact_requests/…: incoming/ and outgoing/ list the pending requests;
	 * POST outgoing/{o} sends one ({"accepted":true} at once when o had asked too, 409 when
	 * already contacts); PUT accept/{o} accepts o's request; PUT deny/{o} refuses it, withdraws
	 * mine, or ends the contact ({"denied":true}).
	 */
	private Res contactRequest(int me, String action, String otherText, String method) {
		if (otherText == null) {
			if (!method.equals("GET") || !(action.equals("incoming") || action.equals("outgoing"))) {
				return Res.error(404, "no such request list");
			}
			JsonArray list = new JsonArray();
			for (Map.Entry<String, Long> e : requests.entrySet()) {
				String[] ab = e.getKey().split(":");
				int from = Integer.parseInt(ab[0]), to = Integer.parseInt(ab[1]);
				if (action.equals("incoming") && to == me) {
					list.add(request(from, to, from, e.getValue()));
				} else if (action.equals("outgoing") && from == me) {
					list.add(request(from, to, to, e.getValue()));
				}
			}
			return Res.json(objects(list));
		}
		Integer other = id(otherText);
		if (other == null || !customers.containsKey(other) || other == me) {
			return Res.error(404, "no customer " + otherText);
		}
		long now = System.currentTimeMillis();
		switch (action) {
			case "outgoing":
				if (!method.equals("POST")) {
					break;
				}
				if (contacts.contains(pair(me, other)) || pending(me, other)) {
					return Res.error(409, "already asked");
				}
				if (pending(other, me)) {
					accept(other, me, now);
					return Res.json(obj("accepted", true));
				}
				requests.put(me + ":" + other, now);
				history.add(event(me, other, "request", now));
				JsonObject o = obj("accepted", false);
				o.addProperty("pending", true);
				return Res.json(o);
			case "accept":
				if (!method.equals("PUT")) {
					break;
				}
				if (!pending(other, me)) {
					return Res.error(404, "no request from " + other);
				}
				accept(other, me, now);
				return Res.json(obj("accepted", true));
			case "deny":
				if (!method.equals("PUT")) {
					break;
				}
				if (requests.remove(other + ":" + me) != null) {
					history.add(event(me, other, "denied", now));
				} else if (requests.remove(me + ":" + other) == null && !contacts.remove(pair(me, other))) {
					return Res.error(404, "nothing to deny with " + other);
				}
				PositionsChannel.pushAll(this);
				return Res.json(obj("denied", true));
			default:
				break;
		}
		return Res.error(404, "no such request action");
	}

	private void accept(int from, int to, long now) {
		requests.remove(from + ":" + to);
		contacts.add(pair(from, to));
		history.add(event(to, from, "accepted", now));
		PositionsChannel.pushAll(this);
	}

	private static JsonObject event(int sender, int receiver, String type, long when) {
		JsonObject h = new JsonObject();
		h.addProperty("senderId", sender);
		h.addProperty("receiverId", receiver);
		h.addProperty("type", type);
		h.addProperty("created", when);
		return h;
	}

	/** profiles/{id}/notifs/: the friendship history, the accepted requests that concern the member, newest first. */
	private Res notifs(int id, int viewer) {
		if (id != viewer) {
			return Res.error(403, "not your notifications");
		}
		JsonArray list = new JsonArray();
		for (int i = history.size() - 1; i >= 0; i--) {
			JsonObject h = history.get(i);
			int s = h.get("senderId").getAsInt(), r = h.get("receiverId").getAsInt();
			if ((s != id && r != id) || !"accepted".equals(h.get("type").getAsString())) {
				continue;
			}
			int other = s == id ? r : s;
			JsonObject o = h.deepCopy();
			JsonObject content = new JsonObject();
			JsonObject small = small(other);
			content.add("nickname", small.get("nickname"));
			if (small.has("profilePicture")) {
				content.add("avatar", small.get("profilePicture"));
			}
			o.add("content", content);
			list.add(o);
		}
		return Res.json(objects(list));
	}

	/**
	 * profiles?centerId&search&limit&offset: members of the centre whose nickname or name match
	 * the search (a regular expression, or plain text when it is not one), one page at a time.
	 */
	private Res searchUsers(int viewer, Req req) {
		String search = req.q("search") == null ? "" : req.q("search");
		if (req.q("centerId") != null && !Integer.toString(CENTER_ID).equals(req.q("centerId"))) {
			return Res.json(page(new ArrayList<>(), 0, 20, req));
		}
		Pattern pattern;
		try {
			pattern = Pattern.compile(search, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		} catch (PatternSyntaxException e) {
			pattern = Pattern.compile(Pattern.quote(search), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		}
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject c : customers.values()) {
			int id = c.get("id").getAsInt();
			if (Catalogue.str(c, "gigyaId").isEmpty()) {
				// Only members who use the app can be found.
				continue;
			}
			String name = Catalogue.str(c, "nickname") + " " + Catalogue.str(c, "firstName") + " " + Catalogue.str(c, "lastName");
			if (search.isEmpty() || pattern.matcher(name).find()) {
				found.add(profile(id, viewer));
			}
		}
		return Res.json(page(found, Math.max(0, req.qInt("offset", 0)), Math.max(1, req.qInt("limit", 20)), req));
	}

	private JsonObject page(List<JsonObject> found, int offset, int limit, Req req) {
		JsonArray list = new JsonArray();
		for (int i = offset; i < Math.min(found.size(), offset + limit); i++) {
			list.add(found.get(i));
		}
		String next = null;
		if (offset + limit < found.size()) {
			next = "/profiles?centerId=" + CENTER_ID + "&search=" + java.net.URLEncoder.encode(req.q("search") == null ? "" : req.q("search"),
					java.nio.charset.StandardCharsets.UTF_8) + "&limit=" + limit + "&offset=" + (offset + limit);
		}
		JsonObject meta = new JsonObject();
		meta.addProperty("limit", limit);
		meta.addProperty("offset", offset);
		meta.addProperty("total_count", found.size());
		meta.addProperty("next", next);
		JsonObject o = new JsonObject();
		o.add("meta", meta);
		o.addProperty("total_count", found.size());
		o.addProperty("next", next);
		o.add("objects", list);
		return o;
	}

	/** profiles/{id}/likes[?type=RetailerLike|ProductLike]. */
	private Res likes(int id, String type) {
		JsonArray list = new JsonArray();
		if (type == null || type.equals("RetailerLike")) {
			for (int r : retailerLikes.getOrDefault(id, Set.of())) {
				JsonObject o = obj("retailerId", r);
				o.addProperty("type", "RetailerLike");
				list.add(o);
			}
		}
		if (type == null || type.equals("ProductLike")) {
			for (String rp : productLikes.getOrDefault(id, Set.of())) {
				String[] ab = rp.split(":");
				JsonObject o = obj("retailerId", Integer.parseInt(ab[0]));
				o.addProperty("productRef", Integer.parseInt(ab[1]));
				o.addProperty("type", "ProductLike");
				list.add(o);
			}
		}
		return Res.json(objects(list));
	}

	/** POST retailers/{r}/like|unlike and retailers/{r}/products/{p}/like|unlike. */
	private Res like(int viewer, String[] p) {
		Integer retailer = p.length > 2 ? id(p[2]) : null;
		if (retailer == null || !catalogue.isShop(retailer)) {
			return Res.error(404, "no store " + (p.length > 2 ? p[2] : ""));
		}
		String verb = p[p.length - 1];
		if (!verb.equals("like") && !verb.equals("unlike")) {
			return Res.error(404, "no such like resource");
		}
		boolean on = verb.equals("like");
		JsonObject o = obj("retailerId", retailer);
		if (p.length == 4) {
			Set<Integer> set = retailerLikes.computeIfAbsent(viewer, k -> new LinkedHashSet<>());
			if (on) {
				set.add(retailer);
			} else {
				set.remove(retailer);
			}
		} else if (p.length == 6 && p[3].equals("products") && id(p[4]) != null) {
			Set<String> set = productLikes.computeIfAbsent(viewer, k -> new LinkedHashSet<>());
			if (on) {
				set.add(retailer + ":" + id(p[4]));
			} else {
				set.remove(retailer + ":" + id(p[4]));
			}
			o.addProperty("productRef", id(p[4]));
		} else {
			return Res.error(404, "no such like resource");
		}
		o.addProperty("customerId", String.valueOf(viewer));
		o.addProperty("status", on ? "ENABLED" : "DISABLED");
		return Res.json(o);
	}

	private static Boolean bool(JsonElement e) {
		if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) {
			return null;
		}
		JsonPrimitive p = e.getAsJsonPrimitive();
		if (p.isBoolean()) {
			return p.getAsBoolean();
		}
		String s = p.getAsString();
		return s.equals("true") ? Boolean.TRUE : s.equals("false") ? Boolean.FALSE : null;
	}

	/** GET or PUT preferences/{id}: the three MeetMe flags (booleans or "true"/"false" in a PUT). */
	private Res preferences(int id, Req req) {
		if (req.method.equals("PUT")) {
			JsonObject b = body(req);
			if (b == null) {
				return Res.error(400, "body is not JSON");
			}
			JsonObject p = prefs(id).deepCopy();
			for (String k : new String[] { "mmDisclaimerAccepted", "mmLocalisationAccepted", "mmVisibilityAuto" }) {
				if (b.has(k)) {
					Boolean v = bool(b.get(k));
					if (v == null) {
						JsonObject err = obj("errorMessage", k + " must be true or false");
						return Res.json(400, err);
					}
					p.addProperty(k, v);
				}
			}
			preferences.put(id, p);
			PositionsChannel.pushAll(this);
		} else if (!req.method.equals("GET")) {
			return Res.error(405, req.method);
		}
		JsonObject out = prefs(id).deepCopy();
		out.addProperty("customerId", String.valueOf(id));
		return Res.json(out);
	}

	/** Records a position sent on the positions channel ({x,y,z,active,…}). */
	synchronized void setPosition(int id, JsonObject sent) {
		if (!customers.containsKey(id)) {
			return;
		}
		JsonObject p = new JsonObject();
		for (String k : new String[] { "x", "y", "z", "precision" }) {
			if (sent.has(k)) {
				p.add(k, sent.get(k));
			}
		}
		Boolean active = bool(sent.get("active"));
		p.addProperty("active", active == null || active);
		p.addProperty("lastUpdated", System.currentTimeMillis());
		positions.put(id, p);
	}

	/**
	 * The positions the member may see: every other visible member seen lately, contacts
	 * marked, as {"count":n,"objects":[{customerId,nickname,x,y,z,lastUpdated,active,isContact}]}.
	 */
	synchronized JsonObject activePositions(int viewer) {
		JsonArray list = new JsonArray();
		long now = System.currentTimeMillis();
		for (Map.Entry<Integer, JsonObject> e : positions.entrySet()) {
			int id = e.getKey();
			JsonObject p = e.getValue();
			if (id == viewer || !customers.containsKey(id) || !visible(id) || !p.get("active").getAsBoolean()
					|| now - p.get("lastUpdated").getAsLong() > ACTIVE_MS) {
				continue;
			}
			JsonObject o = small(id);
			for (Map.Entry<String, JsonElement> k : p.entrySet()) {
				o.add(k.getKey(), k.getValue());
			}
			o.addProperty("isContact", contacts.contains(pair(id, viewer)));
			list.add(o);
		}
		JsonObject o = new JsonObject();
		o.addProperty("count", list.size());
		o.add("objects", list);
		return o;
	}

	/** The members who use the app, as the lists show them. */
	synchronized List<JsonObject> members() {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject c : customers.values()) {
			if (!Catalogue.str(c, "gigyaId").isEmpty()) {
				list.add(small(c.get("id").getAsInt()));
			}
		}
		return list;
	}

	synchronized boolean exists(int id) {
		return customers.containsKey(id);
	}
}
