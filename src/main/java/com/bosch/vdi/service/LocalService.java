/*
 * Central dispatcher between the web page and the device link, created once through getInstance.
 * Messages from the web arrive through onReceiveMsg and go into a queue. The thread started in the
 * constructor drains that queue, parses each JSON message and routes it by page: COMMON commands
 * are handled in commonHandler, and every other known page goes to a PageLogic object that is
 * created on first use and then reused. Replies go out through sendMsg, which stamps a rising
 * serial number and hands JSON to the IWebService. destroy stops the handler thread before
 * releasing the link, the download manager, the storage and the black box.
 */
package com.bosch.vdi.service;

import com.bosch.vdi.blackBox.BlackBoxMain;
import com.bosch.vdi.blackBox.BlackBoxUploader;
import com.bosch.vdi.message.WebLoginOauthReply;
import com.bosch.vdi.message.WebMsg;
import com.bosch.vdi.message.WebMsgBoxProgress;
import com.bosch.vdi.message.WebMsgReply;
import com.bosch.vdi.message.WebVdiInitReply;
import com.bosch.vdi.model.ServerLoginReply;
import com.bosch.vdi.model.VDIAddressInfo;
import com.bosch.vdi.model.VDIInfo;
import com.bosch.vdi.model.VdiLanguageRequest;
import com.bosch.vdi.page.PageAPPSetup;
import com.bosch.vdi.page.PageEbook;
import com.bosch.vdi.page.PageStartup;
import com.bosch.vdi.page.PageVDISetup;
import com.bosch.vdi.page.PageVincode;
import com.bosch.vdi.storage.LocalStorage;
import com.bosch.vdi.utils.Constants;
import com.bosch.vdi.utils.Environment;
import com.bosch.vdi.utils.JsonUtil;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

public class LocalService extends Thread {
	Logger log = Logger.getLogger(LocalService.class);
	
	private LocalStorage localStorage;
	private VDILinkService vdiLinkService;
	private PageStartup pageStartup;
	private PageAPPSetup pageAPPSetup;
	private PageVDISetup pageVDISetup;
	private PageVincode pageVincode;
	private PageEbook pageEbook;
	private BackendLinkMgr backendLinkMgr;
	private DownloadManager downloadMgr;
	private IOSEnvironment osenvironment;
	
	private PageLogic currentPage;
	private IWebService webService;
	/**
	 * Marked volatile because stopHandlerThread writes it from another thread while run reads it.
	 */
	private volatile boolean handlerStop;
	/**
	 * Shared by all replies; the first message sent carries serial 0.
	 */
	private static AtomicInteger serial = new AtomicInteger(0);
	private LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<String>();
	
	private static LocalService instance = null;
	
	/**
	 * Starts threads while it runs, so getInstance returns an object whose handler thread is
	 * already polling the queue.
	 */
	private LocalService(IWebService webService, IOSEnvironment osenvironment) {
		localStorage = null;
		vdiLinkService = null;
		currentPage = null;
		pageStartup = null;
		pageAPPSetup = null;
		pageVDISetup = null;
		pageVincode = null;
		pageEbook = null;
		backendLinkMgr = null;
		downloadMgr = null;
		this.osenvironment = null;
		
		this.setName(this.getClass().getName());
		log.info("==LocalService - init");
		this.osenvironment = osenvironment;
		this.webService = webService;
		localStorage = new LocalStorage();
		localStorage.init();
		vdiLinkService = new VDILinkService(this);
		vdiLinkService.start();
		backendLinkMgr = new BackendLinkMgr();
		downloadMgr = new DownloadManager(this);
		downloadMgr.start();
		startHandlerThread();
		BlackBoxMain.getInstance().launch();
	}
	
