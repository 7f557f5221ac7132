/*
 * Runs one service thread that moves through three states: no target (idle), not connected (link),
 * and connected (keep-alive). link searches by broadcast, opens a socket, starts a ReceiveThread
 * on it and waits for the login reply, which reaches it through handle and loginReplies. The
 * current socketClient works as the handover token: close clears it, and any receive thread or
 * login whose client no longer matches it stops. Incoming frames are parsed in handle, which
 * treats the login, sync, activate, register and diagnosis replies itself and passes all other
 * commands to the pages registered through RegisterRecall.
 */
package com.bosch.vdi.service;

import com.bosch.vdi.communication.BroadcastClient;
import com.bosch.vdi.communication.HeartbeatClient;
import com.bosch.vdi.communication.ISocketClient;
import com.bosch.vdi.communication.SSLSocketClient;
import com.bosch.vdi.communication.SocketClient;
import com.bosch.vdi.message.WebConnectVdiReply;
import com.bosch.vdi.message.WebMsgReply;
import com.bosch.vdi.model.BroadcastResponse;
import com.bosch.vdi.model.ContentItem;
import com.bosch.vdi.model.VDIAddressInfo;
import com.bosch.vdi.model.VDIInfo;
import com.bosch.vdi.model.VdiLoginResponse;
import com.bosch.vdi.model.VdiRequest;
import com.bosch.vdi.model.VdiResponse;
import com.bosch.vdi.model.VdiSyncResponse;
import com.bosch.vdi.storage.TableActivate;
import com.bosch.vdi.utils.CommonUtil;
import com.bosch.vdi.utils.Constants;
import com.bosch.vdi.utils.DiagReportThread;
import com.bosch.vdi.utils.Environment;
import com.bosch.vdi.utils.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * The link to the VDI: searches the target SN at the address of the setting vdi_search_ip,
 * connects, logs in and syncs, then hands the VDI's messages to the pages registered for them.
 * A lost link tells the page COMMON/VDI_CLOSE and is made again; an empty target SN leaves the
 * link idle.
 */
public class VDILinkService extends Thread {
	Logger log = Logger.getLogger(VDILinkService.class);

	/**
	 * Pause before the next attempt after a failed one.
	 */
	private static final int RETRY_TIME = 3000;
	/**
	 * Keep-alive rounds without an answer before the link counts as lost.
	 */
	private static final int KEEP_ALIVE_MISSES = 3;

	private LocalService local;
	private VDIAddressInfo currentVDI;
	private BroadcastClient broadcastClient = new BroadcastClient();
	/**
	 * Replaced on each successful link and closed by destroy. keepAlive treats null as answered.
	 */
	private HeartbeatClient heartbeatClient = null;
	/**
	 * Identity matters here: once close sets this to null or link sets a new client, the old
	 * channel's ReceiveThread leaves its loop and a pending login gives up.
	 */
	private volatile ISocketClient socketClient = null;
	/**
	 * Serializes writes so that frames from several callers of sendMsg and link never interleave
	 * on one socket.
	 */
	private Object sendLock = new Object();
	/**
	 * Maps each command to the pages that asked for it. The lists are CopyOnWriteArrayList, so
	 * handle can iterate them outside the map lock while pages register or unregister.
	 */
	private Map<String, List<PageLogic>> recalls = new HashMap<String, List<PageLogic>>();
	/**
	 * Carries LOGIN_REPLY from the receive thread to link, which waits on it. It is cleared before
	 * each new channel is published, so a reply left over from an earlier channel is not taken.
	 */
	private LinkedBlockingQueue<VdiLoginResponse> loginReplies = new LinkedBlockingQueue<VdiLoginResponse>();

	private volatile String token = "";
	private volatile boolean appServerStatus = false;
	private volatile boolean isSSL = Constants.VDI_SSL;
	private volatile boolean connected = false;
	private volatile boolean serviceStop = false;
	/**
	 * Incremented once for each heartbeat check. Only run's thread uses it.
	 */
	private int serial = 0;
	/**
	 * Counts heartbeat rounds in a row that got no answer. It is reset by an answer or by a new
	 * link.
	 */
	private int keepAliveMisses = 0;

