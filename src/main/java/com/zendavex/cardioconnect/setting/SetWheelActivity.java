/*
 * Activity that edits one setting on up to three wheel pickers. The launching intent gives the
 * setting type and its current value as a string. Heart-rate minute, heart-rate interval and age
 * each use wheel 0 alone, and birthday uses day, month and year wheels. getContent builds each
 * wheel's items for the current type, and setStringValue preselects the incoming value. On done,
 * getStringValue turns the selection back into a string in the same format and returns it as the
 * activity result. For birthday, changing the year or month rebuilds the day wheel so the day
 * count fits.
 */
package com.zendavex.cardioconnect.setting;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.zendavex.cardioconnect.R;
import com.zendavex.library.utils.DateUtil;
import com.zendavex.library.utils.zhy.L;
import com.zendavex.library.view.wheel.BaseWheelActivity;
import com.zendavex.library.view.wheel.WheelView;

public class SetWheelActivity extends BaseWheelActivity {
	
	private static final String TAG = "SetWheelActivity";
	
	private final boolean scroll = false;
	
	/**
	 * Birthday wheel positions: day, month and year sit on wheel_0, wheel_1 and wheel_2 through
	 * the wheels array.
	 */
	private static final int WHEEL_INDEX_DAY = 0;
	private static final int WHEEL_INDEX_MONTH = 1;
	private static final int WHEEL_INDEX_YEAR = 2;
	
	/**
	 * Every single-wheel setting uses wheel 0, so it is the only wheel shown for them.
	 */
	private static final int WHEEL_INDEX_HRM_MINUTE = 0;
	private static final int WHEEL_INDEX_HRM_INTERVAL = 0;
	private static final int WHEEL_INDEX_AGE = 0;

	private int wheelType;
	private String currentValue;
	
	private static final int WHEEL_COUNT = 3;
	
