/*
 * Tests DataUtil and LocalStorage directly, without the page. AES text must round trip only with
 * its key, and a stored VDI password must be unreadable in the row yet read back clear through
 * getVDI. Recover, activate and upgrade rows must keep their values through add, update, read and
 * remove. Each test builds an AppHarness first, so local() can supply the app's LocalStorage.
 */
package com.bosch.vdi;

import static com.bosch.vdi.AppHarness.local;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bosch.vdi.model.VDIAddressInfo;
import com.bosch.vdi.model.VDIInfo;
import com.bosch.vdi.service.UpgradeDownloadTask;
import com.bosch.vdi.storage.LocalStorage;
import com.bosch.vdi.storage.RecoverTask;
import com.bosch.vdi.storage.TableActivate;
import com.bosch.vdi.storage.TableVdiRecord;
import com.bosch.vdi.utils.DataUtil;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the stored data rests on: encrypted credentials, and the three rows that DBSqlite maps
 * by their getters and setters.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {
	@Test
	public void credentialsAreStoredEncryptedAndReadBack() throws Exception {
		new AppHarness();
		// A non-ASCII character and spaces in both text and key check that the round trip is
		// byte-exact.
		String secret = DataUtil.aesEncrypt("Pässwort 1", "key one");
		assertNotEquals("Pässwort 1", secret);
		assertEquals("Pässwort 1", DataUtil.aesDecrypt(secret, "key one"));
		// Decrypting with another key must not give the plain text back.
		assertNotEquals("Pässwort 1", DataUtil.aesDecrypt(secret, "key two"));

		VDIAddressInfo addr = new VDIAddressInfo();
		addr.setSn("SN00000031");
		addr.setUser_name("kim");
		// The apostrophe checks that quoting characters survive being stored and read back.
		addr.setUser_psw("O'Hara");
		local().getLocalStorage().updateVDIAdressInfo(addr);
		for (TableVdiRecord record : local().getLocalStorage().getVdiRecords()) {
			if (record.getSn().equals("SN00000031")) {
				// The raw row's password must not show the plain text.
				assertFalse(record.getUser_psw().contains("Hara"));
			}
		}
		VDIAddressInfo read = new VDIAddressInfo();
		assertTrue(local().getLocalStorage().getVDI("SN00000031", read, new VDIInfo()));
		assertEquals("kim", read.getUser_name());
		assertEquals("O'Hara", read.getUser_psw());
	}

	@Test
	public void recoverActivateAndUpgradeRowsRoundTrip() throws Exception {
		new AppHarness();
		LocalStorage storage = local().getLocalStorage();
		RecoverTask os = new RecoverTask();
		os.setName("OSYSTEM");
		os.setVersion("V3.20");
		// 5000000000 is above the int maximum of 2147483647, so the size must be kept and read as
		// a long.
		os.setFile_size(5000000000L);
		os.setStatus("DOWNLOADING");
		os.setFile_url("/os/VDI-OS_V3.20.gz");
		os.setMd5("abc");
		assertTrue(storage.addRecoverTask(os));
		// The status is updated by name alone, with an empty second argument.
		assertTrue(storage.updateRecoverTaskStatus("OSYSTEM", "", "DOWNLOADED"));
		RecoverTask read = storage.getRecoverTaskByMD5("abc");
		assertEquals("V3.20", read.getVersion());
		assertEquals(5000000000L, read.getFile_size());
		// Lookup by name still finds the row when the second argument is an unrelated string.
		assertEquals("DOWNLOADED", storage.getRecoverTask("OSYSTEM", "ignored").getStatus());
		// A field never set reads back as an empty string, not null.
		assertEquals("", read.getLanguage());

		assertTrue(storage.updateActivateInfo("SN00000032", "ACTIVATE", "{\"a\":\"it's\"}", "2026-12-02 10:00:00"));
		// A second update for the same serial number and type replaces the first, leaving one row
		// with the newer content.
		assertTrue(storage.updateActivateInfo("SN00000032", "ACTIVATE", "{\"a\":2}", "2026-12-03 10:00:00"));
		List<TableActivate> items = storage.getActivateItems("SN00000032");
		assertEquals(1, items.size());
		assertEquals("{\"a\":2}", items.get(0).getContent());
		assertTrue(storage.removeActivateInfo("SN00000032", "ACTIVATE"));
		assertTrue(storage.getActivateItems("SN00000032").isEmpty());

		UpgradeDownloadTask task = new UpgradeDownloadTask();
		task.setType("CONTENT");
		task.setBrand_id("0101");
		task.setVersion("V1.10");
		task.setFile_size(12345L);
		task.setStatus("DOWNLOADING");
		task.setMd5("def");
		assertTrue(storage.addUpgradeTask(Collections.singletonList(task)));
		UpgradeDownloadTask stored = storage.getUpgradeFile("def");
		assertEquals("0101", stored.getBrand_id());
		assertEquals(12345L, stored.getFile_size());
		assertEquals("", stored.getDescription());
		assertTrue(storage.removeUpgradeTask("0101"));
		// After removal by brand id, the upgrade task lookup returns null.
		assertNull(storage.getUpgradeTask("0101"));
	}
}
