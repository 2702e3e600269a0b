/*
 * Connects the app to a pedometer over BLE. Enable and read requests become notify and read calls
 * on the shared BleGoogleManager for the UDS and DI services, and write requests become
 * characteristic writes or command packets. Incoming bytes are decoded into TransparentVO,
 * ParameterVO, hour-step or 353-Today data and sent out as LocalBroadcastManager intents or an
 * alert activity. getParameterFromBytes and buildParameterData share one byte layout, with weight
 * and stride scaled by ten. Multi-packet data goes to listener objects whose subclasses call back
 * through the static instance, so an instance must be constructed before packets arrive, and
 * destroy() ends that access.
 */
package com.zendavex.cardioconnect.pedometer;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.SparseIntArray;

import com.zendavex.cardioconnect.BleOperation;
import com.zendavex.cardioconnect.NordicBleUUID;
import com.zendavex.cardioconnect.R;
import com.zendavex.cardioconnect.TitleBarActivity;
import com.zendavex.cardioconnect.gps.track.TrackHeadSmall;
import com.zendavex.cardioconnect.setting.ParameterVO;
import com.zendavex.cardioconnect.setting.SettingConfig;
import com.zendavex.cardioconnect.util.StringUtil;
import com.zendavex.cardioconnect.util.TransparentActivity;
import com.zendavex.library.ble.BleGoogleManager;
import com.zendavex.library.utils.ByteUtil;
import com.zendavex.library.utils.DateUtil;
import com.zendavex.library.utils.zhy.L;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * 蓝牙计步数据操作
 */
public class BlePedoOperation extends BleOperation {
    public static final String BROADCAST_HOUR_STEP = "com.zendavex.cardioconnect.BROADCAST_HOUR_STEP";
    public static final String EXTRA_HOUR_STEP_ARRAY = "com.zendavex.cardioconnect.EXTRA_HOUR_STEP_ARRAY";
    public static final String BROADCAST_TRANSPARENT_CHANGED = "com.zendavex.cardioconnect.BROADCAST_TRANSPARENT_CHANGED";
    public static final String EXTRA_TRANSPARENT_VO = "com.zendavex.cardioconnect.EXTRA_TRANSPARENT_VO";
    public static final String BROADCAST_PARAMETER_CHANGED = "com.zendavex.cardioconnect.BROADCAST_PARAMETER_CHANGED";
    public static final String BROADCAST_PARAMETER_ALERT = "com.zendavex.cardioconnect.BROADCAST_PARAMETER_ALERT";
    public static final String EXTRA_PARAMETER_VO = "com.zendavex.cardioconnect.EXTRA_PARAMETER_VO";
    public static final String BROADCAST_CONNECT_STATE = "com.zendavex.cardioconnect.BROADCAST_CONNECT_STATE";
    public static final String EXTRA_IS_CONNECTED = "com.zendavex.cardioconnect.EXTRA_IS_CONNECTED";
    public static final String BROADCAST_BOND_STATE = "com.zendavex.cardioconnect.BROADCAST_BOND_STATE";
    public static final String EXTRA_IS_BONDED = "com.zendavex.cardioconnect.EXTRA_IS_BONDED";
    public static final String BROADCAST_MASS_DATA_FINISH = "com.zendavex.cardioconnect.BROADCAST_MASS_DATA_FINISH";

    private static final String TAG = "BlePedoOperation";

    /**
     * Holds the most recently constructed object. The constructor sets it and destroy() clears it,
     * and getInstance returns it to listener classes that hold no reference of their own.
     */
    private static BlePedoOperation instance;

    public BlePedoOperation(Context context, BleGoogleManager bleManager) {
        super(context, bleManager);
        instance = this;
    }

    public void destroy() {
        instance = null;
    }

    /**
     * Throws RuntimeException rather than returning null, so a listener callback that arrives
     * before construction or after destroy() fails right here.
     */
    public static BlePedoOperation getInstance() {
        if (instance == null) {
            throw new RuntimeException("Misuse, initialize first.");
        }
        return instance;
    }

    /**
     * One listener object receives every hour-step packet given to onNotifyStepInHour; its
     * AllPacketsReceived override sends the 24-hour broadcast.
     */
    private BleOperation.OnMassDataListener hourStepMassDataListener = new OnHourStepMassDataListener();

