/*
 * Heart-rate side of the BLE link: it turns heart-rate notifications into local bpm broadcasts,
 * sends start, stop and clear commands to the device, toggles notifications, and starts a queued
 * history read. Each constructor call stores the new object as the shared instance, so getInstance
 * returns the most recently built one until destroy clears it. getInstance throws if called before
 * construction or after destroy.
 */
package com.zendavex.cardioconnect.hrm;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.zendavex.cardioconnect.BleOperation;
import com.zendavex.library.ble.BleGoogleManager;
import com.zendavex.library.ble.StandardBleUUID;
import com.zendavex.library.utils.ByteUtil;

/**
 *  心率相关业务逻辑
 *
 */
public class BleHrmOperation extends BleOperation {

    //写入：心率测量命令，开始测量并记录
    public static final int CMD_HRM_START_AND_RECORD = 1;
    //写入：心率测量命令，开始测量但不记录
    public static final int CMD_HRM_START_NO_RECORD = 2;
    //写入：通知设备停止心率测量
    public static final int CMD_HRM_STOP = 3;
    //写入：清除心率历史记录
    public static final int CMD_HRM_CLEAR_HISTORY = 4;

    //当心率值变化时，发送此广播
    public static final String BROADCAST_BPM_CHANGED = "com.zendavex.cardioconnect.BROADCAST_BPM_CHANGED";
    public static final String EXTRA_BPM = "com.zendavex.cardioconnect.EXTRA_BPM";

    /**
     * Log tag; the trailing space is part of the string.
     */
    private static final String TAG = "BleHrmOperation ";


    /**
     * Last constructed object wins; an earlier one is replaced without notice.
     */
    private static BleHrmOperation instance;

    public BleHrmOperation(Context context, BleGoogleManager bleManager) {
        super(context, bleManager);
        instance = this;
    }

    /**
     * Clears the shared instance even when another object was constructed after this one.
     */
    public void destroy(){
        instance = null;
    }

    public static BleHrmOperation getInstance(){
        if(instance == null) {
            throw new RuntimeException("Misuse, initialize first.");
        } else {
            return instance;
        }
    }

    private static void sendBpmBroadcast(Context context, int value) {
        Intent intent = new Intent(BROADCAST_BPM_CHANGED);
        intent.putExtra(EXTRA_BPM, value);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void onNotifyBpm(byte[] bytes) {
        // Bit 0 of the flags byte picks the value width, as in the standard Heart Rate Measurement
        // characteristic; e.g. flags 0x16 gives 0x16 & 0x01 = 0, so the 8-bit path reads bytes[1].
        int format = bytes[0] & 0x01;
        Log.d(TAG, "format=" + format);

        int heartRateValue;
        // A one-byte array for the 8-bit path, or fewer than three bytes for the 16-bit path,
        // throws ArrayIndexOutOfBoundsException.
        if (format == 0) {// 8bit
            heartRateValue = ByteUtil.getUInt(bytes[1]);
        } else {// 16bit, value follows the flags byte
            heartRateValue = ByteUtil.getUIntLessEndian(bytes[1], bytes[2]);
        }
        sendBpmBroadcast(mContext, heartRateValue);
    }

    /**
     * paramMinute is sent only for the two start commands; stop and clear send 0, and an unlisted
     * cmd sends main command 0 with parameter 0.
     */
    public void writeHrmCmd(int cmd, int paramMinute){
        int mainCmd = 0;
        int cmdPara = 0;

        switch(cmd) {
            case CMD_HRM_START_AND_RECORD:
                mainCmd = 2;
                cmdPara = paramMinute;
                break;
            case CMD_HRM_START_NO_RECORD:
                mainCmd = 1;
                cmdPara = paramMinute;
                break;
            case CMD_HRM_STOP:
                mainCmd = 3;
                break;
            case CMD_HRM_CLEAR_HISTORY:
                mainCmd = 4;
                break;
        }

        writeCmd(1, 2, mainCmd, cmdPara);
    }

    /**
     * 心率通知使能设置
     */
    public void enableHeartRateNotify(boolean enabled) {
        // Enables or disables notifications on the standard heart-rate measurement characteristic;
        // received values are expected to reach onNotifyBpm.
        bleManager.enableNotify(enabled, StandardBleUUID.HRM_SERVICE_UUID, StandardBleUUID.HRM_CHAR_MEASURE_UUID);
    }

    // -------------------  按队列读取的历史心率 ---------------------

    public void writeCmdOfReadHrmHistory() {
        // A new OnHrmMassDataListener is created for each request, so each history read gets its
        // own listener.
        writeCmdOfReadMassDataInQueue(1, 2, 0x21, 0, new OnHrmMassDataListener());
    }
}
