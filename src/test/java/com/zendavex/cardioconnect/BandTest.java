/*
 * Drives the app's band support end to end under Robolectric. Each test builds a BandSimulator for
 * a 198 or 199 model and opens the main page or starts the service so that the phone connects to
 * it. The simulated band then answers commands or pushes notifications. The test checks the
 * broadcasts, the database rows, the settings and the bytes the phone wrote back. Small helpers
 * build little-endian payloads and band clock times. Settings, database and business singletons
 * outlive a test, so tearDown resets them after each one, and setUp gives the firmware check a
 * server property that leads nowhere.
 */
package com.zendavex.cardioconnect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

import com.zendavex.cardioconnect.antilost.AntiLostConfig;
import com.zendavex.cardioconnect.db.DatabaseHelper;
import com.zendavex.cardioconnect.db.HrmIntervalEntity;
import com.zendavex.cardioconnect.db.PedometerDetailEntity;
import com.zendavex.cardioconnect.db.PedometerEntity;
import com.zendavex.cardioconnect.db.SleepDetailEntity;
import com.zendavex.cardioconnect.db.SleepEntity;
import com.zendavex.cardioconnect.hrm.BleHrmOperation;
import com.zendavex.cardioconnect.hrm.HrmIntervalBiz;
import com.zendavex.cardioconnect.pedometer.BlePedoOperation;
import com.zendavex.cardioconnect.pedometer.PedometerActivity;
import com.zendavex.cardioconnect.pedometer.PedometerBiz;
import com.zendavex.cardioconnect.pedometer.PedometerDetailBiz;
import com.zendavex.cardioconnect.pedometer.TransparentVO;
import com.zendavex.cardioconnect.phone.NotificationMonitor;
import com.zendavex.cardioconnect.setting.SettingConfig;
import com.zendavex.cardioconnect.sleep.SleepBiz;
import com.zendavex.cardioconnect.sleep.SleepDetailBiz;
import com.zendavex.cardioconnect.util.TransparentActivity;
import com.zendavex.library.ble.BleGoogleManager;
import com.zendavex.library.ble.StandardBleUUID;
import com.zendavex.library.utils.ByteUtil;
import com.zendavex.library.utils.DateUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The 198/199 band against the real service, operations and database.
 */
@RunWith(RobolectricTestRunner.class)
public class BandTest {

	@Before
	public void setUp() {
		// the sync the band's end of transfer asks for checks for a firmware update: no server here
		System.setProperty("cardioconnect.server", "http://127.0.0.1:9");
	}

	@After
	public void tearDown() throws Exception {
		// Cleared so the property does not carry into other test classes that run in the same JVM.
		System.clearProperty("cardioconnect.server");
		// The listed classes hold instances across tests, and resetting them keeps one test's rows
		// and settings out of the next.
		BandSimulator.resetSingletons(DatabaseHelper.class, SettingConfig.class, AntiLostConfig.class, HrmIntervalBiz.class,
				PedometerBiz.class, PedometerDetailBiz.class, SleepBiz.class, SleepDetailBiz.class);
	}

