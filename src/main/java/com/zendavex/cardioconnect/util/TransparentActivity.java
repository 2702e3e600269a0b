package com.zendavex.cardioconnect.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.zendavex.cardioconnect.R;
import com.zendavex.cardioconnect.antilost.BleAntiLostOperation;
import com.zendavex.cardioconnect.pedometer.BlePedoOperation;
import com.zendavex.cardioconnect.setting.ParameterVO;
import com.zendavex.cardioconnect.setting.SettingConfig;
import com.zendavex.library.utils.zhy.L;

/**
 * A see-through screen that only holds a dialog, so it can be raised from the service.
 * Extra "flag" 1: the anti-lost or find-phone alarm rings; the dialog stops it.
 * Extra "flag" 2 with BlePedoOperation.EXTRA_PARAMETER_VO: the band's parameters differ from the
 * phone's; the dialog adopts the band's values or sends the phone's to the band.
 */
public class TransparentActivity extends Activity {
	private static final String TAG = "TransparentActivity";

	public static boolean isShowing;

	private static TransparentActivity instance;

	private AlertDialog dialog;

	/**
	 * The screen being shown, or null.
	 */
	public static TransparentActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transparent);
		instance = this;
		isShowing = true;

		int flag = getIntent().getIntExtra("flag", 0);
		L.i(TAG, "onCreate: flag=" + flag);
		if (flag == 1) {
			showStopAlarmDialog();
		} else if (flag == 2) {
			showParameterDialog((ParameterVO) getIntent().getSerializableExtra(BlePedoOperation.EXTRA_PARAMETER_VO));
		}
	}

	private void showStopAlarmDialog() {
		dialog = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.popup_title)
				.setMessage(R.string.popup_msg_stop_alarm)
				.setPositiveButton(R.string.popup_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						BleAntiLostOperation.getInstance().silentPedometer();
						closeSelf();
					}
				})
				.setCancelable(false)
				.show();
	}

	private void showParameterDialog(final ParameterVO deviceParameter) {
		dialog = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.popup_title)
				.setMessage(R.string.popup_msg_parameter)
				.setPositiveButton(R.string.popup_pedometer, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						// the band's values become the phone's
						SettingConfig.savePedometerParamter(deviceParameter);
						BlePedoOperation.sendParameterChangedBroadcast(TransparentActivity.this, deviceParameter);
						closeSelf();
					}
				})
				.setNegativeButton(R.string.popup_cellphone, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						// the phone's values go to the band
						BlePedoOperation.getInstance().saveParameter2Device();
						closeSelf();
					}
				})
				.setCancelable(false)
				.show();
	}

	public void closeSelf() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
			isShowing = false;
		}
		super.onDestroy();
	}
}