    /**
     *  启用每小时步数通知
     */
    public void enableHourStepNotify(boolean isEnable) {
        bleManager.enableNotify(isEnable, NordicBleUUID.UDS_SERVICE_UUID, NordicBleUUID.UDS_CHAR_HOUR_STEP_UUID);
    }

    /**
     * 启用心跳计步参数通知
     */
    public void enableParameterNotify(boolean isEnable) {
        bleManager.enableNotify(isEnable, NordicBleUUID.UDS_SERVICE_UUID, NordicBleUUID.UDS_CHAR_PARAM_UUID);
    }

    /**
     * 启用实时的心跳_计步等数据通知
     */
    public void enableTransparentNotify(boolean isEnable) {
        bleManager.enableNotify(isEnable, NordicBleUUID.UDS_SERVICE_UUID, NordicBleUUID.UDS_CHAR_TRANSPARENT_UUID);
    }

    /**
     * 启用大数据包通知
     */
    public void enableMassDataNotify(boolean isEnable) {
        bleManager.enableNotify(isEnable, NordicBleUUID.UDS_SERVICE_UUID, NordicBleUUID.UDS_CHAR_DATA_UUID);
    }

    /**
     * 读取实时的心跳_计步等数据
     */
    public void readTransparentData() {
        bleManager.readCharacristic(NordicBleUUID.UDS_SERVICE_UUID, NordicBleUUID.UDS_CHAR_TRANSPARENT_UUID);
    }

    /**
     * 读取心跳计步参数
     */
    public void readParameterData() {
        bleManager.readCharacristic(NordicBleUUID.UDS_SERVICE_UUID, NordicBleUUID.UDS_CHAR_PARAM_UUID);
    }

    /**
     * 读取每小时步数
     */
    public void readHourStep() {
        bleManager.readCharacristic(NordicBleUUID.UDS_SERVICE_UUID, NordicBleUUID.UDS_CHAR_HOUR_STEP_UUID);
    }

    /**
     * 读取软件版本号
     */
    public void readDeviceSoftwareVersion() {
        bleManager.readCharacristic(NordicBleUUID.DI_SERVICE_UUID, NordicBleUUID.DI_CHAR_SOFTWARE_VERSION);
    }

    /**
     * 读取制造商数据
     */
    public void readDeviceManufacturer() {
        bleManager.readCharacristic(NordicBleUUID.DI_SERVICE_UUID, NordicBleUUID.DI_CHAR_MANUFACTURER);
    }

    /**
     * 读取model数据
     */
    public void readDeviceModel() {
        bleManager.readCharacristic(NordicBleUUID.DI_SERVICE_UUID, NordicBleUUID.DI_CHAR_MODEL);
    }

    /**
     * 读取硬件数据
     */
    public void readDeviceHardware() {
        bleManager.readCharacristic(NordicBleUUID.DI_SERVICE_UUID, NordicBleUUID.DI_CHAR_HARDWARE);
    }

    /**
     * 同步时间,把时间戳写入到蓝牙
     */
    public void syncTime() {
        Log.i(TAG, "syncTime()");
        long longSecond = DateUtil.getCurrentSecondOverY2k();
        // Narrowing to int keeps the low 32 bits, so any count below 2,147,483,648 keeps its value
        // before it is split into four bytes.
        int second = (int) longSecond;//只写入4个字节时间即可
        L.d(TAG, "set second=" + second + " ,longSecond=" + longSecond);
        byte[] data = ByteUtil.getUINT32Bytes(second);//时间戳只用4个字节即可满足
        // Each byte is masked with 0xff so the log shows values from 0 to 255 instead of negative
        // numbers.
        L.d(TAG, StringUtil.format("set time: byte[0]={0},byte[1]={1},byte[2]={2},byte[3]={3}",
                data[0] & 0xff, data[1] & 0xff, data[2] & 0xff, data[3] & 0xff));
        bleManager.writeCharacristic(data, NordicBleUUID.UDS_SERVICE_UUID, NordicBleUUID.UDS_CHAR_CURRENT_TIME_UUID);
    }

    private int hourStepPacketCount;

    public void clearHourStepCount() {
        hourStepPacketCount = 0;
    }

    /**
     * Counts packets modulo 4: the counter goes 1, 2, 3 and the fourth increment wraps it back to
     * 0.
     */
    private void updateHourStepCount() {
        hourStepPacketCount++;
        if (hourStepPacketCount == 4) {
            hourStepPacketCount = 0;
        }
    }

