/*
 * Persists group chat messages in the GroupLog table. Each row carries the group's groupID plus
 * the sending userID and name. query rebuilds one group's messages as GroupLogInfo objects, and
 * the status methods write strings that query later reads as booleans (non-empty means true).
 * Unlike the one-to-one log, clearing a send error targets one _id. Marking an error or deleting a
 * single message matches every row with a given time.
 */
package com.fenrilio.young.sqilte;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenrilio.young.model.ChatMessage;
import com.fenrilio.young.model.GroupLogInfo;

import java.util.ArrayList;
import java.util.List;

public class GroupLogSqlite extends MySqliteHelper {

	public GroupLogSqlite(Context context) {
		super(context);
	}

	/**
	 * 插入数据库
	 * 
	 * @param values 数据值绑定
	 */
	public void insert(ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		db.insert(TB_GroupLog, null, values);
		db.close();
	}

	/**
	 * Projection shared by query and modifySendSuccessResult; names must match the GroupLog create
	 * statement.
	 */
	static final String[] COLUMN_ARRAY = { "_id", "type", "time", "groupID", "message", "voicePath", "photoPath",
			"videoPath", "userID", "name", "voiceTime", "sendError", "voiceIsPlay", "photoUri", "isSendSuccess" };

	/**
	 * 查询数据库
	 * 
	 * @param groupID
	 * @return 列表
	 */
	public List<GroupLogInfo> query(String groupID) {
		List<GroupLogInfo> list = new ArrayList<GroupLogInfo>();
		SQLiteDatabase db = getReadableDatabase();
		// groupID is bound as an argument. An unknown group yields an empty list because
		// moveToFirst returns false.
		Cursor cursor = db.query(TB_GroupLog, COLUMN_ARRAY, "groupID = ?", new String[] { groupID }, null, null, null);
		boolean isStart = cursor.moveToFirst();
		int id, type, time, group, message, voicePath, photoPath, videoPath, userID, name, sendError, voiceTime, voiceIVSPLAY, Photo_uri, IS_SEND_SUCCESS;
		while (isStart) {
			GroupLogInfo info = new GroupLogInfo();
			id = cursor.getColumnIndex("_id");
			type = cursor.getColumnIndex("type");
			time = cursor.getColumnIndex("time");
			group = cursor.getColumnIndex("groupID");
			message = cursor.getColumnIndex("message");
			voicePath = cursor.getColumnIndex("voicePath");

			photoPath = cursor.getColumnIndex("photoPath");
			userID = cursor.getColumnIndex("userID");
			name = cursor.getColumnIndex("name");
			sendError = cursor.getColumnIndex("sendError");
			videoPath = cursor.getColumnIndex("videoPath");
			voiceTime = cursor.getColumnIndex("voiceTime");
			voiceIVSPLAY = cursor.getColumnIndex("voiceIsPlay");
			Photo_uri = cursor.getColumnIndex("photoUri");
			IS_SEND_SUCCESS = cursor.getColumnIndex("isSendSuccess");

			info.setId(cursor.getInt(id));
			// "out" becomes OUTCOMING and "in" becomes INCOMING; any other stored value leaves the
			// type unset.
			if (cursor.getString(type).equals("out"))
				info.setType(ChatMessage.Type.OUTCOMING);
			else if (cursor.getString(type).equals("in"))
				info.setType(ChatMessage.Type.INCOMING);
			info.setTime(cursor.getString(time));
			info.setGroupID(cursor.getString(group));
			info.setMessage(cursor.getString(message));
			info.setVoicePath(cursor.getString(voicePath));
			info.setPhotoPath(cursor.getString(photoPath));
			info.setUserID(cursor.getString(userID));
			info.setName(cursor.getString(name));
			info.setSendError(cursor.getString(sendError));
			info.setVideoPath(cursor.getString(videoPath));
			info.setVoiceTime(cursor.getInt(voiceTime));
			// Null or empty means not played; the "yes" written by modifyNotHear makes this true.
			String ifPlay = cursor.getString(voiceIVSPLAY);
			if (ifPlay != null && !ifPlay.equals("")) {
				info.setVoiceIsPlay(true);
			} else {
				info.setVoiceIsPlay(false);
			}
			// True only after modifySendSuccessResult has stored "Success" for the row.
			if (cursor.getString(IS_SEND_SUCCESS) != null && !cursor.getString(IS_SEND_SUCCESS).equals("")) {
				info.setSendSuccess(true);
			} else {
				info.setSendSuccess(false);
			}
			// The photo URI is read straight from the stored column.
			info.setPhotoUri(cursor.getString(Photo_uri)); // 图片详情的地址为数据库中的
			list.add(info);
			isStart = cursor.moveToNext();
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * 更新数据库中失败的状态
	 * 
	 * @param id
	 */
	public void updateError(int id) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		// Clears the error flag on a single row by _id, writing an empty string, which query
		// passes on unchanged through setSendError.
		values.put("sendError", "");
		db.update(TB_GroupLog, values, "_id = ?", new String[] { id + "" });
	}

	/**
	 * 修改数据库中的语音状态
	 * 
	 * @param id
	 */
	public void modifyNotHear(int id) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("voiceIsPlay", "yes");
		// Any non-empty value reads as played in query; "yes" is the value this class writes.
		db.update(TB_GroupLog, values, "_id = ?", new String[] { id + "" });
	}

