/*
 * Reads the region hierarchy, seeded from the region.sql asset, as lists of Area objects with id,
 * name and parent id. Each instance opens its own helper and database in the constructor, which
 * also creates and seeds the schema on first use. The caller must release it with close, after
 * which both fields are null and queries on that instance can no longer run. Provinces, cities and
 * counties all come from the same parent_id lookup, one level at a time: a province's region_id
 * feeds getCities, and a city's feeds getCounties.
 */
package com.elrarix.gongkong.sqlDb.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elrarix.gongkong.bean.Area;
import com.elrarix.gongkong.sqlDb.MyDbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 地区样本类
 */
public class AreaDb {
    private SQLiteDatabase db;
    private MyDbHelper dbHelper;

    /**
     * 初始化操作
     *
     * @param context
     */
    public AreaDb(Context context) {
        dbHelper = new MyDbHelper(context, "gongkong_db");
        db = dbHelper.getReadableDatabase();
    }

    /**
     * 取消操作，关闭数据库资源
     */
    public void close() {
        // Each field is set to null after closing, so a second close call does nothing.
        if (db != null) {
            db.close();
            db = null;
        }
        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
    }

    /**
     * 获取所有省份
     *
     * @return
     */
    public List<Area> getProvinces() {
        // Top-level entries are the rows whose parent_id is 1; rows come back in the table's own
        // order because no order by is given.
        String sql = "select * from region where parent_id = 1 ";
        Cursor cursor = db.rawQuery(sql, null);
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        List<Area> areas = new ArrayList<Area>();
        while (!cursor.isAfterLast()) {
            Area area = new Area();
            area.setId(cursor.getInt(cursor.getColumnIndex("region_id")));
            area.setName(cursor.getString(cursor.getColumnIndex("region_name")));
            area.setParentId(cursor.getInt(cursor.getColumnIndex("parent_id")));
            areas.add(area);
            cursor.moveToNext();
        }
        cursor.close();
        return areas;
    }

    /**
     * 获取城市
     *
     * @param provinceId
     * @return
     */
    public List<Area> getCities(int provinceId) {
        String sql = "select * from region where parent_id = ? ";
        // The id is bound as its decimal string; SQLite converts it back to a number when
        // comparing it with the integer parent_id column.
        String[] options = {provinceId + ""};
        Cursor cursor = db.rawQuery(sql, options);
        cursor.moveToFirst();
        List<Area> areas = new ArrayList<Area>();
        while (!cursor.isAfterLast()) {
            Area area = new Area();
            area.setId(cursor.getInt(cursor.getColumnIndex("region_id")));
            area.setName(cursor.getString(cursor.getColumnIndex("region_name")));
            area.setParentId(cursor.getInt(cursor.getColumnIndex("parent_id")));
            areas.add(area);
            cursor.moveToNext();
        }
        cursor.close();
        return areas;
    }

    /**
     * 获取区县
     *
     * @param cityId
     * @return
     */
    public List<Area> getCounties(int cityId) {
        String sql = "select * from region where parent_id = ? ";
        String[] options = {cityId + ""};
        Cursor cursor = db.rawQuery(sql, options);
        cursor.moveToFirst();
        List<Area> areas = new ArrayList<Area>();
        while (!cursor.isAfterLast()) {
            Area area = new Area();
            area.setId(cursor.getInt(cursor.getColumnIndex("region_id")));
            area.setName(cursor.getString(cursor.getColumnIndex("region_name")));
            area.setParentId(cursor.getInt(cursor.getColumnIndex("parent_id")));
            areas.add(area);
            cursor.moveToNext();
        }
        cursor.close();
        return areas;
    }

}
