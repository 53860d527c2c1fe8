/*
 * Keeps a local record of pushed items and chats in the PushPictureView table, where each row has
 * an _id and belongs either to a url or to a groupID. Rows are written whole through insert and
 * later edited in place. The url-based methods act on the first matching row whose chatContent is
 * non-empty, while the group methods change every row that has the given groupID. The isLook
 * column holds the text "yes" or "no". Both query and isNotReadInformation treat null the same as
 * "no", so a row counts as read only after a look-setting method runs or an update passes isLook
 * true.
 */
package com.fenrilio.young.sqilte;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenrilio.young.model.ParentsSchoolInfo;

import java.util.ArrayList;
import java.util.List;

public class PushPictureViewSqlite extends MySqliteHelper {

	/**
	 * 表内的列名
	 */
	static final String[] COLUMN_ARRAY = { "_id", "xsxm", "url", "file",
			"msgid", "title", "Dicrption", "chatContent", "time", "isLook",
			"groupID", "myid", "myxm", "sendID", "sendName", "receiveID",
			"receiveName" };

	public PushPictureViewSqlite(Context context) {
		super(context);
	}

	public void insert(ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		db.insert("PushPictureView", null, values);
		db.close();
	}

	public List<ParentsSchoolInfo> query() {
		List<ParentsSchoolInfo> list = new ArrayList<ParentsSchoolInfo>();
		SQLiteDatabase db = getWritableDatabase();
		// Reads every row with no filter or ordering, so the list follows whatever order SQLite
		// returns them in; an empty table gives an empty list.
		Cursor cursor = db.query("PushPictureView", COLUMN_ARRAY, null, null,
				null, null, null);
		boolean rs = cursor.moveToFirst();
		while (rs) {
			ParentsSchoolInfo info = new ParentsSchoolInfo();
			int idindex = cursor.getColumnIndex(COLUMN_ARRAY[0]);
			int xsxmindex = cursor.getColumnIndex(COLUMN_ARRAY[1]);
			int contentUrlindex = cursor.getColumnIndex(COLUMN_ARRAY[2]);
			int fileUrlindex = cursor.getColumnIndex(COLUMN_ARRAY[3]);
			int msgidindex = cursor.getColumnIndex(COLUMN_ARRAY[4]);
			int titleindex = cursor.getColumnIndex(COLUMN_ARRAY[5]);
			int Dicrptionindex = cursor.getColumnIndex(COLUMN_ARRAY[6]);
			int chatContentindex = cursor.getColumnIndex(COLUMN_ARRAY[7]);
			int timeindex = cursor.getColumnIndex(COLUMN_ARRAY[8]);
			int isLookindex = cursor.getColumnIndex(COLUMN_ARRAY[9]);
			int groupIDindex = cursor.getColumnIndex(COLUMN_ARRAY[10]);
			int myidindex = cursor.getColumnIndex(COLUMN_ARRAY[11]);
			int myxmindex = cursor.getColumnIndex(COLUMN_ARRAY[12]);
			int sendIDindex = cursor.getColumnIndex(COLUMN_ARRAY[13]);
			int sendNameindex = cursor.getColumnIndex(COLUMN_ARRAY[14]);
			int receiveIDindex = cursor.getColumnIndex(COLUMN_ARRAY[15]);
			int receiveNameindex = cursor.getColumnIndex(COLUMN_ARRAY[16]);

			info.setId(cursor.getInt(idindex));
			info.setStudentName((cursor.getString(xsxmindex)));
			info.setContentUrl((cursor.getString(contentUrlindex)));
			info.setFile((cursor.getString(fileUrlindex)));
			info.setMsgid(cursor.getString(msgidindex));
			info.setTitle(cursor.getString(titleindex));
			info.setDicrption(cursor.getString(Dicrptionindex));
			info.setChatContent(cursor.getString(chatContentindex));
			info.setTime((cursor.getString(timeindex)));
			info.setSendID((cursor.getString(sendIDindex)));
			info.setSendName((cursor.getString(sendNameindex)));
			info.setReceiveID((cursor.getString(receiveIDindex)));
			info.setReceiveName((cursor.getString(receiveNameindex)));

			// isLook is stored as text. Null or "no" maps to unread, and any other value,
			// including "yes" or an empty string, maps to read.
			String islook = cursor.getString(isLookindex);
			if (islook == null || islook.equals("no")) {
				info.setLook(false);
			} else {
				info.setLook(true);
			}
			info.setGroupID(cursor.getString(groupIDindex));

			info.setMyid(cursor.getString(myidindex));
			info.setMyxm(cursor.getString(myxmindex));

			list.add(info);

			rs = cursor.moveToNext();

		}
		db.close();
		return list;
	}

