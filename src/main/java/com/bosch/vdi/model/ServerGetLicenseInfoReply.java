/*
 * A server answer carrying the URL of a license data file and its MD5 value. Both are empty
 * strings by default, and unknown JSON properties are ignored.
 */
package com.bosch.vdi.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
/**车牌授权数据下载应答**/
public class ServerGetLicenseInfoReply extends ServerReply {
    private String fileurl = "";
    private String md5 = "";

    public String getFileurl() {
        return fileurl;
    }

    public String getMd5() {
        return md5;
    }

    public void setFileurl(String fileurl) {
        this.fileurl = fileurl;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

}
