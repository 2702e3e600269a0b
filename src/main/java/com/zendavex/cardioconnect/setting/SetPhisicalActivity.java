/*
 * Edits height, weight and stride on one shared wheel. The three values are copied from
 * SettingConfig into fields, and the selected type decides both the wheel's items and which field
 * a finished scroll writes; every button is relabelled after each change. Nothing is stored until
 * save, which passes all three values and the selected type to SettingConfig.savePhisical and then
 * calls sendToBandAndFinish.
 */
package com.zendavex.cardioconnect.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zendavex.cardioconnect.R;
import com.zendavex.library.utils.zhy.L;
import com.zendavex.library.view.wheel.WheelView;

/**
 * Height, weight and stride in the current unit. A button picks which of them the wheel shows (the
 * choice is kept as SettingConfig's physical type); save stores all three through
 * SettingConfig.savePhisical and writes the parameters to the band when connected.
 */
public class SetPhisicalActivity extends OneWheelSettingActivity {

	private static final String TAG = "SetPhisicalActivity";

	private Button heightBtn;
	private Button weightBtn;
	private Button strideBtn;

	/**
	 * Every switch in this class treats any value other than weight or stride as height.
	 */
	private int phisicalType;
	/**
	 * Working copies in the current unit; SettingConfig is not changed until doSave.
	 */
	private int height;
	private int weight;
	private int stride;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_phisical);
		init();
	}

	private void init() {
		findView();
		height = SettingConfig.getHeight();
		weight = SettingConfig.getWeight();
		stride = SettingConfig.getStride();
		initButtons();
		// The screen opens on the type that SettingConfig.getPhsicalType returns.
		selectType(SettingConfig.getPhsicalType());
	}

	private void findView() {
		wheel = (WheelView) findViewById(R.id.wheel_3);
		heightBtn = (Button) findViewById(R.id.btn_height);
		weightBtn = (Button) findViewById(R.id.btn_weight);
		strideBtn = (Button) findViewById(R.id.btn_stride);
	}

	private void initButtons() {
		heightBtn.setText(getButtonText(R.string.setting_height, height, SettingConfig.PHSICAL_TYPE_HEIGHT));
		weightBtn.setText(getButtonText(R.string.setting_weight, weight, SettingConfig.PHSICAL_TYPE_WEIGHT));
		strideBtn.setText(getButtonText(R.string.setting_stride, stride, SettingConfig.PHSICAL_TYPE_STRIDE));
	}

	@Override
	protected int getUnitId(int type) {
		boolean metric = SettingConfig.isMetric();
		if (type == SettingConfig.PHSICAL_TYPE_WEIGHT) {
			return metric ? R.string.kg : R.string.pound;
		}
		// Height and stride share the length unit, cm or inch.
		return metric ? R.string.cm : R.string.inch;
	}

	private void selectType(int type) {
		// This is set before showType, because showType refills the wheel through getContent and
		// getValue, and both depend on it.
		phisicalType = type;
		heightBtn.setSelected(type == SettingConfig.PHSICAL_TYPE_HEIGHT);
		weightBtn.setSelected(type == SettingConfig.PHSICAL_TYPE_WEIGHT);
		strideBtn.setSelected(type == SettingConfig.PHSICAL_TYPE_STRIDE);
		showType(type);
	}

	@Override
	protected int getValue(int type) {
		switch (type) {
		case SettingConfig.PHSICAL_TYPE_WEIGHT:
			return weight;
		case SettingConfig.PHSICAL_TYPE_STRIDE:
			return stride;
		default:
			return height;
		}
	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		// The wheel's number goes into the selected type's field; with weight selected and the
		// wheel at 72, weight becomes 72 and its button shows 72 with the weight unit.
		int value = getWheelValue();
		switch (phisicalType) {
		case SettingConfig.PHSICAL_TYPE_WEIGHT:
			weight = value;
			break;
		case SettingConfig.PHSICAL_TYPE_STRIDE:
			stride = value;
			break;
		default:
			height = value;
			break;
		}
		// All three buttons are relabelled, although only one value changed.
		initButtons();
	}

	/**
	 * Ranges in the current unit: height 100..250 cm or 39..98 inch, weight 20..250 kg or 44..551
	 * pound, stride 20..150 cm or 8..59 inch.
	 */
	@Override
	protected String[] getContent(int wheelIndex) {
		boolean metric = SettingConfig.isMetric();
		switch (phisicalType) {
		case SettingConfig.PHSICAL_TYPE_WEIGHT:
			// Imperial weight gives (551 - 44) / 1 + 1 = 508 items, from 44 to 551.
			return metric ? buildStringContent(20, 250, 1) : buildStringContent(44, 551, 1);
		case SettingConfig.PHSICAL_TYPE_STRIDE:
			return metric ? buildStringContent(20, 150, 1) : buildStringContent(8, 59, 1);
		default:
			return metric ? buildStringContent(100, 250, 1) : buildStringContent(39, 98, 1);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_height:
			selectType(SettingConfig.PHSICAL_TYPE_HEIGHT);
			break;
		case R.id.btn_weight:
			selectType(SettingConfig.PHSICAL_TYPE_WEIGHT);
			break;
		case R.id.btn_stride:
			selectType(SettingConfig.PHSICAL_TYPE_STRIDE);
			break;
		case R.id.btn_phisical_save:
			doSave();
			break;
		case R.id.btn_phisical_cancel:
			// Cancel drops the field edits, since nothing has been written yet.
			finish();
			break;
		}
	}

	private void doSave() {
		L.i(TAG, "doSave: height=" + height + ", weight=" + weight + ", stride=" + stride);
		// The selected type is saved along with the three values.
		SettingConfig.savePhisical(phisicalType, height, weight, stride);
		sendToBandAndFinish();
	}
}
