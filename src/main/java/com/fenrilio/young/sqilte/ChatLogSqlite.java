/*
 * Persists one-to-one chat messages in the ChatLog table. query rebuilds the messages for one
 * receiveName, and querySendInfo reads the sender and receiver identity fields for one nameinfo.
 * The update, delete and modify methods mostly match rows on the time string, so they touch every
 * row with that time. The exception is modifySendSuccessResult, which narrows to one _id first.
 * Status columns hold strings that query turns into booleans: any non-empty value reads as true.
 */
package com.fenrilio.young.sqilte;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenrilio.young.model.ChatMessage;

import java.util.ArrayList;
import java.util.List;

public class ChatLogSqlite extends MySqliteHelper {

	public ChatLogSqlite(Context context) {
		super(context);
	}

	/**
	 * 插入数据库
	 * 
	 * @param values 数据值绑定
	 */
	public void insert(ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		db.insert(TB_ChatLog, null, values);
		db.close();
	}

	/**
	 * Shared projection. querySendInfo and modifySendSuccessResult reuse it even though each reads
	 * only a few of these columns.
	 */
	final String[] COLUMN_ARRAY = { "_id", "type", "time", "nameinfo", "message", "voicePath", "photoPath", "videoPath",
			"studentID", "sendID", "sendName", "receiveName", "voiceTime", "sendError", "photoUri", "voiceIsPlay",
			"isSendSuccess" };

	/**
	 * 查询数据库
	 * 
	 * @param receiveName
	 * @return 列表
	 */
	public List<ChatMessage> query(String receiveName) {
		List<ChatMessage> list = new ArrayList<ChatMessage>();
		SQLiteDatabase db = getReadableDatabase();
		// receiveName is bound as a selection argument. No orderBy is passed, so no row order is
		// requested.
		Cursor cursor = db.query(TB_ChatLog, COLUMN_ARRAY, "receiveName = ?", new String[] { receiveName }, null, null, null);
		boolean isStart = cursor.moveToFirst();
		// Column indexes are looked up by name inside the loop, so the order of COLUMN_ARRAY does
		// not matter.
		int id, type, time, message, voicePath, sendError, photoPath, videoPath, voiceTime, photoUri, voisePlay, isSendSuccss;
		while (isStart) {
			ChatMessage chairMessage = new ChatMessage();
			id = cursor.getColumnIndex("_id");
			type = cursor.getColumnIndex("type");
			time = cursor.getColumnIndex("time");
			message = cursor.getColumnIndex("message");
			voicePath = cursor.getColumnIndex("voicePath");
			sendError = cursor.getColumnIndex("sendError");
			photoPath = cursor.getColumnIndex("photoPath");
			videoPath = cursor.getColumnIndex("videoPath");
			voiceTime = cursor.getColumnIndex("voiceTime");
			photoUri = cursor.getColumnIndex("photoUri");
			voisePlay = cursor.getColumnIndex("voiceIsPlay");
			isSendSuccss = cursor.getColumnIndex("isSendSuccess");
			// Stored type "out" maps to OUTCOMING and "in" maps to INCOMING. Any other string
			// leaves the message's type unset.
			if (cursor.getString(type).equals("out"))
				chairMessage.setType(ChatMessage.Type.OUTCOMING);
			else if (cursor.getString(type).equals("in"))
				chairMessage.setType(ChatMessage.Type.INCOMING);
			chairMessage.setId(cursor.getInt(id));
			chairMessage.setDate(cursor.getString(time));
			chairMessage.setMsg(cursor.getString(message));
			chairMessage.setVoicePath(cursor.getString(voicePath));
			chairMessage.setSendError(cursor.getString(sendError));
			chairMessage.setPhotoPath(cursor.getString(photoPath));
			chairMessage.setVideoPath(cursor.getString(videoPath));
			chairMessage.setVoiceTime(cursor.getInt(voiceTime));
			chairMessage.setPhotoUri(cursor.getString(photoUri));
			// voiceIsPlay is null or empty until modifyNotHear writes "yes"; only a non-empty
			// value yields true.
			if (cursor.getString(voisePlay) != null && !cursor.getString(voisePlay).equals("")) {
				chairMessage.setVoiceIsPlay(true);
			} else {
				chairMessage.setVoiceIsPlay(false);
			}
			// isSendSuccess stays null until modifySendSuccessResult writes "Success", which makes
			// this true.
			if (cursor.getString(isSendSuccss) != null && !cursor.getString(isSendSuccss).equals("")) {
				chairMessage.setSendSuccess(true);
			} else {
				chairMessage.setSendSuccess(false);
			}
			list.add(chairMessage);
			isStart = cursor.moveToNext();
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * 查询数据库发送的人的相关id等
	 * 
	 * @param nameinfo
	 * @return 发送信息
	 */
	public ChatMessage querySendInfo(String nameinfo) {
		ChatMessage chairMessage = new ChatMessage();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TB_ChatLog, COLUMN_ARRAY, "nameinfo = ?", new String[] { nameinfo }, null, null, null);
		boolean isStart = cursor.moveToFirst();
		int studentid, sendID, sendName, receiveName;
		// Every matching row overwrites the same four fields, so the result holds the values of
		// the last row visited. With no match, a ChatMessage with those fields unset is returned.
		while (isStart) {
			studentid = cursor.getColumnIndex("studentID");
			sendID = cursor.getColumnIndex("sendID");
			sendName = cursor.getColumnIndex("sendName");
			receiveName = cursor.getColumnIndex("receiveName");
			chairMessage.setStudentID(cursor.getString(studentid));
			chairMessage.setSendID(cursor.getString(sendID));
			chairMessage.setSendName(cursor.getString(sendName));
			chairMessage.setReveiceName(cursor.getString(receiveName));
			isStart = cursor.moveToNext();
		}
		cursor.close();
		db.close();
		return chairMessage;
	}

	/**
	 * 清除数据库中的发送失败状态
	 * 
	 * @param time
	 */
	public void update(String time) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		// Clearing writes an empty string rather than null, and matches every row with the given
		// time.
		values.put("sendError", "");
		db.update(TB_ChatLog, values, "time = ?", new String[] { time });
	}