	private void commonHandler(WebMsg data) {
		// Drops the token and the current VDI before closing the link.
		if ("CANCEL".equals(data.getCommand())) {
			vdiLinkService.setToken("");
			vdiLinkService.setCurrentVDI(new VDIAddressInfo());
			vdiLinkService.close();
		}
		else if ("VDI_SET_LANGUAGE".equals(data.getCommand())) {
			VdiLanguageRequest request = new VdiLanguageRequest();
			request.setCommand("SET_LANGUAGE");
			request.setLanguage(Environment.getInstance().getLanguage_code());
			vdiLinkService.sendMsg(JsonUtil.toJson(request));
		}
		else if("SYSTEM_SETTING".equals(data.getCommand())){
			osenvironment.startSystemSetting();
		}
		else if ("CATALOGUE".equals(data.getCommand())) {
			// If the app cannot be started, the web gets DOWNLOAD_ECAT_APP with a prompt text
			// instead of a result, so it can offer the download.
			if(!osenvironment.startEcatApp()){	
				WebMsgReply reply = new WebMsgReply();
				reply.setPage("COMMON");
				reply.setCommand("DOWNLOAD_ECAT_APP");	
				reply.setMsg(Environment.getInstance().getLanguageContent("10000232"));
				sendMsg(reply);
			}
			else{
				WebMsgReply reply = new WebMsgReply();
				reply.setPage("COMMON");
				reply.setCommand("CATALOGUE");	
				reply.setResult(0);
				sendMsg(reply);
			}
		}
		else if ("DOWNLOAD_ECAT_APP".equals(data.getCommand())) {
			osenvironment.downloadEcatApp();
			WebMsgBoxProgress msgbox = new WebMsgBoxProgress();
			msgbox.setPage("MSG_BOX");
			msgbox.setType(Constants.MSG_BOX_TYPE_SUCCESS);
			msgbox.setTitle(Environment.getInstance().getLanguageContent("10000022"));
			msgbox.setMsg(String.format(Environment.getInstance().getLanguageContent("10000141"),"博世汽车配件App"));
			sendMsg(msgbox);
		}
		else if ("LOGIN_OAUTH_SERVER".equals(data.getCommand())) {
			VDIAddressInfo addr = new VDIAddressInfo();
			VDIInfo vdi_data = new VDIInfo();			
			// No reply is sent when no stored VDI matches the current SN. A cached auth code is
			// reused only if the cached user id equals the stored user name; otherwise a fresh
			// login runs.
			if(localStorage.getVDI(vdiLinkService.getCurrentVDI().getSn(), addr, vdi_data) == true){
				if((Environment.getInstance().getUserId() == null) || (!Environment.getInstance().getUserId().equals(addr.getUser_name()))){
					loginOauthServer(addr);
				}else{
					if((Environment.getInstance().getAuthCode() == null) || (Environment.getInstance().getAuthCode().isEmpty())){
						loginOauthServer(addr);
					}else {
						WebLoginOauthReply reply = new WebLoginOauthReply();
						reply.setResult(0);
						reply.setPage("COMMON");
						reply.setCommand("LOGIN_OAUTH_SERVER");	
						reply.setUserId(Environment.getInstance().getUserId());
						reply.setToken(Environment.getInstance().getAuthCode());					
						sendMsg(reply);
					}
				}
			}
		}
		else if ("OAUTH_FAILED".equals(data.getCommand())) {
			// Clears the cached user and auth code so a later LOGIN_OAUTH_SERVER cannot reuse
			// them, then logs in again with the stored credentials.
			Environment.getInstance().setUserId(null);
			Environment.getInstance().setAuthCode(null);
			VDIAddressInfo addr = new VDIAddressInfo();
			VDIInfo vdi_data = new VDIInfo();
			if(localStorage.getVDI(vdiLinkService.getCurrentVDI().getSn(), addr, vdi_data) == true){
				loginOauthServer(addr);
			}		
		}
		else if ("VDI_BIND".equals(data.getCommand())) {
			Object snObj = data.getParameters().get("sn");
			if(snObj != null){
				String sn = snObj.toString();
				// An SN that already exists is refused with RESULT_VDI_SN_EXIST, and nothing is
				// bound.
				if(osenvironment.isExistVdiSn(sn)){
					WebMsgReply reply = new WebMsgReply();
					reply.setPage("COMMON");
					reply.setCommand("VDI_BIND");	
					reply.setResult(Constants.RESULT_VDI_SN_EXIST);
					reply.setMsg(Environment.getInstance().getLanguageContent("10000227"));
					sendMsg(reply);
				}
				else{
					WebVdiInitReply reply = new WebVdiInitReply();
					reply.setPage("COMMON");
					reply.setCommand("VDI_BIND");	
					reply.setSn_bind(sn);
					if(osenvironment.bindVdiSn(sn)){
						reply.setResult(0);
					}
					else{
						reply.setResult(Constants.ERR_VDI_BIND_FAILED);
					}
					
					VDIAddressInfo addr = new VDIAddressInfo();
					VDIInfo devInfo = new VDIInfo();
					// The reply carries the VDI type only when the SN is stored locally; otherwise
					// addr holds just the SN.
					if(localStorage.getVDI(sn, addr, devInfo) == true){
						reply.setVdi_type((devInfo.getSpecial_type()));
					}
					else{
						addr.setSn(sn);
					}
					sendMsg(reply);	
					// When switching to a different SN, the reply is sent first. The link is then
					// closed and pointed at the new address, and the web is told VDI_CLOSE.
					// Binding the same SN again skips all of this.
					if(!sn.equals(Environment.getSn_bind())){
						Environment.setSn_bind(sn);
						vdiLinkService.close();
						vdiLinkService.setCurrentVDI(addr);
						WebMsgReply vdi_close = new WebMsgReply();
						vdi_close.setPage("COMMON");
						vdi_close.setCommand("VDI_CLOSE");
						sendMsg(vdi_close);
					}
				}
			}
			else{
				log.error("==VDI_BIND sn is null!!");
			}
		}
		else if ("REMOVE_VDI_BIND".equals(data.getCommand())) {
			if((Environment.getSn_bind() != null) && (Environment.getSn_bind().length() > 0)){
				WebVdiInitReply reply = new WebVdiInitReply();
				reply.setPage("COMMON");
				reply.setCommand("REMOVE_VDI_BIND");	
				// Binding the all-zero SN stands for removal here. removeVdi must run before
				// sn_bind is cleared, because it uses the bound SN to find the entry.
				if(osenvironment.bindVdiSn("0000000000")){
					reply.setResult(0);
					localStorage.removeVdi(Environment.getSn_bind());
					vdiLinkService.close();
					vdiLinkService.setCurrentVDI(new VDIAddressInfo());
					Environment.setSn_bind("");
				}
				else{
					reply.setResult(Constants.RESULT_FAILED);
				}
				sendMsg(reply);			
			}
			else{
				log.error("==REMOVE_VDI_BIND sn is null!!");
			}
		}
		else if ("OPEN_PRINT_REPORT".equals(data.getCommand())) {
			osenvironment.openPrintReport();
		}		
		else{
			log.error("==COMMON== unknow cmd!!");
		}
	}
	
