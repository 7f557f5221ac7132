/*
 * Converts between integers, hex strings and byte arrays, and computes CRC32 checksums, for
 * building and reading binary packets. Reads of multi-byte values here are big-endian, while
 * intToByte and longToByte write the least significant byte first. The class holds no state;
 * reTransPackage and receiveSucc each return a new fixed 14-byte packet starting with 0xFF.
 */
package com.bosch.vdi.blackBox.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.CRC32;

public class PackageUtil {

	/**
	 * Inputs shorter than four bytes are left-padded with zeros, so {0x01,0x02} becomes {0,0,1,2}
	 * and gives 258. A null input or one longer than four bytes gives 0, and an empty array also
	 * gives 0.
	 */
	public static int byteArrayToInt(byte[] bytes, int offset) {
		if (bytes == null || bytes.length > 4) {
			return 0;
		}
		final int size = 4;
		int len = Math.abs(size - bytes.length);
		if (len > 0) {
			byte[] tem = new byte[bytes.length + len];
			System.arraycopy(bytes, 0, tem, len, bytes.length);
			bytes = tem;
		}
		int value = 0;
		for (int i = 0; i < size; i++) {
			value += (bytes[i + offset] & 0xFF) << ((size - 1 - i) * 8);
		}
		return value;
	}

	public static byte[] getCRC32(byte[] bytes) {
		CRC32 crc32 = new CRC32();
		crc32.update(bytes);
		// Eight hex digits with leading zeros, so the checksum always gives four bytes.
		String x = String.format("%08X", crc32.getValue());
		System.out.println(x);
		return hexstrToByteArray(x);
	}
	
	public static int getCRC32ToLong(byte[] bytes) {
		CRC32 crc32 = new CRC32();
		crc32.update(bytes);
		long x = crc32.getValue();
		// The unsigned 32-bit CRC is narrowed to int, so values from 0x80000000 up come back
		// negative.
		return (int)x;
	}
	
	public static String getCRC32ToString(byte[] bytes) {
		String crcText = null;
		if (bytes == null) {
			crcText = null;
		} else {
			CRC32 crc32 = new CRC32();
			crc32.update(bytes);
			// Leading zeros are dropped, so a checksum of 0x0000ABCD becomes "ABCD", shorter than
			// eight characters.
			crcText = Long.toHexString(crc32.getValue()).toUpperCase();
		}
		return crcText;
	}
	
	public static int hexHighLow(byte[] a) {
		if (a == null){
			return -1;
		} else{
			// Reads the first four bytes big-endian; the -1 returned for null cannot be told apart
			// from the bytes FF FF FF FF, and fewer than four bytes throws
			// BufferUnderflowException.
			return ByteBuffer.wrap(a).order(ByteOrder.BIG_ENDIAN).getInt();
		}	
	}

	public static byte[] hexstrToByteArray(String hexStr) {
		String str = hexStr.toLowerCase();
		// Each pair of hex digits becomes one byte, so "1A2B" gives {0x1A,0x2B}; a trailing odd
		// character is ignored.
		byte[] byteArray = new byte[str.length() / 2];
		for (int i = 0, j = 0; i < byteArray.length; i++, j = j + 2) {
			byte high = (byte) (Character.digit(str.charAt(j), 16) & 0xff);
			byte low = (byte) (Character.digit(str.charAt(j + 1), 16) & 0xff);
			byteArray[i] = (byte) (high << 4 | low);
		}
		return byteArray;
	}

	public static void main(String[] args) {
	}

	public static byte[] intToByte(int iSource) {
		byte[] bLocalArr = new byte[4]; // 假设 iSource=5634 , 00 00 16 02
		for (int i = 0; i < bLocalArr.length; i++) {
			// Least significant byte first: 5634 (0x1602) gives {0x02,0x16,0x00,0x00}.
			bLocalArr[i] = (byte) (iSource & 0xFF);
			iSource = iSource >> 8;
		}
		return bLocalArr;
	}
	
	public static byte[] longToByte(long iSource) {
		byte[] bLocalArr = new byte[8];
		for (int i = 0; i < bLocalArr.length; i++) {
			bLocalArr[i] = (byte) (iSource & 0xFF);
			iSource = iSource >> 8;
		}
		return bLocalArr;
	}
	
	public static byte[] reTransPackage() {
		byte[] reTransPackages = {(byte)0xff, 0x03, 0,0,0,0,0,0,0,0,0,0,0,0};
		return reTransPackages;
	}

	public static byte[] receiveSucc() {
		byte[] reTransPackages = {(byte)0xff, 0x02, 0,0,0,0,0,0,0,0,0,0,0,0};
		return reTransPackages;
	}
	
	// 转16进制字符串
	public static String toHexString(byte[] b) {
		if (b == null || b.length < 1) {
			throw new IllegalArgumentException("this byteArray must not be null or empty");
		}
		final StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			// 奇怪的现象，原来是转2位16进制，转成一位的都倒了...
			if ((b[i] & 0xFF) < 0x10) {
				buffer.append("0");
			}
			buffer.append(Integer.toHexString(b[i] & 0xFF));
		}
		return buffer.toString().toLowerCase();
	}

}
