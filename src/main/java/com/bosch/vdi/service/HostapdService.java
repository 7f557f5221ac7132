package com.bosch.vdi.service;

import android.content.Context;
import android.content.Intent;

import com.bosch.vdi.utils.Constants;
import com.bosch.vdi.utils.Environment;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.Locale;

import org.apache.log4j.Logger;

public class HostapdService extends Thread {
	Logger log = Logger.getLogger(HostapdService.class);
	private boolean isExit = false;
	
	/**
	 * Starts unconnected; connect swaps in a fresh Socket once this one has been closed, so the
	 * field changes across reconnects.
	 */
	private Socket client = new Socket();
	private SocketAddress address;
	private char[] mChars;
	private Context context;
	
	public HostapdService(Context context) {
		address = new InetSocketAddress("127.0.0.1", 55666);
		// Nibble-to-character table that byte2HexStr uses for log output.
		mChars = "0123456789ABCDEF".toCharArray();
		this.context = context;
	}
	
	public void run(){
		while(!isExit){
			tryConnect();	
			receiveData();
		}
	}

	private void receiveData() {
		while(isConnected()){
			log.info("==HostapdService receive data......");
			try {
				byte[] msg = this.receive();
				// receive returns null at end of stream or on a bad header, and otherwise returns
				// at least six bytes, so this check ends the connection and run reconnects.
				if((msg == null) ||(msg.length <= 4)){
					log.error("==HostapdService received msg is empty or null!");
					this.close();
					break;
				}
				handle(msg);
				
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				this.close();
				break;
			}	
		}
	}

