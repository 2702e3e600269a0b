package com.zendavex.cardioconnect.pedometer;

import com.zendavex.cardioconnect.db.SyncEntity;
import com.zendavex.cardioconnect.sync.SyncBiz;
import com.zendavex.library.utils.DateUtil;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.Date;

/**
 * Access to a table of one row per date string in its "date" column (yyyyMMdd, which sorts by time
 * as text): the pedometer and track_today tables.
 */
public abstract class DailySyncBiz<E extends SyncEntity> extends SyncBiz<E> {

	protected abstract String getDate(E entity);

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
	protected E queryFirst(String compatDate, Boolean later) {
		QueryBuilder<E, String> builder = dao.queryBuilder();
		E entity = null;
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

	private Date toDate(E entity) {
		return entity == null ? null : DateUtil.parseCompatDateString(getDate(entity));
	}
}
