package com.bosch.vdi.page;

import com.bosch.vdi.message.WebLanguageReply;
import com.bosch.vdi.message.WebMsg;
import com.bosch.vdi.message.WebMsgReply;
import com.bosch.vdi.message.WebVdiAboutOpenReply;
import com.bosch.vdi.message.WebVdiSetup;
import com.bosch.vdi.model.VDIAddressInfo;
import com.bosch.vdi.model.VDIInfo;
import com.bosch.vdi.model.VdiAboutEditRequest;
import com.bosch.vdi.model.VdiResponse;
import com.bosch.vdi.service.LocalService;
import com.bosch.vdi.utils.Constants;
import com.bosch.vdi.utils.Environment;
import com.bosch.vdi.utils.JsonUtil;

public class SubVDIAbout extends PageVDISetup {
	public SubVDIAbout(LocalService local) {
		super(local);
		
		local.getVDILinkService().RegisterRecall("ABOUT_REPLY", this);
		local.getVDILinkService().RegisterRecall("ABOUT_EDIT_REPLY", this);
	}

	@Override
	public void onPageClose(WebVdiSetup setup) {
	}

	@Override
	public void onPageOpen(WebVdiSetup setup) {
		WebVdiAboutOpenReply reply = new WebVdiAboutOpenReply();
		reply.setPage("VDISETUP");
		reply.setSubpage("VDIABOUT");
		reply.setCommand("OPEN_REPLY");
		VDIAddressInfo vdiAddressInfo = new VDIAddressInfo();
		VDIInfo vdiInfo = new VDIInfo();
		local.getLocalStorage().getVDI(setup.getSn(), vdiAddressInfo, vdiInfo);
		reply.setFw_version(vdiInfo.getInfo_fw());
		reply.setOs_version(vdiInfo.getInfo_os());
		reply.setSw_version(vdiInfo.getInfo_sw());
		reply.setHw_version(vdiInfo.getInfo_hw());
		reply.setDevice_type(vdiInfo.getInstrument_type());
		reply.setProduct_type(vdiInfo.getMachine_type());
		reply.setContact_person(vdiInfo.getContact_person());
		reply.setContact_phone(vdiInfo.getContact_phone());
		reply.setWorkshop_name(vdiInfo.getWorkshop_name());
		reply.setWorkshop_code(vdiInfo.getWorkshop_code());
		reply.setWorkshop_address(vdiInfo.getWorkshop_address());
		reply.setRemark(vdiInfo.getRemark());
		reply.setSn(setup.getSn());
		reply.setHistory(local.getLocalStorage().getHistoryVDIs());
		reply.setResult(0);
		sendMsgToWeb(reply);

		WebLanguageReply langReply = new WebLanguageReply();
		langReply.setPage("VDISETUP");
		langReply.setSubpage("VDIABOUT");
		langReply.setCommand("LANGUAGE_REPLY");
		langReply.setLanguage(Environment.getInstance().getLanguage_code());
		langReply.setLanguageList(Environment.getInstance().getLanguageList());
		sendMsgToWeb(langReply);
	}

	@Override
	public void onRecvMsgFromVDI(String msg) {
		VdiResponse response = JsonUtil.fromJson(msg, VdiResponse.class);
		if ("ABOUT_EDIT_REPLY".equals(response.getCommand())) {
			if (response.getResult() != 0) {
				local.getLocalStorage().updateAbout(local.getVDILinkService().getCurrentVDI().getSn(), "", "", "", "");
			}
		}
	}

	@Override
	public void onRecvMsgFromWeb(String msg) {
		WebVdiSetup setup = JsonUtil.fromJson(msg, WebVdiSetup.class);
		setSn(setup.getSn());
		if ("OPEN".equals(setup.getCommand())) {
			onPageOpen(setup);
		}
		else if ("CLOSE".equals(setup.getCommand())) {
			onPageClose(setup);
		}
		else if ("ABOUT_EDIT".equals(setup.getCommand())) {
			onAboutEdit(setup);
		}
		else if ("LANGUAGE_SAVE".equals(setup.getCommand())) {
			onLanguageSave(setup);
		}
		else {
			log.info("=Undefined command: " + setup.getCommand() + " in SubVDIAbout!");
		}
	}
	
	private void onAboutEdit(WebVdiSetup setup) {
		if (setup.getSn().equals(local.getVDILinkService().getCurrentVDI().getSn()) && local.getVDILinkService().getCurrentVDI().getConnect_status()) {
			VdiAboutEditRequest req = new VdiAboutEditRequest();
			req.setCommand("ABOUT_EDIT");
			req.setContact_person(setup.getParameters().get("person").toString());
			req.setContact_number(setup.getParameters().get("phone").toString());
			req.setWorkshop_name(setup.getParameters().get("name").toString());
			req.setWorkshop_code(setup.getParameters().get("code").toString());
			req.setWorkshop_address(setup.getParameters().get("address").toString());
			req.setRemark(setup.getParameters().get("remark").toString());
			sendMsgToVDI(req);
			local.getLocalStorage().updateAbout(setup.getSn(), req.getWorkshop_name(), req.getWorkshop_code(), req.getWorkshop_address(), req.getRemark());
		}
		else {
			local.showWebMsgBox(Constants.MSG_BOX_TYPE_HINT, "10000022", "10000026");
		}
	}
	
	@Override
	public int sendMsgToWeb(Object msg) {
		return super.sendMsgToWeb(msg);
	}

	public void onLanguageSave(WebMsg message) {
		String code = (String) message.getParameters().get("language");
		Environment.getInstance().setLanguage_code(code);

		WebMsgReply reply = new WebMsgReply();
		reply.setPage("VDISETUP");
		reply.setSubpage("VDIABOUT");
		reply.setCommand("LANGUAGE_SAVE_REPLY");
		reply.setResult(0);
		sendMsgToWeb(reply);
	}
}
