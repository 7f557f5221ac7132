/*
 * Hosts a WebView that runs a bundled web app and bridges it to native code. Pages call native
 * code through a WebInterface registered as "app", and native events are pushed back by loading
 * javascript: URLs such as onHostapdStatus, onWifiState and onBackTouch. Broadcasts reach the
 * VdiEventHandler methods here once onCreate adds the activity to VdiBroadcastReceiver's
 * listeners. The OS update flow shows a progress dialog and polls an HttpClient from a Timer while
 * a worker thread asks the backend for a package and downloads it. The worker posts message 1, 2
 * or 3 to handler, which stops the timer and shows the outcome.
 */
package com.bosch.vdi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bosch.vdi.R;
import com.bosch.vdi.VdiApplication;
import com.bosch.vdi.communication.HttpClient;
import com.bosch.vdi.message.WebVincodeMsg;
import com.bosch.vdi.model.ServerPadOtaReply;
import com.bosch.vdi.service.LocalService;
import com.bosch.vdi.service.VdiBroadcastReceiver;
import com.bosch.vdi.service.WebInterface;
import com.bosch.vdi.service.WebService;
import com.bosch.vdi.utils.Environment;
import com.bosch.vdi.utils.TaskState;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

public class MainActivity extends Activity implements VdiBroadcastReceiver.VdiEventHandler
{
    private VdiApplication mApplication;
    private Logger log = Logger.getLogger(MainActivity.class);
    private VdiBroadcastReceiver vdiBroadcastReceiver; 
   
    /**
     * Assigned in loadWeb during onCreate; every broadcast callback and posted Runnable below
     * depends on it being set.
     */
    private WebView webView = null;
    private WebSettings webSettings = null;
    /**
     * Built in loadWeb around a WebService for this webView; used for sending messages to the
     * page, for backend OTA queries, and for teardown in onDestroy.
     */
    private LocalService localService = null;
    private WebInterface webInterface = null;
    
    @Override    
    protected void onRestoreInstanceState(Bundle savedInstanceState) {        
        // Runs after onCreate, so webView already exists; this restores state a second time on top
        // of the restore done in loadWeb.
        webView.restoreState(savedInstanceState);        
        super.onRestoreInstanceState(savedInstanceState);    
    }    
    
