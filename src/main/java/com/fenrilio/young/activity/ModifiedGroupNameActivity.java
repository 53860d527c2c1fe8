/*
 * Edits the current group's name, starting from GroupChatActivity.tempGroupName, and sends the new
 * name to the server. On Complete the text is checked for being empty, too long or unchanged, then
 * a confirm dialog starts ModifyGroupName on a new thread. That thread sends the request over TCP
 * and posts the parsed result to mHandler on the main thread. On result 0 the handler updates
 * tempGroupName and the local SQLite table, broadcasts the new name and opens GroupSetingActivity.
 * Return opens GroupSetingActivity directly.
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
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrilio.young.R;
import com.fenrilio.young.network.TCPNewSendAndReceive;
import com.fenrilio.young.sqilte.PushPictureViewSqlite;
import com.fenrilio.young.tool.BaseActivity;
import com.fenrilio.young.tool.Tool;

import java.util.HashMap;

/**
 * 修改群名的界面
 */

public class ModifiedGroupNameActivity extends BaseActivity implements OnClickListener {
	private TextView tv_top_return, tv_complete;
	private EditText et_group_name;
	private Context ctx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_modified_group_name);
		AppManager.getInstance().addActivity(this);

		ctx = this;

		initView();
	}

	private void initView() {
		tv_top_return = (TextView) findViewById(R.id.tv_top_return);
		tv_complete = (TextView) findViewById(R.id.tv_complete);
		et_group_name = (EditText) findViewById(R.id.et_group_name);

		tv_top_return.setOnClickListener(this);
		tv_complete.setOnClickListener(this);

		et_group_name.setText(GroupChatActivity.tempGroupName);
		// Puts the cursor at the end of the prefilled name. tempGroupName must not be null here,
		// or this line throws.
		et_group_name.setSelection(GroupChatActivity.tempGroupName.length());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_top_return:// 返回，跳转到GroupSetingActivity页面
			Intent intent = new Intent(ctx, GroupSetingActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_complete:// 完成，并提交修改

			// 判断是否为空，长度和是否有修改
			if (!et_group_name.getText().toString().equals("") && !et_group_name.getText().toString().equals(" ")) {

				// Only "" and a single space count as empty, so other whitespace-only names pass.
				// A 16-character name passes; 17 or more characters are rejected.
				if (et_group_name.getText().length() > 16) {
					Toast.makeText(ctx, "群名过长，不能超过15个字符", Toast.LENGTH_SHORT).show();
				} else {
					// 判断是否有修改
					if (et_group_name.getText().toString().equals(GroupChatActivity.tempGroupName)) {
						Toast.makeText(ctx, "相同群名不必修改", Toast.LENGTH_SHORT).show();
					} else {
						// 修改对话框，确认是否修改，远程数据修改，成功即本地数据库修改
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						// Not cancelable, so the dialog closes only through one of its two
						// buttons.
						builder.setCancelable(false);
						builder.setTitle("是否修改群名？");
						// The request runs on a new thread because the TCP call blocks; its result
						// comes back through mHandler.
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 进行修改群名
								new Thread(new ModifyGroupName()).start();
							}
						});
						builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						builder.show();
					}
				}
			} else {
				Toast.makeText(ctx, "群名不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	// 发送群名到服务器进行修改
	class ModifyGroupName implements Runnable {

		@Override
		public void run() {
			// Obtained from mHandler, so sendToTarget delivers it to handleMessage on the main
			// thread.
			Message msg = mHandler.obtainMessage();
			HashMap<String, String> data = new HashMap<String, String>();
			// Sends fixed mk and type values along with the new name, the group id and the user's
			// id and name. The id and name appear twice, under xsid/xsxm and uxsid/uxsxm.
			data.put("mk", "51");
			data.put("xsid", GroupChatActivity.xsid);
			data.put("xsxm", GroupChatActivity.xsxm);
			data.put("gname", et_group_name.getText().toString());
			data.put("gid", GroupChatActivity.tempGroupID);
			data.put("uxsid", GroupChatActivity.xsid);
			data.put("uxsxm", GroupChatActivity.xsxm);
			data.put("type", "0");
			data.put("bs", AppManager.getDate());
			String value = null;
			try {
				value = TCPNewSendAndReceive.SendAndReceive(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A failed exchange leaves value null and posts 1000, which the handler's else branch
			// reports as an error. Otherwise the result of Tool.analysisData is posted.
			if (value != null) {
				msg.obj = Tool.analysisData(value);
			} else {
				msg.obj = 1000;
			}

			msg.sendToTarget();
		}

	}

	final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A null result lands here. Any non-null obj must be an Integer, or the cast below
			// throws ClassCastException.
			if (msg.obj == null) {
				Toast.makeText(ctx, "返回数据为空，请重试", Toast.LENGTH_SHORT).show();
			} else if ((Integer) msg.obj == 0) {
				// 修改sqlite数据库

				PushPictureViewSqlite groupSqlite = new PushPictureViewSqlite(ctx);
				Toast.makeText(ctx, "修改成功", Toast.LENGTH_SHORT).show();
				try {

					String changeGnameName = et_group_name.getText().toString();

					// Local copy is updated only after the server reports success; the group chat
					// reopens (return=true) with tempGroupName.
					GroupChatActivity.tempGroupName = changeGnameName;
					groupSqlite.updateGroupName(GroupChatActivity.tempGroupID, et_group_name.getText().toString());

					// Broadcasts under the group chat's action name, with the new name in the
					// GroupName extra.
					Intent intent = new Intent("com.fenrilio.young.activity.GroupChatActivity");
					intent.putExtra("GroupName", et_group_name.getText().toString());

					sendBroadcast(intent);// 向GroupChatActivity发送广播

				} catch (Exception e) {
					// On any exception in the block above, the local update runs again, without
					// the broadcast.
					groupSqlite.updateGroupName(GroupChatActivity.tempGroupID, et_group_name.getText().toString());
				}
				// Success, including the fallback path, ends by opening GroupSetingActivity;
				// errors stay on this screen.
				Intent intent = new Intent(ctx, GroupSetingActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(ctx, "修改错误，请重试", Toast.LENGTH_SHORT).show();
			}

		}
	};

}
