/*
 * Reply holding four strings: a type, a serial binding, a user name and a password.
 */
package com.bosch.vdi.message;

public class WebVdiInitReply extends WebMsgReply {
    /**
     * None of the four fields has an initializer, so each stays null until its setter runs.
     */
    private String vdi_type;
    
    private String sn_bind;
    
    private String user_name;
    
    private String user_psw;
    
	public String getSn_bind() {
		return sn_bind;
	}
	
	public String getUser_name() {
		return user_name;
	}
	
	public String getUser_psw() {
		return user_psw;
	}
	
	public String getVdi_type() {
		return vdi_type;
	}

	public void setSn_bind(String sn_bind) {
		this.sn_bind = sn_bind;
	}
	
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	
	public void setUser_psw(String user_psw) {
		this.user_psw = user_psw;
	}
	
	public void setVdi_type(String vdi_type) {
		this.vdi_type = vdi_type;
	}

	public WebVdiInitReply() {
		super();
	}
}
