/*
 * Adds a file server root address and a list of download files to ServerReply. The address starts
 * empty and the list starts as an empty list, so neither is null unless a setter changes it.
 */
package com.bosch.vdi.model;

import java.util.ArrayList;
import java.util.List;

/**应用程序下载请求应答**/
public class ServerPadOtaReply extends ServerReply {
    // 下载服务器根地址
    private String fileserver = "";

    private List<DownloadFile> downlist = new ArrayList<DownloadFile>();

    public List<DownloadFile> getDownlist() {
        return downlist;
    }

    public String getFileserver() {
        return fileserver;
    }

    public void setDownlist(List<DownloadFile> downlist) {
        this.downlist = downlist;
    }

    public void setFileserver(String fileserver) {
        this.fileserver = fileserver;
    }

}
