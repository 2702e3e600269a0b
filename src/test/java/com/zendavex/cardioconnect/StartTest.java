/*
 * Runs the app's real activities under Robolectric from the launch screen onwards. A BandSimulator
 * plays the band over Bluetooth, and a local SyncServer answers the HTTP sync, account and
 * firmware requests. setUp makes Bluetooth LE present, enabled and permitted, starts the server on
 * a free port and publishes its address as a system property. tearDown stops the server and clears
 * the process-wide singletons and the LocalBroadcastManager, so no state leaks between tests. Most
 * tests build a page, drive it with clicks, touch events or band answers, run the main looper with
 * idle(), and then check texts, started intents and toasts.
 */
package com.zendavex.cardioconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zendavex.cardioconnect.antilost.AntiLostConfig;
import com.zendavex.cardioconnect.db.DatabaseHelper;
import com.zendavex.cardioconnect.db.TrackTodayEntity;
import com.zendavex.cardioconnect.dfu.auto.DfuAutoActivity;
import com.zendavex.cardioconnect.gps.poi.PoiBiz;
import com.zendavex.cardioconnect.gps.route.RouteBiz;
import com.zendavex.cardioconnect.gps.track.TrackHeadSmall;
import com.zendavex.cardioconnect.gps.track.TrackBiz;
import com.zendavex.cardioconnect.hrm.HrmBiz;
import com.zendavex.cardioconnect.hrm.HrmIntervalBiz;
import com.zendavex.cardioconnect.login.LoginActivity;
import com.zendavex.cardioconnect.login.LoginConfig;
import com.zendavex.cardioconnect.menu.SlideMenu;
import com.zendavex.cardioconnect.pedometer.BlePedoOperation;
import com.zendavex.cardioconnect.pedometer.Pedometer353Activity;
import com.zendavex.cardioconnect.pedometer.Pedometer353ListActivity;
import com.zendavex.cardioconnect.pedometer.PedometerActivity;
import com.zendavex.cardioconnect.pedometer.PedometerBiz;
import com.zendavex.cardioconnect.pedometer.PedometerDetailBiz;
import com.zendavex.cardioconnect.pedometer.TrackTodayBiz;
import com.zendavex.cardioconnect.rank.RankBiz;
import com.zendavex.cardioconnect.setting.SettingConfig;
import com.zendavex.cardioconnect.sync.SimpleSyncTemplate;
import com.zendavex.cardioconnect.sync.SyncTemplate;
import com.zendavex.cardioconnect.sleep.SleepBiz;
import com.zendavex.cardioconnect.sleep.SleepDetailBiz;
import com.zendavex.library.ble.StandardBleUUID;
import com.zendavex.library.utils.DateUtil;
import com.zendavex.library.utils.Guid;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import no.nordicsemi.android.dfu.DfuBaseService;
import syncserver.SyncServer;

