/*
 * Reply for a message-box progress bar holding a progress value, a title and an integer type.
 */
package com.bosch.vdi.message;

/**
 * class for msgBox Progress bar
 */
public class WebMsgBoxProgress extends WebMsgReply 
{
	/**
	 * None of the three fields has an initializer, so progress and type start at 0 and title at
	 * null.
	 */
	protected double progress;
	protected String title;
	protected int type;
	public double getProgress() {
		return progress;
	}
	public String getTitle() {
		return title;
	}
	public int getType() {
		return type;
	}
	public void setProgress(double progress) {
		this.progress = progress;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setType(int type) {
		this.type = type;
	}

}