	public static synchronized LocalService getInstance(IWebService webService, IOSEnvironment osenvironment){
		// Synchronized so that concurrent first calls build only one instance; later calls ignore
		// their arguments.
		if(instance == null){
			instance = new LocalService(webService, osenvironment);
		}
		
		return instance;
	}
	
	private void loginOauthServer(VDIAddressInfo addr) {
		// The short-circuit keeps a null addr from reaching getSn.
		if((addr == null) || (addr.getSn().isEmpty())){
			log.error("==loginOauthServer sn is empty!");
		}
		else if((addr.getUser_name() == null) || (addr.getUser_name().isEmpty())){
			log.error("==loginOauthServer username is empty!");
		}
		else{
			ServerLoginReply serverLoginReply = backendLinkMgr.loginServer(addr.getUser_name(), addr.getUser_psw());
			// A null reply or a non-zero ret sends nothing to the web; only the non-zero ret is
			// logged.
			if(serverLoginReply != null){
				if(serverLoginReply.getRet() == 0){
					WebLoginOauthReply reply = new WebLoginOauthReply();
					reply.setResult(0);
					reply.setPage("COMMON");
					reply.setCommand("LOGIN_OAUTH_SERVER");	
					reply.setUserId(addr.getUser_name());
					reply.setToken(serverLoginReply.getAuthcode());
					sendMsg(reply);
				}
				else{
					log.error("==loginOauthServer failed!");
				}
			}
		}
	}

	public void destroy() {
		// The handler thread is stopped first, so no queued message reaches parts that are being
		// torn down.
		this.stopHandlerThread();
		downloadMgr.destroy();
		vdiLinkService.destroy();
		localStorage.release();
		BlackBoxMain.getInstance().destroy();
	}

	public BackendLinkMgr getBackendLinkMgr() {
		return backendLinkMgr;
	}

	public DownloadManager getDownloadMgr() {
		return downloadMgr;
	}

	public LocalStorage getLocalStorage() {
		return localStorage;
	}
	
	public IOSEnvironment getOsenvironment() {
		return osenvironment;
	}
	
	public VDILinkService getVDILinkService() {
		return vdiLinkService;
	}
	
