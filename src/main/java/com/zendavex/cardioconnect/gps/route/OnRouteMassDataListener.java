/*
 * Parses the device's reply to a route read: it separates the per-block index bytes from the
 * payload, walks consecutive route records, and saves each record that carries the expected magic
 * through RouteBiz. Every parsed head also adds its start time to a list. At the end the device
 * route indices and start times are stored as two parallel arrays on BleSportsApplication, where
 * BleRouteOperation uses them to find a route's slot and to cap new routes at 50. Coordinates are
 * turned back into the "lat lng," string form that BleRouteOperation splits when writing.
 */
package com.zendavex.cardioconnect.gps.route;

import android.util.SparseArray;

import com.zendavex.cardioconnect.BleOperation;
import com.zendavex.cardioconnect.BleSportsApplication;
import com.zendavex.cardioconnect.db.RouteEntity;
import com.zendavex.cardioconnect.db.SyncEntity;
import com.zendavex.library.utils.ByteUtil;
import com.zendavex.library.utils.DateUtil;
import com.zendavex.library.utils.Guid;
import com.zendavex.library.utils.zhy.L;

import java.util.ArrayList;
import java.util.List;

public class OnRouteMassDataListener extends BleOperation.OnMassDataListener {
    private static final String TAG = "OnRouteMassDataListener";

    @Override
    protected void AllPacketsReceived(SparseArray<byte[]> bytesOfAllPackets) {
        // An empty reply returns before the application arrays are touched, so the arrays from the
        // previous read stay in place.
        if (isEmptyData(bytesOfAllPackets)) {
            L.i(TAG, "AllPacketsReceived: is empty data----------------");
            return;
        }

        parseAllRoute(bytesOfAllPackets);
    }


    private void parseAllRoute(SparseArray<byte[]> allPacketsMap) {
        Byte[] allRouteBytes = convert2ByteArray(allPacketsMap, 1, allPacketsMap.size());
        Byte[] routeIdList = getDataIndexForEvery16Byte(allRouteBytes);
        // Record offsets below count only these payload bytes, with the first byte of each 16-byte
        // block already removed.
        byte[] realRouteData = removeFirstByteForEvery16Byte(allRouteBytes);

        List<String> startDateTimeList = new ArrayList<>();
        int offset = 0;
        // A head is parsed only while more than 76 payload bytes remain after offset.
        while (offset < (realRouteData.length - 76)) {
            RouteHead head = parseRouteHead(realRouteData, offset);
            offset += 76;
            // Stops at the first record whose points would run past the payload; routes saved
            // before it stay saved and the arrays are still stored below. Example: 100 bytes left
            // after the head fit 8 points, so a pointCount of 9 stops here.
            if (head.getPointCount() > (realRouteData.length - offset) / 12) {
                L.e(TAG, "parseAllRoute: point count exceeds route data length, pointCount=" + head.getPointCount());
                break;
            }
            RoutePoint point = parseRoutePoint(realRouteData, offset, head.getPointCount());
            offset += (head.getPointCount() * 12);
            // Example: a 2-point record spans 76 + 24 = 100 bytes from its start before
            // getNexDataIndex moves offset to the next record.
            offset = getNexDataIndex(offset);
            // Added before the magic check, so the start-time array keeps one entry per parsed
            // record even when the record is not saved.
            startDateTimeList.add(head.getStartDateTime());
            if (head.getMagic() != BleRouteOperation.MAGIC) {
                L.w(TAG, "magic is wrong!!!!!11 get magic=" + ByteUtil.toHexString(head.getMagic()) + ", need 0x4567");
            } else {
                RouteEntity entity = buildRoute(head, point);
                // saveRouteData skips a route whose start time is already stored, so reading the
                // same device list twice does not duplicate rows.
                RouteBiz.getInstance().saveRouteData(entity);
            }
        }
        String[] startDateTimeArray = new String[startDateTimeList.size()];
        startDateTimeList.toArray(startDateTimeArray);

        // A count mismatch is only logged; both arrays are stored anyway.
        if (routeIdList.length != startDateTimeArray.length) {
            L.e(TAG, "parseAllRoute: route count != start time count!!!!!!!!!");
        }

        BleSportsApplication.getInstance().setRouteIndexArray(routeIdList);//存手表上的
        BleSportsApplication.getInstance().setRouteStartTimeArray(startDateTimeArray);
    }

