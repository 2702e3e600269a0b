/*
 * Encodes a stored route into the device's binary route format and queues it for writing, and
 * starts reads of the device's route list. writeRoute2Device first looks up whether the route's
 * start time already has a device slot. That lookup uses the index and start-time arrays that
 * OnRouteMassDataListener stores on BleSportsApplication, so a read should run before a write for
 * the write to find an existing route's slot. It then fills a 76-byte head plus 12 bytes per
 * point, cutting long routes down to 50 points and dropping points at 0,0, and hands the bytes to
 * WriteGpsData2Device.
 */
package com.zendavex.cardioconnect.gps.route;

import android.content.Context;

import com.zendavex.cardioconnect.BleSportsApplication;
import com.zendavex.cardioconnect.R;
import com.zendavex.cardioconnect.db.RouteEntity;
import com.zendavex.cardioconnect.db.SyncEntity;
import com.zendavex.cardioconnect.gps.BleGpsOperation;
import com.zendavex.cardioconnect.gps.WriteGpsData2Device;
import com.zendavex.library.ble.BleGoogleManager;
import com.zendavex.library.utils.ByteUtil;
import com.zendavex.library.utils.DateUtil;
import com.zendavex.library.utils.Guid;
import com.zendavex.library.utils.zhy.L;
import com.zendavex.library.utils.zhy.T;

import java.util.Arrays;

public class BleRouteOperation extends BleGpsOperation {
    /**
     * Set by each constructor call and cleared by destroy; getInstance throws while it is null, so
     * the object must be built with a Context and BleGoogleManager before any static use.
     */
    private static BleRouteOperation instance = null;
    /**
     * Written into every route head, and OnRouteMassDataListener saves only routes whose head
     * carries this value.
     */
    public static final int MAGIC = 0x4567;
    private static final String TAG = "BleRouteOperation";

    public BleRouteOperation(Context context, BleGoogleManager bleGoogleManager) {
        super(context, bleGoogleManager);
        instance = this;
    }

    public void destroy() {
        instance = null;
    }

    public static BleRouteOperation getInstance() {
        if (instance == null) {
            throw new RuntimeException("Misuse, initialize first.");
        }
        return instance;
    }

    public void writeCmdOfReadRoute() {
        // Reads with index 0xff, the same value this class uses for a route that has no device
        // slot.
        writeCmdOfReadRoute(0xff);
    }

    public void writeCmdOfReadRoute(int index) {
        // Each request gets its own new OnRouteMassDataListener.
        writeCmdOfReadMassDataInQueue(16, 2, 17, index, new OnRouteMassDataListener());
    }

    @Override
    public void writeOnePacket(int count, int index, int dataIndex, byte[] bytesOfPacket) {
        // Fills in 17, the same value passed as the third argument of the read command, so route
        // writes and route reads share it.
        writeOnePacket(count, index, 17, dataIndex, bytesOfPacket);
    }

    /*
    Data written to the device:
        route head  76B
            unsigned int    start[utc]    4B
            unsigned char   title[64]     64B
            unsigned short  pointCount    2B
            unsigned short  version       2B
            unsigned short  rsv           2B
            unsigned short  magic         2B 0x4567
        route points, 12B each
            int latitude    4B
            int longitude   4B
            int altitude    4B always 0
    */
    public void writeRoute2Device(RouteEntity route) {
        // 0xff means the start time was not found among the routes last read from the device.
        int routeIndex = getRouteIndexByStartTime(route.getStart());//路径存的idx

        // A new route is refused once the list read earlier holds 50 or more routes; a route
        // already on the device is passed on with its existing index regardless of that count.
        if (0xff == routeIndex && BleSportsApplication.getInstance().getRouteIndexArray().length >= 50) {
            T.showShort(BleSportsApplication.getInstance(), R.string.toast_reach_device_route_max_count);
            return;
        }

        // Points are "lat lng" pairs joined by commas. String.split drops a trailing comma's empty
        // element. An empty string still gives one empty element, and Float.parseFloat rejects that
        // with NumberFormatException.
        String[] pointArray = route.getCoordinate_array().split(",");
        int expectPointCount = pointArray.length;
        int dataLen = getDataLength(expectPointCount);
        // Sized for every input point; skipped points leave unused space that is cut off after the
        // head is built.
        byte[] data = new byte[dataLen];
        int realPointCount = buildRoutePointData(data, pointArray);
        // The head is written after the points because its pointCount field needs the number of
        // points actually encoded, which is only known here.
        buildRouteHeadData(data, route, realPointCount);//destData, sourceData, sourceData

        // Example: 3 input points with one at 0,0 give a 112-byte buffer trimmed to 76 + 24 = 100
        // bytes.
        data = Arrays.copyOfRange(data, 0, getDataLength(realPointCount));
        new WriteGpsData2Device(
                mContext,this,
                data, routeIndex
        ).addIntoQueue();
    }