/**
 * The start and the shell through the real screens: the main pages, the title bar, the slide menu,
 * login, the day pickers and the firmware update, with the band simulator and the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		// AsyncTasks run their background part at once; onPostExecute waits for the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Declares Bluetooth LE present and the default adapter switched on, and grants coarse
		// location, all before any page of a test is created.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		// Robolectric binds no binder of its own; the pages keep working without their service handle.
		shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(new ComponentName(app, BleSportsService.class));
		// Port 0 lets the system pick a free port, which is read back through getAddress(). The
		// three bytes given here are what the firmware update test later finds as a 3-byte file.
		server = SyncServer.start(0, "2.0", new byte[] { 1, 2, 3 });
		// The chosen address is published as the cardioconnect.server system property and cleared
		// again in tearDown.
		System.setProperty("cardioconnect.server", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@After
	public void tearDown() throws Exception {
		// Stops the server at once, with no grace delay for exchanges still open.
		server.stop(0);
		System.clearProperty("cardioconnect.server");
		BandSimulator.resetSingletons(DatabaseHelper.class, SettingConfig.class, AntiLostConfig.class, PedometerBiz.class,
				PedometerDetailBiz.class, SleepBiz.class, SleepDetailBiz.class, HrmBiz.class, HrmIntervalBiz.class,
				TrackTodayBiz.class, TrackBiz.class, PoiBiz.class, RouteBiz.class, RankBiz.class, BlePedoOperation.class);
		// the broadcast manager is process-wide too: receivers of this test's screens must not hear the next test
		Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
		// mInstance is private, so it is made accessible first. Setting it to null makes the next
		// getInstance build a new manager with no receivers registered.
		instance.setAccessible(true);
		instance.set(null, null);
	}

	private static void idle() {
		// Runs every main-looper task due within the next two seconds of simulated time. This
		// includes delayed posts and the onPostExecute of the AsyncTasks that setUp made run their
		// background part at once.
		ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(2));
	}

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private Intent nextStarted() {
		// Each call removes the intent it returns and returns null once none is left; the loop in
		// aBandOfTheOtherKindSwitchesTheMainPage relies on this.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** A band whose live values are 4321 steps in 1800 s. */
	private BandSimulator band(String model, String version) {
		BandSimulator band = new BandSimulator(model, version);
		// Both values are little-endian: 0xE1 + 0x10 * 256 = 4321, and 0x08 + 0x07 * 256 = 1800.
		// Every other byte stays zero.
		byte[] transparent = new byte[20];
		transparent[10] = (byte) 0xE1; // 4321 steps
		transparent[11] = 0x10;
		transparent[14] = 0x08; // 1800 s
		transparent[15] = 0x07;
		band.set(NordicBleUUID.UDS_CHAR_TRANSPARENT_UUID, transparent);
		return band;
	}

	/** The page scans when it comes to the front; the band answers and the page starts the service on it. */
	private void findAndStart(BandSimulator band) throws Exception {
		// The first idle lets the page start its scan. The band then advertises, and the second
		// idle delivers the advertisement, so the page starts the BLE service. That service intent
		// is taken and handed to the simulator to run.
		band.idle();
		band.advertise();
		band.idle();
		band.startService(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void theStartOpensThePageOfTheStoredDevice() {
		// and leaves, so back on the main page leaves the app
		assertTrue(Robolectric.buildActivity(LaunchActivity.class).create().get().isFinishing());
		assertEquals(PedometerActivity.class.getName(), nextStarted().getComponent().getClassName());

		// With device 353 stored, the same launch opens the 353 page instead.
		SettingConfig.saveDevice(353);
		Robolectric.buildActivity(LaunchActivity.class).create();
		assertEquals(Pedometer353Activity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void theBandFoundByTheScanConnectsAndThePageShowsTodaysSteps() throws Exception {
		BandSimulator band = band("PD199N", "2.0");
		PedometerActivity page = Robolectric.buildActivity(PedometerActivity.class).setup().get();
		findAndStart(band);

		assertTrue(BleSportsApplication.getInstance().isBleConnected());
		assertEquals(View.VISIBLE, page.findViewById(R.id.iv_bluetooth).getVisibility());
		// Counts are zero-padded to five digits, and 1800 s shows as 00:30:00.
		assertEquals("04321", text(page, R.id.tv_total_step_num));
		assertEquals("00:30:00", text(page, R.id.tv_total_time_num));
	}

	@Test
	public void aConnected199ShowsItsNotifiedHeartRateWhereA198ShowsNone() throws Exception {
		BandSimulator band = band("PD199N", "2.0");
		// Device 198 is stored, so the page starts with the heart-rate area gone. The band that
		// then connects reports itself as a PD199N.
		SettingConfig.saveDevice(198);
		PedometerActivity page = Robolectric.buildActivity(PedometerActivity.class).setup().get();
		assertEquals(View.GONE, page.findViewById(R.id.layout_hrm).getVisibility());
		findAndStart(band);
		// This is a Heart Rate Measurement value in the Bluetooth standard layout: flags 0 means
		// an 8-bit rate, here 72.
		band.notify(StandardBleUUID.HRM_CHAR_MEASURE_UUID, new byte[] { 0, 72 });
		band.idle();

		assertEquals(View.VISIBLE, page.findViewById(R.id.layout_hrm).getVisibility());
		assertEquals("72", text(page, R.id.tv_bpm_value));
		// Flags bit 0 set means a 16-bit little-endian rate: 0x9A + 0x00 * 256 = 154.
		band.notify(StandardBleUUID.HRM_CHAR_MEASURE_UUID, new byte[] { 1, (byte) 0x9A, 0 });
		band.idle();
		assertEquals("154", text(page, R.id.tv_bpm_value));
	}

	@Test
	public void aBandOfTheOtherKindSwitchesTheMainPage() throws Exception {
		// An MG353N band connecting to the pedometer page makes the app store device 353 and start
		// the 353 page.
		BandSimulator band = band("MG353N", "2.0");
		Robolectric.buildActivity(PedometerActivity.class).setup();
		findAndStart(band);

		assertEquals(353, SettingConfig.getDevice());
		List<String> started = new ArrayList<String>();
		// Every started intent is drained, since the 353 page need not be the first or the only
		// activity started.
		for (Intent intent = nextStarted(); intent != null; intent = nextStarted()) {
			started.add(intent.getComponent().getClassName());
		}
		assertTrue(started.contains(Pedometer353Activity.class.getName()));
	}

	/** The sync button: the last one in the title bar, after the Bluetooth icon. */
	private void clickSync(Activity page) {
		// Relies on the layout order: the sync button must stay the last child of the Bluetooth
		// icon's parent.
		ViewGroup titleBar = (ViewGroup) page.findViewById(R.id.iv_bluetooth).getParent();
		titleBar.getChildAt(titleBar.getChildCount() - 1).performClick();
	}

	@Test
	public void theSyncButtonToastsOpensLoginOrSyncs() throws Exception {
		PedometerActivity page = Robolectric.buildActivity(PedometerActivity.class).setup().get();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is kept so it can be restored. Setting it to null makes the device
		// look offline, which gives the network toast and starts no activity.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		clickSync(page);
		assertEquals(app.getString(R.string.network_abnormal), ShadowToast.getTextOfLatestToast());
		assertEquals(null, nextStarted());

		shadowOf(cm).setActiveNetworkInfo(network);
		clickSync(page);
		// Online but not logged in, the sync button opens the login screen.
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

		// The account is registered on the local server directly and then stored as the logged-in
		// user. One record of today's data is saved so the sync has something to send; afterwards
		// no record is left needing a sync.
		JSONObject account = new JSONObject().put(SyncTemplate.USER_ID, "two@mail.example").put(SyncTemplate.USER_PWD, "pw2");
		new SimpleSyncTemplate(LoginActivity.URI_REGISTER, account).sync();
		LoginConfig.saveUser("two@mail.example", "pw2");
		PedometerBiz.getInstance().saveSportsData(DateUtil.getCurrentDate(), 60, 100);
		clickSync(page);
		idle();
		assertEquals(app.getString(R.string.sync_succeed), ShadowToast.getTextOfLatestToast());
		assertTrue(PedometerBiz.getInstance().getSyncNeededData().isEmpty());
	}

	@Test
	public void anAccountRegisteredInLoginIsSyncedAfter() throws Exception {
		ActivityController<PedometerActivity> page = Robolectric.buildActivity(PedometerActivity.class).setup();
		// Yesterday's data is saved so that the sync after login has a record to upload.
		PedometerBiz.getInstance().saveSportsData(DateUtil.addDay(DateUtil.getCurrentDate(), -1), 600, 2000);
		clickSync(page.get());

		// The login screen is built from the intent the sync button started. The page is paused
		// and stopped before the login screen is set up, as when one activity covers another.
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, nextStarted());
		page.pause().stop();
		login.setup();
		((EditText) login.get().findViewById(R.id.login_username)).setText("one@mail.example");
		((EditText) login.get().findViewById(R.id.login_password)).setText("pw1");
		login.get().findViewById(R.id.user_login_button).performClick();
		idle();
		// Logging in with an account the server does not know gives the user_not_exist toast and
		// leaves the screen open.
		assertEquals(app.getString(R.string.user_not_exist), ShadowToast.getTextOfLatestToast());
		assertFalse(login.get().isFinishing());
		// Register creates the account, stores the user id and closes the login screen.
		login.get().findViewById(R.id.user_register_button).performClick();
		idle();
		assertTrue(login.get().isFinishing());
		assertEquals("one@mail.example", LoginConfig.getUserId());

		// Replays Android's order for going back: the login screen pauses, the page restarts and
		// resumes, and then the login screen stops and is destroyed. The toast checked afterwards
		// comes from the sync that follows the page's return.
		login.pause();
		page.restart().start().resume();
		login.stop().destroy();
		idle();
		assertEquals(app.getString(R.string.sync_succeed), ShadowToast.getTextOfLatestToast());
		assertTrue(PedometerBiz.getInstance().getSyncNeededData().isEmpty());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void theDropDownAndTheMenuItemsOpenTheirScreens() throws Exception {
		SettingConfig.saveDevice(353);
		Pedometer353Activity page = Robolectric.buildActivity(Pedometer353Activity.class).setup().get();
		page.findViewById(R.id.title_bar_name).performClick();
		// Item 1 of the title drop-down opens the track screen, with Track as its title extra.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().performItemClick(1);
		Intent track = nextStarted();
		assertEquals("com.zendavex.cardioconnect.gps.track.TrackActivity", track.getComponent().getClassName());
		assertEquals("Track", track.getStringExtra(TitleBarActivity.EXTRA_TITLE_NAME));

		GridView menu = (GridView) page.findViewById(R.id.girdview);
		SlideMenu slideMenu = (SlideMenu) page.findViewById(R.id.slide_menu);
		// The menu button opens the slide menu, so the main screen is no longer showing.
		page.findViewById(R.id.title_bar_menu_btn).performClick();
		assertFalse(slideMenu.isMainScreenShowing());
		// Item 0 only closes the menu and starts nothing.
		menu.performItemClick(null, 0, 0);
		assertTrue(slideMenu.isMainScreenShowing());
		assertEquals(null, nextStarted());
		String[] screens = { "rank.RankListActivity", "setting.SettingActivity", "antilost.AntiLostActivity",
				"dfu.auto.DfuAutoActivity", "about.AboutActivity" };
		for (int i = 0; i < screens.length; i++) {
			// Items 1 to 5 each open one screen, in the order of the array. Each screen is then
			// built from its intent and set up, to show that it starts.
			menu.performItemClick(null, i + 1, i + 1);
			Intent intent = nextStarted();
			assertEquals("com.zendavex.cardioconnect." + screens[i], intent.getComponent().getClassName());
			Class<Activity> screen = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
			Robolectric.buildActivity(screen, intent).setup();
		}
	}

	@Test
	public void aSwipeRightShowsTheEarlierDayWithData() {
		// Data is saved only for three days back; the two days in between have none.
		Date earlier = DateUtil.addDay(DateUtil.getCurrentDate(), -3);
		PedometerBiz.getInstance().saveSportsData(earlier, 900, 4321);
		PedometerActivity page = Robolectric.buildActivity(PedometerActivity.class).setup().get();

		View layout = page.findViewById(R.id.layout_pedometer);
		long t = SystemClock.uptimeMillis();
		// A drag from x 100 to x 400 along one line is a swipe to the right. The page passes the
		// two empty days and lands on the saved one.
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 250, 300, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 400, 300, 0));

		assertEquals(DateUtil.formatDateString(earlier), text(page, R.id.calendar_btn));
		assertEquals("04321", text(page, R.id.tv_total_step_num));
		// The today button is shown while a past day is on screen.
		assertEquals(View.VISIBLE, page.findViewById(R.id.today_btn).getVisibility());
	}

	@Test
	public void aDayPickedInTheListIsShownOnThe353Page() {
		SettingConfig.saveDevice(353);
		Date earlier = DateUtil.addDay(DateUtil.getCurrentDate(), -2);
		TrackTodayEntity entity = new TrackTodayEntity();
		// The entity is saved two days back under its compat date string, with 777 steps, before
		// the page opens.
		entity.setGuid(Guid.genCompatGuid());
		entity.setDate(DateUtil.formatCompatDateString(earlier));
		entity.setStep(777);
		TrackTodayBiz.getInstance().saveTrackTodayData(entity);
		ActivityController<Pedometer353Activity> page = Robolectric.buildActivity(Pedometer353Activity.class).setup();

		page.get().findViewById(R.id.calendar_btn).performClick();
		// The calendar button starts the list for a result. peek leaves that intent in the queue,
		// and the same intent is used to build the list screen.
		Intent listIntent = shadowOf(page.get()).peekNextStartedActivityForResult().intent;
		Pedometer353ListActivity list = Robolectric.buildActivity(Pedometer353ListActivity.class, listIntent).setup().get();
		ListView listView = (ListView) list.findViewById(R.id.pedometer353_list);
		assertEquals(1, listView.getAdapter().getCount());
		// Clicking the only row sets the list's result. receiveResult hands that result back to
		// the page, as onActivityResult would.
		listView.performItemClick(null, 0, 0);

		shadowOf(page.get()).receiveResult(listIntent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		assertEquals(DateUtil.formatDateString(earlier), text(page.get(), R.id.calendar_btn));
		assertEquals("00777", text(page.get(), R.id.tv_total_step_num));
	}

	@Test
	public void the353sLiveTodayLeavesAPastDayShownAndShowsOnToday() {
		TimeZone zone = TimeZone.getDefault();
		// the phone's clock runs at UTC-12, so a move to UTC+14 passes at least one midnight
		TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
		try {
			SettingConfig.saveDevice(353);
			Date earlier = DateUtil.addDay(DateUtil.getCurrentDate(), -2);
			Pedometer353Activity page = Robolectric.buildActivity(Pedometer353Activity.class).setup().get();
			// A past day is put on screen first, so today's live head arrives while today is not
			// shown.
			page.doDate(earlier);
			TrackHeadSmall head = new TrackHeadSmall();
			head.setStep(6300);
			Intent today = new Intent(BlePedoOperation.BROADCAST_353_TODAY).putExtra(BlePedoOperation.EXTRA_353_TODAY_HEAD, head);
			LocalBroadcastManager.getInstance(app).sendBroadcast(today);
			idle();

			assertEquals(DateUtil.formatDateString(earlier), text(page, R.id.calendar_btn));
			// The past day keeps its zero steps. The live 6300 appears only once the today button
			// is pressed.
			assertEquals("00000", text(page, R.id.tv_total_step_num));
			page.findViewById(R.id.today_btn).performClick();
			assertEquals("06300", text(page, R.id.tv_total_step_num));

			// past midnight the new day shows its own steps, not the ones cached the day before
			TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT-14"));
			TrackTodayEntity newDay = new TrackTodayEntity();
			newDay.setGuid(Guid.genCompatGuid());
			newDay.setDate(DateUtil.getCurrentCompatDateString());
			newDay.setStep(5);
			TrackTodayBiz.getInstance().saveTrackTodayData(newDay);
			// The page reads the new day's 5 steps from the database instead of keeping the 6300.
			page.doDate(DateUtil.getCurrentDate());
			assertEquals("00005", text(page, R.id.tv_total_step_num));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void theUpdateDownloadsTheFirmwareAndUploadsItToTheBandInDfuMode() throws Exception {
		// A band on firmware 1.0 connects first, so the update screen has a connected band to work
		// with.
		BandSimulator band = band("PD199N", "1.0");
		Robolectric.buildActivity(PedometerActivity.class).setup();
		findAndStart(band);
		ActivityController<DfuAutoActivity> dfu = Robolectric.buildActivity(DfuAutoActivity.class).setup();

		dfu.get().findViewById(R.id.btn_check_update).performClick();
		idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Confirming the dialog sets the DFU flag, and the band records the command 2,2,1.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(BleSportsApplication.getInstance().isEnteredDFU());
		assertTrue(band.commands().contains("2,2,1"));

		// the band restarts in DFU mode: the link drops and it advertises the DFU service
		shadowOf(band.gatt).getGattCallback().onConnectionStateChange(band.gatt, BluetoothGatt.GATT_SUCCESS,
				BluetoothProfile.STATE_DISCONNECTED);
		// The disconnect is delivered through the GATT callback, and then the band's queue runs.
		band.idle();
		// Builds an advertising record in the Bluetooth layout. Length 17 counts the type byte
		// plus 16 UUID bytes, and type 0x07 is the complete list of 128-bit service UUIDs. The
		// UUID is stored least significant byte first, so the low 64 bits fill bytes 2 to 9 and
		// the high 64 bits fill bytes 10 to 17.
		byte[] dfuRecord = new byte[19];
		dfuRecord[0] = 17;
		dfuRecord[1] = 0x07;
		long msb = DfuBaseService.DFU_SERVICE_UUID.getMostSignificantBits();
		long lsb = DfuBaseService.DFU_SERVICE_UUID.getLeastSignificantBits();
		for (int i = 0; i < 8; i++) {
			dfuRecord[2 + i] = (byte) (lsb >> (8 * i));
			dfuRecord[10 + i] = (byte) (msb >> (8 * i));
		}
		// The record goes to every LE scan callback registered on the band's adapter, with an RSSI
		// of -50, as a scan would report it.
		for (BluetoothAdapter.LeScanCallback callback : shadowOf(band.adapter).getLeScanCallbacks()) {
			callback.onLeScan(band.device, -50, dfuRecord);
		}
		idle();

		Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DfuBaseService.class.getName(), upload.getComponent().getClassName());
		// The file handed to the DFU service holds the three bytes the server was started with.
		assertEquals(3, new File(upload.getStringExtra(DfuBaseService.EXTRA_FILE_PATH)).length());
		Robolectric.buildIntentService(DfuBaseService.class, upload).create().startCommand(0, 1);
		// Waits up to 50 rounds of 20 ms, about one second, for the upload to clear the DFU flag.
		// The main looper runs each round so that its posts get through.
		for (int i = 0; i < 50 && BleSportsApplication.getInstance().isEnteredDFU(); i++) {
			Thread.sleep(20);
			idle();
		}
		assertEquals(app.getString(R.string.dfu_status_completed), text(dfu.get(), R.id.textviewUploading));
		assertFalse(BleSportsApplication.getInstance().isEnteredDFU());
		assertTrue(BleSportsApplication.getInstance().isDfuCompleted());
	}

	@Test
	public void theBackDialogCleansUpAndCloses() {
		PedometerActivity page = Robolectric.buildActivity(PedometerActivity.class).setup().get();
		// The connection flag is set so that the back dialog's cleanup has something to clear.
		BleSportsApplication.getInstance().setBleConnected(true);
		// Back opens a confirm dialog. Its positive button runs the cleanup and finishes the page.
		page.onBackPressed();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(BleSportsApplication.getInstance().isBleConnected());
		assertTrue(page.isFinishing());
	}
}
