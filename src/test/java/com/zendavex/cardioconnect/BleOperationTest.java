/*
 * Tests BleOperation's command framing and mass-data reassembly apart from any band. A minimal
 * subclass writes through a RecordingBleManager that keeps each write and its characteristic. A
 * listener subclass keeps each transfer its base class completes from 20-byte packets fed in one
 * at a time.
 */
package com.zendavex.cardioconnect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.util.SparseArray;

import com.zendavex.library.utils.ByteUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BleOperationTest {

	/**
	 * Subclassed only to reach the constructor with the application context and the recording
	 * manager.
	 */
	static class Operation extends BleOperation {
		Operation(RecordingBleManager manager) {
			super(RuntimeEnvironment.getApplication(), manager);
		}
	}

	/** Keeps a copy of every transfer it is handed. */
	static class Listener extends BleOperation.OnMassDataListener {
		final List<SparseArray<byte[]>> transfers = new ArrayList<SparseArray<byte[]>>();

		@Override
		protected void AllPacketsReceived(SparseArray<byte[]> allPacketsMap) {
			// Stores a clone, so if the base class reuses its map for the next transfer, the
			// recorded one stays as it was.
			transfers.add(allPacketsMap.clone());
		}
	}

	/** A mass-data packet as the band sends it: [total u16][index u16][16 payload bytes]. */
	private static byte[] packet(int total, int index, int fill) {
		// Total at bytes 0-1 and index at 2-3 as u16 values, with payload bytes 4-19 all set to
		// the fill value.
		byte[] packet = new byte[20];
		ByteUtil.copyBytesInto(packet, 0, ByteUtil.getUINT16Bytes(total));
		ByteUtil.copyBytesInto(packet, 2, ByteUtil.getUINT16Bytes(index));
		for (int i = 4; i < 20; i++) {
			packet[i] = (byte) fill;
		}
		return packet;
	}

	@Test
	public void commandIsFramedTo20BytesOnTheCommandCharacteristicAndAWrongLengthSendsNothing() {
		RecordingBleManager manager = new RecordingBleManager(RuntimeEnvironment.getApplication());
		Operation operation = new Operation(manager);

		// The varargs form: 2 payload bytes match length 2, giving 0x0c, 2, 5, 1 padded with zeros
		// to 20.
		operation.writeCmd(0x0c, 2, 5, 1);
		// Length 3 with only 2 bytes, and length 19, which with the two header bytes would need
		// 21, send nothing, so only one write is recorded.
		operation.writeCmd(0x0c, 3, new byte[] { 5, 1 });
		operation.writeCmd(0x0c, 19, new byte[19]);

		assertEquals(1, manager.written.size());
		byte[] expected = new byte[20];
		expected[0] = 0x0c;
		expected[1] = 2;
		expected[2] = 5;
		expected[3] = 1;
		assertArrayEquals(expected, manager.written.get(0));
		assertEquals(NordicBleUUID.UDS_CHAR_CMD_UUID, manager.characs.get(0));
	}

	@Test
	public void packetsAreAssembledByIndexOnceTheTotalHasArrived() {
		Listener listener = new Listener();
		// Out of order: nothing is handed over until index 3, equal to the total, arrives with
		// indexes 1 to 3 all present.
		listener.receivedOnePacket(packet(3, 2, 0x22));
		listener.receivedOnePacket(packet(3, 1, 0x11));
		assertEquals(0, listener.transfers.size());
		listener.receivedOnePacket(packet(3, 3, 0x33));

		assertEquals(1, listener.transfers.size());
		SparseArray<byte[]> map = listener.transfers.get(0);
		assertEquals(3, map.size());
		// Each entry is the 16-byte payload alone, with the 4 header bytes stripped and the index
		// as its key.
		assertEquals(16, map.get(1).length);
		assertEquals(0x11, map.get(1)[0]);
		assertEquals(0x33, map.get(3)[15]);

		// The listener starts afresh for the next transfer.
		listener.receivedOnePacket(packet(1, 1, 0x44));
		assertEquals(0x44, listener.transfers.get(1).get(1)[0]);
	}

	@Test
	public void indexZeroOrAMissingPacketEndsTheTransferWithNoData() {
		Listener listener = new Listener();
		listener.receivedOnePacket(packet(2, 1, 1));
		// Index 0 ends the transfer at once with an empty map.
		listener.receivedOnePacket(packet(2, 0, 1));
		assertEquals(0, listener.transfers.get(0).size());

		// The last index comes while a packet is still missing.
		listener.receivedOnePacket(packet(3, 1, 1));
		listener.receivedOnePacket(packet(3, 3, 1));
		assertEquals(0, listener.transfers.get(1).size());

		// The count reaches the total but the last index never came.
		listener.receivedOnePacket(packet(2, 1, 1));
		// The repeated index 1 brings the count to the total of 2, but index 2 is missing, so the
		// transfer is empty.
		listener.receivedOnePacket(packet(2, 1, 1));
		assertEquals(0, listener.transfers.get(2).size());
		assertEquals(3, listener.transfers.size());
	}
}