	public VDILinkService(LocalService local) {
		this.setName(this.getClass().getName());
		this.local = local;
		currentVDI = new VDIAddressInfo();
		String sn = Environment.getSn_bind();
		if ((sn != null) && (!sn.isEmpty())) {
			// When a SN is bound, that VDI's stored address is loaded. If storage has none, only
			// the SN is set, and the broadcast search fills in the address later.
			if (!local.getLocalStorage().getVDI(sn, currentVDI, new VDIInfo())) {
				currentVDI.setSn(sn);
			}
		}
		log.info("==VDILinkService - init:" + currentVDI.getSn());
	}

	/**
	 * Stops the service thread and closes its sockets. Never joins, so any thread may call it.
	 */
	public void destroy() {
		log.info("==VDILinkService - destroy");
		// Set before the sockets close, so the receive thread, woken by the closed socket, and run
		// both see the stop.
		serviceStop = true;
		close();
		broadcastClient.closeClient();
		if (heartbeatClient != null) {
			heartbeatClient.closeClient();
		}
		// Cuts short any pause in run, so the stop is seen at once instead of after up to
		// VDI_KEEP_ALIVE_TIME.
		this.interrupt();
	}

	public synchronized VDIAddressInfo getCurrentVDI() {
		return currentVDI;
	}

	public synchronized void setCurrentVDI(VDIAddressInfo vdi) {
		// A null target resets to an empty one, which makes run idle. Because the new object
		// differs by identity, a link already running for the old target returns -1.
		currentVDI = (vdi != null) ? vdi : new VDIAddressInfo();
		log.info("==VDILinkService - target:" + currentVDI.getSn());
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public boolean isConnected() {
		ISocketClient client = socketClient;
		// All three must hold. connected turns true only after login, and the socket may have
		// dropped before close has run.
		return connected && (client != null) && client.isConnected();
	}

	public boolean getAppServerStatus() {
		return appServerStatus;
	}

	public boolean getIsSSL() {
		return isSSL;
	}

	/**
	 * Drops the current channel and keeps the target, so the link is made again. Does not wait
	 * for the receive thread, which may be the caller.
	 */
	public void close() {
		ISocketClient client;
		synchronized (this) {
			client = socketClient;
			socketClient = null;
			connected = false;
			// These fields are cleared under the monitor, so link's identity checks and
			// getCurrentVDI see a consistent state.
			currentVDI.setConnect_status(false);
		}
		if (client != null) {
			// The socket is closed after leaving the monitor, so the lock is not held while it
			// shuts.
			client.close();
		}
	}

	/**
	 * One frame on the channel; false when not connected.
	 */
	public boolean sendMsg(String json) {
		if (!isConnected()) {
			log.error("==VDILinkService - sendMsg: not connected!");
			return false;
		}
		// socketClient is read again here. If close ran after the check, send gets null and
		// returns false.
		return send(socketClient, json);
	}

	public void RegisterRecall(String command, PageLogic page) {
		synchronized (recalls) {
			List<PageLogic> pages = recalls.get(command);
			if (pages == null) {
				pages = new CopyOnWriteArrayList<PageLogic>();
				recalls.put(command, pages);
			}
			// A page is kept only once per command, so a repeated registration does not deliver
			// each message twice.
			if (!pages.contains(page)) {
				pages.add(page);
			}
		}
	}

	public void UnregisterRecall(String command, PageLogic page) {
		synchronized (recalls) {
			List<PageLogic> pages = recalls.get(command);
			if (pages != null) {
				pages.remove(page);
			}
		}
	}

	private boolean send(ISocketClient client, String json) {
		if (client == null) {
			return false;
		}
		synchronized (sendLock) {
			try {
				client.send(json);
				return true;
			} catch (Exception e) {
				log.error("==VDILinkService - send:" + e.getMessage());
			}
		}
		return false;
	}

	public void run() {
		while (!serviceStop) {
			try {
				String sn = getCurrentVDI().getSn();
				if ((sn == null) || sn.isEmpty()) {
					// With no target, run checks again every 500 ms until a bind sets one.
					pause(500);
				}
				else if (!isConnected()) {
					int ret = link(getCurrentVDI());
					// Only positive codes are reported to the STARTUP page and retried after
					// RETRY_TIME. Zero (linked) and negative codes, such as -1 for a changed
					// target, loop straight on.
					if (ret > 0) {
						replyConnect(ret);
						pause(RETRY_TIME);
					}
				}
				else {
					keepAlive();
					pause(Constants.VDI_KEEP_ALIVE_TIME);
				}
			} catch (Exception e) {
				// Any failure in a round is logged and retried, so the thread keeps running until
				// destroy.
				log.error(e.getMessage(), e);
				pause(RETRY_TIME);
			}
		}
		log.info("==VDILinkService - stopped");
	}

	private void pause(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// The interrupt only ends the pause early. The loop condition decides whether to stop.
			log.info("==VDILinkService - interrupted");
		}
	}

