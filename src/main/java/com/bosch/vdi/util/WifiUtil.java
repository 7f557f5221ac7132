/*
 * Takes the Wi-Fi and connectivity services once, in the constructor, and answers each query or
 * action directly on them. Where the platform can give null, the methods return a default instead:
 * an empty list, UNKNOWN, false or "". The Wi-Fi lock is made on the first acquire and reused
 * after that.
 */
package com.bosch.vdi.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi and network state for OSEnvironment, over WifiManager and ConnectivityManager.
 */
public class WifiUtil {
	private WifiManager wifiManager;
	private ConnectivityManager connectivityManager;
	private WifiManager.WifiLock wifiLock = null;

	public WifiUtil(Context context) {
		// Taken from the application context, so the manager is not tied to the lifetime of the
		// caller's context.
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public void startScan() {
		// Only asks for a scan. The results show up later through getWifiList.
		wifiManager.startScan();
	}

	public List<ScanResult> getWifiList() {
		List<ScanResult> list = wifiManager.getScanResults();
		return list != null ? list : new ArrayList<ScanResult>();
	}

	public boolean isWifiEnabled() {
		return wifiManager.isWifiEnabled();
	}

	/**
	 * The state of the Wi-Fi network; UNKNOWN when there is none.
	 */
	public NetworkInfo.State getWifiState() {
		NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null ? info.getState() : NetworkInfo.State.UNKNOWN;
	}

	/**
	 * True when the active network is connected.
	 */
	public boolean isNetworkEnable() {
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public String getSSID() {
		WifiInfo info = wifiManager.getConnectionInfo();
		// Android returns the SSID in quotes when it is valid UTF-8, so callers may see the quote
		// characters.
		return info != null ? info.getSSID() : "";
	}

	public void acquireWifiLock() {
		if (wifiLock == null) {
			wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "VDI");
		}
		// Android's WifiLock is reference-counted by default, so each acquire needs its own
		// release, and releaseWifiLock releases only once per call.
		wifiLock.acquire();
	}

	public void releaseWifiLock() {
		// isHeld keeps release from being called on a lock that is not held, which would throw.
		if (wifiLock != null && wifiLock.isHeld()) {
			wifiLock.release();
		}
	}
}
