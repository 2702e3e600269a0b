package com.zendavex.cardioconnect.pedometer;

import android.util.SparseArray;

/**
 * 每小时步数数据
 */

public class OnHourStepMassDataListener extends OnPedometerMassDataListener {

    @Override
    protected void AllPacketsReceived(SparseArray<byte[]> allPacketsMapMap) {
        getHourStepDictFromPackets(allPacketsMapMap);
    }
}
