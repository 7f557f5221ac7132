/*
 * Sends a heartbeat request carrying sn and serial over UDP to one configured host and port, then
 * collects the replies that arrive within about one second. Replies are kept as raw strings keyed
 * by the sender's IP and are not parsed. checkHeartbeat is synchronized because it changes the
 * shared request, address and socket.
 */
package com.bosch.vdi.communication;

import com.bosch.vdi.model.HeartbeatRequest;
import com.bosch.vdi.utils.Constants;
import com.bosch.vdi.utils.JsonUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class HeartbeatClient {
	private InetAddress address;
	Logger log = Logger.getLogger(this.getClass());
	private HeartbeatRequest request = new HeartbeatRequest();
	private DatagramSocket client = null;
	private String host = Constants.UDP_BROADCAST_IP;
	private int port = Constants.UDP_BROADCAST_PORT;

	public HeartbeatClient(String host, int port) {
		// These assignments replace the field defaults, so the Constants values are never used.
		this.host = host;
		this.port = port;
		try {
			client = new DatagramSocket();
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}

	public synchronized Map<String, String> checkHeartbeat(String sn, int serial) {
		
		Map<String, String> map = new HashMap<String, String>();
		this.request.setSn(sn);
		this.request.setSerial(serial);
		
		try {
			if (client == null) {
				client = new DatagramSocket();
			}
			
			String msg = JsonUtil.toJson(request);

			log.info("==Send Heartbeat["+host+":"+port+"]"+msg);
			address = InetAddress.getByName(host);
			DatagramPacket sp = new DatagramPacket(msg.getBytes(), JsonUtil.toJson(request).length(), address, port);
			client.send(sp);
			// 接收Heartbeat response
			byte[] buffer = new byte[1024];
			DatagramPacket receivePacket = new DatagramPacket(buffer, buffer.length);
			Calendar startTime = Calendar.getInstance();
			// Each receive waits at most 1000 ms; when it times out, the exception goes to the
			// empty catch, which ends collection and returns the replies gathered so far.
			client.setSoTimeout(1000);
			// 在1000ms内持续接收response，超时则由异常结束
			while (true) {
				// 往receivePacket buffer里面灌入信息
				client.receive(receivePacket);
				// 把信息转换成字符串
				String string = new String(buffer, 0, receivePacket.getLength());
				String ip = receivePacket.getAddress().getHostAddress();
				log.info("==Receive Heartbeat from VDI["+ip+"]:"+string);
				// A second reply from the same IP replaces the first, so the map holds only the
				// last reply from each sender.
				map.put(ip, string);
				if (Calendar.getInstance().getTimeInMillis() - startTime.getTimeInMillis() < 1000) {
					continue;
				}
				break;
			}
			log.info("==Heartbeat receive end!");
		} catch (Exception ee) {
		}
		return map;
	}
	
	public void closeClient() {
		try {
			if (client != null)
				client.close();
		} catch (Exception ee) {

		}
	}
	
}
