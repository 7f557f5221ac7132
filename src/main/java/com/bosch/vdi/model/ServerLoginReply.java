/*
 * A login answer that adds a user id and an authorization code to ServerReply. Both read as empty
 * strings until they are set.
 */
package com.bosch.vdi.model;

/**登录应答**/
public class ServerLoginReply extends ServerReply {

    // 登录UID，后续请求需要
    private String uid = "";
    // 授权码
    private String authcode = "";

    public String getAuthcode() {
        return authcode;
    }

    public String getUid() {
        return uid;
    }

    public void setAuthcode(String authcode) {
        this.authcode = authcode;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

}
