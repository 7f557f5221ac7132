/*
 * Sets up process-wide state once at startup. It builds an OSEnvironment and hands it to the
 * Environment singleton, then configures file logging, takes a Wi-Fi lock, and starts a
 * HostapdService. The service reference is stored on the OSEnvironment so the activity can close
 * it later. The order matters: configLog reads the app data folder from os_env, so os_env must
 * exist before logging is set up.
 */
package com.bosch.vdi;

import android.app.Application;

import com.bosch.vdi.service.HostapdService;
import com.bosch.vdi.util.OSEnvironment;
import com.bosch.vdi.utils.Environment;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;

import org.apache.log4j.Level;

public class VdiApplication extends Application
{   
    private OSEnvironment os_env = null;
    private HostapdService hostapdService;
    
    @Override
    public void onCreate() 
    {        
        super.onCreate();
        
        os_env = new OSEnvironment(this);      
        Environment.getInstance().init(os_env);
        
        //Init Logger
        configLog();
        
        //ACQUIRE WIFI LOCK
        os_env.acquireWifiLock();
        
        //Start Hostapd Service
        hostapdService = new HostapdService(this);
        hostapdService.start();
        os_env.setHostapdService(hostapdService);        
    }
    
    private void configLog()
    {
        final LogConfigurator logConfig = new LogConfigurator();
        logConfig.setRootLevel(Level.ERROR);
        // The path is the app data folder followed directly by "logs", so getAppDataFolder must
        // return a path that already ends in a separator.
        logConfig.setFileName(os_env.getAppDataFolder() + "logs" + File.separator + "KT710_log.txt");
        logConfig.setLevel("org.apache", Level.ERROR);
        logConfig.setFilePattern("[%-d{yyyy-MM-dd HH:mm:ss}][Class: %c.%M(%F:%L)] %n[Level: %-5p]: %m%n");
        // The file rolls at 5 * 1024 * 1024 = 5,242,880 bytes, keeping up to five backups.
        logConfig.setMaxFileSize(5 * 1024 * 1024);
        logConfig.setMaxBackupSize(5);
        logConfig.setImmediateFlush(true);
        // Root and org.apache are both set to ERROR, so info-level calls made elsewhere with these
        // loggers are dropped.
        logConfig.configure();
    }
    
    public OSEnvironment getOsEnvironment() { return os_env; }
    
    @Override
    public void onTerminate() 
    {
        //Release WIFI Lock
        os_env.releaseWifiLock();
        super.onTerminate();
    }
    
}
