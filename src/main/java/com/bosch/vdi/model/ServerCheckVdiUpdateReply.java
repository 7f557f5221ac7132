/*
 * The server's answer to a device update check, built on ServerReply. It carries a key status, a
 * download root path and a list of update items, and unknown JSON properties are ignored.
 */
package com.bosch.vdi.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerCheckVdiUpdateReply extends ServerReply {
    //服务器状态：0:成功获取加密信息
    //          1:获取加密信息失败。
    private int keystatus;

    // 下载地址根目录，相对路径
    // 例如：http://XXXXXX/zzz/xxxx.exe 组合成字符串 http://XXX/zzz形式
    private String Legacy = "";

    // 当允许升级时(status=0)，下载列表
    private List<VdiUpdateItem> downlist = new ArrayList<VdiUpdateItem>();
    
    /**
     * The list is empty by default, so callers get an empty list rather than null when the JSON
     * omits it.
     */
    public List<VdiUpdateItem> getDownlist() {
        return downlist;
    }

    public int getKeystatus() {
        return keystatus;
    }

    public String getLegacy() {
        return Legacy;
    }

    public void setDownlist(List<VdiUpdateItem> downlist) {
        this.downlist = downlist;
    }

    public void setKeystatus(int keystatus) {
        this.keystatus = keystatus;
    }

    public void setLegacy(String legacy) {
        Legacy = legacy;
    }

}
