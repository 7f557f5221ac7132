/*
 * Serves two kinds of request on one HttpServer. Calls under /api/ and /license/ go to api: it
 * decodes the form body, lets handle pick the call by the last path segment, and writes the
 * resulting map as JSON with ret and msg. Paths under /files/ are read from the packages folder by
 * file. The users map is shared: register and addUser fill it, login stores a fresh authcode
 * there, and vdicheckupdate and vdidownfile answer only when the uid's stored code is non-empty
 * and equals the authcode sent. Any exception while answering a call gives status 500 with no
 * body.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Stand-in for the backend server on 127.0.0.1 (website_url /api/, file_server /files,
 * license_url /license/). Sign-in is a plain stand-in: register keeps a user, login answers a
 * fresh authcode for the right password, updatepwd and resetpwd check what it keeps. The licence
 * calls (updatelicense, activate2) always refuse and checksn stays 0: nothing licenses a VDI
 * here. Updates come from a folder of packages, one subfolder a kind: os, sw, full, fw, app, pad
 * and content (named "<brand id>_<version>.gz"); every other name is "<name>_<version>.<ext>".
 */
public class BackendServer {
	public static final int PORT = 18080;
	public static final String BOARD_TYPE = "01";
	private final ObjectMapper json = new ObjectMapper();
	private final HttpServer server;
	private final File packages;
	private final Map<String, Map<String, String>> users = new ConcurrentHashMap<String, Map<String, String>>();

	public BackendServer(File packages) throws Exception {
		this.packages = packages;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 10);
		server.createContext("/api/", this::api);
		server.createContext("/license/", this::api);
		server.createContext("/files/", this::file);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** Keeps a user, as register does. */
	public void addUser(String name, String password, String psn, String email) {
		Map<String, String> user = new ConcurrentHashMap<String, String>();
		user.put("password", password);
		user.put("psn", psn);
		user.put("email", email);
		user.put("authcode", "");
		users.put(name, user);
	}

	public String password(String name) {
		return users.containsKey(name) ? users.get(name).get("password") : null;
	}

	/** An application/x-www-form-urlencoded body, each value decoded. */
	private static Map<String, String> form(String body) throws Exception {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				m.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return m;
	}

