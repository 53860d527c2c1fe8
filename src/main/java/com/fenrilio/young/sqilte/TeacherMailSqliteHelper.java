/*
 * Opens the TeacherMail SQLite database at version 42 and defines the one contacts table that
 * subclasses reach through TB_TeacherMailList. The table is built on first creation and, on an
 * upgrade, dropped and rebuilt, so stored contacts are discarded rather than migrated.
 */
package com.fenrilio.young.sqilte;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TeacherMailSqliteHelper extends SQLiteOpenHelper {

    // 数据库名称
    private static final String DB_NAME = "TeacherMail";
    // 数据库版本
    private static final int DB_VERSION = 42;
    // 数据库表
    /**
     * 通讯录表
     */
    public static final String TB_TeacherMailList = "TeacherMailList";

    public TeacherMailSqliteHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
        initData(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropTable(db);
        createTable(db);
        initData(db);
    }

    private void dropTable(SQLiteDatabase db) {
        db.execSQL("drop table if exists " + TB_TeacherMailList);
    }

    private void createTable(SQLiteDatabase db) {
        // Declaring _id as integer primary key makes it the rowid, so SQLite assigns it when an
        // insert leaves it out.
        db.execSQL("create table " + TB_TeacherMailList + " (_id integer primary key "
                + ", name string not null"
                + ", phone string not null "
                + ", markUserid string not null "
                + ", userid string not null"
                + ", account string not null)");
    }

    /**
     * Inserts nothing, so a new or rebuilt database starts with an empty table.
     */
    private void initData(SQLiteDatabase db) {
    }
}
