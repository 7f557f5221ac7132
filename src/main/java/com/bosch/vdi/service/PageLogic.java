/*
 * Base for the page handlers LocalService creates: subclasses override the receive hooks, which do
 * nothing here, and send to the web through LocalService or to the VDI as JSON.
 */
package com.bosch.vdi.service;

import com.bosch.vdi.utils.JsonUtil;

public abstract class PageLogic {
	protected LocalService local;

	public PageLogic(LocalService local) {
		this.local = local;
	}

	public void onRecvMsgFromWeb(String msg) {
	}

	public void onRecvMsgFromVDI(String msg) {
	}

	public int sendMsgToWeb(Object data) {
		local.sendMsg(data);
		return 0;
	}

	public boolean sendMsgToVDI(Object data) {
		String json = JsonUtil.toJson(data);
		return local.getVDILinkService().sendMsg(json);
	}
}
