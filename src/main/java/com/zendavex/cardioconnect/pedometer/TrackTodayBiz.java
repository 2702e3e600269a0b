package com.zendavex.cardioconnect.pedometer;

import com.zendavex.cardioconnect.db.DatabaseHelper;
import com.zendavex.cardioconnect.db.TrackTodayEntity;
import com.zendavex.library.utils.DateUtil;

import java.util.Date;

/**
 * Access to the watch's daily totals in the track_today table.
 */
public class TrackTodayBiz extends DailySyncBiz<TrackTodayEntity> {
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

	@Override
	protected String getDate(TrackTodayEntity entity) {
		return entity.getDate();
	}
}