	/**
	 * Filled by initView, with array index equal to the WHEEL_INDEX constants; getWheel hands
	 * these views to the base class.
	 */
	private final WheelView wheels[]=new WheelView[WHEEL_COUNT];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_wheel);
		init();
	}
	
	/**
	 * Order matters: the wheels must be looked up and wheelType and currentValue read before
	 * initWheel shows wheels and preselects the value.
	 */
	private void init(){
		initLayout();
		initView();
		initExtra();
		initWheel();
	}
	
	/**
	 * Stretches the window to full width and pins it to the bottom of the screen, so the picker
	 * appears as a bottom panel.
	 */
	private void initLayout(){
		WindowManager.LayoutParams lp=getWindow().getAttributes();
		lp.width=WindowManager.LayoutParams.MATCH_PARENT;
		lp.gravity=Gravity.BOTTOM;
		getWindow().setAttributes(lp);
	}
	
	private void initWheel(){
		// An unknown type, including the -1 default when the extra is missing, shows no wheel.
		switch(wheelType){
		case SettingConfig.WHEEL_HRM_MINUTE:// hrm minute
			initHrmMinute();
			break;
		case SettingConfig.WHEEL_BIRTHDAY:// birthday
			initBirthday();
			break;
		case SettingConfig.WHEEL_AGE:// age
			initAge();
			break;
		case SettingConfig.WHEEL_HRM_INTERVAL:// hrm interval
			initHrmInterval();
			break;
		default:
			break;
		}
	}
	
	private void initExtra(){
		Intent intent=getIntent();
		wheelType=intent.getIntExtra(SettingConfig.EXTRA_SETTING_TYPE, -1);
		currentValue=intent.getStringExtra(SettingConfig.EXTRA_SETTING_VALUE);
		L.e(TAG, "initExtra: wheelType="+wheelType+", currentValue="+currentValue);
	}
	
	private void initView(){
		wheels[0]=(WheelView)findViewById(R.id.wheel_0);
		wheels[1]=(WheelView)findViewById(R.id.wheel_1);
		wheels[2]=(WheelView)findViewById(R.id.wheel_2);

		Log.d(TAG,String.format("wheels[0]=%s, wheels[1]=%s, wheels[2]=%s", 
				wheels[0],wheels[1], 
				wheels[2]));
	}
	
	private void initHrmMinute(){
		showWheel(WHEEL_INDEX_HRM_MINUTE);
		setStringValue(currentValue);
	}
	
	private void initHrmInterval(){
		showWheel(WHEEL_INDEX_HRM_INTERVAL);
		setStringValue(currentValue);
	}

	private void initAge(){
		showWheel(WHEEL_INDEX_AGE);
		setStringValue(currentValue);
	}

	/**
	 * The incoming value is expected as year-month-day, which setWheelBirthdayValue splits over
	 * the three wheels.
	 */
	private void initBirthday(){
		showWheel(WHEEL_INDEX_DAY,WHEEL_INDEX_MONTH ,WHEEL_INDEX_YEAR);
		setLabel(R.string.year, WHEEL_INDEX_YEAR);
		setLabel(R.string.month, WHEEL_INDEX_MONTH);
		setLabel(R.string.day, WHEEL_INDEX_DAY);
		setStringValue(currentValue);
	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		// refresh the number of days when year or month changed
		if(wheelType==SettingConfig.WHEEL_BIRTHDAY && wheel!=wheels[WHEEL_INDEX_DAY]){
			int year=getIntValue(WHEEL_INDEX_YEAR);
			int month=getIntValue(WHEEL_INDEX_MONTH);
			int day=DateUtil.getDays(year, month);
			String[] content=buildStringContent(SettingConfig.MIN_DAY, day);
			setContent(content, WHEEL_INDEX_DAY);
		}
		
	}
	
	@Override
	protected String getStringValue() {
		String value=null;
		switch(wheelType){
		case SettingConfig.WHEEL_HRM_MINUTE:
			value=getWheelHrmMinuteValue();
			break;
		case SettingConfig.WHEEL_BIRTHDAY:
			// Month and day are zero-padded to two digits, so year 1985, month 3, day 7 becomes
			// "1985-03-07"; setWheelBirthdayValue strips the padding again.
			String month=getStringValue(WHEEL_INDEX_MONTH);
			if(month.length()==1){
				month="0"+month;
			}
			String day=getStringValue(WHEEL_INDEX_DAY);
			if(day.length()==1){
				day="0"+day;
			}
			value=getStringValue(WHEEL_INDEX_YEAR)+"-"+month+"-"+day;
			break;
		case SettingConfig.WHEEL_AGE:
			value=getWheelAgeValue();
			break;
		case SettingConfig.WHEEL_HRM_INTERVAL:
			value=getWheelHrmIntervalValue();
			break;
		default:
			break;
		}
		return value;
	}
	
	private String getWheelHrmMinuteValue(){
		return getStringValue(WHEEL_INDEX_HRM_MINUTE);
	}
	
	private String getWheelHrmIntervalValue(){
		String value=getStringValue(WHEEL_INDEX_HRM_INTERVAL);
		// The closed label is returned as "0", the same value setWheelHrmIntervalValue turns back
		// into the label.
		if(value.equals(getString(R.string.closed))){
			value="0";
		}
		return value;
	}
	
	private String getWheelAgeValue(){
		return getStringValue(WHEEL_INDEX_AGE);
	}
	
	@Override
	protected void setStringValue(String value) {
		switch(wheelType){
		case SettingConfig.WHEEL_HRM_MINUTE:
			setWheelHrmMinuteValue(value);
			break;
		case SettingConfig.WHEEL_BIRTHDAY:
			setWheelBirthdayValue(value);
			break;
		case SettingConfig.WHEEL_AGE:
			setWheelAgeValue(value);
			break;
		case SettingConfig.WHEEL_HRM_INTERVAL:
			setWheelHrmIntervalValue(value);
			break;
		default:
			break;
		}
	}
	
	private void setWheelBirthdayValue(String value){
		// Expects at least three dash-separated parts with non-empty month and day. One leading
		// zero is stripped to match the unpadded wheel items, so "1985-03-07" selects 1985, 3 and
		// 7.
		String[] array=value.split("-");
		if(array[1].charAt(0)=='0'){
			array[1]=array[1].substring(1);
		}
		if(array[2].charAt(0)=='0'){
			array[2]=array[2].substring(1);
		}
		setStringValue(array[0], WHEEL_INDEX_YEAR,false);
		setStringValue(array[1], WHEEL_INDEX_MONTH,false);
		setStringValue(array[2], WHEEL_INDEX_DAY,false);
	}
	
	private void setWheelHrmMinuteValue(String value){
		// The value is parsed as a float and formatted without decimals, so "30" and "30.0" both
		// select item "30"; a fraction is rounded.
		setStringValue(String.format("%.0f", Float.parseFloat(value)), WHEEL_INDEX_HRM_MINUTE,false);
	}
	
	private void setWheelHrmIntervalValue(String value){
		setStringValue(value.equals("0") ? getString(R.string.closed) : value,
				WHEEL_INDEX_HRM_INTERVAL,false);
	}
	
	private void setWheelAgeValue(String value){
		setStringValue(value, WHEEL_INDEX_AGE,false);
	}

	@Override
	protected String[] getContent(int wheelIndex) {
		String[] content=null;
		switch(wheelType){
		case SettingConfig.WHEEL_HRM_MINUTE:
			content=getHrmMinuteContent(wheelIndex);
			break;
		case SettingConfig.WHEEL_BIRTHDAY:
			content=getBirthdayContent(wheelIndex);
			break;
		case SettingConfig.WHEEL_AGE:
			content=getAgeContent(wheelIndex);
			break;
		case SettingConfig.WHEEL_HRM_INTERVAL:
			content=getHrmIntervalContent(wheelIndex);
			break;
		default:
			break;
		}
		return content;
	}

	private String[] getBirthdayContent(int wheelIndex) {
		String[] ret = null;
		switch(wheelIndex){
		case WHEEL_INDEX_DAY:
			// Until the first year or month scroll, the day wheel holds the day count of MIN_MONTH
			// in INIT_YEAR; onScrollingFinished replaces it.
			ret = buildStringContent(SettingConfig.MIN_DAY, DateUtil.getDays(SettingConfig.INIT_YEAR, SettingConfig.MIN_MONTH));
			break;
		case WHEEL_INDEX_MONTH:
			ret = buildStringContent(SettingConfig.MIN_MONTH, SettingConfig.MAX_MONTH);
			break;
		case WHEEL_INDEX_YEAR:
			ret = buildStringContent(SettingConfig.MIN_YEAR, SettingConfig.MAX_YEAR);
			break;
		default:
			break;
		}
		return ret;
	}
	
	private String[] getHrmMinuteContent(int wheelIndex){
		String[] content=null;
		switch(wheelIndex){
		case WHEEL_INDEX_HRM_MINUTE:
			int min=SettingConfig.MIN_HRM_MINUTE;
			int max=SettingConfig.MAX_HRM_MINUTE;
			content=buildStringContent(min,max);
			break;
		default:
			break;
		}
		return content;
	}

	private String[] getHrmIntervalContent(int wheelIndex){
		String[] content=null;
		switch(wheelIndex){
		case WHEEL_INDEX_HRM_INTERVAL:
			int min=SettingConfig.MIN_HRM_INTERVAL;
			int max=SettingConfig.MAX_HRM_INTERVAL;
			int interval=SettingConfig.INTERVAL_HRM_INTERVAL;
			content=buildIntervalStringContent(min,max,interval);
			break;
		default:
			break;
		}
		return content;
	}
	
	private String[] getAgeContent(int wheelIndex){
		String[] content=null;
		switch(wheelIndex){
		case WHEEL_INDEX_AGE:
			int min=SettingConfig.MIN_AGE;
			int max=SettingConfig.MAX_AGE;
			content=buildStringContent(min,max);
			break;
		default:
			break;
		}
		return content;
	}

	private String[] buildStringContent(int min, int max){
		return buildStringContent(min,max,1);
	}
	
	/**
	 * Size is (max - min) / interval + 1 with integer division. For example, min 1, max 31,
	 * interval 1 gives 31 items "1" to "31", while min 0, max 25, interval 10 gives "0", "10",
	 * "20", with the last step below max.
	 */
	private String[] buildStringContent(int min, int max,int interval){
		String[] ret = new String[(max - min) / interval + 1];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = i * interval + min + "";
		}
		return ret;
	}
	
	// the first item stands for "closed"
	private String[] buildIntervalStringContent(int min, int max,int interval){
		// Same steps as buildStringContent, but item 0, which would be min, becomes the closed
		// label. For example, min 0, max 30, interval 10 gives closed, "10", "20", "30".
		String[] ret = new String[(max - min) / interval + 1];
		ret[0]=getString(R.string.closed);
		for (int i = 1; i < ret.length; i++) {
			ret[i] = i * interval + min + "";
		}
		return ret;
	}

	@Override
	protected WheelView getWheel(int index) {
		return wheels[index];
	}

	@Override
	protected int getWheelCount() {
		return WHEEL_COUNT;
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_done:
			doDone();
			break;
		}
	}
	
	/**
	 * Returns the selection as EXTRA_SETTING_VALUE with RESULT_OK in the same string format it
	 * arrived in, then closes.
	 */
	private void doDone(){
		Intent intent=new Intent();
		currentValue=getStringValue();
		intent.putExtra(SettingConfig.EXTRA_SETTING_VALUE, currentValue);
		setResult(RESULT_OK,intent);
		finish();
	}
	
}
