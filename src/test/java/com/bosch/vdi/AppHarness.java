package com.bosch.vdi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.bosch.vdi.activity.MainActivity;
import com.bosch.vdi.model.VDIAddressInfo;
import com.bosch.vdi.model.VDIInfo;
import com.bosch.vdi.service.LocalService;
import com.bosch.vdi.service.WebInterface;
import com.bosch.vdi.utils.Environment;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowStatFs;

import standin.BackendServer;
import standin.HostapdDaemon;
import standin.RecordingWebView;
import standin.VdiDevice;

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

	public static VdiDevice device;
	/**
	 * The application of the first test in this JVM: LocalService keeps the services built with
	 * it (its OSEnvironment, so its WifiManager and PackageManager) for the life of the JVM.
	 */
	public static Application firstApp;
	private static ShadowInstrumentation firstInstrumentation;

	/** A web message: parameters and more are JSON members without braces ("" for none). */
	public static String msg(String page, String subpage, String command, String parameters, String more) {
		return "{\"page\":\"" + page + "\",\"subpage\":\"" + subpage + "\",\"command\":\"" + command
				+ "\",\"serial\":0,\"parameters\":{" + parameters + "}" + (more.isEmpty() ? "" : "," + more) + "}";
	}

	public static LocalService local() {
		return LocalService.getInstance(null, null);
	}

	/**
	 * Binds the device stand-in (SN00000001, one a JVM) unless the link already has it, and waits
	 * until the link is up and the device's info is stored.
	 */
	public VdiDevice link() throws Exception {
		if (device == null) {
			device = new VdiDevice("SN00000001", "V3.10", "V1.20", "V2.00");
		}
		if (!device.sn.equals(local().getVDILinkService().getCurrentVDI().getSn())) {
			// a binding of the same SN would leave the link as it is
			Environment.setSn_bind("");
			send(msg("COMMON", "", "VDI_BIND", "\"sn\":\"" + device.sn + "\"", ""));
		}
		VDIAddressInfo addr = new VDIAddressInfo();
		VDIInfo info = new VDIInfo();
		for (int i = 0; i < 300 && !(local().getVDILinkService().isConnected() && !info.getVdi_dsn().isEmpty()); i++) {
			Thread.sleep(50);
			idle();
			local().getLocalStorage().getVDI(device.sn, addr, info);
		}
		if (!local().getVDILinkService().isConnected() || info.getVdi_dsn().isEmpty()) {
			fail("the device stand-in was not linked");
		}
		return device;
	}

	public static BackendServer backend;
	public static File packages;

	/** The backend stand-in (one a JVM) with the sample packages in a new folder. */
	public static BackendServer backend() throws Exception {
		if (backend == null) {
			packages = BackendServer.samplePackages(Files.createTempDirectory("packages").toFile());
			backend = new BackendServer(packages);
		}
		return backend;
	}

	/** Keeps a backend user and stores it as the credentials of the VDI of sn. */
	public static void storeUser(String sn, String user, String password) throws Exception {
		backend().addUser(user, password, sn, user + "@example.com");
		VDIAddressInfo addr = new VDIAddressInfo();
		local().getLocalStorage().getVDI(sn, addr, new VDIInfo());
		addr.setSn(sn);
		addr.setUser_name(user);
		addr.setUser_psw(password);
		local().getLocalStorage().updateVDIAdressInfo(addr);
	}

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
		if (firstApp == null) {
			firstApp = RuntimeEnvironment.getApplication();
			firstInstrumentation = shadowOf(InstrumentationRegistry.getInstrumentation());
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
		int size = RecordingWebView.CALLS.size();
		fail("no page call with " + String.join(", ", parts) + " in the last of " + (size - from) + ": "
				+ RecordingWebView.CALLS.subList(Math.max(from, size - 5), size));
		return null;
	}

	/** What the first application started: its Instrumentation recorded it. */
	private static Intent first(String method) throws Exception {
		Method m = ShadowInstrumentation.class.getDeclaredMethod(method);
		m.setAccessible(true);
		return (Intent) m.invoke(firstInstrumentation);
	}

	public static Intent awaitActivity() throws Exception {
		for (int i = 0; i < 200; i++) {
			idle();
			Intent next = first("getNextStartedActivity");
			next = next != null ? next : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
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
			Intent next = first("getNextStartedService");
			next = next != null ? next : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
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
