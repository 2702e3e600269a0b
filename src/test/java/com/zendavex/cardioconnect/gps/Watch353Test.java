/*
 * Connects a simulated MG353N watch straight to BleSportsService and checks the mass-data exchange
 * end to end. It covers the sync commands the app writes, how the watch's answers are parsed and
 * stored through the Biz singletons, and the today broadcast. Records are built field by field
 * with the u32, u16 and title helpers and cut into 16-byte payloads. A CommandAnswer then returns
 * them according to the command bytes. The write test goes the other way: it feeds the frames the
 * app wrote back through the parsers. Singletons are reset after each test.
 */
package com.zendavex.cardioconnect.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.zendavex.cardioconnect.BandSimulator;
import com.zendavex.cardioconnect.BleOperation;
import com.zendavex.cardioconnect.BleSportsService;
import com.zendavex.cardioconnect.NordicBleUUID;
import com.zendavex.cardioconnect.antilost.AntiLostConfig;
import com.zendavex.cardioconnect.db.DatabaseHelper;
import com.zendavex.cardioconnect.db.PoiEntity;
import com.zendavex.cardioconnect.db.RouteEntity;
import com.zendavex.cardioconnect.db.TrackEntity;
import com.zendavex.cardioconnect.gps.poi.BlePoiOperation;
import com.zendavex.cardioconnect.gps.poi.OnPoiMassDataListener;
import com.zendavex.cardioconnect.gps.poi.PoiBiz;
import com.zendavex.cardioconnect.gps.route.BleRouteOperation;
import com.zendavex.cardioconnect.gps.route.OnRouteMassDataListener;
import com.zendavex.cardioconnect.gps.route.RouteBiz;
import com.zendavex.cardioconnect.gps.track.OnTrackHeadMassDataListener;
import com.zendavex.cardioconnect.gps.track.TrackBiz;
import com.zendavex.cardioconnect.gps.track.TrackHeadSmall;
import com.zendavex.cardioconnect.pedometer.BlePedoOperation;
import com.zendavex.cardioconnect.pedometer.PedometerBiz;
import com.zendavex.cardioconnect.pedometer.TrackTodayBiz;
import com.zendavex.cardioconnect.setting.SettingConfig;
import com.zendavex.library.ble.BleScanner;
import com.zendavex.library.utils.ByteUtil;
import com.zendavex.library.utils.DateUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

/**
 * The 353 watch against the real service, GPS operations and database.
 */
@RunWith(RobolectricTestRunner.class)
public class Watch353Test {
	/**
	 * Compat date-time strings as sec() parses them. DAY and TRACK fall on the same day, which is
	 * the day the step checks ask for.
	 */
	private static final String DAY = "20240305080000", TRACK = "20240305090000", ROUTE = "20240301070000", POI = "20240302070000";

	@After
	public void tearDown() throws Exception {
		// Resets, after every test, the singletons these tests fill, including the database
		// helper, so stored days, tracks, routes and POIs do not carry over.
		BandSimulator.resetSingletons(DatabaseHelper.class, SettingConfig.class, AntiLostConfig.class, TrackBiz.class, RouteBiz.class,
				PoiBiz.class, TrackTodayBiz.class, PedometerBiz.class);
	}

	private static int sec(String compatDateTime) {
		// Whole seconds since 1970 for a compat date-time string, cut to int to fit the 32-bit
		// fields of the records.
		return (int) DateUtil.getSecondOverY1970FromCompatDateTimeString(compatDateTime);
	}

	private static byte[] u32(byte[] bytes, int offset, int value) {
		// Writes the value as a 32-bit field at offset and returns the same array, so calls can be
		// nested to set several fields in one expression.
		ByteUtil.copyBytesInto(bytes, offset, ByteUtil.getUINT32Bytes(value));
		return bytes;
	}

	private static byte[] u16(byte[] bytes, int offset, int value) {
		ByteUtil.copyBytesInto(bytes, offset, ByteUtil.getUINT16Bytes(value));
		return bytes;
	}

	private static byte[] title(byte[] bytes, String title) {
		// Titles start at offset 4, right after the start time, in UTF-16LE with two bytes per
		// character, so "Lake" takes 8 bytes.
		ByteUtil.copyBytesInto(bytes, 4, title.getBytes(Charset.forName("UTF-16LE")));
		return bytes;
	}

