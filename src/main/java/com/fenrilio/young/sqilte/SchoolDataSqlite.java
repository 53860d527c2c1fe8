/*
 * Caches school notices in the SchoolData table and reads them back as SchoolDataInfo objects,
 * filtered by type and userID. The mark column flags rows as "NEW". queryNewestInfo reads the date
 * of such a row and eliminateMark clears the flag, so the date has to be read before the mark is
 * cleared. Per-row state lives in isSee, set by eliminateUnread, and photoPath, set by
 * setTaskPhotoPath; both methods address a row by the _id that query returns.
 */
package com.fenrilio.young.sqilte;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenrilio.young.model.SchoolDataInfo;

import java.util.ArrayList;
import java.util.List;

public class SchoolDataSqlite extends MySqliteHelper {

	/**
	 * 表内的列名
	 */
	final String[] COLUMN_ARRAY = { "_id", "curriculum", "title", "date",
			"content", "type", "userID", "mark", "createUserId",
			"createUserName", "isSee", "photoPath", "url", "pic" };

	public SchoolDataSqlite(Context context) {
		super(context);
	}

	public void insert(ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		db.insert("SchoolData", null, values);
		db.close();
	}

	/**
	 * 用type检索查询
	 */

	public List<SchoolDataInfo> query(String type, String userID) {
		List<SchoolDataInfo> list = new ArrayList<SchoolDataInfo>();
		SQLiteDatabase db = getReadableDatabase();

		Cursor cursor = db.query("SchoolData", COLUMN_ARRAY,
				"type = ? and userID = ?", new String[] { type, userID }, null,
				null, null);
		boolean rs = cursor.moveToFirst();
		while (rs) {
			SchoolDataInfo info = new SchoolDataInfo();

			int idindex = cursor.getColumnIndex(COLUMN_ARRAY[0]);
			int curriculumindex = cursor.getColumnIndex(COLUMN_ARRAY[1]);
			int titleindex = cursor.getColumnIndex(COLUMN_ARRAY[2]);
			int dateindex = cursor.getColumnIndex(COLUMN_ARRAY[3]);
			int contentindex = cursor.getColumnIndex(COLUMN_ARRAY[4]);
			int typeindex = cursor.getColumnIndex(COLUMN_ARRAY[5]);
			int userIDindex = cursor.getColumnIndex(COLUMN_ARRAY[6]);
			// Index 7, mark, is skipped and never copied into the result.
			int createUserIdindex = cursor.getColumnIndex(COLUMN_ARRAY[8]);
			int createUserNameindex = cursor.getColumnIndex(COLUMN_ARRAY[9]);
			int isSeeindex = cursor.getColumnIndex(COLUMN_ARRAY[10]);
			int photopathindex = cursor.getColumnIndex(COLUMN_ARRAY[11]);
			int urlindex = cursor.getColumnIndex(COLUMN_ARRAY[12]);
			int picindex = cursor.getColumnIndex(COLUMN_ARRAY[13]);

			info.setId(cursor.getInt(idindex));
			info.setCurriculum(cursor.getString(curriculumindex));
			info.setTitle(cursor.getString(titleindex));
			info.setDate(cursor.getString(dateindex));
			info.setContent(cursor.getString(contentindex));
			info.setType(cursor.getString(typeindex));
			info.setUserID(cursor.getString(userIDindex));
			info.setCreateUserId(cursor.getString(createUserIdindex));
			info.setCreateUserName(cursor.getString(createUserNameindex));
			info.setPhotoPath(cursor.getString(photopathindex));
			info.setUrl(cursor.getString(urlindex));
			info.setPic(cursor.getString(picindex));
			String isSee = cursor.getString(isSeeindex);
			// isSee counts as unseen when null or empty. eliminateUnread writes "Yes", but any
			// other non-empty text is also read as seen.
			if (isSee == null || isSee.equals("")) {
				info.setSee(false);
			} else {
				info.setSee(true);
			}

			list.add(info);

			rs = cursor.moveToNext();

		}
		db.close();
		return list;
	}

	/**
	 * 按_id删除一条信息
	 */

	public void deleteSurplusInfo(int markID) {
		SQLiteDatabase db = getWritableDatabase();
		// markID is the _id that query stores in each item's id; nothing is deleted if no row has
		// it.
		db.delete("SchoolData", "_id = ?", new String[] { "" + markID });
		db.close();
	}

	/**
	 * 删除某个type的全部信息
	 */
	public void delete(String inBoxType) {
		SQLiteDatabase db = getWritableDatabase();
		// Removes this type for every user, whereas query also filters by userID.
		db.delete("SchoolData", "type = ?", new String[] { inBoxType });
		db.close();
	}
	
	public void deleteAll() {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("SchoolData", null,null);
		db.close();
	}
	
	/**
	 * 查询某个type中标记为NEW的公告日期
	 * 
	 * @param type
	 */
	public String queryNewestInfo(String type,String userID) {
		String lastDate = null;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("SchoolData", COLUMN_ARRAY,
				"type = ? and userID = ? and mark = ?", new String[] { type, userID,"NEW" },
				null, null, null);
		boolean rs = cursor.moveToFirst();
		// With several NEW rows, the date of the last row returned wins; the result is null when
		// there are none.
		while (rs) {
			int dateindex = cursor.getColumnIndex(COLUMN_ARRAY[3]);
			lastDate = cursor.getString(dateindex);
			rs = cursor.moveToNext();

		}
		db.close();
		return lastDate;
	}
	
	public String leaveQueryNewestInfo(String type,String userID) {
		String lastDate = null;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("SchoolData", COLUMN_ARRAY,
				"type = ? and userID = ? and mark = ?", new String[] { type, userID,"NEW" },
				null, null, null);
		boolean rs = cursor.moveToFirst();
		while (rs) {
			// Runs the same search as queryNewestInfo but returns the createUserName column of the
			// last matching row, or null when there is none.
			int dateindex = cursor.getColumnIndex(COLUMN_ARRAY[9]);
			lastDate = cursor.getString(dateindex);
			rs = cursor.moveToNext();

		}
		db.close();
		return lastDate;
	}

	public void eliminateMark(String inBoxType,String userID) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		// Setting mark to "" takes these rows out of the NEW filter. Later queryNewestInfo calls
		// then return null until rows are inserted with mark "NEW".
		values.put(COLUMN_ARRAY[7], "");
		db.update("SchoolData", values, "type = ? and userID = ? and mark = ?", new String[] {inBoxType, userID,"NEW" });
		db.close();
	}
	
	public void eliminateUnread(int MarkID) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		// Affects only the row with this _id; query will then report it as seen.
		values.put(COLUMN_ARRAY[10], "Yes");
		db.update("SchoolData", values, "_id = ?", new String[]{ ""+MarkID });
		db.close();
	}

	public void setTaskPhotoPath(int MarkID,String photoPath) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		// Writes the path on the row with this _id only; query returns it as photoPath.
		values.put(COLUMN_ARRAY[11], photoPath);
		db.update("SchoolData", values, "_id = ?", new String[]{ ""+MarkID });
		db.close();
	}
	
	

}
