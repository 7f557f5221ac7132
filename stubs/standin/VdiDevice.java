/*
 * Binds UDP port 9876 and opens the TLS and plain TCP control servers on free ports, which the
 * SEARCH reply advertises, then serves each on daemon threads, one more per accepted link. State
 * is shared across those threads: LOGIN replaces the single token, and report's picture transfer
 * accepts only the latest one; each START_UPGRADE runs on its own thread and changes info and
 * content, which SYNC_VDI and END_UPGRADE copy. send is synchronized, so frames from upgrade and
 * request threads do not interleave on a link. The constructor throws unless
 * javax.net.ssl.trustStore names a readable key store.
 */
package standin;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the VDI device, on 127.0.0.1: the UDP search and keep-alive port 9876, and a TLS
 * and a plain TCP control port framed FF, 4 hex digits of the body length, FE, JSON body. It
 * holds its SN, versions, about fields and language, answers LOGIN, SYNC_VDI, ABOUT_EDIT,
 * SET_LANGUAGE, SELF_TEST and START_UPGRADE (asks each file with GET_FILE, receives and checks
 * it, reports UPGRADE_STATE and END_UPGRADE), and on report(file) sends DIAG_REPORT and serves
 * the picture. It refuses every ACTIVATE and REGISTER (result 1) and activates nothing: no
 * licence is taken here. The TLS key is the key store made at build time
 * (javax.net.ssl.trustStore, password changeit).
 */
public class VdiDevice {
	public static final int UDP_PORT = 9876;
	private static final String USER = "CAPP";
	private final ObjectMapper json = new ObjectMapper();
	private final DatagramSocket udp;
	private final ServerSocket tls;
	private final ServerSocket tcp;
	private final List<Socket> links = new CopyOnWriteArrayList<Socket>();
	private volatile boolean stopped = false;
	private volatile String token = "";
	/** The ACTIVATE and REGISTER requests it was sent, in order; each was refused. */
	public final List<String> refused = new CopyOnWriteArrayList<String>();
	/** What LOGIN answers the right user: 0, or 4 while another client holds the device. */
	public volatile int loginResult = 0;
	/** Whether each frame's header goes out in two pieces, as TCP may deliver it. */
	public volatile boolean splitHeaders = false;

	public final String sn;
	public final Map<String, Object> info = new LinkedHashMap<String, Object>();
	public final Map<String, String> content = new LinkedHashMap<String, String>();

	public VdiDevice(String sn, String os, String sw, String fw) throws Exception {
		this.sn = sn;
		info.put("sn", sn);
		info.put("info_os", os);
		info.put("info_sw", sw);
		info.put("info_fw", fw);
		info.put("info_hw", "H1.00");
		info.put("special_type", "01");
		info.put("instrument_type", "VDI");
		info.put("machine_type", "VDI");
		info.put("activation_state", 0);
		info.put("encrypt_version", "02.01.10");
		info.put("language", "en_US");
		info.put("vci_psw", "D" + sn);
		for (String key : new String[] {"contact_person", "contact_phone", "workshop_name", "workshop_code", "workshop_address", "remark"}) {
			info.put(key, "");
		}
		InetAddress local = InetAddress.getByName("127.0.0.1");
		udp = new DatagramSocket(null);
		udp.setReuseAddress(true);
		udp.bind(new InetSocketAddress(local, UDP_PORT));
		KeyStore store = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			store.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, "changeit".toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		tls = context.getServerSocketFactory().createServerSocket(0, 10, local);
		tcp = new ServerSocket(0, 10, local);
		thread(this::searchLoop);
		thread(() -> acceptLoop(tls));
		thread(() -> acceptLoop(tcp));
	}

	private static void thread(Runnable r) {
		Thread t = new Thread(r, "vdi-standin");
		t.setDaemon(true);
		t.start();
	}

	/** Ends every control link, as a device that is switched off or reboots. */
	public void dropLinks() {
		for (Socket s : links) {
			try {
				s.close();
			} catch (Exception e) {
			}
		}
	}

	public void stop() {
		stopped = true;
		udp.close();
		try {
			tls.close();
			tcp.close();
		} catch (Exception e) {
		}
		dropLinks();
	}

