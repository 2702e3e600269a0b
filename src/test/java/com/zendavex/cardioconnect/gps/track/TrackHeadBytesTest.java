/*
 * Builds a track head as the band would send it, splits it into BLE packets and checks that
 * OnTrackHeadMassDataListener.parseTrackHead reads every field back. The 135-byte record is filled
 * with ByteUtil's 32- and 16-bit writers and with title bytes from a small BleGpsOperation
 * subclass. headPackets then puts the track index in front of each 15-byte slice. The default zone
 * is pinned to UTC+8 before each test and restored after it, so the compat date strings the parser
 * derives are fixed.
 */
package com.zendavex.cardioconnect.gps.track;

import static org.junit.Assert.assertEquals;

import com.zendavex.cardioconnect.gps.BleGpsOperation;
import com.zendavex.library.utils.ByteUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

/**
 * A track head as the band sends it, written with the app's little-endian and title writers and
 * read back by the parser.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackHeadBytesTest {

	/** The title writer the route and POI writes use. */
	static class Gps extends BleGpsOperation {
		Gps() {
			// The operation gets no context or manager because the test only calls its title
			// encoder and never sends anything.
			super(null, null);
		}

		@Override
		public void writeOnePacket(int amount, int index, int dataIndex, byte[] dataInPacket) {
		}

		byte[] title(String title) {
			return getTitleBytes(title);
		}
	}

	private TimeZone saved;

	@Before
	public void setUp() {
		saved = TimeZone.getDefault();
		// The compat strings are local time: 1445563620 seconds since 1970 must read as 2015-10-23
		// 09:27:00, which holds only at UTC+8.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(saved);
	}

	/** 9 packets of [track index][15 bytes of the 135-byte record]. */
	private static Byte[] headPackets(int trackIndex, String title) {
		byte[] record = new byte[9 * 15];
		ByteUtil.copyBytesInto(record, 0, ByteUtil.getUINT32Bytes(1445563620));
		ByteUtil.copyBytesInto(record, 8, ByteUtil.getUINT32Bytes(70001));
		// The end time is one hour (3600 s) after the start, so it reads back as 10:27:00.
		ByteUtil.copyBytesInto(record, 60, ByteUtil.getUINT32Bytes(1445563620 + 3600));
		ByteUtil.copyBytesInto(record, 64, new Gps().title(title));
		ByteUtil.copyBytesInto(record, 128, ByteUtil.getUINT16Bytes(1));
		ByteUtil.copyBytesInto(record, 130, ByteUtil.getUINT16Bytes(OnTrackHeadMassDataListener.MAGIC_VALID));

		Byte[] packets = new Byte[9 * 16];
		for (int i = 0; i < packets.length; i++) {
			// Position 0 of each 16-byte packet holds the track index, and the rest holds record
			// bytes. For example, i=1 takes record[0], i=15 takes record[14], and i=17 takes
			// record[1*15+1-1] = record[15], so packet p carries record bytes p*15 to p*15+14.
			packets[i] = i % 16 == 0 ? (byte) trackIndex : record[i / 16 * 15 + i % 16 - 1];
		}
		return packets;
	}

	@Test
	public void headFieldsAndTitleReadBackAsWritten() {
		String fullTitle = "Thirty-two characters of title!!";
		for (String title : new String[] { "Morning run \u6668\u8dd1", fullTitle }) {
			TrackHead head = new OnTrackHeadMassDataListener().parseTrackHead(headPackets(3, title));

			assertEquals(title, head.getTitle());
			assertEquals(3, head.getTrackIndex());
			assertEquals("20151023092700", head.getCompatStartDateTime());
			assertEquals("20151023102700", head.getCompatEndDateTime());
			assertEquals(70001, head.getMeter());
			assertEquals(1, head.getVersion());
			// The magic written from MAGIC_VALID must come back as 0x89AB.
			assertEquals(0x89AB, head.getMagic());
		}
		// Confirms that the second title really has 32 characters, so the loop also covers a title
		// of that length.
		assertEquals(32, fullTitle.length());
	}
}
