/*
 * Tracks whether a visit has been recorded, using a visit_history row with visit_type 'visit' and
 * visit_val 1. isFirstVisit reads that row, and registVisit writes it by updating an existing row
 * or inserting a new one. Once registVisit returns, isFirstVisit gives false on the same database.
 */
package com.elrarix.gongkong.sqlDb.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elrarix.gongkong.sqlDb.MyDbHelper;

/**
 * 访问样本类
 */
public class VisitDb {
    private SQLiteDatabase db;
    private MyDbHelper dbHelper;

    /**
     * 初始化操作
     *
     * @param context
     */
    public VisitDb(Context context) {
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
     * 是否第一次访问
     *
     * @return
     */
    public boolean isFirstVisit() {
        String sql = "select * from visit_history where visit_type = ? ";
        String[] options = {"visit"};
        Cursor cursor = db.rawQuery(sql, options);
        cursor.moveToFirst();
        // Defaults to true when no row exists; a row counts only if its visit_val is exactly 1.
        boolean firstVisit = true;
        if (!cursor.isAfterLast()) {
            int value = cursor.getInt(cursor.getColumnIndex("visit_val"));
            if (value == 1) {
                firstVisit = false;
            }
        }
        cursor.close();
        return firstVisit;
    }

    /**
     * 记录访问
     */
    public void registVisit() {
        // checkVisit returns 1 when a 'visit' row exists, so repeated calls rewrite that row
        // instead of adding more.
        if (checkVisit() == 1) {
            updateVisit();
        } else {
            addVisit();
        }
    }


    /**
     * Returns 1 or 0 rather than a boolean; only whether the row exists matters, not its
     * visit_val.
     */
    private int checkVisit() {
        String sql = "select * from visit_history where visit_type = ? ";
        String[] options = {"visit"};
        Cursor cursor = db.rawQuery(sql, options);
        cursor.moveToFirst();
        int result = 0;
        if (!cursor.isAfterLast()) {
            result = 1;
        }
        cursor.close();
        return result;
    }

    private void addVisit() {
        ContentValues cntValues = new ContentValues();
        cntValues.put("visit_type", "visit");
        cntValues.put("visit_val", 1);

        db.insert("visit_history", null, cntValues);
    }

    private void updateVisit() {
        ContentValues cntValues = new ContentValues();
        cntValues.put("visit_val", 1);
        String[] whereArgs = {"visit"};
        db.update("visit_history", cntValues, "visit_type=?", whereArgs);
    }

}
