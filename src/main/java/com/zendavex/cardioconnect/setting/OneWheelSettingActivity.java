package com.zendavex.cardioconnect.setting;

import com.zendavex.cardioconnect.BleSportsApplication;
import com.zendavex.cardioconnect.pedometer.BlePedoOperation;
import com.zendavex.library.view.wheel.BaseWheelActivity;
import com.zendavex.library.view.wheel.WheelView;

/**
 * Several values of one kind that share a single wheel: a button per type picks the value the
 * wheel shows, in its unit. The base of SetPhisicalActivity and SetTargetActivity.
 */
public abstract class OneWheelSettingActivity extends BaseWheelActivity {

	private static final int WHEEL_INDEX = 0;

	protected WheelView wheel;

	protected abstract int getUnitId(int type);

	/**
	 * The value of the type as this screen holds it now.
	 */
	protected abstract int getValue(int type);

	protected String getButtonText(int nameId, int value, int type) {
		return getString(nameId) + " " + value + " " + getString(getUnitId(type));
	}

	/**
	 * Fills the wheel with the type's items (getContent) and moves it to the type's value.
	 */
	protected void showType(int type) {
		showWheel(WHEEL_INDEX);
		setLabel(getUnitId(type), WHEEL_INDEX);
		setStringValue(getValue(type) + "");
	}

	protected int getWheelValue() {
		return getIntValue(WHEEL_INDEX);
	}

	@Override
	protected String getStringValue() {
		return getStringValue(WHEEL_INDEX);
	}

	@Override
	protected void setStringValue(String value) {
		setStringValue(value, WHEEL_INDEX, false);
	}

	@Override
	protected WheelView getWheel(int index) {
		return wheel;
	}

	@Override
	protected int getWheelCount() {
		return 1;
	}

	/**
	 * min, min + interval, ... up to max.
	 */
	protected static String[] buildStringContent(int min, int max, int interval) {
		String[] ret = new String[(max - min) / interval + 1];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = i * interval + min + "";
		}
		return ret;
	}

	/**
	 * Once the values are stored: they go to the band when it is connected, and the screen closes.
	 */
	protected void sendToBandAndFinish() {
		if (BleSportsApplication.getInstance().isBleConnected()) {
			BlePedoOperation.getInstance().saveParameter2Device();
		}
		finish();
	}
}
