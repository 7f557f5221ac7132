package com.bosch.vdi;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
	@Test
	public void startAnswersOpen() throws Exception {
		AppHarness h = new AppHarness();
		int m = AppHarness.mark();
		h.send("{\"page\":\"STARTUP\",\"subpage\":\"\",\"command\":\"OPEN\",\"serial\":0,\"parameters\":{},\"textnumbers\":[\"10000022\"],\"isRefresh\":false}");
		String open = AppHarness.await(m, "OPEN_REPLY");
		System.out.println(open);
		assertTrue(open.contains("en_US"));
		System.out.println(AppHarness.await(m, "GET_PROTYPE", "2007"));
	}
}
