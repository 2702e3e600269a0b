/*
 * Keeps one BLE connection to a band and routes each GATT callback by UUID to the feature
 * operation objects, which all share bleManager. After a connect, onServicesDiscovered either
 * writes the link-loss level on a band that is already bonded or starts bonding; both paths reach
 * doBonded, which saves the band, reads the time and device information, and lets the model read
 * pick the per-type sync. The service also hosts immediate-alert and link-loss services as a GATT
 * server. mHandler moves work onto the main thread. A disconnect or error closes GATT and stops
 * the service.
 */
package com.zendavex.cardioconnect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.zendavex.cardioconnect.antilost.AntiLostConfig;
import com.zendavex.cardioconnect.antilost.BleAntiLostOperation;
import com.zendavex.cardioconnect.gps.poi.BlePoiOperation;
import com.zendavex.cardioconnect.gps.route.BleRouteOperation;
import com.zendavex.cardioconnect.gps.track.BleTrackOperation;
import com.zendavex.cardioconnect.hrm.BleHrmOperation;
import com.zendavex.cardioconnect.pedometer.BlePedoOperation;
import com.zendavex.cardioconnect.phone.BlePhoneOperation;
import com.zendavex.cardioconnect.setting.SettingConfig;
import com.zendavex.library.ble.BleGoogleManager;
import com.zendavex.library.ble.BleScanner;
import com.zendavex.library.ble.BleService;
import com.zendavex.library.ble.StandardBleUUID;
import com.zendavex.library.utils.zhy.L;

import java.util.UUID;

/**
 * @description "运动"的Service
 */
public class BleSportsService extends BleService {

    /**
     * Sent over LocalBroadcastManager once the software version characteristic is read; the
     * version string is carried under EXTRA_FIRMWARE_VERSION.
     */
    public static final String BROADCAST_FIRMWARE_VERSION_READED = "com.zendavex.cardioconnect.BROADCAST_FIRMWARE_VERSION_READED";
    public static final String EXTRA_FIRMWARE_VERSION = "com.zendavex.cardioconnect.EXTRA_FIRMWARE_VERSION";

    /**
     * sendDfuFoundBroadcast puts the BluetoothDevice under EXTRA_DFU_DEVICE as a Parcelable extra.
     */
    public static final String BROADCAST_DFU_FOUND = "com.zendavex.cardioconnect.BROADCAST_DFU_FOUND";
    public static final String EXTRA_DFU_DEVICE = "com.zendavex.cardioconnect.EXTRA_DFU_DEVICE";

    /**
     * Carries no extras; it is sent only when the model read from the band moves the stored type
     * between 353 and a non-353 type.
     */
    public static final String BROADCAST_MAIN_PAGE_SHOULD_CHANGE = "BROADCAST_MAIN_PAGE_SHOULD_CHANGE";

    private static final String TAG = "BleSportsService ";

    /**
     * Created in onCreate after super.onCreate(), so bleManager already exists when each one is
     * built.
     */
    private BleAntiLostOperation antiLostOperation;
    private BlePedoOperation pedoOperation;
    private BleHrmOperation hrmOperation;
    private BlePhoneOperation phoneOperation;
    private BleTrackOperation trackOperation;
    private BleRouteOperation routeOperation;
    private BlePoiOperation poiOperation;

    /**
     * Posted runnables run on the main thread whatever thread the callback came from; it is
     * cleared in onDestroy.
     */
    private Handler mHandler;

    /**
     * Only compared with the current listener so that a log line is written when the application
     * switches listener.
     */
    private BleOperation.OnMassDataListener lastMassDataListener;

    @Override
    public void onCreate() {
        Log.e(TAG, "onCreate()");
        super.onCreate();

        mHandler = new Handler(getApplicationContext().getMainLooper());

        // All operations share the one bleManager, so they act on the same connection.
        pedoOperation = new BlePedoOperation(this, bleManager);
        hrmOperation = new BleHrmOperation(this, bleManager);
        antiLostOperation = new BleAntiLostOperation(this, bleManager);
        phoneOperation = new BlePhoneOperation(this, bleManager);
        trackOperation = new BleTrackOperation(this, bleManager);
        routeOperation = new BleRouteOperation(this, bleManager);
        poiOperation = new BlePoiOperation(this, bleManager);
    }

