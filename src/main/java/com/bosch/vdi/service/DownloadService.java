package com.bosch.vdi.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class DownloadService extends Service {
    private android.app.DownloadManager dm;
    private long downloadId;
    private String fileUrl;
    private String fileName;
    private BroadcastReceiver receiver;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        System.out.println("#@#DownloadService::"+downloadId + "&" + fileUrl + "&" + fileName);
        // the download before this one is removed below, and so is its receiver
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //check if the broadcast message is for our enqueued download
                long referenceId = intent.getLongExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (referenceId == downloadId) {
                    /* open the downloaded file so the package can be installed immediately */
                    Uri apkUri = dm.getUriForDownloadedFile(downloadId);

                    // a download that failed or was cancelled has no file to install
                    if (apkUri != null) {
                        Intent installIntent = new Intent(Intent.ACTION_VIEW);
                        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        installIntent.setDataAndType(apkUri,
                                "application/vnd.android.package-archive");
                        startActivity(installIntent);
                    }

                    DownloadService.this.stopSelf();
                }
            }
        };
        registerReceiver(receiver, new IntentFilter(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        this.fileUrl = intent.getStringExtra("FILE_URL");
        this.fileName = intent.getStringExtra("FILE_NAME");
        startDownload();
        // a restart after the service was killed gets the same intent again, never null
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void startDownload() {
        dm = (android.app.DownloadManager) getSystemService(DOWNLOAD_SERVICE);

        Uri uri = Uri.parse(fileUrl);
        android.app.DownloadManager.Request request = new android.app.DownloadManager.Request(uri);

        request.setMimeType("application/vnd.android.package-archive");

        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

        if (downloadId > 0)
            dm.remove(downloadId);
        downloadId = dm.enqueue(request);
    }
}
