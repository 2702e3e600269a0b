/*
 * Decodes track-head records from a device reply and asks for the full data of each track whose
 * start time is not yet stored. The received packets are grouped nine at a time into one head.
 * Each group is passed through removeFirstByteForEvery16Byte and then decoded as a fixed
 * little-endian layout that is accepted only if its magic word matches. The field decoding in
 * getTrackHeadSmall is shared with subclasses. Read requests go through the BleTrackOperation
 * singleton, so that class must be constructed before a reply arrives.
 */
package com.zendavex.cardioconnect.gps.track;

import android.util.SparseArray;

import com.zendavex.cardioconnect.BleOperation;
import com.zendavex.library.utils.ByteUtil;
import com.zendavex.library.utils.DateUtil;
import com.zendavex.library.utils.zhy.L;

import java.util.ArrayList;

public class OnTrackHeadMassDataListener extends BleOperation.OnMassDataListener {
	private static final String TAG = "OnTrackHeadMassDataListener";
	/**
	 * Value the two bytes at offsets 130 and 131 must hold, read little-endian, for a head to be
	 * accepted.
	 */
	public static final int MAGIC_VALID = 0x89AB;
	/**
	 * Packets per track head; the head grouping and the subclass's point data, which starts at
	 * packet key 10, both depend on it.
	 */
	protected static final int TRACK_HEAD_PACKETS = 9;
	@Override
	protected void AllPacketsReceived(SparseArray<byte[]> allPacketsMap) {
		if (isEmptyData(allPacketsMap)) {
			L.i(TAG, "AllPacketsReceived: is empty data----------------");
		} else {
			ArrayList<Byte[]> recordArray = getAllTrackHeadFromPackets(allPacketsMap);
			for(int i=0;i<recordArray.size();i++){
				processOneTrackHead(recordArray.get(i));
			}
		}
	}
	private void processOneTrackHead(Byte[] bytes) {
		TrackHead head = parseTrackHead(bytes);
		if (head == null) {
			L.w("processOneTrackHead: head is null .");
		} else {
			String startTime = head.getCompatStartDateTime();
			int trackIndex = head.getTrackIndex();
			// Tracks are matched by start-time string, so a head whose start time is already
			// stored triggers no read, whatever its index.
			if (TrackBiz.getInstance().isStartTimeExist(startTime) == false) {
				L.i(TAG, "trackIndex=" + trackIndex
						+ " not exist, read it.");
				BleTrackOperation.getInstance().writeCmdOfReadTrack(trackIndex);
			}else{
				L.i(TAG, "trackIndex=" + trackIndex
						+ " already exist, do not read this track data");
			}
		}
	}
	/**
	 * may be multiple track head ,one track head is 9 packets
	 * 
	 * @param allPacketsMap
	 * @return
	 */
	protected ArrayList<Byte[]> getAllTrackHeadFromPackets(
			SparseArray<byte[]> allPacketsMap) {
		ArrayList<Byte[]> recordArray = new ArrayList<Byte[]>();
		// Packet keys start at 1 and each head covers keys i to i+8, so with 18 packets the heads
		// start at keys 1 and 10; the loop stops once i is no longer below the packet count.
		for (int i = 1; i < allPacketsMap.size(); i += TRACK_HEAD_PACKETS) {
			Byte[] oneRecord = getOneTrackHeadFromPackets(allPacketsMap, i);
			recordArray.add(oneRecord);
		}
		return recordArray;
	}
	protected Byte[] getOneTrackHeadFromPackets(SparseArray<byte[]> allPacketsMap, int indexOfPacket) {
		// The end key is inclusive, so start plus 8 spans exactly nine packets.
		return convert2ByteArray(allPacketsMap, indexOfPacket,
				indexOfPacket+TRACK_HEAD_PACKETS -1);
	}
	protected Byte[] getTrackHeadSmallFromPackets(SparseArray<byte[]> allPacketsMap) {
		return convert2ByteArray(allPacketsMap,
				1, 4);
	}
	protected TrackHeadSmall parseTrackHeadSmall(Byte[] headBytes) {
		byte trackIndex = headBytes[0];
		L.i(TAG, "parseTrackHead:trackIndex=" + trackIndex);
		byte[]bytes =removeFirstByteForEvery16Byte(headBytes);
		return getTrackHeadSmall(trackIndex, bytes);
	}
	/**
	 * Unlike parseTrackHeadSmall, this converts the bytes as they are, without
	 * removeFirstByteForEvery16Byte, and sets the track index to 0.
	 */
	protected TrackHeadSmall parseTrackHeadSmallNoTrackNumber(Byte[] headBytes) {
		byte[]bytes =ByteUtil.convertBytes(headBytes);
		return getTrackHeadSmall(0, bytes);
	}

