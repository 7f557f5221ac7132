/*
 * Adds a download file list to ServerReply; it has no default and stays null until set.
 */
package com.bosch.vdi.model;

import java.util.List;

/**固件信息下载应答**/
public class ServerGetFileReply extends ServerReply {

    protected List<DownloadFile> downlist;

	public List<DownloadFile> getDownlist() {
		return downlist;
	}

	public void setDownlist(List<DownloadFile> downlist) {
		this.downlist = downlist;
	}

}
