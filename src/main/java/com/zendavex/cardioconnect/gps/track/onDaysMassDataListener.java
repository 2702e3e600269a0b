/*
 * Handles the end of a mass-data transfer of per-day summaries. Once every packet has arrived, it
 * splits them into track-head records, parses each one, and stores the result twice: as a
 * TrackToday row and as pedometer sports data for that day. A record that parses to null is logged
 * and skipped while the rest are still processed.
 */
package com.zendavex.cardioconnect.gps.track;

import android.util.SparseArray;

import com.zendavex.cardioconnect.db.SyncEntity;
import com.zendavex.cardioconnect.db.TrackTodayEntity;
import com.zendavex.cardioconnect.pedometer.PedometerBiz;
import com.zendavex.cardioconnect.pedometer.TrackTodayBiz;
import com.zendavex.library.utils.DateUtil;
import com.zendavex.library.utils.Guid;
import com.zendavex.library.utils.zhy.L;

import java.util.ArrayList;
import java.util.Date;

/**
 *  DAYS 数据没有 Track Points
 *
 */
public class onDaysMassDataListener extends OnTrackHeadMassDataListener {

	private static final String TAG = "onDaysMassDataListener";

	@Override
	protected void AllPacketsReceived(SparseArray<byte[]> allPacketsMap) {
		// Nothing is saved for an empty transfer; the method returns before any parsing.
		if(isEmptyData(allPacketsMap)) {
			L.i(TAG, "AllPacketsReceived: is empty data----------------");
			return;
		}

		// One Byte[] per day record, split out by the inherited helper; records are processed in
		// list order.
		ArrayList<Byte[]> recordArray = getAllTrackHeadFromPackets(allPacketsMap);

		for (int i = 0; i < recordArray.size(); i++) {
			processOneDayData(recordArray.get(i));
		}
	}

	//process每天的数据
	private void processOneDayData(Byte[] bytes) {

		TrackHead head = parseTrackHead(bytes);
		if(head == null) {
			L.w("processOneDayData: head is null .");
			return;
		}

		// The entity is built first because both stores read from it; TrackToday is saved before
		// the pedometer table.
		TrackTodayEntity todayEntity = buildTrackTodayEntity(head);

		//保存 TrackToday data
		TrackTodayBiz.getInstance().saveTrackTodayData(todayEntity);

		//保存到 pedometer 表
		save2PedometerTable(todayEntity);
	}

	private void save2PedometerTable(TrackTodayEntity entity) {
		// Turns the eight-character day string set in buildTrackTodayEntity back into a Date for
		// PedometerBiz.
		Date date = DateUtil.parseCompatDateString(entity.getDate());
		int step = entity.getStep();
		int second = entity.getActive_sec();
		PedometerBiz.getInstance().saveSportsData(date, second, step);
	}


	private TrackTodayEntity buildTrackTodayEntity(TrackHead head) {
		TrackTodayEntity todayEntity = new TrackTodayEntity();
		// Every call makes a new guid marked not deleted and needing sync, so receiving the same
		// day twice yields two entities with different guids.
		todayEntity.setDeleted(SyncEntity.DELETED_NO);
		todayEntity.setGuid(Guid.genCompatGuid());
		todayEntity.setSync_status(SyncEntity.SYNC_STATUS_NEEDED);
		// substring(0, 8) throws if the start string is null or shorter than eight characters;
		// nothing here catches that, so the remaining records in AllPacketsReceived are not
		// processed.
		todayEntity.setDate(head.getCompatStartDateTime().substring(0, 8));

		todayEntity.setMeter(head.getMeter());
		todayEntity.setKcal(head.getKcal());
		todayEntity.setArea(head.getArea());
		todayEntity.setStep(head.getStep());
		todayEntity.setPerimeter(head.getPerimeter());
		todayEntity.setActive_sec(head.getActiveSecond());

		todayEntity.setSpeed_avg(head.getSpeedAvg());
		todayEntity.setSpeed_max(head.getSpeedMax());
		todayEntity.setSpeed_min(head.getSpeedMin());

		todayEntity.setV_speed_avg(head.getVerticalSpeedAvg());
		todayEntity.setV_speed_max(head.getVerticalSpeedMax());
		todayEntity.setV_speed_min(head.getVerticalSpeedMin());

		todayEntity.setHrm_avg(head.getHrmAvg());
		todayEntity.setHrm_max(head.getHrmMax());
		todayEntity.setHrm_min(head.getHrmMin());

		todayEntity.setTarget_kcal(head.getTargetKcal());
		todayEntity.setTarget_km(head.getTargetKm());
		todayEntity.setTarget_minute(head.getTargetMinute());
		todayEntity.setTarget_step(head.getTargetStep());
		return todayEntity;
	}

}
