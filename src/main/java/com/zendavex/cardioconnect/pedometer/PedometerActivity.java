/*
 * Shows one selected day's pedometer totals, and for today a 24-cell hour grid, while also driving
 * the band's Bluetooth life cycle: scanning, connecting through BleSportsService, rescanning after
 * a disconnect, and exiting. Live values arrive by local broadcast into todayEntity and
 * todayHourSteps, and updateStepView and refreshHourGrid read them whenever selectDate is today.
 * selectDate is set only in doDate, which swipes, the title-bar buttons, the calendar and a
 * finished sync all call. Live totals are written to PedometerBiz in onStop and whenever the base
 * class calls saveTodayOnlineData.
 */
package com.zendavex.cardioconnect.pedometer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavex.cardioconnect.BleSportsApplication;
import com.zendavex.cardioconnect.BleSportsService;
import com.zendavex.cardioconnect.NordicBleUUID;
import com.zendavex.cardioconnect.R;
import com.zendavex.cardioconnect.TitleBarActivity;
import com.zendavex.cardioconnect.db.PedometerEntity;
import com.zendavex.cardioconnect.hrm.BleHrmOperation;
import com.zendavex.cardioconnect.phone.PhoneReceiver;
import com.zendavex.cardioconnect.setting.SettingConfig;
import com.zendavex.cardioconnect.util.Formula;
import com.zendavex.library.ble.BleScanner;
import com.zendavex.library.ble.util.BleUtil;
import com.zendavex.library.utils.CrashHandler;
import com.zendavex.library.utils.DateUtil;
import com.zendavex.library.utils.zhy.L;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * The main page of the 198 and 199 bands, the twin of Pedometer353Activity: the day's steps,
 * active time, target and percent; today's values come live from the band
 * (BROADCAST_TRANSPARENT_CHANGED) with its steps per hour (BROADCAST_HOUR_STEP), other days from
 * PedometerBiz. A 199 also shows its live heart rate (BROADCAST_BPM_CHANGED). Days move by swipe,
 * the today button and CalendarActivity.
 */
public class PedometerActivity extends TitleBarActivity {

	public static final String TAG = "PedometerActivity";

	/**
	 * Keys that map each hour cell's value, description and unit onto the grid item's text views
	 * in refreshHourGrid.
	 */
	private static final String ITEM_VALUE = "ItemNum";
	private static final String ITEM_DESC = "ItemDesc";
	private static final String ITEM_UNIT = "ItemUnit";

	/**
	 * Handler for the thread that creates the activity; it runs the delayed rescan after a
	 * disconnect and the delayed finish on exit.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * Set by clean() once the user confirms exit; from then on a disconnect no longer schedules a
	 * rescan.
	 */
	private boolean isExitingApp;

	private TextView mTvTodayStepNum;
	private TextView mTvTodayTime;
	private TextView mTvTodayPercent;
	private TextView mTvTodayTarget;
	private ProgressBar mPbTodayPorgress;
	private TextView mTvBpmValue;
	private GridView mGridView;

	/**
	 * Registered in onCreate for the phone-state and SMS-received system broadcasts, and
	 * unregistered in onDestroy.
	 */
	PhoneReceiver phoneReceiver = new PhoneReceiver();

	private GestureDetector gestureDetector;

	private Date selectDate;
	/**
	 * Today's live values from the band; null until the band reports them.
	 */
	private PedometerEntity todayEntity;
	/**
	 * Today's steps per hour, read at indexes 0..23 by refreshHourGrid. It stays null until
	 * BROADCAST_HOUR_STEP arrives, and while it is null every cell shows "--".
	 */
	private int[] todayHourSteps;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		L.e(TAG, "onCreate called");
		super.onCreate(savedInstanceState);

		CrashHandler.getInstance().init(this);
		setContentView(R.layout.pedometer);

		// init ends with doDate(today), so selectDate is set before any receiver can fire and
		// before onResume calls updateStepView(selectDate).
		init();

		// These three receivers live from onCreate to onDestroy, unlike the parameter receiver,
		// which is active only between onResume and onPause.
		registerTransparentReceiver();
		registerPhoneReceiver();
		registerAppStateReceiver();

