/*
 * An activation login request for one device, built on VdiRequest. It carries a user name, a
 * password, the license package text and its MD5 value. The serial number is passed to the
 * VdiRequest constructor, and the four strings start empty.
 */
package com.bosch.vdi.model;

/**激活登录**/
public class VdiActivateRequest extends VdiRequest {
	//用户名
    private String user = "";
    //口令
    private String password = "";
    // 车牌授权包全文。 内容格式：Gunzip(basE64(key,））)
    private String license = "";
    // 车牌授权包全文的MD5值
    private String license_md5 = "";

    /**
     * No no-argument constructor is declared, so every instance is built around a serial number.
     */
    public VdiActivateRequest(String sn) {
        super(sn);
    }

    public String getLicense() {
        return license;
    }

    public String getLicense_md5() {
        return license_md5;
    }

    public String getPassword() {
        return password;
    }

    public String getUser() {
        return user;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public void setLicense_md5(String license_md5) {
        this.license_md5 = license_md5;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUser(String user) {
        this.user = user;
    }

}
