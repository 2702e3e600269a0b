/*
 * Gives access to stored POIs as a lazily created singleton, using ORMLite through the dao
 * inherited from SyncBiz. Deletion through delete is soft: it marks the row deleted and needing
 * sync. The count, name and list queries filter out deleted rows, while the start-time and
 * location lookups do not. deletePoiByLocation removes the row outright.
 */
package com.zendavex.cardioconnect.gps.poi;

import android.util.Log;

import com.zendavex.cardioconnect.db.DatabaseHelper;
import com.zendavex.cardioconnect.db.PoiEntity;
import com.zendavex.cardioconnect.db.SyncEntity;
import com.zendavex.cardioconnect.sync.SyncBiz;
import com.zendavex.library.utils.DateUtil;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class PoiBiz extends SyncBiz<PoiEntity> {

	@SuppressWarnings("unused")
	private static final String TAG = PoiBiz.class.getSimpleName();
	private static PoiBiz instance;

	private PoiBiz() {
		// Gets the dao at first use of getInstance, so the database helper must already be
		// available then.
		dao = DatabaseHelper.getHelper().getPoiDao();
	}

	public static PoiBiz getInstance() {
		if (null == instance) {
			instance = new PoiBiz();
		}
		return instance;
	}

	public void savePoiData(PoiEntity entity) {
		// Start time is the duplicate key, and soft-deleted rows count too, so a deleted POI still
		// blocks re-inserting the same start time.
		if (!isStartTimeExist(entity.getStart())) {
			dao.create(entity);
			Log.i(TAG, "savePoiData: startTime=" + DateUtil.toCompatDateTimeString(entity.getStart()));
		} else {
			Log.w(TAG, "savePoiData: duplicate startTime=" + DateUtil.toCompatDateTimeString(entity.getStart()));
		}
	}

	public int getPoiCount() {
		int count = 0;
		QueryBuilder<PoiEntity, String> builder = dao.queryBuilder();
		try {
			builder.setCountOf(true);
			builder.where().eq("deleted", SyncEntity.DELETED_NO);
			// Counts only rows not marked deleted; on SQLException it returns 0.
			count = (int) dao.countOf(builder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}

	public boolean isPoiNameExist(String name) {

		int count = 0;
		QueryBuilder<PoiEntity, String> builder = dao.queryBuilder();
		try {
			builder.setCountOf(true);
			builder.where().eq("name", name).and().eq("deleted", SyncEntity.DELETED_NO);
			// On SQLException the count stays 0, so the method reports the name as absent.
			count = (int) dao.countOf(builder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count == 0 ? false : true;
	}

	public void updatePoiData(PoiEntity entity) {
		dao.update(entity);
	}

	public boolean isStartTimeExist(String compatDateTimeStart) {
		// Includes soft-deleted rows; a null or empty result means the start time is free.
		List<PoiEntity> list = dao.queryForEq("start", compatDateTimeStart);
		return null != list && 0 != list.size() ? true : false;
	}

	public List<PoiEntity> getAllPoiData() {
		return dao.queryForEq("deleted", SyncEntity.DELETED_NO);
	}

	public PoiEntity getPoiByLocation(double latitude, double longtitude) {
		QueryBuilder<PoiEntity, String> builder = dao.queryBuilder();
		PoiEntity entity = null;
		try {
			// Exact equality on both doubles; returns the first match, or null when nothing
			// matches or the query fails.
			builder.where().eq("lat", latitude).and().eq("lon", longtitude);
			entity = dao.queryForFirst(builder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return entity;
	}

	public void deletePoiByLocation(double latitude, double longtitude) {
		PoiEntity entity = getPoiByLocation(latitude, longtitude);
		if (null != entity) {
			// Removes the row from the table, unlike delete below, which only flags it.
			dao.delete(entity);
		}
	}

	public void delete(PoiEntity entity) {
		// Soft delete: the row stays, is hidden from the not-deleted queries, and is marked so the
		// change syncs.
		entity.setDeleted(SyncEntity.DELETED_YES);
		entity.setSync_status(SyncEntity.SYNC_STATUS_NEEDED);
		dao.update(entity);
	}

}
