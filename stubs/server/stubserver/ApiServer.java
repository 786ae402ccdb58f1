package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the app's API server: answers every API path on GET and POST alike,
 * the upload path and the pictures, on 127.0.0.1, keeping its data in memory ({@link Store}) seeded from
 * seed.json. Start in-process with {@code ApiServer.start(0)}, or alone with {@code java stubserver.ApiServer 18080}.
 */
public class ApiServer {

	/** A path handler: returns the envelope's data (a JsonElement, or null), a {@link Reply} or a {@link Raw}. */
	public interface Handler {
		Object handle(Req r) throws Exception;
	}

	/** A failure answered as {"status":code,"msg":msg}. */
	public static class Fail extends RuntimeException {
		final String code;

		public Fail(String code, String msg) {
			super(msg);
			this.code = code;
		}

		public Fail(String msg) {
			this("400", msg);
		}
	}

	/** Success with its own message. */
	public static class Reply {
		final String msg;
		final JsonElement data;

		public Reply(String msg, JsonElement data) {
			this.msg = msg;
			this.data = data;
		}
	}

	/** A body that is not the JSON envelope (HTML, pictures). */
	public static class Raw {
		final String type;
		final byte[] body;

		public Raw(String type, byte[] body) {
			this.type = type;
			this.body = body;
		}

		public static Raw html(String s) {
			return new Raw("text/html; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** One request: query and form params merged, plus the multipart files. */
	public static class Req {
		public final ApiServer srv;
		public final String path;
		final Map<String, String> p = new HashMap<>();
		final Map<String, byte[]> files = new HashMap<>();
		final Map<String, String> fileNames = new HashMap<>();

		Req(ApiServer srv, String path) {
			this.srv = srv;
			this.path = path;
		}

		/** The param, "" when missing, empty or the text "null". */
		public String s(String name) {
			String v = p.get(name);
			return v == null || v.equals("null") ? "" : v.trim();
		}

		/** The param, or a Fail with msg when it is empty. */
		public String need(String name, String msg) {
			String v = s(name);
			if (v.isEmpty())
				throw new Fail(msg);
			return v;
		}

		public int i(String name, int def) {
			try {
				return Integer.parseInt(s(name));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		public Store db() {
			return srv.store;
		}
	}

	final Store store;
	private final Map<String, Handler> routes = new LinkedHashMap<>();
	private HttpServer http;

	private ApiServer() {
		store = Store.load(this);
		Accounts.register(this);
		Content.register(this);
		Doctors.register(this);
		Cases.register(this);
		Orders.register(this);
		Coupons.register(this);
		Files.register(this);
	}

	void on(String path, Handler h) {
		routes.put(path, h);
	}

	/** Starts the server on 127.0.0.1:port (0 = a free port). */
	public static ApiServer start(int port) {
		ApiServer s = new ApiServer();
		try {
			s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		s.http.createContext("/", s::serve);
		s.http.start();
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port();
	}

	/** The absolute URL of a path of this server ("" stays ""; absolute URLs are kept). */
	public String abs(String path) {
		if (path == null || path.isEmpty() || path.startsWith("http"))
			return path == null ? "" : path;
		return url() + path;
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws InterruptedException {
		ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
		System.out.println("stub server on " + s.url());
		Thread.currentThread().join();
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Req r = new Req(this, path);
		Object out;
		int http = 200;
		try {
			parseForm(r.p, ex.getRequestURI().getRawQuery());
			readBody(ex, r);
			Handler h = routes.get(path);
			if (h == null)
				h = Files.fallback(this, r, ex.getRequestMethod());
			if (h == null) {
				http = 404;
				out = new Fail("404", "接口不存在：" + path);
			} else {
				synchronized (store) {
					out = h.handle(r);
				}
			}
		} catch (Fail f) {
			out = f;
		} catch (Exception e) {
			e.printStackTrace();
			http = 500;
			out = new Fail("500", "服务器内部错误");
		}
		byte[] body;
		String type = "application/json; charset=UTF-8";
		if (out instanceof Raw) {
			type = ((Raw) out).type;
			body = ((Raw) out).body;
		} else {
			JsonObject env = new JsonObject();
			if (out instanceof Fail) {
				env.addProperty("status", ((Fail) out).code);
				env.addProperty("msg", ((Fail) out).getMessage());
			} else if (out instanceof Reply) {
				env.addProperty("status", "200");
				env.addProperty("msg", ((Reply) out).msg);
				if (((Reply) out).data != null)
					env.add("data", ((Reply) out).data);
			} else {
				env.addProperty("status", "200");
				env.addProperty("msg", "成功");
				if (out != null)
					env.add("data", (JsonElement) out);
			}
			body = env.toString().getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(http, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private static void parseForm(Map<String, String> into, String raw) {
		if (raw == null || raw.isEmpty())
			return;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private static void readBody(HttpExchange ex, Req r) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		ex.getRequestBody().transferTo(buf);
		byte[] body = buf.toByteArray();
		if (body.length == 0)
			return;
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		if (ct != null && ct.toLowerCase().startsWith("multipart/form-data"))
			parseMultipart(body, ct, r);
		else
			parseForm(r.p, new String(body, StandardCharsets.UTF_8));
	}

	/** Splits a multipart body on its boundary: file parts go to r.files, the others to the params. */
	private static void parseMultipart(byte[] body, String ct, Req r) {
		String b = ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "");
		int semi = b.indexOf(';');
		if (semi >= 0)
			b = b.substring(0, semi);
		byte[] delim = ("--" + b).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			start += 2; // CRLF
			int next = indexOf(body, delim, start);
			if (next < 0)
				break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
			String name = attr(head, "name");
			String file = attr(head, "filename");
			if (file != null) {
				r.files.put(name, content);
				r.fileNames.put(name, file);
			} else if (name != null) {
				r.p.put(name, new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String attr(String head, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = from; i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++)
				if (hay[i + j] != needle[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
