/*
 * Opens the pages behind the title bar drop-down and checks what they show and send. The open
 * helper clicks the title, picks a popup item and builds the page from the intent it starts. The
 * pick helper runs a screen the page started for a result and feeds its result back. Data is
 * seeded through the business singletons. The POI and route tests first start the service against
 * a simulated 353 watch, so saving on the page writes the record as command frames, which the
 * written helper joins back together.
 */
package com.zendavex.cardioconnect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendavex.cardioconnect.antilost.AntiLostConfig;
import com.zendavex.cardioconnect.db.DatabaseHelper;
import com.zendavex.cardioconnect.db.HrmIntervalEntity;
import com.zendavex.cardioconnect.db.PoiEntity;
import com.zendavex.cardioconnect.db.RouteEntity;
import com.zendavex.cardioconnect.db.TrackEntity;
import com.zendavex.cardioconnect.gps.poi.IconListActivity;
import com.zendavex.cardioconnect.gps.poi.PoiActivity;
import com.zendavex.cardioconnect.gps.poi.PoiBiz;
import com.zendavex.cardioconnect.gps.route.RouteActivity;
import com.zendavex.cardioconnect.gps.route.RouteBiz;
import com.zendavex.cardioconnect.gps.route.RouteListActivity;
import com.zendavex.cardioconnect.gps.track.OptionsActivity;
import com.zendavex.cardioconnect.gps.track.TrackActivity;
import com.zendavex.cardioconnect.gps.track.TrackBiz;
import com.zendavex.cardioconnect.gps.track.TrackConfig;
import com.zendavex.cardioconnect.gps.track.TrackListActivity;
import com.zendavex.cardioconnect.hrm.HrmIntervalActivity;
import com.zendavex.cardioconnect.hrm.HrmIntervalBiz;
import com.zendavex.cardioconnect.pedometer.BlePedoOperation;
import com.zendavex.cardioconnect.pedometer.Pedometer353Activity;
import com.zendavex.cardioconnect.pedometer.PedometerActivity;
import com.zendavex.cardioconnect.pedometer.PedometerBiz;
import com.zendavex.cardioconnect.pedometer.TrackTodayBiz;
import com.zendavex.cardioconnect.setting.SettingConfig;
import com.zendavex.library.ble.BleScanner;
import com.zendavex.library.utils.ByteUtil;
import com.zendavex.library.utils.DateUtil;
import com.zendavex.library.utils.Guid;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

/**
 * The pages on the title's drop-down, opened from it: heart rate intervals (199), track, POI and
 * route (353, the last two with the watch connected).
 */
@RunWith(RobolectricTestRunner.class)
public class DropDownPagesTest {

