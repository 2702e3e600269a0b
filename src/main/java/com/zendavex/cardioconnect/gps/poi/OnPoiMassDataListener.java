/*
 * Handles the device's reply to a POI read. Once every packet has arrived, it joins them and
 * separates the per-record index bytes from the payload. It walks the payload in 90-byte steps and
 * decodes each record, then saves it through PoiBiz, which drops start times already stored.
 * Finally it publishes the index and start-time arrays to the application. BlePoiOperation uses
 * them to match POIs it writes and to enforce its 50-entry limit.
 */
package com.zendavex.cardioconnect.gps.poi;

import android.util.SparseArray;

import com.zendavex.cardioconnect.BleOperation;
import com.zendavex.cardioconnect.BleSportsApplication;
import com.zendavex.cardioconnect.db.PoiEntity;
import com.zendavex.cardioconnect.db.SyncEntity;
import com.zendavex.library.utils.ByteUtil;
import com.zendavex.library.utils.DateUtil;
import com.zendavex.library.utils.Guid;
import com.zendavex.library.utils.zhy.L;

import java.util.ArrayList;
import java.util.List;

/**
 * 大数据传输专用的BLE Callback
 */
public class OnPoiMassDataListener extends BleOperation.OnMassDataListener {

	private static final String TAG = OnPoiMassDataListener.class.getSimpleName();

	@Override
	protected void AllPacketsReceived(SparseArray<byte[]> allPacketsMap) {
		// Empty replies leave the application's previous index and start-time arrays unchanged.
		if (isEmptyData(allPacketsMap)) {
			L.i(TAG, "AllPacketsReceived: is empty data----------------");
		} else {
			Byte[] poiBytes = getAllPoiData(allPacketsMap);
			parsePoiData(poiBytes);
		}
	}

	private void parsePoiData(Byte[] poiBytes) {
		Byte[] indexArray = getDataIndexForEvery16Byte(poiBytes);
		byte[] recordBytes = removeFirstByteForEvery16Byte(poiBytes);

		List<String> compatDateTimeStartList = new ArrayList<String>();

		// pos < length - 86 keeps the last byte read (pos + 85) in bounds. Example: a 180-byte
		// payload yields records at 0 and 90.
		for (int pos = 0; pos < recordBytes.length - 86; pos = pos + 90) {

			int startTime = ByteUtil.getUIntLessEndian(recordBytes[pos],
					recordBytes[pos + 1], recordBytes[pos + 2],
					recordBytes[pos + 3]);
			String compatDateTimeStart = DateUtil.getCompatDateTimeStringFromSecondOverY1970(startTime);
			// 对应BlePoiOperation.getPoiIndexByStartTime(...)函数，用于获取所有POI的信息时，保存所有已经获取的poi的startTime
			L.i("parsePoiData:startTime=" + compatDateTimeStart);
			// Added before the magic check, so a rejected record still holds its slot, keeping
			// this list aligned position by position with indexArray.
			compatDateTimeStartList.add(compatDateTimeStart);

			int checkCode = ByteUtil.getUIntLessEndian(recordBytes[pos + 84],
					recordBytes[pos + 85]);
			if (checkCode != BlePoiOperation.MAGIC) {
				L.e(TAG, "parsePoiData: poi magic is " + ByteUtil.toHexString(checkCode)
						+ ", expected=" + ByteUtil.toHexString(BlePoiOperation.MAGIC));
				// A record with a bad magic is not saved, but its start time stays in the
				// published array.
				continue;
			}
			int titleOffset = 4;
			int titlePos = pos + titleOffset;
			// The title is decoded as UTF-16LE across the full 64-byte field starting at offset 4.
			String title = ByteUtil.bytes2_UTF16LE_String(recordBytes, titlePos,
					64);
			L.d(TAG, "parsePoiData: poi title=" + title);
			int versionPos = titleOffset + 64;
			int version = ByteUtil.getUIntLessEndian(recordBytes[pos + versionPos],
					recordBytes[pos + versionPos + 1]);
			L.d("parsePoiData: version=" + version);

			int iconPos = versionPos + 2;
			int icon = ByteUtil.getUIntLessEndian(recordBytes[pos + iconPos],
					recordBytes[pos + iconPos + 1]);
			L.d("parsePoiData: icon=" + icon);

			int latPos = iconPos + 2;
			float lat = ByteUtil.getUIntLessEndian(recordBytes[pos + latPos],
					recordBytes[pos + latPos + 1],
					recordBytes[pos + latPos + 2],
					recordBytes[pos + latPos + 3]);
			// The unsigned value is reinterpreted as signed and scaled by 1e-5; for example, a
			// stored 2312345 gives about 23.12345.
			lat = ByteUtil.unsignedToSigned((int) lat, 32) * 1.0E-5f;
			L.d("parsePoiData: lat=" + lat);

			int lonPos = latPos + 4;
			float lng = ByteUtil.getUIntLessEndian(recordBytes[pos + lonPos],
					recordBytes[pos + lonPos + 1],
					recordBytes[pos + lonPos + 2],
					recordBytes[pos + lonPos + 3]);
			lng = ByteUtil.unsignedToSigned((int) lng, 32) * 1.0E-5f;
			L.d("parsePoiData: lng=" + lng);

			int altPos = lonPos + 4;
			float alt = ByteUtil.getUIntLessEndian(recordBytes[pos + altPos],
					recordBytes[pos + altPos + 1],
					recordBytes[pos + altPos + 2],
					recordBytes[pos + altPos + 3]);
			// Tenths back to units: a stored 1000 gives 100.0.
			alt = ByteUtil.unsignedToSigned((int) alt, 32) * 0.1f;
			L.d("parsePoiData: ati=" + alt);

			// Each decoded POI gets a new GUID, is marked not deleted and needs sync. Duplicates
			// by start time are dropped inside savePoiData.
			PoiEntity entity = new PoiEntity();
			entity.setDeleted(SyncEntity.DELETED_NO);// 0表示未删除
			entity.setGuid(Guid.genCompatGuid());
			entity.setSync_status(SyncEntity.SYNC_STATUS_NEEDED);

			entity.setStart(compatDateTimeStart);
			entity.setAti(alt);
			entity.setIcon(icon);
			entity.setLat(lat);
			entity.setLon(lng);
			entity.setName(title);

			PoiBiz.getInstance().savePoiData(entity);
		}
		
		String[] compatDateTimeStartArray = new String[compatDateTimeStartList.size()];
		compatDateTimeStartList.toArray(compatDateTimeStartArray);
		// A mismatch is only logged; both arrays are still published.
		if (indexArray.length != compatDateTimeStartArray.length) {
			L.e(TAG, "parsePoiData: poi count != start time count!!!!!!!!!");
		}
		BleSportsApplication.getInstance().setPoiIndexArray(indexArray);
		BleSportsApplication.getInstance().setPoiStartTimeArray(compatDateTimeStartArray);

	}

	/**
	 * 所有的数据都已经接收完毕，通过该函数，可以重新合并成为一个byte数组
	 */
	private Byte[] getAllPoiData(SparseArray<byte[]> allPacketsMap) {
		// Merges packets using the parent helper, passing 1 and the packet count as its range
		// arguments.
		return convert2ByteArray(allPacketsMap, 1, allPacketsMap.size());
	}

}
