package com.fenrilio.young.sqilte;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenrilio.young.model.RecipesInfo;

import java.util.ArrayList;
import java.util.List;

public class RecipesSqlite extends MySqliteHelper {

	/**
	 * 表内的列名
	 */
	static final String[] COLUMN_ARRAY = { "_id", "foodTime",
			"foodName", "url", "photoPath","userID","new","date"};

	public RecipesSqlite(Context context) {
		super(context);
	}

	public void insert(ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		db.insert("Recipes", null, values);
		db.close();
	}

	public List<RecipesInfo> query(String useID) {
		List<RecipesInfo> list = new ArrayList<RecipesInfo>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("Recipes", COLUMN_ARRAY,
				"userID = ?", new String[] { useID }, null, null, null);
		boolean rs = cursor.moveToFirst();
		while (rs) {
			RecipesInfo info = new RecipesInfo();
			int idindex = cursor.getColumnIndex(COLUMN_ARRAY[0]);
			int foodTimeindex = cursor.getColumnIndex(COLUMN_ARRAY[1]);
			int foodNameindex = cursor.getColumnIndex(COLUMN_ARRAY[2]);
			int urlindex = cursor.getColumnIndex(COLUMN_ARRAY[3]);
			int photoPathindex = cursor.getColumnIndex(COLUMN_ARRAY[4]);
			int userIDindex = cursor.getColumnIndex(COLUMN_ARRAY[5]);
			
			info.setId(cursor.getInt(idindex));
			info.setFoodTime((cursor.getString(foodTimeindex)));
			info.setFoodName((cursor.getString(foodNameindex)));
			info.setUrl((cursor.getString(urlindex)));
			info.setPhotoPath(cursor.getString(photoPathindex));
			info.setUserID(cursor.getString(userIDindex));

			list.add(info);

			rs = cursor.moveToNext();

		}
		db.close();
		return list;
	}
	
	/**
	 * Returns the date of the last row with this userID and new = "new", because the loop
	 * overwrites date on each match; returns null when no row matches.
	 */
	public String getDate(String useID) {
		String date = null;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("Recipes", COLUMN_ARRAY,
				"userID = ? and new = ?", new String[] { useID,"new" }, null, null, null);
		boolean rs = cursor.moveToFirst();
		while (rs) {
			int dateindex = cursor.getColumnIndex(COLUMN_ARRAY[7]);
			date = cursor.getString(dateindex);
			rs = cursor.moveToNext();
		}
		db.close();
		return date;
	}
	
	/**
	 * Updates every matching row for the user. If none exists nothing is written, and getDate
	 * keeps returning null until a row with new = "new" is inserted.
	 */
	public void setDate(String userID,String date) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_ARRAY[7], date);
		SQLiteDatabase db = getWritableDatabase();
		db.update("Recipes", values, "userID = ? and new = ?", new String[]{userID,"new"});
		db.close();
	}

	/**
	 * Clears the table for all users at once.
	 */
	public void deleteAll() {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("Recipes", null,null);
		db.close();
	}
	
}