	@Before
	public void setUp() {
		// The shadows report BLE support and an enabled adapter and grant the permission a scan
		// needs, so the pages built below find Bluetooth ready.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	@After
	public void tearDown() throws Exception {
		BandSimulator.resetSingletons(DatabaseHelper.class, SettingConfig.class, AntiLostConfig.class, TrackConfig.class,
				HrmIntervalBiz.class, TrackBiz.class, PoiBiz.class, RouteBiz.class, TrackTodayBiz.class, PedometerBiz.class,
				BlePedoOperation.class);
		// LocalBroadcastManager keeps a static instance holding this test's receivers; clearing it
		// by reflection stops them from getting the next test's broadcasts.
		Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** Picks the entry at that position in the drop-down of the page, and opens the page it starts. */
	private static <T extends Activity> T open(Class<? extends Activity> from, int position, Class<T> page) {
		Activity source = Robolectric.buildActivity(from).setup().get();
		// Clicking the title name opens the drop-down popup list.
		source.findViewById(R.id.title_bar_name).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().performItemClick(position);
		Intent intent = shadowOf(source).getNextStartedActivity();
		// Other pages may start first, so the loop skips them until an intent names the wanted
		// page; if none is left, the null intent throws and the test fails.
		while (!page.getName().equals(intent.getComponent().getClassName())) {
			intent = shadowOf(source).getNextStartedActivity();
		}
		return Robolectric.buildActivity(page, intent).setup().get();
	}

	/** Runs the screen the page started for a result, lets it act, and hands its result back. */
	private static <T extends Activity> void pick(Activity page, Class<T> screen, int listId, int position) {
		// The intent is peeked, not consumed, and is handed back through receiveResult so the page
		// can match it to its request.
		Intent intent = shadowOf(page).peekNextStartedActivityForResult().intent;
		T started = Robolectric.buildActivity(screen, intent).setup().get();
		((ListView) started.findViewById(listId)).performItemClick(null, position, position);
		shadowOf(page).receiveResult(intent, Activity.RESULT_OK, shadowOf(started).getResultIntent());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	private static String cell(Activity page, int position) {
		// Each grid item is a map whose ItemNum entry is the figure shown.
		return (String) ((Map<String, Object>) ((GridView) page.findViewById(R.id.gridView)).getAdapter().getItem(position)).get("ItemNum");
	}

	private static void hrm(String date, int count, String bpmArray) {
		HrmIntervalEntity entity = new HrmIntervalEntity();
		entity.setDate(date);
		entity.setCount(count);
		entity.setBpm_array(bpmArray);
		HrmIntervalBiz.getInstance().saveHrmData(entity);
	}

	@Test
	public void theHeartRatePageShowsADayAndASwipeRightTheDayBefore() {
		SettingConfig.saveFirmware("3.0");
		String earlier = DateUtil.formatCompatDateString(DateUtil.addDay(DateUtil.getCurrentDate(), -3));
		String latest = DateUtil.formatCompatDateString(DateUtil.addDay(DateUtil.getCurrentDate(), -1));
		// Day -3 holds 70, 80, 0 and 99, and the zero is not a reading, so the figures are count
		// 3, max 99, min 70 and average 249 / 3 = 83.
		hrm(earlier, 4, "8:0:70,8:5:80,8:10:0,8:15:99,");
		hrm(latest, 2, "9:0:60,9:5:90,");
		String noReading = DateUtil.formatCompatDateString(DateUtil.addDay(DateUtil.getCurrentDate(), -5));
		hrm(noReading, 1, "7:0:0,");
		// Position 1 opens the heart rate page on the latest stored day, -1: 2 readings, max 90,
		// min 60, average 75.
		HrmIntervalActivity page = open(PedometerActivity.class, 1, HrmIntervalActivity.class);
		assertEquals("2 90 60 75", stats(page));

		// The swipe passes over days with no row and lands on day -3.
		swipeRight(page);
		assertEquals(DateUtil.toDateString(earlier), text(page, R.id.calendar_btn));
		assertEquals("3 99 70 83", stats(page));
		assertEquals(View.VISIBLE, page.findViewById(R.id.today_btn).getVisibility());

		// a day with no positive reading shows no figures, not those of the day before
		swipeRight(page);
		assertEquals(DateUtil.toDateString(noReading), text(page, R.id.calendar_btn));
		assertEquals("-- -- -- --", stats(page));
	}

	private static String stats(Activity page) {
		return text(page, R.id.tv_count_value) + " " + text(page, R.id.tv_max_value) + " " + text(page, R.id.tv_min_value) + " "
				+ text(page, R.id.tv_average_value);
	}

	/** A swipe right over the figures, through the window. */
	private static void swipeRight(Activity page) {
		int[] at = new int[2];
		page.findViewById(R.id.layout_hrm_info).getLocationInWindow(at);
		View window = page.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		// Down at x 20, move to 120, up at 220, all 10 pixels into the figures' layout over 40 ms;
		// sent through the decor view, the events reach the layout as a real touch would.
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, at[1] + 10, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 120, at[1] + 10, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 220, at[1] + 10, 0));
	}

	private static void track(String start, int meter, int kcal) {
		TrackEntity track = new TrackEntity();
		track.setGuid(Guid.genCompatGuid());
		track.setStart(start);
		track.setType(TrackConfig.TYPE_RUNNING);
		track.setMeter(meter);
		track.setKcal(kcal);
		TrackBiz.getInstance().saveTrackData(track);
	}

	@Test
	public void theTrackPageShowsTheChosenItemsOfTheLatestRunAndOfOnePickedInTheList() {
		SettingConfig.saveDevice(353);
		track("20240301080000", 3000, 150);
		track("20240305080000", 5000, 300);
		TrackActivity page = open(Pedometer353Activity.class, 1, TrackActivity.class);
		// The page opens on the latest run.
		assertEquals(DateUtil.toDateTimeString("20240305080000"), text(page, R.id.calendar_btn));
		// the default items: active time, distance, calories, ...
		assertEquals("5000 300", cell(page, 1) + " " + cell(page, 2));

		page.findViewById(R.id.options).performClick();
		Intent intent = shadowOf(page).peekNextStartedActivityForResult().intent;
		// The options screen is told which saved option list to edit, the running one for this
		// run's type.
		assertEquals(TrackConfig.KEY_RUNNING_OPTION, intent.getStringExtra(TrackActivity.EXTRA_OPTION_KEY));
		OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class, intent).setup().get();
		// Clearing all choices and checking only item 2 leaves calories as the single grid cell.
		options.getListView().clearChoices();
		options.getListView().setItemChecked(2, true);
		options.findViewById(R.id.btn_ok).performClick();
		shadowOf(page).receiveResult(intent, Activity.RESULT_OK, shadowOf(options).getResultIntent());
		assertEquals(1, ((GridView) page.findViewById(R.id.gridView)).getAdapter().getCount());
		assertEquals("300", cell(page, 0));

		page.findViewById(R.id.calendar_btn).performClick();
		// Position 1 in the track list is the earlier run, whose 150 calories replace the grid
		// figure.
		pick(page, TrackListActivity.class, R.id.gps_list, 1);
		assertEquals(DateUtil.toDateTimeString("20240301080000"), text(page, R.id.calendar_btn));
		assertEquals("150", cell(page, 0));

		// a km target shown in miles keeps the share of the distance: 5 km of 10 km is half
		SettingConfig.saveUnit(SettingConfig.UNIT_IMPERAL);
		TrackEntity run = new TrackEntity();
		run.setTarget_km(10);
		run.setMeter(5000);
		// 10 km is about 6.2 mi, shown as 6, and 5000 m of 10 km is 50%.
		assertEquals("Target: 6 mi(50%)", TrackBiz.getInstance().getTarget(run));
	}

