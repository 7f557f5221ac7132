package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;

import com.bosch.vdi.R;
import com.bosch.vdi.activity.MainActivity;
import com.bosch.vdi.service.WebInterface;
import com.etop.vincode.VincodeScannerActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's side of the start command (stubs/start), not app code: starts the stand-ins on
 * 127.0.0.1, starts the app under Robolectric as Android would, and then does what the page's
 * script and the OS would do, one line of standard input at a time:
 * a JSON message for app.msgHandle, back, exit, broadcast ACTION [key=value ...], recreate,
 * device report FILE, device drop, hotspot restart, install PACKAGE. The tablet is a DCU110
 * (its OS version from -Dpad.os) with a gallery. It prints every call on the page, toast, dialog,
 * and every activity or service the app starts; it runs each service, stands in for Android's
 * download manager (fetches nothing, reports each download complete), and a started VIN scanner
 * asks for the VIN and hands its result back.
 */
@RunWith(RobolectricTestRunner.class)
public class Console {
	private static final LinkedBlockingQueue<String> LINES = new LinkedBlockingQueue<String>();
	private static final String END = "\u0000end";

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Console.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	private VdiDevice device;
	private HostapdDaemon hostapd;
	private int services = 0;
	private int downloads = 0;
	private ActivityController<MainActivity> controller;
	private WebInterface app;
	private int toasts = 0;
	private final Set<Dialog> dialogs = new HashSet<Dialog>();

