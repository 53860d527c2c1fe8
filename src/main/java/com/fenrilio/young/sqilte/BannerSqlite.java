/*
 * Stores, reads and clears the rows of the Banner table through the shared helper. insert writes
 * one ContentValues row, query turns each row into a Banner, and Delete empties the table. Each of
 * these three methods opens its own database handle and closes it before returning.
 */
package com.fenrilio.young.sqilte;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenrilio.young.model.Banner;

import java.util.ArrayList;
import java.util.List;

public class BannerSqlite extends MySqliteHelper {

	public BannerSqlite(Context context) {
		super(context);
	}

	/**
	 * 插入数据库
	 * 
	 * @param values 数据值绑定
	 */
	public void insert(ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		db.insert(TB_Banner, null, values);
		db.close();
	}

	/**
	 * Projection for query; these names must match the columns in the Banner create statement in
	 * MySqliteHelper.
	 */
	static final String[] COLUMN_ARRAY = { "_id", "bannerFile", "bannerUrl" };

	/**
	 * 查询数据库
	 * 
	 * @return 列表
	 */
	public List<Banner> query() {
		List<Banner> list = new ArrayList<Banner>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TB_Banner, COLUMN_ARRAY, null, null, null, null, null);
		int name, jgp, url;
		// moveToFirst returns false on an empty table, so the loop is skipped and an empty list is
		// returned.
		boolean isStart = cursor.moveToFirst();
		while (isStart) {
			Banner bannerModel = new Banner();
			name = cursor.getColumnIndex("_id");
			jgp = cursor.getColumnIndex("bannerFile");
			url = cursor.getColumnIndex("bannerUrl");
			// The integer row key _id is what gets stored through setName.
			bannerModel.setName(cursor.getInt(name));
			bannerModel.setJgp(cursor.getString(jgp));
			bannerModel.setUrl(cursor.getString(url));
			list.add(bannerModel);
			isStart = cursor.moveToNext();
		}
		db.close();
		return list;
	}

	/**
	 * 删除数据表中全部数据
	 */
	public void Delete() {
		SQLiteDatabase dbw = getWritableDatabase();
		dbw.delete(TB_Banner, null, null);
		dbw.close();
	}
}