    @Override    
    protected void onSaveInstanceState(Bundle outState) {        
        webView.saveState(outState);        
        super.onSaveInstanceState(outState);    
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        // The cast requires the process Application to be VdiApplication, whose getOsEnvironment
        // supplies the shared OSEnvironment used throughout this class.
        mApplication = (VdiApplication) getApplication();
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
                
        // The WebView is set up before the receiver is registered, so broadcast callbacks never
        // see a null webView.
        loadWeb(savedInstanceState);
        
        //UPDATE OS
        if(mApplication.getOsEnvironment().checkOsVersion())
        {
            updateOS();
        }
        
        //Register VDI Broadcast Receiver
        IntentFilter vdiFilter = new IntentFilter();
        vdiFilter.addAction(VdiBroadcastReceiver.HOSTAPD_ACTION);
        vdiFilter.addAction(VdiBroadcastReceiver.VINSCAN_ACTION);
        // The three system actions here reach onNetChange or onWifiState depending on how
        // VdiBroadcastReceiver dispatches them.
        vdiFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        vdiFilter.addAction("android.net.wifi.STATE_CHANGE");
        vdiFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        vdiFilter.addAction(VdiBroadcastReceiver.PAD_OS_UPGRADE_ACTION);
        
        vdiBroadcastReceiver = new VdiBroadcastReceiver();
        registerReceiver(vdiBroadcastReceiver, vdiFilter);
        // Adds this activity to the receiver's static listener list, which is how the
        // VdiEventHandler callbacks below get invoked.
        VdiBroadcastReceiver.mListeners.add(this);
    }
    
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWeb(Bundle savedInstanceState)
    {
        webView = findViewById(R.id.vdi_content);
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);  
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setAllowUniversalAccessFromFileURLs(true);        
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);        
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setLoadWithOverviewMode(true);

        // Fixing text zoom at 100 keeps page text at its CSS size whatever the system font scale
        // is.
        webSettings.setTextZoom(100);
        
        webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
            }
 
            @Override
            public void onReceivedTitle(WebView view, String title)
            {
            }
            
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) 
            {
                // Console output goes to log4j at info level, which the ERROR root level
                // configured in VdiApplication filters out.
                log.info("Web Console:" + consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }

        });
        
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Returning false makes the WebView load every navigation itself instead of
                // handing the URL to another app.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
            {
                Toast.makeText(MainActivity.this, "Oh no! " + description, Toast.LENGTH_SHORT).show();
            }
            
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) 
            {
                // Cancelling means a page with a certificate error is not loaded at all.
                handler.cancel();
            }
        });
      
        // A saved bundle replaces the initial asset load, so the web app keeps its history across
        // activity recreation.
        if (savedInstanceState != null)
            webView.restoreState(savedInstanceState);
        else
            webView.loadUrl("file:///android_asset/webapp/index.html");
        
        localService = LocalService.getInstance(new WebService(webView), mApplication.getOsEnvironment());
        webInterface = new WebInterface(this, localService);        
        // Exposes webInterface to page scripts as the global object "app".
        webView.addJavascriptInterface(webInterface, "app");
    }  
    
    @Override
    public void onBackPressed() {        
        // Back presses never finish the activity here; they are handed to the page's onBackTouch
        // function, which decides what to do.
        webView.post(new Runnable() {
            @Override
            public void run() {
               webView.loadUrl("javascript:onBackTouch()");
            }
        });
    }     
    
    @Override
    protected void onResume() 
    {
        super.onResume();    
        
    }
    
    @Override
    protected void onPause() 
    {
        super.onPause();                
    }
    
    @Override
    protected void onDestroy()
    {        
        // Teardown order: stop receiving broadcasts first, then release LocalService and close the
        // hostapd service started by VdiApplication.
        unregisterReceiver(vdiBroadcastReceiver);
        localService.destroy();
        mApplication.getOsEnvironment().getHostapdService().close();
        super.onDestroy();
        // Ends the whole process, so the next launch runs VdiApplication.onCreate again, redoing
        // logging, the Wi-Fi lock and hostapd.
        System.exit(0);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {    
        switch (requestCode){        
        // Request 100 is the code used when onVdiBroadcast launches the VIN scanner.
        case 100:            
            switch (resultCode) {            
            // Only result code 200 with an Intent carries a VIN; it is read from the extra
            // "vinResult" and sent to the page as a WebVincodeMsg through localService.
            case 200:                 
                if (data != null) {                     
                    String vinResult = data.getStringExtra("vinResult");
                    WebVincodeMsg msg = new WebVincodeMsg();
                    msg.setPage("VINCODESCANNER");
                    msg.setSerial(0);
                    msg.setCommand("LAUNCH_SCANNER");
                    msg.setMsg(vinResult);
                    localService.sendMsg(msg); 
                }                
                break;
                
            default:                
                break;
            }
            break;
             
        case 200: // 文件归档选择                
            switch (resultCode) {                
            // Only a successful pick with a Uri is logged; cancellation or an empty result is
            // ignored.
            case RESULT_OK:
                if (data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    log.info("File Select:" + uri.getPath());
                }
                break;
                
            default:                
                break;
            }            
            break;            
        }         
    }
    
    @Override
    public void onVdiBroadcast(Intent intent) 
    {
        if(VdiBroadcastReceiver.HOSTAPD_ACTION.equals(intent.getAction()))
        {            
            // A HOSTAPD_ACTION intent must carry extras; without them, param is null and the
            // getString call throws.
            Bundle param = intent.getExtras();
            String cmd = param.getString("CMD");
            log.info("@VdiBroadcast:" + cmd);  
            
            if("HOSTAPD".equals(cmd))
            {
                final String status = param.getString("STATUS");                
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                       // The status passes through jsString, so any characters it contains cannot
                       // break out of the JavaScript call.
                       webView.loadUrl("javascript:onHostapdStatus(" + jsString(status) + ")");
                    }
                });
            }
            else if("HOSTAPD_SET_SN".equals(cmd))
            {
                Toast.makeText(this, Environment.getInstance().getLanguageContent("10000000"), Toast.LENGTH_LONG).show();
            }            
        }
        else if(VdiBroadcastReceiver.VINSCAN_ACTION.equals(intent.getAction()))
        {   
            Intent mIntent = new Intent();
            // The scanner activity is started by class name, and its result returns to
            // onActivityResult with request 100.
            mIntent.setClassName(this, "com.etop.vincode.VincodeScannerActivity");
            startActivityForResult(mIntent, 100);
        }
    }
    
    @Override
    public void onNetChange(Intent intent) 
    {
        // Wi-Fi state and SSID are read from OSEnvironment rather than from the intent, so every
        // network action this method receives produces the same kind of update.
        final int wifiState = mApplication.getOsEnvironment().getWifiState();
        final String ssid = mApplication.getOsEnvironment().getSSID();
        log.info("@WIFI:" + wifiState + "," + ssid);
        
        webView.post(new Runnable() {
            @Override
            public void run() {
               webView.loadUrl("javascript:onWifiState(" + wifiState + "," + jsString(ssid) + ")");
            }
        });
    }
    
    private static String jsString(String value)
    {
        // A null value becomes the literal 'null' through String.valueOf.
        String text = String.valueOf(value);
        // The capacity only covers the unescaped case; the builder grows as needed when escapes
        // are added.
        StringBuilder sb = new StringBuilder(text.length() + 2);
        sb.append('\'');
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9'))
            {
                sb.append(c);
            }
            else
            {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int j = hex.length(); j < 4; j++)
                {
                    sb.append('0');
                }
                sb.append(hex);
            }
        }
        sb.append('\'');
        return sb.toString();
    }
    
    @Override
    public void onWifiState(Intent intent) 
    {
        // A missing extra defaults to WIFI_STATE_DISABLED, so it is treated the same as Wi-Fi
        // being switched off.
        final int wifiState = intent.getIntExtra("wifi_state", WifiManager.WIFI_STATE_DISABLED);
        if(wifiState == WifiManager.WIFI_STATE_DISABLED)
        {
            webView.post(new Runnable() {
                @Override
                public void run() {
                   // Only the disabled state is reported from here, as the fixed code 6 with an
                   // empty SSID; other state changes send nothing.
                   webView.loadUrl("javascript:onWifiState(6,'')");
                }
            });
        }
    }
    
    @Override
    public void onPadOsUpgrade(Intent intent) 
    {
        // This runs the same flow as the startup check; the guard in updateOS ignores the request
        // while a progress dialog is showing.
        updateOS();
    }
    
    /**
     * Opens an external updater's file-selector activity by explicit component in a new task; if
     * it cannot be started, the exception is caught and a toast is shown instead.
     */
    private void startOsUpgrade()
    {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentName cn = new ComponentName("com.softwinner.update", "com.softwinner.shared.FileSelector");
        intent.setComponent(cn);            
        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "未找到系统升级程序", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }
    
  //=========================================================================================
  // OS UPDATE PROCESSOR
  //=========================================================================================
    private ProgressDialog pDialog;       
    
    /**
     * Shared by updateOS and handler; non-null only while progress polling is scheduled, and reset
     * to null when the handler reports an outcome.
     */
    Timer timer=null;
    
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() { 
        @Override
        public void handleMessage(Message msg) {   
            switch (msg.what) {                              
            // Message 1 means the download finished: polling stops, the progress dialog closes,
            // and a non-cancelable notice with an image is shown.
            case 1:
                if(timer!=null)
                {
                    timer.cancel();
                    timer=null;    
                }
                
                // pDialog is non-null here because updateOS creates it before starting the worker
                // that sends these messages.
                pDialog.cancel();
                
                AlertDialog.Builder aBuilder = new AlertDialog.Builder(MainActivity.this);                
                aBuilder.setTitle(Environment.getInstance().getLanguageContent("10000022")+"(如有任何问题请拨打400-000-0000)");
                ImageView img = new ImageView(aBuilder.getContext());
                img.setBackgroundResource(R.drawable.os_upgrade_notice);                
                aBuilder.setView(img);                
                aBuilder.setNegativeButton(
                        Environment.getInstance().getLanguageContent("10000042"),
                        new DialogInterface.OnClickListener() 
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                aBuilder.setCancelable(false);
                
                AlertDialog aDialog = aBuilder.create();
                aDialog.show();                
                // The layout is applied after show() so that the dialog window exists, stretching
                // it to full width.
                aDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);                
                                                                         
                break;
                
            // Message 2 means the download ended without reaching DOWNLOADED; a dialog is shown,
            // then a toast with the file name carried in msg.obj.
            case 2:
                if(timer!=null)
                {
                    timer.cancel();
                    timer=null;    
                }
                
                pDialog.cancel();
                
                AlertDialog.Builder bDialog = new AlertDialog.Builder(MainActivity.this);
                bDialog.setTitle(Environment.getInstance().getLanguageContent("10000022"));
                bDialog.setMessage(Environment.getInstance().getLanguageContent("10000044"));
                bDialog.setPositiveButton(
                        Environment.getInstance().getLanguageContent("10000043"),
                        new DialogInterface.OnClickListener() 
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                bDialog.show();                              
                
                Toast.makeText(MainActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                break;                
                
            // Message 3 means there is no usable package or no reply; msg.obj holds the text to
            // display.
            case 3:
                if(timer!=null)
                {
                    timer.cancel();
                    timer=null;    
                }
                
                pDialog.cancel();
                
                AlertDialog.Builder cDialog = new AlertDialog.Builder(MainActivity.this);
                cDialog.setTitle(Environment.getInstance().getLanguageContent("10000022"));
                cDialog.setMessage(msg.obj.toString());
                cDialog.setPositiveButton(
                        Environment.getInstance().getLanguageContent("10000043"),
                        new DialogInterface.OnClickListener() 
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                cDialog.show();
                                    
                break;
            } 
          super.handleMessage(msg);  
        }
    };
    
    private void updateOS()
    {
        // The build's display string is what is sent to the backend as the current OS version.
        final String osVer = Build.DISPLAY;
        
        // an update already downloading keeps its progress dialog
        if((pDialog != null) && pDialog.isShowing())
        {
            return;
        }
        
        // A fresh dialog is made on each run; setMax(100) matches the percentage computed by the
        // polling task.
        pDialog = new ProgressDialog(MainActivity.this);
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDialog.setIcon(R.drawable.u);
        pDialog.setTitle("系统升级");
        pDialog.setMessage("正在下载系统升级包,请稍后...");
        pDialog.setMax(100);
        pDialog.setCancelable(false);
        pDialog.show();
        
        // A timer already present is reused; the handler clears it once an outcome message
        // arrives.
        if(timer == null) {
            timer = new Timer(); 
        }
        
        final HttpClient client = new HttpClient();
        // Polls from time zero every 500 ms on the timer's own thread until the handler cancels
        // the timer.
        timer.schedule(new TimerTask() 
        {
            @Override
            public void run() 
            {
                if(client.getTotalSize() > 0)
                {
                    // For example, 2,500,000 of 10,000,000 bytes gives 250,000,000 / 10,000,000 =
                    // 25. Multiplying before dividing keeps integer division from truncating to 0.
                    int pg = (int)((client.getDownloadedSize() * 100) / client.getTotalSize());
                    if((pDialog != null) && pDialog.isShowing())
                    {
                        pDialog.setProgress(pg);
                    }
                }
                else
                {
                    // Until the client knows the total size, the bar is held at 0, which also
                    // avoids dividing by zero.
                    if((pDialog != null) && pDialog.isShowing())
                    {
                        pDialog.setProgress(0);
                    }
                }
            }
        }, 0, 500);
        
        new Thread(new Runnable() 
        {
            @Override
            public void run() 
            {   
                // The package is always saved under this fixed local name whatever the server path
                // is, and the name travels in the result message.
                String fileName = "OS-V05.00.00-ota.zip";
                
                // A blocking backend call, which is why it runs on this worker thread rather than
                // the UI thread.
                ServerPadOtaReply reply = localService.getBackendLinkMgr().checkPadOta(osVer);
                if (reply != null)
                {                        
                    // A package is used only when ret is 0 and the download list is non-empty;
                    // only the first entry is taken.
                    if ((reply.getRet() == 0) && (reply.getDownlist() != null) && (reply.getDownlist().size() > 0))
                    {                            
                        // The URL is a plain concatenation, so fileserver and fileurl must join
                        // without a missing or doubled separator.
                        String fileUrl = reply.getFileserver() + reply.getDownlist().get(0).getFileurl();
                        String md5 = reply.getDownlist().get(0).getMd5();                       
                        
                        try
                        {
                            // Targets the public Downloads directory with a trailing separator,
                            // creating it if it does not exist.
                            String saveDir = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS)+File.separator;
                            File file = new File(saveDir);
                            if(!file.exists())
                            {
                                file.mkdirs();
                            }

                            String savePath = saveDir + fileName;
                            // The MD5 is passed to the client; the outcome is read afterwards from
                            // getDownloadState rather than from a return value.
                            client.DownLoadFile(fileUrl, savePath, md5, null);
                        }
                        catch(Exception e)
                        {
                            // Errors are only logged, and execution continues to the state check,
                            // which then selects message 2.
                            log.error("@PAD OS update error:" + e.getMessage());
                        }
                        
                        Message message = new Message();
                        // Only the DOWNLOADED state counts as success; any other state is reported
                        // as a failure.
                        if(TaskState.DOWNLOADED == client.getDownloadState())
                        {
                            message.what = 1;
                            message.obj = fileName;
                        }
                        else
                        {
                            message.what = 2;
                            message.obj = fileName;
                        }
                        
                        // Hands the result from the worker thread to the UI thread through
                        // handler.
                        handler.sendMessage(message);
                    }
                    else
                    {
                        Message message = new Message();
                        message.what = 3;
                        message.obj = "平板电脑系统需要升级，但未找到匹配的升级包！";
                        handler.sendMessage(message);
                        
                        // With a non-null reply but no usable package, the server's message is
                        // logged next to the version that was sent.
                        log.error(osVer+"：："+reply.getMsg());                        
                    }                        
                }
                else
                {
                    // With no reply, message 3 carries a language-table text instead of the fixed
                    // one above.
                    Message message = new Message();
                    message.what = 3;
                    message.obj = Environment.getInstance().getLanguageContent("10000045");
                    handler.sendMessage(message);
                }
            }
        }).start();
    }
}
