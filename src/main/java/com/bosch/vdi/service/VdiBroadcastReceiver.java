/*
 * Fans Android broadcasts out to every registered VdiEventHandler and picks the handler method by
 * intent action. The HOSTAPD and VINSCAN actions go to onVdiBroadcast, Wi-Fi state changes go to
 * onWifiState, network state changes go to onNetChange, and the pad OS upgrade action goes to
 * onPadOsUpgrade. Handlers live in the static mListeners list, which every receiver instance
 * shares.
 */
package com.bosch.vdi.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class VdiBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Callbacks made from onReceive, one for each recognised action group, in the order the
	 * listeners were added.
	 */
	public interface VdiEventHandler {

		void onNetChange(Intent intent);

		void onPadOsUpgrade(Intent intent);

		void onVdiBroadcast(Intent intent);

		void onWifiState(Intent intent);
	}
	public final static String		PAD_OS_UPGRADE_ACTION	= "com.bosch.vdi.PAD_OS_UPGRADE";

	public final static String		HOSTAPD_ACTION			= "com.bosch.vdi.HOSTAPD";

	public final static String		VINSCAN_ACTION			= "com.bosch.vdi.VINSCAN";
	/**
	 * Static, so a handler added once receives broadcasts delivered to any receiver instance.
	 */
	public static ArrayList<VdiEventHandler>	mListeners	= new ArrayList<VdiEventHandler>();
	Logger							log						= Logger.getLogger(VdiBroadcastReceiver.class);

	@Override
	public void onReceive(Context context, Intent intent) {

		log.info("==VdiBroadcastReceiver receive:" + intent.getAction());
		// Any other action is only logged; when no listeners are registered, a matched action is
		// logged as a warning and dropped.
		if (HOSTAPD_ACTION.equals(intent.getAction()) || VINSCAN_ACTION.equals(intent.getAction())) {
			if (mListeners.size() > 0) {// 判断监听器是否为空
				for (VdiEventHandler ilistener : mListeners) {
					ilistener.onVdiBroadcast(intent);
				}
			} else {
				log.warn("==VdiBroadcastReceiver mListeners is empty!!");
			}

		} else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {

			if (mListeners.size() > 0) {// 判断监听器是否为空
				for (VdiEventHandler ilistener : mListeners) {
					ilistener.onWifiState(intent);
				}
			} else {
				log.warn("==VdiBroadcastReceiver mListeners is empty!!");
			}
		} else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {

			if (mListeners.size() > 0) {// 判断监听器是否为空
				for (VdiEventHandler ilistener : mListeners) {
					ilistener.onNetChange(intent);
				}
			} else {
				log.warn("==VdiBroadcastReceiver mListeners is empty!!");
			}

		} else if (PAD_OS_UPGRADE_ACTION.equals(intent.getAction())) {
			if (mListeners.size() > 0) {// 判断监听器是否为空
				for (VdiEventHandler ilistener : mListeners) {
					ilistener.onPadOsUpgrade(intent);
				}
			} else {
				log.warn("==VdiBroadcastReceiver mListeners is empty!!");
			}
		}
	}
}
