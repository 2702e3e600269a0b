package com.zendavex.cardioconnect.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.zendavex.cardioconnect.BandSimulator;
import com.zendavex.cardioconnect.BleSportsApplication;
import com.zendavex.cardioconnect.db.DatabaseHelper;
import com.zendavex.cardioconnect.db.HeartRateEntity;
import com.zendavex.cardioconnect.db.HrmIntervalEntity;
import com.zendavex.cardioconnect.db.PedometerDetailEntity;
import com.zendavex.cardioconnect.db.PedometerEntity;
import com.zendavex.cardioconnect.db.PoiEntity;
import com.zendavex.cardioconnect.db.RankEntity;
import com.zendavex.cardioconnect.db.RouteEntity;
import com.zendavex.cardioconnect.db.SleepDetailEntity;
import com.zendavex.cardioconnect.db.SleepEntity;
import com.zendavex.cardioconnect.db.SyncEntity;
import com.zendavex.cardioconnect.db.TrackEntity;
import com.zendavex.cardioconnect.db.TrackTodayEntity;
import com.zendavex.cardioconnect.gps.poi.PoiBiz;
import com.zendavex.cardioconnect.gps.route.RouteBiz;
import com.zendavex.cardioconnect.gps.track.TrackBiz;
import com.zendavex.cardioconnect.hrm.HrmBiz;
import com.zendavex.cardioconnect.hrm.HrmIntervalBiz;
import com.zendavex.cardioconnect.login.LoginConfig;
import com.zendavex.cardioconnect.pedometer.PedometerBiz;
import com.zendavex.cardioconnect.pedometer.PedometerDetailBiz;
import com.zendavex.cardioconnect.pedometer.TrackTodayBiz;
import com.zendavex.cardioconnect.rank.RankBiz;
import com.zendavex.cardioconnect.setting.SettingConfig;
import com.zendavex.cardioconnect.sleep.SleepBiz;
import com.zendavex.cardioconnect.sleep.SleepDetailBiz;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Date;
import java.util.List;

import syncserver.SyncServer;