	private void handle(byte[] data) {
		log.info("==HostapdService handle data......");
		Intent mIntent = new Intent(VdiBroadcastReceiver.HOSTAPD_ACTION);
		// Byte 4 is the command byte after the four-byte header; commands 1 to 4 report a status
		// that is both stored in Environment and broadcast.
		if(data[4] == 0x01){
			mIntent.putExtra("CMD", "HOSTAPD");
			mIntent.putExtra("STATUS", "CLOSED");
			Environment.setHostapd_status("CLOSED");
		}
		else if(data[4] == 0x02){
			mIntent.putExtra("CMD", "HOSTAPD");
			mIntent.putExtra("STATUS", "OPEN");
			Environment.setHostapd_status("OPEN");
		}
		else if(data[4] == 0x03){
			mIntent.putExtra("CMD", "HOSTAPD");
			mIntent.putExtra("STATUS", "CONNECTED");
			Environment.setHostapd_status("CONNECTED");
		}
		else if(data[4] == 0x04){
			mIntent.putExtra("CMD", "HOSTAPD");
			mIntent.putExtra("STATUS", "UNCONNECTED");
			Environment.setHostapd_status("UNCONNECTED");
		}
		else if(data[4] == 0x05){
			// Reply to getSN: bytes 5 to 14 hold a ten-character serial number.
			mIntent.putExtra("CMD", "HOSTAPD_SN");
			byte[] bsn = new byte[10];
			System.arraycopy(data, 5, bsn, 0, bsn.length);
			String sn = new String(bsn);
			
			// A non-zero SN is adopted when nothing is bound yet; if a different SN is already
			// bound, the bound one is written back so the device matches it.
			if(!"0000000000".equals(sn)){
				if((Environment.getSn_bind() == null) || (Environment.getSn_bind().isEmpty())){
					Environment.setSn_bind(sn);
				}
				else if(!Environment.getSn_bind().equals(sn)){
					try {
						sendSN(Environment.getSn_bind());
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			else{
				log.warn("==HostapdService SN :0000000000");
				// The device reports the all-zero SN, so the bound SN, if there is one, is written
				// back to it.
				if((Environment.getSn_bind() != null) && (!Environment.getSn_bind().isEmpty())){
					try {
						sendSN(Environment.getSn_bind());
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		else if(data[4] == 0){
			// Command 0 is the command byte sendSN writes, so this marks the reply to a set-SN
			// request.
			mIntent.putExtra("CMD", "HOSTAPD_SET_SN");
		}
		else{
			mIntent.putExtra("CMD", "UNKNOW");
		}
		// A broadcast goes out for every frame, including unknown commands; for the SN reply it
		// carries only CMD.
		context.sendBroadcast(mIntent);
	}

	private void tryConnect() {
		// Retries connect until it succeeds, and each attempt is bounded by
		// Constants.SOCKET_TIMEOUT. The SN request is sent once per new connection, and a failure
		// to send it is only logged.
		while(!isConnected()){
			if(!connect()){
				continue;
			}
			else{
				log.info("==HostapdService connected!!");
				try {
					getSN();			
				} catch (IOException e) {
					log.error(e.getMessage(), e);
				}
				break;
			}
		}
	}

    public boolean connect() {
    	boolean isOk = true;
    	try {
			// a closed socket cannot be reconnected
			if(client.isClosed()){
				client = new Socket();
			}
			client.connect(address, Constants.SOCKET_TIMEOUT);
			client.setTcpNoDelay(true);
		} catch (UnknownHostException e1) {
			isOk = false;
		} catch (IOException e1) {
			isOk = false;
			// a failed connect leaves the socket unusable, though isClosed() is still false
			close();
		}
    	return isOk;
	}
    
    public void getSN() throws IOException{
    	if (isConnected()) {
    		// The length 1 covers only the command 0x05, and the checksum is 0xFF - (0x01 + 0x05)
    		// = 0xF9, the same rule buildFrame uses.
    		byte[] cmd = {0x5A, 0x5A, 0x00, 0x01, 0x05, (byte) 0xF9};
			log.info("==HostapdService send:" + byte2HexStr(cmd,cmd.length));
			OutputStream out = client.getOutputStream();
			out.write(cmd);
			out.flush();
		}
		else{
			log.error("==HostapdService send:Client is null!!");
		}
    }
    
    public boolean sendSN(String sn) throws IOException{
    	boolean isOk = true;
    	if (isConnected()) {
    		if((sn == null) || (sn.isEmpty())){
    			isOk = false;
    		}
    		else{
    			byte[] ds = sn.getBytes();
    			// The length counts the command byte plus the SN bytes, so a ten-character SN
    			// gives 11 (0x0B).
    			int length = ds.length + 1;
    			byte[] head = {0x5A, 0x5A, 0x00, (byte)length, 0x00};
    			byte[] cmd = buildFrame(head, ds);
    			
    			log.info("==HostapdService send:" + byte2HexStr(cmd,cmd.length));
    			OutputStream out = client.getOutputStream();
    			out.write(cmd);
    			out.flush();
    		}
		}
    	else{
    		isOk = false;
			log.error("==HostapdService send:Client is null!!");
		}

    	return isOk;
    }
    
    synchronized public byte[] receive() throws IOException{
    	byte[] received = null;
    	if (isConnected()) {
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			int reqLen = 0;
			DataInputStream inputStream = new DataInputStream(client.getInputStream());
			byte[] head = new byte[4];			
			// a header split across reads is read whole: its first byte, then the other three
			if ((inputStream.read(head, 0, 1)) != -1) {
				inputStream.readFully(head, 1, 3);
				log.info("==HostapdService receive:" + byte2HexStr(head,head.length));

				if ((head[0] == 0x5A) && (head[1] == 0x5A) && (head[2] == 0x00)) {
					// The length byte is read unsigned, so 0x80 to 0xFF give 128 to 255. A bad
					// prefix leaves reqLen at 0, and receive then returns null.
					reqLen = bytesToInt(new byte[] { head[3] }, 0, 1);
				} else {
					log.error("==vdi receive:Error - protocol(5A 5A 00 len cmd CS) validate error.");
				}
			}
			if (reqLen != 0) {
				outStream.write(head);
				// One extra byte is read for the checksum. For example, the header 5A 5A 00 01 is
				// followed by two more bytes: the command and the checksum.
				int dataLen = reqLen + 1;
				byte[] datas = new byte[dataLen];
				// waits until cmd, payload and checksum have all arrived, and throws EOFException
				// when the stream ends first
				inputStream.readFully(datas);
				outStream.write(datas);
				received = outStream.toByteArray();
				outStream.close();
				log.info("==HostapdService receive:"+ byte2HexStr(received,received.length));
			}
		}
		else{
			log.error("==HostapdService send:Client is null!!");
		}

		return received;
    }
    
	public void close() {
		log.info("==HostapdService closed!");
		try {
			if(client != null){
				client.close();
			}
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		}
	}
	
    public boolean isConnected() {
		// A socket that has been closed still reports isConnected() true, so isClosed must be
		// checked as well.
		return ((client != null) && client.isConnected() && !client.isClosed());
	}
    
	private String byte2HexStr(byte[] b, int iLen) {
		StringBuilder sb = new StringBuilder();
		for (int n = 0; n < iLen; n++) {
			// For 0x5A this picks mChars[5] and mChars[10], giving "5A". Pairs are separated by
			// spaces, and the trailing space is trimmed.
			sb.append(mChars[(b[n] & 0xFF) >> 4]);
			sb.append(mChars[b[n] & 0x0F]);
			sb.append(' ');
		}
		return sb.toString().trim().toUpperCase(Locale.US);
	}
	
    private byte[] buildFrame (byte[] head, byte[] data){
		byte[] temp = null;
		if((head != null) && (data != null)){
			temp = new byte[head.length + data.length + 1];
			System.arraycopy(head, 0, temp, 0, head.length);
			System.arraycopy(data, 0, temp, head.length, data.length);
			int sum =0;
			// The sum starts at the length byte (index 3), skipping the 5A 5A 00 prefix, and adds
			// bytes as signed values. Only the low byte of 0xFF - sum is stored.
			for(int n=3; n<head.length; n++){
		    	sum += head[n];
		    }
			for(byte d : data){
				sum += d;
			}
			
			int cs = 0xff - sum ;
			temp[temp.length -1] = (byte) cs;
		}
		return temp;
	}
    
    private int bytesToInt(byte[] b, int s, int n) {
		int ret = 0;
		// Big-endian: the first byte gets the highest shift. With n = 1, as receive calls it, the
		// result is just the unsigned byte.
		int end = s + n;
		for (int i = s; i < end; i++) {
			n--;
			ret += (b[i] & 0xFF) << (8 * n);
		}

		return ret;
	}
}
