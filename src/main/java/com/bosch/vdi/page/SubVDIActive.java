/*
 * Handles the activation sub-page of the VDI setup web page. Web commands arrive as JSON in
 * onRecvMsgFromWeb and are routed by their command field. Each handler looks up the device by
 * serial number in local storage before it contacts the backend server. Register and activate both
 * call the private activate step, which logs in, fetches a license file location, downloads the
 * file and returns it Base64-encoded with its MD5 written into a caller-supplied array. The
 * resulting request is stored through updateToVdi and forwarded to the VDI only when that device
 * is the current, connected one, while the web page gets a reply tagged with this page and
 * subpage.
 */
package com.bosch.vdi.page;

import static com.bosch.vdi.service.BackendLinkMgr.formValue;

import com.bosch.vdi.communication.HttpClient;
import com.bosch.vdi.message.WebMsgReply;
import com.bosch.vdi.message.WebVdiActivate;
import com.bosch.vdi.message.WebVdiActivateReply;
import com.bosch.vdi.message.WebVdiChangePwd;
import com.bosch.vdi.message.WebVdiForgetPwd;
import com.bosch.vdi.message.WebVdiRegister;
import com.bosch.vdi.message.WebVdiSetup;
import com.bosch.vdi.model.ServerCheckSNReply;
import com.bosch.vdi.model.ServerGetLicenseInfoReply;
import com.bosch.vdi.model.ServerLoginReply;
import com.bosch.vdi.model.ServerReply;
import com.bosch.vdi.model.VDIAddressInfo;
import com.bosch.vdi.model.VDIInfo;
import com.bosch.vdi.model.VdiActivateRequest;
import com.bosch.vdi.model.VdiRegisterRequest;
import com.bosch.vdi.service.LocalService;
import com.bosch.vdi.storage.TableActivate;
import com.bosch.vdi.utils.CommonUtil;
import com.bosch.vdi.utils.Environment;
import com.bosch.vdi.utils.JsonUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

public class SubVDIActive extends PageVDISetup {
	/**
	 * Read once per instance when it is constructed; it is the prefix that the backend's relative
	 * license file URL is appended to in activate.
	 */
	private String license_url = Environment.getInstance().getKeyValue("license_url");
	
	public SubVDIActive(LocalService ls) {
		super(ls);
	}
	
	/**
	 * Returns the Base64 license text, or null on any failure, in which case licenseMD5 is left
	 * untouched. Login uses the credentials already set on localVDIInfo, so callers must fill user
	 * name and password first. A login or parse failure shows a message box, but a null or empty
	 * license info string returns null silently.
	 */
	private String activate(VDIAddressInfo localVDIInfo, VDIInfo vdi, byte[] licenseMD5) {
		String license = null;
		//Login to the backend server
		ServerLoginReply loginReply = local.getBackendLinkMgr().loginServer(localVDIInfo.getUser_name(), localVDIInfo.getUser_psw());
		if(loginReply != null) {
			if(loginReply.getRet() != 0) {
				local.showWebMsgBox(1, "10000022", loginReply.getMsg());
			}else {
				String licenseInfo = local.getBackendLinkMgr().GetLicenseFileUrl(localVDIInfo, vdi, true);
				if(licenseInfo != null && !licenseInfo.isEmpty()) {
					ServerGetLicenseInfoReply licenseInfoReply = (ServerGetLicenseInfoReply)JsonUtil.fromJson(licenseInfo, ServerGetLicenseInfoReply.class);
					if(licenseInfoReply != null) {
						if(licenseInfoReply.getRet() != 0) {
							local.showWebMsgBox(1, "10000022", licenseInfoReply.getMsg());
						}else {
							// The address info, including the credentials just used, is persisted
							// once the backend accepts the license request, before the download is
							// attempted, so it stays saved even if the download then fails.
							local.getLocalStorage().updateVDIAdressInfo(localVDIInfo);
							
							// Drops the first character of the returned path before joining, e.g.
							// "/lic/a.bin" becomes "lic/a.bin" after license_url.
							String realLicenseUrl = licenseInfoReply.getFileurl().substring(1);
							String fullLicenseUrl = license_url + realLicenseUrl;
							byte[] buffer = new byte[32768];
							// The buffer size, the maximum length and the accepted length are all
							// 32768, so the download counts only when it fills the buffer exactly.
							// The expected MD5 is passed along to the download call.
							int downloadLength = new HttpClient().DownLoadLicense(fullLicenseUrl, buffer, 32768, licenseInfoReply.getMd5());
							if(downloadLength == 32768) {
								// Copies as many bytes as licenseMD5 holds (32 from both callers),
								// so the reply's md5 string must encode to at least that many
								// bytes.
								System.arraycopy(licenseInfoReply.getMd5().getBytes(), 0, licenseMD5, 0, licenseMD5.length);
								// The whole buffer is encoded without line chunking, so 32768
								// bytes always give a 43692-character string (10923 groups of 4).
								license = new String(Base64.encodeBase64(buffer));
							}
						}
					}else {
						local.showWebMsgBox(1, "10000022", "10000045");
					}
				}
			}
		}else {
			local.showWebMsgBox(1, "10000022", "10000045");
		}
		
		return license;
	}
	
