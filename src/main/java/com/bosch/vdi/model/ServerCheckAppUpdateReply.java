/*
 * The server's answer to an application update check. It adds a file server root address and a
 * list of files to download to the common ServerReply fields.
 */
package com.bosch.vdi.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**应用程序下载请求应答**/
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerCheckAppUpdateReply extends ServerReply {
	//下载服务器根地址
    private String fileserver = "";

    /**
     * Starts as an empty list, so a reply without downlist gives an empty list rather than null.
     */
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