    /**
     * 外层调用startService()时会回调本方法
     *
     * @deprecated 使用onStartCommand(Intent intent, int flags, int startId)
     */
    @Deprecated
    @Override
    public void onStart(Intent intent, int startId) {
        Log.i(TAG, "onStart()");
        super.onStart(intent, startId);
    }

    @Override
    protected BleGoogleManager initializeManager() {
        return new BleGoogleManager(this, true);
    }

    @Override
    public void onDestroy() {
        L.e(TAG, "onDestroy");
        // Drops the pending sync runnables and the delayed bond handling so that none of them runs
        // against a destroyed service.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void sendFirmwareVersionReadedBroadcast(String firmware) {
        final Intent broadcast = new Intent(BROADCAST_FIRMWARE_VERSION_READED);
        broadcast.putExtra(EXTRA_FIRMWARE_VERSION, firmware);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    @Override
    public void onCharacteristicRead(UUID characUUID, byte[] data) {
        Log.d(TAG, "onCharacteristicRead uuid=" + characUUID);
        // Reads are routed by characteristic UUID. A read of the transparent or the hour-step
        // characteristic goes to the same handler as its notifications.
        if (NordicBleUUID.UDS_CHAR_PARAM_UUID.equals(characUUID)) {
            pedoOperation.onReadPedoParameter(data);
        } else if (NordicBleUUID.UDS_CHAR_TRANSPARENT_UUID.equals(characUUID)) {
            pedoOperation.onNotifyTransparentData(data);
        } else if (NordicBleUUID.UDS_CHAR_HOUR_STEP_UUID.equals(characUUID)) {
            // Reusing onCharacteristicChanged keeps the choice between 353 and other device types
            // in one place.
            onCharacteristicChanged(characUUID, data);
        } else if (NordicBleUUID.DI_CHAR_SOFTWARE_VERSION.equals(characUUID)) {
            // The raw bytes are turned into a string with the platform default charset, and any
            // padding bytes stay in the string.
            String firmware = new String(data);
            Log.i(TAG, "software version=" + firmware);
            BleSportsApplication.getInstance().setDeviceSoftwareVersion(firmware);
            // The version is kept both on the application singleton for this session and in
            // SettingConfig.
            SettingConfig.saveFirmware(firmware);
            //软件版本读取后通知界面刷新
            sendFirmwareVersionReadedBroadcast(firmware);
        } else if (NordicBleUUID.DI_CHAR_HARDWARE.equals(characUUID)) {
            String hardware = new String(data);
            Log.i(TAG, "hardware version=" + hardware);
            BleSportsApplication.getInstance().setDeviceHardware(hardware);
        } else if (NordicBleUUID.DI_CHAR_MANUFACTURER.equals(characUUID)) {
            String manufacturer = new String(data);
            Log.i(TAG, "manufacturer=" + manufacturer);
            BleSportsApplication.getInstance().setDeviceManufacturer(manufacturer);
        } else if (NordicBleUUID.DI_CHAR_MODEL.equals(characUUID)) {
            String model = new String(data);
            Log.i(TAG, "model=" + model);
            BleSportsApplication.getInstance().setDeviceModel(model);
            // The model reply is what moves the sync forward: saveDeviceType stores the type and
            // then posts the per-type sync.
            saveDeviceType(model);
        }
    }

    @Override
    public void onCharacteristicChanged(UUID characUUID, byte[] data) {
        Log.d(TAG, "onCharacteristicChanged: uuid=" + characUUID);
        if (NordicBleUUID.UDS_CHAR_PARAM_UUID.equals(characUUID)) {
            pedoOperation.onNotifyPedoParameter(data);
        } else if (NordicBleUUID.UDS_CHAR_TRANSPARENT_UUID.equals(characUUID)) {
            pedoOperation.onNotifyTransparentData(data);
        } else if (NordicBleUUID.UDS_CHAR_DATA_UUID.equals(characUUID)) {
            // The receiver is whatever listener the application holds when the packet arrives, so
            // it can change from one packet to the next.
            BleOperation.OnMassDataListener massDataListener = BleSportsApplication.getInstance().getNotifyingMassDataListener();
            if (!massDataListener.equals(lastMassDataListener)) {
                //只有切换了不同的接口时才会打印日志
                L.i(TAG, "massData=" + massDataListener);
            }
            lastMassDataListener = massDataListener;
            massDataListener.receivedOnePacket(data);
        } else if (NordicBleUUID.UDS_CHAR_HOUR_STEP_UUID.equals(characUUID)) {
            // The stored device type picks the parser: a 353 goes to onNotify353Today, and any
            // other type, or none, goes to onNotifyStepInHour.
            if (SettingConfig.isDevice353()) {
                pedoOperation.onNotify353Today(data);
            } else {
                pedoOperation.onNotifyStepInHour(data);
            }
        } else if (StandardBleUUID.HRM_CHAR_MEASURE_UUID.equals(characUUID)) {
            hrmOperation.onNotifyBpm(data);
        }
    }

    /**
     * Maps "PD198N" to 198, "PD199N" to 199 and "MG353N" to 353; any other model leaves the stored
     * type unchanged, but the sync is still posted. Example: stored 198, model PD199N gives a
     * saved 199 and no broadcast, because neither type is 353. Stored 199 and model MG353N gives a
     * saved 353 and the broadcast.
     */
    private void saveDeviceType(String model) {
        boolean shouldChangeMainPage = false;
        if ("PD198N".equals(model)) {
            if (SettingConfig.isDevice353()) {
                //如果原来是353，则设备已经修改过，此时要改变主界面
                shouldChangeMainPage = true;
            }
            SettingConfig.saveDevice(198);
        } else if ("PD199N".equals(model)) {
            if (SettingConfig.isDevice353()) {
                //如果原来是353，则设备已经修改过，此时要改变主界面
                shouldChangeMainPage = true;
            }
            SettingConfig.saveDevice(199);
        } else if ("MG353N".equals(model)) {
            if (!SettingConfig.isDevice353()) {
                //如果原来不是353，则设备已经修改过，此时要改变主界面
                shouldChangeMainPage = true;
            }
            SettingConfig.saveDevice(353);
        }

        if (shouldChangeMainPage) {
            //如果要改变主界面，发送一个广播
            L.e(TAG, "saveDeviceType: shouldChangeMainPage...........");
            sendMainPageShouldChangeBroadcast();
        }

        //在主线程中按设备型号继续同步
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                syncDeviceAfterModelReaded();
            }
        });
    }

    @Override
    public void onCharacteristicWrite(UUID characUUID, UUID serviceUUID) {
        Log.e(TAG, "onCharacteristicWrite: uuid=" + characUUID);
        // This is the bonded-band path: onServicesDiscovered writes the link-loss alert level, and
        // a completed write to that service counts as bonded.
        if (StandardBleUUID.LL_SERVICE_UUID.equals(serviceUUID)) {
            //写完对端设备的linkloss后执行这个回调
            doBonded();
        }
    }

    /**
     * Uptime of the last accepted doBonded call; it starts at 0, so the first call passes once
     * uptime is past 5000 ms.
     */
    long lastPairedMillis;

    /**
     * Both onBonded and the link-loss write lead here, and any call within 5000 ms of the last
     * accepted one is dropped. Example: accepted at 10000 ms uptime, so a call at 13000 ms is
     * skipped and a call at 15001 ms runs.
     */
    private void doBonded() {
        long intervalMillis = SystemClock.uptimeMillis() - lastPairedMillis;
        if (intervalMillis > 5 * 1000) {//在5秒内不再执行
            lastPairedMillis = SystemClock.uptimeMillis();
            L.e(TAG, "doBonded..............");
            BleSportsApplication.getInstance().setBleBonded(true);
            // Must come before the broadcast and the sync; saveBondedDevice swallows its own
            // failures, so neither step below is skipped.
            saveBondedDevice(); //保存绑定设备的名称和地址
            BlePedoOperation.sendBondStateChangedBroadcast(BleSportsService.this, true);
            syncDevice(); //同步时间并读取设备信息
        }
    }

    @Override
    public void onReadRemoteRssi(int rssi) {
        Log.d(TAG, "onReadRemoteRssi: rssi=" + rssi);
        antiLostOperation.onReadRssi(rssi);
    }

    @Override
    public void onGattServerOpened() {
        Log.d(TAG, "[Proximity Server] onGattServerOpened");
    }

    @Override
    public void onAddFirstService() {
        Log.i(TAG, "[Proximity Server] onAddFirstService.............. ");
        // Starts the server-side chain: immediate alert first, then onServiceAdded adds link loss,
        // and the next service added triggers the client connect.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                antiLostOperation.addImmediateAlertService();
            }
        });
    }

    @Override
    public void onServiceAdded(final UUID serviceUUID) {
        Log.i(TAG, "[Proximity Server] onServiceAdded " + serviceUUID);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (StandardBleUUID.IA_SERVICE_UUID.equals(serviceUUID)) {
                    antiLostOperation.addLinklossService();
                } else {
                    Log.d(TAG, "[Proximity Server] Gatt server started");
                    // Any service other than immediate alert lands here, so with the chain above
                    // the connect follows the link-loss service.
                    bleManager.connectWhenDeviceNotNull();
                }
            }
        });
    }


    private void syncDevice() {
        L.e(TAG, "syncDevice:..............................");
        // Runs 300 ms after bonding is accepted; the model read is queued last, and its reply
        // leads to saveDeviceType and the per-type sync.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pedoOperation.syncTime();
                pedoOperation.readDeviceSoftwareVersion();
                pedoOperation.readDeviceHardware();
                pedoOperation.readDeviceManufacturer();
                pedoOperation.readDeviceModel();
            }
        }, 300);

        // RSSI polling runs only while the anti-lost alarm is enabled; onDeviceDisconnected stops
        // it.
        if (AntiLostConfig.isAntiLostAlarmOn()) {
            antiLostOperation.startReadRssi();
        }
    }

    /**
     * Each device type has its own sequence. Mass-data notify is enabled before the offline-data
     * command is written. A 199 with firmware 3 or later also requests heart-rate history. A 353
     * queues the reads of days, track start times, routes and POIs; each missing track is queued
     * after them. Every type marks mass-data sync as running, so the drained queue ends the sync.
     */
    private void syncDeviceAfterModelReaded() {
        L.e(TAG, "syncDeviceAfterModelReaded: device=" + SettingConfig.getDevice());
        if (SettingConfig.isDevice198()) {
            pedoOperation.readParameterData();
            pedoOperation.enableParameterNotify(true);
            pedoOperation.readTransparentData();
            pedoOperation.enableTransparentNotify(true);
            pedoOperation.enableMassDataNotify(true);
            BleSportsApplication.getInstance().setIsSyncingMassData(true);
            pedoOperation.writeCmdOfReadOfflineData();
        } else if (SettingConfig.isDevice199()) {
            pedoOperation.saveParameter2Device();
            pedoOperation.readTransparentData();
            pedoOperation.enableTransparentNotify(true);
            hrmOperation.enableHeartRateNotify(true);
            pedoOperation.enableMassDataNotify(true);
            if (SettingConfig.isFirmwareVersionGreatEqual3()) {
                L.e(TAG, "syncDeviceAfterModelReaded: is 199 3.xx");
                hrmOperation.writeCmdOfReadHrmHistory();
            }
            BleSportsApplication.getInstance().setIsSyncingMassData(true);
            pedoOperation.writeCmdOfReadOfflineData();
        } else if (SettingConfig.isDevice353()) {
            pedoOperation.readParameterData();
            pedoOperation.enableParameterNotify(true);
            pedoOperation.enableMassDataNotify(true);
            BleSportsApplication.getInstance().setIsSyncingMassData(true);
            trackOperation.writeCmdOfReadDaysData();
            trackOperation.writeCmdOfReadTrackStartTimes();
            routeOperation.writeCmdOfReadRoute();
            poiOperation.writeCmdOfReadPoi();
        }
    }

    @Override
    public void onCharacteristicWriteRequestNoResponse(UUID characUUID, byte[] data) {
        // Only the first byte is passed on as the alert value, so the write must carry at least
        // one byte.
        antiLostOperation.onImmediateAlert(data[0]);
    }

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {

    }

    @Override
    public void onServiceDisconnected(int profile) {

    }

    @Override
    public void onDeviceConnected() {
        Log.e(TAG, "onDeviceConnected");
        // Only the connected flag is set here; the bonded flag is set later in doBonded.
        BleSportsApplication.getInstance().setBleConnected(true);
        BlePedoOperation.sendConnectStateChangedBroadcast(BleSportsService.this, true);
    }

    /**
     * Takes the name from the application singleton and the address from BlePedoOperation's
     * connected device. Any exception is printed and swallowed, so a missing device can leave the
     * name saved but not the address.
     */
    private void saveBondedDevice() {
        try {
            BluetoothDevice bluetoothDevice = BlePedoOperation.getInstance().getConnectedDevice();
            SettingConfig.savePairedDeviceName(BleSportsApplication.getInstance().getDeviceName());
            SettingConfig.savePairedDeviceAddress(bluetoothDevice.getAddress());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDeviceDisconnected() {
        Log.i(TAG, "onDeviceDisconnected");
        // Application state is cleared before the alarm check; the alarm and alert are shown only
        // while the anti-lost alarm is on.
        BleSportsApplication.getInstance().cleanUp();
        antiLostOperation.stopReadRssi();
        //斷開時如果打開了防丟報警
        if (AntiLostConfig.isAntiLostAlarmOn()) {
            antiLostOperation.playAlarm();
            antiLostOperation.showAntiLostAlert();
        }
        //断开连接即关闭gatt
        bleManager.closeBluetoothGatt();

        // Every disconnect ends the service, so a new connection needs onStartCommand to run
        // again.
        stopSelf();
        BlePedoOperation.sendConnectStateChangedBroadcast(BleSportsService.this, false);
        BlePedoOperation.sendBondStateChangedBroadcast(BleSportsService.this, false);

    }

    @Override
    public void onServicesDiscovered() {
        Log.e(TAG, "onServicesDiscovered");
        // Both branches end in doBonded: a bonded band goes through the link-loss write and
        // onCharacteristicWrite, and a new band goes through createBond and onBonded.
        if (bleManager.isBonded()) { //之前已经绑定，设置反防丟linkloss
            antiLostOperation.writeLinklossAlertLevel();
        } else {
            bleManager.createBond();
        }
    }

    @Override
    public void onBondingRequired() {
        Log.e(TAG, "onBonding。。。。。。。。。。");
    }

    @Override
    public void onBonded() {
        Log.e(TAG, "onBonded..............");
        //dfu完成后延时更久再执行绑定流程
        int delay = 300;
        if (BleSportsApplication.getInstance().isDfuCompleted()) {
            delay = 3 * 1000;
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                doBonded();
                BleSportsApplication.getInstance().setDfuCompleted(false);
            }
        }, delay);
    }

    @Override
    public void onError(String message, int errorCode) {
        Log.e(TAG, "error:" + message + ", errorCode=" + errorCode);
        // Every reported error is handled like a disconnect: state is cleared, the alarm may
        // sound, GATT is closed and the service stops.
        onDeviceDisconnected();
    }

    @Override
    public void onDeviceNotSupported() {

    }

    @Override
    protected BleService getServiceInstance() {
        return this;
    }

    @Override
    public void onDescriptorWrite(UUID descUUID) {
        Log.d(TAG, "onDescriptorWrite succeed");
    }

    private void sendDfuFoundBroadcast(BluetoothDevice device) {
        final Intent dfuFound = new Intent(BROADCAST_DFU_FOUND);
        dfuFound.putExtra(EXTRA_DFU_DEVICE, device);
        LocalBroadcastManager.getInstance(this).sendBroadcast(dfuFound);
    }


    private void sendMainPageShouldChangeBroadcast() {
        final Intent notify = new Intent(BROADCAST_MAIN_PAGE_SHOULD_CHANGE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(notify);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Under START_STICKY the system recreates a killed service with a null intent: it connects
        // the bonded band again, and with none bonded it stops until a page starts it.
        if (intent == null) {
            if (!SettingConfig.isBondDevice()) {
                stopSelf();
                return START_NOT_STICKY;
            }
            intent = new Intent().putExtra(BleScanner.EXTRA_DEVICE_ADDRESS, SettingConfig.getPairedDeviceAddress());
        }
        // Otherwise the device MAC must be in the "com.zendavex.libraray.deviceMac" extra, or this
        // throws before any connect.
        if (!intent.hasExtra(BleScanner.EXTRA_DEVICE_ADDRESS))
            throw new UnsupportedOperationException("No device address at EXTRA_DEVICE_ADDRESS key");

        // Android's getRemoteDevice throws IllegalArgumentException for a string that is not a
        // valid MAC address, so a malformed extra fails here.
        final String deviceAddress = intent.getStringExtra(BleScanner.EXTRA_DEVICE_ADDRESS);

        L.i(TAG, "Service started");
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        final BluetoothAdapter adapter = bluetoothManager.getAdapter();
        final BluetoothDevice device = adapter.getRemoteDevice(deviceAddress);
        L.d(TAG, "Connecting...");
        bleManager.connect(device, true);

        return START_STICKY;
    }

}
