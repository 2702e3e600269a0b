package com.zendavex.cardioconnect.pedometer;

import com.zendavex.cardioconnect.db.DatabaseHelper;
import com.zendavex.cardioconnect.db.PedometerEntity;
import com.zendavex.cardioconnect.sync.SyncBiz;
import com.zendavex.library.utils.DateUtil;
import com.zendavex.library.utils.Guid;
import com.zendavex.library.utils.zhy.L;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.Date;

/**
 * Access to the daily rows of the pedometer table, one row per date string (yyyyMMdd, which sorts
 * by time as text).
 */
public class PedometerBiz extends SyncBiz<PedometerEntity> {
	private static final String TAG = "PedometerBiz";
	private static PedometerBiz instance = null;

	private PedometerBiz() {
		dao = DatabaseHelper.getHelper().getPedometerDao();
	}

	public static PedometerBiz getInstance() {
		if (instance == null) {
			instance = new PedometerBiz();
		}
		return instance;
	}

	/**
	 * Stores the day's active seconds and steps: the row of that date takes them, or a new row is
	 * created. Either way the row is marked for sync.
	 */
	public void saveSportsData(Date date, int second, int step) {
		String compatDate = DateUtil.formatCompatDateString(date);
		PedometerEntity dbEntity = queryFirst(compatDate, null);
		if (dbEntity == null) {
			PedometerEntity entity = new PedometerEntity();
			entity.setGuid(Guid.genCompatGuid());
			entity.setDeleted(0);
			entity.setSync_status(1);
			entity.setDate(compatDate);
			entity.setSecond(second);
			entity.setStep(step);
			dao.create(entity);
			L.i(TAG, "saveSportsData: create date=" + compatDate);
		} else {
			dbEntity.setSecond(second);
			dbEntity.setStep(step);
			dbEntity.setSync_status(1);
			dao.update(dbEntity);
			L.i(TAG, "saveSportsData: update date=" + compatDate);
		}
	}

	/**
	 * Null when the date has no row.
	 */
	public PedometerEntity getPedometerDataByDate(Date date) {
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
	private PedometerEntity queryFirst(String compatDate, Boolean later) {
		QueryBuilder<PedometerEntity, String> builder = dao.queryBuilder();
		PedometerEntity entity = null;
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

	private Date toDate(PedometerEntity entity) {
		return entity == null ? null : DateUtil.parseCompatDateString(entity.getDate());
	}

}
