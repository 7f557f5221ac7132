/*
 * A response holding a return code, a message and a list of slider image items. It does not extend
 * ServerReply, so it declares its own code and message. The list stays null until set.
 */
package com.bosch.vdi.model;

import java.util.List;

public class SliderImageResponse {
    private int ret;
    private String msg;
    private List<SliderImageItem> imglist;

    public List<SliderImageItem> getImglist() {
        return imglist;
    }

    public String getMsg() {
        return msg;
    }

    public int getRet() {
        return ret;
    }

    public void setImglist(List<SliderImageItem> imglist) {
        this.imglist = imglist;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

}
