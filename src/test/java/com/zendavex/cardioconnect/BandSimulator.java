package com.zendavex.cardioconnect;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.Looper;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.zendavex.library.ble.BleGoogleManager;
import com.zendavex.library.ble.BleScanner;
import com.zendavex.library.ble.StandardBleUUID;
import com.zendavex.library.utils.ByteUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.time.Duration;

/**
 * A band played through Robolectric's Bluetooth shadows: it advertises the UDS service, accepts
 * the phone's GATT connection, serves its characteristics (reads give what {@link #set} stored,
 * writes are kept per characteristic), notifies, sends mass data on FF21, pairs, and writes to
 * the phone's own GATT server. {@link #idle()} also plays the phone's Bluetooth stack: it
 * confirms each service the app adds to its GATT server and reports the bond once the app asked
 * for it.
 */
public class BandSimulator {
	public static final String ADDRESS = "C0:11:22:33:44:55";

	/** Answers a command written on FF12 (the whole 20-byte frame), may return FF21 payloads. */
	public interface CommandAnswer {
		byte[][] answer(byte[] cmd);
	}

	public final Context context = RuntimeEnvironment.getApplication();
	public final BluetoothAdapter adapter;
	public final BluetoothDevice device;
	public BluetoothGatt gatt;
	/** Every value the phone wrote, per characteristic, in order. */
	public final Map<UUID, List<byte[]>> writes = new HashMap<UUID, List<byte[]>>();
	public CommandAnswer commandAnswer;

	private final Map<UUID, BluetoothGattCharacteristic> characs = new HashMap<UUID, BluetoothGattCharacteristic>();
	private final List<BluetoothGattService> services = new ArrayList<BluetoothGattService>();
	private final List<BluetoothGattService> confirmedServices = new ArrayList<BluetoothGattService>();
	private boolean bondReported;
	private boolean bandSets;
	private final Set<UUID> notifying = new HashSet<UUID>();
	private BleSportsService service;
	// built ahead, so a page binding to it gets its binder
	private final ServiceController<BleSportsService> serviceController = Robolectric.buildService(BleSportsService.class);

	public BandSimulator(String model, String softwareVersion) {
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
		// the phone's alarm sound, which the anti-lost alarm plays
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(context, BleSportsService.class), serviceController.get().onBind(null));
		// the scanner is a process-wide singleton: a scan left running by an earlier test is dropped
		BleScanner.getInstance(context).stopScan();

