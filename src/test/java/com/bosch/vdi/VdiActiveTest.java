/*
 * Sends VDISETUP/VDIACTIVE commands to a linked harness and checks their reply codes and side
 * effects. The effects are the backend's stored password for a user and the user and activate rows
 * in local storage. Where a command needs an existing user, credentials are first stored with
 * storeUser for the serial number named in the request.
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

/**
 * VDIACTIVE: J28 activation state, J29 register, J30 activate, J31 change and J32 forgotten
 * password. The licence server refuses, so activation ends with 2005.
 */
@RunWith(RobolectricTestRunner.class)
public class VdiActiveTest {
	/**
	 * JSON member naming the linked device's serial number, added to each request's parameters.
	 */
	private static final String SN = "\"sn\":\"SN00000001\"";

	@Test
	public void activationStateComesFromTheBackend() throws Exception {
		AppHarness h = new AppHarness();
		h.link();
		AppHarness.backend();
		int m = mark();
		h.send(msg("VDISETUP", "VDIACTIVE", "OPEN", "", SN));
		String open = await(m, "VDIACTIVE", "OPEN_REPLY");
		assertTrue(open, open.contains("\"result\":0"));
		h.send(msg("VDISETUP", "VDIACTIVE", "CHECK_ACTIVATION", "", SN));
		String check = await(m, "CHECK_ACTIVATION_REPLY");
		// The backend reports activation_state 0 with result 0.
		assertTrue(check, check.contains("\"result\":0") && check.contains("\"activation_state\":0"));
		m = mark();
		h.send(msg("VDISETUP", "VDIACTIVE", "CHECK_ACTIVATION", "", "\"sn\":\"SN00000099\""));
		check = await(m, "CHECK_ACTIVATION_REPLY");
		// A serial number other than the linked one must answer 2003 with No VDI connected.
		assertTrue(check, check.contains("\"result\":2003") && check.contains("No VDI connected"));
	}

	@Test
	public void registerKeepsTheUserThenStopsAtTheLicenceRefusal() throws Exception {
		AppHarness h = new AppHarness();
		h.link();
		AppHarness.backend();
		// The password holds & and +, so the backend check below shows they arrive as typed.
		String register = "\"regUsername\":\"dora\",\"regPassword\":\"p&w+1\",\"regFirstName\":\"Dora\",\"regLastName\":\"Day\",\"regEmail\":\"dora@example.com\"," + SN;
		int m = mark();
		h.send(msg("VDISETUP", "VDIACTIVE", "REGISTER", "", register));
		String reply = await(m, "VDIACTIVE", "REGISTER_REPLY");
		assertTrue(reply, reply.contains("\"result\":2005"));
		assertEquals("p&w+1", AppHarness.backend.password("dora"));
		VDIAddressInfo addr = new VDIAddressInfo();
		local().getLocalStorage().getVDI("SN00000001", addr, new VDIInfo());
		// The registered user is stored locally for the linked serial number.
		assertEquals("dora", addr.getUser_name());
		// No activate item is stored, because activation ends with 2005.
		assertTrue(local().getLocalStorage().getActivateItems("SN00000001").isEmpty());
		m = mark();
		h.send(msg("VDISETUP", "VDIACTIVE", "REGISTER", "", register));
		reply = await(m, "VDIACTIVE", "REGISTER_REPLY");
		// Registering the same user again must answer result 1 exactly; the closing brace in the
		// match rules out codes such as 10.
		assertTrue(reply, reply.contains("\"result\":1}"));
	}

	@Test
	public void activateStopsAtTheLicenceRefusalOrWantsADeviceDsn() throws Exception {
		AppHarness h = new AppHarness();
		h.link();
		AppHarness.storeUser("SN00000001", "erik", "pw3");
		int m = mark();
		h.send(msg("VDISETUP", "VDIACTIVE", "ACTIVE", "", "\"actUsername\":\"erik\",\"actPassword\":\"pw3\"," + SN));
		String reply = await(m, "VDIACTIVE", "ACTIVE_REPLY");
		assertTrue(reply, reply.contains("\"result\":2005"));
		// Credentials stored for a serial number that is not linked lead to a box about the
		// missing device serial number instead of a reply.
		AppHarness.storeUser("SN00000077", "erik", "pw3");
		m = mark();
		h.send(msg("VDISETUP", "VDIACTIVE", "ACTIVE", "", "\"actUsername\":\"erik\",\"actPassword\":\"pw3\",\"sn\":\"SN00000077\""));
		reply = await(m, "MSG_BOX");
		assertTrue(reply, reply.contains("no device serial number"));
	}

	@Test
	public void changePasswordUpdatesBackendAndStoredPassword() throws Exception {
		AppHarness h = new AppHarness();
		h.link();
		AppHarness.storeUser("SN00000001", "fred", "old");
		int m = mark();
		h.send(msg("VDISETUP", "VDIACTIVE", "CHANGE_PWD", "", "\"username\":\"fred\",\"oldPassword\":\"wrong\",\"newPassword\":\"new\"," + SN));
		String reply = await(m, "CHANGE_PWD_REPLY");
		// A wrong old password must answer 5.
		assertTrue(reply, reply.contains("\"result\":5"));
		m = mark();
		h.send(msg("VDISETUP", "VDIACTIVE", "CHANGE_PWD", "", "\"username\":\"fred\",\"oldPassword\":\"old\",\"newPassword\":\"new\"," + SN));
		reply = await(m, "CHANGE_PWD_REPLY");
		assertTrue(reply, reply.contains("\"result\":0"));
		assertEquals("new", AppHarness.backend.password("fred"));
		VDIAddressInfo addr = new VDIAddressInfo();
		local().getLocalStorage().getVDI("SN00000001", addr, new VDIInfo());
		// A good change updates the locally stored password as well as the backend's.
		assertEquals("new", addr.getUser_psw());
		// form characters in a password reach the backend as typed, both as new and as old password
		m = mark();
		h.send(msg("VDISETUP", "VDIACTIVE", "CHANGE_PWD", "", "\"username\":\"fred\",\"oldPassword\":\"new\",\"newPassword\":\"a&b+c%d\"," + SN));
		assertTrue(await(m, "CHANGE_PWD_REPLY").contains("\"result\":0"));
		assertEquals("a&b+c%d", AppHarness.backend.password("fred"));
		m = mark();
		h.send(msg("VDISETUP", "VDIACTIVE", "CHANGE_PWD", "", "\"username\":\"fred\",\"oldPassword\":\"a&b+c%d\",\"newPassword\":\"new\"," + SN));
		assertTrue(await(m, "CHANGE_PWD_REPLY").contains("\"result\":0"));
	}

	@Test
	public void forgottenPasswordIsResetForTheRightMail() throws Exception {
		AppHarness h = new AppHarness();
		h.link();
		// A user name with + must get a reset for its own address, result 0, while an unknown
		// address answers 3.
		AppHarness.storeUser("SN00000001", "gina+1", "pw4");
		int m = mark();
		h.send(msg("VDISETUP", "VDIACTIVE", "FORGET_PWD", "", "\"email\":\"gina+1@example.com\"," + SN));
		assertTrue(await(m, "FORGET_PWD_REPLY").contains("\"result\":0"));
		m = mark();
		h.send(msg("VDISETUP", "VDIACTIVE", "FORGET_PWD", "", "\"email\":\"nobody@example.com\"," + SN));
		assertTrue(await(m, "FORGET_PWD_REPLY").contains("\"result\":3"));
	}
}