    private int getDataLength(int pointCount) {
        return 76 + (12 * pointCount);//1 point for 12bytes
    }

    private int getRouteIndexByStartTime(String startDateTime) {
        L.i(TAG, "getRouteIndexByStartTime: startTime=" + startDateTime);
        int ret = 0xff;//not found on device
        String[] startTimeArray = BleSportsApplication.getInstance().getRouteStartTimeArray();
        for (int i = 0; startTimeArray != null && i < startTimeArray.length; i++) {
            L.d(TAG, "getRouteIndexByStartTime: startTimeArray[" + i + "]=" + startTimeArray[i]);
            if (startDateTime.equals(startTimeArray[i])) {
                // Relies on the index array being parallel to the start-time array, which holds
                // when both come from the same parseAllRoute run.
                ret = BleSportsApplication.getInstance().getRouteIndexArray()[i].byteValue();
                L.i(TAG, "getRouteIndexByStartTime: route index exist=" + ret);
                return ret;
            }
        }
        return ret;
    }

    /**
     * Fills bytes 0 to 75 in field order; the offsets must match parseRouteHead in
     * OnRouteMassDataListener, which reads the same six fields back.
     */
    private void buildRouteHeadData(byte[] data, RouteEntity route, int pointCount) {
        byte[] titleBytes = getTitleBytes(route);
        int start = getStartSecond(route);
        int version = getVersion(route);
        int rsv = getRsv(route);
        int magic = getMagic(route);
        L.e(TAG, "buildRouteHeadData: startTime=" + route.getStart() + ", startSecond=" + start
                + ",routePointCount=" + pointCount
                + ", version=" + version + ", rsv=" + rsv
                + ", magic=" + ByteUtil.toHexString(magic));
        int offset = 0;

        //1  unsigned int start[UTC] 4Byte
        byte[] fieldBytes = ByteUtil.getUINT32Bytes(start);
        ByteUtil.copyBytesInto(data, offset, fieldBytes);
        offset += 4;

        //2  unsigned char title[64] 64Byte
        fieldBytes = titleBytes;
        ByteUtil.copyBytesInto(data, offset, fieldBytes);
        offset += 64;

        //3 unsigned short　　　pointCount 2B
        fieldBytes = ByteUtil.getUINT16Bytes(pointCount);
        ByteUtil.copyBytesInto(data, offset, fieldBytes);
        offset += 2;

        //4 unsigned short　　　version 2B
        fieldBytes = ByteUtil.getUINT16Bytes(version);
        ByteUtil.copyBytesInto(data, offset, fieldBytes);
        offset += 2;

        //5 unsigned short　　　rsv  2B
        fieldBytes = ByteUtil.getUINT16Bytes(rsv);
        ByteUtil.copyBytesInto(data, offset, fieldBytes);
        offset += 2;

        //6 unsigned short　　　magic  2B  0x4567
        fieldBytes = ByteUtil.getUINT16Bytes(magic);
        ByteUtil.copyBytesInto(data, offset, fieldBytes);
    }