	/**
	 * 修改数据库中图片的发送状态
	 * 
	 * @param time
	 * @param photopath
	 */
	public void modifySendSuccessResult(String time, String photopath) {
		SQLiteDatabase dbr = getReadableDatabase();
		// First pass: find the first row at this time whose photoPath equals photopath. Only that
		// row's _id is updated later, so other messages sent at the same time stay unmarked.
		Cursor cursor = dbr.query(TB_GroupLog, COLUMN_ARRAY, "time = ?", new String[] { time }, null, null, null);
		boolean isStart = cursor.moveToFirst();
		// -1 表示没有找到匹配的记录
		int ID = -1;
		while (isStart) {
			int id = cursor.getColumnIndex("_id");
			int Path = cursor.getColumnIndex("photoPath");
			String retruePath = cursor.getString(Path);
			// Rows without a photo path cannot match and are skipped.
			if (retruePath != null) {
				if (retruePath.equals(photopath)) {
					ID = cursor.getInt(id);
					break;
				}
			}
			isStart = cursor.moveToNext();
		}
		cursor.close();
		// No matching photo row means no write happens.
		if (ID == -1) {
			return;
		}

		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("isSendSuccess", "Success");
		db.update(TB_GroupLog, values, "_id = ?", new String[] { ID + "" });
	}

	/**
	 * 修改数据库中的发送状态 为发送失败
	 * 
	 * @param time
	 */
	public void modifySendErrorResult(String time) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		// Marks every row with this time as failed.
		values.put("sendError", "Error");
		db.update(TB_GroupLog, values, "time = ?", new String[] { time });
	}

	/**
	 * 删除一条群聊记录
	 * 
	 * @param time
	 */
	public void delete(String time) {
		SQLiteDatabase db = getWritableDatabase();
		// Deletes every row sharing this time string.
		db.delete(TB_GroupLog, "time = ?", new String[] { time });
	}

	/**
	 * 删除和某群聊天的全部信息
	 * 
	 * @param groupID
	 */
	public void deleteGroup(String groupID) {
		SQLiteDatabase db = getWritableDatabase();
		// Removes every message of one group.
		db.delete(TB_GroupLog, "groupID = ?", new String[] { groupID });
		db.close();
	}

	/**
	 * 删除数据表中全部数据
	 */
	public void Delete() {
		SQLiteDatabase dbw = getWritableDatabase();
		// Empties the GroupLog table.
		dbw.delete(TB_GroupLog, null, null);
		dbw.close();
	}
}