	private static Map<String, Object> answer(int ret, String msg) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("ret", ret);
		m.put("msg", msg);
		return m;
	}

	/** Version numbers compared part by part, "V3.10" > "V3.9". */
	static int compare(String a, String b) {
		String[] x = a.replaceAll("[^0-9.]", "").split("\\.");
		String[] y = b.replaceAll("[^0-9.]", "").split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
			int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
			if (p != q) {
				return p - q;
			}
		}
		return 0;
	}

	/** The packages of one kind: fileurl, name, version, md5 and size, newest first. */
	private List<Map<String, Object>> list(String kind) throws Exception {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		File[] files = new File(packages, kind).listFiles();
		if (files == null) {
			return out;
		}
		for (File f : files) {
			String name = f.getName();
			int us = name.lastIndexOf('_');
			int dot = name.lastIndexOf('.');
			if (us < 0 || dot < us) {
				continue;
			}
			Map<String, Object> p = new LinkedHashMap<String, Object>();
			p.put("fileurl", "/" + kind + "/" + name);
			p.put("name", name.substring(0, us));
			p.put("version", name.substring(us + 1, dot));
			p.put("md5", VdiDevice.md5(Files.readAllBytes(f.toPath())));
			p.put("size", f.length());
			out.add(p);
		}
		out.sort((p, q) -> compare((String) q.get("version"), (String) p.get("version")));
		return out;
	}

	private Map<String, String> user(Map<String, String> req) {
		Map<String, String> user = users.get(String.valueOf(req.get("uid")));
		if (user != null && !user.get("authcode").isEmpty() && user.get("authcode").equals(req.get("authcode"))) {
			return user;
		}
		return null;
	}

	private void api(HttpExchange ex) {
		try {
			String name = ex.getRequestURI().getPath().replaceAll(".*/", "");
			Map<String, String> req = form(new String(readAll(ex.getRequestBody()), "UTF-8"));
			Map<String, Object> ans = handle(name, req);
			byte[] body = json.writeValueAsBytes(ans);
			ex.getResponseHeaders().set("Content-Type", "application/json");
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		} catch (Exception e) {
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception e2) {
			}
		} finally {
			ex.close();
		}
	}

	private Map<String, Object> handle(String name, Map<String, String> req) throws Exception {
		if ("register".equals(name)) {
			String username = req.get("username");
			if (username == null || username.isEmpty() || users.containsKey(username)) {
				return answer(1, "user exists or no user name");
			}
			addUser(username, req.get("password"), req.get("psn"), req.get("email"));
			return answer(0, "registered");
		} else if ("login".equals(name)) {
			Map<String, String> user = users.get(String.valueOf(req.get("uid")));
			if (user == null) {
				return answer(1, "unknown user");
			}
			if (!user.get("password").equals(req.get("pwd"))) {
				return answer(5, "wrong password");
			}
			user.put("authcode", UUID.randomUUID().toString());
			Map<String, Object> ans = answer(0, "ok");
			ans.put("uid", req.get("uid"));
			ans.put("authcode", user.get("authcode"));
			return ans;
		} else if ("updatepwd".equals(name)) {
			Map<String, String> user = users.get(String.valueOf(req.get("uid")));
			if (user == null || !user.get("password").equals(req.get("oldpwd"))) {
				return answer(2, "wrong user or password");
			}
			user.put("password", req.get("newpwd"));
			return answer(0, "password changed");
		} else if ("resetpwd".equals(name)) {
			for (Map<String, String> user : users.values()) {
				if (user.get("psn").equals(req.get("psn")) && user.get("email").equals(req.get("email"))) {
					return answer(0, "mail sent");
				}
			}
			return answer(3, "no such user");
		} else if ("checksn".equals(name)) {
			Map<String, Object> ans = answer(0, "not activated");
			ans.put("boardtype", BOARD_TYPE);
			return ans;
		} else if ("updatelicense".equals(name) || "activate2".equals(name)) {
			return answer(1001, "licence refused");
		} else if ("getvdiapp".equals(name) || "padota".equals(name)) {
			Map<String, Object> ans = answer(0, "ok");
			ans.put("fileserver", "http://127.0.0.1:" + PORT + "/files");
			List<Map<String, Object>> down = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> p : list("getvdiapp".equals(name) ? "app" : "pad")) {
				// padota is sent the tablet's Build.DISPLAY: its version is the part before the first "_"
				if ("padota".equals(name) && compare((String) p.get("version"), String.valueOf(req.get("ver")).split("_")[0]) <= 0) {
					return answer(1002, "no package");
				}
				down.add(entry(p, "fileurl", "md5", "version"));
				break;
			}
			ans.put("downlist", down);
			return ans;
		} else if ("getdownfile".equals(name)) {
			List<Map<String, Object>> newest = list("203".equals(req.get("classid")) ? "os" : "full");
			if (newest.isEmpty()) {
				return answer(1002, "no package");
			}
			Map<String, Object> ans = answer(0, "ok");
			Map<String, Object> file = entry(newest.get(0), "fileurl", "md5");
			file.put("type", BOARD_TYPE);
			file.put("version", newest.get(0).get("version"));
			List<Map<String, Object>> down = new ArrayList<Map<String, Object>>();
			down.add(file);
			ans.put("downlist", down);
			return ans;
		} else if ("vdicheckupdate".equals(name)) {
			if (user(req) == null) {
				return answer(7, "please log in again");
			}
			List<Map<String, Object>> down = new ArrayList<Map<String, Object>>();
			newer(down, "os", "4", "OSYSTEM", req.get("osver"));
			newer(down, "sw", "2", "SOFTWARE", req.get("appver"));
			newer(down, "fw", "3", "FIRMWARE", req.get("fwver"));
			Map<String, String> brands = new LinkedHashMap<String, String>();
			Matcher m = Pattern.compile("'Name':'([^']*)','Ver':'([^']*)'").matcher(String.valueOf(req.get("brandverinfo")));
			while (m.find()) {
				brands.put(m.group(1), m.group(2));
			}
			for (Map<String, Object> p : list("content")) {
				String brand = (String) p.get("name");
				if (!hasBrand(down, brand)) {
					newer(down, "content", "1", brand, brands.containsKey(brand) ? brands.get(brand) : "0");
				}
			}
			if (down.isEmpty()) {
				return answer(1002, "up to date");
			}
			Map<String, Object> ans = answer(0, "ok");
			ans.put("keystatus", 0);
			ans.put("legacy", "");
			ans.put("downlist", down);
			return ans;
		} else if ("vdidownfile".equals(name)) {
			if (user(req) == null) {
				return answer(7, "please log in again");
			}
			Map<String, Object> ans = answer(0, "ok");
			ans.put("fileserver", "http://127.0.0.1:" + PORT + "/files");
			List<Map<String, Object>> files = new ArrayList<Map<String, Object>>();
			for (String sid : String.valueOf(req.get("sid")).split(",")) {
				String kind = "2".equals(sid) ? "sw" : "3".equals(sid) ? "fw" : "4".equals(sid) ? "os" : "content";
				for (Map<String, Object> p : list(kind)) {
					if (!"content".equals(kind)) {
						Map<String, Object> f = new LinkedHashMap<String, Object>();
						f.put(kind + "fileurl", p.get("fileurl"));
						f.put("md5", p.get("md5"));
						files.add(f);
						break;
					} else if (sid.equals(p.get("name"))) {
						Map<String, Object> f = entry(p, "fileurl", "md5");
						f.put("brandid", sid);
						f.put("ver", p.get("version"));
						files.add(f);
						break;
					}
				}
			}
			ans.put("filelist", files);
			return ans;
		}
		return answer(404, "unknown call " + name);
	}

	private static boolean hasBrand(List<Map<String, Object>> down, String brand) {
		for (Map<String, Object> item : down) {
			if (brand.equals(item.get("sid"))) {
				return true;
			}
		}
		return false;
	}

	private static Map<String, Object> entry(Map<String, Object> p, String... keys) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (String k : keys) {
			m.put(k, p.get(k));
		}
		return m;
	}

	/** Adds the newest package of a kind when it is newer than the given version. */
	private void newer(List<Map<String, Object>> down, String kind, String classid, String sid, String version) throws Exception {
		for (Map<String, Object> p : list(kind)) {
			if (!"content".equals(kind) || sid.equals(p.get("name"))) {
				if (version == null || compare((String) p.get("version"), version) > 0) {
					Map<String, Object> item = new LinkedHashMap<String, Object>();
					item.put("sid", sid);
					item.put("classid", classid);
					item.put("name", p.get("name"));
					item.put("foldername", sid);
					item.put("version", p.get("version"));
					item.put("language", "en_US");
					item.put("date", "2026-12-01");
					item.put("filesize", String.valueOf(p.get("size")));
					item.put("description", p.get("name") + " " + p.get("version"));
					down.add(item);
				}
				return;
			}
		}
	}

	/** Serves a package with Content-Length, and from an offset with "Range: bytes=N-" (206). */
	private void file(HttpExchange ex) {
		try {
			File f = new File(packages, ex.getRequestURI().getPath().substring("/files/".length()));
			if (!f.isFile() || !f.getCanonicalPath().startsWith(packages.getCanonicalPath())) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			byte[] data = Files.readAllBytes(f.toPath());
			int start = 0;
			String range = ex.getRequestHeaders().getFirst("Range");
			if (range != null && range.matches("bytes=\\d+-")) {
				start = Math.min(data.length, Integer.parseInt(range.substring(6, range.length() - 1)));
			}
			ex.sendResponseHeaders(start > 0 ? 206 : 200, data.length - start == 0 ? -1 : data.length - start);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(data, start, data.length - start);
			}
		} catch (Exception e) {
			// the app went away
		} finally {
			ex.close();
		}
	}

	/** Fills a new folder with a few small made-up packages, newer than a new VDI's versions. */
	public static File samplePackages(File dir) throws Exception {
		String[][] files = {{"os", "VDI-OS_V3.20.gz"}, {"sw", "VDI-SW_V1.30.gz"}, {"full", "VDI-SW_Full_V1.30.gz"},
				{"fw", "VDI-FW_V2.10.gz"}, {"app", "VDI-APP_1.1.0.apk"}, {"pad", "PAD-OS_V05.00.01.zip"}, {"content", "0101_V1.10.gz"}};
		for (String[] f : files) {
			File kind = new File(dir, f[0]);
			kind.mkdirs();
			StringBuilder sb = new StringBuilder();
			// the app package is large enough that its download reports progress
			for (int i = 0; i < ("app".equals(f[0]) ? 100000 : 2000); i++) {
				sb.append(f[1]).append(' ').append(i).append('\n');
			}
			Files.write(new File(kind, f[1]).toPath(), sb.toString().getBytes("UTF-8"));
		}
		return dir;
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
