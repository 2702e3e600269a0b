/*
 * Drives the settings screens under Robolectric. It covers a unit change with a simulated band
 * connected, the birthday picker round trip, and the body and target screens. Wheels are moved by
 * synthetic touch drags. Results are read from SettingConfig, from the screens' text views and
 * from the writes the BandSimulator records for each characteristic. Singletons are reset after
 * each test, so stored settings and connections do not leak into the next test.
 */
package com.zendavex.cardioconnect.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zendavex.cardioconnect.BandSimulator;
import com.zendavex.cardioconnect.BleSportsApplication;
import com.zendavex.cardioconnect.NordicBleUUID;
import com.zendavex.cardioconnect.R;
import com.zendavex.cardioconnect.db.DatabaseHelper;
import com.zendavex.cardioconnect.pedometer.BlePedoOperation;
import com.zendavex.library.ble.BleScanner;
import com.zendavex.library.view.wheel.WheelView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {

	@After
	public void tearDown() throws Exception {
		// These singletons keep the database, stored settings, scanner and pedometer operation
		// alive between tests, so they must be cleared here.
		BandSimulator.resetSingletons(DatabaseHelper.class, SettingConfig.class, BleScanner.class, BlePedoOperation.class);
	}

	/** Drags the wheel by whole items (positive: towards later items) and lets it go slowly. */
	private static void drag(WheelView wheel, int items) {
		// One item is taken as a fifth of the wheel's height. With a height of 500, step is 100,
		// and a drag of 15 items moves the finger 1500 px.
		float step = wheel.getHeight() / 5f;
		long t = SystemClock.uptimeMillis();
		float y = wheel.getHeight() / 2f;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		// The finger moves up for positive items and down for negative ones, and it arrives one
		// second after the press.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, y - items * step, 0));
		// Lifting at the end point two seconds after the press keeps the speed low, so the wheel
		// stops on the dragged item.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, y - items * step, 0));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void unitChangeIsStoredAndWrittenToTheConnectedBandOnFF14() throws Exception {
		BandSimulator band = new BandSimulator("PD199N", "3.0");
		// Scanning, advertising, idling, then starting the service with the band's address is the
		// sequence that connects the simulated band, as the next assertion checks.
		BleScanner.getInstance(band.context).startScan();
		band.advertise();
		band.idle();
		band.startService(new Intent().putExtra(BleScanner.EXTRA_DEVICE_ADDRESS, BandSimulator.ADDRESS));
		assertTrue(BleSportsApplication.getInstance().isBleConnected());
		SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
		assertEquals("Settings", text(settings, R.id.tv_title));
		assertEquals("Band", text(settings, R.id.tv_device_name));
		// firmware 3 on a 199: the interval row replaces the minute row
		assertEquals(View.VISIBLE, settings.findViewById(R.id.btn_setting_interval).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.btn_setting_minute).getVisibility());
		// Counts the parameter writes made so far, so only the write caused by the click below is
		// checked.
		int writes = band.written(NordicBleUUID.UDS_CHAR_PARAM_UUID).size();

		settings.findViewById(R.id.btn_setting_system).performClick();
		// Idling lets the queued BLE write reach the simulated band before it is inspected.
		band.idle();

		assertEquals(SettingConfig.UNIT_IMPERAL, SettingConfig.getUnit());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_imperal).getVisibility());
		List<byte[]> written = band.written(NordicBleUUID.UDS_CHAR_PARAM_UUID);
		assertEquals(writes + 1, written.size());
		// The new write starts with the unit constant now stored in SettingConfig.
		assertEquals(SettingConfig.UNIT_IMPERAL, written.get(writes)[0]);
	}

	@Test
	public void wheelReturnsABirthdayThatSettingsStoresAsCompatDate() {
		SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
		// Before any change the birthday shows as 1970-01-01.
		assertEquals("1970-01-01", text(settings, R.id.tv_birthday));
		settings.findViewById(R.id.btn_setting_birthday).performClick();
		// The click starts SetWheelActivity for a result, and its intent is reused to build the
		// picker with the same extras.
		ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
		SetWheelActivity picker = Robolectric.buildActivity(SetWheelActivity.class, request.intent).setup().get();

		// Starting from 1970-01-01, 15 items on this wheel and 1 on the next reach 1985 and
		// February, as the asserted 19850228 shows.
		drag((WheelView) picker.findViewById(R.id.wheel_2), 15);
		drag((WheelView) picker.findViewById(R.id.wheel_1), 1);
		// February 1985 has 28 days: the day wheel stops there
		drag((WheelView) picker.findViewById(R.id.wheel_0), 40);
		picker.findViewById(R.id.btn_done).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// Robolectric does not deliver the picker's result by itself, so it is handed to the
		// settings screen by hand.
		shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		// The birthday is stored as yyyyMMdd and shown as yyyy-MM-dd.
		assertEquals("19850228", SettingConfig.getBirthday());
		assertEquals("1985-02-28", text(settings, R.id.tv_birthday));
	}

	@Test
	public void bodyAndTargetScreensStoreTheirValues() {
		SetPhisicalActivity body = Robolectric.setupActivity(SetPhisicalActivity.class);
		body.findViewById(R.id.btn_weight).performClick();
		drag((WheelView) body.findViewById(R.id.wheel_3), 5);
		// The button label follows the wheel before saving.
		assertEquals("Weight 75 kg", text(body, R.id.btn_weight));
		body.findViewById(R.id.btn_phisical_save).performClick();

		assertEquals(SettingConfig.PHSICAL_TYPE_WEIGHT, SettingConfig.getPhsicalType());
		assertEquals(75, SettingConfig.getWeight());
		// Saving by weight leaves the height at its default.
		assertEquals(SettingConfig.DFT_HEIGHT, SettingConfig.getHeight());
		// Saving closes the screen.
		assertTrue(body.isFinishing());

		SetTargetActivity target = Robolectric.setupActivity(SetTargetActivity.class);
		target.findViewById(R.id.btn_calories).performClick();
		drag((WheelView) target.findViewById(R.id.wheel_4), 2);
		target.findViewById(R.id.btn_target_save).performClick();

		assertEquals(SettingConfig.TARGET_TYPE_CALORIES, SettingConfig.getTargetType());
		// Two items on the calories wheel give a target of 300.
		assertEquals(300, SettingConfig.getTargetValue());
		// The pace target is left at its default when calories are chosen.
		assertEquals(SettingConfig.DFT_PACE, SettingConfig.getTargetPace());
		assertTrue(target.isFinishing());
	}
}
