/*
 * Stores and queries routes in the local database through the ORMLite dao set up by its
 * constructor, as a lazily created singleton built on SyncBiz. Deletion is a soft delete that
 * marks the row for sync. The counting, latest-route and name-and-start-time queries skip deleted
 * rows; the lookups by start time or name and getAllNameAndStartEnd do not.
 * OnRouteMassDataListener saves device routes here, RouteListActivity lists them, and debug
 * helpers build random routes for the database or for the device.
 */
package com.zendavex.cardioconnect.gps.route;

import com.zendavex.cardioconnect.BleSportsApplication;
import com.zendavex.cardioconnect.db.DatabaseHelper;
import com.zendavex.cardioconnect.db.RouteEntity;
import com.zendavex.cardioconnect.db.SyncEntity;
import com.zendavex.cardioconnect.sync.SyncBiz;
import com.zendavex.library.utils.DateUtil;
import com.zendavex.library.utils.Guid;
import com.zendavex.library.utils.trinea.RandomUtils;
import com.zendavex.library.utils.zhy.L;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class RouteBiz extends SyncBiz<RouteEntity> {
    private static final String TAG = "RouteBiz";

    private static RouteBiz instance = null;
    public static final String COMMA = ",";
    public static final String SPACE = " ";

    private RouteBiz() {
        // The dao comes from DatabaseHelper.getHelper(), so the helper must be usable before the
        // first getInstance call.
        dao = DatabaseHelper.getHelper().getRouteDao();
    }

    public static RouteBiz getInstance() {
        if(instance == null) {
            // Created on the first call and reused afterwards.
            instance = new RouteBiz();
        }
        return instance;
    }

    public RouteEntity saveRouteData(RouteEntity data) {
        // Start time acts as the duplicate key, and deleted rows are matched too, so a
        // soft-deleted route still blocks a new one with the same start.
        List<RouteEntity> searched = dao.queryForEq("start", data.getStart());
        if(searched != null && searched.size() != 0) {
            L.w(TAG, "saveRouteData: route start time already exist: startTime=" + data.getStart());
        } else {
            dao.create(data);
            L.d(TAG, "saveRouteData: one route saved, start=" + data.getStart());
        }
        // Returns the argument whether or not it was inserted, so callers cannot tell a skipped
        // duplicate from a new row.
        return data;
    }

    public int getRouteCount() {
        int ret = 0;
        QueryBuilder<RouteEntity, String> builder = dao.queryBuilder();
        try {
            builder.setCountOf(true);
            builder.where().eq("deleted", SyncEntity.DELETED_NO);
            // Counts only rows not flagged deleted; a SQLException leaves the result at 0.
            ret = (int) dao.countOf(builder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public boolean isRouteNameExist(String routeName) {
        boolean ret = true;
        int count = 0;
        QueryBuilder<RouteEntity, String> queryBuilder = dao.queryBuilder();
        try {
            queryBuilder.setCountOf(true);
            queryBuilder.where().eq("name", routeName).and().eq("deleted", SyncEntity.DELETED_NO);
            // Only live routes with that exact name are counted; if the query fails, count stays 0
            // and the name is reported as free.
            count = (int) dao.countOf(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (count == 0) {
            ret = false;
        }
        return ret;
    }

    public RouteEntity getRouteDataByStartTime(String startDateTime) {
        // Deleted rows are included; with several matches the first one the dao returns is used,
        // and null means none.
        List<RouteEntity> searched = dao.queryForEq("start", startDateTime);
        RouteEntity ret = null;
        if(searched != null && searched.size() > 0)
            ret = searched.get(0);
        return ret;
    }

    public RouteEntity getRouteDataByName(String name) {
        List<RouteEntity> searched = dao.queryForEq("name", name);
        RouteEntity ret = null;
        if(searched != null && searched.size() > 0)
            ret = searched.get(0);
        return ret;
    }

    public RouteEntity getLatestRoute() {
        QueryBuilder<RouteEntity, String> queryBuilder = dao.queryBuilder();
        RouteEntity queried = null;
        try {
            queryBuilder.where().eq("deleted", SyncEntity.DELETED_NO);
            // Sorted on start descending, so the first live row has the greatest start value; null
            // when there is none or the query fails.
            queryBuilder.orderBy("start", false);
            queried = dao.queryForFirst(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return queried;
    }

    public void updateRoute(RouteEntity route) {
        dao.update(route);
    }

    public void deleteRoute(RouteEntity route) {
        // The row stays in the table with deleted set and is queued for sync, so SyncBiz can pass
        // the deletion on.
        route.setDeleted(SyncEntity.DELETED_YES);
        route.setSync_status(SyncEntity.SYNC_STATUS_NEEDED);
        dao.update(route);
    }

    public List<String[]> getAllNameAndStartEnd() {
        QueryBuilder<RouteEntity, String> queryBuilder = dao.queryBuilder();
        // Each row is a String array in this column order, with the name at position 0; deleted
        // rows are not filtered out here.
        queryBuilder.selectRaw("name", "start_name", "end_name",
                "start_lat", "start_lng", "end_lat",
                "end_lng");
        queryBuilder.orderBy("start", false);
        List<String[]> ret = new ArrayList<>();
        try {
            GenericRawResults<String[]> results = queryBuilder.queryRaw();
            for (String[] one : results) {
                ret.add(one);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return ret;
    }


    public List<String[]> getAllNameAndStartTime() {
        QueryBuilder<RouteEntity, String> queryBuilder = dao.queryBuilder();
        List<String[]> ret = new ArrayList<>();
        try {
            // Rows are {name, start} for live routes, newest start first; RouteListActivity reads
            // positions 0 and 1.
            queryBuilder.selectRaw("name", "start");
            queryBuilder.where().eq("deleted", SyncEntity.DELETED_NO);
            queryBuilder.orderBy("start", false);
            GenericRawResults<String[]> results = queryBuilder.queryRaw();
            for (String[] one : results) {
                ret.add(one);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return ret;
    }


    //just for debug
    public void insertRandomDebugData() {
        Random rd = new Random();

        StringBuilder sb = new StringBuilder();
        int j = 10;
        double latitude;
        double longitude;
        for (int i = 0; i < j; i++) {

            // Ten points inside a 0.05-degree square, formatted with Locale.US so the decimal
            // separator is a dot, as Float.parseFloat in BleRouteOperation expects.
            latitude = 29.89923 + 0.05 * rd.nextDouble();
            longitude = 116.327428 + 0.05 * rd.nextDouble();
            sb.append(String.format(Locale.US, "%.6f", latitude));
            sb.append(RouteBiz.SPACE);
            sb.append(String.format(Locale.US,"%.6f", longitude));
            sb.append(RouteBiz.COMMA);
        }


        RouteEntity entity = new RouteEntity();
        entity.setCoordinate_array(sb.toString());
        entity.setName(RandomUtils.getRandomCapitalLetters(10));
        entity.setDeleted(SyncEntity.DELETED_NO);
        entity.setGuid(Guid.genCompatGuid());
        entity.setSync_status(SyncEntity.SYNC_STATUS_NEEDED);


        saveRouteData(entity);
    }

    //just for debug
    public void insertTestData2Device(String routeName, int pointCount, Date startDate) {
        // Needs an active BLE connection; negative counts and counts above 50 are rejected.
        if (pointCount < 0 || pointCount > 50 || !BleSportsApplication.getInstance().isBleConnected()) {
            throw new RuntimeException("point count must :  0<count<=50 ,and ble must connected");
        }
        Random rd = new Random();

        StringBuilder sb = new StringBuilder();
        int j = 50;
        double latitude;
        double longitude;
        // Always builds 50 points, the most BleRouteOperation sends without dropping any.
        for (int i = 0; i < j; i++) {

            latitude = 29.89923 + 0.05 * rd.nextDouble();
            longitude = 116.327428 + 0.05 * rd.nextDouble();
            sb.append(String.format(Locale.US, "%.6f", latitude));
            sb.append(RouteBiz.SPACE);
            sb.append(String.format(Locale.US,"%.6f", longitude));
            sb.append(RouteBiz.COMMA);
        }


        RouteEntity entity = new RouteEntity();
        entity.setCoordinate_array(sb.toString());
        entity.setStart(DateUtil.formatCompatDateTimeString(startDate));
        entity.setName(routeName);
        entity.setAltitude_array("");
        entity.setDeleted(SyncEntity.DELETED_NO);
        entity.setGuid(Guid.genCompatGuid());
        entity.setSync_status(SyncEntity.SYNC_STATUS_NEEDED);



        // Goes straight to the device without a local save, and throws if BleRouteOperation has
        // not been constructed.
        BleRouteOperation.getInstance().writeRoute2Device(entity);
    }

    //just for debug
    public void insertDebugData() {
        RouteEntity entity = new RouteEntity();
        entity.setName("test_name");
        entity.setCoordinate_array("11.11111 120.123456");
        entity.setDeleted(SyncEntity.DELETED_NO);
        entity.setGuid(Guid.genCompatGuid());
        entity.setSync_status(SyncEntity.SYNC_STATUS_NEEDED);
        saveRouteData(entity);
    }


}
