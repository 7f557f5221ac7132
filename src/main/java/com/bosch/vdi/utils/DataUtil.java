package com.bosch.vdi.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

/**
 * AES for the stored credentials: the 128-bit key is the first 16 bytes of the MD5 of the key
 * text, and the cipher text is Base64. Failures are logged and give "".
 */
public class DataUtil {
	private static Logger log = Logger.getLogger(DataUtil.class);
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private static Cipher cipher(int mode, String key) throws Exception {
		byte[] raw = MessageDigest.getInstance("MD5").digest(key.getBytes(UTF8));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(raw, "AES"));
		return cipher;
	}

	public static String aesEncrypt(String text, String key) {
		try {
			return new String(Base64.encodeBase64(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(UTF8))), UTF8);
		} catch (Exception e) {
			log.error("==aesEncrypt:: " + e.getMessage());
		}
		return "";
	}

	public static String aesDecrypt(String text, String key) {
		try {
			return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decodeBase64(text.getBytes(UTF8))), UTF8);
		} catch (Exception e) {
			log.error("==aesDecrypt:: " + e.getMessage());
		}
		return "";
	}
}
