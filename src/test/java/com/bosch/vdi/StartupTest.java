/*
 * Builds the app through AppHarness and checks its Android side: the page load and OPEN reply, the
 * back key, the first exit, handing page state to a new activity, wifi broadcasts, the settings
 * intent, and downloads of apps that are not installed. Output to the page is read from
 * RecordingWebView.CALLS or awaited after a mark. Started activities and services come from
 * AppHarness, and the learning-app test also runs DownloadService itself against Robolectric's
 * DownloadManager shadow.
 */
package com.bosch.vdi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.webkit.WebView;

import com.bosch.vdi.activity.MainActivity;
import com.bosch.vdi.service.DownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import standin.RecordingWebView;

/**
 * The app's start and its Android side: J1, J2, J3 (first call), J4, J6, J16, J17, J22.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
	/**
	 * OPEN request asking for text number 10000022, which the reply must map to Notice.
	 */
	private static final String OPEN = "{\"page\":\"STARTUP\",\"subpage\":\"\",\"command\":\"OPEN\",\"serial\":0,\"parameters\":{},\"textnumbers\":[\"10000022\"],\"isRefresh\":false}";

	/**
	 * Builds a COMMON request for the given command with empty parameters.
	 */
	private static String common(String command) {
		return "{\"page\":\"COMMON\",\"subpage\":\"\",\"command\":\"" + command + "\",\"serial\":0,\"parameters\":{}}";
	}

	@Test
	public void startLoadsThePageAndAnswersOpen() throws Exception {
		// The mark is taken before the harness exists, so CALLS.get(m) is the first call recorded
		// after it and must be the page load.
		int m = AppHarness.mark();
		AppHarness h = new AppHarness();
		assertEquals("file:///android_asset/webapp/index.html", RecordingWebView.CALLS.get(m));
		h.send(OPEN);
		String open = AppHarness.await(m, "OPEN_REPLY");
		assertTrue(open, open.contains("\"result\":0") && open.contains("\"languageCode\":\"en_US\"") && open.contains("\"10000022\":\"Notice\""));
		// With no linked device, GET_PROTYPE answers 2007, and wifi and hotspot states follow.
		AppHarness.await(m, "GET_PROTYPE", "\"result\":2007");
		AppHarness.await(m, "WIFI_STATE");
		AppHarness.await(m, "HOSTAPD_STATE");
		// a member whose value is null is left unset
		m = AppHarness.mark();
		h.send(OPEN.replace("\"subpage\":\"\"", "\"subpage\":null"));
		AppHarness.await(m, "OPEN_REPLY");
	}

	@Test
	public void backKeyCallsThePage() throws Exception {
		AppHarness h = new AppHarness();
		int m = AppHarness.mark();
		h.activity.onBackPressed();
		AppHarness.idle();
		AppHarness.await(m, "javascript:onBackTouch()");
	}

	@Test
	public void firstExitOnlyShowsAToast() throws Exception {
		AppHarness h = new AppHarness();
		// The first exitApp only shows this toast text; the activity is not finishing.
		h.app.exitApp();
		AppHarness.idle();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(h.activity.isFinishing());
	}

	@Test
	public void pageStateIsHandedToANewActivity() throws Exception {
		AppHarness h = new AppHarness();
		// Robolectric's WebView keeps no history of its own: record the page as a WebView does.
		shadowOf(h.webView).pushEntryToHistory("file:///android_asset/webapp/index.html");
		Bundle state = new Bundle();
		// The first activity's saved Bundle sets up a second MainActivity.
		h.controller.saveInstanceState(state);
		int m = AppHarness.mark();
		ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup(state);
		WebView view = (WebView) second.get().findViewById(R.id.vdi_content);
		assertEquals("file:///android_asset/webapp/index.html", view.getUrl());
		// An unchanged mark means nothing was recorded while the second activity was set up; its
		// WebView gets the URL from the saved state instead.
		assertEquals(m, AppHarness.mark());
	}

	@Test
	public void wifiNoticesReachThePage() throws Exception {
		AppHarness h = new AppHarness();
		int m = AppHarness.mark();
		// A STATE_CHANGE broadcast with no extras must still produce an onWifiState call.
		h.activity.sendBroadcast(new Intent("android.net.wifi.STATE_CHANGE"));
		AppHarness.idle();
		AppHarness.await(m, "javascript:onWifiState(");
		m = AppHarness.mark();
		h.activity.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra("wifi_state", WifiManager.WIFI_STATE_DISABLED));
		AppHarness.idle();
		// WIFI_STATE_DISABLED must reach the page as onWifiState(6,'').
		AppHarness.await(m, "javascript:onWifiState(6,'')");
	}

	@Test
	public void systemSettingOpensWifiSettings() throws Exception {
		AppHarness h = new AppHarness();
		h.send(common("SYSTEM_SETTING"));
		Intent started = AppHarness.awaitActivity();
		// SYSTEM_SETTING must start the wifi settings action.
		assertEquals("android.settings.WIFI_SETTINGS", started.getAction());
	}

	@Test
	public void catalogueNotInstalledOffersItsDownload() throws Exception {
		AppHarness h = new AppHarness();
		int m = AppHarness.mark();
		h.send(common("CATALOGUE"));
		String reply = AppHarness.await(m, "DOWNLOAD_ECAT_APP");
		assertTrue(reply, reply.contains("The catalogue app is not installed"));
		// m is kept, so the later MSG_BOX await relies on the Downloading text to find the new
		// box.
		h.send(common("DOWNLOAD_ECAT_APP"));
		AppHarness.await(m, "MSG_BOX", "Downloading");
		Intent service = AppHarness.awaitService();
		assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
		// The download runs in DownloadService, with the file name passed as the FILE_NAME extra.
		assertEquals("Bosch_eCatalogue.apk", service.getStringExtra("FILE_NAME"));
	}

	@Test
	public void learningAppNotInstalledOffersItsDownload() throws Exception {
		AppHarness h = new AppHarness();
		int m = AppHarness.mark();
		h.send("{\"page\":\"EBOOK\",\"subpage\":\"\",\"command\":\"START_LEARNING\",\"serial\":0,\"parameters\":{}}");
		AppHarness.await(m, "EBOOK", "DOWNLOAD_LEARNING_APP");
		h.send("{\"page\":\"EBOOK\",\"subpage\":\"\",\"command\":\"DOWNLOAD_LEARNING_APP\",\"serial\":0,\"parameters\":{}}");
		Intent service = AppHarness.awaitService();
		assertEquals("bosch.apk", service.getStringExtra("FILE_NAME"));
		// The URL must use https.
		assertTrue(service.getStringExtra("FILE_URL").startsWith("https://"));

		// a failed download starts no installer, a finished one does
		Application app = RuntimeEnvironment.getApplication();
		// Starting the service lets it enqueue its request with the DownloadManager shadow.
		Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
		ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
		// The newest request is taken as count minus one; one request gives id 0.
		long id = downloads.getRequestCount() - 1;
		Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
		// With the request marked failed, the completion broadcast must start no activity.
		shadowOf(downloads.getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
		app.sendBroadcast(done);
		AppHarness.idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		shadowOf(downloads.getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		app.sendBroadcast(done);
		AppHarness.idle();
		// Once it is successful, the same broadcast must start an activity that carries data.
		assertNotNull(shadowOf(app).getNextStartedActivity().getData());
	}
}
