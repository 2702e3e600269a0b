package com.zendavex.cardioconnect.pedometer;

import com.zendavex.cardioconnect.db.DatabaseHelper;
import com.zendavex.cardioconnect.db.TrackTodayEntity;
import com.zendavex.cardioconnect.sync.SyncBiz;
import com.zendavex.library.utils.DateUtil;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.Date;

/**
 * Access to the watch's daily totals in the track_today table, one row per date string
 * (yyyyMMdd, which sorts by time as text).
 */
public class TrackTodayBiz extends SyncBiz<TrackTodayEntity> {
	private static TrackTodayBiz instance = null;

	private TrackTodayBiz() {
		dao = DatabaseHelper.getHelper().getTrackTodayDao();
	}

	public static TrackTodayBiz getInstance() {
		if (instance == null) {
			instance = new TrackTodayBiz();
		}
		return instance;
	}

	/**
	 * The row of the entity's date is overwritten by the entity, which takes over the stored guid
	 * and last_modified; a date not stored yet is created as given.
	 */
	public void saveTrackTodayData(TrackTodayEntity entity) {
		TrackTodayEntity dbEntity = queryFirst(entity.getDate(), null);
		if (dbEntity == null) {
			dao.create(entity);
		} else {
			entity.setGuid(dbEntity.getGuid());
			entity.setLast_modified(dbEntity.getLast_modified());
			dao.update(entity);
		}
	}

	/**
	 * Null when the date has no row.
	 */
	public TrackTodayEntity getTrackTodayDataByDate(Date date) {
		return queryFirst(DateUtil.formatCompatDateString(date), null);
	}

	/**
	 * The closest later date that has a row, or null.
	 */
	public Date getNextDataDate(Date date) {
		return toDate(queryFirst(DateUtil.formatCompatDateString(date), true));
	}

	/**
	 * The closest earlier date that has a row, or null.
	 */
	public Date getPreviousDataDate(Date date) {
		return toDate(queryFirst(DateUtil.formatCompatDateString(date), false));
	}

	/**
	 * later null: the row of compatDate; true: the first row after it; false: the last before it.
	 */
	private TrackTodayEntity queryFirst(String compatDate, Boolean later) {
		QueryBuilder<TrackTodayEntity, String> builder = dao.queryBuilder();
		TrackTodayEntity entity = null;
		try {
			if (later == null) {
				builder.where().eq("date", new SelectArg(compatDate));
			} else if (later) {
				builder.where().gt("date", new SelectArg(compatDate));
				builder.orderBy("date", true);
			} else {
				builder.where().lt("date", new SelectArg(compatDate));
				builder.orderBy("date", false);
			}
			entity = dao.queryForFirst(builder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return entity;
	}

	private Date toDate(TrackTodayEntity entity) {
		return entity == null ? null : DateUtil.parseCompatDateString(entity.getDate());
	}

}