	/** A 353 watch connected to the app's service; it answers every read with no record. */
	private static BandSimulator connect() throws Exception {
		BandSimulator band = new BandSimulator("MG353N", "1.0");
		// Gives the hour step characteristic 20 zero bytes, so a read of it finds no record.
		band.set(NordicBleUUID.UDS_CHAR_HOUR_STEP_UUID, new byte[20]);
		band.commandAnswer = new BandSimulator.CommandAnswer() {
			@Override
			public byte[][] answer(byte[] cmd) {
				// A command with 16 as its first byte gets one empty 16-byte block, and every
				// other command gets null.
				return cmd[0] == 16 ? new byte[][] { new byte[16] } : null;
			}
		};
		// The service is started straight from the watch address, with no page scan.
		Intent intent = new Intent(band.context, BleSportsService.class);
		intent.putExtra(BleScanner.EXTRA_DEVICE_ADDRESS, BandSimulator.ADDRESS);
		band.idle();
		band.startService(intent);
		return band;
	}

	/** The record the phone wrote to the watch in packets of that data type. */
	private static byte[] written(BandSimulator band, int dataType) {
		ByteArrayOutputStream record = new ByteArrayOutputStream();
		for (byte[] frame : band.written(NordicBleUUID.UDS_CHAR_CMD_UUID)) {
			if (frame[0] == dataType) {
				// Bytes 0-4 of each frame are skipped and bytes 5-19 kept, so each frame adds 15
				// bytes of record.
				record.write(frame, 5, 15);
			}
		}
		return record.toByteArray();
	}

	@Test
	public void aPoiGetsAnotherIconAndIsSentToTheWatch() throws Exception {
		BandSimulator band = connect();
		PoiEntity poi = new PoiEntity();
		poi.setGuid(Guid.genCompatGuid());
		poi.setName("Hut");
		poi.setStart("20240302070000");
		poi.setIcon(3);
		PoiBiz.getInstance().savePoiData(poi);
		// Position 2 of the track page drop-down opens the POI page.
		PoiActivity page = open(TrackActivity.class, 2, PoiActivity.class);

		((ListView) page.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		assertEquals("Hut", text(page, R.id.poi_name));
		page.findViewById(R.id.layout_icon).performClick();
		// Position 7 of the icon list replaces icon 3.
		pick(page, IconListActivity.class, R.id.poi_icons_list, 7);
		page.findViewById(R.id.btn_save).performClick();
		// Lets the service send the saved POI to the watch.
		band.idle();

		assertEquals(7, PoiBiz.getInstance().getAllPoiData().get(0).getIcon());
		byte[] record = written(band, 19);
		// 90 bytes are six frames of data type 19.
		assertEquals(90, record.length);
		// The name is UTF-16LE over 64 bytes from byte 4, and the icon is a little-endian u16 at
		// bytes 70-71.
		assertEquals("Hut 7", ByteUtil.bytes2_UTF16LE_String(record, 4, 64) + " " + ByteUtil.getUIntLessEndian(record[70], record[71]));
	}

	private static void route(String name, String start) {
		RouteEntity route = new RouteEntity();
		route.setGuid(Guid.genCompatGuid());
		route.setName(name);
		route.setStart(start);
		route.setCoordinate_array("31.5 121.25,31.75 121.5,");
		RouteBiz.getInstance().saveRouteData(route);
	}

	@Test
	public void aRoutePickedInTheListIsSentToTheWatch() throws Exception {
		BandSimulator band = connect();
		route("Lake", "20240301070000");
		route("Hill", "20240303070000");
		// Position 3 opens the route page on the latest route, Hill.
		RouteActivity page = open(TrackActivity.class, 3, RouteActivity.class);
		assertEquals("Hill", text(page, R.id.route_name));

		page.findViewById(R.id.calendar_btn).performClick();
		// Position 1 of the route list is the older route, Lake.
		pick(page, RouteListActivity.class, R.id.route_list, 1);
		assertEquals("Lake", text(page, R.id.route_name));
		page.findViewById(R.id.btn_save).performClick();
		band.idle();

		byte[] record = written(band, 17);
		// The name spans bytes 4-67 and the point count sits at 68-69: 2, one per comma-ended pair
		// in the coordinate string.
		assertEquals("Lake 2", ByteUtil.bytes2_UTF16LE_String(record, 4, 64) + " " + ByteUtil.getUIntLessEndian(record[68], record[69]));
	}
}
