package com.bosch.vdi.blackBox;

import com.bosch.vdi.utils.Environment;

import org.apache.log4j.Logger;

/**
 * Single instance that keeps the black-box folder. No uploader is set up yet, so getUploader
 * returns null.
 */
public class BlackBoxMain {
	private static BlackBoxMain instance = null;
	Logger log = Logger.getLogger(BlackBoxMain.class);
	private String folder = null;
	private BlackBoxUploader uploader = null;

	private BlackBoxMain() {
	}

	public static synchronized BlackBoxMain getInstance() {
		if (instance == null) {
			instance = new BlackBoxMain();
		}
		return instance;
	}

	public void launch() {
		folder = Environment.getInstance().getBlackboxFolder();
		log.info("==BlackBoxMain - launch:" + folder);
	}

	public void destroy() {
		log.info("==BlackBoxMain - destroy");
		uploader = null;
	}

	public BlackBoxUploader getUploader() {
		return uploader;
	}
}