	/** A record as the watch sends it: 16-byte payloads of [record index][15 bytes]. */
	private static byte[][] payloads(int index, byte[] record) {
		// (length + 14) / 15 is length / 15 rounded up: a 135-byte head gives 9 payloads and the
		// 375-byte track gives 25. Unused bytes of the last payload stay zero.
		byte[][] payloads = new byte[(record.length + 14) / 15][16];
		for (int i = 0; i < record.length; i++) {
			// Byte 0 of each payload carries the record index, and bytes 1 to 15 carry the next 15
			// record bytes.
			payloads[i / 15][0] = (byte) index;
			payloads[i / 15][1 + i % 15] = record[i];
		}
		return payloads;
	}

	/** A 135-byte day or track head: start, meters, active seconds, steps and its magic. */
	private static byte[] head(String start, int meter, int step) {
		// Field offsets: start time at 0, meters at 8, active seconds at 16 (always 1800 here),
		// steps at 36, and the magic as a 16-bit value at 130.
		byte[] head = u32(u32(u32(u32(new byte[135], 0, sec(start)), 8, meter), 16, 1800), 36, step);
		return u16(head, 130, OnTrackHeadMassDataListener.MAGIC_VALID);
	}

	/** A watch holding one day, one track of 15 points (index 5, 14 with a fix), one route and one POI. */
	private static BandSimulator.CommandAnswer fullWatch() {
		// The track is its 135-byte head followed by 15 points of 16 bytes: 135 + 15 * 16 = 375
		// bytes.
		final byte[] track = Arrays.copyOf(head(TRACK, 5000, 6000), 135 + 15 * 16);
		for (int p = 135; p < track.length; p += 16) {
			// Each point gets a latitude field at p, a longitude of 12100000 at p + 4, 120 at p +
			// 12 and 0xCDEF at p + 14. The test reads 12100000 back as 121.0, so the coordinate
			// fields count in units of 1/100000 degree.
			u32(u32(track, p, 3100000 + p), p + 4, 12100000)[p + 12] = (byte) 120;
			u16(track, p + 14, 0xCDEF);
		}
		// the first point has no fix (the all-ones marker), the second lies at exactly -1 degree
		u32(track, 135, 0xFFFFFFFF);
		// In that scale, -100000 is the -1.0 the test expects first in the coordinate array,
		// because the point without a fix is left out.
		u32(track, 151, -100000);
		// A route of 76 header bytes followed by two 12-byte points: start time at 0, title at 4,
		// point count 2 at 68 and the magic at 74.
		final byte[] route = u16(u16(title(u32(new byte[76 + 2 * 12], 0, sec(ROUTE)), "Lake"), 68, 2), 74, BleRouteOperation.MAGIC);
		// Point one's latitude and longitude sit at 76 and 80, and point two's at 88 and 92.
		u32(u32(u32(u32(route, 76, 3100000), 80, 12100000), 88, 3100100), 92, 12100100);
		// An 86-byte POI: start time at 0, title at 4, icon 3 at 70, latitude at 72, longitude at
		// 76, altitude 1000 at 80 (read back as 100.0), and the magic at 84.
		final byte[] poi = u16(u32(u32(u32(u16(title(u32(new byte[86], 0, sec(POI)), "Hut"), 70, 3), 72, 2312345), 76, 11787650), 80, 1000),
				84, BlePoiOperation.MAGIC);
		return new BandSimulator.CommandAnswer() {
			@Override
			public byte[][] answer(byte[] cmd) {
				// Only commands whose first byte is 16 get an answer; every other command gets
				// null.
				if (cmd[0] != 16) {
					return null;
				}
				// The third byte picks the data: 19 the day head, 4 the track list, 18 one track,
				// 17 routes, and anything else, here 16, the POI.
				switch (cmd[2]) {
				case 19:
					return payloads(0, head(DAY, 3000, 4321));
				case 4:
					// One 5-byte list entry: the track index 5, then the track's start time as a
					// 32-bit value.
					return new byte[][] { u32(new byte[] { 5, 0, 0, 0, 0 }, 1, sec(TRACK)) };
				case 18:
					// The track is sent back under the index the command asked for, taken from the
					// command's fourth byte.
					return payloads(cmd[3], track);
				case 17:
					return payloads(1, route);
				default:
					return payloads(2, poi);
				}
			}
		};
	}