	/**
	 * Search, connect and log in. Returns 0 when linked, the error code for the page, or -1
	 * when the target changed meanwhile.
	 */
	private int link(VDIAddressInfo target) throws Exception {
		BroadcastResponse found = null;
		for (BroadcastResponse item : broadcastClient.sendBroadcast(Environment.getInstance().getKeyValue("vdi_search_ip"))) {
			// Every broadcast answer is checked, so when several share the SN, the last one wins.
			if (target.getSn().equals(item.getSN())) {
				found = item;
			}
		}
		// Compared by identity. If setCurrentVDI ran during the search, these results belong to an
		// old target and nothing is written to it.
		if (serviceStop || (target != getCurrentVDI())) {
			return -1;
		}
		if (found == null) {
			return Constants.BROADCAST_NO_RESPONSE;
		}
		target.setIp(found.getIp());
		target.setSetup_port(found.getSetupserver_port());
		target.setSetup_ssl_port(found.getSetupserver_ssl_port());
		target.setHttp_port(found.getHttp_port());
		target.setWebsocket_port(found.getWebsocket_port());
		target.setOnline(true);

		// The choice uses Constants.VDI_SSL. The isSSL field only records what the last channel
		// used, for the CONNECT_REPLY.
		ISocketClient client = Constants.VDI_SSL ? new SSLSocketClient(target.getIp(), target.getSetup_ssl_port())
				: new SocketClient(target.getIp(), target.getSetup_port());
		if (!client.connect()) {
			return Constants.ERR_CONNECT_VDI_FAILED;
		}
		isSSL = Constants.VDI_SSL;
		loginReplies.clear();
		synchronized (this) {
			socketClient = client;
		}
		// The receive thread has to run before the login is sent, because the reply reaches link
		// only through handle and loginReplies.
		new ReceiveThread(client).start();

		Map<String, String> login = new LinkedHashMap<String, String>();
		login.put("signature", Constants.VDI_SIGNATURE);
		login.put("version", Constants.VDI_COMMAND_VERSION);
		login.put("command", Constants.VDI_COMMAND_LOGIN);
		login.put("user", Constants.VDI_USER);
		login.put("password", Constants.VDI_PWD);
		send(client, JsonUtil.toJson(login));
		// Waits at most LOGIN_TIMEOUT ms. A null result means no reply came.
		VdiLoginResponse reply = loginReplies.poll(Constants.LOGIN_TIMEOUT, TimeUnit.MILLISECONDS);
		if ((reply == null) || (reply.getResult() != 0)) {
			// Closed only if this channel is still the current one. Otherwise a newer channel or
			// an earlier close has already replaced it.
			if (socketClient == client) {
				close();
			}
			// A timeout becomes LOGIN_RESULT_TIMEOUT, and a non-zero result from the VDI is passed
			// through as is. For example, result 5 returns 5, which run reports and retries after
			// RETRY_TIME.
			return (reply == null) ? Constants.LOGIN_RESULT_TIMEOUT : reply.getResult();
		}

		token = reply.getToken();
		appServerStatus = reply.getIs_app_svr_running();
		synchronized (this) {
			target.setActivation_state(reply.getActivation_state());
			target.setConnect_status(true);
			target.setLast_time(CommonUtil.getTime("yyyy-MM-dd HH:mm:ss"));
			// True only if the channel was not replaced or closed while waiting for the login.
			// Otherwise link returns -1.
			connected = (socketClient == client);
		}
		if (!connected) {
			return -1;
		}
		keepAliveMisses = 0;
		if (heartbeatClient != null) {
			heartbeatClient.closeClient();
		}
		// The keep-alive checks go to the linked VDI's IP on the UDP broadcast port. The previous
		// heartbeat client is closed first.
		heartbeatClient = new HeartbeatClient(target.getIp(), Constants.UDP_BROADCAST_PORT);
		log.info("==VDILinkService - linked:" + target.getSn());

		local.getLocalStorage().updateVDIStatus(target);
		replyConnect(0);
		// After the page has been told, SYNC_VDI is sent, and onSyncVdi stores its reply. Then
		// every queued activate or register request for this SN is sent again. Each one stays
		// queued until its reply reports success.
		sendMsg(JsonUtil.toJson(new VdiRequest(Constants.VDI_COMMAND_SYNC_VDI)));
		List<TableActivate> waiting = local.getLocalStorage().getActivateItems(target.getSn());
		if (waiting != null) {
			for (TableActivate item : waiting) {
				sendMsg(item.getContent());
			}
		}
		return 0;
	}

