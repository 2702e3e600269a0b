/*
 * Wraps the Android BLE GATT client and an optional local GATT server behind the BleManager
 * interface, passing stack events on to a single BleManagerCallbacks object. Client reads, writes
 * and notification changes become command objects in allQueue, and the head of that queue is the
 * command in flight. Adding a command starts it only when the queue was empty. Each completion
 * callback, or early failure, removes the head and starts the next. Connecting, opening the server
 * and adding services are posted to a main-looper Handler, and bond changes arrive through a
 * receiver that openBluetoothGatt registers and closeBluetoothGatt unregisters. setGattCallbacks
 * must run before any event arrives, because the callbacks use mCallbacks without a null check.
 */
package com.zendavex.library.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelUuid;
import android.util.Log;

import com.zendavex.library.utils.zhy.L;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleGoogleManager implements BleManager<BleManagerCallbacks> {
    /**
     * Reported when a GATT operation fails with insufficient authentication while the device's
     * bond state is still something other than BOND_NONE.
     */
    private static final String ERROR_AUTH_ERROR_WHILE_BONDED = "Phone has lost bonding information";
    private final String TAG = "BleGoogleManager";
    private static boolean isScanning;
    /**
     * Static, so one adapter reference is shared by every instance in the process;
     * initBluetoothAdapter only looks it up while it is still null.
     */
    private static BluetoothAdapter mBtAdapter;

    private static final String ERROR_WRITE_DESCRIPTOR = "Error on writing description";
    private static final String ERROR_WRITE_CHARACTERISTIC = "Error on writing characteristic";
    private static final String ERROR_READ_CHARACTERISTIC = "Error on reading characteristic";
    private static final String ERROR_DISCOVERY_SERVICE = "Error on discovering services";
    private static final String ERROR_CONNECTION_STATE_CHANGE = "Error on connection state change";
    private static final String ERROR_READ_RSSI = "Error on reading rssi";
    /**
     * Receives client, server, bond and profile events; set through setGattCallbacks and nulled
     * again by closeBluetoothGatt.
     */
    private BleManagerCallbacks mCallbacks;

    /**
     * Client connection created by the first connectWhenDeviceNotNull and reused for reconnects
     * until closeBluetoothGatt closes and nulls it; most client operations do nothing while it is
     * null.
     */
    private BluetoothGatt mBluetoothGatt;

    /**
     * Bound to the main looper in the constructor, so the work that connect and addService post
     * runs on the main thread, as do the delayed discovery and service-add retries.
     */
    private final Handler mHandler;
    private final Context mContext;
    /**
     * Set by connect from the adapter by address; connectWhenDeviceNotNull needs it non-null for
     * the first connection, and getConnectedDevice returns it.
     */
    private BluetoothDevice mDeviceToConnect;
    private BluetoothGattCallback mGattCallback;
    /**
     * Read by openBluetoothGatt to decide whether the local GATT server opens during construction.
     */
    private final boolean isOpenGattServer;
    private static int gattInstanceCount = 0;

    // Bluetooth Gatt Server
    private BluetoothGattServerCallback mGattServerCallbacks;
    private BluetoothGattServer mBluetoothGattServer;

    /**
     * The order matters. The adapter is resolved first, so later code can use mBtAdapter. Then
     * openBluetoothGatt registers the bond receiver and may open the server with
     * mGattServerCallbacks. That field is already set because instance initializers run before the
     * constructor body.
     */
    public BleGoogleManager(final Context context, boolean isOpenGattServer) {
        mContext = context;
        mHandler = new Handler(mContext.getApplicationContext().getMainLooper());
        this.isOpenGattServer = isOpenGattServer;
        initBluetoothAdapter();
        openBluetoothGatt();
    }

    // Implements callback methods for GATT events that the app cares about. For
    // example,connection change and services discovered.
    {
        // Server-side callbacks: only write requests and service-added events reach mCallbacks,
        // while reads, descriptor requests, execute-write and connection changes are just logged.
        mGattServerCallbacks = new BluetoothGattServerCallback() {
            @Override
            public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset,
                    BluetoothGattCharacteristic characteristic) {
                Log.d(TAG, "[Gatt Server] onCharacteristicReadRequest " + device.getName());
            }

            @Override
            public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId,
                    BluetoothGattCharacteristic characteristic, boolean preparedWrite, boolean responseNeeded, int offset,
                    byte[] value) {
                Log.d(TAG, "[Gatt Server] onCharacteristicWriteRequest " + device.getName());
                // When the client asked for a response, the written bytes are echoed back with
                // GATT_SUCCESS at the same offset before being handed on; both branches pass
                // mCallbacks the same characteristic UUID and value.
                if (responseNeeded) {
                    Log.d(TAG, "[Gatt Server] onCharacteristicWriteRequest : responseNeeded");
                    mBluetoothGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
                    mCallbacks.onCharacteristicWriteRequestNoResponse(characteristic.getUuid(), value);
                } else {
                    mCallbacks.onCharacteristicWriteRequestNoResponse(characteristic.getUuid(), value);
                }
            }

            @Override
            public void onConnectionStateChange(BluetoothDevice device, final int status, int newState) {
                L.d(TAG, "[Gatt Server] onConnectionStateChange " + device.getName() + " status: " + status + " new state: " + newState);
            }

            @Override
            public void onDescriptorReadRequest(BluetoothDevice device, int requestId, int offset,
                    BluetoothGattDescriptor descriptor) {
                Log.d(TAG, "[Gatt Server] onDescriptorReadRequest " + device.getName());
            }

            @Override
            public void onDescriptorWriteRequest(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor,
                    boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
                Log.d(TAG, "[Gatt Server] onDescriptorWriteRequest " + device.getName());
            }

            @Override
            public void onExecuteWrite(BluetoothDevice device, int requestId, boolean execute) {
                Log.d(TAG, "[Gatt Server] onExecuteWrite " + device.getName());
            }

            @Override
            public void onServiceAdded(int status, BluetoothGattService service) {
                Log.d(TAG, "[Gatt Server] onServiceAdded " + service.getUuid());
                // The status argument is not checked, so the service UUID is forwarded for every
                // onServiceAdded event.
                mCallbacks.onServiceAdded(service.getUuid());
            }
        };

        // Client-side callbacks. Read, write and descriptor-write results each end with
        // gattCmdExecuteSucceed, so the queue moves on whatever the status. Notifications and RSSI
        // results are not replies to queued commands and leave the queue alone.
        mGattCallback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(final BluetoothGatt gatt, final int status, int newState) {
                // A non-success status is reported only through onError; onDeviceConnected and
                // onDeviceDisconnected fire just for transitions that arrive with GATT_SUCCESS.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        L.i(TAG, "Device connected device="
                                + mBluetoothGatt.getDevice().getAddress());

                        mCallbacks.onDeviceConnected();

                        // Service discovery starts 600 ms after the connect, on the main thread.
                        // If the bond state at that moment is BOND_BONDING, this callback starts
                        // no discovery.
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                L.i(TAG, "bond state="
                                        + gatt.getDevice().getBondState());
                                // no discovery while bonding is still in progress
                                if (gatt.getDevice().getBondState() != BluetoothDevice.BOND_BONDING) {
                                    L.i(TAG, "Discovering Services...");
                                    gatt.discoverServices();
                                }
                            }
                        }, 600);
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        Log.d(TAG, "Device disconnected");
                        mCallbacks.onDeviceDisconnected();
                        // Pending commands are dropped on disconnect. The lock is the manager
                        // itself, the same monitor held by the synchronized queue methods.
                        synchronized (BleGoogleManager.this) {
                            allQueue.clear();
                        }
                    }
                } else {
                    mCallbacks.onError(ERROR_CONNECTION_STATE_CHANGE, status);
                }
            }

            @Override
            public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
                L.i(TAG, "onServicesDiscovered in device=" + gatt.getDevice().getAddress());
                // getService lookups in the NoQueue methods rely on discovery having finished, so
                // commands that need services should be queued after onServicesDiscovered.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    mCallbacks.onServicesDiscovered();
                } else {
                    mCallbacks.onError(ERROR_DISCOVERY_SERVICE, status);
                }
            }

            @Override
            public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic,
                    final int status) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    mCallbacks.onCharacteristicRead(characteristic.getUuid(), characteristic.getValue());
                } else if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
                    if (gatt.getDevice().getBondState() != BluetoothDevice.BOND_NONE) {
                        Log.w(TAG, "Phone has lost bonding information");
                        mCallbacks.onError(ERROR_AUTH_ERROR_WHILE_BONDED, status);
                    }
                } else {
                    mCallbacks.onError(ERROR_READ_CHARACTERISTIC, status);
                }
                gattCmdExecuteSucceed();
            }

            @Override
            public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic,
                    final int status) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // The service UUID is taken from the characteristic's parent service, so the
                    // receiver can tell apart equal characteristic UUIDs in different services.
                    mCallbacks.onCharacteristicWrite(characteristic.getUuid(), characteristic.getService().getUuid());
                } else if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
                    L.w(TAG, "onCharacteristicWrite: GATT_INSUFFICIENT_AUTHENTICATION");
                    if (gatt.getDevice().getBondState() != BluetoothDevice.BOND_NONE) {
                        Log.w(TAG, "Phone has lost bonding information");
                        mCallbacks.onError(ERROR_AUTH_ERROR_WHILE_BONDED, status);
                    }
                } else {
                    // The failing UUID is appended, giving a message such as "Error on writing
                    // characteristic, uuid=" followed by the characteristic's UUID.
                    mCallbacks.onError(ERROR_WRITE_CHARACTERISTIC + ", uuid=" + characteristic.getUuid(), status);
                }

                gattCmdExecuteSucceed();
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                Log.d(TAG, "onCharacteristicChanged");
                // Notifications are unsolicited, so the command queue is not touched here.
                mCallbacks.onCharacteristicChanged(characteristic.getUuid(), characteristic.getValue());
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
                // RSSI reads are not queued, so this callback never advances the queue; failures
                // other than insufficient authentication are only logged, not passed to onError.
                if (BluetoothGatt.GATT_SUCCESS == status) {
                    mCallbacks.onReadRemoteRssi(rssi);
                } else if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
                    if (gatt.getDevice().getBondState() != BluetoothDevice.BOND_NONE) {
                        Log.w(TAG, "Phone has lost bonding information");
                        mCallbacks.onError(ERROR_AUTH_ERROR_WHILE_BONDED, status);
                    }
                } else {
                    Log.e(TAG, "error:" + ERROR_READ_RSSI + ", errorCode=" + status);
                }
            }

            @Override
            public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // This completes an enableNotify command; the UUID handed on is the
                    // descriptor's, not the characteristic's.
                    mCallbacks.onDescriptorWrite(descriptor.getUuid());
                } else if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
                    if (gatt.getDevice().getBondState() != BluetoothDevice.BOND_NONE) {
                        Log.w(TAG, "Phone has lost bonding information");
                        mCallbacks.onError(ERROR_AUTH_ERROR_WHILE_BONDED, status);
                    }
                } else {
                    mCallbacks.onError(ERROR_WRITE_DESCRIPTOR, status);
                }
                gattCmdExecuteSucceed();
            }
        };
    }

    /**
     * Synchronized and null-guarded, so the constructor, connect and addService together open at
     * most one server; if the system returns null, the field stays null and the next call tries
     * again.
     */
    private synchronized void openGattServer(final Context context) {
        L.e(TAG, "before openGattServer: server=" + mBluetoothGattServer);
        if (mBluetoothGattServer == null) {
            BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothGattServer = bluetoothManager.openGattServer(context, mGattServerCallbacks);
        }
        L.e(TAG, "after openGattServer: server=" + mBluetoothGattServer);
    }

    /**
     * Forgets the server after closing it, so a later openGattServer creates a fresh one.
     */
    private void closeGattServer() {
        if (mBluetoothGattServer != null) {
            mBluetoothGattServer.close();
            mBluetoothGattServer = null;
        }
    }

    @Override
    public void setGattCallbacks(BleManagerCallbacks callbacks) {
        this.mCallbacks = callbacks;
    }

    @Override
    public void connect(final BluetoothDevice device, final boolean isOpenGattServer) {
        L.i(TAG, "connect device=" + device.getAddress());
        mDeviceToConnect = mBtAdapter.getRemoteDevice(device.getAddress());
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (isOpenGattServer) {
                    try {
                        Log.d(TAG, "[Gatt Server] Starting Gatt server...");
                        openGattServer(mContext);
                        mCallbacks.onAddFirstService();
                    } catch (Exception e) {
                        Log.e(TAG, "Creating Gatt Server failed", e);
                    }
                } else {
                    connectWhenDeviceNotNull();
                }
            }
        });
    }

    /**
     * Starts or resumes the client link after emptying the queue, so no command left from an
     * earlier link waits at its head. The first call creates the BluetoothGatt with autoConnect
     * false, which is a direct connection attempt. Later calls reuse it through connect(). Throws
     * RuntimeException when connect has not set a device.
     */
    public void connectWhenDeviceNotNull() {
        L.i(TAG, "connectWhenDeviceNotNull mBluetoothGatt=" + mBluetoothGatt);
        synchronized (this) {
            allQueue.clear();
        }
        if (mBluetoothGatt == null) {
            if (mDeviceToConnect != null) {
                mBluetoothGatt = mDeviceToConnect.connectGatt(mContext, false, mGattCallback);
                L.e(TAG, "connectWhenDeviceNotNull: mBluetoothGatt=" + mBluetoothGatt);
            } else {
                throw new RuntimeException("Misused, make sure device not null before call this method.");
            }
        } else {
            mBluetoothGatt.connect();
        }
    }

    /**
     * Adds a service to the local server on the main thread. With no server open yet, it opens one
     * and retries 1000 ms later through AddServiceTimer, which calls this method again. The retry
     * repeats about once a second until a server exists. Exceptions from addService are printed
     * and dropped; the result arrives in onServiceAdded.
     */
    public void addService(final BluetoothGattService service) {
        L.d(TAG, "addService() service=" + service + ", gattServer=" + mBluetoothGattServer);

        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mBluetoothGattServer == null) {
                    openGattServer(mContext);
                    mHandler.postDelayed(new AddServiceTimer(service), 1000);
                } else {
                    try {
                        mBluetoothGattServer.addService(service);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    @Override
    public void disconnect() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
    }

    /**
     * Returns false whenever there is no client connection object, whatever the device's real bond
     * state is.
     */
    public boolean isBonded() {
        boolean bonded = false;
        if (mBluetoothGatt != null) {
            L.i(TAG, "isBonded: state=" + mBluetoothGatt.getDevice().getBondState());
            bonded = mBluetoothGatt.getDevice().getBondState() == BluetoothDevice.BOND_BONDED;
        }
        return bonded;
    }

    /**
     * Open ble gatt
     */
    public void openBluetoothGatt() {
        // Must be balanced by closeBluetoothGatt, which unregisters the bond receiver registered
        // here on mContext.
        L.i(TAG, "openBluetoothGatt.......................................................");
        IntentFilter bondStateFilter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        mContext.registerReceiver(mBondingBroadcastReceiver, bondStateFilter);
        if (isOpenGattServer) {
            openGattServer(mContext);
        }
    }

    private synchronized void increaseGattInstanceCount() {
        ++gattInstanceCount;
    }

    private synchronized int getGattInstanceCount() {
        return gattInstanceCount;
    }

    @Override
    public void closeBluetoothGatt() {
        L.e(TAG, "closeBluetoothGatt all....");
        try {
            synchronized (this) {
                allQueue.clear();
            }
            mContext.unregisterReceiver(mBondingBroadcastReceiver);

            if (mBtAdapter != null) {
                closeProfileProxy();
            }

            if (mBluetoothGattServer != null) {
                mBluetoothGattServer.close();
                mBluetoothGattServer = null;
                mGattServerCallbacks = null;
            }

            if (mBluetoothGatt != null) {
                removeBond();
                mBluetoothGatt.close();
                mBluetoothGatt = null;

            }
            mDeviceToConnect = null;
            mGattCallback = null;

            mCallbacks = null;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the proxy saved by mProfileListener, with mProfile as the profile id; does nothing
     * if no proxy was ever received.
     */
    public void closeProfileProxy() {
        if (mProfileProxy != null) {
            mBtAdapter.closeProfileProxy(mProfile, mProfileProxy);
        }
    }

    /**
     * mBluetoothGatt.getDevice()
     */
    public void createBond() {
        // Needs a client connection object; with none, getDevice is called on null and throws
        // NullPointerException.
        createBond(mBluetoothGatt.getDevice());
    }

    /**
     * Invokes BluetoothDevice.createBond by name at runtime and logs what it returned; any
     * failure, including a missing method, is printed and swallowed.
     */
    public void createBond(BluetoothDevice device) {
        try {
            Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
            L.e(TAG, "createBond......................................................................=" + createBondMethod.invoke(device));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * mBluetoothGatt.getDevice()
     */
    private void removeBond() {
        // Called only from closeBluetoothGatt, inside its null check of mBluetoothGatt, which this
        // method needs.
        removeBond(mBluetoothGatt.getDevice());
    }

    /**
     * Looks up removeBond by name at runtime, logs the returned value and prints any failure
     * instead of throwing.
     */
    public void removeBond(BluetoothDevice device) {
        try {
            Method removeBond = BluetoothDevice.class.getMethod("removeBond");
            Log.e(TAG, "removeBond......................................................................=" + removeBond.invoke(device));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tracks bond changes for the device behind mBluetoothGatt only; broadcasts for other devices,
     * or arriving while no client exists, are ignored.
     */
    private final BroadcastReceiver mBondingBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // The -1 defaults mark a missing extra and match no case in the switch below.
            final int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
            final int previousBondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1);

            Log.i(TAG, "Bond state changed : new state: " + bondState + " previous: " + previousBondState);

            // skip other devices
            if (device == null || mBluetoothGatt == null || !device.getAddress().equals(mBluetoothGatt.getDevice().getAddress()))
                return;

            Log.i(TAG, "Bond state changed for: " + device.getName() + " new state: " + bondState + " previous: " + previousBondState);

            // BOND_NONE and any other value fall through unhandled, so losing a bond produces no
            // callback from here.
            switch (bondState) {
            case BluetoothDevice.BOND_BONDING:
                mCallbacks.onBondingRequired();
                break;

            case BluetoothDevice.BOND_BONDED:
                mCallbacks.onBonded();
                break;
            }
        }
    };

    @Override
    public boolean writeCharacristic(int writeType, byte[] data, UUID serviceUUID, UUID characUUID) {
        GattCmd cmd = new GattWriteCharacCmd(writeType, data, serviceUUID, characUUID);
        addGattCmd2Queue(cmd);
        return true;
    }

    /**
     * Runs one write as the head of the queue. Every path that gets no onCharacteristicWrite
     * callback calls gattCmdExecuteSucceed itself, so the next command can start: a missing
     * service, a missing characteristic, a refused write or a thrown write. With no client
     * connection it returns false and leaves the queue as it is.
     */
    public boolean writeCharacristicNoQueue(int writeType, byte[] data, UUID serviceUUID, UUID characUUID) {
        boolean returnValue = false;

        if (mBluetoothGatt != null) {
            BluetoothGattService service;
            service = mBluetoothGatt.getService(serviceUUID);
            if (service == null) {
                Log.e(TAG, serviceUUID + " service not found!");
                gattCmdExecuteSucceed();
            } else {
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(characUUID);
                if (characteristic == null) {
                    Log.e(TAG, characUUID + " charateristic not found!(writeCharacristic)");
                    gattCmdExecuteSucceed();
                } else {
                    try {
                        // Write type and value are set on the characteristic object right before
                        // the write, because writeCharacteristic sends whatever value that object
                        // holds at the call.
                        characteristic.setWriteType(writeType);
                        characteristic.setValue(data);
                        L.i(TAG, "writeCharacristicNoQueue: characUUID=" + characUUID);
                        returnValue = mBluetoothGatt.writeCharacteristic(characteristic);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A write the stack refused gets no callback either, so advance the queue.
                    if (!returnValue) {
                        gattCmdExecuteSucceed();
                    }

                }
            }

        }
        return returnValue;
    }

    /** Writes with the default write type. */
    public boolean writeCharacristic(byte[] data, UUID serviceUUID, UUID characUUID) {
        return writeCharacristic(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, data, serviceUUID, characUUID);
    }

    @Override
    public boolean readCharacristic(UUID serviceUUID, UUID characUUID) {
        GattCmd cmd = new GattReadCharacCmd(serviceUUID, characUUID);
        addGattCmd2Queue(cmd);
        return true;
    }

    /**
     * Read counterpart of writeCharacristicNoQueue. returnValue starts as true, so with no client
     * connection the result is true and the queue is not touched.
     */
    public boolean readCharacristicNoQueue(UUID serviceUUID, UUID characUUID) {
        boolean returnValue = true;

        if (mBluetoothGatt != null) {
            BluetoothGattService service;
            service = mBluetoothGatt.getService(serviceUUID);
            if (service == null) {
                logE(serviceUUID + " service not found!");
                gattCmdExecuteSucceed();
                return false;
            }
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(characUUID);
            if (characteristic == null) {
                logE(characUUID + " charateristic not found!(readCharac)");
                gattCmdExecuteSucceed();
                return false;
            }
            // True means the read was started; onCharacteristicRead then delivers the value and
            // advances the queue.
            returnValue = mBluetoothGatt.readCharacteristic(characteristic);
            if (!returnValue) {
                logE(serviceUUID + "-->" + characUUID + "  reading is failed!");
                gattCmdExecuteSucceed();
            }

        }
        return returnValue;
    }

    private void logE(String msg) {
        Log.e(TAG, msg);
    }

    @Override
    public boolean enableNotify(boolean isEnableNotify, UUID serviceUUID, UUID characUUID) {
        GattCmd cmd = new GattEnableNotifyCmd(isEnableNotify, serviceUUID, characUUID);
        addGattCmd2Queue(cmd);
        return true;
    }

    /**
     * Two steps. setCharacteristicNotification makes the local stack deliver changes for the
     * characteristic. Then the descriptor looked up by StandardBleUUID.NOTIFY_DESC_UUID is
     * written, so the peripheral starts or stops sending them. Every path that ends before a
     * descriptor write starts advances the queue itself; a started write is finished by
     * onDescriptorWrite.
     */
    public boolean enableNotifyNoQueue(boolean isEnableNotify, UUID serviceUUID, UUID characUUID) {
        boolean returnValue = false;
        if (mBluetoothGatt != null) {
            BluetoothGattService service;
            service = mBluetoothGatt.getService(serviceUUID);
            if (service == null) {
                Log.e(TAG, serviceUUID + " service not found!");
                gattCmdExecuteSucceed();
            } else {
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(characUUID);
                if (characteristic == null) {
                    Log.e(TAG, characUUID + " charateristic not found!(enableDisableNotification)");
                    gattCmdExecuteSucceed();
                } else {
                    // If the local registration fails, no descriptor is written and the command is
                    // dropped from the queue without any error callback.
                    if (mBluetoothGatt.setCharacteristicNotification(characteristic, isEnableNotify)) {
                        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(StandardBleUUID.NOTIFY_DESC_UUID);
                        if (descriptor == null) {
                            Log.e(TAG, StandardBleUUID.NOTIFY_DESC_UUID + " description not found!");
                            gattCmdExecuteSucceed();
                        } else {
                            if (isEnableNotify) {
                                Log.i(TAG, "enable notification");
                                // ENABLE_NOTIFICATION_VALUE asks for notifications, not
                                // indications.
                                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            } else {
                                Log.i(TAG, "disable notification");
                                descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                            }
                            boolean started = mBluetoothGatt.writeDescriptor(descriptor);
                            Log.d(TAG, "enableNotify=" + started);
                            // True once the descriptor write has been started. The actual result
                            // comes later in onDescriptorWrite; a refused write gets no callback,
                            // so the queue is advanced here.
                            returnValue = started;
                            if (!started) {
                                gattCmdExecuteSucceed();
                            }
                        }
                    } else {
                        gattCmdExecuteSucceed();
                    }
                }
            }
        }
        return returnValue;
    }

    /**
     * Initializes a reference to the local Bluetooth adapter.
     * 
     * @return Return true if the initialization is successful.
     */
    public boolean initBluetoothAdapter() {
        // Runs the lookup only while the static adapter is null, so later instances reuse the
        // first adapter found, and a failed lookup is retried on the next call.
        if (mBtAdapter == null) {
            // For API level 18 and above, get a reference to BluetoothAdapter
            // through
            // BluetoothManager.
            BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }

            mBtAdapter = bluetoothManager.getAdapter();
            if (mBtAdapter == null) {
                Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
                return false;
            }
        }
        return true;
    }

    /**
     * Turns Bluetooth off for the whole phone, not just for this manager's links.
     */
    public void disableBluetooth() {
        L.e(TAG, "disableBluetooth...");
        if (mBtAdapter != null) {
            mBtAdapter.disable();
        }
    }

    public synchronized boolean isScanning() {
        return isScanning;
    }

    /**************************************** ble command queue **********************************************/
    private final Queue<GattCmd> allQueue = new LinkedList<GattCmd>();

    /**
     * A queued client operation holding its target UUIDs. execute() starts it, and on every path
     * that will bring no completion callback it has to call gattCmdExecuteSucceed, or the queue
     * would keep waiting on it.
     */
    private abstract class GattCmd {
        protected UUID serviceUUID;
        protected UUID characUUID;

        public UUID getCharacUUID() {
            return characUUID;
        }

        public GattCmd(UUID serviceUUID, UUID characUUID) {
            this.serviceUUID = serviceUUID;
            this.characUUID = characUUID;
        }

        public abstract void execute();
    }

    /**
     * Starts the command only when it is now the single entry, which means nothing was in flight;
     * otherwise it waits for gattCmdExecuteSucceed. Example: a write added to an empty queue gives
     * size 1 and runs at once. A read added while that write is pending gives size 2 and waits.
     * The log line calls toString on the characteristic UUID, so it must not be null.
     */
    private synchronized void addGattCmd2Queue(GattCmd cmd) {
        allQueue.add(cmd);
        Log.d(TAG, "add cmd " + cmd.getClass() + ", charac=" + cmd.getCharacUUID().toString() + ", queue size=" + allQueue.size());
        if (allQueue.size() == 1) {
            // execute may call gattCmdExecuteSucceed before returning; the monitor is reentrant,
            // so that nested call on the same thread does not block.
            cmd.execute();
        }
    }

    /**
     * Removes the head, the command just finished, and starts the next one. It is called from GATT
     * callbacks, and synchronously from execute paths that fail early, where the next command then
     * runs nested inside this lock. An empty queue, for example after a disconnect cleared it,
     * makes this a no-op. Example: queue [write, read] and onCharacteristicWrite fires; write is
     * removed, size is 1, read.execute() runs.
     */
    private synchronized void gattCmdExecuteSucceed() {
        if (allQueue.size() == 0) {
            return;
        }
        allQueue.remove();
        Log.d(TAG, "gattCmdSucceed: queue size=" + allQueue.size());
        if (allQueue.size() > 0) {
            allQueue.element().execute();
        }
    }

    {
        // Saves the proxy so closeProfileProxy can release it, then passes both events on to
        // mCallbacks.
        mProfileListener = new BluetoothProfile.ServiceListener() {

            @Override
            public void onServiceDisconnected(int profile) {
                mCallbacks.onServiceDisconnected(profile);

            }

            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                mProfileProxy = proxy;
                mCallbacks.onServiceConnected(profile, proxy);
            }
        };
    }

    private BluetoothProfile mProfileProxy;
    private int mProfile;
    /**
     * Assigned in the instance block above; this declaration has no initializer, so it does not
     * reset that value.
     */
    private BluetoothProfile.ServiceListener mProfileListener;

    /**
     * Retry step for addService: after the delay it re-enters addService, which opens the server
     * again if it is still missing, or adds the service.
     */
    private class AddServiceTimer implements Runnable {
        private final BluetoothGattService service;

        public AddServiceTimer(BluetoothGattService service) {
            this.service = service;
        }

        @Override
        public void run() {
            addService(service);
        }
    }

    /**
     * Not queued: the result comes in onReadRemoteRssi, which does not touch the command queue.
     */
    public void readRssi() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.readRemoteRssi();
        }
    }

    /**
     * Returns the device set by connect whether or not a link is currently up, and null after
     * closeBluetoothGatt.
     */
    public BluetoothDevice getConnectedDevice() {
        return mDeviceToConnect;
    }

    /**
     * Throws instead of returning null when initBluetoothAdapter found no adapter.
     */
    public String getLocalAddress() {
        if (mBtAdapter == null) {
            throw new RuntimeException("getLocalAddress: mBtAdapter is null !!!!!!!!");
        }
        return mBtAdapter.getAddress();
    }

    /**
     * Diagnostic only: the profile argument is logged, but the query always uses GATT_SERVER. For
     * each device it logs name, connection state and cached UUIDs, re-fetches the device by
     * address, then starts an SDP UUID fetch. The fetch results arrive by broadcast, not through
     * this method.
     */
    public void getConnectedDeviceList(int profile) {
        L.i(TAG, "getConnectedDeviceList: profile=" + profile);

        BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            Log.e(TAG, "Unable to initialize BluetoothManager.");
            return;
        }

        List<BluetoothDevice> list = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT_SERVER);
        L.i(TAG, "list size=" + list.size());
        for (BluetoothDevice device : list) {
            L.e(TAG, "device name=" + device.getName());
            int state = bluetoothManager.getConnectionState(device, BluetoothProfile.GATT_SERVER);
            L.e(TAG, "state=" + state);

            ParcelUuid[] uuids = device.getUuids();
            L.e(TAG, "uuids=" + uuids);
            if (uuids != null) {
                for (ParcelUuid uuid : uuids) {
                    L.e(TAG, "getConnectedDeviceList: uuid=" + uuid);
                }
            }
            BluetoothDevice remote = mBtAdapter.getRemoteDevice(device.getAddress());
            L.e(TAG, "remote uuids=" + remote.getUuids());

            boolean result = device.fetchUuidsWithSdp();
            L.e(TAG, "fetch uuid result=" + result);
        }
    }

    /**
     * Lists devices connected over the GATT client profile; when the system service is unavailable
     * it returns a new empty ArrayList instead of null.
     */
    public List<BluetoothDevice> getConnectedDeviceList() {
        BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            Log.e(TAG, "Unable to initialize BluetoothManager.");
            return new ArrayList<BluetoothDevice>();
        }

        List<BluetoothDevice> list = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
        L.i(TAG, "list size=" + list.size());
        return list;
    }

    /**
     * Needs the static adapter; throws NullPointerException if initBluetoothAdapter never obtained
     * one.
     */
    public Set<BluetoothDevice> getPairedDeviceList() {
        L.i(TAG, "getPairedDeviceList:..............");
        return mBtAdapter.getBondedDevices();
    }

    public boolean isDeviceConnected() {
        return false;
    }

    /**
     * Reports false when no adapter was obtained, the same as a disabled radio.
     */
    public boolean isBluetoothEnabled() {
        if (mBtAdapter != null) {
            return mBtAdapter.isEnabled();
        }
        return false;
    }

    /**
     * Logs the UUIDs of the phone's own adapter, read through the hidden
     * BluetoothAdapter.getUuids() method.
     */
    public void printPhoneUuids() {
        // If the reflective call returns null, the loop throws, and the catch block prints it like
        // any other failure.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Method getUuids;
        try {
            getUuids = BluetoothAdapter.class.getDeclaredMethod("getUuids");
            ParcelUuid[] uuids = (ParcelUuid[]) getUuids.invoke(adapter);
            for (int i = 0; i < uuids.length; i++) {
                Log.d(TAG, "UUID: " + uuids[i].getUuid().toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refresh device(bluetooth) cache.
     */
    public void refreshDeviceCache() {
        if (mBluetoothGatt != null) {
            refreshDeviceCache(mBluetoothGatt);
        }
    }

    /**
     * Refresh device(bluetooth) cache through the hidden BluetoothGatt.refresh() method.
     * 
     * @param gatt
     */
    private boolean refreshDeviceCache(BluetoothGatt gatt) {
        try {
            Method refresh = gatt.getClass().getMethod("refresh");
            if (refresh != null) {
                boolean refreshed = (Boolean) refresh.invoke(gatt);
                Log.i(TAG, "Refreshing result: " + refreshed);
                return refreshed;
            }
        } catch (Exception e) {
            Log.e(TAG, "An exception occured while refreshing device");
        }
        return false;
    }

    /**
     * Starts an SDP UUID fetch by reflection. Each stage logs its own failure and skips the rest,
     * and the call's boolean result is discarded.
     */
    public void startFetch(BluetoothDevice device) {
        Class<?> deviceClass = null;
        Method fetchMethod = null;
        try {
            deviceClass = Class.forName("android.bluetooth.BluetoothDevice");
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "android.bluetooth.BluetoothDevice not found.");
        }
        if (null != deviceClass) {
            Class<?>[] paramTypes = {};
            try {
                fetchMethod = deviceClass.getMethod("fetchUuidsWithSdp", paramTypes);
            } catch (NoSuchMethodException e) {
                Log.e(TAG, "fetchUuidsWithSdp not found.");
            }
            if (null != fetchMethod) {
                Object[] args = {};
                try {
                    fetchMethod.invoke(device, args);
                } catch (Exception e) {
                    Log.e(TAG, "Failed to invoke fetchUuidsWithSdp method.");
                }
            }
        }
    }

    /**************************** subclass of executable cmd *****************************************/

    private class GattEnableNotifyCmd extends GattCmd {

        private boolean isEnableNotify;

        public GattEnableNotifyCmd(boolean isEnableNotify, UUID serviceUUID, UUID characUUID) {
            super(serviceUUID, characUUID);
            this.isEnableNotify = isEnableNotify;
        }

        /**
         * Runs the two-step enable or disable; onDescriptorWrite finishes the command, unless it
         * ends early.
         */
        @Override
        public void execute() {
            enableNotifyNoQueue(isEnableNotify, serviceUUID, characUUID);
        }
    }

    private class GattReadCharacCmd extends GattCmd {

        public GattReadCharacCmd(UUID serviceUUID, UUID characUUID) {
            super(serviceUUID, characUUID);
        }

        /**
         * Finishes through onCharacteristicRead, or at once when the lookup or the read request
         * fails.
         */
        @Override
        public void execute() {
            readCharacristicNoQueue(serviceUUID, characUUID);
        }
    }

    private class GattWriteCharacCmd extends GattCmd {
        private int writeType;
        /**
         * Stored by reference, so changes the caller makes to the array before the command runs
         * change the bytes that get written.
         */
        private byte[] data;

        public GattWriteCharacCmd(int writeType, byte[] data, UUID serviceUUID, UUID characUUID) {
            super(serviceUUID, characUUID);
            this.writeType = writeType;
            this.data = data;
        }

        /**
         * Finishes through onCharacteristicWrite, or at once when the lookup fails or the write is
         * refused.
         */
        @Override
        public void execute() {
            writeCharacristicNoQueue(writeType, data, serviceUUID, characUUID);
        }
    }
}