    private int buildRoutePointData(byte[] data, String[] pointArray) {
        // Points start right after the 76-byte head.
        int offset = 76;//always the same

        int pointCount = pointArray.length;
        int guide = 0;
        int realPointCount = 0;
        // For N above 50, step is N/50 rounded up, and indices that are not a multiple of step are
        // dropped until N minus 50 points are gone, so exactly 50 remain before zero filtering.
        // Example: N = 120 gives step 3; indices 1, 2, 4, 5 and so on are dropped until guide
        // reaches 70 at index 104, then 105 to 119 are all kept, giving 36 + 14 = 50. With 50 or
        // fewer points step is 1 and nothing is dropped.
        for (int i = 0; i < pointCount; i++) {
            int step = 0;
            if ((pointCount % 50) == 0) {
                step = pointCount / 50;
            } else {
                step = pointCount / 50 + 1;
            }
            //i%50 保证存进手表50个点位
            if (i % step != 0 && (guide + 50) < pointCount) {//keep removing only while at least 50 points remain
                guide++;
                L.i(TAG, "buildRoutePointData: too much point ,remove 1 point  ......");
                continue;
            }

            // Each entry must be "lat lng" split by one space; an entry without a space throws
            // ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException.
            String[] oneStringArray = pointArray[i].split(" ");
            float a = Float.parseFloat(oneStringArray[0]);
            // Degrees are scaled to units of 1e-5 degree and truncated toward zero by the cast, so
            // 11.11111 becomes about 1111111 within float precision.
            a = a / 1e-05F;
            int latitude = (int)a;

            a = Float.parseFloat(oneStringArray[1]);
            a = a / 1e-05F;
            int longitude = (int)a;

            // A point at exactly 0,0 is dropped and not counted, and the reading side drops such
            // points too.
            if (latitude == 0 && longitude == 0) {
                L.i(TAG, "buildRoutePointData: lat and lng is zero......");
                continue;
            }

            //no altitude data, always 0
            int altitude = 0;

            //1  latitude    4Byte
            // 真实坐标/1e-5 +2^32(设置无符号) 类似补码
            byte[] fieldBytes = ByteUtil.getUINT32Bytes(latitude);
            ByteUtil.copyBytesInto(data, offset, fieldBytes);
            offset += 4;

            fieldBytes = ByteUtil.getUINT32Bytes(longitude);
            ByteUtil.copyBytesInto(data, offset, fieldBytes);
            offset += 4;

            fieldBytes = ByteUtil.getUINT32Bytes(altitude);
            ByteUtil.copyBytesInto(data, offset, fieldBytes);
            offset += 4;
            realPointCount++;
        }
        L.i(TAG, "buildRoutePointData: real point count=" + realPointCount);
        return realPointCount;
    }

    private int getMagic(RouteEntity route) {
        return MAGIC;
    }

    /**
     * rsv is always written as 2 and version as 1; the reading side parses both into RouteHead but
     * does not check them.
     */
    private int getRsv(RouteEntity route) {
        return 2;
    }

    private int getVersion(RouteEntity route) {
        return 1;
    }

    private int getStartSecond(RouteEntity route) {
        // The start string is turned into seconds since 1970 and narrowed to int for the 4-byte
        // start field.
        return (int) DateUtil.getSecondOverY1970FromCompatDateTimeString(route.getStart());
    }

    private byte[] getTitleBytes(RouteEntity route) {
        return getTitleBytes(route.getName());
    }

    //just for debug
    public RouteEntity buildDebugEntity() {
        // Two points and a start time of now, so a write takes a new slot unless the device
        // already lists that exact start time.
        RouteEntity ret = new RouteEntity();
        ret.setCoordinate_array("11.11111 120.123456,20.00001 121.00001");
        ret.setName("AAAA");
        ret.setStart(DateUtil.getCurrentCompatDateTimeString());
        ret.setAltitude_array("100,200");
        ret.setDeleted(SyncEntity.DELETED_NO);
        ret.setGuid(Guid.genCompatGuid());
        ret.setSync_status(SyncEntity.SYNC_STATUS_NEEDED);
        return ret;
    }

}
