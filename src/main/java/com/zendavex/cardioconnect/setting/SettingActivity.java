/*
 * Settings screen that shows stored user and device settings from SettingConfig and edits them.
 * Unit and gender toggle in place. Birthday, age, heart-rate minute and heart-rate interval open
 * SetWheelActivity, using the wheel type as request code, and onActivityResult stores the returned
 * string. After some changes the parameters are pushed to the connected pedometer through
 * BlePedoOperation, depending on device model and firmware. Which rows are shown depends on the
 * model, too. While resumed, the screen listens to local broadcasts and refreshes on parameter or
 * connection changes.
 */
package com.zendavex.cardioconnect.setting;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavex.cardioconnect.BackTitleBarActivity;
import com.zendavex.cardioconnect.BleSportsApplication;
import com.zendavex.cardioconnect.R;
import com.zendavex.cardioconnect.pedometer.BlePedoOperation;
import com.zendavex.library.utils.CrashHandler;
import com.zendavex.library.utils.DateUtil;
import com.google.analytics.tracking.android.EasyTracker;

public class SettingActivity extends BackTitleBarActivity {

	private TextView metricTV;
	private TextView imperalTV;
	private TextView birthdayTv;
	private TextView maleTv;
	private TextView femaleTv;
	private TextView minuteTv;
	private TextView intervalTv;
	private TextView intervalUnitTv;
	private TextView ageTv;
	private TextView deviceNameTv;
	/**
	 * Current unit used by the toggle; initUnit reloads it from SettingConfig on create, on every
	 * resume and on parameter broadcasts.
	 */
	private int selectedUnit;