	public void handleMsg(String msg){
		WebMsg source = JsonUtil.fromJson(msg, WebMsg.class);
		// Each page object is created on the first message for its page and then kept, and
		// currentPage records the last page served. COMMON and unknown pages return early and
		// leave currentPage unchanged.
		if ("STARTUP".equals(source.getPage())) {
			if (pageStartup == null) {
				pageStartup = new PageStartup(this);
			}

			currentPage = pageStartup;
		} else if ("VDISETUP".equals(source.getPage())) {
			if (pageVDISetup == null) {
				pageVDISetup = new PageVDISetup(this);
			}

			currentPage = pageVDISetup;
		} 
		else if ("APPSETUP".equals(source.getPage())) {
			if (pageAPPSetup == null) {
				pageAPPSetup = new PageAPPSetup(this);
			}

			currentPage = pageAPPSetup;
		}
		else if ("COMMON".equals(source.getPage())) {
			commonHandler(source);
			return;
		} 
		else if ("VINCODESCANNER".equals(source.getPage())) {
			if (pageVincode == null) {
				pageVincode = new PageVincode(this);
			}

			currentPage = pageVincode;
		}
		else if ("EBOOK".equals(source.getPage())) {
			if (pageEbook == null) {
				pageEbook = new PageEbook(this);
			}

			currentPage = pageEbook;
		}
		else {
			log.info("==LocalService - unknow page when handleMsg!");
			return;
		}
		
		currentPage.onRecvMsgFromWeb(msg);
	}

	public void onReceiveMsg(String message){
		log.info("==LocalService - onReceiceMsg:"+message);
		// Called from other threads. offer on this unbounded queue does not block, and the handler
		// thread processes messages later in arrival order.
		queue.offer(message);
	}
	
	public void sendMsg(Object msg){
		((WebMsgReply)msg).setSerial(serial.getAndIncrement());
		String message = JsonUtil.toJson(msg);
		log.info("==LocalService - sendMsg:"+message);
		webService.sendMsg(message);
	}
	
	public void showWebMsgBox(int type, String title, String msg){
		showWebMsgBox(type, title, msg, 0);
	}
	
	public void showWebMsgBox(int type, String title, String msg, int result){
		WebMsgBoxProgress box = new WebMsgBoxProgress();
		box.setPage("MSG_BOX");
		box.setType(type);
		
		// title and msg are looked up as language keys; when the lookup returns an empty string,
		// the argument is shown as given.
		String msgTitle = Environment.getInstance().getLanguageContent(title);
		box.setTitle(!msgTitle.isEmpty() ? msgTitle : title);
		
		String msgContent = Environment.getInstance().getLanguageContent(msg);
		msgContent = !msgContent.isEmpty() ? msgContent : msg;
		box.setResult(result);
		box.setMsg(msgContent);
		
		sendMsg(box);
	}
	
	public void startHandlerThread(){
		log.info("==LocalService - handler thread start.");
		handlerStop = false;
		// Starts this object's own thread, so it can succeed only once per instance; a second call
		// throws IllegalThreadStateException.
		this.start();
	}
	
	public void stopHandlerThread(){
		log.info("==LocalService - handler thread stop.");
		handlerStop = true;
		try {
			// Returns only after run notices the flag. That happens once the queue is drained and
			// one poll has timed out, so this blocks for at least about 500 ms.
			this.join();
		} catch (InterruptedException e) {
			log.error(e.getMessage(), e);
		}
	}
	
	public void run() {
		String msg = "";

		while (!handlerStop) {
			try {
				// Drains every queued message before the stop flag is checked again; the 500 ms
				// timeout limits how long a stop request waits on an empty queue.
				while ((msg = queue.poll(500, TimeUnit.MILLISECONDS)) != null) {
					handleMsg(msg);
				}
			} catch (InterruptedException e) {
				// An interrupt is logged and the loop carries on; only handlerStop ends it.
				log.error(e.getMessage(),e);
			}
		}
	}
	
	public void uploadOffline(){
		// Runs on its own thread so the caller is not held up by the upload, and does nothing when
		// there is no uploader.
		new Thread(new Runnable(){
			@Override
			public void run() {
				BlackBoxUploader uploader = BlackBoxMain.getInstance().getUploader();
				if(uploader != null){
					uploader.uploadOffLineFile();
				}			
			}
		}).start();
	
	}

}
