/*
 * Turns the finished set of 353-Today packets into a TrackHeadSmall, parsed without a track
 * number, and publishes it through the live BlePedoOperation instance.
 */
package com.zendavex.cardioconnect.pedometer;

import android.util.SparseArray;

import com.zendavex.cardioconnect.gps.track.OnTrackHeadMassDataListener;
import com.zendavex.cardioconnect.gps.track.TrackHeadSmall;
import com.zendavex.library.utils.zhy.L;

public class On353TodayMassDataListener extends OnTrackHeadMassDataListener {
    private static final String TAG = "On353TodayMassDataListener";

    @Override
    protected void AllPacketsReceived(SparseArray<byte[]> allPacketsMap) {
        // Empty data and a head that parses to null are only logged; no broadcast goes out.
        if (isEmptyData(allPacketsMap)) {
            L.i(TAG, "AllPacketsReceived: is empty data----------------");
        } else {
            Byte[] bytes = getTrackHeadSmallFromPackets(allPacketsMap);
            TrackHeadSmall head = parseTrackHeadSmallNoTrackNumber(bytes);
            if (head == null) {
                L.w("AllPacketsReceived: head is null .");
            } else {
                // getInstance throws if no BlePedoOperation is constructed.
                BlePedoOperation.getInstance().send353TodayBroadcast(head);
            }
        }
    }
}
