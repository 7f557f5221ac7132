/*
 * Tests of the VDI link, run under Robolectric through AppHarness. Each test links a VdiDevice,
 * takes a mark, causes an event (dropping the device's links or sending a page message) and then
 * awaits the page calls that should follow. The tests check five things: the linked VDI's data is
 * stored, the VDI is linked again after a loss, split headers still give a link, a refused login
 * reaches the page, and every registered page gets a reply until it is unregistered. A fifth test
 * checks that stored activation requests are sent after login and kept when they are refused.
 * Device flags that a test changes are reset in finally blocks.
 */
package com.bosch.vdi;

import static com.bosch.vdi.AppHarness.await;
import static com.bosch.vdi.AppHarness.local;
import static com.bosch.vdi.AppHarness.mark;
import static com.bosch.vdi.AppHarness.msg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bosch.vdi.model.VDIAddressInfo;
import com.bosch.vdi.model.VDIInfo;
import com.bosch.vdi.model.VdiActivateRequest;
import com.bosch.vdi.service.PageLogic;
import com.bosch.vdi.utils.JsonUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.VdiDevice;

/**
 * J38, the link to the VDI, and the rules it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class VdiLinkTest {
	@Test
	public void boundVdiIsLinkedSyncedAndLinkedAgainAfterALoss() throws Exception {
		AppHarness h = new AppHarness();
		VdiDevice device = h.link();
		VDIInfo info = new VDIInfo();
		// The link has stored this serial's software version and DSN, so getVDI, which fills the
		// given info, finds them.
		local().getLocalStorage().getVDI("SN00000001", new VDIAddressInfo(), info);
		assertEquals("V1.20", info.getInfo_sw());
		assertEquals("DSN00000001", info.getVdi_dsn());

		// The mark is taken before the links are dropped, so the awaits below match calls made
		// after the loss.
		int m = mark();
		device.dropLinks();
		await(m, "COMMON", "VDI_CLOSE");
		// Only a CONNECT_REPLY with result 0, the serial and connect_status true shows that the
		// link came back.
		String connect = await(m, "CONNECT_REPLY", "\"result\":0");
		assertTrue(connect, connect.contains("SN00000001") && connect.contains("\"connect_status\":true"));
	}

	@Test
	public void framesWhoseHeaderArrivesInPiecesAreReadWhole() throws Exception {
		AppHarness h = new AppHarness();
		VdiDevice device = h.link();
		device.splitHeaders = true;
		// The finally block clears splitHeaders even when the await fails.
		try {
			int m = mark();
			device.dropLinks();
			await(m, "CONNECT_REPLY", "\"result\":0");
		} finally {
			device.splitHeaders = false;
		}
	}

	@Test
	public void refusedLoginReachesThePage() throws Exception {
		AppHarness h = new AppHarness();
		VdiDevice device = h.link();
		// The reply awaited below carries this value as its result, together with the text "User
		// logged other".
		device.loginResult = 4;
		try {
			int m = mark();
			device.dropLinks();
			String refused = await(m, "CONNECT_REPLY", "\"result\":4");
			assertTrue(refused, refused.contains("User logged other"));
		} finally {
			device.loginResult = 0;
		}
		// After loginResult is back at 0, this link must succeed again.
		h.link();
	}

	@Test
	public void everyPageRegisteredForACommandGetsIt() throws Exception {
		AppHarness h = new AppHarness();
		h.link();
		// The test thread polls this list while the callbacks add to it, possibly from another
		// thread.
		List<String> got = new CopyOnWriteArrayList<String>();
		PageLogic first = new PageLogic(local()) {
			@Override
			public void onRecvMsgFromVDI(String msg) {
				got.add("first " + msg);
			}
		};
		PageLogic second = new PageLogic(local()) {
			@Override
			public void onRecvMsgFromVDI(String msg) {
				got.add("second " + msg);
			}
		};
		// Both pages are registered for the same command and each must receive the reply, so a
		// second registration does not replace the first.
		local().getVDILinkService().RegisterRecall("SET_LANGUAGE_REPLY", first);
		local().getVDILinkService().RegisterRecall("SET_LANGUAGE_REPLY", second);
		h.send(msg("COMMON", "", "VDI_SET_LANGUAGE", "", ""));
		// The loop polls up to 100 times, 50 ms apart (about 5 s), until both callbacks have
		// fired.
		for (int i = 0; i < 100 && got.size() < 2; i++) {
			Thread.sleep(50);
		}
		assertEquals(2, got.size());
		assertTrue(got.toString(), got.get(0).contains("SET_LANGUAGE_REPLY") && got.get(1).contains("SET_LANGUAGE_REPLY"));
		// After first is unregistered, the next reply must reach only second: the list grows to 3
		// and its new entry starts with "second".
		local().getVDILinkService().UnregisterRecall("SET_LANGUAGE_REPLY", first);
		h.send(msg("COMMON", "", "VDI_SET_LANGUAGE", "", ""));
		for (int i = 0; i < 100 && got.size() < 3; i++) {
			Thread.sleep(50);
		}
		assertTrue(got.toString(), got.size() == 3 && got.get(2).startsWith("second"));
	}

	@Test
	public void pendingActivationIsSentAfterLoginAndKeptWhileRefused() throws Exception {
		AppHarness h = new AppHarness();
		VdiDevice device = h.link();
		VdiActivateRequest activate = new VdiActivateRequest("ACTIVATE");
		activate.setUser("CAPP");
		activate.setLicense("any licence text");
		activate.setLicense_md5("any text");
		VdiActivateRequest register = new VdiActivateRequest("REGISTER");
		register.setLicense("another licence text");
		// The REGISTER entry has the later time, matching the order asserted below.
		local().getLocalStorage().updateActivateInfo(device.sn, "ACTIVATE", JsonUtil.toJson(activate), "2026-12-01 10:00:00");
		local().getLocalStorage().updateActivateInfo(device.sn, "REGISTER", JsonUtil.toJson(register), "2026-12-01 10:00:01");
		// The list is cleared so that only requests refused after this relink are counted.
		device.refused.clear();
		int m = mark();
		device.dropLinks();
		await(m, "CONNECT_REPLY", "\"result\":0");
		for (int i = 0; i < 100 && device.refused.size() < 2; i++) {
			Thread.sleep(50);
		}
		assertEquals("[ACTIVATE, REGISTER]", device.refused.toString());
		// The wait gives the app time to act on both refusals; after it, the device must still be
		// unactivated and both items must remain stored.
		Thread.sleep(500);
		assertEquals(0, device.info.get("activation_state"));
		assertEquals(2, local().getLocalStorage().getActivateItems(device.sn).size());
	}
}
