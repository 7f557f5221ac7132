package com.bosch.vdi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bosch.vdi.model.VDIAddressInfo;
import com.bosch.vdi.model.VDIInfo;
import com.bosch.vdi.service.LocalService;
import com.bosch.vdi.utils.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.VdiDevice;

@RunWith(RobolectricTestRunner.class)
public class VdiLinkTest {
	@Test
	public void boundVdiIsLinkedSyncedAndLinkedAgainAfterALoss() throws Exception {
		VdiDevice device = new VdiDevice("SN00000001", "V3.10", "V1.20", "V2.00");
		try {
			Environment.setSn_bind("SN00000001");
			int m = AppHarness.mark();
			AppHarness h = new AppHarness();
			String connect = AppHarness.await(m, "CONNECT_REPLY", "\"result\":0");
			assertTrue(connect, connect.contains("SN00000001"));
			LocalService local = LocalService.getInstance(null, null);
			VDIAddressInfo addr = new VDIAddressInfo();
			VDIInfo info = new VDIInfo();
			long end = System.currentTimeMillis() + 10000;
			while (!"V1.20".equals(info.getInfo_sw()) && System.currentTimeMillis() < end) {
				Thread.sleep(100);
				local.getLocalStorage().getVDI("SN00000001", addr, info);
			}
			assertEquals("V1.20", info.getInfo_sw());
			assertEquals("DSN00000001", info.getVdi_dsn());

			m = AppHarness.mark();
			device.dropLinks();
			AppHarness.await(m, "VDI_CLOSE");
			AppHarness.await(m, "CONNECT_REPLY", "\"result\":0");
		} finally {
			device.stop();
		}
	}
}
