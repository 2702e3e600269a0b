/*
 * Sync storage helpers for SyncEntity types, built on an ORMLite DAO keyed by String, plus two
 * static helpers that tell the user about a network failure.
 */
package com.zendavex.cardioconnect.sync;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.zendavex.cardioconnect.BleSportsApplication;
import com.zendavex.cardioconnect.R;
import com.zendavex.cardioconnect.db.SyncEntity;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

/**
 * 实现了 saveSyncData 和 getSyncNeededData 等和同步相关的操作
 */
public abstract class SyncBiz<E extends SyncEntity> {
	/**
	 * Subclasses must assign this before calling any method here; every query goes through it.
	 */
	protected RuntimeExceptionDao<E, String> dao;

	/**
	 * 取出需要同步（sync_status 为 1）的数据
	 */
	public List<E> getSyncNeededData() {
		return dao.queryForEq("sync_status", SyncEntity.SYNC_STATUS_NEEDED);
	}

	/**
	 * 获取数据库中最大的 last_modified，没有时返回空字符串
	 */
	public String getSyncMaxLastModified() {
		QueryBuilder<E, String> qb = dao.queryBuilder();
		qb.selectRaw("max(last_modified)");
		String maxLastModified = "";
		try {
			// A query failure is printed and swallowed, leaving the empty string set above; a null
			// max from an empty table is mapped the same way.
			maxLastModified = qb.queryRawFirst()[0];
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (maxLastModified == null) {
			maxLastModified = "";
		}
		return maxLastModified;
	}

	/**
	 * 将服务器端下载的数据直接存储到数据库
	 * 
	 * @param entity
	 */
	public void saveSyncData(E entity) {
		// createOrUpdate inserts the row or, when one with the same id exists, updates it, so
		// downloading the same row again does not duplicate it.
		dao.createOrUpdate(entity);
	}

	public static void showNetworkToast() {
		Toast.makeText(BleSportsApplication.getInstance(), R.string.network_abnormal, Toast.LENGTH_SHORT).show();
	}

	public static void showNetworkAlert(Context context) {
		new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.popup_title).setMessage(R.string.network_abnormal).setPositiveButton(
				R.string.popup_ok, null).show();
	}
}
