/*
 * Stores one login token as the service_value of a service row whose service_name is 'loginToken'.
 * The constructor opens its own database connection and close releases it. addAutoLoginToken
 * inserts without checking for an existing row, while update and delete act on every row with that
 * name.
 */
package com.elrarix.gongkong.sqlDb.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elrarix.gongkong.sqlDb.MyDbHelper;

/**
 * 登录token样本类
 */
public class AutoLoginDb {
    private SQLiteDatabase db;
    private MyDbHelper dbHelper;

    /**
     * 初始化操作
     *
     * @param context
     */
    public AutoLoginDb(Context context) {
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
     * 获取自动登录token
     *
     * @return
     */
    public String getAutoLoginToken() {
        String sql = "select * from service where service_name = 'loginToken' ";
        Cursor cursor = db.rawQuery(sql, null);
        // Only the first matching row is read; null means no token row exists, or its stored value
        // is null.
        cursor.moveToFirst();
        String loginToken = null;
        if (!cursor.isAfterLast()) {
            loginToken = cursor.getString(cursor.getColumnIndex("service_value"));
        }
        cursor.close();
        return loginToken;
    }

    /**
     * 添加登录token
     *
     * @param loginToken
     */
    public void addAutoLoginToken(String loginToken) {
        ContentValues cntValues = new ContentValues();
        cntValues.put("service_name", "loginToken");
        cntValues.put("service_value", loginToken);
        // Each call adds another row, so two adds leave two token rows and the getter returns
        // whichever row the query yields first.
        db.insert("service", null, cntValues);
    }

    /**
     * 更新登录token
     *
     * @param loginToken
     */
    public void updateAutoLoginToken(String loginToken) {
        ContentValues cntValues = new ContentValues();
        cntValues.put("service_value", loginToken);
        String[] whereArgs = {"loginToken"};
        db.update("service", cntValues, "service_name=?", whereArgs);
    }

    /**
     * 删除登录token
     */
    public void delAutoLoginToken() {
        String[] whereArgs = {"loginToken"};
        db.delete("service", "service_name=?", whereArgs);
    }

}
