/*
 * Handles the reply to a single-track read: packets 1 to 9 form the head and packets 10 onward
 * form the points. The head is decoded with the inherited parser. The points are collected into
 * comma-terminated strings. Both are merged into a new TrackEntity that is saved through TrackBiz,
 * but only when the head passes its magic check.
 */
package com.zendavex.cardioconnect.gps.track;

import android.util.SparseArray;

import com.zendavex.cardioconnect.db.SyncEntity;
import com.zendavex.cardioconnect.db.TrackEntity;
import com.zendavex.library.utils.ByteUtil;
import com.zendavex.library.utils.Guid;
import com.zendavex.library.utils.zhy.L;

public class OnTrackMassDataListener extends OnTrackHeadMassDataListener {
	private static final String TAG = "OnTrackMassDataListener";

	@Override
	protected void AllPacketsReceived(SparseArray<byte[]> allPacketsMap) {
		if (isEmptyData(allPacketsMap)) {
			L.i(TAG, "AllPacketsReceived: is empty data----------------");
		} else {
			Byte[] headArray = getTrackHeadArray(allPacketsMap);
			
			TrackHead head=parseTrackHead(headArray);
			
			Byte[] pointArray = getTrackPointArray(allPacketsMap);
			// Points are parsed even when the head turns out null; their result is used only if
			// the head is valid.
			TrackPoint point = parseTrackPoint(pointArray);

			if(head !=null){
				TrackEntity entity=buildTrackEntity(head, point);
				
					TrackBiz.getInstance().saveTrackData(entity);
					
					L.i(TAG, "saved one track ,index=" + head.getTrackIndex() + ", start="
							+ entity.getStart() + ", end=" + entity.getEnd());
			}

		}
	}
	private TrackEntity buildTrackEntity(TrackHead head, TrackPoint point) {
		TrackEntity entity = new TrackEntity();
		entity.setDeleted(SyncEntity.DELETED_NO);
		// Each save gets a fresh guid and is marked as needing sync, so saving the same track
		// again creates a second record.
		entity.setGuid(Guid.genCompatGuid());
		entity.setSync_status(SyncEntity.SYNC_STATUS_NEEDED);
		
		entity.setMeter(head.getMeter());
		entity.setKcal(head.getKcal());
		entity.setArea(head.getArea());
		entity.setCoordinate_array(point.getLatLongArray());
		entity.setAltitude_array(point.getAltitudArray());
		entity.setBpm_array(point.getHrmArray());
		entity.setEnd(head.getCompatEndDateTime());
		entity.setStart(head.getCompatStartDateTime());
		entity.setSpeed_array(point.getSpeedArray());
		entity.setStep(head.getStep());
		entity.setPerimeter(head.getPerimeter());
		// A device mode of 0 is stored as the pedometer mode.
		entity.setMode(head.getMode() != 0 ? head.getMode() : TrackBiz.MODE_PEDOMETER);
		entity.setActive_sec(head.getActiveSecond());
		entity.setSpeed_avg(head.getSpeedAvg());
		entity.setSpeed_max(head.getSpeedMax());
		entity.setSpeed_min(head.getSpeedMin());

		entity.setV_speed_avg(head.getVerticalSpeedAvg());
		entity.setV_speed_max(head.getVerticalSpeedMax());
		entity.setV_speed_min(head.getVerticalSpeedMin());
		entity.setHrm_avg(head.getHrmAvg());
		entity.setHrm_max(head.getHrmMax());
		entity.setHrm_min(head.getHrmMin());

		entity.setTarget_kcal(head.getTargetKcal());
		entity.setTarget_km(head.getTargetKm());
		entity.setTarget_minute(head.getTargetMinute());
		entity.setTarget_step(head.getTargetStep());
		return entity;
	}
	/**
	 * Builds four parallel strings with one entry per accepted point, each followed by a comma,
	 * and latitude and longitude separated by a space, for example "31.12345 121.5,". The strings
	 * are empty if no point is accepted.
	 */
	private TrackPoint parseTrackPoint(Byte[] pointBytes) {
		StringBuilder hrmString = new StringBuilder();
		StringBuilder latLngString = new StringBuilder();
		StringBuilder altitudeString = new StringBuilder();
		StringBuilder speedString = new StringBuilder();

		byte[] bytes = removeFirstByteForEvery16Byte(pointBytes);
		// Only whole 16-byte records are read: with 40 bytes the records at 0 and 16 are parsed
		// and the trailing 8 bytes are ignored.
		for (int i = 0; i <= bytes.length - 16; i += 16) {
			// each point is 16 bytes, ending with a 2-byte magic
			int magic = ByteUtil.getUIntLessEndian(bytes[i + 14], bytes[i + 15]);
			if (magic != TrackPoint.MAGIC_VALID) {
				L.d(TAG,
						"track point magic is wrong! expected:"
								+ ByteUtil.toHexString(TrackPoint.MAGIC_VALID)
								+ ", present:" + ByteUtil.toHexString(magic));
				// Points with a wrong magic, an invalid coordinate marker, or both coordinates
				// zero are dropped from every array, so the four arrays stay aligned.
				continue;
			}
			float lat = ByteUtil.getUIntLessEndian(bytes[i], bytes[i + 1],
					bytes[i + 2], bytes[i + 3]);
			// Coordinates are signed 32-bit values in units of 1e-5. A raw 3112345 becomes
			// 31.12345, and the invalid marker 0xFFFFFFFF becomes -1, giving -0.00001.
			lat = ByteUtil.unsignedToSigned((int) lat, 32) * 0.00001f;
			float lng = ByteUtil.getUIntLessEndian(bytes[i + 4], bytes[i + 5],
					bytes[i + 6], bytes[i + 7]);
			lng = ByteUtil.unsignedToSigned((int) lng, 32) * 0.00001f;
			if (lat == 0xFFFFFFFF * 0.00001f || lng == 0xFFFFFFFF * 0.00001f) {
				L.d(TAG, "latitude or longitude is 0xFF");
				continue;
			} else if (lat == 0 && lng == 0) {
				L.d(TAG, "latitude and longitude is zero");
				continue;
			} else {
				float ati = ByteUtil.getUIntLessEndian(bytes[i + 8],
						bytes[i + 9], bytes[i + 10], bytes[i + 11]);
				// Altitude is signed and stored in tenths, so a raw 1234 becomes 123.4.
				ati = ByteUtil.unsignedToSigned((int) ati, 32) * 0.1f;
				int hrm = ByteUtil.getUInt(bytes[i + 12]);
				int speed = ByteUtil.getUInt(bytes[i + 13]);
				
				hrmString.append(hrm).append(",");
				latLngString.append(lat).append(" ").append(lng).append(",");
				altitudeString.append(ati).append(",");
				speedString.append(speed).append(",");
			}

		}
		TrackPoint point = new TrackPoint();
		point.setAltitudArray(altitudeString.toString());
		point.setHrmArray(hrmString.toString());
		point.setLatLongArray(latLngString.toString());
		point.setSpeedArray(speedString.toString());

		return point;
	}
	private Byte[] getTrackHeadArray(SparseArray<byte[]> allPacketsMap) {
		return getOneTrackHeadFromPackets(allPacketsMap, 1);
	}

	private Byte[] getTrackPointArray(SparseArray<byte[]> allPacketsMap) {
		// Point data runs from the packet after the head, key 10, through the key equal to the
		// packet count.
		return convert2ByteArray(allPacketsMap,
				1 + TRACK_HEAD_PACKETS, allPacketsMap.size());
	}
}
