/*
 * Runs the app's backend-facing commands in Robolectric. Each test builds an AppHarness, usually
 * links it and stores credentials for SN, takes mark() before a send and then awaits replies
 * recorded after that mark. Startup update checks, the app package download and install, OAuth
 * login and DTC search login are judged by those replies. The tablet OS upgrade starts from a
 * broadcast and is judged by the alert and progress dialogs found by waitForDialog and a polling
 * loop.
 */
package com.bosch.vdi;

import static com.bosch.vdi.AppHarness.await;
import static com.bosch.vdi.AppHarness.mark;
import static com.bosch.vdi.AppHarness.msg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;

import com.bosch.vdi.utils.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Jobs that reach the backend: J7, J10, J11, J12, J13, J18, J23.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendJobsTest {
	/**
	 * Serial number that the startup and login tests store their user under.
	 */
	private static final String SN = "SN00000001";

	@Test
	public void startupOpenChecksVdiAndAppUpdates() throws Exception {
		AppHarness h = new AppHarness();
		h.link();
		AppHarness.storeUser(SN, "anna", "secret");
		// With an old last update date stored before OPEN, the replies must include the 'more than
		// 30 days' box and a VDI update flag of 1.
		Environment.getInstance().writeProperties("last_update_date", "2026-01-01");
		int m = mark();
		h.send(msg("STARTUP", "", "OPEN", "", "\"textnumbers\":[],\"isRefresh\":true"));
		// GET_PROTYPE must carry result 0 and the stored user name anna.
		String type = await(m, "GET_PROTYPE");
		assertTrue(type, type.contains("\"result\":0") && type.contains("\"user_name\":\"anna\""));
		await(m, "STARTUP", "CONNECT_REPLY", "\"result\":0");
		await(m, "MSG_BOX", "more than 30 days");
		await(m, "VDI_UPDATES_FLAG", "\"result\":1");
		String app = await(m, "APP_UPDATES_REPLY");
		assertTrue(app, app.contains("1.1.0"));
	}

	@Test
	public void appUpdateIsDownloadedAndInstalled() throws Exception {
		AppHarness h = new AppHarness();
		int m = mark();
		h.send(msg("APPSETUP", "", "OPEN", "", ""));
		String about = await(m, "DISPLAY_ABOUT_REPLY");
		assertTrue(about, about.contains("\"current_version\":\"1.0.0\""));
		await(m, "APPSETUP", "APP_UPDATES_REPLY", "1.1.0");
		File apk = new File(Environment.getInstance().getAppDownloadFolder(), "VDI-APP_1.1.0.apk");
		// a part file that can't be written, or a package that can't be put in place, fails
		File part = new File(apk.getPath() + ".part");
		// A directory at the .part path cannot be opened as a file, so this download must answer
		// -1.
		part.mkdir();
		h.send(msg("APPSETUP", "", "DOWNLOAD", "", ""));
		assertTrue(await(m, "APPSETUP", "DOWNLOAD_REPLY").contains("\"result\":-1"));
		part.delete();
		// File.delete cannot remove a non-empty directory, so the finished package cannot take
		// this path and the download must again answer -1.
		new File(apk, "taken").mkdirs();
		// A fresh mark keeps the earlier -1 reply from satisfying this await.
		m = mark();
		h.send(msg("APPSETUP", "", "DOWNLOAD", "", ""));
		assertTrue(await(m, "APPSETUP", "DOWNLOAD_REPLY").contains("\"result\":-1"));
		new File(apk, "taken").delete();
		// The package, its .part and its .info are all removed, so the last download starts from
		// nothing.
		for (String name : new String[] {"", ".part", ".info"}) {
			new File(apk.getPath() + name).delete();
		}
		m = mark();
		h.send(msg("APPSETUP", "", "DOWNLOAD", "", ""));
		// A good download first shows a type 98 box naming the package, then replies with result
		// 0.
		await(m, "MSG_BOX", "\"type\":98", "VDI-APP_1.1.0.apk");
		String done = await(m, "APPSETUP", "DOWNLOAD_REPLY");
		assertTrue(done, done.contains("\"result\":0"));
		assertTrue(apk.isFile());
		h.send(msg("APPSETUP", "", "INSTALL", "", ""));
		Intent install = AppHarness.awaitActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer gets a content URI through the file provider, not a file path.
		assertEquals("content://com.bosch.vdi.fileProvider/download/VDI-APP_1.1.0.apk", install.getData().toString());
	}

	@Test
	public void loginOauthServerAnswersTheStoredUser() throws Exception {
		AppHarness h = new AppHarness();
		h.link();
		AppHarness.storeUser(SN, "bert", "pw1");
		Environment.getInstance().setUserId(null);
		int m = mark();
		h.send(msg("COMMON", "", "LOGIN_OAUTH_SERVER", "", ""));
		String first = await(m, "LOGIN_OAUTH_SERVER", "\"userId\":\"bert\"");
		// The regex keeps only the token value of the first reply, for comparison with the second.
		String token = first.replaceAll(".*\"token\":\"([^\"]+)\".*", "$1");
		m = mark();
		h.send(msg("COMMON", "", "OAUTH_FAILED", "", ""));
		String again = await(m, "LOGIN_OAUTH_SERVER", "\"userId\":\"bert\"");
		// After OAUTH_FAILED the same stored user logs in again, but with a different token.
		assertFalse(again, again.contains(token));
	}

	@Test
	public void dtcSearchLogsInTheNewestVdisUserOrAsksForOne() throws Exception {
		AppHarness h = new AppHarness();
		h.link();
		// Empty credentials make the DTC search show a type 97 box instead of logging in.
		AppHarness.storeUser(SN, "", "");
		int m = mark();
		h.send(msg("EBOOK", "", "OPEN_DTC_SEARCH", "", ""));
		String box = await(m, "MSG_BOX");
		assertTrue(box, box.contains("\"type\":97") && box.contains("Get user info failed"));
		AppHarness.storeUser(SN, "carl", "pw2");
		Environment.getInstance().setUserId(null);
		h.send(msg("EBOOK", "", "OPEN_DTC_SEARCH", "", ""));
		// m is not renewed, so only the userId carl and result 0 tell this reply from the earlier
		// box.
		await(m, "EBOOK", "OPEN_DTC_SEARCH", "\"userId\":\"carl\"", "\"result\":0");
	}

	@Test
	public void tabletOsUpdateShowsTheResultDialog() throws Exception {
		AppHarness h = new AppHarness();
		AppHarness.backend();
		// Build.DISPLAY is a static final field, so ReflectionHelpers sets it to give the tablet
		// version V05.00.00.
		ReflectionHelpers.setStaticField(Build.class, "DISPLAY", "V05.00.00_20260101");
		File empty = new File(AppHarness.packages, "pad/PAD-OS_V05.00.09.zip");
		// An empty package file for V05.00.09 must produce the failure dialog and a toast naming
		// the ota file of the current version.
		empty.createNewFile();
		h.activity.sendBroadcast(new Intent("com.bosch.vdi.PAD_OS_UPGRADE"));
		assertTrue(waitForDialog("Download task failed"));
		assertTrue(ShadowToast.showedToast("OS-V05.00.00-ota.zip"));
		empty.delete();
		h.activity.sendBroadcast(new Intent("com.bosch.vdi.PAD_OS_UPGRADE"));
		// a second notice while the package downloads leaves the one progress dialog
		h.activity.sendBroadcast(new Intent("com.bosch.vdi.PAD_OS_UPGRADE"));
		assertTrue(waitForDialog("Notice("));
		boolean progress = true;
		// Polls up to 100 rounds, 50 ms apart, about 5 s. Each round recomputes progress as
		// whether any shown ProgressDialog is still showing, and the loop ends once none is.
		for (int i = 0; i < 100 && progress; i++) {
			AppHarness.idle();
			progress = false;
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				progress |= d instanceof ProgressDialog && d.isShowing();
			}
			Thread.sleep(50);
		}
		assertFalse(progress);
		// a tablet as new as the newest package is offered none
		ReflectionHelpers.setStaticField(Build.class, "DISPLAY", "V05.00.01_20261201");
		h.activity.sendBroadcast(new Intent("com.bosch.vdi.PAD_OS_UPGRADE"));
		// With a tablet version at the newest package's level, a dialog with this fixed text must
		// appear instead of a download.
		assertTrue(waitForDialog("未找到匹配的升级包"));
	}

	/**
	 * Polls up to 300 rounds, 50 ms apart, about 15 s, calling AppHarness.idle() before each
	 * check. Returns true once any showing AlertDialog has the text in its title or message.
	 * String.valueOf turns a null title or message into "null", so contains is never called on
	 * null.
	 */
	private static boolean waitForDialog(String text) throws Exception {
		for (int i = 0; i < 300; i++) {
			AppHarness.idle();
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d instanceof AlertDialog && d.isShowing()) {
					CharSequence title = ShadowAlertDialog.class.cast(org.robolectric.shadow.api.Shadow.extract(d)).getTitle();
					CharSequence message = ShadowAlertDialog.class.cast(org.robolectric.shadow.api.Shadow.extract(d)).getMessage();
					if (String.valueOf(title).contains(text) || String.valueOf(message).contains(text)) {
						return true;
					}
				}
			}
			Thread.sleep(50);
		}
		return false;
	}
}