	/**
	 * Opens the 198/199 main page with Bluetooth on; its scan finds the band, and the service the
	 * page starts is run.
	 */
	private BleSportsService connect(BandSimulator band) throws Exception {
		// The scan the page starts needs coarse location; without the grant the band would not be
		// found.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		// setup() takes the page through create, start and resume, so its scan begins here.
		Robolectric.buildActivity(PedometerActivity.class).setup();
		// The idle before advertise lets the scan begin so the advertisement is seen, and the idle
		// after lets the page act on it.
		band.idle();
		band.advertise();
		band.idle();
		// The page started the service by intent; running that intent through the simulator
		// returns the live service.
		return band.startService(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	/** Seconds over Y2k, the band's clock, of a compat date-time. */
	private static int y2k(String compatDateTime) {
		// The difference of two epoch second counts is the band clock value, e.g. one day past the
		// reference gives 86400; the int cast keeps 32 bits.
		return (int) (DateUtil.getSecondOverY1970FromCompatDateTimeString(compatDateTime)
				- DateUtil.getSecondOverY1970FromCompatDateTimeString("20000101000000"));
	}

	/** A 16-byte payload: the byte values given, the rest zero. */
	private static byte[] payload(int... values) {
		// Always 16 bytes, one mass-data payload, so more than 16 values throw
		// ArrayIndexOutOfBoundsException; the byte cast keeps the low 8 bits, so 181 is stored as
		// -75.
		byte[] bytes = new byte[16];
		for (int i = 0; i < values.length; i++) {
			bytes[i] = (byte) values[i];
		}
		return bytes;
	}

	/** Puts a u32 little-endian at the offset. */
	private static byte[] u32(byte[] bytes, int offset, int value) {
		// Returns the same array so calls nest, e.g. u32(u32(b, 10, x), 14, y) fills two fields of
		// one buffer.
		ByteUtil.copyBytesInto(bytes, offset, ByteUtil.getUINT32Bytes(value));
		return bytes;
	}

	@Test
	public void a199ConnectWritesTheParametersAndStoresTheHeartRateHistoryBeforeAskingForOfflineRecords() throws Exception {
		BandSimulator band = new BandSimulator("PD199N", "3.1");
		// Two 5-byte heart rate samples, each a u32 band time then one bpm byte: offsets 0-3 and
		// 4, then 5-8 and 9, the rest zero.
		final byte[] samples = new byte[16];
		u32(samples, 0, y2k("20240305081500"));
		samples[4] = 72;
		u32(samples, 5, y2k("20240305083000"));
		// 181 does not fit a signed byte, yet the history row shows 181, so the bpm byte is read
		// unsigned.
		samples[9] = (byte) 181;
		band.commandAnswer = new BandSimulator.CommandAnswer() {
			@Override
			public byte[][] answer(byte[] cmd) {
				// Only the command whose third byte is 0x21 (33) gets the samples; every other
				// command gets null, meaning no data.
				return cmd[2] == 0x21 ? new byte[][] { samples } : null;
			}
		};
		// Collects the live step and bpm broadcasts in arrival order, so the last two come from
		// the two notifications below.
		final List<Intent> live = new ArrayList<Intent>();
		IntentFilter filter = new IntentFilter(BlePedoOperation.BROADCAST_TRANSPARENT_CHANGED);
		filter.addAction(BleHrmOperation.BROADCAST_BPM_CHANGED);
		LocalBroadcastManager.getInstance(band.context).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				live.add(intent);
			}
		}, filter);
		connect(band);
		// A 20-byte live frame with today's steps as u32 at offset 10 (1234) and active seconds at
		// offset 14 (600).
		band.notify(NordicBleUUID.UDS_CHAR_TRANSPARENT_UUID, u32(u32(new byte[20], 10, 1234), 14, 600));
		// Flags byte 0 marks an 8-bit value in the standard heart rate measurement, so the second
		// byte, 75, is the bpm.
		band.notify(StandardBleUUID.HRM_CHAR_MEASURE_UUID, new byte[] { 0, 75 });
		band.idle();