	private void searchLoop() {
		byte[] buf = new byte[2048];
		while (!stopped) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				udp.receive(p);
				Map<?, ?> req = json.readValue(new String(buf, 0, p.getLength(), "UTF-8"), Map.class);
				Map<String, Object> ans = reply(String.valueOf(req.get("command")) + "_REPLY", 0);
				if ("SEARCH".equals(req.get("command"))) {
					ans.put("sn", sn);
					ans.put("setupserver_port", tcp.getLocalPort());
					ans.put("setupserver_ssl_port", tls.getLocalPort());
					ans.put("http_port", 0);
					ans.put("websocket_port", 0);
				} else if ("SYNC_KEEPALIVE".equals(req.get("command"))) {
					ans.put("sn", sn);
					ans.put("serial", req.get("serial"));
				} else {
					continue;
				}
				byte[] out = json.writeValueAsBytes(ans);
				udp.send(new DatagramPacket(out, out.length, p.getAddress(), p.getPort()));
			} catch (Exception e) {
				// closed, or a datagram that is not JSON
			}
		}
	}

	private Map<String, Object> reply(String command, int result) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("signature", "BOSCH-VDI");
		m.put("version", "1.0");
		m.put("command", command);
		m.put("result", result);
		return m;
	}

	private void acceptLoop(ServerSocket server) {
		while (!stopped) {
			try {
				Socket s = server.accept();
				links.add(s);
				thread(() -> serve(s));
			} catch (Exception e) {
				// closed
			}
		}
	}

	private synchronized void send(Socket s, Map<String, Object> msg) throws Exception {
		byte[] body = json.writeValueAsBytes(msg);
		ByteBuffer frame = ByteBuffer.allocate(body.length + 6).put((byte) 0xFF);
		frame.put(String.format("%04x", body.length).getBytes("US-ASCII")).put((byte) 0xFE).put(body);
		write(s.getOutputStream(), frame.array());
	}

	/** Writes data, its first three bytes on their own when splitHeaders is set. */
	private void write(OutputStream out, byte[] data) throws Exception {
		if (splitHeaders) {
			out.write(data, 0, 3);
			out.flush();
			Thread.sleep(100);
			out.write(data, 3, data.length - 3);
		} else {
			out.write(data);
		}
		out.flush();
	}

	private void serve(Socket s) {
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			byte[] head = new byte[6];
			while (true) {
				in.readFully(head);
				byte[] body = new byte[Integer.parseInt(new String(head, 1, 4, "US-ASCII"), 16)];
				in.readFully(body);
				handle(s, json.readValue(body, Map.class));
			}
		} catch (Exception e) {
			// link closed
		}
		links.remove(s);
		try {
			s.close();
		} catch (Exception e) {
		}
	}

	private void handle(Socket s, Map<?, ?> req) throws Exception {
		String command = String.valueOf(req.get("command"));
		if ("LOGIN".equals(command)) {
			boolean ok = USER.equals(req.get("user")) && loginResult == 0;
			Map<String, Object> ans = reply("LOGIN_REPLY", USER.equals(req.get("user")) ? loginResult : 1);
			if (ok) {
				token = UUID.randomUUID().toString();
				ans.put("token", token);
				ans.put("activation_state", info.get("activation_state"));
				ans.put("is_app_svr_running", true);
			}
			send(s, ans);
		} else if ("SYNC_VDI".equals(command)) {
			Map<String, Object> ans = reply("SYNC_VDI_REPLY", 0);
			ans.putAll(sysInfo());
			send(s, ans);
		} else if ("ABOUT_EDIT".equals(command)) {
			info.put("contact_person", req.get("contact_person"));
			info.put("contact_phone", req.get("contact_number"));
			info.put("workshop_name", req.get("workshop_name"));
			info.put("workshop_code", req.get("workshop_code"));
			info.put("workshop_address", req.get("workshop_address"));
			info.put("remark", req.get("remark"));
			send(s, reply("ABOUT_EDIT_REPLY", 0));
		} else if ("SET_LANGUAGE".equals(command)) {
			info.put("language", req.get("language"));
			send(s, reply("SET_LANGUAGE_REPLY", 0));
		} else if ("SELF_TEST".equals(command)) {
			Map<String, Object> ans = reply("SELF_TEST_REPLY", 0);
			ans.put("fault_info", "");
			send(s, ans);
		} else if ("ACTIVATE".equals(command) || "REGISTER".equals(command)) {
			refused.add(command);
			send(s, reply(command + "_REPLY", 1));
		} else if ("START_UPGRADE".equals(command)) {
			List<?> files = (List<?>) req.get("file_list");
			if (files != null && !files.isEmpty()) {
				Thread t = new Thread(() -> upgrade(s, files), "vdi-standin-upgrade");
				t.setDaemon(true);
				t.start();
			}
		}
	}

	private Map<String, Object> sysInfo() {
		Map<String, Object> sys = new LinkedHashMap<String, Object>();
		sys.put("vdiinfo", new LinkedHashMap<String, Object>(info));
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		for (Map.Entry<String, String> e : content.entrySet()) {
			Map<String, String> item = new LinkedHashMap<String, String>();
			item.put("brand_code", e.getKey());
			item.put("brand_id", e.getKey());
			item.put("current_version", e.getValue());
			items.add(item);
		}
		sys.put("info_content", items);
		return sys;
	}

	/** Receives each file on a port of its own, checks size and MD5, then installs its version. */
	private void upgrade(Socket s, List<?> files) {
		int result = 0;
		try {
			for (Object f : files) {
				Map<?, ?> file = (Map<?, ?>) f;
				long size = ((Number) file.get("file_size")).longValue();
				byte[] data;
				try (ServerSocket port = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
					Map<String, Object> ask = reply("GET_FILE", 0);
					ask.put("file_MD5", file.get("file_MD5"));
					ask.put("file_transfer_port", port.getLocalPort());
					send(s, ask);
					port.setSoTimeout(30000);
					try (Socket in = port.accept()) {
						data = readAll(in.getInputStream());
					}
				}
				state(s, 0, 100);
				if (data.length != size || !md5(data).equals(file.get("file_MD5"))) {
					result = 11;
					break;
				}
				state(s, 2, 100);
				String type = String.valueOf(file.get("type"));
				String version = String.valueOf(file.get("version"));
				if ("OSYSTEM".equals(type)) {
					info.put("info_os", version);
				} else if ("SOFTWARE".equals(type) || "FULL_SOFTWARE".equals(type)) {
					info.put("info_sw", version);
				} else if ("FIRMWARE".equals(type)) {
					info.put("info_fw", version);
				} else {
					content.put(String.valueOf(file.get("brand_id")), version);
				}
			}
			Map<String, Object> end = reply("END_UPGRADE", result);
			end.put("need_reboot", false);
			end.put("sys_info", sysInfo());
			send(s, end);
		} catch (Exception e) {
			// the link went away
		}
	}

	private void state(Socket s, int stage, int progress) throws Exception {
		Map<String, Object> m = reply("UPGRADE_STATE", 0);
		m.put("stage", stage);
		m.put("progress", progress);
		m.put("cur_speed", "");
		m.put("avg_speed", "");
		send(s, m);
	}

	/**
	 * Sends DIAG_REPORT on every control link and serves the picture to the app: FF 01, token,
	 * path length, path in; FF 02, length, bytes out; FF 03 in.
	 */
	public void report(String picture) throws Exception {
		byte[] image = Files.readAllBytes(Paths.get(picture));
		ServerSocket port = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		Map<String, Object> msg = reply("DIAG_REPORT", 0);
		msg.put("file_path", "/report/" + Paths.get(picture).getFileName());
		msg.put("file_transfer_port", port.getLocalPort());
		for (Socket s : links) {
			send(s, msg);
		}
		thread(() -> {
			try (ServerSocket p = port; Socket c = p.accept()) {
				DataInputStream in = new DataInputStream(c.getInputStream());
				byte[] head = new byte[42];
				in.readFully(head);
				String got = new String(head, 2, 36, "US-ASCII");
				in.readFully(new byte[ByteBuffer.wrap(head, 38, 4).getInt()]);
				if (head[0] != (byte) 0xFF || head[1] != 0x01 || !got.equals(token)) {
					return;
				}
				OutputStream out = c.getOutputStream();
				write(out, ByteBuffer.allocate(6).put((byte) 0xFF).put((byte) 0x02).putInt(image.length).array());
				out.write(image);
				out.flush();
				in.readFully(new byte[2]);
			} catch (Exception e) {
				// the app went away
			}
		});
	}

	private static byte[] readAll(InputStream in) throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	static String md5(byte[] data) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