	/**
	 * Copies the web form's contact fields into the request sent to the VDI. Either argument being
	 * null leaves the request unchanged. The user's own name and password are not copied here;
	 * user and password get fixed values instead.
	 */
	private void fillVdiRegisterRequest(WebVdiRegister webRegister, VdiRegisterRequest vdiRegister) {
		if(null != webRegister && null != vdiRegister) {
			vdiRegister.setAddress(webRegister.getRegAddress());
			vdiRegister.setCity(webRegister.getRegCity());
			vdiRegister.setCompany(webRegister.getRegCompany());
			vdiRegister.setCountry(webRegister.getRegCountry());
			vdiRegister.setEmail(webRegister.getRegEmail());
			vdiRegister.setFax(webRegister.getRegFax());
			vdiRegister.setFirstname(webRegister.getRegFirstName());
			vdiRegister.setLastname(webRegister.getRegLastName());
			vdiRegister.setMobile(webRegister.getRegMobile());
			vdiRegister.setPassword("YOUR_PASSWORD");
			vdiRegister.setPostcode(webRegister.getRegPostcode());
			vdiRegister.setProvince(webRegister.getRegProvince());
			vdiRegister.setTelephone(webRegister.getRegTelephone());
			vdiRegister.setUser("CAPP");
			vdiRegister.setSn(webRegister.getSn());
		}
	}
	
	/**
	 * Activates an already registered device. The stored VDI must have a non-empty vdi_dsn, and
	 * the web form's activation credentials replace the stored ones before the license is fetched.
	 */
	private void onActivate(String msg) {
		WebVdiActivate webActivate = (WebVdiActivate)JsonUtil.fromJson(msg, WebVdiActivate.class);
		if(webActivate != null) {
			VDIAddressInfo localVdiInfo = new VDIAddressInfo();
			VDIInfo vdi = new VDIInfo();
			if(local.getLocalStorage().getVDI(webActivate.getSn(), localVdiInfo, vdi)) {
				if(vdi.getVdi_dsn() == null || vdi.getVdi_dsn().isEmpty()) {
					local.showWebMsgBox(1, "10000022", "10000192");
				}else {
					localVdiInfo.setUser_name(webActivate.getActUsername());
					localVdiInfo.setUser_psw(webActivate.getActPassword());
					
					// Out-parameter that activate fills with the license MD5 only when it
					// succeeds.
					byte[] licenseMD5 = new byte[32];
					String license = activate(localVdiInfo, vdi, licenseMD5);
					if(license == null || license.isEmpty()) {
						replyWebMsg("ACTIVE_REPLY", Environment.getInstance().getLanguageContent("10000128"), 2005);
						log.info("==LocalService - onActivate: License is NULL!");
					}else {
						VdiActivateRequest activate = new VdiActivateRequest("ACTIVATE");
						activate.setUser("CAPP");
						activate.setPassword("YOUR_PASSWORD");
						activate.setLicense(license);
						activate.setLicense_md5(new String(licenseMD5));
						
						// If a REGISTER item is still queued for this serial number, that item is
						// reused and re-sent with the new license, so the VDI gets a single
						// REGISTER carrying the license instead of a separate ACTIVATE.
						List<TableActivate> waitingItems = local.getLocalStorage().getActivateItems(webActivate.getSn());
						TableActivate registerItem = null;
						for(TableActivate ta : waitingItems) {
							if(ta.getCommand().equals("REGISTER")) {
								registerItem = ta;
								break;
							}
						}
						if(null == registerItem) {	//If don't include REGISTER item
							updateToVdi(webActivate.getSn(), activate.getCommand(), activate);
						}else {
							// The stored content was written by updateToVdi as JSON of a
							// VdiRegisterRequest, so it parses back into the same type.
							VdiRegisterRequest vdiRegister = (VdiRegisterRequest)JsonUtil.fromJson(registerItem.getContent(), VdiRegisterRequest.class);
							vdiRegister.setPassword(activate.getPassword());
							vdiRegister.setUser(activate.getUser());
							vdiRegister.setLicense(activate.getLicense());
							vdiRegister.setLicense_md5(activate.getLicense_md5());
							updateToVdi(webActivate.getSn(), vdiRegister.getCommand(), vdiRegister);
						}
						
						// State 51 is set whichever request was queued. updateVDIStatus persists
						// it alongside the credentials set above.
						localVdiInfo.setActivation_state(51);
						local.getLocalStorage().updateVDIStatus(localVdiInfo);
						
						replyWebMsg("ACTIVE_REPLY", Environment.getInstance().getLanguageContent("10000145"), 0);
					}
				}
			}else {
				log.info("==LocalService - onActivate: Query Sn failed!");
			}
		}
	}
	
