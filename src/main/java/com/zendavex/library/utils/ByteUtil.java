package com.zendavex.library.utils;

import java.nio.charset.Charset;

/**
 * Byte helpers for the band's frames. Every multi-byte value is little-endian: the first byte (or
 * the first argument) is the least significant.
 */
public class ByteUtil {

	public static int getUInt(byte b) {
		return b & 0xff;
	}

	public static int getUIntLessEndian(byte b0, byte b1) {
		return (b0 & 0xff) | ((b1 & 0xff) << 8);
	}

	/**
	 * Returned as int: a value of 0x80000000 or more comes back negative.
	 */
	public static int getUIntLessEndian(byte b0, byte b1, byte b2, byte b3) {
		return (b0 & 0xff) | ((b1 & 0xff) << 8) | ((b2 & 0xff) << 16) | ((b3 & 0xff) << 24);
	}

	public static byte getUINT8Byte(int value) {
		return (byte) value;
	}

	public static byte[] getUINT16Bytes(int value) {
		return new byte[] { (byte) value, (byte) (value >> 8) };
	}

	public static byte[] getUINT32Bytes(int value) {
		return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) };
	}

	public static void copyBytesInto(byte[] dest, int destOffset, byte[] src) {
		System.arraycopy(src, 0, dest, destOffset, src.length);
	}

	/**
	 * Reads the low bitCount bits of value as two's complement: 0xFFFF with 16 bits gives -1.
	 */
	public static int unsignedToSigned(int value, int bitCount) {
		if ((value & (1 << (bitCount - 1))) != 0) {
			value = value - (int) (1L << bitCount);
		}
		return value;
	}

	/**
	 * Decodes byteLength bytes of UTF-16LE from offset, ending at the first U+0000, so a
	 * zero-padded field gives only its text.
	 */
	public static String bytes2_UTF16LE_String(byte[] data, int offset, int byteLength) {
		int length = 0;
		while (length + 1 < byteLength && (data[offset + length] != 0 || data[offset + length + 1] != 0)) {
			length += 2;
		}
		return new String(data, offset, length, Charset.forName("UTF-16LE"));
	}

	public static byte[] convertBytes(Byte[] bytes) {
		byte[] ret = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			ret[i] = bytes[i];
		}
		return ret;
	}

	/**
	 * A null text gives an empty array.
	 */
	public static byte[] getAsciiBytes(String text) {
		if (text == null) {
			return new byte[0];
		}
		return text.getBytes(Charset.forName("US-ASCII"));
	}

	/**
	 * Two lower-case hex digits per byte, separated by spaces.
	 */
	public static String toHexString(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data.length; i++) {
			if (i > 0) {
				sb.append(' ');
			}
			sb.append(String.format("%02x", data[i] & 0xff));
		}
		return sb.toString();
	}

	public static String toHexString(int value) {
		return "0x" + Integer.toHexString(value);
	}
}
