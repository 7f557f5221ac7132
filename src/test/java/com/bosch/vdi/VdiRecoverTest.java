/*
 * Tests of the recover page under Robolectric. With a linked VDI and the backend started,
 * OS_RECOVER and then SW_RECOVER must each end in INSTALL_END with result 0. The new versions must
 * appear on the device and in local storage. When the serial asked for has no link, the page shows
 * a "No VDI connected" box.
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.VdiDevice;

/**
 * VDIRECOVER, J36: the OS and full-software packages are downloaded, installed on the VDI and
 * its new versions stored.
 */
@RunWith(RobolectricTestRunner.class)
public class VdiRecoverTest {
	private static final String SN = "\"sn\":\"SN00000001\"";

	@Test
	public void osAndSoftwareAreRecoveredOnTheVdi() throws Exception {
		AppHarness h = new AppHarness();
		VdiDevice device = h.link();
		// The awaited versions, V3.20 and V1.30, match the package names in
		// BackendServer.samplePackages.
		AppHarness.backend();
		int m = mark();
		h.send(msg("VDISETUP", "VDIRECOVER", "OPEN", "", SN));
		await(m, "VDIRECOVER", "OPEN_REPLY");
		h.send(msg("VDISETUP", "VDIRECOVER", "OS_RECOVER", "\"check_flag\":\"\"", SN));
		// The reply names the OS package file; a type 98 box and INSTALL_END with OSYSTEM follow.
		await(m, "OS_RECOVER_REPLY", "VDI-OS_V3.20.gz");
		await(m, "MSG_BOX", "\"type\":98");
		String end = await(m, "VDIRECOVER", "INSTALL_END");
		assertTrue(end, end.contains("\"result\":0") && end.contains("\"content\":\"OSYSTEM\""));
		assertEquals("V3.20", device.info.get("info_os"));
		VDIInfo info = new VDIInfo();
		local().getLocalStorage().getVDI("SN00000001", new VDIAddressInfo(), info);
		assertEquals("V3.20", info.getInfo_os());

		// A new mark is taken so that this INSTALL_END cannot match the earlier OS one.
		m = mark();
		h.send(msg("VDISETUP", "VDIRECOVER", "SW_RECOVER", "\"check_flag\":\"\"", SN));
		end = await(m, "VDIRECOVER", "INSTALL_END");
		assertTrue(end, end.contains("\"result\":0") && end.contains("\"content\":\"SOFTWARE\""));
		// The same info object is filled again by this lookup.
		local().getLocalStorage().getVDI("SN00000001", new VDIAddressInfo(), info);
		assertEquals("V1.30", info.getInfo_sw());
	}

	@Test
	public void recoverOfAVdiThatIsNotLinkedAsksForTheLink() throws Exception {
		AppHarness h = new AppHarness();
		AppHarness.backend();
		int m = mark();
		// This test never links, and the serial asked for is SN00000099.
		h.send(msg("VDISETUP", "VDIRECOVER", "OS_RECOVER", "\"check_flag\":\"\"", "\"sn\":\"SN00000099\""));
		await(m, "MSG_BOX", "No VDI connected");
	}
}
