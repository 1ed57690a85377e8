/*
 * Stands in for the centre's remote MeetMe positions channel: a socket.io server (netty-socketio,
 * socket.io 1.x, which socket.io-client 0.6.0 speaks) on 127.0.0.1:8090. A client connects with
 * ?customerId=<id>, emits "position" {x,y,z,precision,active,onSocialMap}, and receives
 * "contact-positions" with the positions it may see, as positions/{id}/active answers them.
 */
package server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs at most one socket.io server per process, started once by start; a failed start leaves it
 * unset, so pushAll and disconnect then do nothing. A connecting client is kept only if its
 * customerId parses to an integer that Loyalty knows. It then joins a room named by that id. Each
 * "position" event stores the sender's data and resends every member its visible positions.
 */
class PositionsChannel {

	private static final Logger logger = Logger.getLogger(PositionsChannel.class.getName());

	static final int PORT = 8090;
	private static final String ID = "customerId";

	private static SocketIOServer io;
	private static final Gson gson = new Gson();

	static synchronized void start(Loyalty loyalty) {
		if (io != null) {
			return;
		}
		Configuration config = new Configuration();
		config.setHostname("127.0.0.1");
		config.setPort(PORT);
		config.getSocketConfig().setReuseAddress(true);
		SocketIOServer server = new SocketIOServer(config);
		server.addConnectListener(client -> {
			String id = client.getHandshakeData().getSingleUrlParam(ID);
			Integer customer = customer(id);
			if (customer == null || !loyalty.exists(customer)) {
				logger.info("Positions channel: unknown customer " + id);
				client.disconnect();
				return;
			}
			client.set(ID, customer);
			client.joinRoom(String.valueOf(customer));
			send(client, loyalty.activePositions(customer));
		});
		server.addEventListener("position", Map.class, (client, data, ack) -> {
			Integer customer = client.get(ID);
			if (customer == null) {
				return;
			}
			loyalty.setPosition(customer, gson.toJsonTree(data).getAsJsonObject());
			pushAll(loyalty);
		});
		try {
			server.start();
			io = server;
		} catch (RuntimeException e) {
			logger.log(Level.WARNING, "Positions channel not started on port " + PORT, e);
		}
	}

	private static Integer customer(String id) {
		try {
			return Integer.valueOf(id.trim());
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static void send(SocketIOClient client, JsonObject positions) {
		client.sendEvent("contact-positions", plain(positions));
	}

	/** JSON as maps, lists and numbers for the socket.io encoder, whole numbers kept as longs. */
	private static Object plain(JsonElement e) {
		if (e.isJsonObject()) {
			Map<String, Object> m = new LinkedHashMap<>();
			for (Map.Entry<String, JsonElement> k : e.getAsJsonObject().entrySet()) {
				m.put(k.getKey(), plain(k.getValue()));
			}
			return m;
		}
		if (e.isJsonArray()) {
			List<Object> l = new ArrayList<>();
			e.getAsJsonArray().forEach(x -> l.add(plain(x)));
			return l;
		}
		if (e.isJsonNull()) {
			return null;
		}
		JsonPrimitive p = e.getAsJsonPrimitive();
		if (p.isNumber()) {
			double d = p.getAsDouble();
			return d == Math.rint(d) && Math.abs(d) < 1e15 ? (Object) p.getAsLong() : (Object) d;
		}
		return p.isBoolean() ? (Object) p.getAsBoolean() : p.getAsString();
	}

	/** Sends every connected member the positions it may now see. */
	static void pushAll(Loyalty loyalty) {
		SocketIOServer server = io;
		if (server == null) {
			return;
		}
		for (SocketIOClient client : server.getAllClients()) {
			Integer customer = client.get(ID);
			if (customer != null) {
				send(client, loyalty.activePositions(customer));
			}
		}
	}

	/** Closes the connections of a member (its account was deleted). */
	static void disconnect(String customerId) {
		SocketIOServer server = io;
		if (server != null) {
			for (SocketIOClient client : server.getRoomOperations(customerId).getClients()) {
				client.disconnect();
			}
		}
	}
}
