/*
 * Reply carrying a list of UpgradeDownloadTask entries; the field has no initializer, so it stays
 * null until set.
 */
package com.bosch.vdi.message;

import com.bosch.vdi.service.UpgradeDownloadTask;

import java.util.List;

public class WebVdiUpdateReply extends WebMsgReply {
	private List<UpgradeDownloadTask> update_group;

	public List<UpgradeDownloadTask> getUpdate_group() {
		return update_group;
	}

	public void setUpdate_group(List<UpgradeDownloadTask> update_group) {
		this.update_group = update_group;
	}

	public WebVdiUpdateReply() {
		super();
	}
}