	private static BandSimulator connect(BandSimulator.CommandAnswer answer) throws Exception {
		BandSimulator band = new BandSimulator("MG353N", "1.0");
		// the end of the sync reads today's data on FF13
		band.set(NordicBleUUID.UDS_CHAR_HOUR_STEP_UUID, new byte[20]);
		// The answer is set before the service starts, so the commands of the first sync are
		// already answered.
		band.commandAnswer = answer;
		Intent intent = new Intent(band.context, BleSportsService.class);
		intent.putExtra(BleScanner.EXTRA_DEVICE_ADDRESS, BandSimulator.ADDRESS);
		// the phone has been up a while: the bonded flow runs at most once per 5 s of uptime
		band.idle();
		band.startService(intent);
		return band;
	}

	private static Intent[] receive(Context context, String action) {
		// A one-element array lets the anonymous receiver hand back the last intent for the
		// action. It stays null if nothing arrives.
		final Intent[] received = new Intent[1];
		LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received[0] = intent;
				// The track store is checked at the moment the broadcast arrives, so the test can
				// tell whether the track was saved before the transfer ended.
				received[0].putExtra("trackStored", TrackBiz.getInstance().isStartTimeExist(TRACK));
			}
		}, new IntentFilter(action));
		return received;
	}

	@Test
	public void aConnectReadsDaysTracksRoutesAndPoisThenEndsTheTransfer() throws Exception {
		Intent[] finish = receive(RuntimeEnvironment.getApplication(), BlePedoOperation.BROADCAST_MASS_DATA_FINISH);
		BandSimulator band = connect(fullWatch());

		// The exact order of the sync: day, track list, routes, POIs, and last the track itself.
		assertEquals(Arrays.asList("16,2,19", "16,2,4", "16,2,17", "16,2,16", "16,2,18"), band.commands());
		assertTrue(finish[0].getBooleanExtra("trackStored", false));
		assertEquals(4321, TrackTodayBiz.getInstance().getTrackTodayDataByDate(DateUtil.parseCompatDateString("20240305")).getStep());
		assertEquals(4321, PedometerBiz.getInstance().getPedometerDataByDate(DateUtil.parseCompatDateString("20240305")).getStep());
		TrackEntity track = TrackBiz.getInstance().getTrackDataByStartTime(TRACK);
		assertEquals(5000, track.getMeter());
		// The 15 points minus the one without a fix give 14 bpm entries.
		assertEquals(14, track.getBpm_array().split(",").length);
		assertTrue(track.getCoordinate_array().startsWith("-1.0 121.0,"));
		assertEquals("Lake", RouteBiz.getInstance().getRouteDataByStartTime(ROUTE).getName());
		PoiEntity poi = PoiBiz.getInstance().getAllPoiData().get(0);
		assertEquals("Hut " + POI + " 3", poi.getName() + " " + poi.getStart() + " " + poi.getIcon());
		// The altitude field of 1000 comes back as 100.0.
		assertEquals(100.0, poi.getAti(), 0.01);
	}

	/** A watch that answers every GPS read with one empty record. */
	private static final BandSimulator.CommandAnswer EMPTY_WATCH = new BandSimulator.CommandAnswer() {
		@Override
		public byte[][] answer(byte[] cmd) {
			// A single all-zero 16-byte payload for every command that starts with 16.
			return cmd[0] == 16 ? new byte[][] { new byte[16] } : null;
		}
	};

	@Test
	public void todaysDataOnFF13ReachesThePage() throws Exception {
		BandSimulator band = connect(EMPTY_WATCH);
		// Registered after connect returns, so only broadcasts sent after that are caught.
		Intent[] today = receive(band.context, BlePedoOperation.BROADCAST_353_TODAY);
		// A 64-byte head with start time at 0, 2500 meters at 8 and 3456 steps at 36, sent as four
		// 16-byte pieces.
		byte[] head = u32(u32(u32(new byte[64], 0, sec(DAY)), 8, 2500), 36, 3456);
		band.sendMassData(NordicBleUUID.UDS_CHAR_HOUR_STEP_UUID, Arrays.copyOfRange(head, 0, 16), Arrays.copyOfRange(head, 16, 32),
				Arrays.copyOfRange(head, 32, 48), Arrays.copyOfRange(head, 48, 64));
		band.idle();

		TrackHeadSmall small = (TrackHeadSmall) today[0].getSerializableExtra(BlePedoOperation.EXTRA_353_TODAY_HEAD);
		assertEquals(DAY + " 2500 3456", small.getCompatStartDateTime() + " " + small.getMeter() + " " + small.getStep());
	}

	@Test
	public void aReadAnswerOnFF13ReachesThePageWithTheNotifiedRest() throws Exception {
		BandSimulator band = connect(EMPTY_WATCH);
		Intent[] today = receive(band.context, BlePedoOperation.BROADCAST_353_TODAY);
		byte[] head = u32(u32(new byte[64], 0, sec(DAY)), 36, 4444);
		byte[][] packets = new byte[4][20];
		for (int i = 0; i < 4; i++) {
			// Each 20-byte packet holds 4 in its first 16-bit field, the packet number 1 to 4 in
			// its second, and 16 bytes of the head from offset 4.
			ByteUtil.copyBytesInto(u16(u16(packets[i], 0, 4), 2, i + 1), 4, Arrays.copyOfRange(head, i * 16, i * 16 + 16));
		}
		// the watch answers the read with the first packet and notifies the others
		band.set(NordicBleUUID.UDS_CHAR_HOUR_STEP_UUID, packets[0]);
		// The read returns the first packet and the other three arrive as notifications, so the
		// head is complete only after all four.
		BlePedoOperation.getInstance().read353Today();
		band.idle();
		for (int i = 1; i < 4; i++) {
			band.notify(NordicBleUUID.UDS_CHAR_HOUR_STEP_UUID, packets[i]);
		}
		band.idle();

		assertEquals(4444, ((TrackHeadSmall) today[0].getSerializableExtra(BlePedoOperation.EXTRA_353_TODAY_HEAD)).getStep());
	}

	/** The frames written on FF12 with that data type, as the watch sends the record back. */
	private static void readBack(BandSimulator band, int dataType, BleOperation.OnMassDataListener parser) {
		// Only frames whose first byte matches the data type are replayed, in the order they were
		// written.
		for (byte[] frame : band.written(NordicBleUUID.UDS_CHAR_CMD_UUID)) {
			if (frame[0] == dataType) {
				assertEquals(0xff, frame[4] & 0xff);
				// Bytes 2 and 3 of the frame become the packet's two 16-bit header fields. Bytes 4
				// to 19 follow as the payload, starting with the required 0xff.
				byte[] packet = u16(u16(new byte[20], 0, frame[2]), 2, frame[3]);
				ByteUtil.copyBytesInto(packet, 4, Arrays.copyOfRange(frame, 4, 20));
				parser.receivedOnePacket(packet);
			}
		}
	}

	@Test
	public void aRouteAndAPoiWrittenToTheWatchReadBackAsWritten() throws Exception {
		BandSimulator band = connect(fullWatch());
		RouteEntity route = new RouteEntity();
		route.setName("River walk");
		route.setStart("20240310070000");
		route.setCoordinate_array("31.5 121.25,31.75 -121.5,");
		// The longitude -121.5 checks that a negative coordinate survives the round trip.
		BleRouteOperation.getInstance().writeRoute2Device(route);
		PoiEntity poi = new PoiEntity();
		poi.setName("Spring");
		poi.setStart("20240311070000");
		poi.setIcon(4);
		poi.setLat(-23.5);
		poi.setLon(117.25);
		poi.setAti(812.5);
		BlePoiOperation.getInstance().writePoi2Device(poi);
		// The route and POI writes go out on the command characteristic once idle() runs the
		// band's queue.
		band.idle();

		// 17 marks route frames and 19 marks POI frames. The listeners parse them and store the
		// results, as a sync would.
		readBack(band, 17, new OnRouteMassDataListener());
		RouteEntity read = RouteBiz.getInstance().getRouteDataByStartTime("20240310070000");
		assertEquals("River walk 31.5 121.25,31.75 -121.5,", read.getName() + " " + read.getCoordinate_array());
		readBack(band, 19, new OnPoiMassDataListener());
		List<PoiEntity> pois = PoiBiz.getInstance().getAllPoiData();
		// The Hut POI from the connect's sync is stored too, so the written POI is taken from the
		// end of the list.
		PoiEntity back = pois.get(pois.size() - 1);
		assertEquals("Spring 20240311070000 4", back.getName() + " " + back.getStart() + " " + back.getIcon());
		assertEquals(-23.5, back.getLat(), 1e-4);
		assertEquals(117.25, back.getLon(), 1e-4);
		assertEquals(812.5, back.getAti(), 0.01);
	}
}
