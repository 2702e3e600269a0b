package com.zendavex.cardioconnect.gps;

import android.content.Context;

import com.zendavex.cardioconnect.BleOperation;
import com.zendavex.library.ble.BleGoogleManager;
import com.zendavex.library.utils.ByteUtil;

import java.nio.charset.Charset;

/**
 * Writes GPS records (routes, POIs) to the watch.
 * A record is cut into 15-byte pieces and each piece goes out as one command on the command
 * characteristic:
 * [dataType][18][packet amount][packet index, from 1][data index][15 data bytes, zero padded].
 * Bytes 4..19 are the 16 payload bytes the watch sends back for the same packet on a read
 * ([data index][15 data bytes]), so a record written here is read back unchanged.
 */
public abstract class BleGpsOperation extends BleOperation {
	/**
	 * Data bytes in one packet.
	 */
	public static final int PACKET_DATA_LENGTH = 15;

	/**
	 * The title field is 64 bytes of UTF-16LE, 32 code units at most.
	 */
	private static final int TITLE_LENGTH = 64;

	public BleGpsOperation(Context context, BleGoogleManager bleManager) {
		super(context, bleManager);
	}

	/**
	 * Sends one packet with the data type of the subclass.
	 *
	 * @param amount
	 *            packets in the record
	 * @param index
	 *            packet index, from 1
	 * @param dataIndex
	 *            index of the record on the watch, 0xff for a new one
	 * @param dataInPacket
	 *            at most 15 bytes
	 */
	public abstract void writeOnePacket(int amount, int index, int dataIndex, byte[] dataInPacket);

	protected void writeOnePacket(int amount, int index, int dataType, int dataIndex, byte[] dataInPacket) {
		byte[] dataBuffer = new byte[3 + PACKET_DATA_LENGTH];
		dataBuffer[0] = ByteUtil.getUINT8Byte(amount);
		dataBuffer[1] = ByteUtil.getUINT8Byte(index);
		dataBuffer[2] = ByteUtil.getUINT8Byte(dataIndex);
		ByteUtil.copyBytesInto(dataBuffer, 3, dataInPacket);
		writeCmd(dataType, dataBuffer.length, dataBuffer);
	}

	/**
	 * @return 64 bytes: the title in UTF-16LE, cut or zero-padded
	 */
	protected byte[] getTitleBytes(String title) {
		byte[] titleBytes = new byte[TITLE_LENGTH];
		if (title != null) {
			byte[] utf16Bytes = title.getBytes(Charset.forName("UTF-16LE"));
			System.arraycopy(utf16Bytes, 0, titleBytes, 0, Math.min(utf16Bytes.length, TITLE_LENGTH));
		}
		return titleBytes;
	}
}
