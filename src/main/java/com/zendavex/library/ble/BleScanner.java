/*
 * Process-wide LE scanner that reports each found device once per scan as a local broadcast.
 * Results go from the adapter callback through a MAC de-duplication list to LocalBroadcastManager,
 * with name, address, raw scan record and RSSI as extras. scanOrConnect starts a scan and then
 * looks through the bonded devices. The first bonded device whose advertised UUIDs are all in a
 * fixed service list is passed to BleUtil.removeBond.
 */
package com.zendavex.library.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.ParcelUuid;
import android.support.v4.content.LocalBroadcastManager;

import com.zendavex.library.ble.util.BleUtil;
import com.zendavex.library.utils.zhy.L;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BleScanner {
	private static final String TAG = "BleScanner";

	/**
	 * Action and extra keys that receivers of the device-found broadcast must use.
	 */
	public static final String BROADCAST_DEVICE_FOUND = "com.zendavex.libraray.deviceFound";
	public static final String EXTRA_DEVICE_NAME = "com.zendavex.libraray.deviceName";
	public static final String EXTRA_DEVICE_ADDRESS = "com.zendavex.libraray.deviceMac";
	public static final String EXTRA_SCAN_RECORD = "com.zendavex.libraray.scanRecord";
	public static final String EXTRA_DEVICE_RSSI = "com.zendavex.libraray.rssi";

	/**
	 * MACs already broadcast during the current scan; cleared on each new startScan.
	 */
	private List<String> scanedDevices = new ArrayList<>();

	private static BleScanner mScanner;

	private BluetoothAdapter mBluetoothAdapter;
	private boolean mIsScanning;
	private Context mContext;

	private BleScanner() {
	}

	public static BleScanner getInstance(Context ctx) {
		if (mScanner == null) {
			mScanner = new BleScanner();
		}
		// Runs on every call, so the adapter and context are always taken from the latest caller's
		// Context.
		mScanner.initBluetoothAdapter(ctx);
		return mScanner;
	}

	private void initBluetoothAdapter(Context ctx) {
		mContext = ctx;
		BluetoothManager bluetoothManager = (BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
	}

	public void startScan() {
		L.e(TAG, "enter startScan method..............");
		if (mIsScanning) {
			L.e(TAG, "startScan...............already in scanning....");
		} else {
			L.e(TAG, "startScan...............started....");
			// Clearing here lets devices seen in an earlier scan be reported again.
			scanedDevices.clear();
			// A scan the adapter refuses (Bluetooth off) leaves the flag clear, so a later start retries.
			mIsScanning = mBluetoothAdapter.startLeScan(mLEScanCallback);
		}

	}

	public void stopScan() {
		L.e(TAG, "stopScan...............");
		if (mIsScanning) {
			L.e(TAG, "stopScan...............stopped...");
			// Stops only a scan this object started, found through mIsScanning.
			mBluetoothAdapter.stopLeScan(mLEScanCallback);
			mIsScanning = false;
		}
	}

	private BluetoothAdapter.LeScanCallback mLEScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, final byte[] scanRecord) {
			if (device == null)
				return;

			String deviceName = device.getName();
			// Some devices report no name until connected, so it is taken from the advertisement
			// bytes instead.
			if (deviceName == null)
				deviceName = BleUtil.decodeDeviceName(scanRecord);
			String deviceMac = device.getAddress();

			L.e(TAG, "scan device..........." + deviceName + ", address=" + deviceMac);
			sendDeviceFoundBroadcast(deviceName, deviceMac, scanRecord, rssi);
		}
	};

	public synchronized void sendDeviceFoundBroadcast(String deviceName, String deviceMac, byte[] scanRecored, int rssi) {
		// Synchronized with the add below so two callbacks for the same MAC cannot both pass this
		// check.
		if (scanedDevices.contains(deviceMac))
			return;
		scanedDevices.add(deviceMac);

		Intent intent = new Intent(BROADCAST_DEVICE_FOUND);
		intent.putExtra(EXTRA_DEVICE_NAME, deviceName);
		intent.putExtra(EXTRA_DEVICE_ADDRESS, deviceMac);
		intent.putExtra(EXTRA_SCAN_RECORD, scanRecored);
		intent.putExtra(EXTRA_DEVICE_RSSI, rssi);

		// Sent through the local broadcaster with the last context given to getInstance, so only
		// receivers inside this app get it.
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}

	public void scanOrConnect() {
		startScan();
		connectConnectedDevice();
	}

	/**
	 * Walks the bonded set, acts on the first matching device and stops there.
	 */
	private void connectConnectedDevice() {
		Set<BluetoothDevice> pairedDevices = getPairedDeviceList();
		for (BluetoothDevice device : pairedDevices) {
			int state = device.getBondState();
			L.i(TAG, "getPairedDeviceList: device name=" + device.getName() + ", bond state=" + state);
			switch (state) {
				case BluetoothDevice.BOND_BONDED:
					if (isOurDevice(device)) {
						BleUtil.removeBond(device);
						return;
					}
					L.i(TAG, "getPairedDeviceList: device name=" + device.getName() + " is not our device");
					break;
			}
		}
	}

	private boolean isOurDevice(BluetoothDevice device) {
		ParcelUuid[] uuids = device.getUuids();
		if (uuids != null) {
			for (ParcelUuid uuid : uuids) {
				L.e(TAG, "getPairedDeviceList: uuid=" + uuid);
				// A single UUID outside the list rejects the device.
				if (!isOurUuid(uuid.getUuid())) {
					L.i(TAG, "isOurDevice: this is not our uuid=" + uuid);
					return false;
				}
			}
			// Reached when every UUID matched, including the case of an empty array.
			return true;
		} else {
			L.i(TAG, "isOurDevice: uuids is null, device not connected...");
			return false;
		}
	}

	private boolean isOurUuid(UUID uuid) {
		UUID[] ourUuid = {
				StandardBleUUID.GAS_SERVICE_UUID, StandardBleUUID.GA_SERVICE_UUID, StandardBleUUID.IA_SERVICE_UUID,
				StandardBleUUID.LL_SERVICE_UUID, StandardBleUUID.TP_SERVICE_UUID, StandardBleUUID.DIS_SERVICE_UUID,
				StandardBleUUID.HRM_SERVICE_UUID, StandardBleUUID.BS_SERVICE_UUID, StandardBleUUID.RSC_SERVICE_UUID
		};
		for (UUID one : ourUuid) {
			if (one.equals(uuid))
				return true;
		}
		return false;
	}

	public Set<BluetoothDevice> getPairedDeviceList() {
		L.i(TAG, "getPairedDeviceList:..............");
		return mBluetoothAdapter.getBondedDevices();
	}
}