	/**
	 * The old password is checked by logging in first. Only a successful backend update (ret 0)
	 * stores the new password locally. The server's message and code are echoed to the page either
	 * way.
	 */
	private void onChangePwd(String msg) {
		WebVdiChangePwd webChangePwd = (WebVdiChangePwd)JsonUtil.fromJson(msg, WebVdiChangePwd.class);
		if(webChangePwd != null) {
			VDIAddressInfo localVdiInfo = new VDIAddressInfo();
			VDIInfo vdi = new VDIInfo();
			if(local.getLocalStorage().getVDI(webChangePwd.getSn(), localVdiInfo, vdi)) {
				ServerLoginReply loginReply = local.getBackendLinkMgr().loginServer(webChangePwd.getUsername(), webChangePwd.getOldPassword());
				if(loginReply != null) {
					if(loginReply.getRet() != 0) {
						replyWebMsg("CHANGE_PWD_REPLY", loginReply.getMsg(), loginReply.getRet());
					}else {
						ServerReply changePwdReply = local.getBackendLinkMgr().updatePwd(webChangePwd.getUsername(), webChangePwd.getSn(), webChangePwd.getOldPassword(), webChangePwd.getNewPassword());
						if(changePwdReply != null) {
							if(changePwdReply.getRet() == 0) {
								localVdiInfo.setUser_psw(webChangePwd.getNewPassword());
								local.getLocalStorage().updateVDIAdressInfo(localVdiInfo);
							}
							replyWebMsg("CHANGE_PWD_REPLY", changePwdReply.getMsg(), changePwdReply.getRet());
						}else {
							local.showWebMsgBox(1, "10000022", "10000045");
						}
					}
				}else {
					local.showWebMsgBox(1, "10000022", "10000045");
				}
			}else {
				log.info("==LocalService - onForgetPwd: Query Sn failed!");
			}
		}
	}
	
	/**
	 * The serial number must exist locally, but only the serial number and email are sent to the
	 * backend. Its message and code go straight back to the page.
	 */
	private void onForgetPwd(String msg) {
		WebVdiForgetPwd webForgetPwd = (WebVdiForgetPwd)JsonUtil.fromJson(msg, WebVdiForgetPwd.class);
		if(webForgetPwd != null) {
			VDIAddressInfo localVdiInfo = new VDIAddressInfo();
			VDIInfo vdi = new VDIInfo();
			if(local.getLocalStorage().getVDI(webForgetPwd.getSn(), localVdiInfo, vdi)) {
				ServerReply forgetReply = local.getBackendLinkMgr().forgetPwd(webForgetPwd.getSn(), webForgetPwd.getEmail());
				if(forgetReply != null) {
					replyWebMsg("FORGET_PWD_REPLY", forgetReply.getMsg(), forgetReply.getRet());
				}else {
					local.showWebMsgBox(1, "10000022", "10000045");
				}
			}else {
				log.info("==LocalService - onForgetPwd: Query Sn failed!");
			}
		}
	}
	
