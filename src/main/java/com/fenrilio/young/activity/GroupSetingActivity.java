/*
 * Group settings screen whose visible options depend on the user's role in
 * GroupChatActivity.jurisd. Row clicks open the members, invite, administrator, rename and
 * transfer screens. Clearing chat history deletes the local log after a confirmation. The bottom
 * button either deletes the group (owner) or leaves it (everyone else): each path asks for
 * confirmation, sends a request on a worker thread, turns the reply into an integer code with
 * Tool.analysisData, and hands that code to its own Handler. On code 0, deleteOrExitGroup removes
 * the group's rows from two local SQLite stores, and the group list screen is opened.
 */
package com.fenrilio.young.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrilio.young.R;
import com.fenrilio.young.model.MailListInfo;
import com.fenrilio.young.network.TCPNewSendAndReceive;
import com.fenrilio.young.sqilte.GroupLogSqlite;
import com.fenrilio.young.sqilte.PushPictureViewSqlite;
import com.fenrilio.young.tool.BaseActivity;
import com.fenrilio.young.tool.Tool;

import java.util.HashMap;

/**
 * @description 群设置第一级
 */
public class GroupSetingActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_top_return;// 返回
	private TextView tv_group_members;// 群成员
	private TextView tv_invitation;// 邀请好友
	private TextView tv_administrators;// 管理员管理
	private TextView tv_modified_group_name;// 修改群名称
	private TextView tv_clear_chat_record;// 清除聊天记录
	private TextView tv_give_group;// 移交群主
	private Button btn_detele_group;// 删除此群并退出/退出群聊
	/**
	 * Companion views that are hidden together with the matching option rows.
	 */
	private View tv_invitation_view;
	private View tv_administrators_view;
	private View tv_modified_group_name_view;
	private View tv_give_group_view;
	/**
	 * Used by deleteOrExitGroup to drop the group's chat log once the server confirms deletion or
	 * exit.
	 */
	private GroupLogSqlite logSqlite = new GroupLogSqlite(this);

	private Context ctx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_seting);
		AppManager.getInstance().addActivity(this);
		ctx = this;
		initView();
	}

	private void initView() {
		tv_top_return = (TextView) findViewById(R.id.tv_top_return);
		tv_group_members = (TextView) findViewById(R.id.tv_group_members);
		tv_invitation = (TextView) findViewById(R.id.tv_invitation);
		tv_administrators = (TextView) findViewById(R.id.tv_administrators);
		tv_modified_group_name = (TextView) findViewById(R.id.tv_modified_group_name);
		tv_clear_chat_record = (TextView) findViewById(R.id.tv_clear_chat_record);
		btn_detele_group = (Button) findViewById(R.id.btn_detele_group);
		tv_give_group = (TextView) findViewById(R.id.tv_give_group);

		tv_invitation_view = (View) findViewById(R.id.tv_invitation_view);
		tv_administrators_view = (View) findViewById(R.id.tv_administrators_view);
		tv_modified_group_name_view = (View) findViewById(R.id.tv_modified_group_name_view);
		tv_give_group_view = (View) findViewById(R.id.tv_give_group_view);

		tv_top_return.setOnClickListener(this);
		tv_group_members.setOnClickListener(this);
		tv_invitation.setOnClickListener(this);
		tv_administrators.setOnClickListener(this);
		tv_modified_group_name.setOnClickListener(this);
		tv_clear_chat_record.setOnClickListener(this);
		btn_detele_group.setOnClickListener(this);
		tv_give_group.setOnClickListener(this);
		// 如果不是群主和管理员则：不能邀请好友，不能管理员管理，不能修改群名称
		// 如果不是群主则：不能移交群主，只能退出群聊
		// 如果是群主：删除群聊
		if (GroupChatActivity.jurisd == null) {// 无权限信息，按普通群员处理
			tv_invitation.setVisibility(View.GONE);
			tv_administrators.setVisibility(View.GONE);
			tv_modified_group_name.setVisibility(View.GONE);

			// Non-owners see the leave-group label. The click handler checks jurisd again to pick
			// the action.
			btn_detele_group.setText("退出群");
			tv_give_group.setVisibility(View.GONE);
			tv_invitation_view.setVisibility(View.GONE);
			tv_administrators_view.setVisibility(View.GONE);
			tv_modified_group_name_view.setVisibility(View.GONE);
			tv_give_group_view.setVisibility(View.GONE);
		} else if (GroupChatActivity.jurisd == MailListInfo.jurisdictionenum.Common) {// 普通权限普通群员
			tv_invitation.setVisibility(View.GONE);
			tv_administrators.setVisibility(View.GONE);
			tv_modified_group_name.setVisibility(View.GONE);

			btn_detele_group.setText("退出群");
			tv_give_group.setVisibility(View.GONE);
			tv_invitation_view.setVisibility(View.GONE);
			tv_administrators_view.setVisibility(View.GONE);
			tv_modified_group_name_view.setVisibility(View.GONE);
			tv_give_group_view.setVisibility(View.GONE);
		} else if (GroupChatActivity.jurisd == MailListInfo.jurisdictionenum.Administrators) {// 普通权限管理员
			tv_administrators.setVisibility(View.GONE);

			btn_detele_group.setText("退出群");
			tv_give_group.setVisibility(View.GONE);
			tv_administrators_view.setVisibility(View.GONE);
			tv_give_group_view.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_top_return:// 返回
			Intent intent = new Intent(ctx, GroupChatActivity.class);
			// Returns to the chat screen with the extra "return" set to true.
			intent.putExtra("return", true);
			startActivity(intent);
			break;
		case R.id.tv_group_members:// 群成员
			startActivity(new Intent(ctx, GroupMembersActivity.class));
			break;
		case R.id.tv_invitation:// 邀请好友
			Intent i = new Intent(ctx, ChoiceMaillistActivity.class);
			// Tags the request with this screen's name under the key "choice".
			i.putExtra("choice", "GroupSetingActivity");
			startActivity(i);
			break;
		case R.id.tv_administrators:// 管理员管理
			startActivity(new Intent(ctx, AdministratorsActivity.class));
			break;
		case R.id.tv_modified_group_name:// 修改群名称
			startActivity(new Intent(ctx, ModifiedGroupNameActivity.class));
			break;
		case R.id.tv_clear_chat_record:// 清除聊天记录

			// The dialog cannot be dismissed by back or an outside tap, so the user must pick
			// confirm or cancel.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			builder.setTitle("确定清除本群所有聊天记录？");

			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Clears only the local log keyed by tempGroupID. No request is sent to the
					// server.
					GroupLogSqlite logSqlite = new GroupLogSqlite(ctx);
					logSqlite.deleteGroup(GroupChatActivity.tempGroupID);
					Toast.makeText(ctx, "清除成功", Toast.LENGTH_SHORT).show();
				}
			});
			builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			builder.show();
			break;
		case R.id.btn_detele_group:// 删除此群并退出/退出群聊
			// Only Main deletes the group. Any other role, including null, takes the exit path.
			if (GroupChatActivity.jurisd == MailListInfo.jurisdictionenum.Main) {// 群主
				deteleGroup();
			} else {// 退出群
				exitGroup();
			}
			break;
		case R.id.tv_give_group:// 移交群主
			startActivity(new Intent(ctx, GiveGroupActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Asks for confirmation, then runs DeleteGroup on a worker thread. Cancelling does nothing.
	 */
	private void deteleGroup() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				GroupSetingActivity.this);
		builder.setCancelable(false);
		builder.setTitle("删除群后你将失去和群友的联系，是否删除群？");

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				new Thread(new DeleteGroup()).start();
			}
		});
		builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.show();
	}

	/**
	 * Asks for confirmation, then runs ExitGroup on a worker thread. Cancelling does nothing.
	 */
	private void exitGroup() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				GroupSetingActivity.this);
		builder.setCancelable(false);
		builder.setTitle("退出群后你将失去和群友的联系，是否退出群？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				new Thread(new ExitGroup()).start();
			}
		});
		builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.show();
	}

	/**
	 * Sends the delete request with the group id and name taken from GroupChatActivity's static
	 * fields. If no reply arrives, it posts 1000 instead of a parsed code.
	 */
	class DeleteGroup implements Runnable {

		@Override
		public void run() {
			Message msg = mHandler.obtainMessage();
			HashMap<String, String> hashmap = new HashMap<String, String>();
			hashmap.put("mk", "52");
			hashmap.put("xsid", GroupChatActivity.xsid);
			hashmap.put("xsxm", GroupChatActivity.xsxm);
			hashmap.put("gid", GroupChatActivity.tempGroupID);
			hashmap.put("gname", GroupChatActivity.tempGroupName);
			hashmap.put("bs", AppManager.getDate());

			String receiverMessage = null;
			try {
				receiverMessage = TCPNewSendAndReceive.SendAndReceive(hashmap);
			} catch (Exception e) {
				// 发送和接收消息错误
				e.printStackTrace();
			}

			if (receiverMessage != null) {
				// The handler casts this value to Integer, so Tool.analysisData must return an
				// Integer here.
				msg.obj = Tool.analysisData(receiverMessage);
			} else {
				msg.obj = 1000;
			}
			msg.sendToTarget();
		}
	}

	final Handler mHandler = new Handler() {
		// Create handleMessage function
		public void handleMessage(Message msg) {
			if (msg.obj == null) {
				Toast.makeText(ctx, "返回数据为空，请重试", Toast.LENGTH_SHORT).show();
			} else {
				// 0 means success. Any other code, 1000 included, ends in the generic error toast.
				int informationModel = (Integer) msg.obj;
				if (informationModel == 0) {
					try {
						// A failure is retried once. If the second call also throws, the exception
						// propagates out of handleMessage.
						deleteOrExitGroup();
					} catch (Exception e) {
						// 失败时再试一次
						deleteOrExitGroup();
					}
					Toast.makeText(ctx, "已删除", Toast.LENGTH_SHORT).show();
					// After success the user is sent to the group list, because this group no
					// longer exists for them.
					Intent intent1 = new Intent(ctx, GroupListActivity.class);
					startActivity(intent1);
				} else {
					Toast.makeText(ctx, "错误，请重试", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * Sends the leave request, including "type" set to "1", and reports 1000 when no reply arrives
	 * and 1001 when building the parameters throws.
	 */
	class ExitGroup implements Runnable {

		@Override
		public void run() {
			// Uses the exit handler, so its messages are kept apart from the delete handler's.
			Message msg = mExitGroupHandler.obtainMessage();
			HashMap<String, String> hashmap = new HashMap<String, String>();
			String receiverMessage = null;
			try {
				hashmap.put("mk", "53");
				hashmap.put("xsid", GroupChatActivity.xsid);
				hashmap.put("xsxm", GroupChatActivity.xsxm);
				hashmap.put("gname", GroupChatActivity.tempGroupName);
				hashmap.put("gid", GroupChatActivity.tempGroupID);
				hashmap.put("type", "1");
				hashmap.put("bs", AppManager.getDate());
			} catch (Exception e) {
				// 参数发送失败
				msg.obj = 1001;
				msg.sendToTarget();
			}

			try {
				receiverMessage = TCPNewSendAndReceive.SendAndReceive(hashmap);
			} catch (Exception e) {
				// 发送和接收消息错误
			}

			// The exception from SendAndReceive is swallowed above, so a failed exchange also ends
			// as 1000.
			if (receiverMessage != null) {
				msg.obj = Tool.analysisData(receiverMessage);
			} else {
				msg.obj = 1000;
			}
			msg.sendToTarget();
		}
	}

	/**
	 * Handles 0 as success, 1000 as a request error and 1001 as a data error. Any other code shows
	 * nothing.
	 */
	final Handler mExitGroupHandler = new Handler() {
		// Create handleMessage function
		public void handleMessage(Message msg) {
			if (msg.obj == null) {
				Toast.makeText(ctx, "失败，请重试", Toast.LENGTH_SHORT).show();
			} else {

				int infoStyle = (Integer) msg.obj;

				if (infoStyle == 0) {
					try {
						// The same single retry as on the delete path: a second failure is not
						// caught.
						deleteOrExitGroup();
					} catch (Exception e) {
						// 失败时再试一次
						deleteOrExitGroup();
					}
					Toast.makeText(ctx, "退出成功", Toast.LENGTH_SHORT).show();
					Intent intent1 = new Intent(ctx, GroupListActivity.class);
					startActivity(intent1);
				} else if (infoStyle == 1000) {
					Toast.makeText(ctx, "请求错误，请重试", Toast.LENGTH_SHORT).show();
				} else if (infoStyle == 1001) {
					Toast.makeText(ctx, "数据错误，请重新进入", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	};

	/**
	 * 删除/退出群组聊天
	 */
	private void deleteOrExitGroup() {
		// Removes the group's rows from the picture store first and then from the chat log. If the
		// first step throws, the log is left untouched, and the caller's retry repeats both steps.
		PushPictureViewSqlite pushPictureViewSqlite = new PushPictureViewSqlite(
				ctx);
		pushPictureViewSqlite.deleteGroup(GroupChatActivity.tempGroupID);
		logSqlite.deleteGroup(GroupChatActivity.tempGroupID);
	}
}