	/**
	 * Returns the xsxm of the last row whose url equals the argument, because the loop overwrites
	 * xsxm on every match; with no match the result stays "". For rows changed by updateGroupName,
	 * this column holds the group name.
	 */
	public String checkNameAccordingToID(String contentUr) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.query("PushPictureView", COLUMN_ARRAY,
				"url = ?", new String[] { contentUr }, null, null, null);
		boolean rs = cursor.moveToFirst();
		String xsxm = "";
		while (rs) {
			int xsxmIndex = cursor.getColumnIndex(COLUMN_ARRAY[1]);
			xsxm = cursor.getString(xsxmIndex);
			rs = cursor.moveToNext();
		}
		db.close();
		return xsxm;
	}
	
	
	public void updateContent(String contentUrl,String chatContent,
			String time,boolean isLook,String msgid) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.query("PushPictureView", COLUMN_ARRAY,
				"url = ?", new String[] { contentUrl }, null, null, null);
		boolean rs = cursor.moveToFirst();
		int markID = -1;
		// Only rows with non-empty chatContent qualify, and the scan stops at the first one, so at
		// most one row is updated. With no such row, markID stays -1 and nothing is written.
		while (rs) {
			String content = cursor.getString(cursor.getColumnIndex("chatContent"));
			if (content!= null&&content.length()!=0) {
					int idIndex = cursor.getColumnIndex(COLUMN_ARRAY[0]);
					markID = cursor.getInt(idIndex);
					break;
				}
			rs = cursor.moveToNext();

		}
		if (markID!=-1) {
			ContentValues values = new ContentValues();
			// The file column receives msgid here, or "" when msgid is null; setPhotoLook later
			// matches on this value.
			if (msgid != null) {
				values.put(COLUMN_ARRAY[7], chatContent);
				values.put(COLUMN_ARRAY[3], msgid);
			}else {
				values.put(COLUMN_ARRAY[7], chatContent);
				values.put(COLUMN_ARRAY[3], "");
			}
			values.put(COLUMN_ARRAY[8], time);
			if (isLook) {
				values.put(COLUMN_ARRAY[9], "yes");
			}else {
				values.put(COLUMN_ARRAY[9], "no");

			}
			db.update("PushPictureView", values, "_id = ?", new String[]{ ""+markID });
		}
	}
	
	
	
	/**
	 * Uses the same test as updateContent, so true means updateContent and setLook will find a row
	 * to change for this url.
	 */
	public boolean isHaveChat(String contentUrl) {
		boolean isHave = false;
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.query("PushPictureView", COLUMN_ARRAY,
				"url = ?", new String[] { contentUrl }, null, null, null);
		boolean rs = cursor.moveToFirst();
		while (rs) {
			String content = cursor.getString(cursor.getColumnIndex("chatContent"));
			if (content != null&&content.length()!=0) {
				isHave = true;
				break;
			}
			rs = cursor.moveToNext();

		}
		return isHave;
	}

	public void setLook(String contentUrl) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.query("PushPictureView", COLUMN_ARRAY,
				"url = ?", new String[] { contentUrl }, null, null, null);
		boolean rs = cursor.moveToFirst();
		int markID = -1;
		while (rs) {
			// Picks the row the same way updateContent does, so only the first url row with chat
			// content is marked "yes".
			String content = cursor.getString(cursor.getColumnIndex("chatContent"));
			if (content != null&&content.length()!=0) {
					int idIndex = cursor.getColumnIndex(COLUMN_ARRAY[0]);
					markID = cursor.getInt(idIndex);
					break;
				}
			rs = cursor.moveToNext();

		}
		if (markID!=-1) {
			ContentValues values = new ContentValues();
			values.put(COLUMN_ARRAY[9], "yes");
			db.update("PushPictureView", values, "_id = ?", new String[]{ ""+markID });
		}
	}

	/**
	 * Marks as read every row whose file column equals msgid, the value written there by
	 * updateContent or updateGroupContent.
	 */
	public void setPhotoLook(String msgid) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_ARRAY[9], "yes");
		db.update("PushPictureView", values, "file = ?", new String[]{ msgid });
	}

	/**
	 * Unlike setLook, this changes every row in the group, not only the first one with chat
	 * content.
	 */
	public void setGroupLook(String groupID) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_ARRAY[9], "yes");
		db.update("PushPictureView", values, "groupID = ?", new String[]{ groupID });
	}

	public boolean isHaveGroupChat(String GroupID) {
		boolean isHave = false;
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.query("PushPictureView", COLUMN_ARRAY,
				"groupID = ?", new String[] { GroupID }, null, null, null);
		boolean rs = cursor.moveToFirst();
		// The body breaks on its first pass, so the loop acts as a single check: true when the
		// query returns at least one row, false otherwise.
		while (rs) {
			isHave = true;
			break;
		}
		return isHave;
	}
	
	/**
	 * Overwrites file, chatContent, time and isLook on every row with this groupID, storing a null
	 * groupFileUrl as "". If no row has the groupID nothing changes, so a new group needs insert,
	 * and isHaveGroupChat tells which case applies.
	 */
	public void updateGroupContent(String groupInstanceID,String chatContent,
			String groupFileUrl,String time,boolean isLook) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		
			if (groupFileUrl!=null) {
				values.put(COLUMN_ARRAY[3], groupFileUrl);
			}else {
				values.put(COLUMN_ARRAY[3], "");
			}
			values.put(COLUMN_ARRAY[7], chatContent);
			values.put(COLUMN_ARRAY[8], time);
			if (isLook) {
				values.put(COLUMN_ARRAY[9], "yes");
			}else {
				values.put(COLUMN_ARRAY[9], "no");
				
			}
			db.update("PushPictureView", values, "groupID = ?", new String[]{ groupInstanceID });
	}
	
	

	public void updateGroupName(String groupInstanceID,String groupName) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		
			// The group name goes into the xsxm column, the same one query exposes as the student
			// name and checkNameAccordingToID returns.
			values.put(COLUMN_ARRAY[1], groupName);
			db.update("PushPictureView", values, "groupID = ?", new String[]{ groupInstanceID });
	}

	public boolean isNotReadInformation() {
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.query("PushPictureView", COLUMN_ARRAY, null, null,
				null, null, null);
		boolean rs = cursor.moveToFirst();
		while (rs) {
			String isLook = cursor.getString(cursor.getColumnIndex("isLook"));
			// Same unread test as query. Returns true at the first unread row, and false for an
			// empty table or when every row is read.
			if (isLook == null || isLook.equals("no")) {
				db.close();
				return true;
			}
			rs = cursor.moveToNext();

		}
		db.close();
		return false;
	}

	public void deleteGroup(String groupInstanceID) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("PushPictureView", "groupID = ?",
				new String[] { groupInstanceID });
		db.close();
	}
	
	public void deleteItemShow(int idItemShow) {
		SQLiteDatabase db = getWritableDatabase();
		// idItemShow is the _id that query places in each item's id.
		db.delete("PushPictureView", "_id = ?",
				new String[] { ""+idItemShow });
		db.close();
	}

	public void Delete() {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("PushPictureView", null, null);
		db.close();
	}
}