/**
 * The Sync* classes against the server stand-in on 127.0.0.1. A "second phone" of the same user
 * is the same app with its local rows cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
	private static final String USER = "one@mail.example";
	private static final String PWD = "pw1";

	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which is read back for the server property.
		server = SyncServer.start(0, "1", new byte[0]);
		System.setProperty("cardioconnect.server", "http://127.0.0.1:" + server.getAddress().getPort());
		// Registering also saves the account as the current user, which all later syncs in the
		// test run as.
		login(USER, PWD, "/user/register");
	}

	@After
	public void tearDown() throws Exception {
		server.stop(0);
		System.clearProperty("cardioconnect.server");
		// The server is stopped and the property cleared before singletons are reset, so no later
		// test reaches this server.
		BandSimulator.resetSingletons(DatabaseHelper.class, SettingConfig.class, HrmBiz.class, HrmIntervalBiz.class,
				PedometerBiz.class, PedometerDetailBiz.class, SleepBiz.class, SleepDetailBiz.class, PoiBiz.class,
				RouteBiz.class, TrackBiz.class, TrackTodayBiz.class, RankBiz.class);
	}

	@Test
	public void everyTableGoesUpAndComesBackToASecondPhone() throws Exception {
		// Each row holds a sync class, the biz that stores its table and the entity class, so the
		// loop can treat all ten tables alike.
		Object[][] tables = { { SyncHeartRate.getInstance(), HrmBiz.getInstance(), HeartRateEntity.class },
				{ SyncHrmInterval.getInstance(), HrmIntervalBiz.getInstance(), HrmIntervalEntity.class },
				{ SyncPedometer.getInstance(), PedometerBiz.getInstance(), PedometerEntity.class },
				{ SyncPedometerDetail.getInstance(), PedometerDetailBiz.getInstance(), PedometerDetailEntity.class },
				{ SyncSleep.getInstance(), SleepBiz.getInstance(), SleepEntity.class },
				{ SyncSleepDetail.getInstance(), SleepDetailBiz.getInstance(), SleepDetailEntity.class },
				{ SyncPoi.getInstance(), PoiBiz.getInstance(), PoiEntity.class },
				{ SyncRoute.getInstance(), RouteBiz.getInstance(), RouteEntity.class },
				{ SyncTrack.getInstance(), TrackBiz.getInstance(), TrackEntity.class },
				{ SyncTrackToday.getInstance(), TrackTodayBiz.getInstance(), TrackTodayEntity.class }, };
		for (Object[] table : tables) {
			SyncTemplate sync = (SyncTemplate) table[0];
			@SuppressWarnings("unchecked")
			SyncBiz<SyncEntity> biz = (SyncBiz<SyncEntity>) table[1];
			// Seeds 1 and 2 give distinct guids and field values. One row is live and one is
			// marked deleted, so deleted rows must travel both ways too.
			SyncEntity kept = filled((Class<?>) table[2], 1, SyncEntity.DELETED_NO);
			SyncEntity deleted = filled((Class<?>) table[2], 2, SyncEntity.DELETED_YES);
			biz.saveSyncData(kept);
			biz.saveSyncData(deleted);

			assertEquals(SyncTemplate.SYNC_SUCCESS, sync.sync());
			// After a successful upload, no row of this table may still need syncing.
			assertTrue(table[2] + " still flagged", biz.getSyncNeededData().isEmpty());

			// Emptying the table stands in for the second phone, and the next sync must download
			// both rows.
			biz.dao.deleteBuilder().delete();
			assertEquals(SyncTemplate.SYNC_SUCCESS, sync.sync());
			// A count of two shows the deleted row also comes back instead of being dropped.
			assertEquals(2, biz.dao.countOf());
			// The comparison covers guid, deleted and every own field, but not sync_status, which
			// differs after a download.
			assertEquals(fields(kept), fields(biz.dao.queryForId(kept.getGuid())));
			assertEquals(fields(deleted), fields(biz.dao.queryForId(deleted.getGuid())));
			// Downloaded rows must not be queued for upload again.
			assertTrue(biz.getSyncNeededData().isEmpty());
		}
	}

	@Test
	public void targetAndUserInfoReachASecondPhone() throws Exception {
		// As the assertions below show, the arguments after the type are pace 9000, calories 300,
		// minutes 45 and distance 5. The physical values are height 170, weight 60 and stride 65.
		SettingConfig.saveTarget(SettingConfig.TARGET_TYPE_CALORIES, 9000, 300, 45, 5);
		SettingConfig.saveGender(SettingConfig.GENDER_FEMALE);
		SettingConfig.saveBirthday("19900102");
		SettingConfig.savePhisical(SettingConfig.PHSICAL_TYPE_HEIGHT, 170, 60, 65);
		assertEquals(SyncTemplate.SYNC_SUCCESS, SyncUserInfo.getInstance().sync());
		assertEquals(SyncTemplate.SYNC_SUCCESS, SyncTarget.getInstance().sync());
		assertTrue(!SettingConfig.isUserInfoSyncNeeded() && !SettingConfig.isTargetSyncNeeded());

		// Clearing the whole config wipes settings and login together. Only the login is restored,
		// so every value checked below must come from the server.
		BleSportsApplication.getConfig().edit().clear().commit();
		LoginConfig.saveUser(USER, PWD);
		assertEquals(SyncTemplate.SYNC_SUCCESS, SyncUserInfo.getInstance().sync());
		assertEquals(SyncTemplate.SYNC_SUCCESS, SyncTarget.getInstance().sync());
		assertEquals(SettingConfig.TARGET_TYPE_CALORIES, SettingConfig.getTargetType());
		assertEquals(300, SettingConfig.getTargetKcal());
		assertEquals(9000, SettingConfig.getTargetPace());
		assertEquals(45, SettingConfig.getTargetMinute());
		assertEquals(5, SettingConfig.getTargetDistance());
		assertEquals(SettingConfig.GENDER_FEMALE, SettingConfig.getGender());
		assertEquals("19900102", SettingConfig.getBirthday());
		assertEquals(170, SettingConfig.getHeight());
		assertEquals(60, SettingConfig.getWeight());
		assertEquals(65, SettingConfig.getStride());
		assertTrue(!SettingConfig.isUserInfoSyncNeeded() && !SettingConfig.isTargetSyncNeeded());
	}

	@Test
	public void aGenderOrBirthdayChangeAloneReachesASecondPhone() throws Exception {
		SettingConfig.saveGender(SettingConfig.GENDER_FEMALE);
		// Gender and birthday are uploaded in separate syncs, so the second upload must not lose
		// the first change.
		assertEquals(SyncTemplate.SYNC_SUCCESS, SyncUserInfo.getInstance().sync());
		SettingConfig.saveBirthday("19900102");
		assertEquals(SyncTemplate.SYNC_SUCCESS, SyncUserInfo.getInstance().sync());

		BleSportsApplication.getConfig().edit().clear().commit();
		LoginConfig.saveUser(USER, PWD);
		assertEquals(SyncTemplate.SYNC_SUCCESS, SyncUserInfo.getInstance().sync());
		assertEquals(SettingConfig.GENDER_FEMALE, SettingConfig.getGender());
		assertEquals("19900102", SettingConfig.getBirthday());
	}

	@Test
	public void rankingListsTheWeekStepsOfBothUsers() throws Exception {
		// The third argument is what the ranking reports as this user's weekly value (1000).
		PedometerBiz.getInstance().saveSportsData(new Date(), 600, 1000);
		assertEquals(SyncTemplate.SYNC_SUCCESS, SyncPedometer.getInstance().sync());

		// Registering a second account makes it the current user for the syncs that follow.
		login("two@mail.example", "pw2", "/user/register");
		// The first user's local rows are cleared so they are not uploaded again under the second
		// account.
		PedometerBiz.getInstance().dao.deleteBuilder().delete();
		PedometerBiz.getInstance().saveSportsData(new Date(), 900, 3000);
		assertEquals(SyncTemplate.SYNC_SUCCESS, SyncPedometer.getInstance().sync());
		assertEquals(SyncTemplate.SYNC_SUCCESS, SyncRank.getInstance().sync());

		List<RankEntity> rank = RankBiz.getInstance().getRankOfStepWeek();
		assertEquals(2, rank.size());
		// The ranking comes back highest first: 3000 before 1000.
		assertEquals("two@mail.example", rank.get(0).getUser_id());
		assertEquals(3000, rank.get(0).getValue());
		assertEquals(USER, rank.get(1).getUser_id());
		assertEquals(1000, rank.get(1).getValue());
	}

	@Test
	public void wrongPasswordGetsMinus5AndStoresNothing() throws Exception {
		// login saves the account before calling the server, so the wrong password stays current
		// and the next sync is rejected with the same code.
		assertEquals(SyncTemplate.SYNC_USER_PWD_WRONG, login(USER, "wrong", "/user/login"));
		PedometerBiz.getInstance().saveSportsData(new Date(), 600, 1000);
		assertEquals(SyncTemplate.SYNC_USER_PWD_WRONG, SyncPedometer.getInstance().sync());
		// A rejected upload leaves the row flagged for sync.
		assertEquals(1, PedometerBiz.getInstance().getSyncNeededData().size());

		PedometerBiz.getInstance().dao.deleteBuilder().delete();
		LoginConfig.saveUser(USER, PWD);
		assertEquals(SyncTemplate.SYNC_SUCCESS, SyncPedometer.getInstance().sync());
		// The table was emptied and the correct password restored. An empty download therefore
		// shows the server kept nothing from the rejected upload.
		assertEquals(0, PedometerBiz.getInstance().dao.countOf());
	}

	@Test
	public void syncThrowsWhenTheServerIsDown() {
		server.stop(0);
		// With the server stopped, sync throws instead of returning a result code.
		assertThrows(Exception.class, () -> SyncPedometer.getInstance().sync());
	}

	/**
	 * Sends a register or login call for the account, which becomes the current user.
	 */
	private static int login(String user, String pwd, String uri) throws Exception {
		JSONObject upData = new JSONObject().put(SyncTemplate.USER_ID, user).put(SyncTemplate.USER_PWD, pwd);
		// The account is saved as current before the call, whatever the server answers.
		LoginConfig.saveUser(user, pwd);
		// Returns the SyncTemplate result code of the register or login call.
		return new SimpleSyncTemplate(uri, upData).sync();
	}

	/**
	 * A new entity flagged for sync, every own field set to a value made from its name and seed.
	 */
	private static SyncEntity filled(Class<?> cls, int seed, int deleted) throws Exception {
		// The entity class needs a public no-argument constructor.
		SyncEntity entity = (SyncEntity) cls.getDeclaredConstructor().newInstance();
		entity.setGuid(cls.getSimpleName() + seed);
		entity.setDeleted(deleted);
		entity.setSync_status(SyncEntity.SYNC_STATUS_NEEDED);
		// n starts at seed*100 and grows by one per instance field. With seed 2, the first field
		// gets 201, so a String field "x" holds "x201".
		int n = seed * 100;
		for (Field field : cls.getDeclaredFields()) {
			// Static fields such as constants are skipped so the class's shared values stay
			// untouched.
			if (!Modifier.isStatic(field.getModifiers())) {
				field.setAccessible(true);
				n++;
				if (field.getType() == String.class) {
					field.set(entity, field.getName() + n);
				} else if (field.getType() == int.class) {
					field.setInt(entity, n);
				} else {
					// Every field that is not a String or an int must accept setDouble, otherwise
					// reflection throws; it gets n+0.25.
					field.setDouble(entity, n + 0.25);
				}
			}
		}
		return entity;
	}

	/**
	 * guid, deleted and the entity's own fields, as text.
	 */
	private static String fields(SyncEntity entity) throws Exception {
		// getDeclaredFields returns only the entity class's own fields, so from SyncEntity only
		// guid and deleted are added here.
		StringBuilder sb = new StringBuilder(entity.getGuid() + " deleted=" + entity.getDeleted());
		for (Field field : entity.getClass().getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers())) {
				field.setAccessible(true);
				sb.append(' ').append(field.getName()).append('=').append(field.get(entity));
			}
		}
		return sb.toString();
	}
}
