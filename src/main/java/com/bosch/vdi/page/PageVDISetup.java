package com.bosch.vdi.page;

import com.bosch.vdi.message.WebVdiSetup;
import com.bosch.vdi.message.WebVdiSetupOpenReply;
import com.bosch.vdi.service.LocalService;
import com.bosch.vdi.service.PageLogic;
import com.bosch.vdi.utils.JsonUtil;

import org.apache.log4j.Logger;

public class PageVDISetup extends PageLogic {
    Logger log = Logger.getLogger(PageVDISetup.class);
	protected String sn = null;
	
	private PageVDISetup currentPage = null;
	
	private SubVDIAbout subAbout = null;
	private SubVDIActive subActive = null;
	private SubVDIUpdate subUpdate = null;
	private SubVDIRecover subRecover = null;

	public PageVDISetup(LocalService local) {
		super(local);
	}
	
	public String getSn() {
		return sn;
	}

	public void onPageClose(WebVdiSetup setup) {
		if (currentPage != this) {
			currentPage.onPageClose(setup);
		}
	}

	public void onPageOpen(WebVdiSetup setup) {
		WebVdiSetupOpenReply reply = new WebVdiSetupOpenReply();
		reply.setCommand("OPEN_REPLY");
		reply.setPage("VDISETUP");
		reply.setSn(setup.getSn());
		if (local.getVDILinkService().getCurrentVDI() != null && setup.getSn().equals(local.getVDILinkService().getCurrentVDI().getSn())) {
			reply.setConnected(local.getVDILinkService().getCurrentVDI().getConnect_status());
		}
		sendMsgToWeb(reply);
	}

	@Override
	public void onRecvMsgFromVDI(String msg) {
	}

	@Override
	public void onRecvMsgFromWeb(String msg) {
		WebVdiSetup setup = JsonUtil.fromJson(msg, WebVdiSetup.class);
		setSn(setup.getSn());
		if ("VDIUPDATE".equals(setup.getSubpage())) {
			if (subUpdate == null) {
				subUpdate = new SubVDIUpdate(local);
			}
			currentPage = subUpdate;
		}
		else if ("VDIACTIVE".equals(setup.getSubpage())) {
			if (subActive == null) {
				subActive = new SubVDIActive(local);
			}
			currentPage = subActive;
		}
		else if ("VDIRECOVER".equals(setup.getSubpage())) {
			if (subRecover == null) {
				subRecover = new SubVDIRecover(local);
			}
			currentPage = subRecover;
		}
		else if ("VDIABOUT".equals(setup.getSubpage())) {
			if (subAbout == null) {
				subAbout = new SubVDIAbout(local);
			}
			currentPage = subAbout;
		}
		else if ("OPEN".equals(setup.getCommand()) && setup.getSubpage().isEmpty()) {
			currentPage = this;
		}
		else if ("CLOSE".equals(setup.getCommand()) && setup.getSubpage().isEmpty()) {
			currentPage = this;
		}
		else {
			log.info("==PageVDISetup - unknow subpage when handleMsg!");
			return;
		}
		if ("OPEN".equals(setup.getCommand())) {
			currentPage.onPageOpen(setup);
		}
		else if ("CLOSE".equals(setup.getCommand())) {
			currentPage.onPageClose(setup);
		}
		else {
			currentPage.onRecvMsgFromWeb(msg);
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

	public void setSn(String sn) {
		this.sn = sn;
	}
}
