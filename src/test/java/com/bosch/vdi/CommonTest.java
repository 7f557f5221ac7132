/*
 * Checks COMMON commands that act on the VDI link: binding to another serial number, refusing a
 * bind whose hotspot is in the wifi scan, unbinding, cancelling, setting the language and
 * receiving a report picture. Most tests link a harness to a VdiDevice and send one message. They
 * then either await replies after a mark or poll, 50 ms apart, the link service, the device's info
 * map or the saved file until the expected state shows or the rounds run out.
 */
package com.bosch.vdi;

import static com.bosch.vdi.AppHarness.await;
import static com.bosch.vdi.AppHarness.local;
import static com.bosch.vdi.AppHarness.mark;
import static com.bosch.vdi.AppHarness.msg;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.bosch.vdi.model.VDIAddressInfo;
import com.bosch.vdi.model.VDIInfo;
import com.bosch.vdi.utils.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import standin.VdiDevice;

/**
 * COMMON page jobs that go through the VDI link: J14, J15, J19, J20, J21.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonTest {
	@Test
	public void bindMovesTheLinkToTheNewSn() throws Exception {
		AppHarness h = new AppHarness();
		h.link();
		// The second device is started before the linked one is stopped, so the bind has a device
		// to reconnect to.
		VdiDevice other = new VdiDevice("SN00000002", "V3.10", "V1.20", "V2.00");
		try {
			// Stopping the linked device lets the test expect VDI_CLOSE before the new
			// CONNECT_REPLY for SN00000002.
			AppHarness.device.stop();
			int m = mark();
			h.send(msg("COMMON", "", "VDI_BIND", "\"sn\":\"SN00000002\"", ""));
			String bind = await(m, "VDI_BIND");
			assertTrue(bind, bind.contains("\"result\":0") && bind.contains("\"sn_bind\":\"SN00000002\""));
			await(m, "VDI_CLOSE");
			await(m, "CONNECT_REPLY", "\"result\":0", "SN00000002");
			assertEquals("SN00000002", Environment.getSn_bind());
		} finally {
			other.stop();
			// AppHarness.device is cleared because the device it held was stopped above.
			AppHarness.device = null;
		}
	}

	@Test
	public void bindOfASnWhoseHotspotIsSeenIsRefused() throws Exception {
		AppHarness h = new AppHarness();
		ScanResult pad = new ScanResult();
		// A scan result whose SSID is PAD- plus the serial number makes that device's hotspot
		// visible, and the bind must then answer 2013.
		pad.SSID = "PAD-SN00000007";
		pad.capabilities = "[WPA2-PSK]";
		WifiManager wifi = (WifiManager) AppHarness.firstApp.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setScanResults(Collections.singletonList(pad));
		int m = mark();
		h.send(msg("COMMON", "", "VDI_BIND", "\"sn\":\"SN00000007\"", ""));
		String reply = await(m, "VDI_BIND");
		assertTrue(reply, reply.contains("\"result\":2013"));
		// The scan results are emptied again once the refusal is checked.
		shadowOf(wifi).setScanResults(Collections.<ScanResult>emptyList());
	}

	@Test
	public void unbindForgetsTheVdiAndEmptiesTheLink() throws Exception {
		AppHarness h = new AppHarness();
		VdiDevice device = h.link();
		int m = mark();
		h.send(msg("COMMON", "", "REMOVE_VDI_BIND", "", ""));
		assertTrue(await(m, "REMOVE_VDI_BIND").contains("\"result\":0"));
		// After the unbind, the current VDI's serial number and the bound serial number are both
		// empty, the link is down, and getVDI no longer finds the stored record.
		assertEquals("", local().getVDILinkService().getCurrentVDI().getSn());
		assertFalse(local().getVDILinkService().isConnected());
		assertEquals("", Environment.getSn_bind());
		assertFalse(local().getLocalStorage().getVDI(device.sn, new VDIAddressInfo(), new VDIInfo()));
	}

	@Test
	public void cancelDropsTheLinkAndItsTarget() throws Exception {
		AppHarness h = new AppHarness();
		h.link();
		h.send(msg("COMMON", "", "CANCEL", "", ""));
		// No reply is awaited for CANCEL; the loop polls up to 100 × 50 ms for the link to drop.
		for (int i = 0; i < 100 && local().getVDILinkService().isConnected(); i++) {
			Thread.sleep(50);
		}
		assertFalse(local().getVDILinkService().isConnected());
		assertEquals("", local().getVDILinkService().getToken());
		assertEquals("", local().getVDILinkService().getCurrentVDI().getSn());
	}

	@Test
	public void setLanguageReachesTheVdi() throws Exception {
		AppHarness h = new AppHarness();
		VdiDevice device = h.link();
		// The device starts at de_DE, so reaching en_US shows the command got through.
		device.info.put("language", "de_DE");
		h.send(msg("COMMON", "", "VDI_SET_LANGUAGE", "", ""));
		for (int i = 0; i < 100 && !"en_US".equals(device.info.get("language")); i++) {
			Thread.sleep(50);
		}
		assertEquals("en_US", device.info.get("language"));
	}

	@Test
	public void diagnosticReportPictureIsSavedAndTheGalleryOpened() throws Exception {
		AppHarness h = new AppHarness();
		VdiDevice device = h.link();
		File picture = File.createTempFile("report", ".png");
		// Bytes run 0..255 repeatedly over 20000 bytes, so a lost, doubled or reordered chunk
		// changes the content compared below.
		byte[] image = new byte[20000];
		for (int i = 0; i < image.length; i++) {
			image[i] = (byte) i;
		}
		Files.write(picture.toPath(), image);
		// The picture must be saved under the storage pictures folder with the temp file's name.
		File saved = new File(local().getOsenvironment().getStoragePicturesFolder(), picture.getName());
		// the second time the picture's header arrives in two pieces
		for (boolean split : new boolean[] {false, true}) {
			saved.delete();
			device.splitHeaders = split;
			device.report(picture.getPath());
			// A partial file fails the length check, so the loop waits up to 200 × 50 ms for all
			// 20000 bytes.
			for (int i = 0; i < 200 && !(saved.exists() && saved.length() == image.length); i++) {
				Thread.sleep(50);
			}
			// splitHeaders is reset before the assert, so a failed comparison does not leave it
			// on.
			device.splitHeaders = false;
			assertArrayEquals(image, Files.readAllBytes(saved.toPath()));
		}

		ComponentName gallery = new ComponentName("com.android.gallery3d", "com.android.gallery3d.Gallery");
		ShadowPackageManager packages = shadowOf(AppHarness.firstApp.getPackageManager());
		// The gallery activity and its launcher filter are registered so the package manager can
		// resolve it; OPEN_PRINT_REPORT must then start exactly that component.
		packages.addActivityIfNotPresent(gallery);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(gallery, launcher);
		h.send(msg("COMMON", "", "OPEN_PRINT_REPORT", "", ""));
		assertEquals(gallery, AppHarness.awaitActivity().getComponent());
	}
}