	private void keepAlive() {
		HeartbeatClient heartbeat = heartbeatClient;
		String ip = getCurrentVDI().getIp();
		// No heartbeat client counts as answered. Otherwise the answer map must contain the target
		// IP. With KEEP_ALIVE_MISSES 3, three rounds in a row without it, each VDI_KEEP_ALIVE_TIME
		// apart, drop the link.
		if ((heartbeat == null) || heartbeat.checkHeartbeat(getCurrentVDI().getSn(), serial++).containsKey(ip)) {
			keepAliveMisses = 0;
		}
		else if (++keepAliveMisses >= KEEP_ALIVE_MISSES) {
			log.error("==VDILinkService - no keep-alive answer from " + ip);
			onLinkLost(socketClient);
		}
	}

	/**
	 * The channel failed while it was the current one: closed, and the page told VDI_CLOSE.
	 */
	private void onLinkLost(ISocketClient client) {
		synchronized (this) {
			// Only the current channel may report a loss, so a failure on an old channel neither
			// drops a newer one nor sends VDI_CLOSE.
			if ((client == null) || (client != socketClient)) {
				return;
			}
		}
		close();
		WebMsgReply reply = new WebMsgReply();
		reply.setPage("COMMON");
		reply.setCommand("VDI_CLOSE");
		local.sendMsg(reply);
	}

	private void replyConnect(int result) {
		WebConnectVdiReply reply = new WebConnectVdiReply();
		reply.setPage("STARTUP");
		reply.setCommand("CONNECT_REPLY");
		reply.setResult(result);
		// A success reply carries the token, the target, the app-server state and the SSL mode. A
		// failure reply carries only the error text for its code.
		if (result == 0) {
			reply.setToken(token);
			reply.setVdi(getCurrentVDI());
			reply.setAppserver_status(appServerStatus);
			reply.setSsl_mode(isSSL);
		}
		else {
			reply.setMsg(Environment.getInstance().getErrorText(result));
		}
		local.sendMsg(reply);
	}

