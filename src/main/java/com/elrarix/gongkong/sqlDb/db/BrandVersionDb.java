/*
 * Keeps a brand version string in the shared service table under service_name 'brand', next to
 * other key/value entries such as the login token. The constructor opens the database and creates
 * the schema on first use, and close releases both the connection and the helper.
 */
package com.elrarix.gongkong.sqlDb.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elrarix.gongkong.sqlDb.MyDbHelper;

/**
 * 品牌版本号样本类
 */
public class BrandVersionDb {
    private SQLiteDatabase db;
    private MyDbHelper dbHelper;

    /**
     * 初始化操作
     *
     * @param context
     */
    public BrandVersionDb(Context context) {
        dbHelper = new MyDbHelper(context, "gongkong_db");
        db = dbHelper.getReadableDatabase();
    }

    /**
     * 取消操作，关闭数据库资源
     */
    public void close() {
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
     * 获取品牌版本号
     *
     * @return
     */
    public String getBrandVersion() {
        String sql = "select * from service where service_name = 'brand' ";
        Cursor cursor = db.rawQuery(sql, null);
        // Returns the first 'brand' row's value, or null when no such row exists.
        cursor.moveToFirst();
        String brandVersion = null;
        if (!cursor.isAfterLast()) {
            brandVersion = cursor.getString(cursor.getColumnIndex("service_value"));
        }
        cursor.close();
        return brandVersion;
    }

    /**
     * 添加品牌版本号
     *
     * @param brandVersion
     */
    public void addBrandVersion(String brandVersion) {
        ContentValues cntValues = new ContentValues();
        cntValues.put("service_name", "brand");
        cntValues.put("service_value", brandVersion);
        // No existing row is replaced; repeated adds pile up rows with the same name.
        db.insert("service", null, cntValues);
    }

    /**
     * 更新品牌版本号
     *
     * @param brandVersion
     */
    public void updateBrandVersion(String brandVersion) {
        ContentValues cntValues = new ContentValues();
        cntValues.put("service_value", brandVersion);
        String[] whereArgs = {"brand"};
        // Changes every 'brand' row and does nothing when none exists, so it cannot replace
        // addBrandVersion on an empty table.
        db.update("service", cntValues, "service_name=?", whereArgs);
    }

    /**
     * 删除品牌版本号
     */
    public void delBrandVersion() {
        String[] whereArgs = {"brand"};
        db.delete("service", "service_name=?", whereArgs);
    }

}
