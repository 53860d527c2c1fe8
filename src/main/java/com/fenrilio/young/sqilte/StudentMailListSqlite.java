/*
 * Stores contact entries (name, phone and userid) in the StudentMailList table, grouped under a
 * markUserid, and searches them. Both search methods treat input that parses as a long as a phone
 * fragment and anything else as a name fragment. They match with a LIKE pattern of the form
 * %input% and keep only the first row for each userid. One search is limited to a single
 * markUserid. The other spans the whole table and also records each row's markUserid as
 * distinguishID.
 */
package com.fenrilio.young.sqilte;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenrilio.young.model.MailListInfo;

import java.util.ArrayList;
import java.util.List;

public class StudentMailListSqlite extends MySqliteHelper {

	/**
	 * 表内的列名
	 */
	static final String[] COLUMN_ARRAY = { "_id", "name", "phone",
			"markUserid", "userid" };

	public StudentMailListSqlite(Context context) {
		super(context);
	}

	public void insert(ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		db.insert("StudentMailList", null, values);
		db.close();
	}

	/**
	 * Returns the name, phone and userid of every row under markUserid; _id is not copied.
	 */
	public List<MailListInfo> query(String markUserid) {
		List<MailListInfo> list = new ArrayList<MailListInfo>();
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.query("StudentMailList", COLUMN_ARRAY,
				"markUserid = ?", new String[] { markUserid }, null, null, null);
		boolean rs = cursor.moveToFirst();
		while (rs) {
			MailListInfo info = new MailListInfo();
			int nameindex = cursor.getColumnIndex(COLUMN_ARRAY[1]);
			int phoneindex = cursor.getColumnIndex(COLUMN_ARRAY[2]);
			int useridindex = cursor.getColumnIndex(COLUMN_ARRAY[4]);

			info.setName((cursor.getString(nameindex)));
			info.setPhone((cursor.getString(phoneindex)));
			info.setUserid((cursor.getString(useridindex)));

			list.add(info);

			rs = cursor.moveToNext();

		}
		db.close();
		return list;
	}

	/**
	 * 在某个markUserid下按电话（输入为数字时）或姓名模糊检索，按userid去重。
	 */

	public List<MailListInfo> pressNameElsePhoneQuery(String searchStudentName,
			String markID) {
		boolean isLong = false;
		List<MailListInfo> list = new ArrayList<MailListInfo>();
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = null;

		// Long.parseLong chooses the search column. "1380" or "-5" searches phone, while "Tom", ""
		// or a number too large for a long (over 19 digits) searches name.
		try {
			@SuppressWarnings("unused")
			long testID = Long.parseLong(searchStudentName);
			isLong = true;
		} catch (Exception e) {

		}

		if (isLong) {
			cursor = db.query("StudentMailList", COLUMN_ARRAY,
					"phone LIKE ? and markUserid = ?", new String[] {
							"%" + searchStudentName + "%", markID }, null,
					null, null);
		} else {
			// The name is placed in the LIKE pattern unchanged, so any % or _ it contains acts as
			// a wildcard. An empty string gives %%, which matches every non-null name under
			// markID.
			cursor = db.query("StudentMailList", COLUMN_ARRAY,
					"name LIKE ? and markUserid = ?", new String[] {
							"%" + searchStudentName + "%", markID }, null,
					null, null);
		}

		boolean rs = cursor.moveToFirst();
		while (rs) {
			MailListInfo info = new MailListInfo();
			int nameindex = cursor.getColumnIndex(COLUMN_ARRAY[1]);
			int phoneindex = cursor.getColumnIndex(COLUMN_ARRAY[2]);
			int useridindex = cursor.getColumnIndex(COLUMN_ARRAY[4]);

			info.setName((cursor.getString(nameindex)));
			info.setPhone((cursor.getString(phoneindex)));
			info.setUserid((cursor.getString(useridindex)));

			// Deduplicates by userid with a linear scan of the list built so far, keeping the
			// first row for each userid; rows with userids A, B, A yield A, B.
			if (list.size() != 0) {
				boolean sameElse = false;
				for (MailListInfo mailListInfo : list) {
					if (mailListInfo.getUserid().equals(info.getUserid())) {
						sameElse = true;
						break;
					}
				}
				if (!sameElse) {
					list.add(info);
				}
			} else {
				list.add(info);
			}

			rs = cursor.moveToNext();

		}
		db.close();
		return list;
	}

	/**
	 * 在整个表中按电话（输入为数字时）或姓名模糊检索，按userid去重。
	 */

	public List<MailListInfo> messagePressNameElsePhoneQuery(
			String searchStudentName) {
		boolean isLong = false;
		List<MailListInfo> list = new ArrayList<MailListInfo>();
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = null;

		try {
			@SuppressWarnings("unused")
			long testID = Long.parseLong(searchStudentName);
			isLong = true;
		} catch (Exception e) {

		}

		if (isLong) {
			// Same rule as pressNameElsePhoneQuery without the markUserid filter. A userid stored
			// under several markUserid values appears once and carries the markUserid of the first
			// row returned.
			cursor = db.query("StudentMailList", COLUMN_ARRAY, "phone LIKE ?",
					new String[] { "%" + searchStudentName + "%" }, null, null,
					null);
		} else {
			cursor = db.query("StudentMailList", COLUMN_ARRAY, "name LIKE ?",
					new String[] { "%" + searchStudentName + "%" }, null, null,
					null);
		}

		boolean rs = cursor.moveToFirst();
		while (rs) {
			MailListInfo info = new MailListInfo();
			int nameindex = cursor.getColumnIndex(COLUMN_ARRAY[1]);
			int phoneindex = cursor.getColumnIndex(COLUMN_ARRAY[2]);
			int useridindex = cursor.getColumnIndex(COLUMN_ARRAY[4]);
			int markindex = cursor.getColumnIndex(COLUMN_ARRAY[3]);

			info.setName((cursor.getString(nameindex)));
			info.setPhone((cursor.getString(phoneindex)));
			info.setUserid((cursor.getString(useridindex)));
			info.setDistinguishID(cursor.getString(markindex));

			if (list.size() != 0) {
				boolean sameElse = false;
				for (MailListInfo mailListInfo : list) {
					if (mailListInfo.getUserid().equals(info.getUserid())) {
						sameElse = true;
						break;
					}
				}
				if (!sameElse) {
					list.add(info);
				}
			} else {
				list.add(info);
			}

			rs = cursor.moveToNext();

		}
		db.close();
		return list;
	}

	/**
	 * Removes every contact under one markUserid; Delete below clears the whole table.
	 */
	public void choiceDelete(String markID) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("StudentMailList", "markUserid = ?", new String[] { markID });
		db.close();
	}

	public void Delete() {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("StudentMailList", null, null);
		db.close();
	}

}
