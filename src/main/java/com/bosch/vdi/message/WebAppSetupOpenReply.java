/*
 * Reply carrying a single upgrade flag, false unless set, on top of the inherited reply fields.
 */
package com.bosch.vdi.message;

public class WebAppSetupOpenReply extends WebMsgReply {
    private boolean upgrade_flag=false;
    
	public boolean isUpgrade_flag() {
		return upgrade_flag;
	}

	public void setUpgrade_flag(boolean upgrade_flag) {
		this.upgrade_flag = upgrade_flag;
	}

	public WebAppSetupOpenReply() {
		super();
    }

}
