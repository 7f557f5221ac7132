package com.bosch.vdi.page;

import com.bosch.vdi.message.WebAppAboutReply;
import com.bosch.vdi.message.WebMsg;
import com.bosch.vdi.message.WebMsgBoxProgress;
import com.bosch.vdi.message.WebMsgReply;
import com.bosch.vdi.model.ServerCheckAppUpdateReply;
import com.bosch.vdi.service.LocalService;
import com.bosch.vdi.service.PageLogic;
import com.bosch.vdi.utils.AppUpdateThread;
import com.bosch.vdi.utils.CommonUtil;
import com.bosch.vdi.utils.Environment;
import com.bosch.vdi.utils.JsonUtil;

import org.apache.log4j.Logger;

public class PageAPPSetup extends PageLogic {
	Logger log = Logger.getLogger(PageAPPSetup.class);

	/**
	 * Latest update-check result; written by CheckThread, read by the download and install
	 * handlers, and null until a check returns one.
	 */
	private ServerCheckAppUpdateReply appUpdateReply = null;
	private AppUpdateThread download = null;
	/**
	 * Runs the update check off the calling thread so onPageOpen returns right after sending the
	 * about reply.
	 */
	private class CheckThread extends Thread {

		public CheckThread() {

		}

		@Override
		public void run() {
			appUpdateReply = local.getBackendLinkMgr().checkAppUpdate(
					local.getOsenvironment().getPlatformType());

			if (appUpdateReply != null) {
				String strMsg = "";
				// The do/while(false) is a breakable block: it ends on an empty download list, and
				// only the first list entry is compared.
				do {
					if (appUpdateReply.getDownlist().isEmpty()) {
						break;
					}
					// Only a positive compareVersion result (backend version first, installed
					// version second) fills strMsg, using language entry 10000106 as the format
					// for the backend version; otherwise strMsg stays empty and nothing is sent.
					if (CommonUtil.compareVersion(appUpdateReply.getDownlist()
							.get(0).getVersion(), local.getOsenvironment()
							.getAppVersion()) > 0) {
						strMsg = String
								.format(Environment.getInstance()
										.getLanguageContent("10000106"),
										appUpdateReply.getDownlist().get(0)
												.getVersion());
						break;
					}
				} while (false);

				// Only report when a newer version is available.
				if (!strMsg.isEmpty()) {
					WebMsgReply webMsg = new WebMsgReply();
					webMsg.setPage("APPSETUP");
					webMsg.setCommand("APP_UPDATES_REPLY");
					webMsg.setResult(0);
					webMsg.setMsg(strMsg);

					sendMsgToWeb(webMsg);
				}
			}

		}
	}

	public PageAPPSetup(LocalService service) {
		super(service);
	}

	private void checkUpgrade() {
		appUpdateReply = local.getBackendLinkMgr().checkAppUpdate(
				local.getOsenvironment().getPlatformType());

		if (appUpdateReply != null) {
			String strMsg = "";
			do {
				if (appUpdateReply.getDownlist().isEmpty()) {
					break;
				}
				// Compare the backend version with the installed one
				if (CommonUtil.compareVersion(appUpdateReply.getDownlist()
						.get(0).getVersion(), local.getOsenvironment()
						.getAppVersion()) > 0) {
					strMsg = String.format(Environment.getInstance()
							.getLanguageContent("10000106"), appUpdateReply
							.getDownlist().get(0).getVersion());
					break;
				}
			} while (false);

			// Only report when a newer version is available.
			if (!strMsg.isEmpty()) {
				WebMsgBoxProgress webMsg = new WebMsgBoxProgress();
				webMsg.setPage("APPSETUP");
				webMsg.setCommand("APP_UPDATES_REPLY");

				webMsg.setMsg(strMsg);
				sendMsgToWeb(webMsg);
			}
		}
	}

	/**
	 * Uses whatever reply the last check stored; each DOWNLOAD starts a new thread and replaces
	 * the download reference.
	 */
	private void onDownloadApp(String json) {
		download = new AppUpdateThread(local, appUpdateReply,
				"APPSETUP");
		download.start();
	}

	private void onInstallApp(String json) {
		if (appUpdateReply != null) {
			// The local name is the text after the last '/' of the first entry's URL, appended to
			// the download folder: "a/b/c.bin" gives folder + "c.bin", and a URL with no '/' is
			// used whole since lastIndexOf returns -1.
			String filePath = appUpdateReply.getDownlist().get(0).getFileurl();
			String fileName = Environment.getInstance().getAppDownloadFolder()
					+ filePath.substring(filePath.lastIndexOf('/') + 1);

			local.getOsenvironment().installApp(fileName);
		}
	}

	public void onPageClose(WebMsg msg) {

	}

	public void onPageOpen(WebMsg msg) {
		WebAppAboutReply webMsg = new WebAppAboutReply();
		webMsg.setCommand("DISPLAY_ABOUT_REPLY");
		webMsg.setPage("APPSETUP");
		webMsg.setResult(0);
		webMsg.setName(Environment.getInstance().getLanguageContent("10000180"));
		webMsg.setCopyright(Environment.getInstance().getLanguageContent(
				"10000181"));
		webMsg.setCurrent_version(local.getOsenvironment().getAppVersion());
		sendMsgToWeb(webMsg);

		// Started after the about reply is sent, so the page shows version details without waiting
		// for the backend.
		CheckThread ck = new CheckThread();
		ck.start();
	}

	@Override
	public void onRecvMsgFromVDI(String msg) {

	}

	@Override
	public void onRecvMsgFromWeb(String msg) {
		WebMsg webMsg = JsonUtil.fromJson(msg, WebMsg.class);
		if ("OPEN".equals(webMsg.getCommand())) { // Open Page
			onPageOpen(webMsg);
		} else if ("CLOSE".equals(webMsg.getCommand())) { // Close Page
			onPageClose(webMsg);
		} else if (webMsg.getCommand().equals(
				"DOWNLOAD")) {
			onDownloadApp(msg);
		} else if (webMsg.getCommand().equals(
				"INSTALL")) {
			onInstallApp(msg);
		} else {
			log.info("=Undefined command: " + webMsg.getCommand()
					+ " in PageAPPSetup!");
		}
	}

	@Override
	public boolean sendMsgToVDI(Object msg) {
		return super.sendMsgToVDI(msg);
	}

	@Override
	public int sendMsgToWeb(Object msg) {
		return super.sendMsgToWeb(msg);
	}

}
