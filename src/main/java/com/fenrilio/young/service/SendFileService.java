/*
 * Uploads one file over TCP and then records it as a chat or group message. Binding starts the
 * work: onBind copies the sender, receiver, path and time from the intent, then uploads to
 * MainActivity.tcpIP on uploadFilePort. ReturnListener gets the server reply. On success it starts
 * a thread that sends a message request ("mk" 60 for a single chat, 59 for a group) through
 * TCPNewSendAndReceive. Each outcome updates the sqlite row keyed by time and broadcasts a refresh
 * to the matching activity, and "choice" decides which one. A partial wake lock held from onCreate
 * to onDestroy keeps the CPU running meanwhile.
 */
package com.fenrilio.young.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

import com.fenrilio.young.activity.AppManager;
import com.fenrilio.young.activity.GroupChatActivity;
import com.fenrilio.young.activity.MainActivity;
import com.fenrilio.young.network.TCPNewSendAndReceive;
import com.fenrilio.young.network.TcpUploadFile;
import com.fenrilio.young.sqilte.ChatLogSqlite;
import com.fenrilio.young.sqilte.GroupLogSqlite;
import com.fenrilio.young.tool.Tool;

import java.io.File;
import java.util.HashMap;

public class SendFileService extends Service {

	private String choice;
	private String filePath;
	private String time;

	private String sendId;
	private String sendName;
	private String receiveId;
	private String receiveName;
	// The group chat clears its temp fields when it reopens, before the upload ends.
	private String groupID;
	private String groupName;

	private ChatLogSqlite chatSqlite = new ChatLogSqlite(SendFileService.this);
	private GroupLogSqlite groupChatSqlite = new GroupLogSqlite(
			SendFileService.this);

	private PowerManager pm;
	private PowerManager.WakeLock wakeLock;

