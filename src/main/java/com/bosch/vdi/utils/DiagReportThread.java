/*
 * Fetches a diagnostic image from a remote host over one TCP connection and saves it locally. run
 * opens the socket, sends a request header with the token and the UTF-8 length of filePath, then
 * the path itself, and calls receive. receive waits for a reply header, copies exactly the
 * announced number of bytes into a file, and hands that file to the OS environment. After a
 * successful receive, run sends a two-byte closing marker, and the socket is closed at the end of
 * run in every case.
 */
package com.bosch.vdi.utils;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.log4j.Logger;

public class DiagReportThread  extends Thread {

	Logger log = Logger.getLogger(this.getClass());
	
	/**
	 * Set by connect and used by receive and run; run nulls it after closing.
	 */
	private Socket client = null;
	private String filePath;
	private String saveDir;
	private String host;
	private int port;
	private String token;
		
	public DiagReportThread(String filePath, String saveDir, String host, int port, String token) {
		this.filePath = filePath;
		this.saveDir = saveDir;
		this.host = host;
		this.port = port;
		this.token = token;
	}
	
	/**
	 * Takes the text after the last '/', e.g. "logs/diag/report.png" gives "report.png"; a path
	 * with no '/' is returned whole.
	 */
	private String getFileName() {
		String[] arr = filePath.split("/");
		return arr[arr.length - 1];
	}
	
	/**
	 * Reads four bytes as a signed big-endian int: 00 00 10 00 gives 4096, and a first byte of
	 * 0x80 or more gives a negative value, which receive rejects.
	 */
	private int hexHighLow(byte[] value) {
		if (value == null) return -1;
		return ByteBuffer.wrap(value).order(ByteOrder.BIG_ENDIAN).getInt();
	}
	
	public boolean connect() {
		boolean result = false;
		try {
			client = new Socket(host, port);
			log.info("==DiagReportThread connected to VDI!");
			result = true;
		}catch (UnknownHostException e) {
			log.error(e.getMessage(), e);
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		}
		return result;
	}
	
	public void receive() throws IOException {
		int imageLength = 0;
		DataInputStream dis = new DataInputStream(client.getInputStream());
		byte[] pHead = new byte[6];
		// A valid header is FF 02 followed by a 4-byte big-endian length. Other headers are logged
		// and skipped. A header split across reads is read whole, and end of stream before a
		// whole header throws, so no file is saved.
		while (true) {
			if (dis.read(pHead, 0, 1) == -1) throw new EOFException("==DiagReportThread receive:Stream ended before the image header.");
			else {
				dis.readFully(pHead, 1, 5);
				log.info("==DiagReportThread receive:" + pHead[0] + "," + pHead[1] + "," + pHead[2] + "," + pHead[3] + "," + pHead[4] + "," + pHead[5] + ",");
				if (pHead[0] == -1 && pHead[1] == 2) {
					byte[] imgLen = {pHead[2], pHead[3], pHead[4], pHead[5]};
					imageLength = hexHighLow(imgLen);
					break;
				}else {
					log.error("==DiagReportThread receive:Error - protocol(FF 02 xx xx xx xx) validate error.");
				}
			}
		}
		log.info("==DiagReportThread receive:Image length=" + imageLength);
		
		if (imageLength < 0) {
			throw new IOException("==DiagReportThread receive:Invalid image length=" + imageLength);
		}
		
		// saveDir is joined to the name with no separator, so it must already end with one; a zero
		// length still creates an empty file and reports it.
		FileOutputStream out = new FileOutputStream(new File(saveDir + getFileName()));
		try {
			byte[] buffer = new byte[8192];
			int index = 0;
			int readLen = 0;		
			while (index != imageLength) {
				// Each read asks for at most 8192 bytes and never more than is still owed, so no
				// byte past the image is consumed.
				readLen = dis.read(buffer, 0, Math.min(buffer.length, imageLength - index));
				if (readLen == -1) {
					throw new IOException("==DiagReportThread receive:Stream ended before image was complete.");
				}
				out.write(buffer, 0, readLen);
				index += readLen;
			}
		} finally {
			out.close();
		}
		Environment.getInstance().getOSEnvironment().writePicture(saveDir, getFileName());
	}
	
	@Override
	public void run() {
		// Nothing is sent unless the socket opened and the token is non-empty.
		if (connect() && token!=null && token.length()>0) {
			try {
				// 42个字节 标志位(2字节FF01) + token(36字节) + 文件路径长度(4字节)
				byte[] head = new byte[42];
				head[0] = -1;
				head[1] = 0x01;
				// 填充token
				byte[] elements = token.getBytes();
				// Token bytes start at offset 2, so the 42-byte layout holds only for tokens of up
				// to 36 bytes; shorter ones leave zero bytes before the length.
				for (int i = 0; i < elements.length; i++) {head[i + 2] = elements[i];}
				// 计算文件路径编码后的长度
				int len = filePath.getBytes("UTF-8").length;//utf-8编码
				// 计算文件路径长度用于占用4个字节
				byte[] bLen = new byte[4];
				// Fills the length big-endian from the last slot back: 300 becomes 00 00 01 2C.
				for (int i = bLen.length - 1; i >=0; i--) {
					bLen[i] = (byte) (len&0xff);
					len = len >> 8;
				}
				// 填充文件路径长度
				for (int i = 0; i < 4; i++) {head[i + 38] = bLen[i];}
				// 发送数据:协议头 + 文件路径
				OutputStream out = client.getOutputStream();
				out.write(CommonUtil.byteMerger(head, filePath.getBytes("UTF-8")));
				// If receive throws, the closing marker is skipped and control goes straight to
				// closing the socket.
				receive();
				byte[] over = {-1, 3};
	            out.write(over);
	            out.flush();
	            out.close();
			}catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (client != null) {
			try {
				client.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			client = null;
		}
	}

}