	/**
	 * Registers the serial number with the backend and then immediately fetches a license, so one
	 * web action performs both steps.
	 */
	private void onRegister(String msg) {
		WebVdiRegister webRegister = (WebVdiRegister)JsonUtil.fromJson(msg, WebVdiRegister.class);
		if(webRegister != null) {
			// Every field passes through formValue and is prefixed with "&", so the string is
			// appended as extra form parameters by registerSN.
			String postInfo = String.format("&username=%s&password=%s&lastname=%S&firstname=%s&company=%s&phone=%s&mobile=%s&email=%s&country=%s&state=%s&city=%s&address=%s&zipcode=%s&fax=%s", 
					formValue(webRegister.getRegUsername()), formValue(webRegister.getRegPassword()), formValue(webRegister.getRegLastName()), formValue(webRegister.getRegFirstName()), 
					formValue(webRegister.getRegCompany()), formValue(webRegister.getRegTelephone()), formValue(webRegister.getRegMobile()), formValue(webRegister.getRegEmail()), 
					formValue(webRegister.getRegCountry()), formValue(webRegister.getRegProvince()), formValue(webRegister.getRegCity()), formValue(webRegister.getRegAddress()), 
					formValue(webRegister.getRegPostcode()), formValue(webRegister.getRegFax()));
			
			VDIAddressInfo localVdiInfo = new VDIAddressInfo();
			VDIInfo vdi = new VDIInfo();
			ServerReply registerReply = null;
			// An unknown serial number leaves registerReply null, which falls through to the
			// generic message box below.
			if(local.getLocalStorage().getVDI(webRegister.getSn(), localVdiInfo, vdi)) {
				registerReply = local.getBackendLinkMgr().registerSN(localVdiInfo, vdi, postInfo);
			}else {
				log.info("==onRegister: Query vdi information failed!");
			}
			
			if(registerReply != null) {
				if(registerReply.getRet() != 0) {
					replyWebMsg("REGISTER_REPLY", registerReply.getMsg(), registerReply.getRet());
				}else {
					// The new account credentials and state 51 are saved before activate runs,
					// because activate logs in with whatever localVdiInfo holds.
					localVdiInfo.setUser_name(webRegister.getRegUsername());
					localVdiInfo.setUser_psw(webRegister.getRegPassword());
					localVdiInfo.setActivation_state(51);	//Update the activation state
					local.getLocalStorage().updateVDIAdressInfo(localVdiInfo);
					
					byte[] licenseMD5 = new byte[32];
					String license = activate(localVdiInfo, vdi, licenseMD5);
					if(license == null || license.isEmpty()) {
						replyWebMsg("REGISTER_REPLY", Environment.getInstance().getLanguageContent("10000128"), 2005);
						log.info("==LocalService - onRegister: License is NULL!");
					}else {
						VdiRegisterRequest register = new VdiRegisterRequest("REGISTER");
						fillVdiRegisterRequest(webRegister, register);
						register.setLicense(license);
						register.setLicense_md5(new String(licenseMD5));
						
						updateToVdi(webRegister.getSn(), register.getCommand(), register);
						localVdiInfo.setActivation_state(51);
						local.getLocalStorage().updateVDIStatus(localVdiInfo);
						
						replyWebMsg("REGISTER_REPLY", Environment.getInstance().getLanguageContent("10000145"), 0);
					}
				}
			}else {
				local.showWebMsgBox(1, "10000022", "10000045");
			}
		}
	}
	
	/**
	 * Every text reply from this class is addressed to the VDISETUP page and the VDIACTIVE
	 * subpage. The result is 0 on success, otherwise the server's ret or a local code such as
	 * 2005.
	 */
	private void replyWebMsg(String command, String msg, int result) {
		WebMsgReply reply = new WebMsgReply();
		reply.setCommand(command);
		reply.setPage("VDISETUP");
		reply.setSubpage("VDIACTIVE");
		reply.setMsg(msg);
		reply.setResult(result);
		
		sendMsgToWeb(reply);
	}
	
	/**
	 * The request is always recorded in local storage with a "yyyy-MM-dd HH:mm:ss" timestamp, so
	 * it is kept even when it cannot be delivered. It is sent immediately only if sn matches the
	 * current VDI and that VDI is connected.
	 */
	private void updateToVdi(String sn, String command, Object msg) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String sendTime = sdf.format(new Date());
		
