/*
 * Checks that hotspot reports from AppHarness.hostapd reach the page and the stored binding, and
 * that a typed VIN from the scanner reaches the page. The hotspot tests trigger a report with
 * dropPeers() and then poll with waitFor, because they await no reply. The scanner test builds
 * VincodeScannerActivity from the intent started for result and feeds its result back to the main
 * activity.
 */
package com.bosch.vdi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.bosch.vdi.utils.Environment;
import com.etop.vincode.VincodeScannerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * J5 the hotspot daemon, J8 the VIN scan.
 */
@RunWith(RobolectricTestRunner.class)
public class HotspotAndScannerTest {
	/**
	 * Checks the condition before idling, for up to 200 rounds 50 ms apart (about 10 s). On
	 * timeout it returns false, so the caller's assertTrue fails.
	 */
	private static boolean waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200; i++) {
			if (done.call()) {
				return true;
			}
			AppHarness.idle();
			Thread.sleep(50);
		}
		return false;
	}

	@Test
	public void hotspotStatusReachesThePage() throws Exception {
		new AppHarness();
		int m = AppHarness.mark();
		AppHarness.hostapd.dropPeers();
		// The OPEN status must reach the page as a JavaScript call and also be kept in
		// Environment.
		AppHarness.await(m, "javascript:onHostapdStatus('OPEN')");
		assertEquals("OPEN", Environment.getHostapd_status());
	}

	@Test
	public void reportedSnBecomesTheBinding() throws Exception {
		new AppHarness();
		// With no bound serial number, the one the hotspot reports becomes the binding.
		Environment.setSn_bind("");
		AppHarness.hostapd.setSn("SN00000005");
		AppHarness.hostapd.dropPeers();
		assertTrue(waitFor(() -> "SN00000005".equals(Environment.getSn_bind())));
	}

	@Test
	public void otherSnIsPushedBackAndItsAnswerShown() throws Exception {
		new AppHarness();
		// A different bound serial number is pushed back to the hotspot, whose answer is shown as
		// a Success toast.
		Environment.setSn_bind("SN00000009");
		AppHarness.hostapd.setSn("SN00000005");
		AppHarness.hostapd.dropPeers();
		assertTrue(waitFor(() -> "SN00000009".equals(AppHarness.hostapd.getSn())));
		assertTrue(waitFor(() -> ShadowToast.showedToast("Success")));
	}

	@Test
	public void vinScanAnswersTheTypedVin() throws Exception {
		AppHarness h = new AppHarness();
		int m = AppHarness.mark();
		h.send("{\"page\":\"VINCODESCANNER\",\"subpage\":\"\",\"command\":\"LAUNCH_SCANNER\",\"serial\":0,\"parameters\":{}}");
		// A one-element array lets the lambda store the captured intent, since a lambda can only
		// capture effectively final locals.
		ShadowActivity.IntentForResult[] scan = new ShadowActivity.IntentForResult[1];
		assertTrue(waitFor(() -> (scan[0] = shadowOf(h.activity).getNextStartedActivityForResult()) != null));
		assertEquals(VincodeScannerActivity.class.getName(), scan[0].intent.getComponent().getClassName());
		// The scanner is built from the captured intent; typing the VIN and clicking ok must set a
		// result intent.
		VincodeScannerActivity scanner = Robolectric.buildActivity(VincodeScannerActivity.class, scan[0].intent).setup().get();
		scanner.vin.setText("WVWZZZ1JZXW000001");
		scanner.ok.performClick();
		assertNotNull(shadowOf(scanner).getResultIntent());
		// The scanner's result code and intent are handed back to the main activity, which must
		// then answer LAUNCH_SCANNER with the VIN.
		shadowOf(h.activity).receiveResult(scan[0].intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		AppHarness.await(m, "VINCODESCANNER", "LAUNCH_SCANNER", "WVWZZZ1JZXW000001");
	}
}