	private static final String TAG = "SettingActivity ";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		CrashHandler.getInstance().init(this);
		init();
	}
	
	/**
	 * findView must run first, because every following init step writes into the looked-up views.
	 */
	private void init(){
		setTitleString(R.string.tv_setting);
		findView();
		initUnit();
		initGender();
		initBirthday();
		initHrmMinute();
		initHrmInterval();
		initAge();
		initDeviceName();
		initFor353();
		initFor199_3xx();
	}
	
	/**
	 * Both this method and initFor199_3xx can hide the minute row; the model checks come from
	 * SettingConfig.
	 */
	private void initFor353(){
		if (SettingConfig.isDevice353()) {
			// hide some settings that is not supported in 353
			View hrmView = findViewById(R.id.btn_setting_minute);
			hrmView.setVisibility(View.GONE);
			View birthdayView = findViewById(R.id.btn_setting_birthday);
			birthdayView.setVisibility(View.GONE);
			// show age setting
			View ageView = findViewById(R.id.btn_setting_age);
			ageView.setVisibility(View.VISIBLE);
		}
	}
	
	private void initFor199_3xx(){
		// hrm interval setting is only shown from firmware version 3.x on,
		// replacing the hrm minute setting.
		if (SettingConfig.isDevice199() && SettingConfig.isFirmwareVersionGreatEqual3()) {
			View hrmView = findViewById(R.id.btn_setting_minute);
			hrmView.setVisibility(View.GONE);
			View intervalView = findViewById(R.id.btn_setting_interval);
			intervalView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Leaves the name text unchanged when not connected or when no connected device is reported.
	 */
	private void initDeviceName(){
		if(BleSportsApplication.getInstance().isBleConnected()){
			BluetoothDevice device=BlePedoOperation.getInstance().getBleManager().getConnectedDevice();
			if(device!=null){
				deviceNameTv.setText(device.getName());
			}
		}
	}
	
	private void initHrmMinute(){
		minuteTv.setText(SettingConfig.getHrmMinute()+"");
	}
	
	/**
	 * The tag keeps the raw number, since the text may be the closed label, and doHrmInterval
	 * sends the tag. For example, a stored 0 gives the closed text, a hidden unit label and the
	 * tag "0".
	 */
	private void initHrmInterval(){
		int interval=SettingConfig.getHrmInterval();
		intervalTv.setTag(interval+"");
		if(interval==0){
			intervalTv.setText(R.string.closed);
			intervalUnitTv.setVisibility(android.view.View.INVISIBLE);
		}else{
			intervalTv.setText(interval+"");
			intervalUnitTv.setVisibility(android.view.View.VISIBLE);			
		}
	}

	private void initAge(){
		ageTv.setText(SettingConfig.getAge() + "");
	}
	
	private void initBirthday(){
		birthdayTv.setText(DateUtil.toDateString(SettingConfig.getBirthday()));
	}
	
	private void initGender(){
		setGenderView(SettingConfig.getGender());
	}

	/**
	 * Any value other than GENDER_MALE shows the female label.
	 */
	private void setGenderView(int gender) {
		if(gender==SettingConfig.GENDER_MALE){// male
			maleTv.setVisibility(View.VISIBLE);
			femaleTv.setVisibility(View.GONE);
		}else{// female
			maleTv.setVisibility(View.GONE);
			femaleTv.setVisibility(View.VISIBLE);
		}
	}

	private void initUnit() {
		selectedUnit = SettingConfig.getUnit();
		Log.d(TAG, "initUnit(): selectedUnit=" + selectedUnit);
		setUnitView(selectedUnit);
	}

	private void findView() {
		metricTV = (TextView) findViewById(R.id.tv_metric);
		imperalTV = (TextView) findViewById(R.id.tv_imperal);
		birthdayTv = (TextView) findViewById(R.id.tv_birthday);
		maleTv = (TextView) findViewById(R.id.tv_male);
		femaleTv = (TextView) findViewById(R.id.tv_female);
		minuteTv = (TextView) findViewById(R.id.tv_minute_value);
		intervalTv = (TextView) findViewById(R.id.tv_interval_value);
		intervalUnitTv=(TextView)findViewById(R.id.tv_unit_minute);
		ageTv = (TextView) findViewById(R.id.tv_age);
		deviceNameTv=(TextView)findViewById(R.id.tv_device_name);
	}

	/**
	 * Values other than the two units leave both labels as they were.
	 */
	private void setUnitView(int unit) {
		switch (unit) {
		case SettingConfig.UNIT_IMPERAL:// imperal
			metricTV.setVisibility(View.GONE);
			imperalTV.setVisibility(View.VISIBLE);
			break;
		case SettingConfig.UNIT_METRIC:// metric
			metricTV.setVisibility(View.VISIBLE);
			imperalTV.setVisibility(View.GONE);
			break;
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_setting_phisical:
			doPhisicalSetting();
			break;
		case R.id.btn_setting_taget:
			doTagetSetting();
			break;
		case R.id.btn_setting_birthday:
			doBirthday();
			break;
		case R.id.btn_setting_age:
			doAge();
			break;
		case R.id.btn_setting_gender:
			doGender();
			break;
		case R.id.btn_setting_system:
			doUnitSetting();
			break;
		case R.id.btn_setting_minute:
			doHrmMinute();
			break;
		case R.id.btn_setting_interval:
			doHrmInterval();
			break;
		case R.id.btn_setting_device_name:
			doDeviceName();
			break;
		}
	}
	
	/**
	 * Needs an active BLE connection. The current name serves only as a hint. The name shown and
	 * saved is the one writeCmdOfChangeName returns, which may differ from the typed text.
	 */
	private void doDeviceName(){
		if(!BleSportsApplication.getInstance().isBleConnected()){
			Toast.makeText(this, R.string.connect_pedometer_first, Toast.LENGTH_SHORT).show();
		}else{
			final EditText deviceNameEt=new EditText(this);
			deviceNameEt.setHint(deviceNameTv.getText());
			new AlertDialog.Builder(this)
			.setTitle(R.string.device_name)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setView(deviceNameEt)
			.setPositiveButton(R.string.popup_ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String name=deviceNameEt.getEditableText().toString();
							String retName=BlePedoOperation.getInstance().writeCmdOfChangeName(name);
							deviceNameTv.setText(retName);
							SettingConfig.savePairedDeviceName(retName);
						}
					}).setNegativeButton(R.string.popup_cancel, null)
			.show();
		}
	}
	
	/**
	 * Each wheel launch uses its wheel type as request code, so onActivityResult can tell which
	 * setting came back.
	 */
	private void doHrmMinute(){
		Intent intent=new Intent(this,SetWheelActivity.class);
		intent.putExtra(SettingConfig.EXTRA_SETTING_TYPE, SettingConfig.WHEEL_HRM_MINUTE);
		intent.putExtra(SettingConfig.EXTRA_SETTING_VALUE, minuteTv.getText());
		startActivityForResult(intent, SettingConfig.WHEEL_HRM_MINUTE);
	}
	
	private void doHrmInterval(){
		Intent intent=new Intent(this,SetWheelActivity.class);
		intent.putExtra(SettingConfig.EXTRA_SETTING_TYPE, SettingConfig.WHEEL_HRM_INTERVAL);
		intent.putExtra(SettingConfig.EXTRA_SETTING_VALUE, (String)intervalTv.getTag());
		startActivityForResult(intent, SettingConfig.WHEEL_HRM_INTERVAL);
	}
	
	private void doAge(){
		Intent intent=new Intent(this,SetWheelActivity.class);
		intent.putExtra(SettingConfig.EXTRA_SETTING_TYPE, SettingConfig.WHEEL_AGE);
		intent.putExtra(SettingConfig.EXTRA_SETTING_VALUE, ageTv.getText());
		startActivityForResult(intent,  SettingConfig.WHEEL_AGE);
	}
	
	private void doGender(){
		// toggle between male (0) and female (1)
		int gender=SettingConfig.getGender()==SettingConfig.GENDER_MALE?
				SettingConfig.GENDER_FEMALE:SettingConfig.GENDER_MALE;
		setGenderView(gender);
		// The toggle is computed from the stored gender, not the view. It is saved first, then
		// pushed to the device on 353 models only.
		SettingConfig.saveGender(gender);
		saveParameter2Device353();
	}
	
	private void doBirthday(){
		Intent intent=new Intent(this,SetWheelActivity.class);
		intent.putExtra(SettingConfig.EXTRA_SETTING_TYPE, SettingConfig.WHEEL_BIRTHDAY);
		intent.putExtra(SettingConfig.EXTRA_SETTING_VALUE, birthdayTv.getText());
		startActivityForResult(intent,  SettingConfig.WHEEL_BIRTHDAY);
	}

	private void doTagetSetting() {
		Intent intent = new Intent(this, SetTargetActivity.class);
		startActivity(intent);
	}

	/**
	 * Flips, shows and stores the unit, then pushes parameters to any connected device regardless
	 * of model.
	 */
	private void doUnitSetting() {
		setSelectedUnit();
		setUnitView(selectedUnit);
		SettingConfig.saveUnit(selectedUnit);
		if(BleSportsApplication.getInstance().isBleConnected()){
			BlePedoOperation.getInstance().saveParameter2Device();
		}
	}

	private void setSelectedUnit() {
		if (selectedUnit == SettingConfig.UNIT_METRIC) {
			selectedUnit = SettingConfig.UNIT_IMPERAL;
		} else {
			selectedUnit = SettingConfig.UNIT_METRIC;
		}
	}

	private void doPhisicalSetting() {
		Intent intent = new Intent(this, SetPhisicalActivity.class);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		initUnit();
		registerReceiver();
	}

	@Override
	protected void onPause() {
		unregisterReceiver();
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public void onDestroy() {
		Log.e(TAG, "onDestroy");
		super.onDestroy();
	}

	/**
	 * Listens to local broadcasts from BlePedoOperation for parameter changes and connection
	 * state.
	 */
	private void registerReceiver() {
		final IntentFilter filter = new IntentFilter();
		filter.addAction(BlePedoOperation.BROADCAST_PARAMETER_CHANGED);
		filter.addAction(BlePedoOperation.BROADCAST_CONNECT_STATE);
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
	}

	private void unregisterReceiver() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			Log.d(TAG, "onReceive,action=" + action);
			if (BlePedoOperation.BROADCAST_PARAMETER_CHANGED.equals(action)) {
				final ParameterVO param = (ParameterVO) intent.getSerializableExtra(BlePedoOperation.EXTRA_PARAMETER_VO);
				onParamterChanged(param);
			} else if (BlePedoOperation.BROADCAST_CONNECT_STATE.equals(action)) {
				final boolean isConnected = intent.getBooleanExtra(BlePedoOperation.EXTRA_IS_CONNECTED, false);
				onConnectStateChanged(isConnected);
			}
		}
	};
	
	private void onConnectStateChanged(boolean isConnected){
		if(isConnected){
			initDeviceName();
		}else{
			deviceNameTv.setText(getString(R.string.na));
		}
	}
	
	/**
	 * Refreshes views from SettingConfig; age and gender are reloaded only on 353 models.
	 */
	private void onParamterChanged(ParameterVO param) {
		initUnit();
		if(SettingConfig.isDevice353()){
			initAge();
			initGender();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==RESULT_OK){
			String value;
			switch(requestCode){
			case SettingConfig.WHEEL_HRM_MINUTE:// hrm minute
				// Heart-rate minute and birthday are only stored locally, with no device push.
				value=data.getStringExtra(SettingConfig.EXTRA_SETTING_VALUE);
				minuteTv.setText(value);
				SettingConfig.saveHrmMinute(Integer.parseInt(value));
				break;
			case SettingConfig.WHEEL_BIRTHDAY:// birthday
				value=data.getStringExtra(SettingConfig.EXTRA_SETTING_VALUE);
				birthdayTv.setText(value);
				// The view keeps the picker's year-month-day text, while storage gets the string
				// from DateUtil.toCompatDateString.
				SettingConfig.saveBirthday(DateUtil.toCompatDateString(value));
				break;
			case SettingConfig.WHEEL_AGE:// age
				value = data.getStringExtra(SettingConfig.EXTRA_SETTING_VALUE);
				ageTv.setText(value);
				SettingConfig.saveAge(Integer.parseInt(value));
				saveParameter2Device353();
				break;
			case SettingConfig.WHEEL_HRM_INTERVAL:// hrm interval
				value = data.getStringExtra(SettingConfig.EXTRA_SETTING_VALUE);
				// Saved first, so initHrmInterval redraws the text, unit label and tag from the
				// stored value.
				SettingConfig.saveHrmInterval(Integer.parseInt(value));
				initHrmInterval();
				saveParameter2Device199();
				break;
			}
		}
	}
	
	/**
	 * Pushes only for 199 devices that pass isFirmwareVersionGreatEqual3 while connected, the same
	 * case in which the interval row is shown.
	 */
	private void saveParameter2Device199(){
		if(SettingConfig.isDevice199() && 
				SettingConfig.isFirmwareVersionGreatEqual3() && 
				BleSportsApplication.getInstance().isBleConnected()){
			BlePedoOperation.getInstance().saveParameter2Device();
		}
	}

	/**
	 * Pushes only when the device is a 353 model and BLE is connected.
	 */
	private void saveParameter2Device353(){
		if(SettingConfig.isDevice353() && BleSportsApplication.getInstance().isBleConnected()){
			BlePedoOperation.getInstance().saveParameter2Device();
		}
	}
	
}
