/*
 * Reads one track index and start time from each packet of a start-time reply. For each start time
 * not yet stored, it asks BleTrackOperation to read that track.
 */
package com.zendavex.cardioconnect.gps.track;

import android.util.SparseArray;

import com.zendavex.cardioconnect.BleOperation;
import com.zendavex.library.utils.ByteUtil;
import com.zendavex.library.utils.DateUtil;
import com.zendavex.library.utils.zhy.L;

public class OnTrackStartTimeMassDataListener extends BleOperation.OnMassDataListener {
	private static final String TAG="OnTrackStartTimeMassDataListener";
	@Override
	protected void AllPacketsReceived(SparseArray<byte[]> allPacketsMap) {
		if (isEmptyData(allPacketsMap)) {
			L.i(TAG, "AllPacketsReceived: is empty data----------------");
		} else {
			parseTrackStartTime(allPacketsMap);
		}
	}
	private void parseTrackStartTime(SparseArray<byte[]> allPacketsMap) {
		// Keys are read from 1 through the packet count, so the packets are expected to be
		// numbered contiguously from 1.
		for(int i=1;i<=allPacketsMap.size();i++){
			byte[] one=allPacketsMap.get(i);
			// Each packet holds the track index in byte 0 and the start time, in seconds since
			// 1970, in little-endian bytes 1 to 4.
			int trackIndex=ByteUtil.getUInt(one[0]);
			int second =  ByteUtil.getUIntLessEndian(one[1],one[2],one[3],one[4]);
			String startTime=DateUtil.getCompatDateTimeStringFromSecondOverY1970(second);
			if(TrackBiz.getInstance().isStartTimeExist(startTime)==false){
				L.i(TAG, "trackIndex=" + trackIndex
						+ " not exist, read it.");
				BleTrackOperation.getInstance().writeCmdOfReadTrack(trackIndex);
			}else{
				L.i(TAG, "trackIndex=" + trackIndex
						+ " already exist, do not read this track data");
			}
		}
	}
}