		local.getLocalStorage().updateActivateInfo(sn, command, JsonUtil.toJson(msg), sendTime);
		if(sn.equals(local.getVDILinkService().getCurrentVDI().getSn())) {
			if(local.getVDILinkService().getCurrentVDI().getConnect_status()) {
				sendMsgToVDI(msg);
			}
		}
	}
	
	/**
	 * Asks the backend for the serial number's status. A reply's ret becomes the activation state.
	 * A null reply is treated as the network being down: the stored state is reported with result
	 * 2003. An unknown serial number reports state 2.
	 */
	public void onCheckActivation(WebVdiSetup webCmd) {
		WebVdiActivateReply reply = new WebVdiActivateReply();
		reply.setPage("VDISETUP");
		reply.setSubpage("VDIACTIVE");
		reply.setCommand("CHECK_ACTIVATION_REPLY");
		
		VDIAddressInfo localVDIInfo = new VDIAddressInfo();
		VDIInfo vdi = new VDIInfo();
		if(local.getLocalStorage().getVDI(webCmd.getSn(), localVDIInfo, vdi)) {
			ServerCheckSNReply serverReply = local.getBackendLinkMgr().checkSN(localVDIInfo, vdi);
			// Stored credentials are returned so the page can prefill them, in both the online and
			// the offline case.
			reply.setUser_name(localVDIInfo.getUser_name());
			reply.setUser_psw(localVDIInfo.getUser_psw());
			if(serverReply != null) {
				//check sn success
				reply.setResult(0);
				reply.setNetwork_enalbe(true);
				reply.setActivation_state(serverReply.getRet());
			}else {
				//network error
				reply.setResult(2003);
				reply.setNetwork_enalbe(false);	//network isn't available
				reply.setActivation_state(localVDIInfo.getActivation_state());
				reply.setMsg(Environment.getInstance().getLanguageContent("10000045"));
			}
		}else {
			//parameter error
			reply.setResult(2003);
			reply.setActivation_state(2);
			reply.setMsg(Environment.getInstance().getLanguageContent("10000026"));
			log.error("==onPageOpen: Query vdi information failed!");
		}
		
		sendMsgToWeb(reply);
	}

	@Override
	public void onPageClose(WebVdiSetup webCmd) {
		
	}

	@Override
	public void onPageOpen(WebVdiSetup webCmd) {
		// Reports the locally known state without contacting the backend. Any queued activate
		// items override the stored state with 51, and the message text is derived from whichever
		// state is chosen.
		WebVdiActivateReply reply = new WebVdiActivateReply();
		reply.setPage("VDISETUP");
		reply.setSubpage("VDIACTIVE");
		reply.setCommand("OPEN_REPLY");
		reply.setResult(0);
		
		VDIAddressInfo localVdiInfo = new VDIAddressInfo();
		VDIInfo vdi = new VDIInfo();
		if(local.getLocalStorage().getVDI(webCmd.getSn(), localVdiInfo, vdi)) {
			List<TableActivate> waitingItems = local.getLocalStorage().getActivateItems(webCmd.getSn());
			
			reply.setUser_name(localVdiInfo.getUser_name());
			reply.setUser_psw(localVdiInfo.getUser_psw());
			if(waitingItems == null || waitingItems.size() <= 0) {
				reply.setActivation_state(localVdiInfo.getActivation_state());
			}else {
				reply.setActivation_state(51);
			}
			reply.setMsg(CommonUtil.GetCheckSnMsgByStatus(reply.getActivation_state()));
		}else {
			reply.setActivation_state(2);
			reply.setMsg(Environment.getInstance().getLanguageContent("10000026"));
			log.error("==onPageOpen: Query vdi information failed!");
		}
		
		sendMsgToWeb(reply);
	}

	@Override
	public void onRecvMsgFromVDI(String msg) {

	}

	@Override
	public void onRecvMsgFromWeb(String msg) {
		// The message is parsed first as WebVdiSetup only to read command and sn. Handlers that
		// need more fields reparse the raw string into their own type.
		WebVdiSetup webCmd = (WebVdiSetup)JsonUtil.fromJson(msg, WebVdiSetup.class);
		// Records the serial number on the page before dispatch, for every command including
		// unknown ones.
		this.setSn(webCmd.getSn());
		if("OPEN".equals(webCmd.getCommand())) {
			onPageOpen(webCmd);
		}else if("CLOSE".equals(webCmd.getCommand())) {
			onPageClose(webCmd);
		}else if("CHECK_ACTIVATION".equals(webCmd.getCommand())) {
			onCheckActivation(webCmd);
		}else if("REGISTER".equals(webCmd.getCommand())) {
			onRegister(msg);
		}else if("ACTIVE".equals(webCmd.getCommand())) {
			onActivate(msg);
		}else if("CHANGE_PWD".equals(webCmd.getCommand())) {
			onChangePwd(msg);
		}else if("FORGET_PWD".equals(webCmd.getCommand())) {
			onForgetPwd(msg);
		}else {
			log.info("=Undefined command: " + webCmd.getCommand() + " in SubVDIActive!");
		}
	}

	@Override
	public boolean sendMsgToVDI(Object msg) {
		// Delegates unchanged to the parent page.
		return super.sendMsgToVDI(msg);
	}
	
	@Override
	public int sendMsgToWeb(Object msg) {
		return super.sendMsgToWeb(msg);
	}

}
