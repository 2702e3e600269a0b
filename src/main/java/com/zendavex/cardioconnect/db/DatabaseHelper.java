/*
 * Creates and upgrades the sports SQLite database through OrmLite and hands out one cached DAO per
 * entity table. Callers get the shared helper from getHelper, which obtains it from
 * OpenHelperManager with the application instance, and then call the DAO getters. Each getter
 * builds its DAO on first use and reuses it until close clears them all. Creation makes all eleven
 * tables at once, while upgrade adds only the tables that version 1 lacks.
 */
package com.zendavex.cardioconnect.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zendavex.cardioconnect.BleSportsApplication;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "sports.db";
	/**
	 * onUpgrade handles only the step from 1 to 2, so a higher number here needs a matching branch
	 * there.
	 */
	private static final int DATABASE_VERSION = 2;
	
	/**
	 * DAO caches: each stays null until its getter first runs, and close resets all of them to
	 * null.
	 */
	private RuntimeExceptionDao<PedometerEntity, String> pedometerDao = null;
	private RuntimeExceptionDao<PedometerDetailEntity, String> pedometerDetailDao = null;
	private RuntimeExceptionDao<SleepEntity, String> sleepDao = null;
	private RuntimeExceptionDao<SleepDetailEntity, String> sleepDetailDao = null;
	private RuntimeExceptionDao<HeartRateEntity, String> heartRateDao = null;
	private RuntimeExceptionDao<RankEntity, Void> rankDao = null;
	private RuntimeExceptionDao<TrackEntity, String> trackDao = null;
	private RuntimeExceptionDao<RouteEntity, String> routeDao = null;
	private RuntimeExceptionDao<PoiEntity, String> poiDao = null;
	private RuntimeExceptionDao<TrackTodayEntity, String> trackTodayDao = null;
	private RuntimeExceptionDao<HrmIntervalEntity, String> hrmIntervalDao = null;
	
	/**
	 * Process-wide helper, created lazily by getHelper.
	 */
	private static DatabaseHelper databaseHelper = null;
	
	/**
	 * Returns the cached helper, asking OpenHelperManager for it with the application instance on
	 * the first call.
	 */
	public static DatabaseHelper getHelper() {
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(
					BleSportsApplication.getInstance(), DatabaseHelper.class);
		}
		return databaseHelper;
	}
	
	/**
	 * Passing null as the cursor factory makes SQLite use its default one.
	 */
	public DatabaseHelper(Context context) {
		super(context, 
				DATABASE_NAME, 
				null, 
				DATABASE_VERSION);		
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			Log.i(DatabaseHelper.class.getName(), "onCreate");
			TableUtils.createTable(connectionSource, PedometerEntity.class);
			TableUtils.createTable(connectionSource, PedometerDetailEntity.class);
			TableUtils.createTable(connectionSource, SleepEntity.class);
			TableUtils.createTable(connectionSource, SleepDetailEntity.class);
			TableUtils.createTable(connectionSource, HeartRateEntity.class);
			TableUtils.createTable(connectionSource, RankEntity.class);
			TableUtils.createTable(connectionSource, TrackEntity.class);
			TableUtils.createTable(connectionSource, RouteEntity.class);
			TableUtils.createTable(connectionSource, PoiEntity.class);
			TableUtils.createTable(connectionSource, TrackTodayEntity.class);
			TableUtils.createTable(connectionSource, HrmIntervalEntity.class);
			
		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
			throw new RuntimeException(e);
		}
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			Log.i(DatabaseHelper.class.getName(), "onUpgrade");
			// Version 2 adds the track, route, poi and interval tables
			if(newVersion == 2 && oldVersion == 1){
				TableUtils.createTable(connectionSource, TrackEntity.class);
				TableUtils.createTable(connectionSource, RouteEntity.class);
				TableUtils.createTable(connectionSource, PoiEntity.class);
				TableUtils.createTable(connectionSource, TrackTodayEntity.class);
				TableUtils.createTable(connectionSource, HrmIntervalEntity.class);
			}
		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Can't drop databases", e);
			throw new RuntimeException(e);
		}

	}
	/**
	 * Each getter caches its DAO in the matching field; RuntimeExceptionDao turns the checked
	 * SQLException of each call into an unchecked exception.
	 */
	public RuntimeExceptionDao<PedometerEntity, String> getPedometerDao() {
		if (pedometerDao == null) {
			pedometerDao = getRuntimeExceptionDao(PedometerEntity.class);
		}
		return pedometerDao;
	}
	public RuntimeExceptionDao<PedometerDetailEntity, String> getPedometerDetailDao() {
		if (pedometerDetailDao == null) {
			pedometerDetailDao = getRuntimeExceptionDao(PedometerDetailEntity.class);
		}
		return pedometerDetailDao;
	}
	
	public RuntimeExceptionDao<SleepEntity, String> getSleepDao() {
		if (sleepDao == null) {
			sleepDao = getRuntimeExceptionDao(SleepEntity.class);
		}
		return sleepDao;
	}
	public RuntimeExceptionDao<SleepDetailEntity, String> getSleepDetailDao() {
		if (sleepDetailDao == null) {
			sleepDetailDao = getRuntimeExceptionDao(SleepDetailEntity.class);
		}
		return sleepDetailDao;
	}
	
	public RuntimeExceptionDao<HeartRateEntity, String> getHeartRateDao() {
		if (heartRateDao == null) {
			heartRateDao = getRuntimeExceptionDao(HeartRateEntity.class);
		}
		return heartRateDao;
	}
	
	/**
	 * The id type here is Void, unlike the String ids of the other DAOs.
	 */
	public RuntimeExceptionDao<RankEntity, Void> getRankDao() {
		if (rankDao == null) {
			rankDao = getRuntimeExceptionDao(RankEntity.class);
		}
		return rankDao;
	}
	
	public RuntimeExceptionDao<TrackEntity, String> getTrackDao() {
		if (trackDao == null) {
			trackDao = getRuntimeExceptionDao(TrackEntity.class);
		}
		return trackDao;
	}
	public RuntimeExceptionDao<RouteEntity, String> getRouteDao() {
		if (routeDao == null) {
			routeDao = getRuntimeExceptionDao(RouteEntity.class);
		}
		return routeDao;
	}
	public RuntimeExceptionDao<PoiEntity, String> getPoiDao() {
		if (poiDao == null) {
			poiDao = getRuntimeExceptionDao(PoiEntity.class);
		}
		return poiDao;
	}
	
	public RuntimeExceptionDao<TrackTodayEntity, String> getTrackTodayDao() {
		if (trackTodayDao == null) {
			trackTodayDao = getRuntimeExceptionDao(TrackTodayEntity.class);
		}
		return trackTodayDao;
	}
	
	public RuntimeExceptionDao<HrmIntervalEntity, String> getHrmIntervalDao() {
		if (hrmIntervalDao == null) {
			hrmIntervalDao = getRuntimeExceptionDao(HrmIntervalEntity.class);
		}
		return hrmIntervalDao;
	}
	/**
	 * Closes the connection first, then drops every cached DAO, so the getters build fresh ones if
	 * the helper is used again.
	 */
	@Override
	public void close() {
		super.close();
		pedometerDao = null;
		pedometerDetailDao = null;
		sleepDao = null;
		sleepDetailDao = null;
		heartRateDao = null;
		rankDao = null;
		trackDao = null;
		routeDao = null;
		poiDao = null;
		trackTodayDao = null;
		hrmIntervalDao = null;
	}

}
