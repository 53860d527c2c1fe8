/*
 * Owns the app's SQLite file and the schema of its seven tables. The table-access classes extend
 * it to inherit the table name constants and getReadableDatabase and getWritableDatabase. When the
 * file is new, onCreate builds every table. When the stored version is lower than DB_VERSION,
 * onUpgrade drops and rebuilds them, so any version bump discards all stored rows. In both paths
 * initData runs afterwards, but its body is empty, so fresh tables start with no rows.
 */
package com.fenrilio.young.sqilte;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySqliteHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "YOUNG_SAFETY";
	/**
	 * Raising this number makes the next open call onUpgrade, which wipes and recreates all seven
	 * tables.
	 */
	private static final int DB_VERSION = 42;
	/**
	 * Table names used in the SQL below and by the subclasses when querying.
	 */
	public static final String TB_Banner = "Banner";
	public static final String TB_PushPictureView = "PushPictureView";
	public static final String TB_StudentMailList = "StudentMailList";
	public static final String TB_ChatLog = "ChatLog";
	public static final String TB_GroupLog = "GroupLog";
	public static final String TB_SchoolData = "SchoolData";
	public static final String TB_Recipes = "Recipes";

	public MySqliteHelper(Context context) {
		// A null cursor factory means the default cursor type is used.
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * 创建数据库表
	 * 
	 * @param db
	 */

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Tables are created before initData so that any default rows would have a table to go
		// into.
		createTable(db);
		initData(db);
	}

	/**
	 * 更新数据库表
	 * 
	 * @param db
	 * @param oldVersion
	 * @param newVersion
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping comes first because createTable uses plain "create table" without "if not
		// exists", which fails when a table already exists.
		dropTable(db);
		createTable(db);
		initData(db);
	}

	/**
	 * 删除数据库表
	 * 
	 * @param db
	 */
	private void dropTable(SQLiteDatabase db) {
		// "if exists" lets each drop succeed even if an older schema never had that table.
		db.execSQL("drop table if exists " + TB_Banner);
		db.execSQL("drop table if exists " + TB_PushPictureView);
		db.execSQL("drop table if exists " + TB_StudentMailList);
		db.execSQL("drop table if exists " + TB_ChatLog);
		db.execSQL("drop table if exists " + TB_GroupLog);
		db.execSQL("drop table if exists " + TB_SchoolData);
		db.execSQL("drop table if exists " + TB_Recipes);
	}

	/**
	 * 创建数据库表
	 * 
	 * @param db
	 */
	private void createTable(SQLiteDatabase db) {
		// banner表
		String cBanner = "create table " + TB_Banner + " (_id integer primary key , bannerFile string not null, bannerUrl string not null)";
		// SQLite accepts "string" as a declared type; by its type-name rules this gives the column
		// numeric affinity.
		db.execSQL(cBanner);
		// 推送图片表
		String cPushPictureVie = "create table " + TB_PushPictureView + " (_id integer primary key , xsxm string , url string , file string , msgid string , title string , Dicrption string , "
				+ "chatContent string , time string , isLook string , groupID string , myid string , myxm string , sendID string , sendName string , receiveID string , receiveName string)";
		db.execSQL(cPushPictureVie);
		// 学生通讯录表
		String cStudentMailList = "create table " + TB_StudentMailList + " (_id integer primary key , name string not null, phone string not null , markUserid string not null, userid string not null)";
		db.execSQL(cStudentMailList);
		// 聊天记录表
		String cChatLog = "create table " + TB_ChatLog + " (_id integer primary key , type string not null, time string not null , nameinfo string , message string , voicePath string , "
				+ "photoPath string , videoPath string ,studentID string , sendID string , sendName string , receiveName string ,voiceTime integer , voiceIsPlay string , sendError string , "
				+ "photoUri string , isSendSuccess string)";
		// Column names here must match the ChatLogSqlite projection. type and time are not null,
		// so every insert must supply both.
		db.execSQL(cChatLog);
		// 群聊记录
		String cGroupLog = "create table " + TB_GroupLog + " (_id integer primary key , type string not null, time string not null , groupID string not null , message string , voicePath string , "
				+ "photoPath string , videoPath string , userID string not null, name string not null , voiceTime integer , sendError string,voiceIsPlay string , photoUri string , isSendSuccess string)";
		// Inserts into GroupLog must supply type, time, groupID, userID and name, since each of
		// these is not null.
		db.execSQL(cGroupLog);
		// 学校资料表
		String cSchoolData = "create table " + TB_SchoolData + " (_id integer primary key , curriculum string , title string not null , date string not null , content string , type string not null , "
				+ "userID string not null , mark string , createUserId string ,createUserName string , isSee string , photoPath string , url string, pic string)";
		// title, date, type and userID must be present for every SchoolData row.
		db.execSQL(cSchoolData);
		// 食谱表
		String cRecipes = "create table " + TB_Recipes + "(_id integer primary key , userID string not null , foodTime string not null, foodName string not null , url string , photoPath string , "
				+ "new string , date string)";
		// Recipes rows need userID, foodTime and foodName; the other columns may be left null.
		db.execSQL(cRecipes);
	}

	/**
	 * 初始化默认数据
	 * 
	 * @param db
	 */
	private void initData(SQLiteDatabase db) {

	}
}
