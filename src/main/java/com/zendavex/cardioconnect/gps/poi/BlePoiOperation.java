/*
 * Builds fixed-layout POI records and queues them for writing to the connected device over BLE. It
 * also queues read requests whose replies go to mass-data listeners. The constructor stores the
 * newest instance as a static singleton, which getInstance returns until destroy clears it.
 * Writing a POI first checks the index and start-time arrays that OnPoiMassDataListener stores in
 * the application after a POI read. A known POI reuses its device index, and a new one gets 0xff,
 * so matching only works after the device's list has been read.
 */
package com.zendavex.cardioconnect.gps.poi;

import android.content.Context;

import com.zendavex.cardioconnect.BleSportsApplication;
import com.zendavex.cardioconnect.R;
import com.zendavex.cardioconnect.db.PoiEntity;
import com.zendavex.cardioconnect.gps.BleGpsOperation;
import com.zendavex.cardioconnect.gps.WriteGpsData2Device;
import com.zendavex.cardioconnect.gps.route.OnRouteMassDataListener;
import com.zendavex.library.ble.BleGoogleManager;
import com.zendavex.library.utils.ByteUtil;
import com.zendavex.library.utils.DateUtil;
import com.zendavex.library.utils.zhy.L;
import com.zendavex.library.utils.zhy.T;

public class BlePoiOperation extends BleGpsOperation {

	public static final int MAGIC = 0x0123;
	private static final String TAG = BlePoiOperation.class.getSimpleName();

	private static BlePoiOperation instance = null;

	public BlePoiOperation(Context context, BleGoogleManager bleManager) {
		super(context, bleManager);
		instance = this;
	}

	public void destroy() {
		instance = null;
	}

	public static BlePoiOperation getInstance() {
		if (null == instance) {
			// Thrown when no instance has been constructed yet, or after destroy has cleared it.
			throw new RuntimeException("Misuse, initialize first.");
		}
		return instance;
	}

	public void writeCmdOfReadRoute(int routeIndex) {
		writeCmdOfReadMassDataInQueue(16, 2, 17, routeIndex, new OnRouteMassDataListener());
	}

	@Override
	public void writeOnePacket(int packetAmount, int packetIndex, int dataIndex,
			byte[] dataInPacket) {
		// Every packet written through this operation carries 19 as the third argument of the
		// parent's five-argument form.
		writeOnePacket(packetAmount, packetIndex, 19, dataIndex, dataInPacket);
	}

	public void writePoi2Device(PoiEntity poiEntity) {
		int poiIndex = getPoiIndexByStartTime(poiEntity.getStart());// 已存在返回对应的index，不存在返回255
		// Only new POIs (0xff) are limited: an existing index can still be overwritten when 50 or
		// more are stored. The count comes from the last POI read, not from the database.
		if (0xff == poiIndex
				&& BleSportsApplication.getInstance().getPoiIndexArray().length >= 50) {
			T.showShort(BleSportsApplication.getInstance(), R.string.toast_reach_device_poi_max_count);
			return;
		}
		byte[] data = buildPoiData(poiEntity);
		new WriteGpsData2Device(mContext, this, data, poiIndex).addIntoQueue();
	}

	private byte[] buildPoiData(PoiEntity poiEntity) {
		// Layout of the 86 bytes: start time 4, title 64, version 2, icon 2, lat 4, lon 4, alt 4,
		// magic 2. These are the same offsets OnPoiMassDataListener reads inside each 90-byte
		// step.
		byte[] poiData = new byte[90 - 4];
		int pos = 0;
		int startTime = (int) DateUtil.getSecondOverY1970FromCompatDateTimeString(poiEntity
				.getStart());
		byte[] startTimeByte = ByteUtil.getUINT32Bytes(startTime);
		ByteUtil.copyBytesInto(poiData, pos, startTimeByte);
		pos += 4;

		// pos always advances by 64, so later fields stay at fixed offsets whatever the title's
		// length.
		byte[] titleByte = getTitleBytes(poiEntity.getName());// 总共64个字节
		ByteUtil.copyBytesInto(poiData, pos, titleByte);
		pos += 64;

		int poiByteArrayVersion = 1;
		byte[] byteArrayVersionByte = ByteUtil.getUINT16Bytes(poiByteArrayVersion);
		ByteUtil.copyBytesInto(poiData, pos, byteArrayVersionByte);
		pos += 2;

		byte[] symbolIndexIDByte = ByteUtil.getUINT16Bytes(poiEntity.getIcon());
		ByteUtil.copyBytesInto(poiData, pos, symbolIndexIDByte);
		pos += 2;

		// Coordinates are sent as integers in 1e-5 units, truncated toward zero. For example,
		// 23.123456 becomes about 2312345. Altitude goes in tenths, as the parser reads it.
		float resolution = 1.0E-5f;

		int lat = (int) (poiEntity.getLat() / resolution);
		int lng = (int) (poiEntity.getLon() / resolution);
		// Example: the debug altitude 100.0 becomes 1000. Negative coordinates keep their
		// two's-complement bits, and the parser turns them back to signed.
		int alt = (int) (poiEntity.getAti() * 10);

		byte[] latByte = ByteUtil.getUINT32Bytes(lat);
		ByteUtil.copyBytesInto(poiData, pos, latByte);
		pos += 4;

		byte[] lngByte = ByteUtil.getUINT32Bytes(lng);
		ByteUtil.copyBytesInto(poiData, pos, lngByte);
		pos += 4;

		byte[] altByte = ByteUtil.getUINT32Bytes(alt);
		ByteUtil.copyBytesInto(poiData, pos, altByte);
		pos += 4;

		byte[] magicByte = ByteUtil.getUINT16Bytes(MAGIC);
		// Magic lands at offset 84; the parser skips any record whose two bytes there differ from
		// MAGIC.
		ByteUtil.copyBytesInto(poiData, pos, magicByte);

		return poiData;
	}

	private int getPoiIndexByStartTime(String startTime) {
		String[] compatDateTimeStart = BleSportsApplication.getInstance().getPoiStartTimeArray();
		// If no read has run yet, the array is null, the loop is skipped and 0xff is returned.
		// Matching is exact string equality, and position i in the start-time array must line up
		// with position i in the index array.
		for (int i = 0; null != compatDateTimeStart && i < compatDateTimeStart.length; i++) {
			if (startTime.equals(compatDateTimeStart[i])) {
				int index = BleSportsApplication.getInstance().getPoiIndexArray()[i];
				L.i(TAG, "getPoiIndexByStartTime: poi index exist=" + index);
				return index;
			}
		}
		return 0xff;
	}

	public void writeCmdOfReadPoi(int poiIndex) {
		writeCmdOfReadMassDataInQueue(16, 2, 16, poiIndex, new OnPoiMassDataListener());
	}

	public void writeCmdOfReadPoi() {
		// Passes 0xff, the same value the lookup uses for "no index".
		writeCmdOfReadPoi(0xff);

	}

	/**
	 * Fixed sample values; the start string is in the compact date-time form that the start-time
	 * lookup compares against.
	 */
	public PoiEntity buildDebugEntity() {
		PoiEntity poi = new PoiEntity();
		poi.setLat(23.123456);
		poi.setLon(117.8765);
		poi.setName("test2");
		poi.setIcon(3);
		poi.setAti(100.0);
		poi.setStart("20151023092700");
		return poi;
	}
}
