/*
 * Lets the group owner give a member the administrator role or take it away. onCreate starts a
 * GetMembers thread, which sends a request over TCP, parses the XML reply with
 * GroupMembersAnalysis and posts the list to mMembersHandler; that handler drops the owner and
 * refreshes the list. Tapping a row stores its position in clickItem and paints it red. The
 * complete button asks for confirmation and then starts SetAdministrators, whose reply code
 * reaches mHandler, and a 0 reply reloads the members so the administrator label updates. The
 * group id, student id and name come from static fields of GroupChatActivity, so those must be set
 * before this screen opens.
 */
package com.fenrilio.young.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrilio.young.R;
import com.fenrilio.young.analysis.GroupMembersAnalysis;
import com.fenrilio.young.model.MailListInfo;
import com.fenrilio.young.network.TCPNewSendAndReceive;
import com.fenrilio.young.tool.BaseActivity;
import com.fenrilio.young.tool.Tool;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 管理员管理：群主把群成员设为管理员或取消管理员
 */
public class AdministratorsActivity extends BaseActivity implements View.OnClickListener {

	private Context ctx;
	private TextView tv_top_return;// 返回键
	private TextView tv_complete;// 完成
	private ListView lv_group_members;// 群成员
	private MembersAdapter membersAdapter = new MembersAdapter();
	private List<MailListInfo> mList = new ArrayList<MailListInfo>();// 群成员（不含群主）
	/** 10000 表示没有选中群成员 */
	private int clickItem = 10000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_administrators);
		AppManager.getInstance().addActivity(this);
		ctx = this;
		tv_top_return = (TextView) findViewById(R.id.tv_top_return);
		tv_complete = (TextView) findViewById(R.id.tv_complete);
		lv_group_members = (ListView) findViewById(R.id.lv_group_members);
		tv_top_return.setOnClickListener(this);
		tv_complete.setOnClickListener(this);
		lv_group_members.setAdapter(membersAdapter);
		lv_group_members.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// notifyDataSetChanged makes getView repaint every visible row, so the previous
				// selection turns white again and this row turns red.
				clickItem = position;
				membersAdapter.notifyDataSetChanged();
			}
		});
		new Thread(new GetMembers()).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_top_return:
			// Returns by starting GroupSetingActivity instead of calling finish, so this activity
			// stays on the back stack.
			startActivity(new Intent(ctx, GroupSetingActivity.class));
			break;
		case R.id.tv_complete:
			if (clickItem == 10000) {
				Toast.makeText(ctx, "请选择群成员", Toast.LENGTH_SHORT).show();
				break;
			}
			// clickItem is an index into the current mList; the member and its role are captured
			// as finals so the dialog callback can use them later.
			final MailListInfo info = mList.get(clickItem);
			// A member already marked Administrators gets type "1" (remove the role) in the
			// positive button; any other member gets "0" (grant the role).
			final boolean isAdministrators = info.getJurisd() == MailListInfo.jurisdictionenum.Administrators;
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(ctx);
			alertDialog.setCancelable(false);
			alertDialog.setTitle(isAdministrators ? "是否取消" + info.getName() + "的管理员？"
					: "是否将" + info.getName() + "设为管理员？");
			alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The request runs off the UI thread, and its result comes back through
					// mHandler.
					new Thread(new SetAdministrators(info, isAdministrators ? "1" : "0")).start();
				}
			});
			// The empty listener leaves the default behaviour, so the dialog just closes and
			// nothing is sent.
			alertDialog.setNeutralButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alertDialog.show();
			break;
		}
	}

	class MembersAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(ctx).inflate(R.layout.item_members_list, null);
			}
			MailListInfo info = mList.get(position);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			if (info.getJurisd() == MailListInfo.jurisdictionenum.Administrators) {
				tv_name.setText(info.getName() + "（管理员）");
			} else {
				tv_name.setText(info.getName());
			}
			// Rows are recycled through convertView, so the background is set on every call;
			// otherwise a reused view could keep the red of an earlier selection.
			tv_name.setBackgroundColor(clickItem == position ? Color.RED : Color.WHITE);
			return view;
		}
	}

	/*
	 * 处理服务器返回的群成员数据
	 */
	final Handler mMembersHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// obj is null when GetMembers got no reply, because it only sets obj when ret is
			// non-null.
			if (msg.obj == null) {
				Toast.makeText(ctx, "返回数据为空，请重试", Toast.LENGTH_SHORT).show();
				return;
			}
			// A new list replaces the old one, and the adapter reads mList directly, so it sees
			// the new contents after notifyDataSetChanged.
			mList = new ArrayList<MailListInfo>();
			for (MailListInfo info : (List<MailListInfo>) msg.obj) {
				// 群主不能被设为管理员
				if (info.getJurisd() != MailListInfo.jurisdictionenum.Main) {
					mList.add(info);
				}
			}
			// Positions from the old list may now point to a different member, so the selection is
			// cleared on each reload.
			clickItem = 10000;
			if (mList.size() == 0) {
				Toast.makeText(ctx, "您的群中还没有群成员，快去邀请吧。", Toast.LENGTH_SHORT).show();
			}
			membersAdapter.notifyDataSetChanged();
		}
	};

	class GetMembers implements Runnable {
		@Override
		public void run() {
			// obtainMessage binds the message to mMembersHandler, so sendToTarget delivers it on
			// the thread that created the handler.
			Message msg = mMembersHandler.obtainMessage();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("mk", "58");
			map.put("xsid", GroupChatActivity.xsid);
			map.put("xsxm", GroupChatActivity.xsxm);
			map.put("gid", GroupChatActivity.tempGroupID);
			// bs carries the current time as yyyy-MM-dd HH:mm:ss from AppManager.getDate.
			map.put("bs", AppManager.getDate());
			String ret = null;
			try {
				ret = TCPNewSendAndReceive.SendAndReceive(map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If the send throws, ret stays null and the message goes out with obj null, which the
			// handler reports as empty data.
			if (ret != null) {
				GroupMembersAnalysis mSAXresult = new GroupMembersAnalysis();
				try {
					SAXParser saxParser = SAXParserFactory.newInstance().newSAXParser();
					XMLReader xmlReader = saxParser.getXMLReader();
					xmlReader.setContentHandler(mSAXresult);
					xmlReader.parse(new InputSource(new StringReader(ret)));
				} catch (Exception e) {
					System.out.println("解析数据错误：" + e.getMessage());
				}
				// A parse error is only printed, and getListData is still called afterwards, so
				// the handler receives whatever that object returns.
				msg.obj = mSAXresult.getListData();
			}
			msg.sendToTarget();
		}
	}

	/*
	 * 处理设置管理员的结果
	 */
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 0 is treated as success; any other value, including the 1000 set by
			// SetAdministrators when no reply arrived, shows the error toast.
			if ((Integer) msg.obj == 0) {
				Toast.makeText(ctx, "设置成功", Toast.LENGTH_SHORT).show();
				new Thread(new GetMembers()).start();
			} else {
				Toast.makeText(ctx, "修改错误，请重试", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 设置（type 0）或取消（type 1）管理员
	 */
	class SetAdministrators implements Runnable {
		private MailListInfo info;
		private String type;

		SetAdministrators(MailListInfo info, String type) {
			this.info = info;
			this.type = type;
		}

		@Override
		public void run() {
			Message msg = mHandler.obtainMessage();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("mk", "56");
			map.put("xsid", GroupChatActivity.xsid);
			map.put("xsxm", GroupChatActivity.xsxm);
			map.put("gname", GroupChatActivity.tempGroupName);
			map.put("gid", GroupChatActivity.tempGroupID);
			// uxsid and uxsxm identify the member being changed, while xsid and xsxm are the
			// current user's values taken from GroupChatActivity.
			map.put("uxsid", info.getUserid());
			map.put("uxsxm", info.getName());
			map.put("type", type);
			map.put("bs", AppManager.getDate());
			String ret = null;
			try {
				ret = TCPNewSendAndReceive.SendAndReceive(map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 1000 marks a failed send, so the handler takes the error branch without any parsing.
			msg.obj = ret != null ? Tool.analysisData(ret) : 1000;
			msg.sendToTarget();
		}
	}
}
