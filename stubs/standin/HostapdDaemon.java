package standin;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the tablet's hotspot daemon (TCP 127.0.0.1:55666), as service/HostapdService
 * talks to it: frame 5A 5A 00 LEN CMD [payload] CS. On connect it reports OPEN (02); get-SN (05)
 * is answered with 05 and the SN it holds (all zeros until one is set); set-SN (00) stores the
 * SN and answers 00. Each connection is served on its own thread.
 */
public class HostapdDaemon extends Thread {
	public static final int PORT = 55666;
	private final ServerSocket server;
	private final List<Socket> peers = new CopyOnWriteArrayList<Socket>();
	private volatile String sn = "0000000000";

	public HostapdDaemon() throws Exception {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT));
		setDaemon(true);
		setName("hostapd-standin");
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	static byte[] frame(int cmd, byte[] payload) {
		byte[] f = new byte[6 + payload.length];
		f[0] = 0x5A;
		f[1] = 0x5A;
		f[2] = 0x00;
		f[3] = (byte) (1 + payload.length);
		f[4] = (byte) cmd;
		int sum = f[3] + cmd;
		for (int i = 0; i < payload.length; i++) {
			f[5 + i] = payload[i];
			sum += payload[i];
		}
		f[f.length - 1] = (byte) (0xFF - sum);
		return f;
	}

	public int peerCount() {
		return peers.size();
	}

	/** Ends every link, as the daemon restarting; the app connects again and asks the SN. */
	public void dropPeers() {
		for (Socket s : peers) {
			try {
				s.close();
			} catch (Exception e) {
			}
		}
	}

	private synchronized void send(Socket s, byte[] frame) throws Exception {
		OutputStream out = s.getOutputStream();
		out.write(frame);
		out.flush();
	}

	public void run() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				peers.add(s);
				Thread t = new Thread(() -> serve(s), "hostapd-standin-peer");
				t.setDaemon(true);
				t.start();
			} catch (Exception e) {
				// closed
			}
		}
	}

	private void serve(Socket s) {
		try {
			send(s, frame(0x02, new byte[0]));
			InputStream in = s.getInputStream();
			byte[] head = new byte[4];
			while (readFully(in, head)) {
				byte[] rest = new byte[(head[3] & 0xFF) + 1];
				if (!readFully(in, rest)) {
					break;
				}
				if (rest[0] == 0x05) {
					send(s, frame(0x05, sn.getBytes("US-ASCII")));
				} else if (rest[0] == 0x00) {
					sn = new String(rest, 1, rest.length - 2, "US-ASCII");
					send(s, frame(0x00, new byte[0]));
				}
			}
		} catch (Exception e) {
			// the app went away
		}
		peers.remove(s);
		try {
			s.close();
		} catch (Exception e) {
		}
	}

	private static boolean readFully(InputStream in, byte[] buf) throws Exception {
		int n = 0;
		while (n < buf.length) {
			int r = in.read(buf, n, buf.length - n);
			if (r < 0) {
				return false;
			}
			n += r;
		}
		return true;
	}

	public void close() {
		try {
			server.close();
		} catch (Exception e) {
		}
	}
}