		// With a band already connected, the bind uses flags 0, so it attaches to the running
		// service instead of creating one or starting a scan.
		if (BleSportsApplication.getInstance().isBleConnected()) {
			bindService();
		}
	}

	private void registerPhoneReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.PHONE_STATE");
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		// Highest priority puts this receiver first among ordered receivers of these actions.
		filter.setPriority(Integer.MAX_VALUE);
		registerReceiver(phoneReceiver, filter);
	}

	private void unregisterPhoneReceiver() {
		unregisterReceiver(phoneReceiver);
	}

	private void init() {
		mTvTodayStepNum = (TextView) findViewById(R.id.tv_total_step_num);
		mTvTodayTime = (TextView) findViewById(R.id.tv_total_time_num);
		mTvTodayPercent = (TextView) findViewById(R.id.tv_percent_text);
		mTvTodayTarget = (TextView) findViewById(R.id.tv_today);
		mPbTodayPorgress = (ProgressBar) findViewById(R.id.tv_percent);
		mTvBpmValue = (TextView) findViewById(R.id.tv_bpm_value);

		gestureDetector = new GestureDetector(this, gestureListener);
		// The same listener is set on the page layout and on the grid, so a fling over either one
		// changes the day.
		findViewById(R.id.layout_pedometer).setOnTouchListener(onTouchListener);

		mGridView = (GridView) findViewById(R.id.gridview);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGridView.setOnTouchListener(onTouchListener);

		doDate(DateUtil.getCurrentDate());
	}

	private void scanIfNeeded() {
		if (!BleSportsApplication.getInstance().isBleConnected()) {
			super.startScan();
		}
	}

	private void doNextDay() {
		// Today is the latest day that can be shown. From a past day with no later stored row,
		// getNextDataDate returns null and the page jumps straight to today.
		if (DateUtil.isToday(selectDate)) {
			Toast.makeText(this, R.string.popup_msg_is_latest, Toast.LENGTH_SHORT).show();
		} else {
			Date nextDate = PedometerBiz.getInstance().getNextDataDate(selectDate);
			if (nextDate == null) {
				nextDate = DateUtil.getCurrentDate();
			}
			doDate(nextDate);
		}
	}

	private void doPreviousDay() {
		// Null means there is no earlier stored row, so the day stays as it is and a toast tells
		// the user.
		Date previousDate = PedometerBiz.getInstance().getPreviousDataDate(selectDate);
		if (previousDate == null) {
			Toast.makeText(this, R.string.popup_msg_is_earlist, Toast.LENGTH_SHORT).show();
		} else {
			doDate(previousDate);
		}
	}

	public void doDate(Date date) {
		Log.d(TAG, "doDate: date=" + DateUtil.formatDateString(date));
		selectDate = date;
		// calendarBtn and todayBtn belong to the TitleBarActivity base; the today button is hidden
		// while today is shown.
		calendarBtn.setText(DateUtil.formatDateString(date));
		todayBtn.setVisibility(DateUtil.isToday(date) ? View.INVISIBLE : View.VISIBLE);
		updateStepView(date);
	}

	private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Finger moving left: the next day; moving right: the previous day.
			if (e1.getX() - e2.getX() > 50) {
				// Reached when the finger travelled more than 50 px to the left; for example, down
				// at x=300 and up at x=200 gives 100.
				doNextDay();
			} else if (e1.getX() - e2.getX() < -50) {
				doPreviousDay();
			}
			// Returning true marks the fling as handled, including short flings that change
			// nothing.
			return true;
		}
	};

	private final View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@SuppressLint("ClickableViewAccessibility")
		public boolean onTouch(View v, MotionEvent event) {
			return gestureDetector.onTouchEvent(event);
		}
	};

	/**
	 * Today shows the band's live values once they came, else the stored row; the hour grid is
	 * shown for today only.
	 */
	public void updateStepView(Date date) {
		PedometerEntity entity;
		boolean isToday = DateUtil.isToday(date);
		if (isToday && todayEntity != null) {
			entity = todayEntity;
		} else {
			entity = PedometerBiz.getInstance().getPedometerDataByDate(date);
		}
		setTodayTargetTvValue();
		// A day without a row, or today before the band reports, shows zeros for every value.
		int step = entity == null ? 0 : entity.getStep();
		int second = entity == null ? 0 : entity.getSecond();
		// The step count is zero-padded to five digits, so 123 becomes 00123; counts over 99999
		// print in full.
		mTvTodayStepNum.setText(String.format(Locale.US, "%1$05d", step));
		mTvTodayTime.setText(DateUtil.formatTimeFromSecond(second));

		int kcal = entity == null ? 0 : (int) entity.getKcal();
		float meter = entity == null ? 0 : entity.getMeter();
		// Metres become km or miles: 5000 m is 5.0 km when metric, or about 3.11 mi (5000 /
		// 1609.344).
		float distance = SettingConfig.isMetric() ? meter / 1000 : meter / 1609.344f;
		double percent = Formula.getTargetPercent(step, kcal, distance, second);
		// As used here, percent is a fraction: 0.45 shows as 45 in the text and, with a bar max of
		// 100, sets the progress to 45.
		mTvTodayPercent.setText(getString(R.string.percent_text, percent * 100));
		mPbTodayPorgress.setProgress((int) (percent * mPbTodayPorgress.getMax()));

		findViewById(R.id.layout_hrm).setVisibility(SettingConfig.isDevice199() ? View.VISIBLE : View.GONE);
		// INVISIBLE rather than GONE keeps the grid's space in the layout while another day is
		// shown.
		mGridView.setVisibility(isToday ? View.VISIBLE : View.INVISIBLE);
		// The grid is rebuilt even while hidden, so it is already current when today is selected
		// again.
		refreshHourGrid();
	}

	private void refreshHourGrid() {
		List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		// There are always 24 cells; hour h reads todayHourSteps[h], so hour 9 shows
		// todayHourSteps[9] under the label "09:00".
		for (int hour = 0; hour < 24; hour++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(ITEM_VALUE, todayHourSteps == null ? "--" : String.valueOf(todayHourSteps[hour]));
			map.put(ITEM_UNIT, getString(R.string.step));
			map.put(ITEM_DESC, String.format(Locale.US, "%02d:00", hour));
			data.add(map);
		}
		// A new adapter each time replaces the whole grid content.
		mGridView.setAdapter(new SimpleAdapter(this, data, R.layout.pedometer353_grid_item,
				new String[] { ITEM_VALUE, ITEM_UNIT, ITEM_DESC },
				new int[] { R.id.item_num, R.id.item_unit, R.id.item_desc }));
	}

	private void setTodayTargetTvValue() {
		int value = 0;
		String unit = "";
		// An unknown target type leaves value 0 and an empty unit in the text.
		switch (SettingConfig.getTargetType()) {
		case SettingConfig.TARGET_TYPE_DISTANCE:
			value = SettingConfig.getTargetDistance();
			unit = getString(SettingConfig.isMetric() ? R.string.km : R.string.mi);
			break;
		case SettingConfig.TARGET_TYPE_PACE:
			value = SettingConfig.getTargetPace();
			unit = getString(R.string.pace);
			break;
		case SettingConfig.TARGET_TYPE_CALORIES:
			value = SettingConfig.getTargetKcal();
			unit = getString(R.string.kcal);
			break;
		case SettingConfig.TARGET_TYPE_MINUTE:
			value = SettingConfig.getTargetMinute();
			unit = getString(R.string.minute);
			break;
		}
		mTvTodayTarget.setText(getString(R.string.today_target, value, unit));
	}

	/**
	 * Today's live values go into the day's row; nothing is written before the band reported them.
	 */
	private void saveOnlineData() {
		if (todayEntity != null) {
			L.i(TAG, "saveOnlineData: step=" + todayEntity.getStep());
			// Only seconds and steps are passed on; PedometerBiz stores them under today's date.
			PedometerBiz.getInstance().saveSportsData(DateUtil.getCurrentDate(), todayEntity.getSecond(),
					todayEntity.getStep());
		}
	}

	private void onTransparentChanged(TransparentVO transparent) {
		// Each report builds a fresh entity, so the latest report replaces the earlier values
		// completely. The entity is kept while another day is shown and is used when the user
		// returns to today.
		todayEntity = new PedometerEntity();
		todayEntity.setDate(DateUtil.getCurrentCompatDateString());
		todayEntity.setStep(transparent.getTodayStep());
		todayEntity.setSecond(transparent.getTodaySecond());
		// Only the visible day is redrawn; a report that arrives while a past day is shown just
		// updates todayEntity.
		if (DateUtil.isToday(selectDate)) {
			updateStepView(selectDate);
		}
	}

	private void onHourStepChanged(int[] hourSteps) {
		// Stored as received; refreshHourGrid reads indexes 0..23 of it.
		todayHourSteps = hourSteps;
		if (DateUtil.isToday(selectDate)) {
			refreshHourGrid();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onResume() {
		L.i(TAG, "onResume");
		super.onResume();
		// Redraws on every resume, because the target type, target values and units are read from
		// SettingConfig each time and may have changed on another screen.
		updateStepView(selectDate);
		registerParameterReceiver();
	}

	@Override
	protected void onPause() {
		// Parameter broadcasts are needed only while the page is visible, since onResume redraws
		// anyway.
		unregisterParameterReceiver();
		super.onPause();
	}

	@Override
	protected void onStop() {
		EasyTracker.getInstance(this).activityStop(this);
		// Live totals are written every time the page leaves the screen, before the base class
		// stops.
		saveOnlineData();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		// This releases each receiver registered in onCreate; the parameter receiver was already
		// released in onPause.
		unregisterTransparentReceiver();
		unregisterPhoneReceiver();
		unregisterAppStateReceiver();
		super.onDestroy();
	}

	private void registerParameterReceiver() {
		IntentFilter filter = new IntentFilter(BlePedoOperation.BROADCAST_PARAMETER_CHANGED);
		LocalBroadcastManager.getInstance(this).registerReceiver(parameterReceiver, filter);
	}

	private void unregisterParameterReceiver() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(parameterReceiver);
	}

	private final BroadcastReceiver parameterReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// Band parameters changed, so the page redraws with the current target settings.
			updateStepView(selectDate);
		}
	};

	private void registerTransparentReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BlePedoOperation.BROADCAST_TRANSPARENT_CHANGED);
		filter.addAction(BlePedoOperation.BROADCAST_HOUR_STEP);
		filter.addAction(BleHrmOperation.BROADCAST_BPM_CHANGED);
		filter.addAction(BleSportsService.BROADCAST_MAIN_PAGE_SHOULD_CHANGE);
		filter.addAction(BleScanner.BROADCAST_DEVICE_FOUND);
		LocalBroadcastManager.getInstance(this).registerReceiver(transparentReceiver, filter);
	}

	private void unregisterTransparentReceiver() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(transparentReceiver);
	}

	private final BroadcastReceiver transparentReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String strAction = intent.getAction();
			Log.d(TAG, "onReceive,action=" + strAction);
			if (BlePedoOperation.BROADCAST_TRANSPARENT_CHANGED.equals(strAction)) {
				onTransparentChanged((TransparentVO) intent.getSerializableExtra(BlePedoOperation.EXTRA_TRANSPARENT_VO));
			} else if (BlePedoOperation.BROADCAST_HOUR_STEP.equals(strAction)) {
				onHourStepChanged(intent.getIntArrayExtra(BlePedoOperation.EXTRA_HOUR_STEP_ARRAY));
			} else if (BleHrmOperation.BROADCAST_BPM_CHANGED.equals(strAction)) {
				// Shown as received; a missing extra shows 0.
				mTvBpmValue.setText(String.valueOf(intent.getIntExtra(BleHrmOperation.EXTRA_BPM, 0)));
			} else if (BleSportsService.BROADCAST_MAIN_PAGE_SHOULD_CHANGE.equals(strAction)) {
				changeMainPage();
			} else if (BleScanner.BROADCAST_DEVICE_FOUND.equals(strAction)) {
				onDeviceFound(intent);
			}
		}
	};

	/**
	 * The band turned out to be a 353: its page replaces the whole task.
	 */
	private void changeMainPage() {
		Intent intent = new Intent(this, Pedometer353Activity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	private void unregisterAppStateReceiver() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(appStateReceiver);
	}

	private void registerAppStateReceiver() {
		IntentFilter filter = new IntentFilter("com.zendavex.cardioconnect.BROADCAST_APP_RUNNING_STATE");
		LocalBroadcastManager.getInstance(this).registerReceiver(appStateReceiver, filter);
	}

	private final BroadcastReceiver appStateReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// 0 = background, 1 = foreground
			int state = intent.getIntExtra("com.zendavex.cardioconnect.EXTRA_APP_RUNNING_STATE", 0);
			// In the background, a scan is stopped only while no band is connected.
			if (state == 0) {
				if (!BleSportsApplication.getInstance().isBleConnected()) {
					BleScanner.getInstance(PedometerActivity.this).stopScan();
				}
			} else if (state == 1) {
				// Back in the foreground, scanIfNeeded starts a scan only when no band is
				// connected.
				scanIfNeeded();
			}
		}
	};

	/**
	 * As in Pedometer353Activity: in DFU mode a device advertising the DFU service is handed on by
	 * broadcast; otherwise the bonded band, or with no bond the first UDS device, is connected.
	 */
	private void onDeviceFound(Intent intent) {
		String deviceName = intent.getStringExtra(BleScanner.EXTRA_DEVICE_NAME);
		String deviceMac = intent.getStringExtra(BleScanner.EXTRA_DEVICE_ADDRESS);
		byte[] scanRecord = intent.getByteArrayExtra(BleScanner.EXTRA_SCAN_RECORD);
		Log.i(TAG, "onDeviceFound:device=" + deviceName);
		if (BleSportsApplication.getInstance().isEnteredDFU()) {
			if (BleUtil.decodeDeviceAdvData(scanRecord, DfuBaseService.DFU_SERVICE_UUID)) {
				sendDfuFoundBroadcast(deviceMac);
				BleScanner.getInstance(this).stopScan();
			}
		} else if (BleUtil.decodeDeviceAdvData(scanRecord, NordicBleUUID.UDS_SERVICE_UUID)) {
			// With a bond set, any other address is skipped and the scan keeps running, so a
			// second band nearby is ignored.
			if (SettingConfig.isBondDevice() && !SettingConfig.getPairedDeviceAddress().equals(deviceMac)) {
				L.e(TAG, "onLeScan:" + deviceName + " (" + deviceMac + ") not the bonded device");
			} else {
				// The scan stops before the service is started for this address, and the device
				// name is recorded afterwards.
				BleScanner.getInstance(this).stopScan();
				startBleService(deviceMac);
				BleSportsApplication.getInstance().setDeviceName(deviceName);
			}
		}
	}

	private void sendDfuFoundBroadcast(String deviceAddress) {
		BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		// getRemoteDevice turns the MAC string into a BluetoothDevice, which is the object the DFU
		// broadcast carries.
		BluetoothDevice device = bluetoothManager.getAdapter().getRemoteDevice(deviceAddress);
		Intent intent = new Intent(BleSportsService.BROADCAST_DFU_FOUND);
		intent.putExtra(BleSportsService.EXTRA_DFU_DEVICE, device);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private void startBleService(String address) {
		Intent intent = new Intent(this, BleSportsService.class);
		intent.putExtra(BleScanner.EXTRA_DEVICE_ADDRESS, address);
		// The service is started as well as bound, so it keeps running after this activity
		// unbinds.
		startService(intent);
		// Flags 0 means the bind does not create the service; startService has just done that.
		bindService(intent, mServiceConnection, 0);
	}

	protected void bindService() {
		Intent intent = new Intent(this, BleSportsService.class);
		// Without BIND_AUTO_CREATE, the binding only takes effect while the service is running.
		bindService(intent, mServiceConnection, 0);
	}

	@Override
	protected void onConnectStateChanged(boolean isConnect) {
		super.onConnectStateChanged(isConnect);
		if (!isConnect) {
			// On a disconnect the binding is dropped; startBleService binds again when the band is
			// found once more.
			unbindService(mServiceConnection);
			if (!isExitingApp) {
				// Scan again for the band.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
						BluetoothAdapter adapter = bluetoothManager.getAdapter();
						// The scan runs one second later, and only if Bluetooth is still on at
						// that point.
						if (adapter.isEnabled()) {
							BleScanner.getInstance(PedometerActivity.this).scanOrConnect();
						}
					}
				}, 1000);
			}
		}
	}

	@Override
	public void onBackPressed() {
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.popup_title)
				.setMessage(R.string.popup_message)
				.setPositiveButton(R.string.popup_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// clean() sets isExitingApp before it disconnects, so the resulting
						// onConnectStateChanged(false) does not schedule a rescan; finish runs one
						// second later.
						clean();
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								finish();
							}
						}, 1000);
					}
				}).setNegativeButton(R.string.popup_no, null).show();
	}

	private void clean() {
		isExitingApp = true;

		BleScanner.getInstance(this).stopScan();
		BleSportsApplication.getInstance().cleanUp();

		// bleService belongs to the base class; while it is null there is no connection to close.
		if (bleService != null) {
			L.i(TAG, "clean: disconnecting....");
			bleService.getBleManager().disconnect();
		}
	}

	@Override
	protected void doBluetoothStateOff() {
		// The page closes when Bluetooth is switched off.
		finish();
	}

	@Override
	protected void doBluetoothStateOn() {
		// Any running scan is stopped before a new one starts when Bluetooth comes back on.
		BleScanner.getInstance(this).stopScan();
		super.startScan();
	}

	@Override
	protected void onTodayBtnClicked() {
		doDate(DateUtil.getCurrentDate());
	}

	@Override
	protected void onCalendarSelectDate(Date date) {
		doDate(date);
	}

	@Override
	protected void onSyncSucceed() {
		// Reloads the shown day so that freshly synced rows appear.
		doDate(selectDate);
	}

	@Override
	protected void saveTodayOnlineData() {
		saveOnlineData();
	}
}