	/**
	 * 删除一条聊天记录
	 * 
	 * @param time
	 */
	public void delete(String time) {
		SQLiteDatabase db = getWritableDatabase();
		// Removes every row whose time equals the argument, not a single _id.
		db.delete(TB_ChatLog, "time = ?", new String[] { time });
	}

	/**
	 * 修改数据库中图片的发送状态
	 * 
	 * @param time
	 * @param photopath
	 */
	public void modifySendSuccessResult(String time, String photopath) {
		// Works in two steps: first find the _id of the first row at this time whose photoPath
		// equals photopath, then update only that row. Example: rows at time T with photoPath
		// a.jpg and b.jpg; passing b.jpg marks only the second row.
		SQLiteDatabase dbr = getReadableDatabase();
		Cursor cursor = dbr.query(TB_ChatLog, COLUMN_ARRAY, "time = ?", new String[] { time }, null, null, null);
		boolean isStart = cursor.moveToFirst();
		// -1 表示没有找到匹配的记录
		int ID = -1;
		while (isStart) {
			int id = cursor.getColumnIndex("_id");
			int Path = cursor.getColumnIndex("photoPath");
			String retruePath = cursor.getString(Path);
			// Rows with a null photoPath, such as text messages, are skipped.
			if (retruePath != null) {
				if (retruePath.equals(photopath)) {
					ID = cursor.getInt(id);
					break;
				}
			}
			isStart = cursor.moveToNext();
		}
		cursor.close();
		// With no matching row, nothing is written.
		if (ID == -1) {
			return;
		}

		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("isSendSuccess", "Success");
		// The int key is turned into a string for the selection argument.
		db.update(TB_ChatLog, values, "_id = ?", new String[] { ID + "" });
	}

	/**
	 * 修改数据库中的发送状态 为发送失败
	 * 
	 * @param time
	 */
	public void modifySendErrorResult(String time) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		// Sets "Error" on every row with this time; update(time) clears it back to an empty
		// string.
		values.put("sendError", "Error");
		db.update(TB_ChatLog, values, "time = ?", new String[] { time });
	}

	/**
	 * 修改数据库中的语音状态
	 * 
	 * @param id
	 */
	public void modifyNotHear(int id) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		// "yes" is non-empty, so query reports voiceIsPlay as true for this row afterwards.
		values.put("voiceIsPlay", "yes");
		db.update(TB_ChatLog, values, "_id = ?", new String[] { id + "" });
	}

	/**
	 * 删除和某人聊天的全部信息
	 * 
	 * @param receiveName
	 */
	public void deleteContactAllInfo(String receiveName) {
		SQLiteDatabase db = getWritableDatabase();
		// Removes the whole conversation with receiveName.
		db.delete(TB_ChatLog, "receiveName = ?", new String[] { receiveName });
		db.close();
	}

	/**
	 * 删除数据表中全部数据
	 */
	public void Delete() {
		SQLiteDatabase dbw = getWritableDatabase();
		// Empties the ChatLog table.
		dbw.delete(TB_ChatLog, null, null);
		dbw.close();
	}

}
