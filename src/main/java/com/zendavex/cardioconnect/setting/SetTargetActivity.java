/*
 * Lets the user edit a daily target type and its value on the one wheel of the
 * OneWheelSettingActivity base, then save it. The four values are loaded from SettingConfig, and
 * each wheel stop writes into the value of the selected type. doSave writes the type and all four
 * values together. Every button keeps showing its own value, so switching type shows the chosen
 * type's value while the others stay kept.
 */
package com.zendavex.cardioconnect.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zendavex.cardioconnect.R;
import com.zendavex.library.utils.zhy.L;
import com.zendavex.library.view.wheel.WheelView;

/**
 * The daily target: a button picks the target type (calories, distance in the current unit, steps
 * or minutes) and the wheel its value. Save stores the type and every value through
 * SettingConfig.saveTarget and writes the parameters to the band when connected.
 */
public class SetTargetActivity extends OneWheelSettingActivity {

	private static final String TAG = "SetTargetActivity";

	private Button caloriesBtn;
	private Button distanceBtn;
	private Button paceBtn;
	private Button minuteBtn;

	/**
	 * The selected type; getContent and onScrollingFinished read it rather than take a type
	 * argument.
	 */
	private int targetType;
	/**
	 * One value per type, held here between wheel stops so switching type loses none of them
	 * before save.
	 */
	private int kcal;
	private int distance;
	private int pace;
	private int minute;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_target);
		init();
	}

	private void init() {
		findView();
		kcal = SettingConfig.getTargetKcal();
		distance = SettingConfig.getTargetDistance();
		pace = SettingConfig.getTargetPace();
		minute = SettingConfig.getTargetMinute();
		// The values must be loaded before this, since each button label is built from its value.
		initButtons();
		selectType(SettingConfig.getTargetType());
	}

	private void findView() {
		wheel = (WheelView) findViewById(R.id.wheel_4);
		caloriesBtn = (Button) findViewById(R.id.btn_calories);
		distanceBtn = (Button) findViewById(R.id.btn_distance);
		paceBtn = (Button) findViewById(R.id.btn_pace);
		minuteBtn = (Button) findViewById(R.id.btn_minute);
	}

	private void initButtons() {
		caloriesBtn.setText(getButtonText(R.string.setting_calories, kcal, SettingConfig.TARGET_TYPE_CALORIES));
		distanceBtn.setText(getButtonText(R.string.setting_distance, distance, SettingConfig.TARGET_TYPE_DISTANCE));
		paceBtn.setText(getButtonText(R.string.setting_pace, pace, SettingConfig.TARGET_TYPE_PACE));
		minuteBtn.setText(getButtonText(R.string.setting_minute, minute, SettingConfig.TARGET_TYPE_MINUTE));
	}

	@Override
	protected int getUnitId(int type) {
		switch (type) {
		case SettingConfig.TARGET_TYPE_CALORIES:
			return R.string.kcal;
		case SettingConfig.TARGET_TYPE_DISTANCE:
			// Distance is stored as a plain number, so its unit label follows the metric setting,
			// for example 5 reads as km or as mi.
			return SettingConfig.isMetric() ? R.string.km : R.string.mi;
		case SettingConfig.TARGET_TYPE_MINUTE:
			return R.string.minute;
		default:
			return R.string.step;
		}
	}

	private void selectType(int type) {
		// Set first, so that the overridden getContent, which ignores its argument and reads this
		// field, already sees the new type.
		targetType = type;
		caloriesBtn.setSelected(type == SettingConfig.TARGET_TYPE_CALORIES);
		distanceBtn.setSelected(type == SettingConfig.TARGET_TYPE_DISTANCE);
		paceBtn.setSelected(type == SettingConfig.TARGET_TYPE_PACE);
		minuteBtn.setSelected(type == SettingConfig.TARGET_TYPE_MINUTE);
		showType(type);
	}

	@Override
	protected int getValue(int type) {
		switch (type) {
		case SettingConfig.TARGET_TYPE_CALORIES:
			return kcal;
		case SettingConfig.TARGET_TYPE_DISTANCE:
			return distance;
		case SettingConfig.TARGET_TYPE_MINUTE:
			return minute;
		default:
			// Pace, the step target, also catches any unknown type, matching the step unit and
			// step range defaults.
			return pace;
		}
	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		int value = getWheelValue();
		switch (targetType) {
		case SettingConfig.TARGET_TYPE_CALORIES:
			kcal = value;
			break;
		case SettingConfig.TARGET_TYPE_DISTANCE:
			distance = value;
			break;
		case SettingConfig.TARGET_TYPE_MINUTE:
			minute = value;
			break;
		// Pace and any unmatched type land here, as in getValue.
		default:
			pace = value;
			break;
		}
		// Relabels every button so the selected one shows the value just picked.
		initButtons();
	}

	/**
	 * Calories 50..3000 by 50, distance 1..100, steps 1000..50000 by 500, minutes 10..600 by 10.
	 */
	@Override
	protected String[] getContent(int wheelIndex) {
		// wheelIndex is unused; the range depends only on targetType.
		switch (targetType) {
		case SettingConfig.TARGET_TYPE_CALORIES:
			return buildStringContent(50, 3000, 50);
		case SettingConfig.TARGET_TYPE_DISTANCE:
			return buildStringContent(1, 100, 1);
		case SettingConfig.TARGET_TYPE_MINUTE:
			return buildStringContent(10, 600, 10);
		default:
			return buildStringContent(1000, 50000, 500);
		}
	}

	public void onClick(View v) {
		// Clicks from other views fall through without effect.
		switch (v.getId()) {
		case R.id.btn_calories:
			selectType(SettingConfig.TARGET_TYPE_CALORIES);
			break;
		case R.id.btn_distance:
			selectType(SettingConfig.TARGET_TYPE_DISTANCE);
			break;
		case R.id.btn_pace:
			selectType(SettingConfig.TARGET_TYPE_PACE);
			break;
		case R.id.btn_minute:
			selectType(SettingConfig.TARGET_TYPE_MINUTE);
			break;
		case R.id.btn_target_save:
			doSave();
			break;
		case R.id.btn_target_cancel:
			finish();
			break;
		}
	}

	private void doSave() {
		L.i(TAG, "doSave: targetType=" + targetType + ", kcal=" + kcal + ", distance=" + distance
				+ ", pace=" + pace + ", minute=" + minute);
		// The argument order, with pace before kcal and minute before distance, differs from the
		// field order.
		SettingConfig.saveTarget(targetType, pace, kcal, minute, distance);
		sendToBandAndFinish();
	}
}