	/**
	 * Needs at least 60 bytes: offsets 0 to 59 hold the start time, point count, meters, kcal,
	 * active seconds, six 16-bit speeds, three heart-rate bytes, mode, steps, ascend, descend and
	 * four targets.
	 */
	private TrackHeadSmall getTrackHeadSmall(int trackIndex, byte[] bytes) {
		int startSecondBy1970 = ByteUtil.getUIntLessEndian(bytes[0], bytes[1], bytes[2], bytes[3]);
		String startTime = DateUtil.getCompatDateTimeStringFromSecondOverY1970(startSecondBy1970);
        L.i(TAG, "parseTrackHead:startTime="+startTime);

		int totalPoint = ByteUtil.getUIntLessEndian(bytes[4], bytes[5], bytes[6], bytes[7]);
		L.d(TAG, "parseTrackHead:totalPoint="+totalPoint);

		int meter = ByteUtil.getUIntLessEndian(bytes[8], bytes[9], bytes[10], bytes[11]);
		L.d(TAG, "parseTrackHead:meter="+meter);

		int kcal = ByteUtil.getUIntLessEndian(bytes[12], bytes[13], bytes[14], bytes[15]);
		L.d(TAG, "parseTrackHead:kcal="+kcal);

		int secActive = ByteUtil.getUIntLessEndian(bytes[16], bytes[17], bytes[18], bytes[19]);
		L.d(TAG, "parseTrackHead:secActive="+secActive);

		float speedMax = ByteUtil.getUIntLessEndian(bytes[20], bytes[21]);
		// Speeds are stored in tenths, so a raw 125 becomes 12.5.
		speedMax *= 0.1;
		L.d(TAG, "parseTrackHead:speedMax="+speedMax);

		float speedMin = ByteUtil.getUIntLessEndian(bytes[22], bytes[23]);
		speedMin *= 0.1;
		L.d(TAG, "parseTrackHead:speedMin="+speedMin);
		
		float speedAvg = ByteUtil.getUIntLessEndian(bytes[24], bytes[25]);
		speedAvg *= 0.1;
		L.d(TAG, "parseTrackHead:speedAvg="+speedAvg);

		float verticalSpeedMax = ByteUtil.getUIntLessEndian(bytes[26], bytes[27]);
		verticalSpeedMax *= 0.1;
		L.d(TAG, "parseTrackHead:verticalSpeedMax="+verticalSpeedMax);

		float verticalSpeedMin = ByteUtil.getUIntLessEndian(bytes[28], bytes[29]);
		verticalSpeedMin *= 0.1;
		L.d(TAG, "parseTrackHead:verticalSpeedMin="+verticalSpeedMin);
		
		float verticalSpeedAvg = ByteUtil.getUIntLessEndian(bytes[30], bytes[31]);
		verticalSpeedAvg *= 0.1;
		L.d(TAG, "parseTrackHead:verticalSpeedAvg="+verticalSpeedAvg);

		int hrmMax = ByteUtil.getUInt(bytes[32]);
		L.d(TAG, "parseTrackHead:hrmMax="+hrmMax);

		int hrmMin = ByteUtil.getUInt(bytes[33]);
		L.d(TAG, "parseTrackHead:hrmMin="+hrmMin);

		int hrmAvg = ByteUtil.getUInt(bytes[34]);
		L.d(TAG, "parseTrackHead:hrmAvg="+hrmAvg);

		// A mode of 0 is replaced by the pedometer mode later, when OnTrackMassDataListener builds
		// the entity.
		int mode = ByteUtil.getUInt(bytes[35]);
		L.d(TAG, "parseTrackHead:mode="+mode);

		int step = ByteUtil.getUIntLessEndian(bytes[36], bytes[37], bytes[38], bytes[39]);
		L.d(TAG, "parseTrackHead:step="+step);

		float ascend = ByteUtil.getUIntLessEndian(bytes[40], bytes[41], bytes[42], bytes[43]);
		ascend *= 0.1;
		L.d(TAG, "parseTrackHead:ascend="+ascend);

		float descend = ByteUtil.getUIntLessEndian(bytes[44], bytes[45], bytes[46], bytes[47]);
		descend *= 0.1;
		L.d(TAG, "parseTrackHead:descend="+descend);

		int targetKcal = ByteUtil.getUIntLessEndian(bytes[48], bytes[49]);
		L.d(TAG, "parseTrackHead:targetKcal="+targetKcal);

		int targetKm = ByteUtil.getUIntLessEndian(bytes[50], bytes[51]);
		L.d(TAG, "parseTrackHead:targetKm="+targetKm);

		int targetStep = ByteUtil.getUIntLessEndian(bytes[52], bytes[53], bytes[54], bytes[55]);
		L.d(TAG, "parseTrackHead:targetStep="+targetStep);

		int targetMinute = ByteUtil.getUIntLessEndian(bytes[56], bytes[57], bytes[58], bytes[59]);
		L.d(TAG, "parseTrackHead:targetMinute="+targetMinute);

		TrackHeadSmall headSmall = new TrackHeadSmall();
		headSmall.setMeter(meter);
		headSmall.setKcal(kcal);
		headSmall.setStep(step);
		// The ascend value is stored in the area field and descend in the perimeter field; readers
		// of those fields get these two values.
		headSmall.setArea(ascend);
		headSmall.setCompatStartDateTime(startTime);
		headSmall.setPerimeter(descend);
		headSmall.setPointCount(totalPoint);
		headSmall.setTrackIndex(trackIndex);
		headSmall.setActiveSecond(secActive);
		headSmall.setMode(mode);
		headSmall.setHrmAvg(hrmAvg);
		headSmall.setHrmMax(hrmMax);
		headSmall.setHrmMin(hrmMin);
		headSmall.setSpeedAvg(speedAvg);
		headSmall.setSpeedMax(speedMax);
		headSmall.setSpeedMin(speedMin);

		headSmall.setVerticalSpeedAvg(verticalSpeedAvg);
		headSmall.setVerticalSpeedMax(verticalSpeedMax);
		headSmall.setVerticalSpeedMin(verticalSpeedMin);
		headSmall.setTargetKcal(targetKcal);
		headSmall.setTargetKm(targetKm);
		headSmall.setTargetMinute(targetMinute);
		headSmall.setTargetStep(targetStep);

		return headSmall;
	}

