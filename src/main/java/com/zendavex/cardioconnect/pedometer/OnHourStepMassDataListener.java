/*
 * Converts the finished hour-step packets into a per-hour dictionary and broadcasts it through the
 * application context, with no BlePedoOperation instance needed.
 */
package com.zendavex.cardioconnect.pedometer;

import android.util.SparseArray;

import com.zendavex.cardioconnect.BleSportsApplication;

/**
 * 每小时步数数据
 */

public class OnHourStepMassDataListener extends OnPedometerMassDataListener {

    @Override
    protected void AllPacketsReceived(SparseArray<byte[]> allPacketsMap) {
        BlePedoOperation.sendHourStepBroadcast(BleSportsApplication.getInstance(), getHourStepDictFromPackets(allPacketsMap));
    }
}