		// The step broadcast came just before the bpm one, so it sits second from the end.
		TransparentVO today = (TransparentVO) live.get(live.size() - 2).getSerializableExtra(BlePedoOperation.EXTRA_TRANSPARENT_VO);
		assertEquals("1234 600", today.getTodayStep() + " " + today.getTodaySecond());
		assertEquals(75, live.get(live.size() - 1).getIntExtra(BleHrmOperation.EXTRA_BPM, 0));
		assertEquals(199, SettingConfig.getDevice());
		assertEquals(BandSimulator.ADDRESS, SettingConfig.getPairedDeviceAddress());
		// The clock is written as 4 bytes, the size of a u32 band time.
		assertEquals(4, band.written(NordicBleUUID.UDS_CHAR_CURRENT_TIME_UUID).get(0).length);
		// Byte 1 of the parameter write carries the height.
		assertEquals(SettingConfig.getHeight(), band.written(NordicBleUUID.UDS_CHAR_PARAM_UUID).get(0)[1] & 0xff);
		// Both samples fall on one day, so they share a row: count 2, each entry hour:minute:bpm
		// ending in a comma.
		HrmIntervalEntity row = HrmIntervalBiz.getInstance().getHrmDataByDate("20240305");
		assertEquals(2, row.getCount());
		assertEquals("8:15:72,8:30:181,", row.getBpm_array());
		// The heart rate history command (third byte 33) goes out before the offline records
		// command (32).
		assertEquals(Arrays.asList("1,2,33", "1,2,32"), band.commands());
	}

	@Test
	public void offlineRecordsOfA198BecomeRowsAndTheEndOfTheSyncOpensTheHourSteps() throws Exception {
		BandSimulator band = new BandSimulator("PD198N", "1.0");
		// Four offline records, byte 0 giving the kind: 1 a day total (time, steps 4321 at 5,
		// seconds 1800 at 9), 2 an hour (time, steps 600 at 5), 3 a sleep (start at 1, end at 5,
		// good 300 at 9), 4 a sleep hour (start at 1, steps 17 at 6).
		final byte[][] records = { u32(u32(u32(payload(1), 1, y2k("20240305000000")), 5, 4321), 9, 1800),
				u32(u32(payload(2), 1, y2k("20240305140000")), 5, 600),
				u32(u32(u32(payload(3), 1, y2k("20240304230000")), 5, y2k("20240305063000")), 9, 300),
				u32(u32(payload(4), 1, y2k("20240304230000")), 6, 17) };
		// Good 300 uses only bytes 9-10 (0x2C, 0x01), so bytes 11 and 13 are free for bad 60 and
		// wake 30, which the sleep row reads back.
		records[2][11] = 60;
		records[2][13] = 30;
		// Byte 5 of the sleep hour record, right after its u32 start, holds the hour, 2.
		records[3][5] = 2;
		// Every command, whatever its bytes, is answered with all four records.
		band.commandAnswer = new BandSimulator.CommandAnswer() {
			@Override
			public byte[][] answer(byte[] cmd) {
				return records;
			}
		};
		// A one-slot array, so the anonymous receiver can store the latest hour step array.
		final int[][] hourSteps = new int[1][];
		LocalBroadcastManager.getInstance(band.context).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				hourSteps[0] = intent.getIntArrayExtra(BlePedoOperation.EXTRA_HOUR_STEP_ARRAY);
			}
		}, new IntentFilter(BlePedoOperation.BROADCAST_HOUR_STEP));
		connect(band);

		PedometerEntity day = PedometerBiz.getInstance().getPedometerDataByDate(DateUtil.parseCompatDateString("20240305"));
		assertEquals(4321, day.getStep());
		assertEquals(1800, day.getSecond());
		// The hour record's band time resolves to hour 14, kept with its 600 steps.
		PedometerDetailEntity hour = PedometerDetailBiz.getInstance().getSyncNeededData().get(0);
		assertEquals("20240305 14 600", hour.getDate() + " " + hour.getHour() + " " + hour.getStep());
		SleepEntity sleep = SleepBiz.getInstance().getSyncNeededData().get(0);
		assertEquals("20240304 300 60 30", sleep.getDate() + " " + sleep.getGood() + " " + sleep.getBad() + " " + sleep.getWake());
		SleepDetailEntity sleepHour = SleepDetailBiz.getInstance().getSyncNeededData().get(0);
		// The sleep hour row carries the same start as its sleep row, which links the two.
		assertEquals(sleep.getStart(), sleepHour.getStart());
		assertEquals("2 17", sleepHour.getHour() + " " + sleepHour.getStep());

		// the drained queue ends the sync, which opens the hour steps on FF13
		band.sendMassData(NordicBleUUID.UDS_CHAR_HOUR_STEP_UUID, payload(0, 10, 0), payload(6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x2c, 1),
				payload(12), payload(18));
		band.idle();
		// The checks match reading each block as a starting hour in byte 0 followed by u16
		// little-endian steps: 10 at bytes 1-2 of the block for hour 0, and 0x2C + 0x01 * 256 =
		// 300 at bytes 11-12 of the block starting at 6, hour 6 + (11 - 1) / 2 = 11.
		assertEquals(10, hourSteps[0][0]);
		assertEquals(300, hourSteps[0][11]);
	}

	@Test
	public void theBandsParametersDifferingFromThePhonesOpenTheChoiceAndTheBandsAreAdopted() throws Exception {
		BandSimulator band = new BandSimulator("PD198N", "1.0");
		byte[] parameter = new byte[20];
		// Height 165 in byte 1, which differs from the phone's setting, so connecting offers a
		// choice.
		parameter[1] = (byte) 165;
		// Weight as a u16 at bytes 2-3; the test expects 655 to come back as 65.
		ByteUtil.copyBytesInto(parameter, 2, ByteUtil.getUINT16Bytes(655));
		band.set(NordicBleUUID.UDS_CHAR_PARAM_UUID, parameter);
		connect(band);

		// The service answers the mismatch by starting the transparent activity with flag 2, the
		// parameter choice.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TransparentActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, intent.getIntExtra("flag", 0));
		ActivityController<TransparentActivity> controller = Robolectric.buildActivity(TransparentActivity.class, intent).setup();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the write and save that follow the positive button run.
		band.idle();

		assertEquals(165, SettingConfig.getHeight());
		assertEquals(65, SettingConfig.getWeight());
		// Making the choice finishes the transparent activity.
		assertTrue(controller.get().isFinishing());
		controller.destroy();

		// a change of the target alone on the band, here to type 0, is adopted too
		SettingConfig.saveTarget(SettingConfig.TARGET_TYPE_PACE, 8000);
		// The same frame now differs only in the target; its bytes past 3 are zero, so target type
		// 0 replaces the pace target saved above.
		band.notify(NordicBleUUID.UDS_CHAR_PARAM_UUID, parameter);
		band.idle();
		assertEquals(0, SettingConfig.getTargetType());
	}

	@Test
	public void theBandFindingThePhoneRingsTheAlarmAndOpensItsStopScreen() throws Exception {
		BandSimulator band = new BandSimulator("PD199N", "2.0");
		connect(band);
		AudioManager audio = (AudioManager) band.context.getSystemService(Context.AUDIO_SERVICE);
		// Set to 1 first, so the max volume check below shows that the alarm raised it.
		audio.setStreamVolume(AudioManager.STREAM_ALARM, 1, 0);

		// Alert level 2 written by the band to the phone's immediate alert characteristic is the
		// find-phone request.
		band.writeToPhone(StandardBleUUID.IA_SERVICE_UUID, StandardBleUUID.IA_CHAR_ALERT_LEVEL_UUID, new byte[] { 2 });

		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), audio.getStreamVolume(AudioManager.STREAM_ALARM));
		assertTrue(BleSportsApplication.getInstance().isFindingMe());
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TransparentActivity.class.getName(), intent.getComponent().getClassName());
		// Flag 1 opens the alarm's stop screen, unlike flag 2 for the parameter choice.
		assertEquals(1, intent.getIntExtra("flag", 0));

		// a write to the link loss level, which wants a response, gets one
		assertTrue(band.writeToPhone(StandardBleUUID.LL_SERVICE_UUID, StandardBleUUID.IA_CHAR_ALERT_LEVEL_UUID, new byte[] { 0 }));
	}

	@Test
	public void theServiceRecreatedWithNoIntentConnectsThePairedBandAgain() throws Exception {
		BandSimulator band = new BandSimulator("PD199N", "2.0");
		SettingConfig.savePairedDeviceAddress(BandSimulator.ADDRESS);
		// Nothing is advertised here; the saved address alone lets the restarted service
		// reconnect, and it asks to be restarted if killed.
		assertEquals(Service.START_STICKY, band.restartService());
		assertTrue(BleSportsApplication.getInstance().isBleConnected());
	}

	@Test
	public void aRequestTheStackRefusesDoesNotHoldUpTheCommandsQueuedBehindIt() throws Exception {
		BandSimulator band = new BandSimulator("PD199N", "2.0");
		// Each refused request below is followed by a marked write, 11, 12 or 13, to the live
		// characteristic; a stalled queue would lose a later mark.
		BleGoogleManager manager = connect(band).getBleManager();
		UUID uds = NordicBleUUID.UDS_SERVICE_UUID, live = NordicBleUUID.UDS_CHAR_TRANSPARENT_UUID;

		// a write to a read-only characteristic
		manager.writeCharacristic(new byte[] { 1 }, NordicBleUUID.DI_SERVICE_UUID, NordicBleUUID.DI_CHAR_MODEL);
		manager.writeCharacristic(new byte[] { 11 }, uds, live);
		// a read of a write-only one
		manager.readCharacristic(StandardBleUUID.IA_SERVICE_UUID, StandardBleUUID.IA_CHAR_ALERT_LEVEL_UUID);
		manager.writeCharacristic(new byte[] { 12 }, uds, live);
		// notifications of a characteristic without its client configuration
		band.gatt.getService(StandardBleUUID.HRM_SERVICE_UUID).getCharacteristic(StandardBleUUID.HRM_CHAR_MEASURE_UUID).getDescriptors().clear();
		// With its descriptors cleared there is no client configuration to write, so enabling
		// notifications cannot complete.
		manager.enableNotify(true, StandardBleUUID.HRM_SERVICE_UUID, StandardBleUUID.HRM_CHAR_MEASURE_UUID);
		manager.writeCharacristic(new byte[] { 13 }, uds, live);
		band.idle();

		List<byte[]> written = band.written(live);
		// The last three writes, in order, must be the three marks.
		assertEquals(13, written.get(written.size() - 1)[0]);
		assertEquals(12, written.get(written.size() - 2)[0]);
		assertEquals(11, written.get(written.size() - 3)[0]);
	}

	@Test
	public void anIncomingCallReachesTheBandAsItsFrame() throws Exception {
		BandSimulator band = new BandSimulator("PD199N", "2.0");
		connect(band);
		// The shadowed telephony state must read ringing, since the broadcast itself carries only
		// the number.
		shadowOf((TelephonyManager) band.context.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);

		Intent call = new Intent("android.intent.action.PHONE_STATE");
		call.putExtra("incoming_number", "5551234");
		band.context.sendBroadcast(call);
		band.idle();

		List<byte[]> frames = band.written(NordicBleUUID.UDS_CHAR_CMD_UUID);
		// 20 bytes: 3, then 7 (the digit count of the number), then 2, the ASCII digits and zero
		// padding.
		assertArrayEquals(new byte[] { 3, 7, 2, '5', '5', '5', '1', '2', '3', '4', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, frames.get(frames.size() - 1));

		// a notification of a listed app vibrates the band as a message with no number
		Robolectric.buildService(NotificationMonitor.class).create().get().onNotificationPosted(new StatusBarNotification("com.whatsapp",
				"com.whatsapp", 1, null, 0, 0, 0, new Notification(), Process.myUserHandle(), 0));
		band.idle();
		// The message frame keeps byte 0 at 3, has 0 where the call had the digit count and 1
		// where it had 2, and no digits.
		assertArrayEquals(new byte[] { 3, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, frames.get(frames.size() - 1));
	}

	@Test
	public void withTheAntiLostAlarmOnAFadingSignalRingsBothTheBandAndThePhone() throws Exception {
		// Saved before connecting, so the setting is in place when the service starts.
		AntiLostConfig.saveAntiLostAlarm(true);
		BandSimulator band = new BandSimulator("PD199N", "2.0");
		connect(band);
		AudioManager audio = (AudioManager) band.context.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_ALARM, 1, 0);

		// -100 dBm stands for a fading link.
		shadowOf(band.gatt).setRssi(-100);
		// Two idle passes let the reading and the work it triggers run.
		band.idle();
		band.idle();

		// The first alert level written to the band is 2, the level the band itself used to find
		// the phone.
		assertEquals(2, band.written(StandardBleUUID.IA_CHAR_ALERT_LEVEL_UUID).get(0)[0]);
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), audio.getStreamVolume(AudioManager.STREAM_ALARM));
	}
}
