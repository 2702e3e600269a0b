/*
 * Checks DateUtil's conversions between seconds and compat yyyyMMddHHmmss strings, counting from
 * 1970 and from 2000 in the default zone, which is pinned to UTC+8 for each test. It also checks
 * that BlePedoOperation.syncTime writes the current time as four little-endian bytes of seconds
 * since 2000 at UTC+8, through a RecordingBleManager that keeps each characteristic and payload.
 */
package com.zendavex.library.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zendavex.cardioconnect.NordicBleUUID;
import com.zendavex.cardioconnect.RecordingBleManager;
import com.zendavex.cardioconnect.pedometer.BlePedoOperation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DateUtilTest {
	/** 2000-01-01 00:00:00 at UTC+8, in seconds since 1970-01-01 00:00:00 UTC. */
	private static final int Y2K_AT_UTC8 = 946656000;

	private TimeZone saved;

	@Before
	public void setUp() {
		saved = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(saved);
	}

	@Test
	public void compatStringsCountSecondsSince1970AndSince2000InTheDefaultZone() {
		// Zero seconds is midnight UTC, which reads as 08:00 at UTC+8.
		assertEquals("19700101080000", DateUtil.getCompatDateTimeStringFromSecondOverY1970(0));
		assertEquals("20151023092700", DateUtil.getCompatDateTimeStringFromSecondOverY1970(1445563620));
		assertEquals(1445563620L, DateUtil.getSecondOverY1970FromCompatDateTimeString("20151023092700"));

		assertEquals("20000101000000", DateUtil.getCompatDateTimeStringFromSecondOverY2k(0));
		// Subtracting Y2K_AT_UTC8 turns seconds since 1970 into seconds since local 2000 for the
		// same instant, so both strings match.
		assertEquals("20151023092700", DateUtil.getCompatDateTimeStringFromSecondOverY2k(1445563620 - Y2K_AT_UTC8));
	}

	@Test
	public void syncTimeSendsTheBandSecondsSince2000LittleEndian() {
		RecordingBleManager manager = new RecordingBleManager(RuntimeEnvironment.getApplication());
		// The expected value is bracketed by readings taken before and after the call, in the
		// band's count from 2000.
		long before = System.currentTimeMillis() / 1000 - Y2K_AT_UTC8;
		new BlePedoOperation(RuntimeEnvironment.getApplication(), manager).syncTime();
		long after = System.currentTimeMillis() / 1000 - Y2K_AT_UTC8;

		assertEquals(NordicBleUUID.UDS_CHAR_CURRENT_TIME_UUID, manager.characs.get(0));
		byte[] data = manager.written.get(0);
		assertEquals(4, data.length);
		// The four bytes are read low byte first.
		int second = ByteUtil.getUIntLessEndian(data[0], data[1], data[2], data[3]);
		assertTrue(second >= before && second <= after);
	}
}