    /**
     * Passes each raw hour-step packet unchanged to the shared listener; all decoding happens in
     * the listener classes.
     */
    public void onNotifyStepInHour(byte[] value) {
        hourStepMassDataListener.receivedOnePacket(value);
    }

    public static void sendHourStepBroadcast(Context context, SparseIntArray hourStepDict) {
        // There are always 24 slots, indexed by hour. SparseIntArray.get returns 0 for a missing
        // key, so an hour with no entry is sent as 0 steps, and keys outside 0-23 are dropped.
        int[] hourSteps = new int[24];
        for (int i = 0; i < 24; i++) {
            hourSteps[i] = hourStepDict.get(i);
        }
        Intent intent = new Intent(BROADCAST_HOUR_STEP);
        intent.putExtra(EXTRA_HOUR_STEP_ARRAY, hourSteps);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Sends TitleBarActivity's sync-request action with no extras; receivers of that action decide
     * what to do.
     */
    public static void sendSyncRequestBroadcast(Context context) {
        Log.d(TAG, "sendSyncRequestBroadcast:");
        Intent intent = new Intent(TitleBarActivity.BROADCAST_REQUEST_SYNC);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void writeCmdOfReadOfflineData() {
        // Queues the request through the base class with a new OnOfflineMassDataListener on every
        // call, so each request gets its own listener.
        writeCmdOfReadMassDataInQueue(1, 2, 0x20, 0,
                new OnOfflineMassDataListener());
    }

    public void onNotifyTransparentData(byte[] value) {
        // The flags byte is at index 5: bit 0 is pedometer, bit 4 sleep and bit 5 heart rate, each
        // shifted down to 0 or 1. For example, 0x21 gives pedo 1, sleep 0, hrm 1. The array needs
        // at least 18 bytes, or the reads below throw ArrayIndexOutOfBoundsException.
        int flags = ByteUtil.getUInt(value[5]);
        int devicePedoState = flags & 0x01;
        int deviceSleepState = (flags & 0x10) >> 4;
        int deviceHrmState = (flags & 0x20) >> 5;
        Log.d(TAG, String.format("onNotifyTransparentData: devicePedoState=%d, sleepState=%d, hrmState=%d", devicePedoState,
                deviceSleepState, deviceHrmState));
        // Today's steps come from bytes 10-13 and today's seconds from bytes 14-17, each combined
        // by getUIntLessEndian. Bytes 0-4 and 6-9 are not read here.
        int devicePedoTodayStep = ByteUtil.getUIntLessEndian(value[10], value[11], value[12], value[13]);
        int devicePedoTodaySecond = ByteUtil.getUIntLessEndian(value[14], value[15], value[16], value[17]);
        Log.d(TAG, String.format("onNotifyTransparentData: devicePedoTodayStep=%d", devicePedoTodayStep));
        Log.d(TAG, String.format("onNotifyTransparentData: devicePedoTodaySecond=%d", devicePedoTodaySecond));

        TransparentVO transparent = new TransparentVO();
        transparent.setHeartRateFlag(deviceHrmState);
        transparent.setPedometerFlag(devicePedoState);
        transparent.setSleepFlag(deviceSleepState);
        transparent.setTodaySecond(devicePedoTodaySecond);
        transparent.setTodayStep(devicePedoTodayStep);
        sendTransparentChangedBroadcast(mContext, transparent);
    }

    public static void sendTransparentChangedBroadcast(Context context, TransparentVO transparent) {
        Intent intent = new Intent(BROADCAST_TRANSPARENT_CHANGED);
        intent.putExtra(EXTRA_TRANSPARENT_VO, transparent);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * When the notified value differs, by ParameterVO.equals, from the parameter SettingConfig
     * holds, it is saved first and then broadcast; an equal value causes neither.
     */
    public void onNotifyPedoParameter(byte[] bytes) {
        ParameterVO parameterVOFromBytes = getParameterFromBytes(bytes);
        if (!SettingConfig.getPedometerParameter().equals(parameterVOFromBytes)) {
            SettingConfig.savePedometerParamter(parameterVOFromBytes);
            sendParameterChangedBroadcast(mContext, parameterVOFromBytes);
        }
    }

    /**
     * Unlike onNotifyPedoParameter, a differing read value is not saved; it only opens the alert
     * activity with the device's values, and an equal value does nothing.
     */
    public void onReadPedoParameter(byte[] bytes) {
        ParameterVO parameterVOFromBytes = getParameterFromBytes(bytes);
        if (!SettingConfig.getPedometerParameter().equals(parameterVOFromBytes)) {
            showParameterAlert(parameterVOFromBytes);
        }
    }

    /**
     * Reads the same layout buildParameterData writes and needs at least 18 bytes: 0 unit (bit 0
     * only), 1 height, 2-3 weight x10, 4-5 stride x10, 6 target type, 7-10 target value, 11 age,
     * 12 gender, 13-14 timezone, 15 heart-rate interval, 16-17 bike perimeter.
     */
    private static ParameterVO getParameterFromBytes(byte[] bytes) {
        int unit = bytes[0] & 1;
        int height = ByteUtil.getUInt(bytes[1]);
        int weight = ByteUtil.getUIntLessEndian(bytes[2], bytes[3]);
        // Integer division drops the tenth: a raw 705 becomes weight 70, and writing it back sends
        // 700, so the fraction is lost on a round trip.
        weight = weight / 10;
        int stride = ByteUtil.getUIntLessEndian(bytes[4], bytes[5]);
        // Same scaling as weight: a raw 723 gives stride 72.
        stride = stride / 10;
        int targetType = ByteUtil.getUInt(bytes[6]);
        int targetValue = ByteUtil.getUIntLessEndian(bytes[7], bytes[8], bytes[9], bytes[10]);
        int age = ByteUtil.getUInt(bytes[11]);
        int gender = ByteUtil.getUInt(bytes[12]);
        int timezone = ByteUtil.getUIntLessEndian(bytes[13], bytes[14]);
        int hrmInterval = ByteUtil.getUInt(bytes[15]);
        int bikePerimeter = ByteUtil.getUIntLessEndian(bytes[16], bytes[17]);
        L.i(TAG, String.format("getParameterFromBytes: from device: pedoUnit=%d,pedoHeight=%d,pedoWeight=%d,pedoStride=%d,"
                        + "pedoTargetType=%d,pedoTargetValue=%d, age=%d, gender=%d, timezone=%d, hrmInterval=%d, bikePerimeter=%d",
                unit, height, weight, stride, targetType, targetValue, age, gender, timezone, hrmInterval, bikePerimeter));

        ParameterVO parameter = new ParameterVO();
        parameter.setUnit(unit);
        parameter.setHeight(height);
        parameter.setWeight(weight);
        parameter.setStride(stride);
        parameter.setTargetType(targetType);
        parameter.setTargetValue(targetValue);
        parameter.setAge(age);
        parameter.setGender(gender);
        parameter.setTimeZone(timezone);
        parameter.setHrmInterval(hrmInterval);
        parameter.setBikePerimeter(bikePerimeter);
        return parameter;
    }

    public static void sendParameterChangedBroadcast(Context context, ParameterVO parameterVO) {
        Intent intent = new Intent(BROADCAST_PARAMETER_CHANGED);
        intent.putExtra(EXTRA_PARAMETER_VO, parameterVO);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void sendShowParameterAlertBroadcast(ParameterVO parameterVO) {
        Intent intent = new Intent(BROADCAST_PARAMETER_ALERT);
        intent.putExtra(EXTRA_PARAMETER_VO, parameterVO);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Always sends the parameter saved in SettingConfig, not a passed-in value, so changes must be
     * saved there before this call for the device to receive them.
     */
    public void saveParameter2Device() {
        ParameterVO parameterVO = SettingConfig.getPedometerParameter();
        byte[] value = buildParameterData(parameterVO);
        bleManager.writeCharacristic(value, NordicBleUUID.UDS_SERVICE_UUID, NordicBleUUID.UDS_CHAR_PARAM_UUID);
    }

    private static byte[] buildParameterData(ParameterVO parameterVO) {
        // The array has twenty bytes but only 0-17 are filled, so bytes 18 and 19 stay zero.
        byte[] data = new byte[20];
        data[0] = ByteUtil.getUINT8Byte(parameterVO.getUnit());
        data[1] = (byte)parameterVO.getHeight();
        // Weight goes out in tenths: 70 becomes 700 before it is split into two bytes.
        byte[] bytes = ByteUtil.getUINT16Bytes(parameterVO.getWeight() * 10);
        data[2] = bytes[0];
        data[3] = bytes[1];
        int stride = parameterVO.getStride() ;
        // For a 353 device, the stored stride is replaced by one computed from height. A 175 male
        // gives (int)(175*0.415)=72, and any gender other than GENDER_MALE at 160 gives
        // (int)(160*0.413)=66; these are then sent as 720 or 660.
        if (SettingConfig.isDevice353()) {
            if (parameterVO.getGender() == SettingConfig.GENDER_MALE) {
                stride = (int)(parameterVO.getHeight() * 0.415);
            } else {
                stride = (int)(parameterVO.getHeight() * 0.413);
            }
        }
        bytes = ByteUtil.getUINT16Bytes(stride * 10);
        data[4] = bytes[0];
        data[5] = bytes[1];
        data[6] = (byte)parameterVO.getTargetType();
        bytes = ByteUtil.getUINT32Bytes(parameterVO.getTargetValue());
        data[7] = bytes[0];
        data[8] = bytes[1];
        data[9] = bytes[2];
        data[10] = bytes[3];
        data[11] = ByteUtil.getUINT8Byte(parameterVO.getAge());
        data[12] = ByteUtil.getUINT8Byte(parameterVO.getGender());
        bytes = ByteUtil.getUINT16Bytes(parameterVO.getTimeZone());
        data[13] = bytes[0];
        data[14] = bytes[1];
        data[15] = ByteUtil.getUINT8Byte(parameterVO.getHrmInterval());
        bytes = ByteUtil.getUINT16Bytes(parameterVO.getBikePerimeter());
        data[16] = bytes[0];
        data[17] = bytes[1];
        return data;
    }

    /**
     * These static senders take an explicit context, so they work without an instance, unlike the
     * methods that use mContext.
     */
    public static void sendConnectStateChangedBroadcast(Context context, boolean isConnected) {
        Intent intent = new Intent(BROADCAST_CONNECT_STATE);
        intent.putExtra(EXTRA_IS_CONNECTED, isConnected);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendBondStateChangedBroadcast(Context context, boolean isBonded) {
        Intent intent = new Intent(BROADCAST_BOND_STATE);
        intent.putExtra(EXTRA_IS_BONDED, isBonded);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendMassDataFinishBroadcast(Context context) {
        Intent intent = new Intent(BROADCAST_MASS_DATA_FINISH);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required by Android when startActivity is called on a context that
     * is not an Activity.
     */
    public void showParameterAlert(ParameterVO parameterVO) {
        Intent intent = new Intent(mContext, TransparentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("flag", 2);
        intent.putExtra(BlePedoOperation.EXTRA_PARAMETER_VO, parameterVO);
        mContext.startActivity(intent);
    }

    public void writeCmdOfDfu() {
        writeCmd(2,2,1,0x17);
    }

    /**
     * The total name budget in UTF-8 bytes, split into a first packet of up to NAME1_MAX_LENGTH
     * bytes and a second packet holding at most the remaining 12.
     */
    private final int NAME_MAX_LENGTH = 30;
    private final int NAME1_MAX_LENGTH = 18;
    /**
     * 写入修改的设备名称
     * @return 最终产生的device name
     */
    public String writeCmdOfChangeName(String deviceName) {
        byte[] utf8Bytes;
        // Returned as is only if UTF-8 encoding throws; otherwise the result is the name as
        // actually sent, possibly shortened.
        String result = mContext.getString(R.string.na);
        try {
            utf8Bytes = deviceName.getBytes("UTF-8");
            if (utf8Bytes.length > NAME_MAX_LENGTH) {
                // The cut backs off to the start of a character, so no character is split.
                int end = NAME_MAX_LENGTH;
                // utf8Bytes[end] is the first byte cut off, and index 30 exists because the length
                // is over 30. A byte of the form 10xxxxxx continues a character that started
                // earlier. Example: 29 ASCII bytes followed by a 3-byte character at 29-31 stop at
                // end 29, so 29 bytes are kept.
                while ((utf8Bytes[end] & 0xC0) == 0x80) {
                    end--;
                }
                utf8Bytes = Arrays.copyOf(utf8Bytes, end);
            }
            // Decoding the kept bytes gives back the exact string the packets below carry.
            result = new String(utf8Bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return result;
        }
        // Both packets are always sent. A short name goes whole in type 4 followed by a type 5
        // packet of length 0; a longer one sends bytes 0-17, then byte 18 onward, so 25 bytes
        // split into 18 + 7.
        if (utf8Bytes.length <= NAME1_MAX_LENGTH) {
            writeCmdOfChangeName(4, utf8Bytes);
            writeCmdOfChangeName(5, new byte[0]);
        } else {
            writeCmdOfChangeName(4, Arrays.copyOf(utf8Bytes, NAME1_MAX_LENGTH));
            writeCmdOfChangeName(5, Arrays.copyOfRange(utf8Bytes, NAME1_MAX_LENGTH, utf8Bytes.length));
        }
        return result;
    }

    /**
     * 修改设备名.
     * @param cmdType 只能是4或者5,分别代表前18个字节和后12个字节,每个包最多只能写18字节
     */
    private void writeCmdOfChangeName(int cmdType, byte[] nameData) {
        // A type other than 4 or 5, or a payload that is null or over 18 bytes, is only logged,
        // and nothing is written.
        if (cmdType != 4 && cmdType != 5) {
            Log.e(TAG, "writeCmdOfChangeName: cmdType invalid !");
        } else if (nameData == null || nameData.length > NAME1_MAX_LENGTH) {
            Log.e(TAG, "writeCmdOfChangeName: nameData invalid !");
        } else {
            // Packet layout: byte 0 is the type, byte 1 the payload length, and bytes 2-19 the
            // zero-padded payload, which is exactly NAME1_MAX_LENGTH slots. For a 7-byte payload,
            // bytes 2-8 hold it and bytes 9-19 are 0.
            byte[] cmd = new byte[20];
            cmd[0] = (byte) (cmdType);
            cmd[1] = (byte) nameData.length;//name长度
            for (int i = 2; i < 20; i++) {
                if (i -2 < nameData.length) {
                    cmd[i] = nameData[i - 2];
                } else {
                    cmd[i] = 0;
                }
            }
            Log.d(TAG, "writeCmdOfChangeName: cmd=" + ByteUtil.toHexString(cmd));
            writeCmd(cmd);
        }
    }

    public BluetoothDevice getConnectedDevice() {
        return bleManager.getConnectedDevice();
    }

    /**
     * 启用353_Today的通知
     */
    public void enable353TodayNotify(boolean isEnable) {
        // Makes exactly the same enableNotify call as enableHourStepNotify, so turning either one
        // on or off affects both.
        bleManager.enableNotify(isEnable, NordicBleUUID.UDS_SERVICE_UUID, NordicBleUUID.UDS_CHAR_HOUR_STEP_UUID);
    }

    /**
     * 读353_Today数据
     */
    public void read353Today() {
        // Issues the same read as readHourStep; the caller decides whether the reply goes to
        // onNotifyStepInHour or onNotify353Today.
        bleManager.readCharacristic(NordicBleUUID.UDS_SERVICE_UUID, NordicBleUUID.UDS_CHAR_HOUR_STEP_UUID);
    }

    private int pedo353TodayPacketCount;
    /**
     * One shared listener receives every 353-Today packet passed to onNotify353Today.
     */
    private BleOperation.OnMassDataListener pedo353TodayMassDataListener = new On353TodayMassDataListener();
    /**
     * Wraps after four increments, the same way updateHourStepCount does.
     */
    private void update353TodayCount() {
        pedo353TodayPacketCount++;
        if (pedo353TodayPacketCount == 4) {
            pedo353TodayPacketCount = 0;
        }
    }

    /**通知353_today的数据;因与hour步的特征值相同，所以此处可不用判断为何种类型包*/
    public void onNotify353Today(byte[] value) {
        pedo353TodayMassDataListener.receivedOnePacket(value);
    }

    public static final String BROADCAST_353_TODAY = "BROADCAST_353_TODAY";
    public static final String EXTRA_353_TODAY_HEAD = "EXTRA_353_TODAY_HEAD";
    /**
     * Called from On353TodayMassDataListener through getInstance, and broadcasts on this object's
     * mContext.
     */
    public void send353TodayBroadcast(TrackHeadSmall head) {
        Intent intent = new Intent(BROADCAST_353_TODAY);
        intent.putExtra(EXTRA_353_TODAY_HEAD, head);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }
}
