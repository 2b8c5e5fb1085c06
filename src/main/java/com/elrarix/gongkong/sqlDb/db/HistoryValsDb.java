/*
 * Manages search history rows, each holding the searched word and an uptime in seconds since the
 * epoch; lists are ordered newest first by that uptime. Words are added with the current time,
 * looked up by exact text, and refreshed by rewriting uptime. Rows are removed one at a time, all
 * at once, or all those older than a given uptime. Like the other Db classes, it opens the shared
 * database in its constructor and the caller must close it.
 */
package com.elrarix.gongkong.sqlDb.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elrarix.gongkong.bean.History;
import com.elrarix.gongkong.sqlDb.MyDbHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 搜索历史样本类
 */
public class HistoryValsDb {
    private SQLiteDatabase db;
    private MyDbHelper dbHelper;

    /**
     * 初始化操作
     *
     * @param context
     */
    public HistoryValsDb(Context context) {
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
     * 搜索查询历史记录
     *
     * @param size   加载数据条数
     * @param offset 开始位置
     * @return
     */
    public List<History> queryHistories(int size, int offset) {
        // size and offset are written into the statement as page bounds: size 10 with offset 20
        // returns the 21st to 30th newest rows.
        String sql = "select * from search_history order by uptime desc " +
                "limit " + size + " offset " + offset;
        String[] options = {};
        Cursor cursor = db.rawQuery(sql, options);
        cursor.moveToFirst();
        List<History> histories = new ArrayList<History>();
        while (!cursor.isAfterLast()) {
            History history = new History();

            history.setId(cursor.getInt(cursor.getColumnIndex("id")));
            history.setValue(cursor.getString(cursor.getColumnIndex("search_word")));
            history.setUptime(cursor.getLong(cursor.getColumnIndex("uptime")));
            history.setType(cursor.getInt(cursor.getColumnIndex("search_type")));

            histories.add(history);
            cursor.moveToNext();
        }
        cursor.close();
        return histories;
    }


    public History queryHistoryByVal(String val) {
        // Matches the whole word exactly and returns the first hit, or null when the word was
        // never stored.
        String sql = "select * from search_history where search_word = ? ";
        String[] options = {val};
        Cursor cursor = db.rawQuery(sql, options);
        cursor.moveToFirst();
        History history = null;
        if (!cursor.isAfterLast()) {
            history = new History();

            history.setId(cursor.getInt(cursor.getColumnIndex("id")));
            history.setValue(cursor.getString(cursor.getColumnIndex("search_word")));
            history.setUptime(cursor.getLong(cursor.getColumnIndex("uptime")));
            history.setType(cursor.getInt(cursor.getColumnIndex("search_type")));
        }
        cursor.close();
        return history;
    }

    /**
     * 添加搜索历史
     *
     * @param historyVal
     */
    public void addHistory(String historyVal) {
        // Milliseconds divided by 1000 give whole seconds, so two additions within the same second
        // get equal uptime values; search_type is not set here.
        long time = (new Date().getTime()) / 1000;
        ContentValues cntValues = new ContentValues();
        cntValues.put("search_word", historyVal);
        cntValues.put("uptime", time);

        db.insert("search_history", null, cntValues);
    }

    /**
     * 查询搜索历史记录条数
     *
     * @return
     */
    public int queryHistoryNums() {
        String sql = "select count(*) from search_history ";
        String[] options = {};
        Cursor cursor = db.rawQuery(sql, options);
        cursor.moveToFirst();
        int hisNums = 0;
        // count(*) without grouping always yields one row, so the 0 default is only a fallback.
        if (!cursor.isAfterLast()) {
            hisNums = cursor.getInt(0);
        }
        cursor.close();

        return hisNums;
    }

    /**
     * 获取从最新的记录开始算算，第n条记录的时间
     *
     * @param num
     * @return
     */
    public long getHistoryUptime(int num) {
        // num is a zero-based offset: 0 gives the newest uptime and 4 the fifth newest; 0 is
        // returned when fewer than num+1 rows exist.
        String sql = "select uptime from search_history order by uptime desc limit 1 offset " + num;
        String[] options = {};
        Cursor cursor = db.rawQuery(sql, options);
        cursor.moveToFirst();
        long uptime = 0;
        if (!cursor.isAfterLast()) {
            uptime = cursor.getLong(0);
        }
        cursor.close();

        return uptime;
    }

    /**
     * 根据时间删除历史记录，即小于某个时间的记录全部删除
     *
     * @param uptime
     */
    public void delHistoriesByUptime(long uptime) {
        String[] whereArgs = {String.valueOf(uptime)};
        // The comparison is strictly less than: passing getHistoryUptime(n - 1) removes rows older
        // than the n-th newest but keeps any that share its second.
        db.delete("search_history", "uptime<?", whereArgs);

    }

    /**
     * 更新历史
     *
     * @param history
     */
    public void updateHistory(History history) {
        // Only uptime changes, which moves the row to the front of the queryHistories order; the
        // row is found by the History's id.
        long time = (new Date().getTime()) / 1000;
        ContentValues cntValues = new ContentValues();
        cntValues.put("uptime", time);
        String[] whereArgs = {String.valueOf(history.getId())};
        db.update("search_history", cntValues, "id=?", whereArgs);
    }

    /**
     * 删除某条历史
     *
     * @param history
     */
    public void delHistory(History history) {
        String[] whereArgs = {String.valueOf(history.getId())};
        db.delete("search_history", "id=?", whereArgs);
    }

    /**
     * 删除所有历史
     */
    public void delHistories() {
        String[] whereArgs = {};
        // A null where clause deletes every row in search_history.
        db.delete("search_history", null, whereArgs);
    }

}
