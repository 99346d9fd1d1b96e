/*
 * Stand-in for the ringtone (彩铃) service that RingtoneOrderPage talks to: a small HTTP server on
 * loopback. Runs and tests reach it through the JVM settings http.proxyHost/http.proxyPort, so
 * the page's own URLs stay as they are. It builds the main list and the category lists from a
 * data file (stubs/ringtones.txt), with the md5 of each list and an "unchanged" answer when the
 * client sends that md5, and answers ringtone details, orders and the opening SMS. It is a
 * billing service's stand-in: every order answers that the user is not subscribed.
 */
package ringtone;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class RingtoneServer implements HttpHandler {

	private static final String BASE = "http://m.music.example/EntCenter/";

	/** Category lines: {kind, name}. */
	private final List<String[]> categories = new ArrayList<String[]>();

	/** Ringtone lines: {id, kind, code, song, singer, expiry, price, message}. */
	private final List<String[]> rings = new ArrayList<String[]>();

	private String smsNumber = "";

	private String smsText = "";

	public RingtoneServer(String dataFile) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(dataFile),
				"UTF-8"));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				String[] f = line.trim().split(" ", 5);
				if (f[0].equals("C")) {
					categories.add(new String[] { f[1], line.trim().split(" ", 3)[2] });
				} else if (f[0].equals("R")) {
					String[] d = f[4].split("\\|", -1);
					rings.add(new String[] { f[1], f[2], f[3], d[0], d[1], d[2], d[3], d[4] });
				} else if (f[0].equals("S")) {
					smsNumber = f[1];
					smsText = line.trim().split(" ", 3)[2];
				}
			}
		} finally {
			in.close();
		}
	}

	public static HttpServer start(int port, String dataFile) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
				port), 0);
		server.createContext("/", new RingtoneServer(dataFile));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		start(port, args.length > 1 ? args[1] : "stubs/ringtones.txt");
		System.out.println("ringtone service on 127.0.0.1:" + port);
	}

	public void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		System.out.println("ringtone service: GET " + uri);
		String path = uri.getPath();
		Map<String, String> query = parseQuery(uri.getRawQuery());
		String body = null;
		if (path.equals("/EntCenter/Connect.aspx")) {
			body = "OK";
		} else if (path.equals("/EntCenter/MusicRing.aspx")) {
			List<String> items = new ArrayList<String>();
			for (String[] c : categories) {
				items.add(item(c[0], 1, c[1], BASE + "Sub/" + c[0] + ".aspx"));
			}
			addRings(items, "0");
			body = list(items, query.get("md5"));
		} else if (path.startsWith("/EntCenter/Sub/") && path.endsWith(".aspx")) {
			String kind = path.substring(15, path.length() - 5);
			List<String> items = new ArrayList<String>();
			addRings(items, kind);
			body = items.isEmpty() ? null : list(items, query.get("md5"));
		} else if (path.equals("/EntCenter/RingInfo.aspx")) {
			String[] r = ring(query.get("id"));
			if (r != null) {
				boolean ok = r[2].equals("000000");
				body = "<ring code=\"" + r[2] + "\" message=\"" + esc(r[7]) + "\" song=\""
						+ esc(ok ? r[3] : "") + "\" singer=\"" + esc(ok ? r[4] : "") + "\" expiry=\""
						+ esc(ok ? r[5] : "") + "\" price=\"" + esc(ok ? r[6] : "") + "\" url=\""
						+ (ok ? BASE + "Order.aspx?id=" + r[0] : "") + "\"/>";
			}
		} else if (path.equals("/EntCenter/Order.aspx") && ring(query.get("id")) != null) {
			body = "<order code=\"100001\" message=\"您尚未开通彩铃业务,开通后即可订购.\" url=\"" + BASE
					+ "Open.aspx?id=" + query.get("id") + "\"/>";
		} else if (path.equals("/EntCenter/Open.aspx") && ring(query.get("id")) != null) {
			body = "<sms number=\"" + smsNumber + "\" text=\"" + esc(smsText) + "\"/>";
		}
		byte[] bytes = (body == null ? "not found" : body).getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private void addRings(List<String> items, String kind) {
		for (String[] r : rings) {
			if (r[1].equals(kind)) {
				items.add(item(r[1], 0, r[3] + " - " + r[4], BASE + "RingInfo.aspx?id=" + r[0]));
			}
		}
	}

	private String[] ring(String id) {
		for (String[] r : rings) {
			if (r[0].equals(id)) {
				return r;
			}
		}
		return null;
	}

	private static String item(String kind, int level, String name, String info) {
		return "<item kind=\"" + kind + "\" level=\"" + level + "\" name=\"" + esc(name)
				+ "\" path=\"\" info=\"" + esc(info) + "\"/>";
	}

	/** The whole list, or status 1 and no items when the client's md5 is the list's own. */
	private static String list(List<String> items, String clientMd5) {
		StringBuilder all = new StringBuilder();
		for (String s : items) {
			all.append(s).append('\n');
		}
		String md5 = md5(all.toString());
		String head = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<list status=\"";
		if (md5.equals(clientMd5)) {
			return head + "1\" md5=\"" + md5 + "\"/>\n";
		}
		return head + "0\" md5=\"" + md5 + "\">\n" + all + "</list>\n";
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b & 0xFF));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"",
				"&quot;");
	}

	private static Map<String, String> parseQuery(String raw) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return query;
	}
}
