/*
 * Drives the About, web page and anti-lost screens under Robolectric, the way the slide menu
 * starts them, and checks their texts, view visibility, toasts and the config values they change.
 * The anti-lost test connects a BandSimulator so that button clicks reach the band as
 * characteristic writes. Singletons holding paired-band and connection state are reset after each
 * test, so the tests can run in any order.
 */
package com.zendavex.cardioconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zendavex.cardioconnect.about.AboutActivity;
import com.zendavex.cardioconnect.about.WebviewActivity;
import com.zendavex.cardioconnect.antilost.AntiLostActivity;
import com.zendavex.cardioconnect.antilost.AntiLostConfig;
import com.zendavex.cardioconnect.antilost.BleAntiLostOperation;
import com.zendavex.cardioconnect.db.DatabaseHelper;
import com.zendavex.cardioconnect.pedometer.BlePedoOperation;
import com.zendavex.cardioconnect.setting.SettingConfig;
import com.zendavex.library.ble.BleScanner;
import com.zendavex.library.ble.StandardBleUUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * About (with its web page) and anti-lost, opened as the slide menu opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

	@After
	public void tearDown() throws Exception {
		// Runs after every test. The classes listed are the singletons these screens read or
		// write, so a band paired or connected in one test is not still there in the next.
		BandSimulator.resetSingletons(DatabaseHelper.class, SettingConfig.class, AntiLostConfig.class, BleScanner.class,
				BlePedoOperation.class, BleAntiLostOperation.class);
	}

	private static String text(Activity activity, int id) {
		// Throws a ClassCastException if the id names a view that is not a TextView.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int visibility(Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	@Test
	public void unbindClearsThePairedBand() {
		// The paired name and address are stored before the screen is created, so the unbind
		// button already shows the address when the screen first appears.
		SettingConfig.savePairedDeviceName("Band");
		SettingConfig.savePairedDeviceAddress(BandSimulator.ADDRESS);
		AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
		assertEquals("About", text(about, R.id.tv_title));
		assertEquals("App version 1.0", text(about, R.id.btn_app_version));
		// No band is connected in this test, so no firmware version can be shown.
		assertEquals("Band firmware not connected", text(about, R.id.btn_firmware_version));
		assertEquals("Unbind Band (" + BandSimulator.ADDRESS + ")", text(about, R.id.btn_unbind));

		// One click clears the bond and relabels the button, and a toast reports it.
		about.findViewById(R.id.btn_unbind).performClick();

		assertFalse(SettingConfig.isBondDevice());
		assertEquals("No band is bound", text(about, R.id.btn_unbind));
		assertEquals("The band is unbound", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void webPageOpensTheUrlUnderItsTitle() {
		// The title and the URL travel as the extras "title" and "url". about:blank loads without
		// any network.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class)
				.putExtra("title", "Help").putExtra("url", "about:blank");
		WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
		assertEquals("Help", text(web, R.id.tv_title));
		// The WebView shadow records the URL it was given; nothing is rendered.
		assertEquals("about:blank", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void antiLostTogglesTheAlarmAndTheDistanceOnceTheBandIsConnected() throws Exception {
		AntiLostActivity antiLost = Robolectric.setupActivity(AntiLostActivity.class);
		assertEquals(View.VISIBLE, visibility(antiLost, R.id.tv_connect_first));
		// Before any band is connected, the alarm button is hidden and a hint to connect first is
		// shown.
		assertEquals(View.INVISIBLE, visibility(antiLost, R.id.btn_antilost_alarm));

		BandSimulator band = new BandSimulator("PD199N", "3.0");
		// The scan is started before the band advertises. idle() then lets the scan result arrive
		// before the service is started on the band's address.
		BleScanner.getInstance(band.context).startScan();
		band.advertise();
		band.idle();
		band.startService(new Intent().putExtra(BleScanner.EXTRA_DEVICE_ADDRESS, BandSimulator.ADDRESS));
		assertEquals(View.INVISIBLE, visibility(antiLost, R.id.tv_connect_first));
		// Once connected, the hint goes away, but the distance button stays hidden until the alarm
		// is turned on.
		assertEquals(View.INVISIBLE, visibility(antiLost, R.id.btn_antilost_distance));

		antiLost.findViewById(R.id.btn_findme).performClick();
		band.idle();
		List<byte[]> alerts = band.written(StandardBleUUID.IA_CHAR_ALERT_LEVEL_UUID);
		// Only the last write to the alert level characteristic is checked, because other writes
		// may come before it.
		assertEquals(BleAntiLostOperation.HIGH_ALERT, alerts.get(alerts.size() - 1)[0]);
		assertEquals("Silence the band", text(antiLost, R.id.findme));

		antiLost.findViewById(R.id.btn_antilost_alarm).performClick();
		assertTrue(AntiLostConfig.isAntiLostAlarmOn());
		// Turning the alarm on shows the on icon, the distance button and the far switch as the
		// starting distance.
		assertEquals(View.VISIBLE, visibility(antiLost, R.id.alert_on));
		assertEquals(View.VISIBLE, visibility(antiLost, R.id.btn_antilost_distance));
		assertEquals(View.VISIBLE, visibility(antiLost, R.id.switch_far));

		antiLost.findViewById(R.id.btn_antilost_distance).performClick();
		// One click flips the distance from far to near.
		assertFalse(AntiLostConfig.isAlarmDistanceFar());
		assertEquals(View.VISIBLE, visibility(antiLost, R.id.switch_near));

		antiLost.findViewById(R.id.btn_antilost_alarm).performClick();
		assertFalse(AntiLostConfig.isAntiLostAlarmOn());
		assertEquals(View.VISIBLE, visibility(antiLost, R.id.alert_off));
		// A second alarm click turns the alarm off and hides the distance button again.
		assertEquals(View.INVISIBLE, visibility(antiLost, R.id.btn_antilost_distance));
	}
}
