/*
 * Reply carrying a long progress count that starts at 0, alongside the inherited reply fields.
 */
package com.bosch.vdi.message;

public class WebProgressReply extends WebMsgReply {
    private long progress = 0;

    public long getProgress() {
        return progress;
    }

    public void setProgress(long p) {
        this.progress = p;
    }

    public WebProgressReply() {
        super();
    }
}
