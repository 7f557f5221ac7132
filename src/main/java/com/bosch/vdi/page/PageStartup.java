package com.bosch.vdi.page;

import com.bosch.vdi.message.WebConnectVdiReply;
import com.bosch.vdi.message.WebMsg;
import com.bosch.vdi.message.WebMsgBoxProgress;
import com.bosch.vdi.message.WebMsgReply;
import com.bosch.vdi.message.WebStartupOpen;
import com.bosch.vdi.message.WebStartupOpenReply;
import com.bosch.vdi.message.WebVdiInitReply;
import com.bosch.vdi.model.DownloadFile;
import com.bosch.vdi.model.ServerCheckAppUpdateReply;
import com.bosch.vdi.model.ServerCheckVdiUpdateReply;
import com.bosch.vdi.model.ServerLoginReply;
import com.bosch.vdi.model.VDIAddressInfo;
import com.bosch.vdi.model.VDIInfo;
import com.bosch.vdi.model.VdiUpdateItem;
import com.bosch.vdi.model.VersionInfo;
import com.bosch.vdi.service.LocalService;
import com.bosch.vdi.service.PageLogic;
import com.bosch.vdi.utils.AppUpdateThread;
import com.bosch.vdi.utils.CommonUtil;
import com.bosch.vdi.utils.Constants;
import com.bosch.vdi.utils.Environment;
import com.bosch.vdi.utils.JsonUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class PageStartup extends PageLogic {
    Logger log = Logger.getLogger(PageStartup.class);
    private volatile ServerCheckAppUpdateReply appUpdateReply = null;
    private CheckThread checkThread = null;

    public PageStartup(LocalService local) {
        super(local);
    }

    private int checkVdiUpdate(VDIAddressInfo vdiAddress, VDIInfo vdiInfo){
        int ret = 0;

        String lang_code = Environment.getInstance().getLanguage_code();
        List<VersionInfo> versionInfos = local.getLocalStorage().getAllVersions(vdiAddress.getSn(), lang_code);

        ServerCheckVdiUpdateReply vdiUpdate = local.getBackendLinkMgr().checkUpdate(vdiAddress, vdiInfo, versionInfos);
        if (vdiUpdate != null) {
            ret = vdiUpdate.getRet();
            if (vdiUpdate.getRet() == 0) {
                List<VersionInfo> downloadList = new ArrayList<VersionInfo>();
                this.parseUpdateItem(vdiUpdate, downloadList);
                if (vdiUpdate.getKeystatus() == 1) {
                    if (downloadList.size() > 0){
                        if (local.getLocalStorage().getUpgradeTask(downloadList.get(0).getBrand_id()) == null) {
                            local.getDownloadMgr().removeAllTask();
                            local.getLocalStorage().updateVdiVersionsToNull(vdiAddress.getSn(), lang_code);
                        }

                        local.getLocalStorage().deleteFullSWRecord(vdiAddress.getSn());
                        downloadList.get(0).setCurrent_version(vdiInfo.getInfo_sw());
                        local.getLocalStorage().addFullSWRecord(vdiAddress.getSn(), downloadList.get(0));
                    }
                } else {
                    local.getLocalStorage().updateVdiVersionsInfo(vdiAddress.getSn(), lang_code, downloadList);
                }
            } else if (vdiUpdate.getRet() == 1002 || vdiUpdate.getRet() == 1126) {
                Environment.getInstance().writeProperties("last_update_date", CommonUtil.getTime("yyyy-MM-dd"));
            }

            if (ret == 7) {
                vdiAddress.setUser_name("");
                vdiAddress.setUser_psw("");
                local.getLocalStorage().updateVDIAdressInfo(vdiAddress);
            }
        }
        else{
            ret = Constants.ERR_SERVER_NO_RESPOND;
        }

        return ret;
    }

    private void onDownloadApp(String json){
        AppUpdateThread thread = new AppUpdateThread(local, appUpdateReply, "STARTUP");
        thread.start();
    }

    private void onInstallApp(String json){
        if (appUpdateReply != null){
            String fileUrl = appUpdateReply.getDownlist().get(0).getFileurl();
            String filePath = Environment.getInstance().getAppDownloadFolder() + fileUrl.substring(fileUrl.lastIndexOf('/') + 1);
            local.getOsenvironment().installApp(filePath);
        }
    }

    public void onPageClose(String json) {

    }

    public void onPageOpen(String json) {
        WebStartupOpen open = JsonUtil.fromJson(json, WebStartupOpen.class);

        WebStartupOpenReply reply = new WebStartupOpenReply();
        reply.setPage("STARTUP");
        reply.setCommand("OPEN_REPLY");
        reply.setResult(0);
        reply.setLanguageCode(Environment.getInstance().getLanguage_code());
        if (!open.getTextnumbers().isEmpty()){
            reply.setTxtnumbersMap(Environment.getInstance().getLanguageContents(open.getTextnumbers()));
        }
        sendMsgToWeb(reply);

        String sn = local.getVDILinkService().getCurrentVDI().getSn();
        if (sn == null || sn.isEmpty()){
            //get remembered vdi from local storage
            List<VDIAddressInfo> listVDI = local.getLocalStorage().getHistoryVDIs();
            if (listVDI.size() > 0){
                sn = listVDI.get(0).getSn();
            }
        }

        VDIAddressInfo vdiAddressInfo = new VDIAddressInfo();
        VDIInfo vdiInfo = new VDIInfo();
        boolean b_exist = false;
        if (sn != null && !sn.isEmpty()) {
            b_exist = local.getLocalStorage().getVDI(sn, vdiAddressInfo, vdiInfo);
        }

        if (b_exist) {
            WebVdiInitReply vdiReply = new WebVdiInitReply();
            vdiReply.setPage("STARTUP");
            vdiReply.setCommand("GET_PROTYPE");
            vdiReply.setResult(0);
            vdiReply.setVdi_type(vdiInfo.getSpecial_type());
            vdiReply.setUser_name(vdiAddressInfo.getUser_name());
            vdiReply.setUser_psw(vdiAddressInfo.getUser_psw());


            if (Environment.getSn_bind() != null && !Environment.getSn_bind().isEmpty()){
                vdiReply.setSn_bind(Environment.getSn_bind());
            }
            else{
                //bind machine to current vdi at the first time
                boolean b_result = local.getOsenvironment().bindVdiSn(sn);
                if (b_result){
                    Environment.setSn_bind(sn);
                }
                vdiReply.setSn_bind(Environment.getSn_bind());
            }
            sendMsgToWeb(vdiReply);

            if (!local.getOsenvironment().checkOsVersion()){
                //notify when the vdi os version is older than V3.00
                if (vdiInfo.getInfo_os() != null && CommonUtil.compareVersion("V3.00", vdiInfo.getInfo_os()) > 0){
                    WebMsgReply msgReply = new WebMsgReply();
                    msgReply.setPage("STARTUP");
                    msgReply.setCommand("VDI_UPDATES_NOTICE");
                    msgReply.setResult(0);
                    msgReply.setMsg(Environment.getInstance().getLanguageContent("10000226"));
                    sendMsgToWeb(msgReply);
                }
            }
        }
        else{
            WebVdiInitReply vdiReply = new WebVdiInitReply();
            vdiReply.setPage("STARTUP");
            vdiReply.setCommand("GET_PROTYPE");
            vdiReply.setResult(Constants.ERR_GET_PROTYPE);

            if (Environment.getSn_bind() != null && !Environment.getSn_bind().isEmpty()){
                vdiReply.setSn_bind(Environment.getSn_bind());
            }
            sendMsgToWeb(vdiReply);
        }

        WebMsgReply wifiReply = new WebMsgReply();
        wifiReply.setPage("STARTUP");
        wifiReply.setCommand("WIFI_STATE");
        wifiReply.setResult(local.getOsenvironment().getWifiState());
        wifiReply.setMsg(local.getOsenvironment().getSSID());
        sendMsgToWeb(wifiReply);

        WebMsgReply hostapdReply = new WebMsgReply();
        hostapdReply.setPage("STARTUP");
        hostapdReply.setCommand("HOSTAPD_STATE");
        hostapdReply.setMsg(Environment.getHostapd_status());
        sendMsgToWeb(hostapdReply);

        if (open.isRefresh() && local.getVDILinkService().isConnected()){
            WebConnectVdiReply connReply = new WebConnectVdiReply();
            connReply.setPage("STARTUP");
            connReply.setCommand("CONNECT_REPLY");
            connReply.setResult(0);
            connReply.setToken(local.getVDILinkService().getToken());
            connReply.setVdi(local.getVDILinkService().getCurrentVDI());
            connReply.setAppserver_status(local.getVDILinkService().getAppServerStatus());
            connReply.setSsl_mode(local.getVDILinkService().getIsSSL());
            sendMsgToWeb(connReply);
        }

        try {
            String lastDate = Environment.getInstance().getKeyValue("last_update_date");
            if (lastDate != null && lastDate.length() > 0){
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date d1 = sdf.parse(lastDate);
                Calendar c1 = Calendar.getInstance();
                c1.setTime(d1);
                long ts1 = c1.getTimeInMillis();

                Date d2 = sdf.parse(CommonUtil.getTime("yyyy-MM-dd"));
                Calendar c2 = Calendar.getInstance();
                c2.setTime(d2);
                long ts2 = c2.getTimeInMillis();

                long days = (ts2 - ts1)/(24*60*60*1000);
                log.info("@@Update date betweenn days:" + days);
                if (days > 30){
                    local.showWebMsgBox(Constants.MSG_BOX_TYPE_HINT, "10000022", "10000207");
                }
            }
            else{
                Environment.getInstance().writeProperties("last_update_date", CommonUtil.getTime("yyyy-MM-dd"));
            }

        }
        catch (Exception e){
            log.error(e.getMessage(), e);
        }

        //check application or vdi update, unless a check still runs
        if (checkThread == null || !checkThread.isAlive()) {
            checkThread = new CheckThread();
            checkThread.start();
        }
    }

    @Override
    public void onRecvMsgFromVDI(String json) {

    }

    @Override
    public void onRecvMsgFromWeb(String json) {
        WebMsg message = JsonUtil.fromJson(json, WebMsg.class);
        if("OPEN".equals(message.getCommand())){
            onPageOpen(json);
        }
        else if("CLOSE".equals(message.getCommand())){
            onPageClose(json);
        }
        else if (message.getCommand().equals("DOWNLOAD")){
            onDownloadApp(json);
        }
        else if (message.getCommand().equals("INSTALL")){
            onInstallApp(json);
        }
        else{
            log.info("=Undefined command: " + message.getCommand() + " in PageStartup!");
        }
    }

    @Override
    public int sendMsgToWeb(Object webMsgReply) {
        return super.sendMsgToWeb(webMsgReply);
    }

    private class CheckThread extends Thread{
        @Override
        public void run() {
            while (true){
                if (Environment.getSn_bind() != null && !Environment.getSn_bind().isEmpty()) {
                    VDIAddressInfo vdiInfo = new VDIAddressInfo();
                    VDIInfo vdiDetail = new VDIInfo();
                    if (local.getLocalStorage().getVDI(Environment.getSn_bind(), vdiInfo, vdiDetail)) {
                        //Get bind vdi user name and password from local storage
                        ServerLoginReply loginReply = local.getBackendLinkMgr().loginServer(vdiInfo.getUser_name(), vdiInfo.getUser_psw());
                        if (loginReply != null && loginReply.getRet() == 0){
                            int ret = checkVdiUpdate(vdiInfo, vdiDetail);
                            if (ret == 0) {
                                WebMsgReply msgRe = new WebMsgReply();
                                msgRe.setPage("STARTUP");
                                msgRe.setCommand("VDI_UPDATES_FLAG");
                                msgRe.setResult(1);
                                sendMsgToWeb(msgRe);
                            }
                        }
                        else{
                            if (loginReply != null && (loginReply.getRet() == 5 || loginReply.getRet() == 1130)){
                                //clear the stored password
                                vdiInfo.setUser_psw("");
                                local.getLocalStorage().updateVDIAdressInfo(vdiInfo);
                            }
                        }
                    }
                }

                //check app update
                appUpdateReply = local.getBackendLinkMgr().checkAppUpdate(local.getOsenvironment().getPlatformType());
                if (appUpdateReply != null){
                    String messageText = "";
                    if (!appUpdateReply.getDownlist().isEmpty() &&
                            CommonUtil.compareVersion(appUpdateReply.getDownlist().get(0).getVersion(), local.getOsenvironment().getAppVersion()) > 0){
                        //there is existed higher version application
                        messageText = String.format(Environment.getInstance().getLanguageContent("10000106"),
                                appUpdateReply.getDownlist().get(0).getVersion());
                    }
                    if (!messageText.isEmpty()){
                        WebMsgBoxProgress msgBox = new WebMsgBoxProgress();
                        msgBox.setPage("STARTUP");
                        msgBox.setCommand("APP_UPDATES_REPLY");
                        msgBox.setMsg(messageText);
                        sendMsgToWeb(msgBox);
                    }
                    break;
                }
                else{
                    try {
                        Thread.sleep(300000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void parseUpdateItem(ServerCheckVdiUpdateReply upReply, List<VersionInfo> downlist){
        String sid = "";
        String brandid = "";
        for (VdiUpdateItem vdiUpdateItem : upReply.getDownlist()) {
            String swsid = vdiUpdateItem.getFoldername();
            if (vdiUpdateItem.getSid().length() == 4){
                sid = vdiUpdateItem.getSid();
                brandid = vdiUpdateItem.getSid().substring(0, 2);
            }
            String classsid = "";
            if (vdiUpdateItem.getClassid().equals("2")){
                classsid = "SOFTWARE";
                swsid = "SOFTWARE";
                sid = "SOFTWARE";
            }
            else if (vdiUpdateItem.getClassid().equals("05")){
                classsid = "FULL_SOFTWARE";
                swsid = "FULL_SOFTWARE";
                sid = vdiUpdateItem.getSid();
            }
            else if (vdiUpdateItem.getClassid().equals("3")){
                classsid = "FIRMWARE";
                swsid = "FIRMWARE";
                sid = "FIRMWARE";
            }
            else if (vdiUpdateItem.getClassid().equals("4")){
                classsid = "OSYSTEM";
                swsid = "OSYSTEM";
                sid = "OSYSTEM";
            }
            else{
                classsid = "CONTENT";
            }
            VersionInfo ver = new VersionInfo(classsid, vdiUpdateItem.getName(), swsid, sid, brandid, "", vdiUpdateItem.getVersion(),
                    vdiUpdateItem.getFilesize(), vdiUpdateItem.getDescription(), vdiUpdateItem.getDate(),
                    vdiUpdateItem.getLanguage(), "");
            downlist.add(ver);
        }
    }
}
