/*
 * Downloads the first file named in an update reply, on its own thread, into the app download
 * folder. Before writing anything, it checks that there is free space for the size the server
 * reports; if there is not, it shows an error box and sends nothing more. During the download a
 * progress box is sent through LocalService. Afterwards a DOWNLOAD_REPLY for the source page
 * reports result 0 or -1, chosen from the client's download state.
 */
package com.bosch.vdi.utils;

import com.bosch.vdi.communication.HttpClient;
import com.bosch.vdi.message.WebMsgBoxProgress;
import com.bosch.vdi.message.WebMsgReply;
import com.bosch.vdi.model.ServerCheckAppUpdateReply;
import com.bosch.vdi.service.LocalService;

import java.io.File;

public class AppUpdateThread extends Thread {
    private LocalService local;
    private ServerCheckAppUpdateReply appUpdateReply;
    /**
     * A single box is mutated by every callback, so each message repeats the same page, type,
     * title and text with the latest percentage.
     */
    private WebMsgBoxProgress progressBox = new WebMsgBoxProgress();
    private String pageSource;

    final HttpClient client = new HttpClient();

    public AppUpdateThread(LocalService local, ServerCheckAppUpdateReply appUpdateReply, String pageSource) {
        this.local = local;
        this.appUpdateReply = appUpdateReply;
        this.pageSource = pageSource;
    }

    @Override
    public void run() {
        // Both the path and the md5 come from entry 0 only; an empty list makes get(0) throw.
        String fileUrl = appUpdateReply.getDownlist().get(0).getFileurl();
        // Keeps the text after the last slash or backslash, e.g. "pkg/v2/app.zip" becomes
        // "app.zip"; with neither separator both indexes are -1 and the whole path is kept.
        String filename = fileUrl.substring(Math.max(fileUrl.lastIndexOf('/'), fileUrl.lastIndexOf('\\')) + 1);
        // Plain concatenation, so the server base and path must supply the separator between them.
        String url = appUpdateReply.getFileserver() + fileUrl;
        String savepath = Environment.getInstance().getAppDownloadFolder() + filename;
        long fileSize = client.queryFileSize(url);
        if (!local.getOsenvironment().writeFileAvailable(null, fileSize)) {
            local.showWebMsgBox(Constants.MSG_BOX_TYPE_ERROR, "10000022", "10000183");
        } else {
            progressBox.setPage("MSG_BOX");
            progressBox.setResult(0);
            progressBox.setType(Constants.MSG_BOX_TYPE_PROGRESS);
            progressBox.setTitle(Environment.getInstance().getLanguageContent("10000022"));
            progressBox.setMsg(String.format(Environment.getInstance().getLanguageContent("10000141"), filename));

            File file = new File(Environment.getInstance().getAppDownloadFolder());
            if (!file.exists()) {
                file.mkdir();
            }
            client.DownLoadFile(url, savepath, appUpdateReply.getDownlist().get(0).getMd5(), new HttpDownloadCallback() {
                public void execute(long progress, long totalsize) {
                    if (totalsize > 0) {
                        // Multiplying before dividing keeps precision: 512 of 2048 bytes gives
                        // 51200 / 2048 = 25; a total of zero or less reports 0 instead of dividing
                        // by zero.
                        progressBox.setProgress((int) (progress * 100 / totalsize));
                    } else {
                        progressBox.setProgress(0.0);
                    }
                    local.sendMsg(progressBox);
                }
            });

            WebMsgReply reply = new WebMsgReply();
            reply.setCommand("DOWNLOAD_REPLY");
            reply.setPage(pageSource);
            // The state is read from the shared client after DownLoadFile returns; any state other
            // than DOWNLOADED gives -1 with a message picked by the error kind.
            if (TaskState.DOWNLOADED == client.getDownloadState()) {
                reply.setResult(0);
                reply.setMsg(Environment.getInstance().getLanguageContent("10000107"));
            } else {
                if (TaskState.DOWNLOAD_ERROR == client.getDownloadState()) {
                    reply.setMsg(Environment.getInstance().getLanguageContent("10000108"));
                } else if (TaskState.DOWNLOAD_EXCEPTION == client.getDownloadState()) {
                    reply.setMsg(Environment.getInstance().getLanguageContent("10000045"));
                } else {
                    reply.setMsg(Environment.getInstance().getLanguageContent("10000001"));
                }
                reply.setResult(-1);
            }

            local.sendMsg(reply);
        }
    }
}
