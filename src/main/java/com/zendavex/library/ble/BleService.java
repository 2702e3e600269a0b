/*
 * Base bound service that creates a BleGoogleManager once in onCreate and registers itself as its
 * callbacks. Clients get the instance through LocalBinder, and subclasses supply both the manager
 * and the instance that binder returns.
 */
package com.zendavex.library.ble;

import android.app.Service;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public abstract class BleService extends Service implements BleManagerCallbacks {
	private static final String TAG = "BleService";

    protected IBinder binder = new LocalBinder();
    protected BleGoogleManager bleManager;

    /**
     * 返回IBinder给调用者
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * getService hands back getServiceInstance(), so the subclass chooses the returned object.
     */
    public class LocalBinder extends Binder {
        public BleService getService() {
            return getServiceInstance();
        }
    }

    protected abstract BleService getServiceInstance();

    /**
     * 初始化蓝牙通信
     */
    protected abstract BleGoogleManager initializeManager();

    /**
     * 在创建的时候调用onCreate()初始化蓝牙管理器，只执行一次
     */
    @Override
    public void onCreate() {
        Log.e(TAG, "onCreate");
        super.onCreate();
        bleManager = initializeManager();
        // Registering this service routes every manager event to the BleManagerCallbacks methods
        // here.
        bleManager.setGattCallbacks(this);
    }

    public BleGoogleManager getBleManager() {
        return bleManager;
    }

    /*
     * 摧毁的时候调用
     */
    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {

    }

    @Override
    public void onServiceDisconnected(int profile) {
    }
}
