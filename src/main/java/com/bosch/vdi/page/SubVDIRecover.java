/*
 * Drives the recovery subpage of VDI setup: it downloads an OS or full-software recovery package
 * from the file server, records it in local storage and installs it on the connected VDI, and it
 * also runs a VDI self-check. A web OS_RECOVER or SW_RECOVER command goes through onRecoverOS/SW
 * and onDownloadOS/SW into download, which blocks until the transfer ends, and then into install,
 * which sends START_UPGRADE. The VDI then answers with GET_FILE, UPGRADE_STATE and END_UPGRADE
 * messages, which onRecvMsgFromVDI routes to the install handlers. OPEN loads vdiInfo and the
 * cached tasks and registers those callbacks, and CLOSE clears the tasks, so OPEN is expected
 * before any recover command.
 */
package com.bosch.vdi.page;

import com.bosch.vdi.communication.WriteFile;
import com.bosch.vdi.message.WebMsgBoxProgress;
import com.bosch.vdi.message.WebMsgReply;
import com.bosch.vdi.message.WebVdiRecoverReply;
import com.bosch.vdi.message.WebVdiSetup;
import com.bosch.vdi.model.ContentItem;
import com.bosch.vdi.model.DownloadFile;
import com.bosch.vdi.model.ServerGetFileReply;
import com.bosch.vdi.model.VDIAddressInfo;
import com.bosch.vdi.model.VDIInfo;
import com.bosch.vdi.model.VdiInstallRequest;
import com.bosch.vdi.model.VdiInstallResponse;
import com.bosch.vdi.model.VdiRequest;
import com.bosch.vdi.model.VdiSelfCheckResponse;
import com.bosch.vdi.model.VdiUpgradeFile;
import com.bosch.vdi.model.VdiUpgradeResponse;
import com.bosch.vdi.model.VdiUpgradeState;
import com.bosch.vdi.service.LocalService;
import com.bosch.vdi.storage.RecoverTask;
import com.bosch.vdi.utils.Constants;
import com.bosch.vdi.utils.DownloadThread;
import com.bosch.vdi.utils.Environment;
import com.bosch.vdi.utils.FileDeliveryThread;
import com.bosch.vdi.utils.JsonUtil;
import com.bosch.vdi.utils.TaskState;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SubVDIRecover extends PageVDISetup {
	
	/**
	 * Compared with the web request's check_flag parameter; a match forces the package to be
	 * checked and fetched again even when a downloaded task is cached.
	 */
	private static String CHECK_FLAG= "1";
	
	 
	/**
	 * Prefix joined with each file_url, both for the size query and for the download URL.
	 */
	protected String fileserver = Environment.getInstance().getKeyValue("file_server");// 即服务器上配置的file_server参数
	/**
	 * Cached recovery tasks for the two package kinds. They are loaded in onPageOpen or
	 * onRecover*, replaced by download, read by install, and cleared by onPageClose.
	 */
	private RecoverTask swRecoverTask = null;
	private RecoverTask osRecoverTask = null;
	/**
	 * Out-parameters filled by getVDI in onPageOpen; vdiInfo's special type selects which stored
	 * recovery tasks belong to this VDI.
	 */
	private VDIAddressInfo vdiAddressInfo = null;
	private VDIInfo vdiInfo = null;
	
	/**
	 * Set to "OSYSTEM" or "SOFTWARE" by the recover handlers and echoed in the INSTALL_END reply,
	 * so the web side knows which recovery finished.
	 */
	private String recoverContent = "";//操作的内容；
	
	/**
	 * SELF_TEST_REPLY is registered here, once, instead of in onPageOpen, so self-check replies
	 * are routed even after CLOSE has unregistered the upgrade callbacks.
	 */
	public SubVDIRecover(LocalService local) {
		super(local);
		local.getVDILinkService().RegisterRecall("SELF_TEST_REPLY", this);
	}

	

	/**
	 * 下载VDI恢复包，
	 * @param name   恢复包名称（OSYSTEM 或 FULL_SOFTWARE）
	 * @param url    服务器返回的下载信息（JSON）
	 *
	 */
	private void download(WebVdiSetup webMsg, String name, String url ) {
		// A null or empty server answer means no package is available; the web side gets a
		// DOWNLOAD_REPLY carrying text 10000045.
		if(url != null && false == url.isEmpty()) {
			//解析下载的URL
			ServerGetFileReply fileReply = JsonUtil.fromJson(url, ServerGetFileReply.class);
			// Only ret 0 is treated as success; any other code goes to the message-box branch
			// below.
			if(fileReply != null && 0 == fileReply.getRet()) {
				try {
					// Only the first entry of the download list is used; an empty list throws and
					// ends in the catch below.
					DownloadFile file = fileReply.getDownlist().get(0);
					//更新vdi的当前信息返回
					String fileType = file.getType();
					local.getLocalStorage().updateVdiType(webMsg.getSn(), fileType);
					String file_url = file.getFileurl();
					String version = getFileVersion(file_url);
					// The size is queried before anything is touched, so a lack of free space
					// stops the download without deleting an existing task or file.
					long fileSize = local.getBackendLinkMgr().queryFileSize(fileserver + file_url);
					if(!local.getOsenvironment().writeFileAvailable(null, fileSize)) {
						local.showWebMsgBox(Constants.MSG_BOX_TYPE_ERROR, "10000022", "10000183");
						return;
					}
					
					// An existing task is looked up by package name plus the server's file type,
					// and its version and MD5 decide whether it is still current.
					RecoverTask recoverTask = local.getLocalStorage().getRecoverTask(name, file.getType());
					if(recoverTask != null) {
						// A task is stale when the version or the MD5 differs; its finished file,
						// or its partial temp file and .info side file, is deleted before the row
						// is replaced.
						if(!recoverTask.getVersion().equals(version) || !recoverTask.getMd5().equals(file.getMd5())) {
							if(recoverTask.getStatus().equals("DOWNLOADED")) {
								File recoverFile = new File(recoverTask.getFile_path());
								recoverFile.delete();
							} else {
								File recoverFile = new File(recoverTask.getFile_path() + WriteFile.TEMP_SUFFIX);
								recoverFile.delete();
								recoverFile = new File(recoverTask.getFile_path() + ".info");
								recoverFile.delete();
							}
							//更新数据库中的recover表上的值；
							local.getLocalStorage().removeRecoverTask(name, file.getType());
							// The same object is reset to the new version, URL, size, path and MD5
							// and stored again as DOWNLOADING.
							recoverTask.setVersion(version);
							recoverTask.setFile_url(file_url);
							recoverTask.setFile_size(fileSize);
							// Local path is the download folder plus the last URL segment, e.g.
							// "/pkg/os_v2.gz" gives folder + "os_v2.gz".
							recoverTask.setFile_path(Environment.getInstance().getAppDownloadFolder() + file_url.substring(file_url.lastIndexOf('/') + 1));//得到文件的路径名称
							recoverTask.setStatus("DOWNLOADING");
							recoverTask.setMd5(file.getMd5());
							local.getLocalStorage().addRecoverTask(recoverTask);
						} else {
							// Same version and MD5 and already DOWNLOADED means nothing to fetch;
							// a matching task still DOWNLOADING falls through and the download is
							// started again.
							if(recoverTask.getStatus().equals("DOWNLOADED")) {
								log.info("==Download Recover file:" + name + " is downloaded!");
								return;
							}
						}
					} else {
						recoverTask = new RecoverTask();
						recoverTask.setName(name);
						// Only the full-software task is given a type; an OS task is created
						// without one.
						if("FULL_SOFTWARE".equals(name)) {
							recoverTask.setType(file.getType());
						}
						recoverTask.setVersion(version);
						recoverTask.setFile_url(file_url);
						recoverTask.setFile_size(fileSize);
						recoverTask.setFile_path(Environment.getInstance().getAppDownloadFolder() + file_url.substring(file_url.lastIndexOf('/') + 1));//得到文件的路径名称
						recoverTask.setStatus("DOWNLOADING");
						recoverTask.setMd5(file.getMd5());
						local.getLocalStorage().addRecoverTask(recoverTask);						
					}
					
					// The cache field is set before downloading, so onDownloadOS/SW can read the
					// final status from it after this method returns.
					if("FULL_SOFTWARE".equals(name)) {
						swRecoverTask = recoverTask;
					} else if("OSYSTEM".equals(name)) {
						osRecoverTask = recoverTask;
					} else {
						log.error("==Download Recover file:unknow type " + name);
						return;
					}
					
					// The thread is given the full URL, the target path and the expected MD5.
					DownloadThread task = new DownloadThread(fileserver + file_url, recoverTask.getFile_path(), recoverTask.getMd5());
					task.start();

					String title = Environment.getInstance().getLanguageContent("10000022");
					String msg = String.format(Environment.getInstance().getLanguageContent("10000141"), task.getFileName());
					
					// This blocks the calling thread, polling every 2 seconds and pushing progress
					// as a progress message box until the download leaves DOWNLOADING. An interrupt
					// is only printed and polling goes on.
					while (task.getTaskState() == TaskState.DOWNLOADING && task.getCompleteRate() <= 100) {
						WebMsgBoxProgress repProgress = new WebMsgBoxProgress();
						repProgress.setPage("MSG_BOX");
						repProgress.setResult(0);
						repProgress.setType(Constants.MSG_BOX_TYPE_PROGRESS);
						repProgress.setTitle(title);
						repProgress.setMsg(msg);
						repProgress.setProgress(task.getCompleteRate());
						local.sendMsg(repProgress);
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					
					log.info("==Download Recover file:" + task.getTaskState());
					// Only DOWNLOADED changes the task, both in memory and in storage; every other
					// outcome leaves it DOWNLOADING, so the caller will not install it.
					if(TaskState.DOWNLOADED == task.getTaskState()) {
						recoverTask.setStatus("DOWNLOADED");
						local.getLocalStorage().updateRecoverTaskStatus(name, fileType, "DOWNLOADED");
					} else if(TaskState.DOWNLOAD_ERROR == task.getTaskState()) {
						local.showWebMsgBox(Constants.MSG_BOX_TYPE_ERROR, "10000022", "10000044");
					} else if(TaskState.DOWNLOAD_EXCEPTION == task.getTaskState()) {
						WebMsgReply reply = new WebMsgReply();
						reply.setPage("VDISETUP");
						reply.setSubpage("VDIRECOVER");
						reply.setCommand("DOWNLOAD_REPLY");
						reply.setMsg(Environment.getInstance().getLanguageContent("10000185"));
						sendMsgToWeb(reply);
					} else {
						WebMsgReply reply = new WebMsgReply();
						reply.setPage("VDISETUP");
						reply.setSubpage("VDIRECOVER");
						reply.setCommand("DOWNLOAD_REPLY");
						reply.setMsg(Environment.getInstance().getLanguageContent("10000045"));
						sendMsgToWeb(reply);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					local.showWebMsgBox(Constants.MSG_BOX_TYPE_ERROR, "10000022", "10000185");
				}
			} else {
				if(fileReply != null) {
					// Codes 1002 and 1126 show the server's own message as a hint; every other
					// nonzero code shows it as an error.
					if(fileReply.getRet() == 1002 || fileReply.getRet() == 1126) {
						local.showWebMsgBox(Constants.MSG_BOX_TYPE_HINT, "10000022", fileReply.getMsg());
					} else {
						local.showWebMsgBox(Constants.MSG_BOX_TYPE_ERROR, "10000022", fileReply.getMsg());
					}
				} else {
					local.showWebMsgBox(Constants.MSG_BOX_TYPE_ERROR, "10000022", "10000001");
				}
			}
		} else {
			WebMsgReply reply = new WebMsgReply();
			reply.setPage("VDISETUP");
			reply.setSubpage("VDIRECOVER");
			reply.setCommand("DOWNLOAD_REPLY");
			reply.setMsg(Environment.getInstance().getLanguageContent("10000045"));
			sendMsgToWeb(reply);			
		}
	}
	
	/**
	 * Takes the text after the last underscore and drops its last three characters, e.g.
	 * "/pkg/os_v2.gz" gives "v2". A null or empty URL gives "", and a last segment shorter than
	 * three characters makes substring throw.
	 */
	private String getFileVersion(String fileUrl) {
		String version = "";
		if(fileUrl != null && false == fileUrl.isEmpty()) {
			String[] vecs = fileUrl.split("_");
			version = vecs[vecs.length - 1].substring(0, vecs[vecs.length - 1].length() - 3);
		}
		return version;
	}
	
	/**
	 * The download runs when a re-check is forced or no downloaded task is cached. Because
	 * download blocks, the status test below already sees its result, e.g. a forced re-check of an
	 * unchanged package returns early with status DOWNLOADED and installation proceeds.
	 */
	private void onDownloadOS(WebVdiSetup webMsg, boolean checkFlag) {
		if(checkFlag || osRecoverTask == null || false == "DOWNLOADED".equals(osRecoverTask.getStatus())) {
			String url = local.getBackendLinkMgr().getOsUrl(webMsg.getSn());
			download(webMsg, "OSYSTEM", url);			
		}
		// Reaching DOWNLOADED moves the web page to OS step 1 with the file name, shows a success
		// box and starts installation right away.
		if(osRecoverTask != null && "DOWNLOADED".equals(osRecoverTask.getStatus())) {
			WebVdiRecoverReply reply = new WebVdiRecoverReply();
			reply.setPage("VDISETUP");
			reply.setSubpage("VDIRECOVER");
			reply.setCommand("OS_RECOVER_REPLY");
			reply.setOs_step(1);
			reply.setOs_text(osRecoverTask.getFile_url().substring(osRecoverTask.getFile_url().lastIndexOf('/') + 1));
			sendMsgToWeb(reply);
			local.showWebMsgBox(Constants.MSG_BOX_TYPE_SUCCESS, "10000022", "10000142");
			onInstallOS(webMsg);
		} else {
			log.info("==Download Recover OS file:task is not downloaded!");
		}
	}

	/**
	 * Same flow as onDownloadOS, for the full-software package and its SW_RECOVER_REPLY.
	 */
	private void onDownloadSW(WebVdiSetup webMsg, boolean checkFlag) {
		if(checkFlag || swRecoverTask == null || false == "DOWNLOADED".equals(swRecoverTask.getStatus())) {
			String url = local.getBackendLinkMgr().getSwUrl(webMsg.getSn());
			download(webMsg, "FULL_SOFTWARE", url);			
		}
		if(swRecoverTask != null && "DOWNLOADED".equals(swRecoverTask.getStatus())) {
			WebVdiRecoverReply reply = new WebVdiRecoverReply();
			reply.setPage("VDISETUP");
			reply.setSubpage("VDIRECOVER");
			reply.setCommand("SW_RECOVER_REPLY");
			reply.setSw_step(1);
			reply.setSw_text(swRecoverTask.getFile_url().substring(swRecoverTask.getFile_url().lastIndexOf('/') + 1));
			sendMsgToWeb(reply);
			local.showWebMsgBox(Constants.MSG_BOX_TYPE_SUCCESS, "10000022", "10000142");
			onInstallSW(webMsg);
		} else {
			log.info("==Download Recover SW file:task is not downloaded!");
		}
	}
	
	/**
	 * Handles the VDI's END_UPGRADE: it closes the VDI link first when a reboot is needed, then
	 * reports the result and stores any system info the VDI returned.
	 */
	private void onInstallEnd(VdiUpgradeResponse response) {
		if(response.isNeed_reboot()) {
			local.getVDILinkService().close();
		}
		WebVdiRecoverReply reply = new WebVdiRecoverReply();
		reply.setPage("VDISETUP");
		reply.setSubpage("VDIRECOVER");
		reply.setCommand("INSTALL_END");
		reply.setResult(response.getResult());
		reply.setContent(recoverContent);
		// Result 0 gets success text 10000193; other codes get their error text. Either way,
		// reboot text 10000064 is appended when the VDI reboots.
		if(0 == response.getResult()) {
			String msg = Environment.getInstance().getLanguageContent("10000193");
			if(response.isNeed_reboot()) {
				msg += Environment.getInstance().getLanguageContent("10000064");
			}
			reply.setMsg(msg); //更新结果
		} else {
			String content = Environment.getInstance().getErrorText(response.getResult());// 更新结果
			if(response.isNeed_reboot()) {
				content += Environment.getInstance().getLanguageContent("10000064");
			}
			reply.setMsg(content);
		}
		sendMsgToWeb(reply);
		
		// Version storage is updated only when the response carries VDI info. The brand version is
		// cleared first, then the info and a list of three fixed SOFTWARE/OSYSTEM/FIRMWARE entries
		// plus any extra content items are saved.
		if(response.getSys_info() != null && response.getSys_info().getVdiinfo() != null) {
			//更新版本信息
			local.getLocalStorage().updateVdiBrandVersionToNull(response.getSys_info().getVdiinfo().getSn(), Environment.getInstance().getLanguage_code());
			local.getLocalStorage().updateVDIInfo(response.getSys_info().getVdiinfo());
			List<ContentItem> vec = new ArrayList<ContentItem>();
			vec.add(new ContentItem("", "SOFTWARE", "SOFTWARE", "", response.getSys_info().getVdiinfo().getInfo_sw()));
			vec.add(new ContentItem("", "OSYSTEM", "OSYSTEM", "", response.getSys_info().getVdiinfo().getInfo_os()));
			vec.add(new ContentItem("", "FIRMWARE", "FIRMWARE", "", response.getSys_info().getVdiinfo().getInfo_fw()));
			
			if(response.getSys_info().getInfo_content() != null) {
				vec.addAll(response.getSys_info().getInfo_content());
			}
			
			String lang = response.getSys_info().getVdiinfo().getLanguage();
			if(lang == null || lang.isEmpty()) {
				//当更新后，VDI没有返回语言信息，那么用的是用户选择的语言；
				lang = Environment.getInstance().getLanguage_code();
			}
			//更新语言和版本信息；
			local.getLocalStorage().updateVdiLocalVersions(response.getSys_info().getVdiinfo().getSn(), lang, vec);
		}
	}
	
	/**
	 * Installation is refused unless the request's serial number matches the current VDI and that
	 * VDI is connected.
	 */
	private void onInstallOS(WebVdiSetup webMsg) {
		//判断是否是联接的VDI，防止文件传输给其它VDI；
		if(!webMsg.getSn().equals(local.getVDILinkService().getCurrentVDI().getSn()) || !local.getVDILinkService().getCurrentVDI().getConnect_status()) {
			local.showWebMsgBox(Constants.MSG_BOX_TYPE_HINT, "10000022", "10000026");
			return;
		}

		install(osRecoverTask);
	}
	
	private void onInstallSW(WebVdiSetup webMsg) {
		//判断是否是联接的VDI，防止文件传输给其它VDI；
		if(!webMsg.getSn().equals(local.getVDILinkService().getCurrentVDI().getSn()) || !local.getVDILinkService().getCurrentVDI().getConnect_status()) {
			local.showWebMsgBox(Constants.MSG_BOX_TYPE_HINT, "10000022", "10000026");
			return;
		}

		install(swRecoverTask);
	}
	
	/**
	 * Handles the VDI's GET_FILE: the VDI names the file by MD5 and gives a transfer port, and the
	 * matching stored task's file is sent to the current VDI's IP on that port by a separate
	 * thread.
	 */
	private void onInstallSend(VdiInstallResponse response) {
		VDIAddressInfo curVDI = local.getVDILinkService().getCurrentVDI();

		RecoverTask task = local.getLocalStorage().getRecoverTaskByMD5(response.getFile_MD5());
		if(task != null) {
			new FileDeliveryThread(task.getFile_path(), curVDI.getIp(), response.getFile_transfer_port()).start();
		} else {
			log.error("==VDI Recover file not found!!");
			local.showWebMsgBox(Constants.MSG_BOX_TYPE_WARN, "10000022", "10000024");		
		}
	}
		
	/**
	 * Turns the VDI's UPGRADE_STATE into a progress box, choosing the text by stage; an unknown
	 * stage gets the generic text 10000023. Result and progress are passed through unchanged.
	 */
	private void onInstallState(VdiUpgradeState response) {
		WebMsgBoxProgress reply = new WebMsgBoxProgress();
		reply.setPage("MSG_BOX");
		reply.setResult(response.getResult());
		reply.setType(Constants.MSG_BOX_TYPE_PROGRESS);
		reply.setTitle(Environment.getInstance().getLanguageContent("10000022"));//标题
		// During file transfer the current speed, when the VDI sends one, is appended to the text.
		if(response.getStage() == Constants.UPGRADE_STAGE_TRANSFER_FILE) {
			String content = Environment.getInstance().getLanguageContent("10000020");
			if(response.getCur_speed() != null && response.getCur_speed() != "") {
				reply.setMsg(content + response.getCur_speed());
			} else {
				reply.setMsg(content);
			}
		} else if(response.getStage() == Constants.UPGRADE_STAGE_EXTRACT_FILE) {
			reply.setMsg(Environment.getInstance().getLanguageContent("10000048"));
		} else if(response.getStage() == Constants.UPGRADE_STAGE_INSTALL_SOFTWARE) {
			reply.setMsg(Environment.getInstance().getLanguageContent("10000021"));
		} else if(response.getStage() == Constants.UPGRADE_STAGE_INSTALL_FIRMWARE) {
			reply.setMsg(Environment.getInstance().getLanguageContent("10000049"));
		} else if(response.getStage() == Constants.UPGRADE_STAGE_INSTALL_SYNCINFO) {
			reply.setMsg(Environment.getInstance().getLanguageContent("10000170"));
		} else if(response.getStage() == Constants.UPGRADE_STAGE_FORMAT) {
			reply.setMsg(Environment.getInstance().getLanguageContent("10000184"));
		} else {
			reply.setMsg(Environment.getInstance().getLanguageContent("10000023"));
		}
		reply.setProgress(response.getProgress());
		sendMsgToWeb(reply);	
	}
	
	private void onRecoverOS(WebVdiSetup webMsg) {
		recoverContent = "OSYSTEM";
		// A task that is not yet loaded is fetched by the VDI's special type. This needs vdiInfo
		// from a successful page open.
		if(osRecoverTask == null && vdiInfo != null) {
			osRecoverTask = local.getLocalStorage().getRecoverTask("OSYSTEM", vdiInfo.getSpecial_type());//通过OSYSTEM在数据库中查询recovertask文件，因为vdiInfo里面有special_type的信息；
		}
		if(osRecoverTask != null ) {
			// The request must carry check_flag; its string form is compared with CHECK_FLAG.
			String flag = webMsg.getParameters().get("check_flag").toString();
			// "1" forces a re-check and download; otherwise a downloaded task is installed at
			// once, and anything else is downloaded first.
			if(CHECK_FLAG.equals(flag)) {
				onDownloadOS(webMsg, true);
			} else if("DOWNLOADED".equals(osRecoverTask.getStatus())) {
				onInstallOS(webMsg);
			} else {
				onDownloadOS(webMsg, false);
			}
		} else {
			// With no task known, even after the lookup, a normal download is started, which
			// creates the task.
			onDownloadOS(webMsg,false);
		}
	}
	
	/**
	 * Same decision as onRecoverOS, for the full-software package.
	 */
	private void onRecoverSW(WebVdiSetup webMsg) {
		recoverContent = "SOFTWARE";
		if(swRecoverTask == null && vdiInfo != null) {
			swRecoverTask = local.getLocalStorage().getRecoverTask("FULL_SOFTWARE", vdiInfo.getSpecial_type());
		}
		if(swRecoverTask != null ) {
			String flag = webMsg.getParameters().get("check_flag").toString();
			if(CHECK_FLAG.equals(flag)) {
				onDownloadSW(webMsg, true);
			} else if("DOWNLOADED".equals(swRecoverTask.getStatus())) {
				onInstallSW(webMsg);
			} else {
				onDownloadSW(webMsg, false);
			}
		} else {
			onDownloadSW(webMsg,false);
		}
	}

	/**
	 * SELF_TEST is sent only when a current VDI exists, is connected and has the requested serial
	 * number; the answer returns through the SELF_TEST_REPLY callback.
	 */
	private void onSelfCheck(WebVdiSetup webMsg) {
		//判断vdi是否是链接，而且可以运行；
		if(local.getVDILinkService().getCurrentVDI() != null && local.getVDILinkService().getCurrentVDI().getConnect_status() && webMsg.getSn().equals(local.getVDILinkService().getCurrentVDI().getSn())) {
			VdiRequest request = new VdiRequest("SELF_TEST");
			sendMsgToVDI(request);
		} else {
			local.showWebMsgBox(Constants.MSG_BOX_TYPE_HINT, "10000022", "10000026");
		}
	}
	
	/**
	 * A null reply still produces a SELF_CHECK_REPLY, with no result or text; result codes other
	 * than the three handled ones carry the result but no text.
	 */
	private void onSelfCheckReply(VdiSelfCheckResponse replyMsg) {
		WebMsgReply msg = new WebMsgReply();
		msg.setPage("VDISETUP");
		msg.setSubpage("VDIRECOVER");
		msg.setCommand("SELF_CHECK_REPLY");
		if(replyMsg != null) {
			msg.setResult(replyMsg.getResult());
			if(replyMsg.getResult() == 0) {
				msg.setMsg(Environment.getInstance().getLanguageContent("10000148"));
			} else if(replyMsg.getResult() == Constants.ERR_VDI_SELF_CHECK_FAILED) {
				msg.setMsg(Environment.getInstance().getLanguageContent("10000149") + "\n" + replyMsg.getFault_info());
			} else if(replyMsg.getResult() == Constants.ERR_VDI_SELF_CHECK_EXCEPTION) {
				msg.setMsg(Environment.getInstance().getLanguageContent("10000147"));
			}			
		}
		sendMsgToWeb(msg);
	}
	
	/**
	 * Starts an upgrade on the VDI with a one-file list marked as last. Its later GET_FILE,
	 * UPGRADE_STATE and END_UPGRADE messages drive the rest of the installation.
	 */
	public void install(RecoverTask task) {
		if(task != null && task.getStatus().equals("DOWNLOADED")) {
			File file = new File(task.getFile_path());
			if(file.exists()) {
				VdiInstallRequest vdiReq = new VdiInstallRequest("START_UPGRADE");
    			List<VdiUpgradeFile> list = new ArrayList<VdiUpgradeFile>();
    			VdiUpgradeFile fileInfo = new VdiUpgradeFile();
    			fileInfo.setType(task.getName());
    			fileInfo.setVersion(task.getVersion());
    			fileInfo.setFile_name(file.getName());
    			// The size sent is the file's actual length on disk, not the size stored in the
    			// task.
    			fileInfo.setFile_size(file.length());
    			fileInfo.setFile_MD5(task.getMd5());
    			list.add(fileInfo);
    			vdiReq.setIs_last(true);
    			vdiReq.setFile_list(list);
				sendMsgToVDI(vdiReq);
			} else {
				// If the file is gone, the stored task is removed and this one no longer counts
				// as downloaded, so that the next recover downloads it again.
				local.getLocalStorage().removeRecoverTask(task.getName(), task.getType());
				task.setStatus("");
				local.showWebMsgBox(Constants.MSG_BOX_TYPE_HINT, "10000022", "10000143");
			}
		} else {
			// A null task or one not yet DOWNLOADED gets the same hint as a missing file.
			local.showWebMsgBox(Constants.MSG_BOX_TYPE_HINT, "10000022", "10000143");
		}
	}
	
	/**
	 * Only the three upgrade callbacks are removed, so SELF_TEST_REPLY keeps arriving. vdiInfo is
	 * kept, so a recover command after CLOSE can reload the tasks by special type.
	 */
	@Override
	public void onPageClose(WebVdiSetup webMsg) {
		local.getVDILinkService().UnregisterRecall("GET_FILE", this);
		local.getVDILinkService().UnregisterRecall("END_UPGRADE", this);
		local.getVDILinkService().UnregisterRecall("UPGRADE_STATE", this);
		
		swRecoverTask = null;
		osRecoverTask = null;
		recoverContent = "";
	}

	@Override
	public void onPageOpen(WebVdiSetup webMsg) {
		// When the OS version check passes, the page only updates the version and replies
		// RESULT_PAD_OS_UPGRADE. No upgrade callbacks are registered and no tasks are loaded.
		if(local.getOsenvironment().checkOsVersion()) {//是否有更新
			//更新操作系统版本
			local.getOsenvironment().updateOsVersion();
			WebVdiRecoverReply reply = new WebVdiRecoverReply();
			reply.setPage("VDISETUP");
			reply.setSubpage("VDIRECOVER");
			reply.setCommand("OPEN_REPLY");
			reply.setResult(Constants.RESULT_PAD_OS_UPGRADE);
			sendMsgToWeb(reply);
		} else {
			// The upgrade callbacks are registered before the reply is sent, so VDI messages from
			// a recovery started on this page reach onRecvMsgFromVDI.
			local.getVDILinkService().RegisterRecall("GET_FILE", this);
			local.getVDILinkService().RegisterRecall("END_UPGRADE", this);
			local.getVDILinkService().RegisterRecall("UPGRADE_STATE", this);
			
			WebVdiRecoverReply reply = new WebVdiRecoverReply();
			reply.setPage("VDISETUP");
			reply.setSubpage("VDIRECOVER");
			reply.setCommand("OPEN_REPLY");
			vdiAddressInfo = new VDIAddressInfo();
			vdiInfo = new VDIInfo();
			// When the VDI is not found in storage, the cached tasks stay as they were and the
			// reply carries no steps.
			if(local.getLocalStorage().getVDI(webMsg.getSn(), vdiAddressInfo, vdiInfo)) {
				// A stored task already DOWNLOADED marks its step as 1 with the file name, so the
				// page shows the package as ready to install.
				osRecoverTask = local.getLocalStorage().getRecoverTask("OSYSTEM", vdiInfo.getSpecial_type());
				if(osRecoverTask != null && "DOWNLOADED".equals(osRecoverTask.getStatus())) {
					reply.setOs_step(1);
					reply.setOs_text(osRecoverTask.getFile_url().substring(osRecoverTask.getFile_url().lastIndexOf('/') + 1));
				}
				swRecoverTask = local.getLocalStorage().getRecoverTask("FULL_SOFTWARE", vdiInfo.getSpecial_type());
				if(swRecoverTask != null && "DOWNLOADED".equals(swRecoverTask.getStatus())) {
					reply.setSw_step(1);
					reply.setSw_text(swRecoverTask.getFile_url().substring(swRecoverTask.getFile_url().lastIndexOf('/') + 1));
				}
			}
			sendMsgToWeb(reply);
		}
	}

	/**
	 * The message is parsed once as a tree just to read "command", then parsed again into the
	 * class that command uses. The three upgrade commands match regardless of case,
	 * SELF_TEST_REPLY only exactly. Other commands are ignored, and parse errors are only logged.
	 */
	@Override
	public void onRecvMsgFromVDI(String msg) {
		try {
			ObjectMapper mapper = new ObjectMapper();
			JsonNode root = mapper.readTree(msg);
			String cmdValue = root.path("command").asText();
			if ("GET_FILE".equalsIgnoreCase(cmdValue)) {
				VdiInstallResponse response = mapper.readValue(msg, VdiInstallResponse.class);// json中的对象要调用方法的参数对应起来，要不然映射会不进去；
				onInstallSend(response);
			} else if ("END_UPGRADE".equalsIgnoreCase(cmdValue)) {
				VdiUpgradeResponse response = mapper.readValue(msg, VdiUpgradeResponse.class);// json中的对象要调用方法的参数对应起来，要不然映射会不进去；
				onInstallEnd(response);
			} else if ("UPGRADE_STATE".equalsIgnoreCase(cmdValue)) {
				VdiUpgradeState response = mapper.readValue(msg, VdiUpgradeState.class);// json中的对象要调用方法的参数对应起来，要不然映射会不进去；
				onInstallState(response);
			} else if("SELF_TEST_REPLY".equals(cmdValue)) {
				VdiSelfCheckResponse response = mapper.readValue(msg, VdiSelfCheckResponse.class);
				onSelfCheckReply(response);
			}
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		}
		
	}

	/**
	 * The serial number is stored before dispatch so the base class can use it. Commands must
	 * match exactly, and unknown ones are ignored.
	 */
	@Override
	public void onRecvMsgFromWeb(String msg) {
		WebVdiSetup webMsg = JsonUtil.fromJson(msg, WebVdiSetup.class);
		setSn(webMsg.getSn());
		if ("OPEN".equals(webMsg.getCommand())) {
			onPageOpen(webMsg);
		} else if ("CLOSE".equals(webMsg.getCommand())) {
			onPageClose(webMsg);
		} else if("OS_RECOVER".equals(webMsg.getCommand())) {
			onRecoverOS(webMsg);
		} else if("SW_RECOVER".equals(webMsg.getCommand())) {
			onRecoverSW(webMsg);
		} else if("SELF_CHECK".equals(webMsg.getCommand())) {
			onSelfCheck(webMsg);
		}
	}

	/**
	 * Both overrides only pass the call on to the base class.
	 */
	@Override
	public boolean sendMsgToVDI(Object msg) {
		return super.sendMsgToVDI(msg);
	}

	@Override
	public int sendMsgToWeb(Object msg) {
		return super.sendMsgToWeb(msg);
	}

}
