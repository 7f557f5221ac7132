/*
 * Reply wrapping one UpgradeDownloadTask, null until setTask is called, on top of the inherited
 * reply fields.
 */
package com.bosch.vdi.message;

import com.bosch.vdi.service.UpgradeDownloadTask;

public class WebVdiDownloadStateReply extends WebMsgReply {
	private UpgradeDownloadTask task;

	public UpgradeDownloadTask getTask() {
		return task;
	}

	public void setTask(UpgradeDownloadTask task) {
		this.task = task;
	}

	public WebVdiDownloadStateReply() {
		super();
	}
}
