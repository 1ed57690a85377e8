/*
 * Stands in for the centre's remote services: the CMS web services, CARDI (coupons, products,
 * visuals), the loyalty services, info trafic, the gift-card SOAP endpoint and pages, the urban
 * transport API and the images the data names, all on 127.0.0.1:8089 where the hosts of
 * src/main/res/values/config.xml point. The MeetMe positions channel (socket.io) is PositionsChannel.
 */
package server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class StubServer {

	private static final Logger logger = Logger.getLogger(StubServer.class.getName());

	public static final int PORT = 8089;
	public static final String HOST = "http://127.0.0.1:" + PORT;

	private static HttpServer server;
	private static boolean started;
	private static Catalogue catalogue;
	private static Loyalty loyalty;

	/** Images uploaded through the picture service, served back under their path. */
	private static final Map<String, byte[]> uploads = new ConcurrentHashMap<>();

	/**
	 * Starts the server once per JVM and returns when it listens. When another process already
	 * listens on the port (the server started alone), that one answers and nothing is started.
	 */
	public static synchronized void start() {
		if (started) {
			return;
		}
		try {
			Path dir = dataDir();
			catalogue = new Catalogue(dir);
			loyalty = new Loyalty(dir, catalogue);
			HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
			s.createContext("/", StubServer::handle);
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}));
			s.start();
			server = s;
			PositionsChannel.start(loyalty);
			logger.info("Listening on " + HOST + ", data from " + dir);
		} catch (BindException e) {
			logger.warning("Port " + PORT + " already in use: the server running there answers");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		started = true;
	}

	public static void main(String[] args) {
		start();
	}

	/** stubs/server/data under Maven's working directory (the project root). */
	private static Path dataDir() {
		Path p = Paths.get("stubs", "server", "data");
		if (!Files.isDirectory(p)) {
			throw new IllegalStateException("No data directory " + p.toAbsolutePath() + ": start from the project root");
		}
		return p;
	}

	/** One request: method, path, decoded query (first value of each key), headers and body. */
	static final class Req {
		final String method;
		final String path;
		final Map<String, String> query = new LinkedHashMap<>();
		final Headers headers;
		final byte[] raw;
		final String body;

		Req(HttpExchange ex) throws IOException {
			method = ex.getRequestMethod();
			path = ex.getRequestURI().getRawPath();
			String rawQuery = ex.getRequestURI().getRawQuery();
			if (rawQuery != null) {
				for (String pair : rawQuery.split("&")) {
					if (pair.isEmpty()) {
						continue;
					}
					int eq = pair.indexOf('=');
					String k = decode(eq < 0 ? pair : pair.substring(0, eq));
					String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
					query.putIfAbsent(k, v);
				}
			}
			headers = ex.getRequestHeaders();
			raw = readAll(ex.getRequestBody());
			body = new String(raw, StandardCharsets.UTF_8);
		}

		String q(String key) {
			return query.get(key);
		}

		int qInt(String key, int def) {
			try {
				return Integer.parseInt(query.get(key).trim());
			} catch (RuntimeException e) {
				return def;
			}
		}

		String header(String key) {
			return headers.getFirst(key);
		}
	}

	/** One answer: status, content type and body. */
	static final class Res {
		final int code;
		final String type;
		final byte[] body;

		Res(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}

		static Res json(Object json) {
			return json(200, json);
		}

		static Res json(int code, Object json) {
			return new Res(code, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
		}

		static Res text(int code, String type, String text) {
			return new Res(code, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}

		/** An error as the callers see it: the status code, with a small JSON body. */
		static Res error(int code, String message) {
			com.google.gson.JsonObject o = new com.google.gson.JsonObject();
			o.addProperty("status", code);
			o.addProperty("message", message);
			return json(code, o);
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		Res res;
		try {
			Req req = new Req(ex);
			res = route(req);
			logger.fine(req.method + " " + ex.getRequestURI() + " -> " + res.code);
		} catch (RuntimeException e) {
			logger.log(Level.WARNING, "Failed " + ex.getRequestURI(), e);
			res = Res.error(500, String.valueOf(e));
		}
		ex.getResponseHeaders().set("Content-Type", res.type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(res.code, head || res.body.length == 0 ? -1 : res.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			if (!head) {
				out.write(res.body);
			}
		}
	}

	private static Res route(Req req) {
		String p = req.path;
		if (p.startsWith("/cms/ws/")) {
			return catalogue.cms(p.substring("/cms/ws/".length()), req);
		}
		if (p.startsWith("/cardi/ws")) {
			return catalogue.cardi(req);
		}
		if (p.equals("/cardi/espaceService/services_v2")) {
			return catalogue.espaceServices();
		}
		if (p.startsWith("/fid/")) {
			return loyalty.handle(p.substring("/fid".length()), req);
		}
		if (p.startsWith("/oldfid/")) {
			return loyalty.handle(p.substring("/oldfid".length()), req);
		}
		if (p.equals("/infotrafic/source.php")) {
			return catalogue.infoTrafic(req);
		}
		if (p.equals("/infotrafic/image.php")) {
			// A zone's traffic picture: its address names the zone in the query, as the app appends "&date=".
			return new Res(200, "image/png", png(p + "?zone=" + req.q("zone")));
		}
		if (p.equals("/giftcard/soap")) {
			return catalogue.giftCardSoap(req);
		}
		if (p.equals("/giftcard/panier/ajaxAddProduit.do")) {
			return catalogue.giftCardBasket(req);
		}
		if (p.equals("/goldenticket")) {
			return catalogue.goldenTicket(req);
		}
		if (p.startsWith("/fendelio/api/")) {
			return catalogue.urban(p.substring("/fendelio/api/".length()), req);
		}
		// Uploads are taken with no API key, signature or upload preset, unlike Cloudinary, which
		// rejects an upload that carries none of these.
		if (p.startsWith("/cloudinary/") && p.endsWith("/upload") && "POST".equals(req.method)) {
			return upload(req, p);
		}
		if (p.startsWith("/maps/")) {
			return maps(req, p.substring("/maps/".length()));
		}
		if (p.startsWith("/licence/")) {
			// The map engine's licence server: this stand-in always refuses.
			return Res.error(403, "licence refused");
		}
		if (p.startsWith("/webcams/") && p.endsWith(".mp4")) {
			// The webcams' streams: the app's player is a stand-in, so any bytes do.
			return new Res(200, "video/mp4", p.getBytes(StandardCharsets.UTF_8));
		}
		if (isImage(p)) {
			byte[] up = uploads.get(p);
			return new Res(200, "image/png", up != null ? up : png(p));
		}
		if ("GET".equals(req.method) && isPage(p)) {
			return page(p, req);
		}
		return Res.error(404, "no such resource: " + p);
	}

	/**
	 * The map server (HTTP Basic, user novalund): "list" names the centre's map at the version that
	 * the app bundles, so no download is needed; "download/1" is that map's description.
	 */
	private static Res maps(Req req, String p) {
		String auth = "Basic " + java.util.Base64.getEncoder().encodeToString("novalund:novalund".getBytes(StandardCharsets.UTF_8));
		if (!auth.equals(req.header("Authorization"))) {
			return Res.error(401, "authentication required");
		}
		if (p.equals("list")) {
			return Res.text(200, "application/json", "{\"maps\":[{\"id\":\"1\",\"name\":\"novalund\",\"version\":\"1\",\"license_id\":\"novalund-1\",\"secret_code\":\"0\"}]}");
		}
		if (p.equals("download/1")) {
			try {
				return new Res(200, "application/xml", Files.readAllBytes(Paths.get("src", "main", "res", "raw", "vg_map.xml")));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return Res.error(404, "no such map: " + p);
	}

	private static boolean isImage(String p) {
		String l = p.toLowerCase();
		return l.endsWith(".png") || l.endsWith(".jpg") || l.endsWith(".jpeg") || l.endsWith(".gif");
	}

	/** Web pages the app opens in its web views (config.xml hosts). */
	private static boolean isPage(String p) {
		for (String prefix : new String[] { "/site", "/mobile", "/migration", "/cardi/infos-legales", "/cardi/transports",
				"/goldenticket/", "/pdf", "/itinerary", "/appstore", "/playstore" }) {
			if (p.equals(prefix) || p.startsWith(prefix + "/") || (prefix.endsWith("/") && p.startsWith(prefix))) {
				return true;
			}
		}
		return false;
	}

	private static Res page(String p, Req req) {
		StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Nova Lund</title></head><body><h1>Nova Lund</h1><p>")
				.append(Catalogue.html(p)).append("</p>");
		for (Map.Entry<String, String> e : req.query.entrySet()) {
			sb.append("<p>").append(Catalogue.html(e.getKey())).append(" : ").append(Catalogue.html(e.getValue())).append("</p>");
		}
		return Res.text(200, "text/html", sb.append("</body></html>").toString());
	}

	/**
	 * The picture service's upload (multipart, field "file", public_id and format): keeps the
	 * image and answers with its description, as the app's CloudinaryAPIManager reads it.
	 */
	private static Res upload(Req req, String p) {
		String[] parts = p.split("/");
		// /cloudinary/v1_1/<cloud>/image/upload
		String cloud = parts.length > 3 ? parts[3] : "novalund";
		Map<String, byte[]> fields = multipart(req);
		byte[] bytes = fields.get("file");
		if (bytes == null || bytes.length == 0) {
			// A missing file gives a body of status and message at the top level, unlike
			// Cloudinary, whose error answers wrap the message in an "error" object.
			return Res.error(400, "Missing required parameter - file");
		}
		String publicId = fields.containsKey("public_id") ? new String(fields.get("public_id"), StandardCharsets.UTF_8) : "upload" + System.nanoTime();
		String format = fields.containsKey("format") ? new String(fields.get("format"), StandardCharsets.UTF_8) : "png";
		int version = (int) (System.currentTimeMillis() / 1000);
		String path = "/cloudinary/" + cloud + "/image/upload/v" + version + "/" + publicId + "." + format;
		uploads.put(path, bytes);
		com.google.gson.JsonObject o = new com.google.gson.JsonObject();
		o.addProperty("public_id", publicId);
		o.addProperty("version", version);
		// The signature is only the hex hash code of the stored path, unlike Cloudinary, which
		// derives it from the public id, the version and the account's API secret, so the app
		// cannot check it against a real secret.
		o.addProperty("signature", Integer.toHexString(path.hashCode()));
		// Width and height come back as 0 for anything but a PNG, unlike Cloudinary, which reports
		// the real size of any image format it accepts.
		int[] size = pngSize(bytes);
		o.addProperty("width", size[0]);
		o.addProperty("height", size[1]);
		o.addProperty("format", format);
		o.addProperty("resource_type", "image");
		o.addProperty("created_at", java.time.Instant.now().toString());
		o.addProperty("bytes", bytes.length);
		o.addProperty("type", "upload");
		// The stored image is served only from this process's memory, so it is lost on restart,
		// unlike Cloudinary, which keeps uploads until they are deleted.
		o.addProperty("url", HOST + path);
		o.addProperty("secure_url", HOST + path);
		return Res.json(o);
	}

	/** The parts of a multipart/form-data body, by field name. */
	static Map<String, byte[]> multipart(Req req) {
		Map<String, byte[]> fields = new LinkedHashMap<>();
		String type = req.header("Content-Type");
		int b = type == null ? -1 : type.indexOf("boundary=");
		if (b < 0) {
			return fields;
		}
		String boundary = "--" + type.substring(b + 9).replace("\"", "").trim();
		// ISO-8859-1 keeps one char per byte, so binary parts come back intact.
		String all = new String(req.raw, StandardCharsets.ISO_8859_1);
		for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
			int end = part.indexOf("\r\n\r\n");
			int n = part.indexOf("name=\"");
			if (end < 0 || n < 0 || n > end) {
				continue;
			}
			String name = part.substring(n + 6, part.indexOf('"', n + 6));
			String value = part.substring(end + 4);
			if (value.endsWith("\r\n")) {
				value = value.substring(0, value.length() - 2);
			}
			fields.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
		}
		return fields;
	}

	/** Width and height of a PNG, or 0 x 0 for anything else. */
	private static int[] pngSize(byte[] b) {
		if (b.length > 24 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
			ByteBuffer bb = ByteBuffer.wrap(b);
			return new int[] { bb.getInt(16), bb.getInt(20) };
		}
		return new int[] { 0, 0 };
	}

	/** A small solid PNG whose colour comes from the path, so each image is told apart. */
	static byte[] png(String path) {
		int rgb = path.hashCode() & 0xFFFFFF | 0x404040;
		int w = 64, h = 64;
		byte[] raw = new byte[h * (1 + w * 3)];
		for (int y = 0, i = 0; y < h; y++) {
			raw[i++] = 0;
			for (int x = 0; x < w; x++) {
				raw[i++] = (byte) (rgb >> 16);
				raw[i++] = (byte) (rgb >> 8);
				raw[i++] = (byte) rgb;
			}
		}
		Deflater d = new Deflater();
		d.setInput(raw);
		d.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!d.finished()) {
			z.write(buf, 0, d.deflate(buf));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' }, 0, 8);
		ByteBuffer ihdr = ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
		chunk(out, "IHDR", ihdr.array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
		out.write(t, 0, 4);
		out.write(data, 0, data.length);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		return in.readAllBytes();
	}
}
