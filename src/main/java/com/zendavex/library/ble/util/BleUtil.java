package com.zendavex.library.ble.util;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Reads advertising data: a run of [length][type][length - 1 data bytes] structures, ended by a
 * zero length or the end of the record.
 */
public class BleUtil {
	private static final String TAG = "BleUtil";

	private static final int TYPE_UUID16_INCOMPLETE = 0x02;
	private static final int TYPE_UUID16 = 0x03;
	private static final int TYPE_UUID128_INCOMPLETE = 0x06;
	private static final int TYPE_UUID128 = 0x07;
	private static final int TYPE_LOCAL_NAME_SHORT = 0x08;
	private static final int TYPE_LOCAL_NAME_COMPLETE = 0x09;

	/** Low 64 bits of the Bluetooth base UUID 00000000-0000-1000-8000-00805F9B34FB. */
	private static final long BASE_UUID_LSB = 0x800000805F9B34FBL;
	private static final long BASE_UUID_MSB = 0x1000L;

	/**
	 * The shortened or complete local name, or null when the record carries none.
	 */
	public static String decodeDeviceName(byte[] scanRecord) {
		for (int[] field : decodeFields(scanRecord)) {
			if (field[0] == TYPE_LOCAL_NAME_SHORT || field[0] == TYPE_LOCAL_NAME_COMPLETE) {
				return new String(scanRecord, field[1], field[2] - field[1], Charset.forName("UTF-8"));
			}
		}
		return null;
	}

	/**
	 * True when a 16-bit or 128-bit service UUID list of the record holds service. Both are
	 * little-endian; a 16-bit entry stands for its expansion into the base UUID.
	 */
	public static boolean decodeDeviceAdvData(byte[] scanRecord, UUID service) {
		for (int[] field : decodeFields(scanRecord)) {
			int type = field[0];
			int end = field[2];
			if (type == TYPE_UUID16_INCOMPLETE || type == TYPE_UUID16) {
				for (int i = field[1]; i + 2 <= end; i += 2) {
					long uuid16 = (scanRecord[i] & 0xff) | ((scanRecord[i + 1] & 0xff) << 8);
					if (service.equals(new UUID((uuid16 << 32) | BASE_UUID_MSB, BASE_UUID_LSB))) {
						return true;
					}
				}
			} else if (type == TYPE_UUID128_INCOMPLETE || type == TYPE_UUID128) {
				for (int i = field[1]; i + 16 <= end; i += 16) {
					if (service.equals(new UUID(readLongLessEndian(scanRecord, i + 8), readLongLessEndian(scanRecord, i)))) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Each structure of the record as { type, offset of its first data byte, offset after its
	 * last }.
	 */
	private static List<int[]> decodeFields(byte[] scanRecord) {
		List<int[]> fields = new ArrayList<int[]>();
		int index = 0;
		while (index < scanRecord.length) {
			int length = scanRecord[index] & 0xff;
			if (length == 0 || index + length >= scanRecord.length) {
				break;
			}
			fields.add(new int[] { scanRecord[index + 1] & 0xff, index + 2, index + length + 1 });
			index += length + 1;
		}
		return fields;
	}

	private static long readLongLessEndian(byte[] data, int offset) {
		long value = 0;
		for (int i = 7; i >= 0; i--) {
			value = (value << 8) | (data[offset + i] & 0xff);
		}
		return value;
	}

	/**
	 * removeBond is a hidden BluetoothDevice method, so it is called by reflection; failures are
	 * only logged.
	 */
	public static void removeBond(BluetoothDevice device) {
		try {
			Method removeBond = BluetoothDevice.class.getMethod("removeBond");
			Log.i(TAG, "removeBond=" + removeBond.invoke(device));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
