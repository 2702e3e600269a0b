/*
 * Stores and reads rank rows through the ORMLite DAO from DatabaseHelper, as a lazily created
 * singleton. Rows are added with saveRankData, cleared per type with deleteAllByType, and
 * getRankOfStepWeek returns the type-0 rows for the weekly step list, highest value first.
 */
package com.zendavex.cardioconnect.rank;

import com.zendavex.cardioconnect.db.DatabaseHelper;
import com.zendavex.cardioconnect.db.RankEntity;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class RankBiz {
    private static RankBiz instance = null;

    /**
     * Fetched once when the singleton is created, so DatabaseHelper.getHelper() must be usable by
     * the first getInstance call.
     */
    private final RuntimeExceptionDao<RankEntity, Void> dao = DatabaseHelper.getHelper().getRankDao();

    private RankBiz() {

    }

    public static RankBiz getInstance() {
        if (instance == null) {
            instance = new RankBiz();
        }
        return instance;
    }

    public void saveRankData(RankEntity data) {
        dao.create(data);
    }

    public void deleteAllByType(int type) {
        DeleteBuilder<RankEntity, Void> deleteBuilder = dao.deleteBuilder();

        try {
            deleteBuilder.where().eq("type", type);
            dao.delete(deleteBuilder.prepare());

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取本周的排行榜数据
     */
    public List<RankEntity> getRankOfStepWeek() {
        List<RankEntity> list = null;
        QueryBuilder<RankEntity, Void> qb = dao.queryBuilder();
        try {
            qb.where().eq("type", 0);
            qb.orderBy("value", false);

            list = qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Adds two type-0 rows; the weekly query then lists the 120000 row before the 10000 row.
     */
    public void insertDebugData() {
        RankEntity data = new RankEntity();
        data.setType(0);
        data.setUser_id("user.one@mail.example");
        data.setValue(10000);
        saveRankData(data);

        data = new RankEntity();
        data.setType(0);
        data.setUser_id("user.two@mail.example");
        data.setValue(120000);
        saveRankData(data);
    }
}
