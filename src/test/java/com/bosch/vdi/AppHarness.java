package com.bosch.vdi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.bosch.vdi.activity.MainActivity;
import com.bosch.vdi.service.WebInterface;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import standin.HostapdDaemon;
import standin.RecordingWebView;

/**
 * Starts the app as Android does (VdiApplication from the manifest, MainActivity set up) with the
 * hotspot daemon stand-in listening, and drives it as the page's script would.
 */
public class AppHarness {
	public static HostapdDaemon hostapd;
	public ActivityController<MainActivity> controller;
	public MainActivity activity;
	public WebView webView;
	public WebInterface app;

	public static void startDaemon() throws Exception {
		if (hostapd == null) {
			hostapd = new HostapdDaemon();
			hostapd.start();
		}
	}

	public AppHarness() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		startDaemon();
		for (int i = 0; i < 200 && hostapd.peerCount() == 0; i++) {
			Thread.sleep(50);
		}
		ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 1000000, 1000000, 1000000);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		webView = (WebView) activity.findViewById(R.id.vdi_content);
		app = (WebInterface) shadowOf(webView).getJavascriptInterface("app");
	}

	public void send(String json) {
		app.msgHandle(json);
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	/**
	 * The first page call after index from that contains every part, waiting up to 30 s.
	 */
	public static String await(int from, String... parts) {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			for (int i = from; i < RecordingWebView.CALLS.size(); i++) {
				String call = RecordingWebView.CALLS.get(i);
				boolean all = true;
				for (String part : parts) {
					all &= call.contains(part);
				}
				if (all) {
					return call;
				}
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				break;
			}
			idle();
		}
		fail("no page call with " + String.join(", ", parts) + " in " + RecordingWebView.CALLS.subList(from, RecordingWebView.CALLS.size()));
		return null;
	}

	public static Intent awaitActivity() throws Exception {
		for (int i = 0; i < 200; i++) {
			idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(50);
		}
		fail("no activity started");
		return null;
	}

	public static Intent awaitService() throws Exception {
		for (int i = 0; i < 200; i++) {
			idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (next != null) {
				return next;
			}
			Thread.sleep(50);
		}
		fail("no service started");
		return null;
	}

	public static int mark() {
		return RecordingWebView.CALLS.size();
	}
}
