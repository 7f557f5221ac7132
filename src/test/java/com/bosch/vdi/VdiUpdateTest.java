/*
 * Tests of the update page under Robolectric: the check with a login step, downloads and
 * update-all that stop at the refused licence, and install. They also cover the link interrupt and
 * what happens after close. Credentials stored with storeUser decide whether OPEN first asks for a
 * LOGIN or goes straight to CHECK_UPDATE_REPLY. The last test records the mark after CLOSE and
 * asserts that no REFRESH_REPLY is recorded from then on.
 */
package com.bosch.vdi;

import static com.bosch.vdi.AppHarness.await;
import static com.bosch.vdi.AppHarness.mark;
import static com.bosch.vdi.AppHarness.msg;
import static org.junit.Assert.assertTrue;

import standin.RecordingWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * VDIUPDATE: J33 check, J34 downloads (behind the licence step, which refuses), J35 install,
 * link interrupt and close.
 */
@RunWith(RobolectricTestRunner.class)
public class VdiUpdateTest {
	private static final String SN = "\"sn\":\"SN00000001\"";

	@Test
	public void checkAsksForCredentialsThenListsTheNewerPackages() throws Exception {
		AppHarness h = new AppHarness();
		h.link();
		// Empty stored credentials make OPEN ask for a login; the backend user added next shares
		// the same serial.
		AppHarness.storeUser("SN00000001", "", "");
		AppHarness.backend().addUser("hugo", "pw5", "SN00000001", "hugo@example.com");
		int m = mark();
		h.send(msg("VDISETUP", "VDIUPDATE", "OPEN", "", SN));
		assertTrue(await(m, "VDIUPDATE", "\"command\":\"LOGIN\"").contains("\"result\":0"));
		h.send(msg("VDISETUP", "VDIUPDATE", "LOGIN", "\"username\":\"hugo\",\"password\":\"bad\"", SN));
		// BackendServer answers a wrong pwd with ret 5 and this message, which reaches a MSG_BOX.
		await(m, "MSG_BOX", "wrong password");
		h.send(msg("VDISETUP", "VDIUPDATE", "LOGIN", "\"username\":\"hugo\",\"password\":\"pw5\"", SN));
		// After a good login, the list holds the packages that BackendServer.samplePackages gives
		// as newer: OS V3.20, software V1.30, firmware V2.10 and brand 0101.
		String check = await(m, "CHECK_UPDATE_REPLY");
		assertTrue(check, check.contains("\"result\":0") && check.contains("V3.20") && check.contains("V1.30")
				&& check.contains("V2.10") && check.contains("\"brand_id\":\"0101\""));
		h.send(msg("VDISETUP", "VDIUPDATE", "CLOSE", "", SN));
	}

	@Test
	public void downloadsStopAtTheLicenceRefusal() throws Exception {
		AppHarness h = new AppHarness();
		h.link();
		AppHarness.storeUser("SN00000001", "ivan", "pw6");
		int m = mark();
		h.send(msg("VDISETUP", "VDIUPDATE", "OPEN", "", SN));
		await(m, "CHECK_UPDATE_REPLY", "\"result\":0");
		m = mark();
		h.send(msg("VDISETUP", "VDIUPDATE", "DOWNLOAD", "\"download_group\":[\"OSYSTEM\"]", SN));
		// BackendServer refuses updatelicense and activate2 with ret 1001 and "licence refused".
		// The download therefore stops, and DOWNLOAD_REPLY carries an empty update_group.
		await(m, "MSG_BOX", "licence refused");
		String reply = await(m, "VDIUPDATE", "DOWNLOAD_REPLY");
		assertTrue(reply, reply.contains("\"update_group\":[]"));
		m = mark();
		h.send(msg("VDISETUP", "VDIUPDATE", "UPDATE_ALL", "\"download_group\":[\"SOFTWARE\"],\"install_group\":[\"SOFTWARE\"]", SN));
		// UPDATE_ALL is acknowledged with result 0 first; the same refusal then ends its download.
		assertTrue(await(m, "VDIUPDATE", "UPDATE_ALL").contains("\"result\":0"));
		await(m, "MSG_BOX", "licence refused");
		// After PAUSE and RESUME for the brand, the install reply still has an empty update_group.
		h.send(msg("VDISETUP", "VDIUPDATE", "PAUSE", "\"brandId\":\"0101\"", SN));
		h.send(msg("VDISETUP", "VDIUPDATE", "RESUME", "\"brandId\":\"0101\"", SN));
		await(m, "VDIUPDATE", "INSTALL_REPLY", "\"update_group\":[]");
		h.send(msg("VDISETUP", "VDIUPDATE", "CLOSE", "", SN));
	}

	@Test
	public void installInterruptAndClose() throws Exception {
		AppHarness h = new AppHarness();
		h.link();
		AppHarness.storeUser("SN00000001", "jana", "pw7");
		int m = mark();
		h.send(msg("VDISETUP", "VDIUPDATE", "OPEN", "", SN));
		await(m, "CHECK_UPDATE_REPLY", "\"result\":0");
		h.send(msg("VDISETUP", "VDIUPDATE", "INSTALL", "\"install_group\":[\"OSYSTEM\"]", SN));
		assertTrue(await(m, "VDIUPDATE", "INSTALL_REPLY").contains("\"update_group\":[]"));
		// A serial with no link gives the "No VDI connected" box instead of an install.
		h.send(msg("VDISETUP", "VDIUPDATE", "INSTALL", "\"install_group\":[\"OSYSTEM\"]", "\"sn\":\"SN00000099\""));
		await(m, "MSG_BOX", "No VDI connected");
		h.send(msg("VDISETUP", "VDIUPDATE", "VDILINK_INTERRUPT", "", SN));
		// The interrupt ends the install with result 2002 and is followed by a REFRESH_REPLY.
		assertTrue(await(m, "VDIUPDATE", "INSTALL_END").contains("\"result\":2002"));
		await(m, "REFRESH_REPLY");
		h.send(msg("VDISETUP", "VDIUPDATE", "CLOSE", "", SN));
		// The waits and idle calls let work left from before CLOSE finish. The mark taken
		// afterwards covers only the next 2.5 s, and no call in that span may be a REFRESH_REPLY.
		Thread.sleep(1500);
		AppHarness.idle();
		int closed = mark();
		Thread.sleep(2500);
		AppHarness.idle();
		for (String call : RecordingWebView.CALLS.subList(closed, mark())) {
			assertTrue(call, !call.contains("REFRESH_REPLY"));
		}
	}
}
