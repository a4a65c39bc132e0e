/*
 * Stand-in for the video catalogue and EPG servers that 001 talks to (not part of the apps):
 * one small HTTP server on 127.0.0.1 that serves, computed from catalogue.json beside it,
 *   GET  /api/mobile/channels/, /api/mobile/sections/{channel}/, /api/mobile/section/{slug}/{page}/
 *        (and section/tvhome/), /api/topvideo/, /api/item/{pk}/, /api/mobile/relate/{pk}/,
 *        /api/mobile/search/{keyword}/{page}/, /api/mobile/suggest/{text}/, /api/mobile/hotwords/
 *   POST /api/order/check/ (form item, access_token): unpaid unless markPaid was called
 *   GET  /api/clip/{pk}/ (a clip's stream addresses low..ultra as JSON), /media/{pk}/{quality}.mp4
 *        (the stream), /static/img/{name} (placeholder images), /baike/{id}/ (a person's page)
 *   POST /ics/1.0/outer/... (the EPG agent's paths)
 * The hosts file stubs/hosts maps the apps' host names to 127.0.0.1; the same answers are given on
 * port 80 and on the EPG port.
 *
 * Run: java -cp stubs/target/classes stub.content.ContentServer [port [epgPort]]
 * From a test: ContentServer server = ContentServer.start(); ... server.stop();
 */
