/*
 * Checks that BleUtil.decodeDeviceAdvData finds a service UUID in an advertising scan record. It
 * covers a 16-bit service list (AD type 0x03) and a 128-bit service list (AD type 0x07), and
 * checks that a UUID missing from the list is not reported. scanRecord builds the record around
 * the UUID bytes, and uuid128 lays out a 128-bit UUID in advertising order.
 */
package com.zendavex.library.ble.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zendavex.cardioconnect.NordicBleUUID;
import com.zendavex.library.utils.ByteUtil;

import org.junit.Test;

import java.util.UUID;

import no.nordicsemi.android.dfu.DfuBaseService;

public class BleUtilTest {

	/** A 62-byte scan record: flags, one service list, zero padding. */
	private static byte[] scanRecord(int listType, byte[] uuids) {
		byte[] record = new byte[62];
		// The first structure is the flags: length 2, type 0x01, value 0x06. The service list's
		// length counts its type byte, so 4 UUID bytes give a length of 5.
		ByteUtil.copyBytesInto(record, 0, new byte[] { 2, 0x01, 0x06, (byte) (uuids.length + 1), (byte) listType });
		ByteUtil.copyBytesInto(record, 5, uuids);
		return record;
	}

	/** A 128-bit UUID as advertised: least significant byte first. */
	private static byte[] uuid128(UUID uuid) {
		byte[] bytes = new byte[16];
		long lsb = uuid.getLeastSignificantBits();
		long msb = uuid.getMostSignificantBits();
		for (int i = 0; i < 8; i++) {
			// Byte i of each half goes to position i, which reverses the UUID's usual big-endian
			// byte order.
			bytes[i] = (byte) (lsb >> (8 * i));
			bytes[8 + i] = (byte) (msb >> (8 * i));
		}
		return bytes;
	}

	@Test
	public void udsIsFoundInA16BitServiceList() {
		// Two 16-bit UUIDs, each low byte first: 0x180D and 0xFFC0.
		byte[] uuids = new byte[] { 0x0D, 0x18, (byte) 0xC0, (byte) 0xFF };
		byte[] record = scanRecord(0x03, uuids);

		assertTrue(BleUtil.decodeDeviceAdvData(record, NordicBleUUID.UDS_SERVICE_UUID));
		assertFalse(BleUtil.decodeDeviceAdvData(record, DfuBaseService.DFU_SERVICE_UUID));
	}

	@Test
	public void dfuIsFoundInA128BitServiceList() {
		byte[] record = scanRecord(0x07, uuid128(DfuBaseService.DFU_SERVICE_UUID));

		assertTrue(BleUtil.decodeDeviceAdvData(record, DfuBaseService.DFU_SERVICE_UUID));
		assertFalse(BleUtil.decodeDeviceAdvData(record, NordicBleUUID.UDS_SERVICE_UUID));
	}
}
