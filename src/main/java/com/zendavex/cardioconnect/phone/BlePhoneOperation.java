/*
 * Encodes phone events as fixed 20-byte frames and writes them to the band's command
 * characteristic through the BleGoogleManager given at construction. Incoming calls and SMS share
 * writePhoneCmd, which packs an ASCII number, while pick-up or hang-up uses its own
 * one-byte-payload frame. Callers reach the object through getInstance, so it must be constructed
 * first, and getInstance throws again after destroy.
 */
package com.zendavex.cardioconnect.phone;

import android.content.Context;

import com.zendavex.cardioconnect.NordicBleUUID;
import com.zendavex.library.ble.BleGoogleManager;
import com.zendavex.library.utils.ByteUtil;
import com.zendavex.library.utils.zhy.L;

public class BlePhoneOperation {
	private static final String TAG = "BlePhoneOperation ";

	private static final byte CMD_SMS = 0x01;
	private static final byte CMD_CALL = 0x02;
	private static final byte CMD_OFFHOOK = 0x03;

	private final BleGoogleManager bleManager;
	private final Context mContext;

	/**
	 * Set by each constructor call, so the most recently built object is the one getInstance
	 * returns; cleared by destroy.
	 */
	private static BlePhoneOperation instance = null;

	public BlePhoneOperation(Context context, BleGoogleManager manager) {
		bleManager = manager;
		mContext = context;
		instance = this;
	}

	public void destroy() {
		instance = null;
	}

	public static BlePhoneOperation getInstance() {
		if (instance == null) {
			throw new RuntimeException("Misuse, initilize first.");
		}
		return instance;
	}

	/**
	 * Frame layout: byte 0 is 0x03, byte 1 the payload length, byte 2 the command, and bytes 3 to
	 * 19 the number, zero padded. The length is capped at 17, so "13800138000" gives length 11
	 * while a 20-digit number keeps only its first 17 digits.
	 */
	private void writePhoneCmd(byte phoneCmd, String phoneNum) {
		byte[] cmd = new byte[20];
		byte[] phoneNumBytes = ByteUtil.getAsciiBytes(phoneNum);
		cmd[0] = CMD_OFFHOOK;
		int len = Math.min(phoneNumBytes.length, cmd.length - 3);
		cmd[1] = (byte) len;
		cmd[2] = phoneCmd;
		for (int i = 0; i < len; i++) {
			cmd[3 + i] = phoneNumBytes[i];
		}
		L.e(TAG, "writePhoneCmd: cmd=" + ByteUtil.toHexString(cmd));
		bleManager.writeCharacristic(cmd, NordicBleUUID.UDS_SERVICE_UUID,
				NordicBleUUID.UDS_CHAR_CMD_UUID);
	}

	/**
	 * 收到短信时，通知band
	 * 
	 * @param phoneNum
	 *            发件人手机号
	 */
	public void writeCmdOfReceiveSms(String phoneNum) {
		writePhoneCmd(CMD_SMS, phoneNum);
	}

	/**
	 * 来电时，通知band
	 * 
	 * @param phoneNum
	 *            来电手机号
	 */
	public void writeCmdOfIncomingCall(String phoneNum) {
		writePhoneCmd(CMD_CALL, phoneNum);
	}

	/**
	 * 挂断或接听时，通知band
	 */
	public void writeCmdOfOffhook() {
		// Same header as writePhoneCmd with length 1 and 0x03 as the command byte; bytes 3 to 19
		// stay zero.
		byte[] cmd = new byte[20];
		cmd[0] = CMD_OFFHOOK;
		cmd[1] = 1;
		cmd[2] = CMD_OFFHOOK;
		for (int i = 3; i < 20; i++) {
			cmd[i] = 0;
		}
		L.e(TAG, "writeCmdOfOffhook: cmd=" + ByteUtil.toHexString(cmd));
		bleManager.writeCharacristic(cmd, NordicBleUUID.UDS_SERVICE_UUID,
				NordicBleUUID.UDS_CHAR_CMD_UUID);
	}
}