	public class MyBinder extends Binder {
		public SendFileService getService() {
			return SendFileService.this; // 返回本地服务
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// These fields are overwritten on every bind, and the listener and worker threads read
		// them later, so they always describe the most recent bind.
		choice = arg0.getStringExtra("choice");
		filePath = arg0.getStringExtra("filePath");
		time = arg0.getStringExtra("time");
		sendId = arg0.getStringExtra("sendId");
		sendName = arg0.getStringExtra("sendName");
		receiveId = arg0.getStringExtra("receiveId");
		receiveName = arg0.getStringExtra("receiveName");
		// Read from the activity's statics at bind time; the worker threads use only these copies.
		groupID = GroupChatActivity.tempGroupID;
		groupName = GroupChatActivity.tempGroupName;
		System.out.println("Service发送图片");
		try {
			File file = new File(filePath);
			// If the file is missing, nothing is uploaded and no callback fires, so the sqlite row
			// is neither marked sent nor marked failed.
			if (file.exists()) {
				TcpUploadFile tu = new TcpUploadFile();
				tu.setReturnListener(new ReturnListener());
				try {
					tu.clientSend(MainActivity.tcpIP,
							MainActivity.uploadFilePort, file);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The upload is a side effect of binding; clients get no binder back.
		return null;
	}

	@Override
	public void onCreate() {
		// A partial wake lock keeps the CPU running with the screen off until onDestroy releases
		// it.
		pm = (PowerManager) this.getSystemService(POWER_SERVICE);
        //创建一个wakelock对象
        wakeLock = this.pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CPUKeepRunning");
        //申请设备电源锁
        wakeLock.acquire();
	}

	class ReturnListener implements TcpUploadFile.ServiceReturnListener {

		@Override
		public void onReturn(String message) {
			String abc = message.length() >= 6 ? message.substring(0, 6) : message;
			// The reply must be "result" followed by a code: "result0" yields "0", which is
			// success. Any other code, or a reply without the prefix, is treated as a failure.
			if (message.startsWith("result")) {
				message = message.substring(6);
				if (message.equals("0")) {// 如果图片上传成功
					// A choice other than these two names leaves the message status untouched.
					if (choice.equals("ChatActivity")) {
						// The request blocks on network I/O, so it runs on its own thread.
						new Thread(new ChatSendPhoto()).start();
					} else if (choice.equals("GroupChatActivity")) {
						new Thread(new GroupSendPhoto()).start();
					}
				} else {// 上传失败、修改sqlite中发送结果
					if (choice.equals("ChatActivity")) {
						chatSendError();
					} else if (choice.equals("GroupChatActivity")) {
						groupChatSendError();
					}
				}
			} else {// 上传失败、修改sqlite中发送结果
				if (choice.equals("ChatActivity")) {
					chatSendError();
				} else if (choice.equals("GroupChatActivity")) {
					groupChatSendError();
				}
			}
		}
	}

	class GroupSendPhoto implements Runnable {

		@Override
		public void run() {
			try {
				String serReturn = null;
				HashMap<String, String> parm = new HashMap<String, String>();
				parm.put("mk", "59");
				parm.put("xsid", GroupChatActivity.xsid);
				parm.put("xsxm", GroupChatActivity.xsxm);
				parm.put("type", "1");
				parm.put("ms", "");
				// For "/x/y/123.jpg", type1 becomes "jpg" and url becomes "123", the name without
				// its extension.
				String type = filePath.substring(filePath.lastIndexOf(".") + 1,
						filePath.length());
				parm.put("type1", type);
				type = filePath.substring(filePath.lastIndexOf("/") + 1,
						filePath.lastIndexOf("."));
				parm.put("url", type);
				parm.put("bs", AppManager.getDate());
				parm.put("gid", groupID);
				parm.put("gname", groupName);

				try {
					serReturn = TCPNewSendAndReceive.SendAndReceive(parm);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (serReturn != null) {
					// Only an analysisData result of 0 counts as accepted by the server; anything
					// else marks the send as failed.
					if (Tool.analysisData(serReturn) == 0) {
						// 修改sqlite中发送结果
						groupChatSqlite.modifySendSuccessResult(time, filePath);
						Intent intent = new Intent(
								"com.fenrilio.young.activity.GroupChatActivity");
						intent.putExtra("GroupChatActivity", "GroupNewMessage");
						intent.putExtra("groupID", groupID);
						sendBroadcast(intent);
					} else {
						groupChatSendError();
					}
				} else {
					groupChatSendError();
				}
			} catch (Exception e) {
				e.printStackTrace();
				groupChatSendError();
			}
		}

	}

	// 单聊发送图片线程
	class ChatSendPhoto implements Runnable {

		@Override
		public void run() {
			try {
				String serReturn = null;
				HashMap<String, String> parm = new HashMap<String, String>();
				parm.put("mk", "60");
				parm.put("id", sendId);
				parm.put("name", sendName);
				parm.put("bs", AppManager.getDate());
				parm.put("toid", receiveId);
				parm.put("toname", receiveName);
				parm.put("im", "0");
				String type = filePath.substring(filePath.lastIndexOf(".") + 1,
						filePath.length());
				parm.put("type", type);
				// For a path with no "." this second substring gets an end index of -1 and throws.
				// The outer catch then marks the send as failed.
				type = filePath.substring(filePath.lastIndexOf("/") + 1,
						filePath.lastIndexOf("."));
				parm.put("fileid", type);

				try {
					serReturn = TCPNewSendAndReceive.SendAndReceive(parm);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (serReturn != null) {
					if (Tool.analysisData(serReturn) == 0) {
						// 修改sqlite中发送结果
						chatSqlite.modifySendSuccessResult(time, filePath);
						Intent intent = new Intent(
								"com.fenrilio.young.activity.ChatActivity");
						intent.putExtra("ChatActivity", "NewMessage");
						intent.putExtra("Fid", receiveId);
						// Only the success broadcast carries "OUT"; chatSendError sends the same
						// refresh without it.
						intent.putExtra("OUT", "OUT");
						sendBroadcast(intent);
						System.out.println("发送图片成功");
					} else {
						chatSendError();
					}
				} else {
					chatSendError();
				}
			} catch (Exception e) {
				e.printStackTrace();
				chatSendError();
			}
		}
	}

	private void chatSendError() {
		// Flags the message stored under this time as failed, then asks ChatActivity to refresh
		// the conversation with receiveId.
		chatSqlite.modifySendErrorResult(time);
		Intent intent = new Intent("com.fenrilio.young.activity.ChatActivity");
		intent.putExtra("ChatActivity", "NewMessage");
		intent.putExtra("Fid", receiveId);
		sendBroadcast(intent);
	}

	private void groupChatSendError() {
		groupChatSqlite.modifySendErrorResult(time);
		Intent intent = new Intent("com.fenrilio.young.activity.GroupChatActivity");
		intent.putExtra("GroupChatActivity", "GroupNewMessage");
		intent.putExtra("groupID", groupID);
		sendBroadcast(intent);
	}

	// Service被绑定后，可调用Service中的方法。
	public void MyMethod() {
		System.out.println("BindService-->MyMethod()");
	}

	public void onDestroy() {
		System.out.println("发送结束");
		// Pairs with the acquire in onCreate.
		wakeLock.release();
		super.onDestroy();
	}
}