    private RouteEntity buildRoute(RouteHead head, RoutePoint point) {
        // Each device route gets a new guid and is marked not deleted and needing sync.
        RouteEntity entity = new RouteEntity();
        entity.setDeleted(SyncEntity.DELETED_NO);
        entity.setGuid(Guid.genCompatGuid());
        entity.setSync_status(SyncEntity.SYNC_STATUS_NEEDED);
        entity.setAltitude_array(point.getAltitudArray());
        entity.setStart(head.getStartDateTime());
        entity.setCoordinate_array(point.getLatLongArray());
        entity.setName(head.getTitle());
        return entity;
    }

    private RouteHead parseRouteHead(byte[] data, int startOffset) {//76B,路径头不变
        int offset = startOffset;
        //1 unsigned int　　　start[UTC] 4B (0-3)
        int start = ByteUtil.getUIntLessEndian(data[offset], data[offset + 1], data[offset + 2], data[offset + 3]);
        String startDateTime = DateUtil.getCompatDateTimeStringFromSecondOverY1970(start);
        L.d(TAG, "startDateTime=" + startDateTime + ", start second=" + start);
        offset += 4;

        //2 unsigned char　　　title[64] 64B (4-67)
        String title = ByteUtil.bytes2_UTF16LE_String(data, offset, 64);
        L.d(TAG, "title=" + title);
        offset += 64;

        //3　unsigned short　　　pointCount 2B  (68-69）
        int pointCount = ByteUtil.getUIntLessEndian(data[offset], data[offset + 1]);
        L.d("TAG,pointCount=" + pointCount);
        offset += 2;

        //4 unsigned short　　　version 2B    (70-71）
        int version = ByteUtil.getUIntLessEndian(data[offset], data[offset + 1]);
        L.d("TAG,version=" + version);
        offset += 2;

        //5 unsigned short　　　rsv  2B    (72-73）
        int rsv = ByteUtil.getUIntLessEndian(data[offset], data[offset + 1]);
        L.d("TAG,rsv=" + rsv);
        offset += 2;

        //6 unsigned short　　　magic  2B    (74-75）
        int magic = ByteUtil.getUIntLessEndian(data[offset], data[offset + 1]);
        L.d("TAG,magic=" + ByteUtil.toHexString(magic));
        offset += 2;

        RouteHead ret = new RouteHead();
        ret.setMagic(magic);
        ret.setPointCount(pointCount);
        ret.setRsv(rsv);
        ret.setStartDateTime(startDateTime);
        ret.setTitle(title);
        ret.setVersion(version);
        return ret;

    }

    private RoutePoint parseRoutePoint(byte[] data, int startOffset, int pointCount) {
        float a;
        StringBuilder latLongStr = new StringBuilder();
        StringBuilder altitudeStr = new StringBuilder();
        for (int i = 0; i < pointCount; i++) {
            // The offset is recomputed from i on every pass, so skipping a zero point before its
            // altitude is read does not shift the following points.
            int offset = startOffset + i * 12;
            //1 latitude 4B
            a = ByteUtil.getUIntLessEndian(data[offset], data[offset + 1], data[offset + 2], data[offset + 3]);
            // The raw 32 bits are read as signed so negative coordinates survive, then scaled by
            // 1e-5: 1111111 gives about 11.11111.
            a = ByteUtil.unsignedToSigned((int) a, 32) * 1e-05F;
            float latitude = a;
            offset += 4;
            //2 longitude 4B
            a = ByteUtil.getUIntLessEndian(data[offset], data[offset + 1], data[offset + 2], data[offset + 3]);
            a = ByteUtil.unsignedToSigned((int) a, 32) * 1e-05F;
            float longitude = a;
            offset += 4;

            //过滤无效点
            if (latitude == 0f && longitude == 0f) {
                L.e(TAG, "latitude and longitude is zero");
                continue;
            }

            //3 altitude 4B
            a = ByteUtil.getUIntLessEndian(data[offset], data[offset + 1], data[offset + 2], data[offset + 3]);
            // Altitude is in tenths: a raw value of 1000 becomes 100.0.
            a = ByteUtil.unsignedToSigned((int) a, 32) * 0.1F;
            float altitude = a;
            offset += 4;


            latLongStr.append(latitude);
            latLongStr.append(RouteBiz.SPACE);
            latLongStr.append(longitude);
            // Every point, including the last, is followed by a comma; String.split in
            // BleRouteOperation drops the trailing empty entry.
            latLongStr.append(RouteBiz.COMMA);


            altitudeStr.append(altitude);
            altitudeStr.append(RouteBiz.COMMA);
        }
        RoutePoint ret = new RoutePoint();
        ret.setAltitudArray(altitudeStr.toString());
        ret.setLatLongArray(latLongStr.toString());
        return ret;

    }
}
