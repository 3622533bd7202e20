// Stand-in server for the app's backend: every host the app calls (API, maintenance, streaming, song and
// lyric files, images, vouchers, push, deep-link campaigns, update check, URL shortener, Twitter), on the
// ports its URLs name, picking the host by the Host header. Data: stubs/server/catalogue.txt.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class StandInServer {

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final String BASE_DIR = System.getProperty("basedir", ".");
	private static final char[] STORE_PASS = "changeit".toCharArray();
	/** The key and IV with which the app's streaming.ParamGenerator encrypts the session parameter. */
	private static final byte[] PARAM_KEY = "TorriRaStream128".getBytes(StandardCharsets.UTF_8);
	private static final byte[] PARAM_IV = "TorriRaStreamIV0".getBytes(StandardCharsets.UTF_8);

	private static List<HttpServer> servers;
	private static ExecutorService pool;
	private static SSLContext tls;
	private static Backend backend;
	private static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	private static final Map<String, String> shortLinks = new LinkedHashMap<>();
	private static final Set<String> vouchers = new HashSet<>();
	private static final Map<String, String> tokens = new HashMap<>();

	/** Starts all hosts once per JVM (later calls do nothing) and makes this JVM trust its TLS certificate. */
	public static synchronized void start() {
		if (servers != null) {
			return;
		}
		try {
			backend = new Backend(new File(BASE_DIR, "stubs/server/catalogue.txt"));
			servers = new ArrayList<>();
			pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stand-in server");
				t.setDaemon(true);
				return t;
			});
			for (int port : new int[] {80, 8000, 8100, 8200, 443}) {
				InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
				HttpServer server;
				if (port == 443) {
					HttpsServer https = HttpsServer.create(address, 0);
					https.setHttpsConfigurator(new HttpsConfigurator(trustStandIn()));
					server = https;
				} else {
					server = HttpServer.create(address, 0);
				}
				server.createContext("/", ex -> {
					try {
						route(new Req(ex, port));
					} catch (Exception e) {
						e.printStackTrace();
						ex.sendResponseHeaders(500, -1);
					} finally {
						ex.close();
					}
				});
				server.setExecutor(pool);
				server.start();
				servers.add(server);
			}
		} catch (Exception e) {
			stop();
			throw new IllegalStateException("The stand-in server could not start", e);
		}
	}

	public static synchronized void stop() {
		if (servers != null) {
			for (HttpServer s : servers) {
				s.stop(0);
			}
			pool.shutdownNow();
		}
		servers = null;
		backend = null;
		events.clear();
		shortLinks.clear();
		vouchers.clear();
		tokens.clear();
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("Stand-in server on 127.0.0.1 ports 80, 443, 8000, 8100, 8200 (hosts: stubs/hosts)");
		Thread.currentThread().join();
	}

	/** Test switch: gives the user an active subscription (paid) or none. */
	public static void setPaid(int userId, boolean paid) {
		backend.setPaid(userId, paid);
	}

	/** Test switch: records a bought album for the user; returns its album download id. */
	public static int addAlbumPurchase(int userId, int albumId) {
		return backend.addAlbumPurchase(userId, albumId);
	}

	/** Test switch: gives the album count extra songs "name 1".."name count" (a list longer than a page); 0 removes them. */
	public static void setExtraSongs(int albumId, String name, int count) {
		backend.setExtraSongs(albumId, name, count);
	}

	/** Test switch: adds a song with this id to the album, with one lyric line unless lyric is null; a null name removes it. */
	public static void setSong(int id, int albumId, String name, String lyric) {
		backend.setSong(id, albumId, name, lyric);
	}

	/** Test switch: moves the maintenance schedule (yyyy-MM-dd HH:mm:ss). */
	public static void setMaintenance(String start, String end) {
		backend.setMaintenance(start, end);
	}

	/** Test switch: the latest app version the update check reports, and whether it is forced. */
	public static void setLatestApp(int versionCode, boolean force) {
		backend.setLatestApp(versionCode, force);
	}

	/** What the server recorded: tweets, vouchers, push registrations, campaign counts, stream reports. */
	public static List<String> events() {
		synchronized (events) {
			return new ArrayList<>(events);
		}
	}

	static void event(String e) {
		events.add(e);
	}

	/**
	 * The TLS context of the server (made once, self-signed for api.twitter.com with keytool into
	 * target/standin-tls.p12), installed as this JVM's default. target/standin-trust.jks holds the JDK's
	 * trusted certificates plus this one, for -Djavax.net.ssl.trustStore.
	 */
	public static synchronized SSLContext trustStandIn() throws Exception {
		if (tls != null) {
			return tls;
		}
		File dir = new File(BASE_DIR, "target");
		File keys = new File(dir, "standin-tls.p12");
		if (!keys.exists()) {
			dir.mkdirs();
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "standin",
					"-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=api.twitter.com",
					"-ext", "SAN=dns:api.twitter.com", "-storetype", "PKCS12", "-keystore", keys.getPath(),
					"-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
			if (p.waitFor() != 0) {
				throw new IOException("keytool failed");
			}
		}
		KeyStore key = KeyStore.getInstance(keys, STORE_PASS);
		KeyStore trust = KeyStore.getInstance(new File(System.getProperty("java.home"), "lib/security/cacerts"), STORE_PASS);
		trust.setCertificateEntry("standin", key.getCertificate("standin"));
		try (OutputStream out = new FileOutputStream(new File(dir, "standin-trust.jks"))) {
			trust.store(out, STORE_PASS);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(key, STORE_PASS);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trust);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		SSLContext.setDefault(ctx);
		HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
		tls = ctx;
		return ctx;
	}

	// ---- routing ----

	private static void route(Req r) throws Exception {
		Backend b = backend;
		String p = r.path;
		switch (r.port) {
			case 8000:
				if (p.startsWith("/mapi/")) {
					b.handle(r);
					return;
				}
				break;
			case 8100:
				if (r.host.equals("dn3.streaming.example") && p.equals("/drm/download/streaming_android.jsp") && r.method.equals("POST")) {
					b.streamSession(r);
					return;
				} else if (r.host.equals("dn3.streaming.example") && p.equals("/drm/download/streamingNotify.jsp")) {
					b.streamNotify(r);
					return;
				} else if (r.host.equals("dn3.drm-host.example") && p.equals("/drm/download/streaming_android.jsp")) {
					b.streamPlay(r);
					return;
				}
				break;
			case 8200:
				if (r.host.equals("ri.tunestore.example") && p.equals("/drm/ri/downloadProc.jsp")) {
					b.download(r);
					return;
				} else if (r.host.equals("ri.tunestore.example") && p.startsWith("/drm/ri/")) {
					// the licence (rights object) server refuses every request
					r.send(403, "text/xml", "<roResponse><status>Refused</status><reason>No licence for this content</reason></roResponse>".getBytes(StandardCharsets.UTF_8));
					return;
				}
				break;
			case 443:
				if (r.host.equals("api.twitter.com")) {
					twitter(r);
					return;
				}
				break;
			default:
				if (p.endsWith("/imageSong.do") || p.equals("/image.img")) {
					String color = b.imageColor(r);
					if (color != null) {
						r.send(200, "image/png", png(color));
						return;
					}
				} else if (r.host.equals("maintenance.example") && p.equals("/torrira/api/maintenance.php")) {
					b.maintenance(r);
					return;
				} else if (r.host.equals("tunestore.example") && p.startsWith("/promo/") && b.promo(p.substring(7)) != null) {
					r.send(200, "text/html; charset=UTF-8", b.promo(p.substring(7)).getBytes(StandardCharsets.UTF_8));
					return;
				} else if (r.host.equals("tunestore.example") && p.equals("/file.do")) {
					b.lyricFile(r);
					return;
				} else if (r.host.equals("api.voucher-host.example") && p.equals("/android/voucher") && r.method.equals("POST")) {
					voucher(r);
					return;
				} else if (r.host.equals("api.bitly.example") && p.equals("/v3/shorten")) {
					shorten(r);
					return;
				} else if (r.host.equals("bitly.example")) {
					String target;
					synchronized (StandInServer.class) {
						target = shortLinks.get(p.substring(1));
					}
					if (target != null) {
						r.ex.getResponseHeaders().set("Location", target);
						r.text(301, target);
						return;
					}
				}
		}
		r.text(404, "Not found");
	}

	// ---- vouchers, short links, Twitter ----

	private static synchronized void voucher(Req r) throws IOException {
		String code = r.get("vouchercode");
		boolean ok = code != null && !code.trim().isEmpty() && r.get("imei") != null && vouchers.add(code.trim());
		event("voucher " + code + " imei " + r.get("imei") + " " + (ok ? "OK" : "NOK"));
		r.text(200, ok ? "OK" : "NOK");
	}

	private static synchronized void shorten(Req r) throws IOException {
		String longUrl = r.get("longUrl");
		if (longUrl == null || !longUrl.matches("https?://\\S+")) {
			r.json(200, map("errorCode", 500, "statusCode", "INVALID_URI", "errorMessage", "INVALID_URI"));
		} else {
			String code = null;
			for (Map.Entry<String, String> e : shortLinks.entrySet()) {
				code = e.getValue().equals(longUrl) ? e.getKey() : code;
			}
			if (code == null) {
				code = Integer.toString(shortLinks.size() + 46656, 36);
				shortLinks.put(code, longUrl);
			}
			r.json(200, map("errorCode", 0, "statusCode", "OK", "result", map("shortUrl", "http://bitly.example/" + code, "longUrl", longUrl)));
		}
	}

	/** OAuth 1.0a token dance (request token, authorize, access token) and status updates, which are recorded. */
	private static synchronized void twitter(Req r) throws IOException {
		Map<String, String> oauth = new HashMap<>();
		String header = r.ex.getRequestHeaders().getFirst("Authorization");
		if (header != null && header.startsWith("OAuth ")) {
			for (String part : header.substring(6).split(",")) {
				String[] kv = part.trim().split("=", 2);
				if (kv.length == 2) {
					oauth.put(kv[0], URLDecoder.decode(kv[1].replace("\"", ""), "UTF-8"));
				}
			}
		}
		oauth.putAll(r.first());
		String token = oauth.get("oauth_token");
		switch (r.path) {
			case "/oauth/request_token":
				if (oauth.get("oauth_consumer_key") == null || oauth.get("oauth_signature") == null) {
					r.text(401, "Failed to validate oauth signature and token");
					return;
				}
				String requestToken = "req-" + UUID.randomUUID();
				tokens.put(requestToken, "callback " + oauth.get("oauth_callback"));
				r.send(200, "application/x-www-form-urlencoded", ("oauth_token=" + requestToken + "&oauth_token_secret=" + UUID.randomUUID()
						+ "&oauth_callback_confirmed=true").getBytes(StandardCharsets.UTF_8));
				return;
			case "/oauth/authorize":
				String callback = token == null ? null : tokens.get(token);
				if (callback == null || !callback.startsWith("callback ")) {
					r.text(401, "Invalid request token");
					return;
				}
				String verifier = Integer.toString(100000 + new java.util.Random().nextInt(900000));
				tokens.put(token, "verifier " + verifier);
				String target = callback.substring(9);
				if (target.equals("null") || target.equals("oob")) {
					r.send(200, "text/html", ("<html><body>PIN: <code>" + verifier + "</code></body></html>").getBytes(StandardCharsets.UTF_8));
				} else {
					r.ex.getResponseHeaders().set("Location", target + (target.contains("?") ? "&" : "?") + "oauth_token=" + token + "&oauth_verifier=" + verifier);
					r.text(302, "");
				}
				return;
			case "/oauth/access_token":
				if (token == null || !("verifier " + oauth.get("oauth_verifier")).equals(tokens.get(token))) {
					r.text(401, "Invalid request token or verifier");
					return;
				}
				tokens.remove(token);
				String accessToken = "acc-" + UUID.randomUUID();
				tokens.put(accessToken, "access");
				r.send(200, "application/x-www-form-urlencoded", ("oauth_token=" + accessToken + "&oauth_token_secret=" + UUID.randomUUID()
						+ "&user_id=4242&screen_name=torrira_user").getBytes(StandardCharsets.UTF_8));
				return;
			case "/1.1/statuses/update.json":
				String status = r.get("status");
				if (token == null || !"access".equals(tokens.get(token))) {
					r.json(401, error(89, "Invalid or expired token."));
				} else if (status == null || status.trim().isEmpty() || status.codePointCount(0, status.length()) > 140) {
					r.json(403, status == null || status.trim().isEmpty() ? error(170, "Missing required parameter: status.") : error(186, "Status is over 140 characters."));
				} else {
					event("tweet " + status);
					r.json(200, map("id", 700000L + events.size(), "text", status, "user", map("screen_name", "torrira_user")));
				}
				return;
			default:
				r.json(404, error(34, "Sorry, that page does not exist."));
		}
	}

	private static Map<String, Object> error(int code, String message) {
		return map("errors", Arrays.asList(map("code", code, "message", message)));
	}

	static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return m;
	}

	// ---- the streaming parameter and files built from the catalogue ----

	/** Decrypts the "param" of a streaming session (as streaming.ParamGenerator builds it) into its fields. */
	static Map<String, String> decodeStreamParam(String param) {
		try {
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(PARAM_KEY, "AES"), new IvParameterSpec(PARAM_IV));
			String plain = new String(c.doFinal(Base64.getUrlDecoder().decode(param.trim())), StandardCharsets.UTF_8);
			Map<String, String> m = new HashMap<>();
			for (String kv : plain.split("&")) {
				String[] p = kv.split("=", 2);
				m.put(p[0], p.length > 1 ? p[1] : "");
			}
			return m.containsKey("userId") && m.containsKey("songId") ? m : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** An MP3: an ID3v2.4 tag (title, artist, album) and silent MPEG-1 layer III frames (32 kbit/s, mono). */
	static byte[] mp3(String title, String artist, String album, int frames) {
		ByteArrayOutputStream tag = new ByteArrayOutputStream();
		id3Frame(tag, "TIT2", title);
		id3Frame(tag, "TPE1", artist);
		id3Frame(tag, "TALB", album);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {'I', 'D', '3', 4, 0, 0}, 0, 6);
		out.write(syncsafe(tag.size()), 0, 4);
		out.write(tag.toByteArray(), 0, tag.size());
		byte[] frame = new byte[104];
		frame[0] = (byte) 0xFF;
		frame[1] = (byte) 0xFB;
		frame[2] = 0x10;
		frame[3] = (byte) 0xC0;
		for (int i = 0; i < frames; i++) {
			out.write(frame, 0, frame.length);
		}
		return out.toByteArray();
	}

	private static void id3Frame(ByteArrayOutputStream out, String id, String text) {
		byte[] t = text.getBytes(StandardCharsets.UTF_8);
		out.write(id.getBytes(StandardCharsets.US_ASCII), 0, 4);
		out.write(syncsafe(t.length + 1), 0, 4);
		out.write(new byte[] {0, 0, 3}, 0, 3);
		out.write(t, 0, t.length);
	}

	/**
	 * An SLF lyric file as slfsubs.MP3FileTag and SLFDecoder read it: an ID3v2 header, then an "XSYL" frame
	 * (size, flags, encoding, language, a zero-ended type, the line count) and per line its length (with
	 * these 8 bytes), its time in ms and its zero-ended UTF-8 text; all numbers 4 bytes of 7 bits.
	 */
	static byte[] slf(List<Integer> times, List<String> lines) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(new byte[] {0, 0, 3, 'i', 'n', 'd'}, 0, 6);
		body.write("text/slf\0".getBytes(StandardCharsets.US_ASCII), 0, 9);
		body.write(syncsafe(lines.size()), 0, 4);
		for (int i = 0; i < lines.size(); i++) {
			byte[] t = (lines.get(i) + "\0").getBytes(StandardCharsets.UTF_8);
			body.write(syncsafe(t.length + 8), 0, 4);
			body.write(syncsafe(times.get(i)), 0, 4);
			body.write(t, 0, t.length);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {'I', 'D', '3', 3, 0, 0}, 0, 6);
		out.write(syncsafe(body.size() + 8), 0, 4);
		out.write(new byte[] {'X', 'S', 'Y', 'L'}, 0, 4);
		out.write(syncsafe(body.size()), 0, 4);
		out.write(body.toByteArray(), 0, body.size());
		return out.toByteArray();
	}

	/** A DRM (.dcf) file: the header lines task.ScanSDCardService reads, then the content. */
	static byte[] dcf(int userId, int songId, String song, String album, String artist, int playtime, byte[] content) {
		String head = "Content-Type: audio/mpeg\r\nRights-Issuer: http://ri.tunestore.example:8200/drm/ri/roAcquisition.jsp?userId=" + userId
				+ "&contentId=" + songId + "\r\nContent-Name: " + song + "\r\ncontentAlbum: " + album + "\r\ncontentPlayingTime: " + playtime
				+ "\r\ncontentArtist: " + artist + "\r\n\r\n";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] h = head.getBytes(StandardCharsets.UTF_8);
		out.write(h, 0, h.length);
		out.write(content, 0, content.length);
		return out.toByteArray();
	}

	private static byte[] syncsafe(int n) {
		return new byte[] {(byte) (n >> 21 & 0x7F), (byte) (n >> 14 & 0x7F), (byte) (n >> 7 & 0x7F), (byte) (n & 0x7F)};
	}

	/** A 300x300 PNG of one colour ("#RRGGBB"). */
	static byte[] png(String color) throws IOException {
		BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
		Arrays.fill(((DataBufferInt) img.getRaster().getDataBuffer()).getData(), Integer.parseInt(color.substring(1), 16));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// ---- one request ----

	/** A request: method, host (without port), path, and the query and form parameters. */
	static class Req {
		final HttpExchange ex;
		final int port;
		final String method, host, path;
		private final Map<String, List<String>> params = new LinkedHashMap<>();

		Req(HttpExchange ex, int port) throws IOException {
			this.ex = ex;
			this.port = port;
			method = ex.getRequestMethod().toUpperCase();
			String h = ex.getRequestHeaders().getFirst("Host");
			host = h == null ? "" : h.replaceAll(":\\d+$", "").toLowerCase();
			path = URI.create("http://host" + ex.getRequestURI().toString().split("\\?")[0]).getPath();
			parse(ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (body.length > 0 && type != null && type.contains("x-www-form-urlencoded")) {
				parse(new String(body, StandardCharsets.UTF_8));
			}
		}

		private void parse(String query) throws IOException {
			if (query == null || query.isEmpty()) {
				return;
			}
			for (String kv : query.split("&")) {
				String[] p = kv.split("=", 2);
				params.computeIfAbsent(URLDecoder.decode(p[0], "UTF-8"), k -> new ArrayList<>())
						.add(p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
			}
		}

		String get(String key) {
			List<String> v = params.get(key);
			return v == null ? null : v.get(0);
		}

		List<String> all(String key) {
			return params.containsKey(key) ? params.get(key) : Collections.<String>emptyList();
		}

		Map<String, String> first() {
			Map<String, String> m = new HashMap<>();
			for (String k : params.keySet()) {
				m.put(k, get(k));
			}
			return m;
		}

		int num(String key, int fallback) {
			try {
				return Integer.parseInt(get(key).trim());
			} catch (RuntimeException e) {
				return fallback;
			}
		}

		void send(int status, String type, byte[] body) throws IOException {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			ex.getResponseBody().write(body);
		}

		void json(int status, Object o) throws IOException {
			send(status, "application/json; charset=UTF-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
		}

		void text(int status, String s) throws IOException {
			send(status, "text/plain; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
		}
	}
}
