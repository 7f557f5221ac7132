/*
 * Runs the update sub-page of the device setup screen. It answers web commands to open, close, log
 * in, download, install, update all, pause, resume and handle a broken device link. It checks a
 * backend server for newer versions, builds download tasks, and hands finished downloads to the
 * connected device one at a time. onPageOpen registers for the device callbacks GET_FILE,
 * UPGRADE_STATE and END_UPGRADE, runs the update check and starts the refresh and install timers.
 * onDownload and createDownloadTask register tasks with local storage and the download manager,
 * and onInstall and UpdateMonitorTask move finished tasks into the installs queue.
 * InstallTimerTask sends START_UPGRADE for the queue head and blocks on installCondition until
 * onInstallEnd, stopInstall or a link interrupt signals it; installs, currentTask and isInstalling
 * are shared between these timer threads and the message handlers.
 */
package com.bosch.vdi.page;

import com.bosch.vdi.message.WebMsgReply;
import com.bosch.vdi.message.WebVdiCheckUpdateReply;
import com.bosch.vdi.message.WebVdiDownloadReply;
import com.bosch.vdi.message.WebVdiInstallReply;
import com.bosch.vdi.message.WebVdiSetup;
import com.bosch.vdi.message.WebVdiUpdateLinkReply;
import com.bosch.vdi.message.WebVdiUpdateReply;
import com.bosch.vdi.model.BrandLink;
import com.bosch.vdi.model.ContentItem;
import com.bosch.vdi.model.ServerCheckVdiUpdateReply;
import com.bosch.vdi.model.ServerLoginReply;
import com.bosch.vdi.model.VDIAddressInfo;
import com.bosch.vdi.model.VDIInfo;
import com.bosch.vdi.model.VdiInstallRequest;
import com.bosch.vdi.model.VdiInstallResponse;
import com.bosch.vdi.model.VdiUpdateItem;
import com.bosch.vdi.model.VdiUpgradeFile;
import com.bosch.vdi.model.VdiUpgradeResponse;
import com.bosch.vdi.model.VdiUpgradeState;
import com.bosch.vdi.model.VersionInfo;
import com.bosch.vdi.service.LocalService;
import com.bosch.vdi.service.UpgradeDownloadTask;
import com.bosch.vdi.utils.CommonUtil;
import com.bosch.vdi.utils.Constants;
import com.bosch.vdi.utils.Environment;
import com.bosch.vdi.utils.FileDeliveryThread;
import com.bosch.vdi.utils.JsonUtil;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

public class SubVDIUpdate extends PageVDISetup {
    /**
     * Set when InstallTimerTask starts sending a task, and cleared after the final is_last
     * request, by stopInstall and on VDILINK_INTERRUPT. Being static, it is one flag for every
     * instance.
     */
    private static boolean isInstalling = false;
    private Logger log = Logger.getLogger(this.getClass());
    /**
     * Starting base URL for package size queries. createDownloadTask overwrites it with the
     * "fileserver" value of each download reply, so later calls use the last value the server
     * sent.
     */
    private String fileserver = Environment.getInstance().getKeyValue("file_server");
    /**
     * Prefix for the license file size query; the license URL's first character is dropped before
     * it is appended.
     */
    private String license_url = Environment.getInstance().getKeyValue("license_url");
    /**
     * The install timer thread holds this lock and awaits installCondition after each
     * START_UPGRADE. onInstallEnd, stopInstall and VDILINK_INTERRUPT take the lock to signal it so
     * the next tick can proceed.
     */
    private final Lock      installLock = new ReentrantLock();
    private Condition       installCondition = installLock.newCondition();
    /**
     * FIFO of tasks waiting to be installed; its head is the task being installed. The head is
     * removed only after a successful END_UPGRADE, when its file is missing, or when a GET_FILE
     * MD5 matches no stored file. Every producer checks contains before offer, so equal tasks are
     * not queued twice.
     */
    private LinkedBlockingQueue<UpgradeDownloadTask> installs = new LinkedBlockingQueue<UpgradeDownloadTask>();
    /**
     * Head of installs as last peeked by InstallTimerTask, and null after onInstallEnd. Replies to
     * the web attach it so the page knows which task a state or end message belongs to.
     */
    private UpgradeDownloadTask currentTask = null;
    /**
     * timer sends the status refresh each second, installTimer drives installs, and monitorTimer
     * queues downloaded tasks.
     */
    private Timer timer = null;
    private Timer installTimer = null;
    private Timer monitorTimer = null;

    public SubVDIUpdate(LocalService local){
        super(local);
    }

