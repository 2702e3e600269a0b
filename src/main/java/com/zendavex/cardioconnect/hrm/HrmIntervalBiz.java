/*
 * Singleton data access for per-day heart-rate interval records, using the DAO taken from
 * DatabaseHelper and held in the inherited dao field. Records are found by their date string.
 * saveHrmData inserts a row only for a date not yet stored and marks every write as needing sync.
 * The get methods return the record for a date, its nearest neighbour before or after, or the
 * newest one, and return null when none exists or the query fails. insertDebugData builds sample
 * days and routes them through saveHrmData, so they follow the same create-or-overwrite rule.
 */
package com.zendavex.cardioconnect.hrm;

import com.zendavex.cardioconnect.db.DatabaseHelper;
import com.zendavex.cardioconnect.db.HrmIntervalEntity;
import com.zendavex.cardioconnect.db.SyncEntity;
import com.zendavex.cardioconnect.sync.SyncBiz;
import com.zendavex.library.utils.DateUtil;
import com.zendavex.library.utils.Guid;
import com.zendavex.library.utils.zhy.L;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class HrmIntervalBiz extends SyncBiz<HrmIntervalEntity>{

    private static final String TAG = "HrmIntervalBiz";
    private static HrmIntervalBiz instance = null;

    private HrmIntervalBiz() {
        dao = DatabaseHelper.getHelper().getHrmIntervalDao();
    }

    /**
     * Created on the first call and reused by every later call.
     */
    public static HrmIntervalBiz getInstance() {
        if(instance == null) {
            instance = new HrmIntervalBiz();
        }

        return instance;
    }

    public void saveHrmData(HrmIntervalEntity intervalEntity) {
        // Only the first row found for the date is used; a new date gets a fresh guid and is
        // marked as not deleted and needing sync before the insert.
        List<HrmIntervalEntity> entityList = dao.queryForEq("date", intervalEntity.getDate());
        if(entityList == null || entityList.size() == 0) {
            intervalEntity.setGuid(Guid.genCompatGuid());
            intervalEntity.setDeleted(SyncEntity.DELETED_NO);
            intervalEntity.setSync_status(SyncEntity.SYNC_STATUS_NEEDED);
            dao.create(intervalEntity);
            L.i(TAG, "saveHrmData: create date=" + intervalEntity.getDate());
        } else {
            //override, only for today's record
            if(DateUtil.isTodayCompat(intervalEntity.getDate())) {
                // For a date that is already stored and is not today, the incoming data is
                // dropped. For today only count and bpm_array are replaced, and the row is flagged
                // for sync again.
                HrmIntervalEntity dbEntity = entityList.get(0);
                dbEntity.setCount(intervalEntity.getCount());
                dbEntity.setBpm_array(intervalEntity.getBpm_array());
                dbEntity.setSync_status(SyncEntity.SYNC_STATUS_NEEDED);
                dao.update(dbEntity);
                L.i(TAG, "saveHrmData: update date=" + intervalEntity.getDate());
            }
        }
    }

    public HrmIntervalEntity getHrmDataByDate(String date) {
        List<HrmIntervalEntity> entityList = dao.queryForEq("date", date);
        HrmIntervalEntity entity = null;
        if(entityList != null && entityList.size() > 0) {
            entity = entityList.get(0);
        }
        return entity;
    }

    public HrmIntervalEntity getNextHrmData(String date) {
        QueryBuilder<HrmIntervalEntity, String> builder = dao.queryBuilder();
        HrmIntervalEntity entity = null;
        try {
            // Strictly later dates in ascending order make the first row the nearest later date,
            // compared as strings of the date column. A SQLException is printed and yields null,
            // which the activity reports as already at the latest.
            builder.where().gt("date", date);
            builder.orderBy("date", true);
            entity = dao.queryForFirst(builder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return entity;
    }

    public HrmIntervalEntity getPreviousHrmData(String date) {
        QueryBuilder<HrmIntervalEntity, String> builder = dao.queryBuilder();
        HrmIntervalEntity entity = null;
        try {
            // Mirrors getNextHrmData: strictly earlier dates, newest first, so the first row is
            // the closest earlier date.
            builder.where().lt("date", date);
            builder.orderBy("date", false);
            entity = dao.queryForFirst(builder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return entity;
    }

    public HrmIntervalEntity getLatestHrmData() {
        QueryBuilder<HrmIntervalEntity, String> builder = dao.queryBuilder();
        HrmIntervalEntity entity = null;
        try {
            // With no where clause, the first row in descending date order is the newest stored
            // day; an empty table gives null.
            builder.orderBy("date", false);
            entity = dao.queryForFirst(builder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return entity;
    }

    public List<String> getAllStartDate() {
        QueryBuilder<HrmIntervalEntity, String> builder = dao.queryBuilder();
        // Only the date column is fetched, newest first; on failure the dates read so far are
        // returned.
        builder.selectRaw("date");
        builder.orderBy("date", false);
        List<String> startDates = new ArrayList<>();
        try {
            GenericRawResults<String[]> rawResults = builder.queryRaw();
            for(String[] result : rawResults) {
                startDates.add(result[0]);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return startDates;
    }

    public void insertDebugData() {
        // Seven days are made, starting seven days back and stepping two days each time, giving
        // offsets -7, -5, -3, -1, +1, +3 and +5 from today. None of them is today, so saveHrmData
        // never overwrites an existing date here.
        Date date = DateUtil.addDay(DateUtil.getCurrentDate(), -7);
        for(int i = 0; i < 7; i++) {
            String sDate = DateUtil.formatCompatDateString(date);
            HrmIntervalEntity entity = new HrmIntervalEntity();
            entity.setGuid(Guid.genCompatGuid());
            entity.setDeleted(SyncEntity.DELETED_NO);
            entity.setSync_status(SyncEntity.SYNC_STATUS_NEEDED);
            entity.setDate(sDate);

            StringBuilder bpmArrayBuilder = new StringBuilder();
            Random random = new Random();
            for(int hour = 0; hour < 24; hour++) {
                for(int min = 0; min < 60; min++) {
                    //bpmArray: 1:2:3, 1:2:3,
                    //[hour:min:bpm, ]*, 0 <= hour <= 23, 0 <= min <= 59, 0 <= bpm < 240
                    int bpm = random.nextInt(240);
                    bpmArrayBuilder
                            .append(String.format(Locale.US, "%d%s%d%s%d%s", hour, ":", min, ":", bpm, ","));
                }
            }

            // 1440 one-minute readings per day; the activity first shows 288 positions of them and
            // leaves zero-bpm readings off the chart.
            entity.setCount(24 * 60);
            entity.setBpm_array(bpmArrayBuilder.toString());

            saveHrmData(entity);

            date = DateUtil.addDay(date, 2);
        }
    }

}
