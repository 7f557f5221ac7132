/*
 * Install reply combining a reboot flag, current and average speed text, an int progress value and
 * an UpgradeDownloadTask.
 */
package com.bosch.vdi.message;

import com.bosch.vdi.service.UpgradeDownloadTask;

public class WebVdiInstallReply extends WebMsgReply {
	private boolean need_reboot = false;
    private String cur_speed = "";
    private String avg_speed = "";
    /**
     * task and progress have no initializer, so they start as null and 0, while the flag starts
     * false and both speeds empty.
     */
    private UpgradeDownloadTask task;
    private int progress;
	
	public String getAvg_speed() {
		return avg_speed;
	}
	
	public String getCur_speed() {
		return cur_speed;
	}
	
	
	public boolean getNeed_reboot() {
		return need_reboot;
	}
	
	public int getProgress() {
		return progress;
	}
	
	public UpgradeDownloadTask getTask() {
		return task;
	}

	public void setAvg_speed(String avg_speed) {
		this.avg_speed = avg_speed;
	}
	
	public void setCur_speed(String cur_speed) {
		this.cur_speed = cur_speed;
	}

	public void setNeed_reboot(boolean need_reboot) {
		this.need_reboot = need_reboot;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void setTask(UpgradeDownloadTask task) {
		this.task = task;
	}

	public WebVdiInstallReply() {
		super();
	}

}
