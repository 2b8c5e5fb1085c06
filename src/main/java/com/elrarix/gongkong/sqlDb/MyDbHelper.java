/*
 * Creates and upgrades the local SQLite schema that the Db classes share: four tables for search
 * history, visit flags, regions and key/value service entries. SQLiteOpenHelper calls onCreate the
 * first time the database file is opened. onCreate builds the tables and then fills region from
 * the region.sql asset. onUpgrade drops all four tables and runs onCreate again, so stored
 * history, tokens and flags are lost on any version change.
 */
package com.elrarix.gongkong.sqlDb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 本地sqlite管理类
 * <p>
 * 升级数据库时删除所有表并重新创建。
 */

public class MyDbHelper extends SQLiteOpenHelper {
    /**
     * Schema version used by the name-only constructor; raising it makes the next open run
     * onUpgrade.
     */
    private static final int VERSION = 1;
    private Context mContext;

    public MyDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);

    }

    public MyDbHelper(Context context, String name, int version) {
        this(context, name, null, version);
    }

    public MyDbHelper(Context context, String name) {
        this(context, name, VERSION);
        // Only this constructor sets mContext, which executeRegionSql needs to open the asset, so
        // onCreate relies on the helper having been built through it.
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String table_sql1 = "create table search_history(id integer primary key autoincrement," +
                "search_word varchar(100),search_type integer,uptime integer)";
        String table_sql2 = "create table visit_history(id integer primary key autoincrement," +
                "visit_type varchar(50),visit_val integer)";
        String table_sql3 = "create table region(region_id integer primary key," +
                "region_code varchar(100),region_name varchar(100),parent_id integer," +
                "region_level integer,region_order integer,region_name_en varchar(100)," +
                "region_shortname_en varchar(10))";
        String table_sql4 = "create table service(id integer primary key autoincrement," +
                "service_name varchar(100),service_value varchar(100))";

        // The tables must exist before executeRegionSql runs, because the asset's statements write
        // into region.
        db.execSQL(table_sql1);
        db.execSQL(table_sql2);
        db.execSQL(table_sql3);
        db.execSQL(table_sql4);

        //读取地址sql文件
        executeRegionSql(db);
    }

    /**
     * 读取地址sql文件并执行
     *
     * @param db
     */
    private void executeRegionSql(SQLiteDatabase db) {
        BufferedReader bufferedReader = null;
        String regionStr = "";
        try {

            bufferedReader = new BufferedReader(new InputStreamReader(mContext.getAssets().open("region.sql")));
            String line = null;
            // Lines are joined with no separator until one ends in ';', and that text then runs
            // with every ';' removed, e.g. "insert into region" + " values(1,...);" becomes one
            // statement; any text after the last such line is never run.
            while ((line = bufferedReader.readLine()) != null) {
                regionStr += line;
                if (line.trim().endsWith(";")) {
                    db.execSQL(regionStr.replace(";", ""));
                    regionStr = "";
                }
            }
        } catch (IOException ex) {
            // A read failure is only logged: onCreate still returns, and region keeps whatever
            // rows were inserted before the failure.
            Log.e("db-error", ex.toString());
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    Log.e("db-error", e.toString());
                }
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 删除表
        String sql1 = "drop table if exists search_history";
        String sql2 = "drop table if exists visit_history";
        String sql3 = "drop table if exists region";
        String sql4 = "drop table if exists service";
        // The tables are dropped first because onCreate's create statements have no "if not
        // exists" and would fail on tables that already exist.
        db.execSQL(sql1);
        db.execSQL(sql2);
        db.execSQL(sql3);
        db.execSQL(sql4);

        //创建表
        onCreate(db);
    }

}