package stub.content;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ContentServer {

	/** Port of the VOD API, images, streams and the EPG agent's default address. */
	public static final int PORT = 80;
	/** Port that the content://com.le.xxl/ip row names for the EPG agent. */
	public static final int EPG_PORT = 8080;
	/** Path prefix of the EPG agent's requests. */
	public static final String EPG_PATH = "/ics/1.0/outer";

	private static ContentServer running;

	private final Catalogue cat;
	private final Epg epg;
	private final HttpServer[] servers;
	private final ExecutorService pool;
	/** "item/token" pairs that a test marked paid */
	private final Set<String> paid = new HashSet<String>();
	/** paths whose answers a test changed, with the change */
	private final Map<String, UnaryOperator<Object>> changes = new java.util.concurrent.ConcurrentHashMap<String, UnaryOperator<Object>>();

	private ContentServer(int port, int epgPort) throws IOException {
		cat = new Catalogue("http://cord.tvxio.com" + (port == 80 ? "" : ":" + port));
		epg = new Epg(cat);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "content-server");
			t.setDaemon(true);
			return t;
		});
		servers = new HttpServer[] { bind(port), bind(epgPort) };
	}

	private HttpServer bind(int port) throws IOException {
		HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.createContext("/", this::handle);
		s.setExecutor(pool);
		s.start();
		return s;
	}

	/** Starts the server on ports 80 and EPG_PORT, or returns the one this JVM already runs. */
	public static synchronized ContentServer start() throws IOException {
		if (running == null)
			running = new ContentServer(PORT, EPG_PORT);
		return running;
	}

	/** Stops the server and forgets the orders marked paid. */
	public void stop() {
		synchronized (ContentServer.class) {
			for (HttpServer s : servers)
				s.stop(0);
			pool.shutdownNow();
			if (running == this)
				running = null;
		}
	}

	/** Marks item paid for the access token, on the running server. */
	public static synchronized void markPaid(int item, String token) {
		if (running == null)
			throw new IllegalStateException("content server not started");
		synchronized (running.paid) {
			running.paid.add(item + "/" + token);
		}
	}

	/**
	 * Changes the running server's answers to a GET of path until stop, as another server's data:
	 * change gets the catalogue's answer (maps and lists, made anew for each request) and returns the one sent.
	 */
	public static synchronized void change(String path, UnaryOperator<Object> change) {
		if (running == null)
			throw new IllegalStateException("content server not started");
		running.changes.put(path, change);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		int epgPort = args.length > 1 ? Integer.parseInt(args[1]) : EPG_PORT;
		running = new ContentServer(port, epgPort);
		System.out.println("content server on 127.0.0.1:" + port + " and :" + epgPort);
	}

	private static final Pattern NUM = Pattern.compile("/api/(item|mobile/relate|clip)/(\\d+)/");
	private static final Pattern PAGE = Pattern.compile("/api/mobile/(section|search)/([^/]+)/(\\d+)/");

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			boolean post = "POST".equals(ex.getRequestMethod());
			if (path.startsWith(EPG_PATH + "/")) {
				if (!post) {
					send(ex, 405, Epg.error(405, "POST only").body);
					return;
				}
				Epg.Reply r;
				synchronized (epg) {
					r = epg.answer(path.substring(EPG_PATH.length()), body);
				}
				send(ex, r.status, r.body);
				return;
			}
			if (path.equals("/api/order/check/") && post) {
				send(ex, 200, orderCheck(new String(body, StandardCharsets.UTF_8)));
				return;
			}
			if (post) {
				send(ex, 405, Json.obj("detail", "method not allowed"));
				return;
			}
			if (path.startsWith("/static/img/") || path.startsWith("/media/")) {
				file(ex, path);
				return;
			}
			send(ex, 200, changes.getOrDefault(path, UnaryOperator.identity()).apply(get(path)));
		} catch (RuntimeException e) {
			send(ex, 404, Json.obj("detail", "not found"));
		} finally {
			ex.close();
		}
	}

	/** The answer to a GET of the VOD API; throws for an unknown path or id (404). */
	private Object get(String path) {
		Object r = null;
		Matcher m;
		if (path.equals("/api/mobile/channels/")) {
			r = cat.channels();
		} else if (path.equals("/api/topvideo/")) {
			r = cat.topVideo();
		} else if (path.equals("/api/mobile/hotwords/")) {
			r = cat.hotwords();
		} else if (path.equals("/api/mobile/section/tvhome/")) {
			r = cat.section("tvhome", 1);
		} else if ((m = Pattern.compile("/api/mobile/sections/([^/]+)/").matcher(path)).matches()) {
			r = cat.sections(decode(m.group(1)));
		} else if ((m = Pattern.compile("/api/mobile/suggest/([^/]+)/").matcher(path)).matches()) {
			r = cat.suggest(decode(m.group(1)));
		} else if ((m = PAGE.matcher(path)).matches()) {
			int page = Integer.parseInt(m.group(3));
			r = m.group(1).equals("section") ? cat.section(decode(m.group(2)), page)
					: cat.search(decode(m.group(2)), page);
		} else if ((m = NUM.matcher(path)).matches()) {
			int pk = Integer.parseInt(m.group(2));
			r = m.group(1).equals("item") ? cat.detail(pk)
					: m.group(1).equals("clip") ? cat.streams(pk) : cat.relate(pk);
		} else if ((m = Pattern.compile("/baike/(\\d+)/").matcher(path)).matches()) {
			Map<String, Object> p = cat.people.get(Integer.parseInt(m.group(1)) - 1);
			r = Json.obj("name", p.get("name"), "abstract", p.get("abstract"), "image",
					cat.image((String) p.get("image")));
		}
		if (r == null)
			throw new IllegalArgumentException(path);
		return r;
	}

	private static String decode(String s) {
		return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
	}

	/** POST api/order/check/: state "1" for a free item or one marked paid for the token. */
	private Object orderCheck(String form) {
		String item = null, token = "";
		for (String kv : form.split("&")) {
			int eq = kv.indexOf('=');
			if (eq < 0)
				continue;
			String k = URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8);
			String v = URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8);
			if (k.equals("item"))
				item = v;
			else if (k.equals("access_token"))
				token = v;
		}
		int pk = Integer.parseInt(item);
		if (cat.item(pk) == null)
			throw new IllegalArgumentException("unknown item " + pk);
		boolean open;
		synchronized (paid) {
			open = cat.isFree(pk) || (!token.isEmpty() && paid.contains(pk + "/" + token));
		}
		return Json.obj("objects", java.util.List.of(Json.obj("item", pk, "state", open ? "1" : "0")));
	}

	/** A placeholder image, or a clip's stream (one small file for every clip and quality). */
	private void file(HttpExchange ex, String path) throws IOException {
		byte[] data = null;
		String type = "image/png";
		Matcher m = Pattern.compile("/media/(\\d+)/(\\w+)\\.mp4").matcher(path);
		if (m.matches() && cat.hasStream(Integer.parseInt(m.group(1)), m.group(2))) {
			data = Catalogue.resource("clip.mp4");
			type = "video/mp4";
		} else if (path.matches("/static/img/[\\w-]+\\.png")) {
			data = Catalogue.resource("img/" + path.substring("/static/img/".length()));
		}
		if (data == null) {
			send(ex, 404, Json.obj("detail", "not found"));
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	private static void send(HttpExchange ex, int status, Object body) throws IOException {
		byte[] b = Json.write(body).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}
}