	private void handle(String json) {
		// The frame is parsed once as VdiResponse to read the command, then parsed again as the
		// type that command needs.
		VdiResponse response = JsonUtil.fromJson(json, VdiResponse.class);
		if ((response == null) || (response.getCommand() == null)) {
			log.error("==VDILinkService - unknown message:" + json);
			return;
		}
		String command = response.getCommand();
		if (Constants.VDI_COMMAND_LOGIN_REPLY.equals(command)) {
			// offer never blocks. link takes the reply, or the next link clears it.
			loginReplies.offer(JsonUtil.fromJson(json, VdiLoginResponse.class));
		}
		else if (Constants.VDI_COMMAND_SYNC_VDI_REPLY.equals(command)) {
			onSyncVdi(JsonUtil.fromJson(json, VdiSyncResponse.class));
		}
		else if (Constants.VDI_COMMAND_ACTIVATE_REPLY.equals(command) || Constants.VDI_COMMAND_REGISTER_REPLY.equals(command)) {
			if (response.getResult() == 0) {
				// Result 0 removes the queued entry under the command with _REPLY cut off, so
				// REGISTER_REPLY becomes REGISTER. Any other result keeps the entry for the next
				// link.
				local.getLocalStorage().removeActivateInfo(getCurrentVDI().getSn(), command.replace("_REPLY", ""));
			}
		}
		else if (Constants.VDI_COMMAND_DIAG_REPORT.equals(command)) {
			Map<?, ?> report = JsonUtil.fromJson(json, HashMap.class);
			// file_transfer_port must parse as an int. If it does not, the exception reaches
			// ReceiveThread, which logs it and skips the report.
			new DiagReportThread(String.valueOf(report.get("file_path")), local.getOsenvironment().getStoragePicturesFolder(),
					getCurrentVDI().getIp(), Integer.parseInt(String.valueOf(report.get("file_transfer_port"))), token).start();
		}
		else {
			List<PageLogic> pages;
			synchronized (recalls) {
				// Only the map lookup is locked. The CopyOnWriteArrayList lets the pages be called
				// without holding it.
				pages = recalls.get(command);
			}
			if (pages != null) {
				for (PageLogic page : pages) {
					page.onRecvMsgFromVDI(json);
				}
			}
		}
	}

	/**
	 * Stores the VDI's info and versions as SubVDIRecover stores END_UPGRADE's sys_info.
	 */
	private void onSyncVdi(VdiSyncResponse sync) {
		if ((sync == null) || (sync.getVdiinfo() == null)) {
			return;
		}
		VDIInfo info = sync.getVdiinfo();
		// Brand versions for this SN under the app language are set to null first, and then the
		// VDI's info row is written.
		local.getLocalStorage().updateVdiBrandVersionToNull(info.getSn(), Environment.getInstance().getLanguage_code());
		local.getLocalStorage().updateVDIInfo(info);
		List<ContentItem> vec = new ArrayList<ContentItem>();
		// The stored local versions are the three system components from vdiinfo, followed by any
		// content items the reply carries.
		vec.add(new ContentItem("", "SOFTWARE", "SOFTWARE", "", info.getInfo_sw()));
		vec.add(new ContentItem("", "OSYSTEM", "OSYSTEM", "", info.getInfo_os()));
		vec.add(new ContentItem("", "FIRMWARE", "FIRMWARE", "", info.getInfo_fw()));
		if (sync.getInfo_content() != null) {
			vec.addAll(sync.getInfo_content());
		}
		String lang = info.getLanguage();
		// Falls back to the app language when the VDI reports none.
		if ((lang == null) || lang.isEmpty()) {
			lang = Environment.getInstance().getLanguage_code();
		}
		local.getLocalStorage().updateVdiLocalVersions(info.getSn(), lang, vec);
	}

	/**
	 * Reads the frames of one channel until it fails or is no longer the current one.
	 */
	private class ReceiveThread extends Thread {
		private ISocketClient client;

		ReceiveThread(ISocketClient client) {
			this.client = client;
			this.setName(VDILinkService.class.getName() + "-receive");
		}

		@Override
		public void run() {
			// Checked before each blocking receive, so a replaced or closed channel's thread stops
			// after its current frame at most.
			while (!serviceStop && (client == socketClient)) {
				String msg = null;
				try {
					msg = client.receive();
				} catch (Exception e) {
					// A receive failure leaves msg null, which is then treated as a lost link.
					log.info("==VDILinkService - receive:" + e.getMessage());
				}
				if ((msg == null) || msg.isEmpty()) {
					onLinkLost(client);
					break;
				}
				log.info("==VDILinkService - receive:" + msg);
				try {
					handle(msg);
				} catch (Exception e) {
					log.error(e.getMessage(), e);
				}
			}
		}
	}
}