	protected TrackHead  parseTrackHead(Byte[] headBytes) {
		TrackHead head=null;
		// The index is read before removeFirstByteForEvery16Byte and stays a signed byte, so raw
		// values above 127 come out negative.
		byte trackIndex = headBytes[0];
		L.i(TAG, "parseTrackHead:trackIndex=" + trackIndex);

		byte[]bytes =removeFirstByteForEvery16Byte(headBytes);
		// The threshold works out to 9*16-16+4 = 132 bytes.
		if(bytes.length>=TRACK_HEAD_PACKETS*16-16+4){//must reach the magic at bytes 130..131
			head = parseTrackHead(trackIndex, bytes);
		}
		return head;
	}
	private TrackHead parseTrackHead(byte trackIndex, byte[] bytes) {
		TrackHead head=null;

		int magic = ByteUtil.getUIntLessEndian(bytes[130], bytes[131]);
        L.i(TAG, "track head magic=" + ByteUtil.toHexString(magic));

        // A wrong magic yields null, and callers then skip the head without requesting or saving
        // anything.
        if (magic != MAGIC_VALID) {
            L.d(TAG, "track head magic is wrong!");
            return head;
        }

		TrackHeadSmall headSmall=getTrackHeadSmall(trackIndex, bytes);

		int endSecondBy1970 = ByteUtil.getUIntLessEndian(bytes[60], bytes[61], bytes[62], bytes[63]);
		String endTime = DateUtil.getCompatDateTimeStringFromSecondOverY1970(endSecondBy1970);
		L.d(TAG, "parseTrackHead:endTime="+endTime);

		// The title is UTF-16LE text starting at offset 64, before the version field at offsets
		// 128 and 129.
		String title = ByteUtil.bytes2_UTF16LE_String(bytes, 64, 64);
		L.d(TAG, "parseTrackHead:title="+title);

		int version = ByteUtil.getUIntLessEndian(bytes[128], bytes[129]);
		L.d(TAG, "parseTrackHead:version="+version);


		head =new TrackHead();
		head.setTrackHeadSmall(headSmall);
		head.setCompatEndDateTime(endTime);
		head.setMagic(magic);
		head.setTitle(title);
		head.setVersion(version);
		head.setTrackIndex(trackIndex);

		return head;
	}

}
