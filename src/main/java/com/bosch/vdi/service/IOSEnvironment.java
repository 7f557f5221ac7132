/*
 * Platform operations the service layer calls: launching and downloading apps, binding the VDI
 * serial number, storage folders, Wi-Fi and network state, configuration and version checks.
 */
package com.bosch.vdi.service;

import com.bosch.vdi.model.AccessPoint;

import java.util.Properties;
import java.util.Set;

public interface IOSEnvironment {
	void installApp(String url);
	boolean startApp(String packageName);
	void startVincodeScannerActivity();
	boolean checkCatalogue();
	boolean isExistVdiSn(String sn);
	/**
	 * LocalService passes the all-zero SN here to remove a binding, and it treats false as a
	 * failure.
	 */
	boolean bindVdiSn(String sn);
	void startSystemSetting();
	boolean startEcatApp();
	void downloadEcatApp();
	String getSliderFolder();
	String getWFDFolder();
	String getAppDownloadFolder();
	String getAppDataFolder();
	String getStoragePicturesFolder();
	void writePicture(String path, String data);
	boolean startLearningApp();
	void downloadLearningApp();
	Set<AccessPoint> getAccessPoints();
	int getWifiState();
	String getSSID();
	boolean isNetworkEnable();
	Properties getDefaultConfig();
	boolean openPrintReport(); 
	String getAppVersion(); 
	String getPlatformType();
	int getOsVersion();
	void updateOsVersion();
	boolean checkOsVersion();
	boolean writeFileAvailable(String path,long filesize);
	String getScreenCapture();
}
