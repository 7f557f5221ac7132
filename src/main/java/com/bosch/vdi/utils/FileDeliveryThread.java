/*
 * Sends one file to ip:port through a SocketClient on its own thread and logs the outcome. A
 * failed first connect is retried once with the same client, and the client is closed on every
 * path, including when both connects fail.
 */
package com.bosch.vdi.utils;

import com.bosch.vdi.communication.SocketClient;

import org.apache.log4j.Logger;

public class FileDeliveryThread extends Thread {
	
	private Logger log = Logger.getLogger(getClass());
	
	private String filePath;
	private String ip;
	private int port;
	
	public FileDeliveryThread(String filePath, String ip, int port) {
		this.filePath = filePath;
		this.ip = ip;
		this.port = port;
	}

	@Override
	public void run() {
		SocketClient sc = new SocketClient(this.ip, this.port);
		if (sc.connect()) {
			log.info("@@Start Send File:" + this.filePath);
			if (sc.sendFile(this.filePath)) {
				log.info("@@Send File Success:" + this.filePath);
			} else {
				log.error("@@Send File Error:" + this.filePath);
			}
		} else {
			log.error("@@Send File Error:SocketClient connect failed!!");
			// Second and last attempt, made with no delay after the first.
			if (sc.connect()) {
				log.info("@@Start Send File:" + this.filePath);
				if (sc.sendFile(this.filePath)) {
					log.info("@@Send File Success:" + this.filePath);
				} else {
					log.error("@@Send File Error:" + this.filePath);
				}
			} else {
				log.error("@@Send File Error:SocketClient connect failed!!");
			}
		}
		sc.close();
	}

}
