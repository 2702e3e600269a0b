/*
 * Shows one day of pedometer data: a zero-padded step count, the share of the daily target reached
 * as text and a progress bar, and a grid of metrics chosen by a resource filter. Every date
 * change, whether from a horizontal fling, the today button, a sync or a pick in the list
 * activity, goes through doDate, which redraws the calendar bar and then updateStepView. Today's
 * values are cached in todayEntity, replaced by device broadcasts and written to the database from
 * onStop. The activity also drives BLE: it scans while disconnected, picks a DFU or UDS device
 * from scan results, starts and binds the service, and rescans one second after an unplanned
 * disconnect.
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
import android.util.SparseArray;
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
import com.zendavex.cardioconnect.db.SyncEntity;
import com.zendavex.cardioconnect.db.TrackEntity;
import com.zendavex.cardioconnect.db.TrackTodayEntity;
import com.zendavex.cardioconnect.gps.track.TrackBiz;
import com.zendavex.cardioconnect.gps.track.TrackHeadSmall;
import com.zendavex.cardioconnect.phone.PhoneReceiver;
import com.zendavex.cardioconnect.setting.ParameterVO;
import com.zendavex.cardioconnect.setting.SettingConfig;
import com.zendavex.cardioconnect.util.Formula;
import com.zendavex.cardioconnect.util.StringUtil;
import com.zendavex.library.ble.BleScanner;
import com.zendavex.library.ble.util.BleUtil;
import com.zendavex.library.utils.CrashHandler;
import com.zendavex.library.utils.DateUtil;
import com.zendavex.library.utils.Guid;
import com.zendavex.library.utils.NotificationUtil;
import com.zendavex.library.utils.ResourceUtil;
import com.zendavex.library.utils.zhy.L;
import com.zendavex.library.utils.zhy.SPUtils;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import no.nordicsemi.android.dfu.DfuBaseService;

public class Pedometer353Activity extends TitleBarActivity {
	
	public static final String TAG = "Pedometer353Activity";
	
	/**
	 * Request code sent by onCalendarBtnClicked; onActivityResult acts on a result only when it
	 * carries this code.
	 */
	private static final int REQ_PEDOMETER353_LIST=75;
	
	/**
	 * Preference key whose Boolean value, read with a default of true, decides whether the
	 * notification access prompt may appear; the prompt's neutral button stores false under it.
	 */
	private static final String SHOW_REMIND = "DONT_REMIND";
	
	/**
	 * Created while the activity is constructed on the main thread, so the delayed finish and the
	 * delayed rescan posted here run on the UI thread.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * Set to true only in clean(), so onConnectStateChanged can tell a requested disconnect from a
	 * dropped link and skip the rescan.
	 */
	private boolean isExitingApp;
	
	private GridView mGridView;

	private TextView mTvTodayStepNum;
	private TextView mTvTodayPercent;
	private TextView mTvTodayTarget;
	private ProgressBar mPbTodayPorgress;

	/**
	 * Metric descriptions parsed once in initGrid; each entry's key is passed to getItemValue as
	 * the item index, and its position is matched against the filter and unit arrays.
	 */
	private SparseArray<String> itemDescs;

	/**
	 * Map keys shared by generatefilteredGridData and the SimpleAdapter in setGridAdapter, which
	 * binds them to the value, unit and description views.
	 */
	private static final String ITEM_VALUE = "ItemNum";
	private static final String ITEM_DESC = "ItemDesc";
	private static final String ITEM_UNIT = "ItemUnit";
	
	/**
	 * One list reused for every refresh: generatefilteredGridData clears and refills it, then a
	 * new adapter is built over it.
	 */
	private List<HashMap<String, Object>> filteredGridData;
	

	
	/**
	 * Registered for call state and incoming SMS in onCreate and unregistered in onDestroy, so it
	 * lives as long as the activity.
	 */
	PhoneReceiver phoneReceiver = new PhoneReceiver();
	
	private GestureDetector gestureDetector;
	
	/**
	 * Date currently on screen, set only in doDate; onResume, fling navigation, sync and device
	 * broadcasts all redraw this date.
	 */
	private Date 			selectDate;
	/**
	 * Today's values, loaded from the database or taken from the last device broadcast; null when
	 * today has no stored row and no broadcast has arrived yet.
	 */
	private TrackEntity   todayEntity;
	/** The day todayEntity was cached for, so a page left open past midnight does not keep it. */
	private String        todayEntityDate;
	/**
	 * Values for the last non-today date shown, rebuilt on every updateStepView call for such a
	 * date and never cached between calls.
	 */
	private TrackEntity   otherdayEntity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		L.e(TAG, "onCreate called");
		Log.d(TAG, "Thread id===" + Thread.currentThread().getId());
		super.onCreate(savedInstanceState);
		
		// About Crash
		CrashHandler.getInstance().init(this);
		// The layout must be set before init, because findView and initGrid look up views by id
		// and would get null otherwise.
		setContentView(R.layout.pedometer_353);
		
		// init ends with doDate(today), so selectDate is non-null before onResume passes it to
		// updateStepView.
		init();
		
		registerTransparentReceiver();
		registerPhoneReceiver();
        registerAppStateReceiver();
		
		// Binds here only when a link already exists; otherwise the bind happens in
		// startBleService once onDeviceFound accepts a device.
		if(BleSportsApplication.getInstance().isBleConnected()) {
			bindService();
		}
	}
	
	/**
	 * Prompts only when notification monitoring is off and the user has not chosen never to be
	 * reminded.
	 */
	private void enableNotificationMonitor() {
		if(!NotificationUtil.isMonitorEnabled(this) && isShowNotificationAccessRemind()) {
			showNotificationAccessAlert();
		}
	}
	
	private void showNotificationAccessAlert() {
		// The dialog cannot be cancelled, so one of its three buttons must be pressed: settings
		// opens the access screen, next time only dismisses so the prompt can return, and no
		// longer remind stores false under SHOW_REMIND.
		new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.popup_title)
			.setMessage(R.string.popup_enable_notification_acccess)
			.setPositiveButton(R.string.popup_setting, new DialogInterface.OnClickListener() {
				@Override
		        public void onClick(DialogInterface dialog, int which) { 
					NotificationUtil.openNotificationAccessSetting(Pedometer353Activity.this);
		        }
		    })
			.setNegativeButton(R.string.next_time, new DialogInterface.OnClickListener() {      
		        public void onClick(DialogInterface dialog, int which) {
		        	dialog.dismiss();
		        }                  
		    })
		    .setNeutralButton(R.string.no_longer_remind, new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		        	SPUtils.put(Pedometer353Activity.this, SHOW_REMIND, false);
		        }
		    })
		    .setCancelable(false)
			.show();
	}
	
	private boolean isShowNotificationAccessRemind(){
		// The default of true makes the prompt allowed on a fresh install, before any value has
		// been stored.
		return (Boolean)SPUtils.get(this, SHOW_REMIND, true);
	}
	
	private void registerPhoneReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.PHONE_STATE");
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		// The highest filter priority puts this receiver first among ordered-broadcast receivers
		// for these actions.
		filter.setPriority(Integer.MAX_VALUE);
		registerReceiver(phoneReceiver, filter);
	}

	private void unregisterPhoneReceiver() {
		unregisterReceiver(phoneReceiver);
	}
	
	/**
	 * Views are found and the grid is prepared before doDate runs, because doDate writes to the
	 * text views and the grid adapter.
	 */
	private void init() {
		findView();
		initGrid();
		doDate(DateUtil.getCurrentDate());
	}
	
	/**
	 * Called when the app returns to the foreground; it scans only while no BLE link exists, so a
	 * live connection is not disturbed.
	 */
	private void scanIfNeeded() {
		if(!BleSportsApplication.getInstance().isBleConnected()) {
			super.startScan();
		}
	}
	
	private void findView() {
		mTvTodayStepNum = (TextView) findViewById(R.id.tv_total_step_num);
		mTvTodayPercent = (TextView) findViewById(R.id.tv_percent_text);
		mTvTodayTarget = (TextView) findViewById(R.id.tv_today);
		mPbTodayPorgress = (ProgressBar) findViewById(R.id.tv_percent);
		
		// The same touch listener is set on this layout here and on the grid in initGrid, so a
		// fling over either one changes the day.
		gestureDetector = new GestureDetector(this, gestureListener);
		View layoutPedometer =findViewById(R.id.layout_pedometer);
		layoutPedometer.setOnTouchListener(onTouchListener);
	}
	
	private void showIsEarliestToast() {
		Toast.makeText(this, R.string.popup_msg_is_earlist, Toast.LENGTH_SHORT).show();
	}
	
    private void showIsLatestToast() {
		Toast.makeText(this, R.string.popup_msg_is_latest, Toast.LENGTH_SHORT).show();
	}
    
    /**
     * On today this only shows a toast. Otherwise it jumps to the next date that has stored data;
     * when there is none after selectDate it falls back to today, so swiping forward from the last
     * stored day lands on today.
     */
    private void doNextDay() {
	 	if(DateUtil.isToday(selectDate)) {
	 		showIsLatestToast();
	 	} else {
	 		Date nextDate = TrackTodayBiz.getInstance().getNextDataDate(selectDate);
	 		if(nextDate == null) {
	 			nextDate = DateUtil.getCurrentDate();
	 		}
	 		doDate(nextDate);
	 	}
    }
    
    private void doPreviousDay() {
    	// A null result means no stored data before selectDate, so the date stays unchanged and
    	// only a toast is shown.
    	Date previousDate = TrackTodayBiz.getInstance().getPreviousDataDate(selectDate);
     	if(previousDate == null) {
     		showIsEarliestToast();
     	} else {
     		doDate(previousDate);
     	}
    }
    
    /**
     * Do something when date changed, equals to onDateChanged event 
     */
    public void doDate(Date date) {
    	Log.d(TAG, "doDate: date=" + DateUtil.formatDateString(date));
    	
    	// selectDate is assigned first so both redraws use the same date and later refreshes reuse
    	// it.
    	selectDate = date;
    	updateCalendarBar(selectDate);
    	updateStepView(selectDate);
    }
    
	/**
	 * A positive X difference means the finger moved left. Down at x=300 and up at x=200 gives
	 * 100, which is above 50, so the next day is shown. Down at 100 and up at 300 gives -200, so
	 * the previous day is shown. Differences within ±50 change nothing but are still consumed.
	 */
	private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			Log.i("Fling", "Fling Happened!");
			if (e1.getX() - e2.getX() > 50) {
				// 切换到下一个
				doNextDay();
			} else if (e1.getX() - e2.getX() < -50) {
				// 切换到上一个
				doPreviousDay();
			}
			return true;
		}
	};
	
	/**
	 * Copies distance, calories, area, steps, perimeter, active seconds, speed, vertical speed,
	 * heart rate and target fields; start and mode are not set. A null input gives null.
	 */
	private TrackEntity conver2TrackEntity(TrackTodayEntity trackTodayEntity) {
		TrackEntity entity;
		if(trackTodayEntity == null) {
				entity = null;
		}  else {
			entity = new TrackEntity();
			entity.setMeter(trackTodayEntity.getMeter());
			entity.setKcal(trackTodayEntity.getKcal());
			entity.setArea(trackTodayEntity.getArea());
			entity.setStep(trackTodayEntity.getStep());
			entity.setPerimeter(trackTodayEntity.getPerimeter());
			
			entity.setActive_sec(trackTodayEntity.getActive_sec());
			entity.setSpeed_avg(trackTodayEntity.getSpeed_avg());
			entity.setSpeed_max(trackTodayEntity.getSpeed_max());
			entity.setSpeed_min(trackTodayEntity.getSpeed_min());
			entity.setV_speed_avg(trackTodayEntity.getV_speed_avg());
			entity.setV_speed_max(trackTodayEntity.getV_speed_max());
			entity.setV_speed_min(trackTodayEntity.getV_speed_min());
			entity.setHrm_avg(trackTodayEntity.getHrm_avg());
			entity.setHrm_max(trackTodayEntity.getHrm_max());
			entity.setHrm_min(trackTodayEntity.getHrm_min());
			entity.setTarget_kcal(trackTodayEntity.getTarget_kcal());
			entity.setTarget_km(trackTodayEntity.getTarget_km());
			entity.setTarget_minute(trackTodayEntity.getTarget_minute());
			entity.setTarget_step(trackTodayEntity.getTarget_step());
		}
		return entity;
	}
	
	/**
	 * Reverse of conver2TrackEntity, used by saveOnlineData, which then adds the date, guid, sync
	 * status and deleted flag.
	 */
	private TrackTodayEntity conver2TrackTodayEntity(TrackEntity trackEntity) {
		TrackTodayEntity entity;
		if(trackEntity == null) {
				entity = null;
		}  else {
			entity = new TrackTodayEntity();
			entity.setMeter(trackEntity.getMeter());
			entity.setKcal(trackEntity.getKcal());
			entity.setArea(trackEntity.getArea());
			entity.setStep(trackEntity.getStep());
			entity.setPerimeter(trackEntity.getPerimeter());	
			
			entity.setActive_sec(trackEntity.getActive_sec());
			entity.setSpeed_avg(trackEntity.getSpeed_avg());
			entity.setSpeed_max(trackEntity.getSpeed_max());
			entity.setSpeed_min(trackEntity.getSpeed_min());
			entity.setV_speed_avg(trackEntity.getV_speed_avg());
			entity.setV_speed_max(trackEntity.getV_speed_max());
			entity.setV_speed_min(trackEntity.getV_speed_min());
			entity.setHrm_avg(trackEntity.getHrm_avg());
			entity.setHrm_max(trackEntity.getHrm_max());
			entity.setHrm_min(trackEntity.getHrm_min());
			entity.setTarget_kcal(trackEntity.getTarget_kcal());
			entity.setTarget_km(trackEntity.getTarget_km());
			entity.setTarget_minute(trackEntity.getTarget_minute());
			entity.setTarget_step(trackEntity.getTarget_step());
		}
		return entity;
	}	
	
	/**
	 * Today's entity is cached and read from the database only while the cache is null or holds an
	 * earlier day. After that it is replaced only by device broadcasts, so live values win over
	 * stored ones. Other dates are re-read on every call. A date with no stored row gets an empty
	 * TrackEntity, while today with no row stays null.
	 */
	public void updateStepView(Date selectedDate) {
		 TrackEntity trackEntity;
		 if(DateUtil.isToday(selectedDate)) {
				// Reloads when nothing is cached or the cache was stamped on an earlier day;
				// values cached at 23:59 and redrawn after midnight are read again from the
				// database. With no row for today the result stays null, so this query repeats on
				// every call until a broadcast fills the cache.
				if(this.todayEntity == null || !DateUtil.isTodayCompat(todayEntityDate)) {
					TrackTodayEntity trackTodayEntity = TrackTodayBiz.getInstance().getTrackTodayDataByDate(selectedDate);
					this.todayEntity = conver2TrackEntity(trackTodayEntity);
					todayEntityDate = DateUtil.getCurrentCompatDateString();
				}
				trackEntity = this.todayEntity;
		 } else {
				// For a past date an empty TrackEntity replaces a missing row, so updateTodayView,
				// which skips null entities, still overwrites the step count and percent and the
				// previous date's numbers do not linger.
				TrackTodayEntity trackTodayEntity = TrackTodayBiz.getInstance().getTrackTodayDataByDate(selectedDate);
				if(trackTodayEntity != null) {
					this.otherdayEntity = conver2TrackEntity(trackTodayEntity);
				} else {
					this.otherdayEntity = new TrackEntity();
				}
				trackEntity = this.otherdayEntity;
		 }
		 refreshAll(trackEntity);
	}
	
	private void refreshAll(TrackEntity trackEntity) {
			updateTodayView(trackEntity);
			refreshGridView(trackEntity);
	}
	
	public void updateCalendarBar(Date selectedDate) {
		 String text = DateUtil.formatDateString(selectedDate);
		 // calendarBtn and todayBtn belong to the title bar; INVISIBLE hides the today button but
		 // keeps its space in the layout.
		 calendarBtn.setText(text);
		 if(DateUtil.isToday(selectedDate)) {
			  todayBtn.setVisibility(View.INVISIBLE);
		 } else {
			  todayBtn.setVisibility(View.VISIBLE);
		 }
	}
	
	private void updateTodayView(TrackEntity entity) {
		L.d(TAG, "updateTodayView: ");
		
		// The target text is redrawn for any entity, while steps and percent are skipped for null,
		// so with no data for today the earlier step text stays on screen.
		setTodayTargetTvValue();
		
		if(entity != null) {
			setTodayStepsTvValue(entity.getStep());
			
			updateTargetPercentView(entity);
		}
	}
	
	/**
	 * Only today's entity is saved, and it is stamped with the day it was cached for rather than
	 * selectDate. Each save gets a fresh guid, sync_status 1 and deleted 0. Nothing is written
	 * while todayEntity is null.
	 */
	private void saveOnlineData() {
		Log.d(TAG, "saveOnlineData: ....");
		// Stamped with todayEntityDate rather than the current day, so a save after midnight still
		// files the values under the day they were cached for.
		if(todayEntity != null) {
			TrackTodayEntity entity = conver2TrackTodayEntity(todayEntity);
			entity.setDate(todayEntityDate);
			L.i(TAG, "saveOnlineData: today entity not null, date="+entity.getDate());
			entity.setDeleted(SyncEntity.DELETED_NO);
			entity.setGuid(Guid.genCompatGuid());
			entity.setSync_status(SyncEntity.SYNC_STATUS_NEEDED);
			TrackTodayBiz.getInstance().saveTrackTodayData(entity);
		}
	}
	
	private void setTodayStepsTvValue(int todayStep){
		// Zero-pads to five digits: 42 becomes 00042, while 123456 is shown in full.
		mTvTodayStepNum.setText(String.format("%1$05d", todayStep));
	}
	
	private void setTodayPercentTvValue(double percent) {
		// The value passed in is already scaled to 0–100 by updateTargetPercentView.
		mTvTodayPercent.setText(getString(R.string.percent_text, percent));
	}
	
	private void updateTargetPercentView(TrackEntity entity){
		float distance = TrackBiz.getInstance().getKmOrMile(entity);
		// The percent is treated as a fraction: 0.37 shows 37.0 in the text and, on a bar whose
		// max is 100, sets the progress to 37, with the cast dropping any remainder.
		double percent = Formula.getTargetPercent(entity.getStep(), entity.getKcal(), distance, entity.getActive_sec());
		Log.d(TAG, "target percent=" + percent);
		setTodayPercentTvValue(percent*100);
		mPbTodayPorgress.setProgress((int)(percent * mPbTodayPorgress.getMax()));
	}
	
	private void setTodayTargetTvValue(){
		// With a target type that matches no case, the text is shown with value 0 and an empty
		// unit.
		int value = 0;
		String unit = "";
		
	    switch (SettingConfig.getTargetType()) {
	    case SettingConfig.TARGET_TYPE_DISTANCE:
	    	value = SettingConfig.getTargetDistance();
	    	if(SettingConfig.isMetric()) {
	    		unit = getString(R.string.km);
	    	} else {
	    		unit = getString(R.string.mi);
	    	}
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
	
    @Override
    public void onStart() {
    	super.onStart();
    	// Analytics start here pairs with activityStop in onStop.
    	EasyTracker.getInstance(this).activityStart(this);
    }

	@Override
	public void onResume() {
		L.i(TAG, "onResume");
		super.onResume();
		// Redrawing on every resume picks up settings changed elsewhere; parameter changes made
		// while paused are covered by this redraw, because parameterReceiver is registered only
		// between onResume and onPause.
		updateStepView(selectDate);
		registerParameterReceiver();
	}
	
	private void registerParameterReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BlePedoOperation.BROADCAST_PARAMETER_CHANGED);
		
		LocalBroadcastManager.getInstance(this).registerReceiver(parameterReceiver, filter);
	} 
	
	private void unregisterParameterReceiver() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(parameterReceiver);
	}
	
	/**
	 * Registered from onCreate to onDestroy, so device broadcasts keep updating todayEntity while
	 * the activity is stopped.
	 */
	private void registerTransparentReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BlePedoOperation.BROADCAST_353_TODAY);
		filter.addAction(BleSportsService.BROADCAST_MAIN_PAGE_SHOULD_CHANGE);
		filter.addAction(BleScanner.BROADCAST_DEVICE_FOUND);
		LocalBroadcastManager.getInstance(this).registerReceiver(transparentReceiver, filter);
		
	}
	
	private void unregisterTransparentReceiver() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(transparentReceiver);
	}
	

	
	private void changeMainPage() {
		Intent intent = new Intent(this, PedometerActivity.class);
		
		// NEW_TASK together with CLEAR_TASK removes this activity and every other one in the task,
		// leaving PedometerActivity as the only activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}
	
	private void on353TodayChanged(TrackHeadSmall headSmall) {
		L.e(TAG, "on353TodayChanged start="+headSmall.getCompatStartDateTime());
		// Device values replace the cache and are stamped with the current day. If another date is
		// on screen, updateStepView redraws that date, and the new today values appear only after
		// navigating back to today.
		todayEntity = convert2TrackEntity(headSmall);
		todayEntityDate = DateUtil.getCurrentCompatDateString();
		updateStepView(selectDate);
	}
	
	private void onParamterChanged(ParameterVO param) {
		Log.d(TAG, "onParamterChanged: height=" + param.getHeight() + ", weight=" + param.getWeight());
		// Redraws the selected date so the new parameter values take effect; the parameter object
		// is used only for the log line.
		updateStepView(selectDate);
	}
	
	private final BroadcastReceiver parameterReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			String strAction = intent.getAction();
			Log.d(TAG, "onReceive,action=" + strAction);
			if(BlePedoOperation.BROADCAST_PARAMETER_CHANGED.equals(strAction)) {
				ParameterVO param = (ParameterVO)intent.getSerializableExtra(BlePedoOperation.EXTRA_PARAMETER_VO);
				onParamterChanged(param);
			}

		}

	};
	
	/**
	 * Handles device today data, a request to switch main page, and scan results; any other action
	 * is ignored.
	 */
	private final BroadcastReceiver transparentReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			String strAction = intent.getAction();
			Log.d(TAG, "onReceive,action=" + strAction);
			if(BlePedoOperation.BROADCAST_353_TODAY.equals(strAction)) {
				TrackHeadSmall headSmall = (TrackHeadSmall) intent.getSerializableExtra(BlePedoOperation.EXTRA_353_TODAY_HEAD);
				on353TodayChanged(headSmall);
			}else if(BleSportsService.BROADCAST_MAIN_PAGE_SHOULD_CHANGE.equals(strAction)) {
				changeMainPage();
			}else if(BleScanner.BROADCAST_DEVICE_FOUND.equals(strAction)) {
				onDeviceFound(intent);
			} 
		}
	};
	
	@Override
	protected void onPause() {
		Log.i(TAG, "onPause");
		// Unregistered before super.onPause to pair with the registration in onResume.
		unregisterParameterReceiver();
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		Log.i(TAG, "onStop");
		EasyTracker.getInstance(this).activityStop(this);
		// Today's values are written on every stop, so data received from the device is persisted
		// even if the process is later killed.
		saveOnlineData();
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		// Releases the three receivers registered in onCreate; the parameter receiver was already
		// released in onPause.
		unregisterTransparentReceiver();
		unregisterPhoneReceiver();
        unregisterAppStateReceiver();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.popup_title)
				.setMessage(R.string.popup_message)
				.setPositiveButton(R.string.popup_yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// clean() stops scanning and requests the disconnect, and the
								// activity finishes one second later on mHandler.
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
		// Set before the disconnect so the resulting onConnectStateChanged(false) does not
		// schedule a rescan.
		isExitingApp = true;
		
		BleScanner.getInstance(this).stopScan();
		BleSportsApplication.getInstance().cleanUp();

		if (bleService != null) {
			L.i(TAG, "clean: disconnecting....");
			bleService.getBleManager().disconnect();
		}
	}

	@Override
	protected void doBluetoothStateOff() {
		Log.e(TAG, "doBluetoothStateOff:");

		// Bluetooth being switched off closes this page.
		finish();
	}

	@Override
	protected void doBluetoothTurningOff() {
		Log.e(TAG, "doBluetoothTurningOff:");
	}

	@Override
	protected void doBluetoothStateOn() {
		L.i(TAG, "doBluetoothStateOn");
		// Stopping first means startScan begins a fresh scan rather than running alongside an
		// earlier one.
		BleScanner.getInstance(this).stopScan();
		super.startScan();
	}
	
	/**
	 * Left empty, so pressing home triggers no extra action on this page.
	 */
	@Override
	protected void doHomeKeyPressed() {
	
	}
	
	@Override
	protected void onTodayBtnClicked() {
		doDate(DateUtil.getCurrentDate());
	}
	
	@Override
	protected void onSyncSucceed() {
		// Redraws the same date after a sync; for today the cached todayEntity is kept unless its
		// stamp is stale, so a sync does not replace live device values.
		doDate(this.selectDate);
	}
	
	@Override
	protected void saveTodayOnlineData() {
		// Superclass hook that writes today's cached values through the same path as onStop.
		saveOnlineData();
	}
	
	private void onAppEnterBackgound() {
		Log.e(TAG, "onAppEnterBackgound");
		// Scanning is stopped in the background only while disconnected; an established link is
		// left alone.
		if(!BleSportsApplication.getInstance().isBleConnected()) {
			BleScanner.getInstance(this).stopScan();
		}
	}
	
	private void onAppEnterForegound(){
		Log.e(TAG, "onAppEnterForegound");
		scanIfNeeded();
	}
	
	private void unregisterAppStateReceiver() {
	        LocalBroadcastManager.getInstance(this).unregisterReceiver(appStateReceiver);
	}
	
	private void registerAppStateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zendavex.cardioconnect.BROADCAST_APP_RUNNING_STATE");
        LocalBroadcastManager.getInstance(this).registerReceiver(appStateReceiver, filter);
	}
	
	private final BroadcastReceiver appStateReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
                String strAction = intent.getAction();
                Log.d(TAG, "onReceive,action=" + strAction);
                if("com.zendavex.cardioconnect.BROADCAST_APP_RUNNING_STATE".equals(strAction)) {
                        // A missing extra reads as 0 and is treated as background; values other
                        // than 0 and 1 do nothing.
                        int state = intent.getIntExtra("com.zendavex.cardioconnect.EXTRA_APP_RUNNING_STATE", 0);
                        // 0 = background, 1 = foreground
                        if(state == 0) {
                        		onAppEnterBackgound();
                        } else if(state == 1) {
                        		onAppEnterForegound();
                        }
                }  
        }
	};

	public void initGrid() {
		mGridView = (GridView) findViewById(R.id.gridview_pedo);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGridView.setOnTouchListener(onTouchListener);
		
		
		// Descriptions are parsed once here, while the unit array is parsed on every refresh
		// because it depends on the current metric or imperial setting.
		itemDescs = ResourceUtil.parseStringArray(this, R.array.item_desc);

		filteredGridData = new ArrayList<HashMap<String, Object>>();
	}
	
	private final View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@SuppressLint("ClickableViewAccessibility") public boolean onTouch(View v, MotionEvent event) {
			// Returns the detector's result, so a recognised fling consumes the touch on both the
			// layout and the grid.
			return gestureDetector.onTouchEvent(event);
		}
	};
	
	/**
	 * For each description position i listed in R.array.item_filter_pedometer, builds one grid
	 * row. The unit is taken by the same position i, so the unit arrays must line up with the
	 * description array; with a filter of {0, 14}, only rows 0 and 14 are shown.
	 */
	private void generatefilteredGridData(TrackEntity trackEntity) {

		int npItemUnitArrayId = R.array.item_unit;

		if (!SettingConfig.isMetric()) {
			// Imperial
			npItemUnitArrayId = R.array.item_unit_imperial;
		}
		SparseArray<String> itemUnits = ResourceUtil.parseStringArray(this, npItemUnitArrayId);
		
		int[] filterIndexs = getResources().getIntArray(R.array.item_filter_pedometer);

		filteredGridData.clear();
		for (int i = 0; i < itemDescs.size(); i++) {
			if(true == isValid(filterIndexs, i)) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put(ITEM_VALUE, getItemValue( trackEntity, itemDescs.keyAt(i)));
				map.put(ITEM_UNIT, itemUnits.valueAt(i));
				map.put(ITEM_DESC, itemDescs.valueAt(i));
				
				filteredGridData.add(map);
			}
		}
	}
	
	/**
	 * Linear search that returns true when index appears anywhere in filterIndexs.
	 */
	private boolean isValid(int[] filterIndexs, int index){
		boolean isValid = false;
		for (int i = 0; i < filterIndexs.length; i++) {
			if(filterIndexs[i] == index){
				isValid = true;
				break;
			}
		}
		return isValid;
	}
	
	/**
	 * A null entity gives "--" for every item. Otherwise the value becomes "--" when it reads
	 * exactly "0" or "0.0", so zero steps shows "--". An index with no case returns an empty
	 * string, which the zero test does not match.
	 */
	private String getItemValue(TrackEntity entity, int itemIndex) {
		String itemValue = "";
		if(entity == null) {
			itemValue = "--";
		} else {
			TrackBiz trackBiz = TrackBiz.getInstance();
			switch (itemIndex) {
			case 0:
				itemValue=trackBiz.getWorkoutTimeHHMMSS(entity);
				break;
			case 1:
				itemValue=itemValue + trackBiz.getDistance(entity);
				break;
			case 2:
				itemValue=itemValue + trackBiz.getCalories(entity);
				break;
			case 3:
				itemValue=itemValue + trackBiz.getPace(entity);
				break;
			case 4:
				itemValue=itemValue + entity.getHrm_avg();
				break;
			case 5:
				itemValue=itemValue + entity.getHrm_max();
				break;
			case 6:
				itemValue=itemValue + entity.getHrm_min();
				break;
			case 7:
				itemValue=itemValue + trackBiz.getAvgSpeed(entity);
				break;
			case 8:
				itemValue=itemValue + trackBiz.getMaxSpeed(entity);
				break;
			case 9:
				itemValue=itemValue + trackBiz.getMinSpeed(entity);
				break;
			case 10:
				itemValue=itemValue + trackBiz.getVerticalAvgSpeed(entity);
				break;
			case 11:
				itemValue=itemValue + trackBiz.getVerticalMaxSpeed(entity);
				break;
			case 12:
				itemValue=itemValue + trackBiz.getVerticalMinSpeed(entity);
				break;
			case 13:
				itemValue=trackBiz.getTime(entity);
				break;
			case 14:
				itemValue=itemValue + entity.getStep();
				break;
			case 15:
				// Formatted with Locale.US to one decimal, so the decimal point is always '.' and
				// an altitude of 0 gives "0.0", which becomes "--" below.
				itemValue=String.format(Locale.US, "%.1f", trackBiz.getAverageAltitude(entity));
				break;
			case 16:
				itemValue=itemValue + trackBiz.getAscent(entity);
				break;
			case 17:
				itemValue=itemValue + trackBiz.getDescent(entity);
				break;
	
			default:
				break;
			}
			if (itemValue.equals("0") || itemValue.equals("0.0")) {
				itemValue = "--";
			}
		}
		return itemValue;
	}
	
	
	/**
	 * Picks entries of data in the order their indices appear in filterIndexs; an index at or
	 * beyond data.size() throws IndexOutOfBoundsException.
	 */
	private List<HashMap<String, Object>> filter(List<HashMap<String, Object>> data, int[] filterIndexs) {
		List<HashMap<String, Object>> filteredData = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < filterIndexs.length; i++) {
			filteredData.add(data.get(filterIndexs[i]));
		}
		return filteredData;
	}

	private void setGridAdapter(List<HashMap<String, Object>> dataItems) {
		// A new adapter is built on every refresh, binding the three map keys to the value, unit
		// and description views of the item layout.
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, dataItems,
				R.layout.pedometer353_grid_item, new String[] { ITEM_VALUE, ITEM_UNIT,
						ITEM_DESC }, new int[] { 
						R.id.item_num, R.id.item_unit,
						R.id.item_desc });
		mGridView.setAdapter(simpleAdapter);
	}
	
	private void refreshGridView(TrackEntity trackEntity) {
		generatefilteredGridData(trackEntity);
		setGridAdapter(filteredGridData);
	}
	
	/**
	 * Converts a device header. Unlike conver2TrackEntity, this also sets start and mode; a null
	 * header gives null.
	 */
	private TrackEntity convert2TrackEntity(TrackHeadSmall trackHS) {
		TrackEntity entity;
		if(trackHS == null) {
				entity = null;
		}  else {
			entity = new TrackEntity();
			entity.setMeter(trackHS.getMeter());
			entity.setKcal(trackHS.getKcal());
			entity.setStep(trackHS.getStep());
			entity.setArea(trackHS.getArea());
			entity.setStart(trackHS.getCompatStartDateTime());
			entity.setPerimeter(trackHS.getPerimeter());
			entity.setMode(trackHS.getMode());

			entity.setActive_sec(trackHS.getActiveSecond());
			entity.setSpeed_avg(trackHS.getSpeedAvg());
			entity.setSpeed_max(trackHS.getSpeedMax());
			entity.setSpeed_min(trackHS.getSpeedMin());
			entity.setV_speed_avg(trackHS.getVerticalSpeedAvg());
			entity.setV_speed_max(trackHS.getVerticalSpeedMax());
			entity.setV_speed_min(trackHS.getVerticalSpeedMin());
			entity.setHrm_avg(trackHS.getHrmAvg());
			entity.setHrm_max(trackHS.getHrmMax());
			entity.setHrm_min(trackHS.getHrmMin());
			entity.setTarget_kcal(trackHS.getTargetKcal());
			entity.setTarget_km(trackHS.getTargetKm());
			entity.setTarget_minute(trackHS.getTargetMinute());
			entity.setTarget_step(trackHS.getTargetStep());
		}
		return entity;
	}
	
	private void onDeviceFound(Intent intent) {
		String deviceName = intent.getStringExtra(BleScanner.EXTRA_DEVICE_NAME);
		String deviceMac = intent.getStringExtra(BleScanner.EXTRA_DEVICE_ADDRESS);
		byte[] scanRecord = intent.getByteArrayExtra(BleScanner.EXTRA_SCAN_RECORD);
		Log.i(TAG, "onDeviceFound:device="+deviceName);
		//Is dfu?
		if(BleSportsApplication.getInstance().isEnteredDFU()) {
			Log.e(TAG, "onLeScan: EnteredDFU");
			boolean isDfu = BleUtil.decodeDeviceAdvData(scanRecord,
					DfuBaseService.DFU_SERVICE_UUID);
			if (isDfu) {
				sendDfuFoundBroadcast(deviceMac);
				BleScanner.getInstance(this).stopScan();
			}
		} else {
			Log.e(TAG, "onLeScan: normal");
			
			// In normal mode only devices advertising the UDS service are considered.
			boolean isUds = BleUtil.decodeDeviceAdvData(scanRecord,
					NordicBleUUID.UDS_SERVICE_UUID);
			if (isUds) {
				L.i(TAG, "onLeScan: bond device="+SettingConfig.getPairedDeviceName()+SettingConfig.getPairedDeviceAddress());
				// When a device is bonded, any other address is ignored and the scan continues;
				// with no bonded device, the first UDS device found is accepted.
				if(SettingConfig.isBondDevice() && !SettingConfig.getPairedDeviceAddress().equals(deviceMac)) {
					// not the wanted device
					L.e(TAG, "onLeScan:" + deviceName + " (" + deviceMac
							+ ") not the bonded device!!!!!!!!!!!!11");

				} else {
					// Scanning stops before the service starts, so no further device-found
					// broadcasts start a second connection.
					BleScanner.getInstance(this).stopScan();
					startBleService(deviceMac);
					BleSportsApplication.getInstance().setDeviceName(deviceName);
				}
			}
		}
	}
	
	private void sendDfuFoundBroadcast(String deviceAddress) {
		BluetoothManager bluetoothManager =
		        (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
		    BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
		// getRemoteDevice throws IllegalArgumentException when the address is not a valid MAC
		// string.
		BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceAddress);
		Intent intent = new Intent(BleSportsService.BROADCAST_DFU_FOUND);
		intent.putExtra(BleSportsService.EXTRA_DFU_DEVICE, device);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	private void startBleService(String address) {
		Intent intent = new Intent(this, BleSportsService.class);
		intent.putExtra(BleScanner.EXTRA_DEVICE_ADDRESS, address);
		// startService keeps the service alive on its own, while the bind with flags 0 does not
		// create it, so the service must be started first.
		startService(intent);
		bindService(intent, mServiceConnection, 0);
	}
	
	protected void bindService() {
		Intent intent = new Intent(this, BleSportsService.class);
		// Binds without an address; onCreate uses this when a link already exists.
		bindService(intent, mServiceConnection, 0);
	}
	
	@Override
	protected void onConnectStateChanged(boolean isConnect) {
		super.onConnectStateChanged(isConnect);
		if (!isConnect) {
			// On disconnect the service is unbound first; then, unless clean() set isExitingApp,
			// scanOrConnect runs one second later, but only if the Bluetooth adapter is still
			// enabled.
			unbindService(mServiceConnection);
			if (!isExitingApp) {
				// Re scan for connection
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
						BluetoothAdapter bluetoothAdapter = bluetoothManager
								.getAdapter();
						if (bluetoothAdapter.isEnabled()) {
							BleScanner.getInstance(Pedometer353Activity.this).scanOrConnect();
						}
					}
				}, 1000);
			}
		}
	}

	@Override
	protected void onCalendarBtnClicked() {
		Intent intent = new Intent(this, Pedometer353ListActivity.class);
		// The chosen date comes back in onActivityResult under REQ_PEDOMETER353_LIST.
		startActivityForResult(intent, REQ_PEDOMETER353_LIST);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		L.d(TAG,
				StringUtil.format(
						"onActivityResult(): requestCode={0}, resultCode={1}",
						requestCode, resultCode));
		// Results other than RESULT_OK, such as a back press in the list, leave the current date
		// unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case REQ_PEDOMETER353_LIST: {
			// The list returns the date as a string, which is parsed back into a Date and shown
			// through doDate.
			doDate(DateUtil.parseCompatDateString(data.getStringExtra(Pedometer353ListActivity.EXTRA_DATE)));
			break;
		}
		}

	}
}
