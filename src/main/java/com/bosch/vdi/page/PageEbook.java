/*
 * Drives the EBOOK page: it starts the learning app or offers to download it, and for
 * OPEN_DTC_SEARCH sends a user id and auth code back to the web page. It reuses the pair cached in
 * Environment when it belongs to the first history VDI and otherwise logs in to the backend with
 * that VDI's stored credentials. OAUTH_FAILED clears the cached pair and forces a fresh login.
 * Both login paths need network access and at least one history entry, and show a warning box when
 * either is missing.
 */
package com.bosch.vdi.page;

import com.bosch.vdi.message.WebLoginOauthReply;
import com.bosch.vdi.message.WebMsg;
import com.bosch.vdi.message.WebMsgReply;
import com.bosch.vdi.model.ServerLoginReply;
import com.bosch.vdi.model.VDIAddressInfo;
import com.bosch.vdi.service.LocalService;
import com.bosch.vdi.service.PageLogic;
import com.bosch.vdi.utils.Environment;
import com.bosch.vdi.utils.Constants;
import com.bosch.vdi.utils.JsonUtil;

import java.util.List;

import org.apache.log4j.Logger;

public class PageEbook extends PageLogic {
	Logger log = Logger.getLogger(PageEbook.class);

	/**
	 * Passed as the timeout to every backend login this page makes.
	 */
	private static int HTTP_TIMEOUT = 10000;
	public PageEbook(LocalService service) {
		super(service);
	}

	@Override
	public void onRecvMsgFromVDI(String msg) {
	}
	
	/**
	 * Logs in with the VDI's stored user name and password; a missing or empty user name or a
	 * nonzero ret shows the same confirm box, a null reply shows the same warning as having no
	 * network, and only ret 0 passes the auth code on.
	 */
	private void loginServer(VDIAddressInfo vdi) {
		if(vdi.getUser_name()!=null && !vdi.getUser_name().isEmpty()){
			ServerLoginReply reply = local.getBackendLinkMgr()
					.loginServer(vdi.getUser_name(), vdi.getUser_psw(),HTTP_TIMEOUT);
			
			if(reply == null) {
				local.showWebMsgBox(Constants.MSG_BOX_TYPE_WARN, "10000022", "10000045");
			}else {
				if(reply.getRet()==0) {
					loginWebReply(vdi.getUser_name(), reply.getAuthcode());
				}
				else {
					local.showWebMsgBox(Constants.MSG_BOX_TYPE_CONFIRM, "10000022", "10000206",50);				
				}							
			}
			
		}else {
			local.showWebMsgBox(Constants.MSG_BOX_TYPE_CONFIRM, "10000022", "10000206",50);
		}
	}
	
	/**
	 * Sends through local.sendMsg rather than this page's sendMsgToWeb override, with result 0 and
	 * the auth code as the token.
	 */
	private void loginWebReply(String userId, String authcode) {
		WebLoginOauthReply reply = new WebLoginOauthReply();
		reply.setResult(0);
		reply.setPage("EBOOK");
		reply.setCommand("OPEN_DTC_SEARCH");
		reply.setUserId(userId);
		reply.setToken(authcode);
		
		local.sendMsg(reply);
	}
	
	@Override
	public void onRecvMsgFromWeb(String msg) {
		WebMsg webMsg = JsonUtil.fromJson(msg, WebMsg.class);
		// Breakable block: each matched command ends with break, and an unmatched command falls
		// out with no reply or log.
		do {
			if( "START_LEARNING".equals(webMsg.getCommand()) ){
				if(!local.getOsenvironment().startLearningApp()){
					WebMsgReply newMsg = new WebMsgReply();
					newMsg.setPage("EBOOK");
					newMsg.setCommand("DOWNLOAD_LEARNING_APP");
					newMsg.setMsg(Environment.getInstance().getLanguageContent("10000205"));
					
					local.sendMsg(newMsg);
				}
				break;
			}
			
			if( "DOWNLOAD_LEARNING_APP".equals(webMsg.getCommand()) ){
				local.getOsenvironment().downloadLearningApp();
				break;
			}
			
			if( "OPEN_DTC_SEARCH".equals(webMsg.getCommand()) ){
				if(local.getOsenvironment().isNetworkEnable()){
					
					VDIAddressInfo vdi_last = null;
					// Only the first history entry is used; a null or empty list leads to the
					// 10000204 warning.
					List<VDIAddressInfo> infos = local.getLocalStorage().getHistoryVDIs();
					if(infos!=null && infos.size()>0){
						vdi_last = infos.get(0);
					}
					if(vdi_last!=null) {
						// The cached code is reused only when the cached user id equals that
						// entry's user name and the code is non-empty; any other case logs in
						// again.
						if(Environment.getInstance().getUserId()!=null 
								&& Environment.getInstance().getUserId().equals(vdi_last.getUser_name())) {
							
							if(Environment.getInstance().getAuthCode()!=null 
							&& !Environment.getInstance().getAuthCode().isEmpty()) {
								loginWebReply(Environment.getInstance().getUserId(), 
										Environment.getInstance().getAuthCode());
							}else {
								loginServer(vdi_last);
							}
							
						}else {
							loginServer(vdi_last);
						}
					}else {
						local.showWebMsgBox(Constants.MSG_BOX_TYPE_WARN, "10000022", "10000204");
					}
				}
				else {
					local.showWebMsgBox(Constants.MSG_BOX_TYPE_WARN, "10000022", "10000045");
					break;
				}
				
				break;
			}
			
			if("OAUTH_FAILED".equals(webMsg.getCommand())){
				// Cleared before the re-login, so a later OPEN_DTC_SEARCH cannot reuse the
				// rejected code unless it is stored again.
				Environment.getInstance().setUserId(null);
				Environment.getInstance().setAuthCode(null);
				
				if(local.getOsenvironment().isNetworkEnable()){
					
					VDIAddressInfo vdi_last = null;
					List<VDIAddressInfo> infos = local.getLocalStorage().getHistoryVDIs();
					if(infos!=null && infos.size()>0){
						vdi_last = infos.get(0);
					}
					if(vdi_last!=null) {
								
						loginServer(vdi_last);
						
					}else {
						local.showWebMsgBox(Constants.MSG_BOX_TYPE_WARN, "10000022", "10000204");
					}
				}
				else {
					local.showWebMsgBox(Constants.MSG_BOX_TYPE_WARN, "10000022", "10000045");
					break;
				}
				break;
			}

		}while(false);
		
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
