/*
 * Discovers devices on the network over UDP by sending a JSON-serialized BroadcastRequest and
 * reading JSON replies into BroadcastResponse objects. One DatagramSocket is shared by both
 * sendBroadcast overloads, which are synchronized so their sends and receive loops do not
 * interleave on it within one instance. The no-argument form sends to the broadcast address of
 * every interface address, and the other form sends to one given address. Both then gather replies
 * for a bounded time and tag each reply with its sender's IP. They return whatever was gathered
 * when a timeout or any other failure ends the loop.
 */
package com.bosch.vdi.communication;

import com.bosch.vdi.model.BroadcastRequest;
import com.bosch.vdi.model.BroadcastResponse;
import com.bosch.vdi.utils.Constants;
import com.bosch.vdi.utils.JsonUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

public class BroadcastClient {
	Logger log = Logger.getLogger(BroadcastClient.class);
	
	private BroadcastRequest request = new BroadcastRequest();  //咨询请求
	private DatagramSocket client;
	
	private int port = Constants.UDP_BROADCAST_PORT;

	//构造函数
	public BroadcastClient() {
		try {
			// If creation fails, client stays null and each sendBroadcast call tries again to
			// create it.
			client = new DatagramSocket();
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * client is not set back to null, so a later sendBroadcast on this instance fails inside its
	 * catch and returns an empty vector; create a new BroadcastClient instead.
	 */
	public void closeClient(){
		try {
			if(client!=null){	
				client.close();
			}
		} catch (Exception e) {
		}
	}
	
	public synchronized Vector<BroadcastResponse> sendBroadcast(){
		//Broadcast response vector
		Vector<BroadcastResponse> response_vec = new Vector<BroadcastResponse>();
		try{		
			if(client==null){  
				client = new DatagramSocket();
			}
			//获取network interface list
			Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
			//遍历每一个interface
			while(nis.hasMoreElements())
			{
				// 一个interface有多个IP address
				List<InterfaceAddress> ips = nis.nextElement().getInterfaceAddresses();
				if (ips!=null && ips.size()>0){
					for(InterfaceAddress ia:ips){
						// IPv6 addresses have no broadcast address and yield null, so they are
						// skipped.
						InetAddress addr = ia.getBroadcast();
						if(addr!=null){
							//发送Broadcast
							DatagramPacket sp = new DatagramPacket(JsonUtil.toJson(request).getBytes(), JsonUtil.toJson(request).length(), addr , port);
							client.send(sp);
						}
					}
				}
			}
			
			//接收Broadcast response
			byte[] buffer = new byte[1024];
			// Replies longer than 1024 bytes are truncated to fit the buffer.
			DatagramPacket receivePacket = new DatagramPacket(buffer, buffer.length);
			Calendar startTime = Calendar.getInstance();  //recording start time
			client.setSoTimeout(Constants.UDP_BROADCAST_TIMEOUT);    //时间1000ms
			//在1000ms内持续接收response，超时则由异常结束
			while(true){
				//往receivePacket buffer里面灌入信息
			    client.receive(receivePacket);
			    //把json信息转换成BroadcastResponse
			    BroadcastResponse response = JsonUtil.fromJson(new String(buffer, 0, receivePacket.getLength()), BroadcastResponse.class);
			    response.setIp(receivePacket.getAddress().getHostAddress());
				response_vec.add(response);
				// Collection stops in one of two ways. A receive that waits out the socket timeout
				// throws into the empty catch, which returns what was gathered. A reply that
				// arrives after the window since startTime has passed is kept, and then the loop
				// breaks.
				if(Calendar.getInstance().getTimeInMillis() - startTime.getTimeInMillis() < Constants.UDP_BROADCAST_TIMEOUT){
					continue;
				}
				break;
			}
			log.info("==Broadcast receive end!");

		}catch(Exception ee){
		}
		return response_vec;
	}

	
	//下面就是把发送broadcast的请求写成了另一个函数，IP为参数！其余的和上面代码一样
	public synchronized Vector<BroadcastResponse> sendBroadcast(String ip){
		Vector<BroadcastResponse> response_vec = new Vector<BroadcastResponse>();
		try{
			if(client==null){
				client = new DatagramSocket();
			}
			log.info("==Send broadcast["+ip+":"+port+"]...");
			
			InetAddress addr = InetAddress.getByName(ip);
			DatagramPacket sp = new DatagramPacket(JsonUtil.toJson(request).getBytes(), JsonUtil.toJson(request).length(), addr , port);
			client.send(sp);

			byte[] buffer = new byte[1024];
			DatagramPacket receivePacket = new DatagramPacket(buffer, buffer.length);
			
			Calendar startTime = Calendar.getInstance();
			client.setSoTimeout(Constants.UDP_BROADCAST_TIMEOUT);
			while(true){
			    client.receive(receivePacket);
			    String string = new String(buffer, 0, receivePacket.getLength());
			    log.info("==Receive response from VDI["+ip+"]:"+string);
			    BroadcastResponse response = JsonUtil.fromJson(string, BroadcastResponse.class);
			    response.setIp(receivePacket.getAddress().getHostAddress());
				response_vec.add(response);
				if(Calendar.getInstance().getTimeInMillis() - startTime.getTimeInMillis() < Constants.UDP_BROADCAST_TIMEOUT){
					continue;
				}
				break;
			}
			log.info("==Broadcast receive end!");

		}catch(Exception ee){
		}
		return response_vec;
	}

}
