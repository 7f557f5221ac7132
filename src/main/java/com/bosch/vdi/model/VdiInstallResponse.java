/*
 * A device's answer to an install request. It extends VdiResponse with an MD5 string for the file
 * list and the port the device opened to receive file data.
 */
package com.bosch.vdi.model;

/**请求安装启动新固件应答**/
public class VdiInstallResponse extends VdiResponse {
    // 用户选择好固件后，发送网络文件列表后解压摘要
    private String file_MD5;
    // 数据文件端口，VDI建立的用于接收数据的端口
    private int file_transfer_port;

    public String getFile_MD5() {
        return file_MD5;
    }

    /**
     * Returns 0 until set, since the field is an int with no initializer.
     */
    public int getFile_transfer_port() {
        return file_transfer_port;
    }

    public void setFile_MD5(String file_MD5) {
        this.file_MD5 = file_MD5;
    }

    public void setFile_transfer_port(int file_transfer_port) {
        this.file_transfer_port = file_transfer_port;
    }

}