    /**
     * Stops only the one-second refresh timer. The field is nulled so a later onPageOpen creates a
     * fresh Timer, because a cancelled Timer cannot be scheduled again.
     */
    private void cancelTimer(){
        if(timer != null){
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Sends the versions already stored for this device and the current language to the backend
     * and returns its ret code, or ERR_SERVER_NO_RESPOND when no reply comes back. Only ret 0
     * changes the stored version data; other codes only record a date, clear credentials or show a
     * message.
     */
    private int checkUpdate(VDIAddressInfo item,VDIInfo data){
        String language = Environment.getInstance().getLanguage_code();
        List<VersionInfo> downloadVersion = local.getLocalStorage().getAllVersions(item.getSn(),language);
        ServerCheckVdiUpdateReply res = local.getBackendLinkMgr().checkUpdate(item,data,downloadVersion);
        int result = Constants.ERR_SERVER_NO_RESPOND;
        if(res != null){
            result = res.getRet();
            if(res.getRet() == 0){
                List<VersionInfo> version = new ArrayList<>();
                // Turns the reply's downlist into VersionInfo entries; see parseUpdateItem for how
                // brand ids are chosen.
                parseUpdateItem(res,version);

                // With keystatus 1, only the first parsed entry is kept, as the device's
                // full-software record. If no upgrade task exists yet for its brand, every
                // download is dropped and the stored versions for this device are nulled first, so
                // nothing left over from an earlier package set remains.
                if(res.getKeystatus() == 1){
                    if(version.size() > 0){
                        UpgradeDownloadTask task = local.getLocalStorage().getUpgradeTask(version.get(0).getBrand_id());
                        if(task == null){
                            local.getDownloadMgr().removeAllTask();
                            local.getLocalStorage().updateVdiVersionsToNull(item.getSn(),language);
                        }

                        // The record is deleted and added again with the device's reported
                        // software version as current_version, so the record always holds one
                        // entry per serial number.
                        local.getLocalStorage().deleteFullSWRecord(item.getSn());
                        version.get(0).setCurrent_version(data.getInfo_sw());
                        local.getLocalStorage().addFullSWRecord(item.getSn(),version.get(0));
                    }
                }else {
                    // Any other keystatus stores the whole parsed list for this serial number and
                    // language.
                    local.getLocalStorage().updateVdiVersionsInfo(item.getSn(),language,version);
                }
            }else if( result == 1002 || result == 1126) {
                // For ret 1002 or 1126 only today's date is written to last_update_date. No
                // message box is shown, and the non-zero code is still returned, so callers send a
                // CHECK_UPDATE_REPLY with that result.
                Environment.getInstance().writeProperties("last_update_date",CommonUtil.getTime("yyyy-MM-dd"));
            }else{
                // Ret 7 wipes the stored user name and password. The next onCheckUpdate then finds
                // them empty and asks the web page to show the login form instead of calling the
                // server.
                if(res.getRet() == 7){
                    item.setUser_name("");
                    item.setUser_psw("");
                    local.getLocalStorage().updateVDIAdressInfo(item);
                }
                local.showWebMsgBox(Constants.MSG_BOX_TYPE_ERROR,"10000022",res.getMsg());
            }
        }
        return result;
    }

    /**
     * Copies the status of the matching download task (same brand id, and task version equal to
     * new_version) into each version and gives the system entries a localized name. Those entries
     * are OSYSTEM, SOFTWARE, FIRMWARE, FULL_SOFTWARE and brand id 0175; they go to the front in
     * input order, and all others follow them. Example: [content A, SOFTWARE, content B, FIRMWARE]
     * becomes [SOFTWARE, FIRMWARE, content A, content B].
     */
    private List<VersionInfo> filterVersions(List<VersionInfo> versions,List<UpgradeDownloadTask> task){
        List<VersionInfo> result = new ArrayList<VersionInfo>();
        // Insertion index for the next front entry. Inserting at count instead of 0 keeps the
        // front entries in the order they arrived.
        int count = 0;
        for(VersionInfo data :versions){
            // A match copies the task status and stops the scan, and each non-matching task met
            // before it sets the status to empty. With an empty task list the stored status is
            // left as it was.
            for(UpgradeDownloadTask item : task){
                if(item.getBrand_id().equals(data.getBrand_id()) && item.getVersion().equals(data.getNew_version())){
                    data.setStatus(item.getStatus());
                    break;
                }else{
                    data.setStatus("");
                }
            }
            if("OSYSTEM".equals(data.getBrand_code())){
                data.setBrand_name( Environment.getInstance().getLanguageContent("10000209"));
                result.add(count, data);
                count ++;
            }
            else if("SOFTWARE".equals(data.getBrand_code())){
                data.setBrand_name( Environment.getInstance().getLanguageContent("10000135"));
                result.add(count, data);
                count ++;
            }
            else if("FIRMWARE".equals(data.getBrand_code())){
                data.setBrand_name(Environment.getInstance().getLanguageContent("10000210"));
                result.add(count, data);
                count ++;
            }
            else if("FULL_SOFTWARE".equals(data.getBrand_code())){
                data.setBrand_name(Environment.getInstance().getLanguageContent("10000135"));
                result.add(count, data);
                count ++;
            }else if(data.getBrand_id().equals("0175")){
                data.setBrand_name(Environment.getInstance().getLanguageContent("10000171"));
                result.add(count, data);
                count ++;
            }else{
                result.add(data);
            }
        }

        return result;
    }

    /**
     * Takes the text after the last underscore and drops its last three characters. Example:
     * "pkg_2.1.0.gz" splits into "pkg" and "2.1.0.gz", and cutting three characters gives "2.1.0".
     * A null or empty name yields an empty string.
     */
    private String getFileVersion(String file){
        String result = "";
        if(file != null && !file.isEmpty()){
            String[] list  = file.split("_");
            String str = list[list.length-1];

            result =str.substring(0,str.length()-3);
        }
        return result;
    }

    /**
     * Loads the stored device by serial number. It needs saved credentials, a software version and
     * a dsn, then logs in and runs checkUpdate. When the login call returns nothing it falls back
     * to the locally stored versions, so the page can still show pending updates without the
     * server.
     */
    private void onCheckUpdate(String sn){
        VDIAddressInfo item = new VDIAddressInfo();
        VDIInfo data = new VDIInfo();
        if(local.getLocalStorage().getVDI(sn,item,data)){
            // Missing credentials do not reach the server; the web page is told to show the LOGIN
            // form.
            if(!item.getUser_name().isEmpty() && !item.getUser_psw().isEmpty()){
                if(data.getInfo_sw()!= null && !data.getInfo_sw().isEmpty()) {
                    if (data.getVdi_dsn() != null && !data.getVdi_dsn().isEmpty()) {
                        ServerLoginReply reply = local.getBackendLinkMgr().loginServer(item.getUser_name(),item.getUser_psw());
                        if(reply != null){
                            if(reply.getRet() == 0){
                                int checkResult = checkUpdate(item,data);
                                // A zero check result sends the stored versions that still need an
                                // upgrade, together with all upgrade tasks, so filterVersions can
                                // mark what is already downloading.
                                if(checkResult == 0){
                                    replyCheckUpdate(local.getLocalStorage().getVersionNeedUpgrade(sn, Environment.getInstance().getLanguage_code()), local.getLocalStorage().getUpgradeDownloadTask());
                                }else{
                                    WebVdiCheckUpdateReply webMsg = new WebVdiCheckUpdateReply();
                                    webMsg.setCommand("CHECK_UPDATE_REPLY");
                                    webMsg.setPage("VDISETUP");
                                    webMsg.setSubpage("VDIUPDATE");
                                    webMsg.setResult(checkResult);
                                    sendMsgToWeb(webMsg);
                                }
                            }else{
                                local.showWebMsgBox(Constants.MSG_BOX_TYPE_ERROR, "10000022",reply.getMsg());
                                // For ret 5 or 1130 only the password is cleared (the user name is
                                // kept), and the page is sent to the login form after the error
                                // box.
                                if(reply.getRet() == 5 || reply.getRet() == 1130 ){
                                    item.setUser_psw("");
                                    local.getLocalStorage().updateVDIAdressInfo(item);
                                    WebMsgReply msg = new WebMsgReply();
                                    msg.setPage("VDISETUP");
                                    msg.setCommand("LOGIN");
                                    msg.setSubpage("VDIUPDATE");
                                    msg.setResult(0);
                                    sendMsgToWeb(msg);
                                }
                            }
                        }else{
                            // The offline fallback answers with stored versions if there are any,
                            // otherwise with ERR_SERVER_NO_RESPOND.
                            List<VersionInfo> versions = local.getLocalStorage().getVersionNeedUpgrade(sn, Environment.getInstance().getLanguage_code());
                            if(versions != null && versions.size() > 0 ){
                                replyCheckUpdate(versions, local.getLocalStorage().getUpgradeDownloadTask());
                            }else {
                                WebVdiCheckUpdateReply webMsg = new WebVdiCheckUpdateReply();
                                webMsg.setCommand("CHECK_UPDATE_REPLY");
                                webMsg.setPage("VDISETUP");
                                webMsg.setSubpage("VDIUPDATE");
                                webMsg.setResult(Constants.ERR_SERVER_NO_RESPOND);
                                sendMsgToWeb(webMsg);
                            }
                        }
                    } else {
                        local.showWebMsgBox(Constants.MSG_BOX_TYPE_ERROR, "10000022","10000192");
                    }
                }else{
                    local.showWebMsgBox(Constants.MSG_BOX_TYPE_ERROR, "10000022","10000191");
                }
            }else{
                WebMsgReply msg = new WebMsgReply();
                msg.setPage("VDISETUP");
                msg.setCommand("LOGIN");
                msg.setSubpage("VDIUPDATE");
                msg.setResult(0);
                sendMsgToWeb(msg);
            }
        }else{
            local.showWebMsgBox(Constants.MSG_BOX_TYPE_ERROR, "10000022","10000026");
        }
    }

    /**
     * Builds the download list from versions that still need an upgrade, logs in, asks the backend
     * for package and license URLs and turns the replies into tasks. An empty request list or no
     * pending versions returns without any reply to the web. The getVDI result is not checked, so
     * an unknown serial number goes on with empty objects.
     */
    private void onDownload(String sn,List<String> brandids){
        if(brandids == null || brandids.size() ==0){
            return ;
        }
        String language = Environment.getInstance().getLanguage_code();

        VDIAddressInfo item = new VDIAddressInfo();
        VDIInfo data = new VDIInfo();
        local.getLocalStorage().getVDI(sn, item, data );

        List<VersionInfo> version = local.getLocalStorage().getVersionNeedUpgrade(sn, language);
        if(version == null || version.isEmpty()){
            return;
        }

        ServerLoginReply reply = local.getBackendLinkMgr().loginServer(item.getUser_name(),item.getUser_psw());
        if(reply != null){
            if(reply.getRet() == 0){
                List<VersionInfo> download = new ArrayList<>();
                // Brand 0175 is always downloaded; any other brand only when its id is in
                // brandids. Example: pending [SOFTWARE, 0175, X] with brandids [X] gives [0175,
                // X].
                for(VersionInfo items:version){
                    if(items.getBrand_id().equals("0175")){
                        download.add(items);
                    }else{
                        for(String str :brandids){
                            if(items.getBrand_id().equals(str)){
                                download.add(items);
                            }
                        }
                    }
                }

                String server_reply = local.getBackendLinkMgr().getDownloadUrl(item, data,download);
                String serverLicense_reply = local.getBackendLinkMgr().GetLicenseFileUrl(item, data,false);
                List<UpgradeDownloadTask> target = createDownloadTask(sn, language,server_reply,serverLicense_reply,download);
                // createDownloadTask returns null only when the disk check fails, which is
                // reported here as ERR_OUT_OF_STORAGE with the requested ids. Any other failure is
                // shown by createDownloadTask itself and still comes back as a list.
                if(target == null){
                    WebVdiDownloadReply msg = new WebVdiDownloadReply();
                    msg.setPage("VDISETUP");
                    msg.setSubpage("VDIUPDATE");
                    msg.setCommand("DOWNLOAD_REPLY");
                    msg.setResult(Constants.ERR_OUT_OF_STORAGE);
                    msg.setBrandIds(brandids);
                    sendMsgToWeb(msg);
                }else {
                    WebVdiUpdateReply msg = new WebVdiUpdateReply();
                    msg.setPage("VDISETUP");
                    msg.setSubpage("VDIUPDATE");
                    msg.setCommand("DOWNLOAD_REPLY");
                    msg.setResult(0);
                    msg.setUpdate_group(target);
                    sendMsgToWeb(msg);
                }


                // Runs after every successful login, whatever the task result, so downloads that
                // finish later are picked up and queued for install.
                startInstallMonitor();

            }else{
                WebMsgReply web = new WebMsgReply();
                web.setPage("VDISETUP");
                web.setSubpage("VDIUPDATE");
                web.setCommand("DOWNLOAD_REPLY");
                web.setMsg(reply.getMsg());
                web.setResult(reply.getRet());
                sendMsgToWeb(web);
            }
        }else{
            WebMsgReply web = new WebMsgReply();
            web.setPage("VDISETUP");
            web.setSubpage("VDIUPDATE");
            web.setCommand("DOWNLOAD_REPLY");
            web.setMsg(Environment.getInstance().getLanguageContent("10000045"));
            web.setResult(Constants.ERR_SERVER_NO_RESPOND);
            sendMsgToWeb(web);
        }
    }

    /**
     * Queues downloaded tasks for install on the device that is connected now; a different serial
     * number or a closed link gives a hint box instead. SOFTWARE, OSYSTEM and FIRMWARE (ignoring
     * case) and brand 0175 are queued whenever a task exists, while other brands only when listed
     * in brandids. The reply lists only the tasks queued by this call, and its result is 0 even
     * when that list is empty.
     */
    private void onInstall(String sn, List<String> brandids){
        if(brandids == null || brandids.size() == 0){
            return;
        }
        if(!sn.equals(local.getVDILinkService().getCurrentVDI().getSn()) || !local.getVDILinkService().getCurrentVDI().getConnect_status()){
            local.showWebMsgBox(Constants.MSG_BOX_TYPE_HINT,"10000022","10000026");
            return;
        }



        List<VersionInfo> version = local.getLocalStorage().getVersionNeedUpgrade(sn, Environment.getInstance().getLanguage_code());
        if(version == null || version.isEmpty()){
            return;
        }
        List<UpgradeDownloadTask> group = new ArrayList<>();
        for(VersionInfo data : version ){
            if (data.getBrand_id().equalsIgnoreCase("SOFTWARE")) {
                // getInstallTask returns null for a brand that has no finished download, so that
                // brand is skipped without a message.
                UpgradeDownloadTask task = local.getDownloadMgr().getInstallTask(data.getBrand_id());
                if(task != null && !installs.contains(task)){
                    installs.offer(task);
                    group.add(task);
                }
            }else if(data.getBrand_id().equalsIgnoreCase("OSYSTEM")){
                UpgradeDownloadTask task = local.getDownloadMgr().getInstallTask(data.getBrand_id());
                if(task != null && !installs.contains(task)){
                    installs.offer(task);
                    group.add(task);
                }
            }else if(data.getBrand_id().equalsIgnoreCase("FIRMWARE")){
                UpgradeDownloadTask task = local.getDownloadMgr().getInstallTask(data.getBrand_id());
                if(task != null && !installs.contains(task)){
                    installs.offer(task);
                    group.add(task);
                }
            }else if(data.getBrand_id().equals("0175")){
                UpgradeDownloadTask task = local.getDownloadMgr().getInstallTask(data.getBrand_id());
                if(task != null && !installs.contains(task)){
                    installs.offer(task);
                    group.add(task);
                }
            }else{
                // The break stops after the first matching id, so a repeated id in brandids queues
                // the task only once.
                for(String id :brandids){
                    if(data.getBrand_id().equals(id)){
                        UpgradeDownloadTask task = local.getDownloadMgr().getInstallTask(id);
                        if(task != null && !installs.contains(task)){
                            installs.offer(task);
                            group.add(task);
                        }
                        break;
                    }
                }
            }

        }

        WebVdiUpdateReply msg = new WebVdiUpdateReply();
        msg.setPage("VDISETUP");
        msg.setSubpage("VDIUPDATE");
        msg.setCommand("INSTALL_REPLY");
        msg.setResult(0);
        msg.setUpdate_group(group);
        sendMsgToWeb(msg);
    }

    /**
     * Handles END_UPGRADE for the task in currentTask. A database access error stops the whole
     * install. Otherwise it reports the result, records the new version on success and stores the
     * system info the device sent. It always ends by clearing currentTask and signalling the
     * waiting install thread.
     */
    private void onInstallEnd(VdiUpgradeResponse data){
        log.info("=@=InstallEnd:RESULT="+data.getResult()+" REBOOT="+data.isNeed_reboot());
        String message="";
        if(currentTask != null)
            log.info("=@=InstallEnd:"+currentTask.getType()+"="+currentTask.getBrand_id());

        if(data.getResult()== Constants.ERR_VDI_DATABASE_ACCESS_ERROR){
            // stopInstall clears the queue, cancels both install timers and signals; the page
            // still receives INSTALL_END with the failed task afterwards.
            stopInstall();
            WebVdiInstallReply reply = new WebVdiInstallReply();
            reply.setPage("VDISETUP");
            reply.setSubpage("VDIUPDATE");
            reply.setCommand("INSTALL_END");
            reply.setResult(data.getResult());
            reply.setMsg(Environment.getInstance().getLanguageContent("10000233"));
            reply.setTask(currentTask);
            sendMsgToWeb(reply);
        }else{
            // A reboot request closes the device link first, then asks the web page to show the
            // reboot notice; the INSTALL_END reply below still follows.
            if(data.isNeed_reboot()){
                local.getVDILinkService().close();

                WebMsgReply msgReply = new WebMsgReply();
                msgReply.setPage("COMMON");
                msgReply.setCommand("REBOOT_DEVICE");
                message =Environment.getInstance().getLanguageContent("10000064");
                msgReply.setMsg(message);
                sendMsgToWeb(msgReply);
            }
            WebVdiInstallReply reply = new WebVdiInstallReply();
            reply.setPage("VDISETUP");
            reply.setSubpage("VDIUPDATE");
            reply.setCommand("INSTALL_END");
            reply.setResult(data.getResult());
            reply.setTask(currentTask);
            reply.setNeed_reboot(data.isNeed_reboot());
            // Only a zero result removes the queue head. After a failure the head stays, so the
            // next install tick peeks the same task and sends it again.
            if(data.getResult() == 0 ){
                if(currentTask != null){
                    // A finished license has its download task removed; any other task has its
                    // version recorded as the device's current version for this serial number and
                    // language.
                    if("LICENSE".equals(currentTask.getType())){
                        local.getDownloadMgr().removeTask(currentTask.getBrand_id());
                    }else{
                        local.getLocalStorage().updateCurrentVersion(getSn(), currentTask.getBrand_id(), currentTask.getVersion(), currentTask.getLanguage());
                    }
                    installs.remove();
                }
                Environment.getInstance().writeProperties("last_update_date",CommonUtil.getTime("yyyy-MM-dd"));
                String str = Environment.getInstance().getLanguageContent("10000050");
                // On success the completion text comes first, and the reboot text follows on a new
                // line when one was set above.
                if(message != null && message.length() > 0){
                    message = str + "\n" + message;
                }else{
                    message = str;
                }
            }

            reply.setMsg(message);
            sendMsgToWeb(reply);

            // The device's reported versions replace the stored ones. Brand versions are nulled,
            // the device info is saved, and the local version list is rebuilt from the software,
            // OS and firmware strings plus any content items.
            if(data.getSys_info() != null && data.getSys_info().getVdiinfo() != null){
                local.getLocalStorage().updateVdiBrandVersionToNull(data.getSys_info().getVdiinfo().getSn(),
                        Environment.getInstance().getLanguage_code());

                local.getLocalStorage().updateVDIInfo(data.getSys_info().getVdiinfo());

                List<ContentItem> content = new ArrayList<>();
                content.add(new ContentItem("","SOFTWARE","SOFTWARE","",data.getSys_info().getVdiinfo().getInfo_sw()));
                content.add(new ContentItem("","OSYSTEM","OSYSTEM","",data.getSys_info().getVdiinfo().getInfo_os()));
                content.add(new ContentItem("","FIRMWARE","FIRMWARE","",data.getSys_info().getVdiinfo().getInfo_fw()));
                if(data.getSys_info().getInfo_content() != null)
                    content.addAll(data.getSys_info().getInfo_content());

                String language = data.getSys_info().getVdiinfo().getLanguage();
                // Uses the app's language when the device reports none, so the rebuilt versions
                // are stored under a usable language key.
                if(language ==null || language.isEmpty()){
                    language = Environment.getInstance().getLanguage_code();
                }
                local.getLocalStorage().updateVdiLocalVersions(data.getSys_info().getVdiinfo().getSn(),
                        language,
                        content);
            }
        }

        // Signalling a Condition requires holding its lock. A signal with no thread waiting is
        // lost, which is harmless because the next timer tick reads the queue again.
        installLock.lock();
        currentTask = null;
        installCondition.signal();
        installLock.unlock();
    }

    /**
     * Answers the device's GET_FILE request. It finds the stored task by the requested MD5 and
     * pushes the file to the device's IP on the port the device named, on a separate
     * FileDeliveryThread. Being synchronized, two requests never start their lookups at the same
     * time.
     */
    private synchronized void onInstallSend(VdiInstallResponse data){
        VDIAddressInfo item = local.getVDILinkService().getCurrentVDI();
        UpgradeDownloadTask task = local.getLocalStorage().getUpgradeFile(data.getFile_MD5());
        if(task != null){
            log.info("=@=Send file:IP="+item.getIp()+" File_Path="+task.getFile_path());
            new FileDeliveryThread(task.getFile_path(), item.getIp(), data.getFile_transfer_port() ).start();
        }else{
            log.error("=@=Send file error:file not found!");
            // With no file for that MD5, the queue head is dropped, so the next tick moves on to
            // the following task.
            installs.remove();
        }
    }

    /**
     * Turns an UPGRADE_STATE report into an INSTALL_STATE web message with a localized stage text
     * and the progress value. It reads currentTask without a null check, so it expects a
     * START_UPGRADE to be in progress.
     */
    private void onInstallState(VdiUpgradeState data){
        log.info("=@=InstallState:"+currentTask.getType()+"="+currentTask.getBrand_id() +" Stage="+data.getStage());
        WebVdiInstallReply reply = new WebVdiInstallReply();
        reply.setPage("VDISETUP");
        reply.setSubpage("VDIUPDATE");
        reply.setCommand("INSTALL_STATE");
        reply.setTask(currentTask);
        reply.setResult(data.getResult());
        // The transfer stage appends the reported speed to its text; any stage not listed gets one
        // generic text.
        if(data.getStage() == Constants.UPGRADE_STAGE_TRANSFER_FILE){
            String str = Environment.getInstance().getLanguageContent("10000020");
            if(data.getCur_speed() != null && data.getCur_speed()!= ""){
                str += data.getCur_speed();
            }
            reply.setMsg(str);
        }else if(data.getStage() == Constants.UPGRADE_STAGE_EXTRACT_FILE){
            reply.setMsg(Environment.getInstance().getLanguageContent("10000048"));
        }else if(data.getStage() == Constants.UPGRADE_STAGE_INSTALL_SOFTWARE){
            reply.setMsg(Environment.getInstance().getLanguageContent("10000021"));
        }else if(data.getStage() == Constants.UPGRADE_STAGE_INSTALL_FIRMWARE){
            reply.setMsg(Environment.getInstance().getLanguageContent("10000049"));
        }else if(data.getStage() == Constants.UPGRADE_STAGE_INSTALL_SYNCINFO){
            reply.setMsg(Environment.getInstance().getLanguageContent("10000170"));
        }else if(data.getStage() == Constants.UPGRADE_STAGE_FORMAT){
            reply.setMsg(Environment.getInstance().getLanguageContent("10000184"));
        }else{
            reply.setMsg(Environment.getInstance().getLanguageContent("10000190"));
        }
        reply.setProgress(data.getProgress());
        sendMsgToWeb(reply);
    }

    /**
     * Logs in with the user name and password sent by the web page and runs checkUpdate. The
     * credentials are saved only after the server accepts them. When the login call returns
     * nothing, an error box is shown instead of falling back to local versions as onCheckUpdate
     * does.
     */
    private void onLoginServer(WebVdiSetup msg){
        String sn = msg.getSn();
        String username = (String)msg.getParameters().get("username");
        String password = (String)msg.getParameters().get("password");


        VDIAddressInfo item = new VDIAddressInfo();
        VDIInfo data = new VDIInfo();
        if(local.getLocalStorage().getVDI(sn,item,data)){
            // A missing user name or password sends the page back to the login form without
            // calling the server.
            if(username != null && password != null){
                if(data.getInfo_sw()!= null && !data.getInfo_sw().isEmpty()) {
                    if (data.getVdi_dsn() != null && !data.getVdi_dsn().isEmpty()) {
                        item.setUser_name(username);
                        item.setUser_psw(password);

                        ServerLoginReply reply = local.getBackendLinkMgr().loginServer(item.getUser_name(),item.getUser_psw());
                        if(reply != null){
                            if(reply.getRet() == 0){
                                local.getLocalStorage().updateVDIAdressInfo(item);
                                int checkResult = checkUpdate(item,data);
                                if(checkResult == 0){
                                    replyCheckUpdate(local.getLocalStorage().getVersionNeedUpgrade(sn, Environment.getInstance().getLanguage_code()), local.getLocalStorage().getUpgradeDownloadTask());
                                }else{
                                    WebVdiCheckUpdateReply webMsg = new WebVdiCheckUpdateReply();
                                    webMsg.setCommand("CHECK_UPDATE_REPLY");
                                    webMsg.setPage("VDISETUP");
                                    webMsg.setSubpage("VDIUPDATE");
                                    webMsg.setResult(checkResult);
                                    sendMsgToWeb(webMsg);
                                }
                            }else{
                                local.showWebMsgBox(Constants.MSG_BOX_TYPE_ERROR, "10000022",reply.getMsg());
                            }
                        }else{
                            local.showWebMsgBox(Constants.MSG_BOX_TYPE_ERROR, "10000022","10000045");
                        }
                    } else {
                        local.showWebMsgBox(Constants.MSG_BOX_TYPE_ERROR,"10000022","10000192");
                    }
                }else{
                    local.showWebMsgBox(Constants.MSG_BOX_TYPE_ERROR, "10000022","10000191");
                }
            }else{
                WebMsgReply reply = new WebMsgReply();
                reply.setPage("VDISETUP");
                reply.setCommand("LOGIN");
                reply.setSubpage("VDIUPDATE");
                reply.setResult(0);
                sendMsgToWeb(reply);
            }
        }else{
            local.showWebMsgBox(Constants.MSG_BOX_TYPE_ERROR, "10000022","10000026");
        }
    }

    /**
     * Pauses the given brand and every brand returned by getBrandLinkedList for it, using each
     * link's brand_id. The web page hears of the paused ids only when at least one link exists.
     */
    private void onPause(WebVdiSetup msg ){
        String brandId = msg.getParameters().get("brandId").toString();
         local.getDownloadMgr().pauseTask(brandId);

        List<BrandLink> group = Environment.getInstance().getBrandLinkedList(brandId);
        if(group != null && group.size()> 0){
            List<String> brandIds = new ArrayList<>();
            for(BrandLink item : group){
                local.getDownloadMgr().pauseTask(item.getBrand_id());
                brandIds.add(item.getBrand_id());
            }

            WebVdiUpdateLinkReply reply = new WebVdiUpdateLinkReply();
            reply.setCommand("PAUSE");
            reply.setPage("VDISETUP");
            reply.setSubpage("VDIUPDATE");
            reply.setBrands(brandIds);
            sendMsgToWeb(reply);
        }
    }

    /**
     * Resumes the links returned by getBrandLinkList for this brand, using each link's linked_id,
     * then the brand itself. The install monitor is started so resumed downloads are queued once
     * they finish.
     */
    private void onResume(WebVdiSetup msg ){
        String brandId = msg.getParameters().get("brandId").toString();

        List<BrandLink> group = Environment.getInstance().getBrandLinkList(brandId);
        if(group != null && group.size()> 0){
            List<String> brandIds = new ArrayList<>();
            for(BrandLink item : group){
                local.getDownloadMgr().resumeTask(item.getLinked_id());
                brandIds.add(item.getLinked_id());
            }
            WebVdiUpdateLinkReply reply = new WebVdiUpdateLinkReply();
            reply.setCommand("RESUME");
            reply.setPage("VDISETUP");
            reply.setSubpage("VDIUPDATE");
            reply.setBrands(brandIds);
            sendMsgToWeb(reply);
        }

        local.getDownloadMgr().resumeTask(brandId);
        startInstallMonitor();
    }
    /**
     * Acknowledges UPDATE_ALL before any work. It then runs a download for download_group and an
     * install for install_group, one after the other on this thread, each sending its own reply.
     */
    private void onUpdateAll(WebVdiSetup msg){
        WebMsgReply reply = new WebMsgReply();
        reply.setPage("VDISETUP");
        reply.setSubpage("VDIUPDATE");
        reply.setResult(0);
        reply.setCommand("UPDATE_ALL");
        sendMsgToWeb(reply);


        ArrayList<String> download = (ArrayList<String>) msg.getParameters().get("download_group");
        onDownload(msg.getSn(), download);

        ArrayList<String> install = (ArrayList<String>) msg.getParameters().get("install_group");
        onInstall(msg.getSn(), install);

        startInstallMonitor();
    }

    /**
     * Appends one VersionInfo per downlist item. The four system class ids map to a fixed type,
     * brand id and file_url ("2" SOFTWARE, "3" FIRMWARE, "4" OSYSTEM, and "05" FULL_SOFTWARE,
     * which keeps the sid as brand id). Every other class becomes CONTENT and keeps its folder
     * name as file_url.
     */
    private void parseUpdateItem(ServerCheckVdiUpdateReply content, List<VersionInfo> version){
        String type = "";
        String brandParent = "";
        String brandId="";
        String brand_code="";
        String file_url = "";
        for(VdiUpdateItem data :content.getDownlist()) {
            file_url =  data.getFoldername();
            // A four-character sid sets brand id and parent. Example: sid "0175" gives parent "01"
            // and brand id "0175". These variables live outside the loop, so an item with another
            // sid length keeps the values of the item before it.
            if(data.getSid().length() == 4){
                brandParent = data.getSid().substring(0,2);
                brandId = data.getSid();

            }

            if(data.getClassid().equals("2")){
                brand_code = "SOFTWARE";
                type = "SOFTWARE";
                brandId = "SOFTWARE";
                file_url = brand_code;
            }else if(data.getClassid().equals("05")){
                brand_code ="FULL_SOFTWARE";
                type = "FULL_SOFTWARE";
                file_url = brand_code;
                brandId = data.getSid();
            }else if(data.getClassid().equals("3")){
                brand_code ="FIRMWARE";
                type = "FIRMWARE";
                brandId = "FIRMWARE";
                file_url = brand_code;
            }else if(data.getClassid().equals("4")){
                brand_code ="OSYSTEM";
                type = "OSYSTEM";
                brandId = "OSYSTEM";
                file_url = brand_code;
            }else {
                type = "CONTENT";
            }
            version.add(new VersionInfo(type,data.getName(),file_url,brandId,brandParent,"",data.getVersion(),data.getFilesize(),data.getDescription(),data.getDate(),data.getLanguage(),""));
        }
    }

    /**
     * Answers CHECK_UPDATE_REPLY with result 0 and the list annotated and ordered by
     * filterVersions.
     */
    private void replyCheckUpdate(List<VersionInfo> versions, List<UpgradeDownloadTask> task){

        WebVdiCheckUpdateReply webMsg = new WebVdiCheckUpdateReply();
        webMsg.setCommand("CHECK_UPDATE_REPLY");
        webMsg.setPage("VDISETUP");
        webMsg.setSubpage("VDIUPDATE");
        webMsg.setResult(0);
        webMsg.setUpdate_group(filterVersions(versions,task));
        sendMsgToWeb(webMsg);
    }



    /**
     * Does nothing while monitorTimer is set. The first run comes after 500 ms, then one every
     * second until stopInstall cancels it.
     */
    private void startInstallMonitor(){
        if(monitorTimer == null){
            monitorTimer = new Timer();
            monitorTimer.schedule(new UpdateMonitorTask(), 500, 1*1000);
        }
    }

    /**
     * Clears the queue and signals before cancelling, because Timer.cancel does not stop a run
     * already blocked in await. The woken run then returns. isInstalling is static, so clearing
     * it affects every instance.
     */
    private void stopInstall(){
        isInstalling = false;
        if(monitorTimer != null){
            monitorTimer.cancel();
            monitorTimer = null;
        }
        if(this.installTimer != null){
            installs.clear();
            installLock.lock();
            installCondition.signal();
            installLock.unlock();
            installTimer.cancel();
            installTimer = null;
        }
    }

    /**
     * Runs once a second on the refresh timer thread. Nothing is sent until a serial number is
     * set; after that the page gets the downloads not yet queued for install.
     */
    private void updateCurrentStatus(){
        if(getSn()!=null){
            WebVdiUpdateReply reply = new WebVdiUpdateReply();
            reply.setPage("VDISETUP");
            reply.setSubpage("VDIUPDATE");
            reply.setCommand("REFRESH_REPLY");
            reply.setResult(0);
            reply.setUpdate_group(filterTasks());
            sendMsgToWeb(reply);
        }
    }

    /**
     * Turns the backend's license and package replies into download tasks, stores them and hands
     * them to the download manager. The license reply is parsed first, and the package reply only
     * when the license ret is 0, so a missing or refused license yields no package tasks and an
     * error box. It returns null only when a disk-space check fails; otherwise it returns the kept
     * tasks, possibly none.
     */
    public List<UpgradeDownloadTask> createDownloadTask(String sn, String language, String file_json,String licenseFile_json, List<VersionInfo> versions){
        List<UpgradeDownloadTask> group = new ArrayList<UpgradeDownloadTask>();
        // -1 stands for no ret parsed yet and falls through to the generic error box at the end.
        int result = -1;
        String msg = "";

        if(licenseFile_json !=null && !licenseFile_json.isEmpty()){
            try{
                ObjectMapper mapper = new ObjectMapper();
                Map<String, Object> list = mapper.readValue(licenseFile_json, Map.class);

                Set<String> keys = list.keySet();
                Iterator<String> key = keys.iterator();
                UpgradeDownloadTask task = new UpgradeDownloadTask();
                task.setDate(CommonUtil.getTime("yyyy-MM-dd HH:mm:ss"));
                // One license task per device, keyed "LICENSE-" plus the serial number. The local
                // path is the upgrade folder, then the last URL segment, then "." and the serial
                // number. Example: URL "/lic/a.dat" for device S1 gives "a.dat.S1".
                task.setBrand_id("LICENSE-"+sn);
                task.setType("LICENSE");
                while(key.hasNext()){
                    String name = key.next();
                    String value = list.get(name).toString();
                    if(name.equals("ret")){
                        result = Integer.parseInt(value);
                    }else if(name.equals("msg")){
                        msg = value;
                    }else if(name.equals("fileurl")){
                        task.setFile_url(value);
                        task.setFile_path(Environment.getInstance().getUpgradeFolder()+ value.substring(value.lastIndexOf('/')+1)+"."+sn);
                    }else if(name.equals("md5")){
                        task.setMd5(value);
                    }
                }

                // A refused license reply carries no fileurl, so its size is only asked on ret 0.
                long size = result == 0 ? local.getBackendLinkMgr().queryFileSize(license_url + task.getFile_url().substring(1)) : 0;
                task.setFile_size(size );
                task.setStatus("DOWNLOADING");
                task.setLanguage(language);

                if(result == 0){
                    if(!task.getFile_url().isEmpty() &&!task.getMd5().isEmpty() ){
                        // An existing license task for this device is removed before the new one
                        // is added, so only the latest license is downloaded.
                        UpgradeDownloadTask oldTask = local.getLocalStorage().getUpgradeTask(task.getBrand_id());
                        if(oldTask != null){
                            local.getDownloadMgr().removeTask(task.getBrand_id());
                        }
                        // On too little space the whole call returns null. Tasks already in group
                        // are neither stored nor handed to the download manager.
                        if(!local.getOsenvironment().writeFileAvailable(null, size)){
                            local.showWebMsgBox(Constants.MSG_BOX_TYPE_ERROR, "10000022", "10000183");
                            return null;
                        }
                        group.add(task);
                    }
                }
            }catch(IOException e){
                log.error(e.getMessage(),e);
            }
        }


        if(result == 0) {
            // Reset so the package reply's own ret decides the final outcome.
            result = -1;
            if(file_json !=null && !file_json.isEmpty()){
                try{
                    ObjectMapper mapper = new ObjectMapper();
                    Map<String, Object> list = mapper.readValue(file_json, Map.class);
                    // Jackson reads a JSON object into an insertion-ordered map, so keys are
                    // handled in the order the server sent them.
                    for(String name: list.keySet()){
                        String value = list.get(name).toString();

                        if(name.equals("ret")){
                            result = Integer.parseInt(value);
                        }else if(name.equals("msg")){
                            msg = value;
                        }else if(name.equals("fileserver")){
                            // Overwrites the field, so the size queries below and later calls use
                            // this server.
                            fileserver = value;
                        }else if(name.equals("filelist")){
                            @SuppressWarnings("unchecked")
                            List<Map<String, Object>> filelist = (List<Map<String, Object>>)list.get(name);
                            for( Map<String, Object> item : filelist){
                                Set<String> keys = item.keySet();
                                Iterator<String> key = keys.iterator();
                                UpgradeDownloadTask task = new UpgradeDownloadTask();
                                task.setDate(CommonUtil.getTime("yyyy-MM-dd HH:mm:ss"));
                                while(key.hasNext()){
                                    String itemKey = key.next();
                                    String itemValue = item.get(itemKey).toString();
                                    // Each of the four URL keys sets the download URL, and the
                                    // local path becomes the upgrade folder plus the URL's last
                                    // segment, or the whole value when it has no slash.
                                    if(itemKey.equals("swfileurl")||itemKey.equals("osfileurl")||itemKey.equals("fwfileurl")||itemKey.equals("fileurl") ){
                                        String path = itemValue;
                                        task.setFile_url(itemValue);
                                        if(!path.isEmpty() && -1 != path.lastIndexOf('/')){
                                            path = path.substring(path.lastIndexOf('/')+1);
                                        }
                                        task.setFile_path(Environment.getInstance().getUpgradeFolder()+path);
                                    }
                                    if(itemKey.equals("swfileurl")){
                                        task.setBrand_id("SOFTWARE");
                                        task.setType("SOFTWARE");
                                        task.setVersion(getFileVersion(itemValue));
                                    }else if(itemKey.equals("osfileurl")){
                                        task.setBrand_id("OSYSTEM");
                                        task.setType("OSYSTEM");
                                        task.setVersion(getFileVersion(itemValue));
                                    }else if(itemKey.equals("fwfileurl")){
                                        task.setBrand_id("FIRMWARE");
                                        task.setType("FIRMWARE");
                                        task.setVersion(getFileVersion(itemValue));
                                    }else if(itemKey.equals("fileurl")){
                                        // A file name containing "_Full" after its first character
                                        // takes its brand id from the FULL_SOFTWARE entry of the
                                        // requested versions, and the last such entry wins. A
                                        // plain "fileurl" without it only sets the URL and path.
                                        if(itemValue.indexOf("_Full")>0){
                                            for(VersionInfo version:versions){
                                                if("FULL_SOFTWARE".equals(version.getBrand_code())){
                                                    task.setBrand_id(version.getBrand_id());
                                                    task.setType("FULL_SOFTWARE");
                                                    task.setVersion(getFileVersion(itemValue));
                                                }
                                            }
                                        }
                                    }else if(itemKey.equals("md5")){
                                        task.setMd5(itemValue);
                                    }else if(itemKey.equals("brandid")){
                                        task.setType("CONTENT");
                                        task.setBrand_id(itemValue);
                                    }else if(itemKey.equals("ver")){
                                        task.setVersion(itemValue);
                                    }else{
                                        log.info("unknown Content:"+itemValue);
                                    }
                                }
                                long size =local.getBackendLinkMgr().queryFileSize(fileserver + task.getFile_url());
                                task.setFile_size(size );
                                task.setStatus("DOWNLOADING");
                                task.setLanguage(language);
                                // result holds whatever ret was read before the filelist key in
                                // JSON order. If ret comes after filelist, it is still -1 here and
                                // no task from the list is kept.
                                if(result == 0){
                                    if(!task.getFile_url().isEmpty() &&!task.getMd5().isEmpty() ){
                                        UpgradeDownloadTask oldTask = local.getLocalStorage().getUpgradeTask(task.getBrand_id());
                                        if(oldTask != null){
                                            String version = task.getVersion();
                                            // An existing task for the same brand is replaced only
                                            // when the version differs. An equal version leaves
                                            // the running download alone, and the task is not
                                            // added to group.
                                            if(CommonUtil.compareVersion(version, oldTask.getVersion())!=0){
                                                local.getDownloadMgr().removeTask(task.getBrand_id());
                                                if(!local.getOsenvironment().writeFileAvailable(null, size)){
                                                    local.showWebMsgBox(Constants.MSG_BOX_TYPE_ERROR, "10000022", "10000183");
                                                    return null;
                                                }
                                                group.add(task);
                                            }
                                        }else{
                                            if(!local.getOsenvironment().writeFileAvailable(null, size)){
                                                local.showWebMsgBox(Constants.MSG_BOX_TYPE_ERROR, "10000022", "10000183");
                                                return null;
                                            }
                                            group.add(task);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }catch(IOException e){
                    log.error(e.getMessage(),e);
                }
            }
        }


        // A zero ret stores and starts every kept task. A positive ret shows the server's own
        // message, and a negative one (nothing parsed or no reply) shows a generic error.
        if(result == 0){
            local.getLocalStorage().addUpgradeTask(group);
            local.getDownloadMgr().addTask(group);
        }else if(result > 0){
            local.showWebMsgBox(Constants.MSG_BOX_TYPE_ERROR, "10000022", msg);
        }else{
            local.showWebMsgBox(Constants.MSG_BOX_TYPE_ERROR, "10000022","10000045");
        }


        return group;
    }

    /**
     * For each version that still needs an upgrade, takes the first download task with the same
     * brand id and version. Tasks already in installs are left out, so the refresh list covers
     * only downloads waiting to be queued.
     */
    public List<UpgradeDownloadTask> filterTasks(){
        List<VersionInfo> version = local.getLocalStorage().getVersionNeedUpgrade(getSn(),Environment.getInstance().getLanguage_code());
        List<UpgradeDownloadTask> group = new ArrayList<UpgradeDownloadTask>();

        if(version != null && version.size() > 0){
            List<UpgradeDownloadTask> tasks = local.getDownloadMgr().getAllTask();
            for(VersionInfo data : version){
                for(UpgradeDownloadTask item : tasks){
                    if(item.getBrand_id().equals(data.getBrand_id()) && item.getVersion().equals(data.getNew_version())){
                        if(!installs.contains(item)){
                            group.add(item);
                        }

                        break;
                    }
                }
            }
        }
        return group;
    }

    /**
     * Stops installing, which drops every queued task, and the refresh timer, then unregisters the
     * three device callbacks that onPageOpen registered.
     */
    @Override
    public void onPageClose(WebVdiSetup msg) {
        stopInstall();
        cancelTimer();

        local.getVDILinkService().UnregisterRecall("GET_FILE", this);
        local.getVDILinkService().UnregisterRecall("END_UPGRADE", this);
        local.getVDILinkService().UnregisterRecall("UPGRADE_STATE", this);
    }

    /**
     * If checkOsVersion reports true, the OS version is updated and the page gets
     * RESULT_PAD_OS_UPGRADE; no callbacks or timers are set up in that case. Otherwise callbacks
     * are registered before the check, so device messages are handled from the start. Each timer
     * is created only when absent, so a repeated OPEN does not start a second one.
     */
    @Override
    public void onPageOpen(WebVdiSetup msg) {
        if(local.getOsenvironment().checkOsVersion()){
            local.getOsenvironment().updateOsVersion();
            WebVdiCheckUpdateReply webMsg = new WebVdiCheckUpdateReply();
            webMsg.setCommand("CHECK_UPDATE_REPLY");
            webMsg.setPage("VDISETUP");
            webMsg.setSubpage("VDIUPDATE");
            webMsg.setResult(Constants.RESULT_PAD_OS_UPGRADE);
            sendMsgToWeb(webMsg);
        }else {
            local.getVDILinkService().RegisterRecall("GET_FILE", this);
            local.getVDILinkService().RegisterRecall("END_UPGRADE", this);
            local.getVDILinkService().RegisterRecall("UPGRADE_STATE", this);

            setSn(msg.getSn());
            // The check, including its server calls, runs on the thread that delivered the OPEN
            // message.
            onCheckUpdate(msg.getSn());

            if (timer == null) {
                timer = new Timer();
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        updateCurrentStatus();
                    }
                }, 1 * 1000, 1 * 1000);
            }
            if (installTimer == null) {
                installTimer = new Timer();
                // A fixed-delay schedule on the Timer's single thread: a run blocked in await
                // delays every later run, so install ticks never overlap.
                installTimer.schedule(new InstallTimerTask(), 500, 500);
            }
        }
    }

    /**
     * Reads the "command" field first, then maps the whole message onto the class for that
     * command, ignoring case. Unknown commands are ignored, and unparsable messages are only
     * logged.
     */
    @Override
    public void onRecvMsgFromVDI(String message) {
        try{
            ObjectMapper mapper = new ObjectMapper();
            JsonNode node = mapper.readTree(message);
            String command = node.path("command").asText();

            if("GET_FILE".equalsIgnoreCase(command)){
                VdiInstallResponse data = mapper.readValue(message, VdiInstallResponse.class);
                onInstallSend(data);
            }else if("END_UPGRADE".equalsIgnoreCase(command)){
                VdiUpgradeResponse data = mapper.readValue(message, VdiUpgradeResponse.class);
                onInstallEnd(data);
            }else if("UPGRADE_STATE".equalsIgnoreCase(command)){
                VdiUpgradeState data = mapper.readValue(message, VdiUpgradeState.class);
                onInstallState(data);
            }
        }catch(IOException e){
            log.error(e.getMessage(),e);
        }


    }

    /**
     * Every web message sets the serial number first, so getSn always holds the number from the
     * last message received.
     */
    @Override
    public void onRecvMsgFromWeb(String message) {
        WebVdiSetup msg = JsonUtil.fromJson(message, WebVdiSetup.class);
        setSn(msg.getSn());
        if("OPEN".equals(msg.getCommand())){
            onPageOpen(msg);
        }else if("CLOSE".equals(msg.getCommand())){
            onPageClose(msg);
        }else if("DOWNLOAD".equals(msg.getCommand())){
            ArrayList<String> download = (ArrayList<String>) msg.getParameters().get("download_group");
            onDownload(msg.getSn(), download);
        }else if("UPDATE_ALL".equals(msg.getCommand())){
            onUpdateAll(msg);
        }else if("LOGIN".equals(msg.getCommand())){
            onLoginServer(msg);
        }else if("INSTALL".equalsIgnoreCase(msg.getCommand())){
            ArrayList<String> install = (ArrayList<String>) msg.getParameters().get("install_group");
            onInstall(msg.getSn(), install);
        }else if("PAUSE".equalsIgnoreCase(msg.getCommand())){
            onPause(msg);
        }else if("RESUME".equalsIgnoreCase(msg.getCommand())){
            onResume(msg);
        }else if("VDILINK_INTERRUPT".equals(msg.getCommand())){
            // On a broken link the page gets INSTALL_END with ERR_CONNECT_VDI_FAILED, and the
            // blocked install thread is woken. currentTask and the queue head stay in place, so
            // the same task is sent again once the link is back.
            isInstalling = false;

            WebVdiInstallReply reply = new WebVdiInstallReply();
            reply.setPage("VDISETUP");
            reply.setSubpage("VDIUPDATE");
            reply.setCommand("INSTALL_END");
            reply.setResult(Constants.ERR_CONNECT_VDI_FAILED);
            reply.setMsg(Environment.getInstance().getLanguageContent("10000213"));
            reply.setTask(currentTask);
            sendMsgToWeb(reply);
            installLock.lock();
            installCondition.signal();
            installLock.unlock();
        }
    }

    @Override
    public int sendMsgToWeb(Object o) {
        return super.sendMsgToWeb(o);
    }

    /**
     * One tick of the install loop, run every 500 ms while the device link is up. A queued head is
     * sent as START_UPGRADE, and the thread waits until onInstallEnd or another signal. With the
     * queue empty and an install session open, it sends a final is_last request once no download
     * is still running.
     */
    private class InstallTimerTask extends TimerTask{
        @Override
        public void run(){
            if(local.getVDILinkService().isConnected()){
                log.info("=@=InstallTimerTask install size:"+installs.size());
                // peek leaves the task in the queue. Only onInstallEnd on success, a missing file
                // or an unknown GET_FILE removes it.
                currentTask = installs.peek();
                if(currentTask!=null){
                    log.info("=@=InstallTimerTask start install:"+currentTask.getType()+"="+ currentTask.getBrand_id());
                    // a license is only installed together with another package
                    if("LICENSE".equals(currentTask.getType())){
                        // A license at the head waits here without setting isInstalling until
                        // another task is queued behind it. While the license is alone in the
                        // queue, every tick returns at this point.
                        if(installs.size()<= 1){
                            return;
                        }
                    }
                    isInstalling = true;
                    installLock.lock();
                    try {
                        File file = new File(currentTask.getFile_path());

                        if (file.exists()) {
                            VdiInstallRequest request = new VdiInstallRequest("START_UPGRADE");
                            List<VdiUpgradeFile> list = new ArrayList<VdiUpgradeFile>();
                            VdiUpgradeFile fileinfo = new VdiUpgradeFile();
                            fileinfo.setType(currentTask.getType());
                            fileinfo.setBrand_id(currentTask.getBrand_id());
                            fileinfo.setVersion(currentTask.getVersion());
                            // A license is always sent under the name "license.dat", whatever its
                            // local name with the serial-number suffix is.
                            if(currentTask.getType().equals("LICENSE")){
                                fileinfo.setFile_name("license.dat");
                            }else{
                                fileinfo.setFile_name(file.getName());
                            }

                            // Size comes from the file on disk and MD5 from the task, so the
                            // device can match its later GET_FILE request to this file by MD5.
                            fileinfo.setFile_size(file.length());
                            fileinfo.setFile_MD5(currentTask.getMd5());
                            list.add(fileinfo);
                            request.setLanguage(currentTask.getLanguage());
                            request.setFile_list(list);
                            sendMsgToVDI(request);
                            // await releases the lock while waiting and has no timeout. Without
                            // END_UPGRADE, VDILINK_INTERRUPT or stopInstall, this tick stays
                            // blocked and no later tick runs.
                            installCondition.await();
                        } else {
                            log.error("=@=Update File isn't exist:"+currentTask.getFile_path());
                            // A missing file resets the download task so it can be fetched again,
                            // and is dropped from the queue.
                            local.getDownloadMgr().resetTask(currentTask);
                            installs.remove();
                        }
                    } catch (InterruptedException e) {
                        log.error(e.getMessage(), e);
                    } finally {
                        installLock.unlock();
                    }
                }else if(isInstalling && local.getDownloadMgr().getDownloadingTask().size() == 0){
                    log.info("=@=InstallTimerTask end install:IS_LAST");
                    installLock.lock();
                    try {
                        VdiInstallRequest request = new VdiInstallRequest("START_UPGRADE");
                        request.setIs_last(true);
                        sendMsgToVDI(request);
                        // Cleared before waiting, so the ticks after the wake-up do not send
                        // is_last a second time.
                        isInstalling = false;
                        installCondition.await();
                    }catch (Exception e) {
                        log.error(e.getMessage(), e);
                    } finally {
                        installLock.unlock();
                    }
                }else{
                    log.warn("=@=InstallTimerTask exception:IS_INSTALLING="+isInstalling+" DownloadingTash="+local.getDownloadMgr().getDownloadingTask().size());
                }
            }else{
                log.warn("=@=InstallTimerTask VDI is not connected!!");
            }
        }
    }

    /**
     * Runs every second after startInstallMonitor while the device link is up. It queues every
     * finished download for the bound serial number that is not yet in installs and tells the page
     * which tasks it queued this time, sending an empty group when none.
     */
    private class UpdateMonitorTask extends TimerTask{

        @Override
        public void run() {

            if(local.getVDILinkService().isConnected()){
                List<UpgradeDownloadTask> group = new ArrayList<UpgradeDownloadTask>();
                // Uses the serial number bound in Environment, not the page's getSn, to pick the
                // finished downloads.
                List<UpgradeDownloadTask> task = local.getDownloadMgr().getInstallTaskAll(Environment.getSn_bind());
                log.info("=@=UpdateMonitorTask:DownloadedTask="+task.size());
                if(task != null && task.size()> 0){
                    for(UpgradeDownloadTask item:task){
                        if(item != null  && !installs.contains(item)){
                            installs.offer(item);
                            group.add(item);
                        }
                    }

                }

                WebVdiUpdateReply msg = new WebVdiUpdateReply();
                msg.setPage("VDISETUP");
                msg.setSubpage("VDIUPDATE");
                msg.setCommand("INSTALL_REPLY");
                msg.setResult(0);
                msg.setUpdate_group(group);
                sendMsgToWeb(msg);
            }else{
                log.warn("=@=UpdateMonitorTask VDI is not connected!!");
            }
        }

    }
}
