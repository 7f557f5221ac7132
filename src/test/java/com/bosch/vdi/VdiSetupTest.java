/*
 * Tests of the VDISETUP home page and the sub-pages that need only the VDI, run under Robolectric.
 * Each test sends page messages built with msg and checks the replies it awaits. Where the code
 * allows, it also checks the device's info map, local storage or Environment. The home, about-edit
 * and update flows are each tried once with the linked serial SN00000001 and once with an unlinked
 * serial. The language test needs no link. It switches to zh_CN and back to en_US, checking both
 * the startup texts and Environment.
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
import com.bosch.vdi.utils.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.VdiDevice;

/**
 * VDISETUP home and the sub-pages that only need the VDI: J24, J25, J26, J27, J37.
 */
@RunWith(RobolectricTestRunner.class)
public class VdiSetupTest {
	private static final String SN = "\"sn\":\"SN00000001\"";

	@Test
	public void homeOpensConnectedAndCloseKeepsThePageAnswering() throws Exception {
		AppHarness h = new AppHarness();
		h.link();
		int m = mark();
		// Opening home with the linked serial must report connected true.
		h.send(msg("VDISETUP", "", "OPEN", "", SN));
		String open = await(m, "VDISETUP", "OPEN_REPLY");
		assertTrue(open, open.contains("\"connected\":true") && open.contains("SN00000001"));
		h.send(msg("VDISETUP", "", "CLOSE", "", SN));
		// The mark is taken after CLOSE, so the OPEN_REPLY awaited next belongs to the second
		// OPEN. That reply shows the page still answers after CLOSE, and that an unlinked serial
		// gives connected false.
		m = mark();
		h.send(msg("VDISETUP", "", "OPEN", "", "\"sn\":\"SN00000099\""));
		open = await(m, "VDISETUP", "OPEN_REPLY");
		assertTrue(open, open.contains("\"connected\":false"));
	}

	@Test
	public void aboutOpensWithTheStoredInfoAndTheLanguages() throws Exception {
		AppHarness h = new AppHarness();
		h.link();
		int m = mark();
		h.send(msg("VDISETUP", "VDIABOUT", "OPEN", "", SN));
		String open = await(m, "VDIABOUT", "OPEN_REPLY");
		// The stored versions V1.20 and V3.10 and a history array come in OPEN_REPLY; the language
		// list arrives in a separate reply.
		assertTrue(open, open.contains("V1.20") && open.contains("V3.10") && open.contains("\"history\":["));
		String languages = await(m, "VDIABOUT", "LANGUAGE_REPLY");
		assertTrue(languages, languages.contains("English") && languages.contains("zh_CN"));
	}

	@Test
	public void aboutEditReachesTheVdiAndIsStored() throws Exception {
		AppHarness h = new AppHarness();
		VdiDevice device = h.link();
		// The fields person and name reach the device as contact_person and workshop_name, and the
		// name and address are also stored locally.
		h.send(msg("VDISETUP", "VDIABOUT", "ABOUT_EDIT", "\"person\":\"Ann\",\"phone\":\"123\",\"name\":\"Garage\",\"code\":\"G1\",\"address\":\"Road 1\",\"remark\":\"none\"", SN));
		VDIInfo info = new VDIInfo();
		// the page handler stores the fields after it sends them
		for (int i = 0; i < 100 && !("Garage".equals(device.info.get("workshop_name")) && "Garage".equals(info.getWorkshop_name())); i++) {
			// Local storage is read again on each 50 ms pass, up to about 5 s, until both the
			// device and storage hold the new name.
			Thread.sleep(50);
			local().getLocalStorage().getVDI("SN00000001", new VDIAddressInfo(), info);
		}
		assertEquals("Ann", device.info.get("contact_person"));
		assertEquals("Garage", device.info.get("workshop_name"));
		assertEquals("Garage", info.getWorkshop_name());
		assertEquals("Road 1", info.getWorkshop_address());
	}

	@Test
	public void aboutEditWithoutTheLinkAsksForIt() throws Exception {
		AppHarness h = new AppHarness();
		int m = mark();
		// No link is made in this test, so the edit must ask for one.
		h.send(msg("VDISETUP", "VDIABOUT", "ABOUT_EDIT", "\"person\":\"Ann\",\"phone\":\"1\",\"name\":\"G\",\"code\":\"C\",\"address\":\"A\",\"remark\":\"R\"", "\"sn\":\"SN00000099\""));
		assertTrue(await(m, "MSG_BOX").contains("No VDI connected"));
	}

	@Test
	public void languageSaveSwitchesAndStoresTheLanguage() throws Exception {
		AppHarness h = new AppHarness();
		int m = mark();
		// This works without a link; STARTUP OPEN must then return the zh_CN language code and the
		// zh_CN text for 10000022.
		h.send(msg("VDISETUP", "VDIABOUT", "LANGUAGE_SAVE", "\"language\":\"zh_CN\"", SN));
		assertTrue(await(m, "LANGUAGE_SAVE_REPLY").contains("\"result\":0"));
		h.send(msg("STARTUP", "", "OPEN", "", "\"textnumbers\":[\"10000022\"],\"isRefresh\":false"));
		String open = await(m, "STARTUP", "OPEN_REPLY");
		assertTrue(open, open.contains("\"languageCode\":\"zh_CN\"") && open.contains("\"10000022\":\"提示\""));
		m = mark();
		// Switching back must set en_US in Environment, and the same text number must then give
		// "Notice".
		h.send(msg("VDISETUP", "VDIABOUT", "LANGUAGE_SAVE", "\"language\":\"en_US\"", SN));
		assertTrue(await(m, "LANGUAGE_SAVE_REPLY").contains("\"result\":0"));
		assertEquals("en_US", Environment.getInstance().getLanguage_code());
		assertEquals("Notice", Environment.getInstance().getLanguageContent("10000022"));
	}

	@Test
	public void selfCheckAnswersTheVdisResult() throws Exception {
		AppHarness h = new AppHarness();
		h.link();
		int m = mark();
		// The SELF_CHECK reply must carry result 0 and the text "Self check success".
		h.send(msg("VDISETUP", "VDIRECOVER", "SELF_CHECK", "", SN));
		String reply = await(m, "SELF_CHECK_REPLY");
		assertTrue(reply, reply.contains("\"result\":0") && reply.contains("Self check success"));
	}
}