		device = adapter.getRemoteDevice(ADDRESS);
		ShadowBluetoothDevice shadowDevice = shadowOf(device);
		shadowDevice.setName("Band");
		shadowDevice.setCreatedBond(true);
		shadowDevice.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
			@Override
			public void onNewGattConnection(BluetoothGatt newGatt) {
				accept(newGatt);
			}
		});

		int rw = BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
				| BluetoothGattCharacteristic.PROPERTY_NOTIFY;
		addService(NordicBleUUID.UDS_SERVICE_UUID, rw, NordicBleUUID.UDS_CHAR_TRANSPARENT_UUID, NordicBleUUID.UDS_CHAR_CMD_UUID,
				NordicBleUUID.UDS_CHAR_HOUR_STEP_UUID, NordicBleUUID.UDS_CHAR_PARAM_UUID, NordicBleUUID.UDS_CHAR_CURRENT_TIME_UUID,
				NordicBleUUID.UDS_CHAR_DATA_UUID);
		addService(NordicBleUUID.DI_SERVICE_UUID, BluetoothGattCharacteristic.PROPERTY_READ, NordicBleUUID.DI_CHAR_SOFTWARE_VERSION,
				NordicBleUUID.DI_CHAR_MANUFACTURER, NordicBleUUID.DI_CHAR_MODEL, NordicBleUUID.DI_CHAR_HARDWARE);
		addService(StandardBleUUID.HRM_SERVICE_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, StandardBleUUID.HRM_CHAR_MEASURE_UUID);
		addService(StandardBleUUID.IA_SERVICE_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
				StandardBleUUID.IA_CHAR_ALERT_LEVEL_UUID);
		addService(StandardBleUUID.LL_SERVICE_UUID, rw, StandardBleUUID.IA_CHAR_ALERT_LEVEL_UUID);

		set(NordicBleUUID.DI_CHAR_MODEL, model.getBytes());
		set(NordicBleUUID.DI_CHAR_SOFTWARE_VERSION, softwareVersion.getBytes());
		set(NordicBleUUID.DI_CHAR_HARDWARE, "1.0".getBytes());
		set(NordicBleUUID.DI_CHAR_MANUFACTURER, "Band maker".getBytes());
		set(NordicBleUUID.UDS_CHAR_PARAM_UUID, new byte[20]);
		set(NordicBleUUID.UDS_CHAR_TRANSPARENT_UUID, new byte[20]);
	}

	private void addService(UUID serviceUuid, int properties, UUID... characUuids) {
		BluetoothGattService service = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		for (final UUID uuid : characUuids) {
			BluetoothGattCharacteristic charac = new BluetoothGattCharacteristic(uuid, properties, 0) {
				// the app sets the value right before it writes; the band's own values go through bandSets
				@Override
				public boolean setValue(byte[] value) {
					if (!bandSets) {
						onPhoneWrite(uuid, value);
					}
					return super.setValue(value);
				}
			};
			charac.addDescriptor(new BluetoothGattDescriptor(StandardBleUUID.NOTIFY_DESC_UUID, BluetoothGattDescriptor.PERMISSION_WRITE) {
				// the phone switches the band's notifications through this descriptor
				@Override
				public boolean setValue(byte[] value) {
					if (Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, value)) {
						notifying.add(uuid);
					} else {
						notifying.remove(uuid);
					}
					return super.setValue(value);
				}
			});
			service.addCharacteristic(charac);
			characs.put(uuid, charac);
		}
		services.add(service);
	}

	private void accept(BluetoothGatt newGatt) {
		gatt = newGatt;
		ShadowBluetoothGatt shadowGatt = shadowOf(newGatt);
		for (BluetoothGattService service : services) {
			shadowGatt.addDiscoverableService(service);
			for (BluetoothGattCharacteristic charac : service.getCharacteristics()) {
				shadowGatt.allowCharacteristicNotification(charac);
			}
		}
		// the link comes up once the app's call has returned
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				shadowOf(gatt).notifyConnection(ADDRESS);
			}
		});
	}

	/** The value the band gives for a read of that characteristic. */
	public void set(UUID charac, byte[] value) {
		bandSets = true;
		characs.get(charac).setValue(value);
		bandSets = false;
	}

	/** Shows the band to every running LE scan: its name and the 16-bit UDS service. */
	public void advertise() {
		byte[] scanRecord = { 3, 0x03, (byte) 0xC0, (byte) 0xFF, 5, 0x09, 'B', 'a', 'n', 'd', 0 };
		for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
			callback.onLeScan(device, -50, scanRecord);
		}
	}

	/** The band notifies a new value of that characteristic, if the phone has switched its notifications on. */
	public void notify(UUID charac, byte[] value) {
		if (!notifying.contains(charac)) {
			return;
		}
		BluetoothGattCharacteristic characteristic = characs.get(charac);
		set(charac, value);
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
	}

	/** Sends the payloads (16 bytes each at most) as one mass-data transfer on the given characteristic. */
	public void sendMassData(UUID charac, byte[]... payloads) {
		for (int i = 0; i < payloads.length; i++) {
			byte[] packet = new byte[20];
			ByteUtil.copyBytesInto(packet, 0, ByteUtil.getUINT16Bytes(payloads.length));
			ByteUtil.copyBytesInto(packet, 2, ByteUtil.getUINT16Bytes(i + 1));
			ByteUtil.copyBytesInto(packet, 4, payloads[i]);
			notify(charac, packet);
		}
	}

	/**
	 * The band writes to a characteristic of the phone's GATT server (find phone: Immediate Alert),
	 * as a request that wants a response where the characteristic offers one. True when the phone
	 * responded.
	 */
	public boolean writeToPhone(UUID serviceUuid, UUID characUuid, byte[] value) throws Exception {
		BluetoothGattServer server = phoneServer();
		BluetoothGattCharacteristic charac = server.getService(serviceUuid).getCharacteristic(characUuid);
		boolean request = (charac.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0;
		int responses = shadowOf(server).getResponses().size();
		shadowOf(server).getGattServerCallback().onCharacteristicWriteRequest(device, 1, charac, false, request, 0, value);
		return shadowOf(server).getResponses().size() > responses;
	}

	public List<byte[]> written(UUID charac) {
		List<byte[]> list = writes.get(charac);
		return list == null ? new ArrayList<byte[]>() : list;
	}

	/** Commands the phone wrote on FF12, each as "cmdId,len,sub" in decimal. */
	public List<String> commands() {
		List<String> list = new ArrayList<String>();
		for (byte[] cmd : written(NordicBleUUID.UDS_CHAR_CMD_UUID)) {
			list.add(ByteUtil.getUInt(cmd[0]) + "," + ByteUtil.getUInt(cmd[1]) + "," + ByteUtil.getUInt(cmd[2]));
		}
		return list;
	}

	private void onPhoneWrite(UUID charac, byte[] value) {
		if (!writes.containsKey(charac)) {
			writes.put(charac, new ArrayList<byte[]>());
		}
		writes.get(charac).add(value.clone());
		if (NordicBleUUID.UDS_CHAR_CMD_UUID.equals(charac) && commandAnswer != null) {
			final byte[][] payloads = commandAnswer.answer(value);
			if (payloads != null) {
				// the band answers once the write is done
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						sendMassData(NordicBleUUID.UDS_CHAR_DATA_UUID, payloads);
					}
				});
			}
		}
	}

	/** Creates and starts the app's service with the intent the main page started it with. */
	public BleSportsService startService(Intent intent) throws Exception {
		service = serviceController.withIntent(intent).create().startCommand(0, 1).get();
		idle();
		return service;
	}

	/** Creates the app's service as the system does when it restarts it after a kill: with no intent. */
	public int restartService() throws Exception {
		service = serviceController.create().get();
		int sticky = service.onStartCommand(null, 0, 1);
		idle();
		return sticky;
	}

	/** Runs the main looper for 5 simulated seconds, playing the phone's stack in between. */
	public void idle() throws Exception {
		for (int i = 0; i < 50; i++) {
			ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(100));
			playStack();
		}
	}

	private void playStack() throws Exception {
		BluetoothGattServer server = phoneServer();
		if (server != null) {
			for (BluetoothGattService added : server.getServices()) {
				if (!confirmedServices.contains(added)) {
					confirmedServices.add(added);
					shadowOf(server).getGattServerCallback().onServiceAdded(BluetoothGatt.GATT_SUCCESS, added);
				}
			}
		}
		if (!bondReported && gatt != null && device.getBondState() == BluetoothDevice.BOND_BONDED) {
			bondReported = true;
			Intent intent = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
			intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
			intent.putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED);
			intent.putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING);
			context.sendBroadcast(intent);
		}
	}

	private BluetoothGattServer phoneServer() throws Exception {
		if (service == null) {
			return null;
		}
		Field field = BleGoogleManager.class.getDeclaredField("mBluetoothGattServer");
		field.setAccessible(true);
		return (BluetoothGattServer) field.get(service.getBleManager());
	}

	/** The app keeps singletons past a test's application: drop them so the next test starts afresh. */
	public static void resetSingletons(Class<?>... classes) throws Exception {
		OpenHelperManager.releaseHelper();
		for (Class<?> cls : classes) {
			for (Field field : cls.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers()) && !field.getType().isPrimitive()) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
	}
}