	@Test
	public void run() throws Exception {
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"))) {
				String line;
				while ((line = in.readLine()) != null) {
					LINES.add(line);
				}
			} catch (Exception e) {
				// end of input
			}
			LINES.add(END);
		}, "console-input");
		reader.setDaemon(true);
		reader.start();
		String sn = System.getProperty("vdi.sn", "SN00000001");
		hostapd = new HostapdDaemon();
		hostapd.start();
		device = new VdiDevice(sn, "V3.10", "V1.20", "V2.00");
		File packages = BackendServer.samplePackages(Files.createTempDirectory("packages").toFile());
		new BackendServer(packages);
		System.out.println("stand-ins: hotspot daemon 127.0.0.1:" + HostapdDaemon.PORT + ", VDI " + sn + " on 127.0.0.1:"
				+ VdiDevice.UDP_PORT + ", backend http://127.0.0.1:" + BackendServer.PORT + "/ with packages in " + packages);
		ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 1000000, 1000000, 1000000);
		RecordingWebView.listener = url -> System.out.println("page: " + url.replaceFirst("^javascript:", ""));
		// the app's tablet, a DCU110, before MainActivity looks at its OS version
		ShadowBuild.setModel("DCU110");
		ReflectionHelpers.setStaticField(Build.class, "DISPLAY", System.getProperty("pad.os", "V05.00.00"));
		install("com.android.gallery3d");
		start(null);
		while (true) {
			String line = LINES.poll(100, TimeUnit.MILLISECONDS);
			if (END.equals(line)) {
				System.out.println("end of input: the app is shut down");
				controller.pause().stop().destroy();
				return;
			}
			if (line != null && !line.trim().isEmpty()) {
				handle(line.trim());
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			report();
		}
	}

	private void start(Bundle state) {
		controller = state == null ? Robolectric.buildActivity(MainActivity.class).setup()
				: Robolectric.buildActivity(MainActivity.class).setup(state);
		WebView webView = (WebView) controller.get().findViewById(R.id.vdi_content);
		app = (WebInterface) shadowOf(webView).getJavascriptInterface("app");
	}

	private void handle(String line) throws Exception {
		String[] words = line.split("\\s+");
		if (line.startsWith("{")) {
			app.msgHandle(line);
		} else if ("back".equals(line)) {
			controller.get().onBackPressed();
		} else if ("exit".equals(line)) {
			app.exitApp();
		} else if ("broadcast".equals(words[0]) && words.length > 1) {
			Intent intent = new Intent(words[1]);
			for (int i = 2; i < words.length; i++) {
				String[] kv = words[i].split("=", 2);
				if (kv.length == 2 && kv[1].matches("-?\\d+")) {
					intent.putExtra(kv[0], Integer.parseInt(kv[1]));
				} else if (kv.length == 2) {
					intent.putExtra(kv[0], kv[1]);
				}
			}
			RuntimeEnvironment.getApplication().sendBroadcast(intent);
		} else if ("recreate".equals(line)) {
			WebView webView = (WebView) controller.get().findViewById(R.id.vdi_content);
			// Robolectric's WebView keeps no history of its own: record the page as a WebView does.
			shadowOf(webView).pushEntryToHistory("file:///android_asset/webapp/index.html");
			Bundle state = new Bundle();
			controller.saveInstanceState(state);
			start(state);
			WebView restored = (WebView) controller.get().findViewById(R.id.vdi_content);
			System.out.println("recreated with the saved state: " + restored.getUrl());
		} else if (words.length == 3 && "device".equals(words[0]) && "report".equals(words[1])) {
			device.report(words[2]);
		} else if ("device drop".equals(line)) {
			device.dropLinks();
		} else if ("hotspot restart".equals(line)) {
			hostapd.dropPeers();
		} else if (words.length == 2 && "install".equals(words[0])) {
			install(words[1]);
		} else {
			System.out.println("? a JSON message, back, exit, broadcast ACTION [key=value ...], recreate, device report FILE,"
					+ " device drop, hotspot restart, install PACKAGE");
		}
	}

	/** Gives the tablet an app with a launcher activity. */
	private static void install(String pkg) {
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		packages.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(main, launcher);
		System.out.println("installed: " + pkg);
	}

	/** Prints the toasts, dialogs and started activities and services that are new; runs the services. */
	private void report() throws Exception {
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && dialogs.add(d)) {
				StringBuilder sb = new StringBuilder("dialog: ");
				if (d instanceof AlertDialog) {
					ShadowAlertDialog shadow = Shadow.extract(d);
					sb.append(shadow.getTitle()).append(" | ").append(shadow.getMessage());
					for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
						Button b = ((AlertDialog) d).getButton(which);
						if (b != null && b.getText().length() > 0) {
							sb.append(" [").append(b.getText()).append("]");
						}
					}
				} else {
					sb.append(d.getClass().getSimpleName());
				}
				System.out.println(sb);
			}
		}
		Application application = RuntimeEnvironment.getApplication();
		Intent started;
		while ((started = shadowOf(application).getNextStartedActivity()) != null) {
			System.out.println("activity: " + started);
		}
		while ((started = shadowOf(application).getNextStartedService()) != null) {
			System.out.println("service: " + started + " " + started.getExtras());
			Class<? extends Service> type = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
			Robolectric.buildService(type, started).create().startCommand(0, ++services);
		}
		ShadowDownloadManager downloader = shadowOf((DownloadManager) application.getSystemService(Context.DOWNLOAD_SERVICE));
		while (downloads < downloader.getRequestCount()) {
			long id = downloads++;
			ShadowDownloadManager.ShadowRequest request = shadowOf(downloader.getRequest(id));
			System.out.println("download manager: " + request.getUri() + " -> " + request.getDestination()
					+ " (on a server outside this machine: nothing fetched), reported complete as download " + id);
			request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
			application.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		}
		// every activity is printed above; only the scanner is run
		ShadowActivity.IntentForResult forResult = shadowOf(controller.get()).getNextStartedActivityForResult();
		if (forResult != null && forResult.intent.getComponent() != null
				&& VincodeScannerActivity.class.getName().equals(forResult.intent.getComponent().getClassName())) {
			VincodeScannerActivity scanner = Robolectric.buildActivity(VincodeScannerActivity.class, forResult.intent).setup().get();
			System.out.println("VIN scanner: type the VIN");
			String vin = LINES.take();
			scanner.vin.setText(END.equals(vin) ? "" : vin.trim());
			scanner.ok.performClick();
			shadowOf(controller.get()).receiveResult(forResult.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		}
	}
}
