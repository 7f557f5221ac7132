package com.bosch.vdi.page;

import com.bosch.vdi.message.WebMsg;
import com.bosch.vdi.service.LocalService;
import com.bosch.vdi.service.PageLogic;
import com.bosch.vdi.utils.JsonUtil;

public class PageVincode extends PageLogic {
    public PageVincode(LocalService local) {
        super(local);
    }

    @Override
    public void onRecvMsgFromVDI(String json) {}

    @Override
    public void onRecvMsgFromWeb(String json) {
        WebMsg message = JsonUtil.fromJson(json, WebMsg.class);
        if ("LAUNCH_SCANNER".equals(message.getCommand())) {
            local.getOsenvironment().startVincodeScannerActivity();
        }
    }

    @Override
    public boolean sendMsgToVDI(Object msg) {
        return super.sendMsgToVDI(msg);
    }

    @Override
    public int sendMsgToWeb(Object msg){
        return super.sendMsgToWeb(msg);
    }
}
