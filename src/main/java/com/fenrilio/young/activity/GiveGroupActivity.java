/*
 * Lets the user pick one member of the current group and hand group ownership to that member. On
 * creation a GetMembers thread asks the server for the member list, parses the XML reply with SAX,
 * and posts the list to mMembersHandler on the UI thread, which removes the Main member and fills
 * the list view. Tapping a row stores its index in clickItem and redraws the highlight. Confirming
 * the dialog starts a GiveGroup thread, which sends the transfer request and reports the parsed
 * result to mHandler. Group and user identifiers come from static fields of GroupChatActivity, so
 * that screen must set them first.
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
 * 转让群组Activity
 */
public class GiveGroupActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The activity itself, kept as the context for inflating rows, toasts, dialogs and intents.
	 */
	private Context ctx;

	private TextView tv_top_return;// 返回键
	private TextView tv_complete;// 选择完成Button
	private ListView lv_group_members;// 群成员Listview
	private GroupMembersAdapter membersAdapter = new GroupMembersAdapter();// 群成员Listviewadapter

	private List<MailListInfo> mList = new ArrayList<MailListInfo>();// 群成员信息

	/**
	 * Index into mList of the selected member. The value 10000 means nothing is selected, and
	 * onClick checks for it. GiveGroup reads the same index on its worker thread.
	 */
	private int clickItem = 10000;// 被选中的群成员

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_give_group);
		AppManager.getInstance().addActivity(this);
		ctx = this;
		initView();// 初始化视图
		// Members are fetched off the UI thread, so the list stays empty until mMembersHandler
		// receives the reply.
		new Thread(new GetMembers()).start();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		tv_top_return = (TextView) findViewById(R.id.tv_top_return);
		tv_complete = (TextView) findViewById(R.id.tv_complete);
		lv_group_members = (ListView) findViewById(R.id.lv_group_members);
		tv_top_return.setOnClickListener(this);
		tv_complete.setOnClickListener(this);
	}

	// 返回和完成按钮的单击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_top_return:
			// Opens the group settings screen without finishing this one.
			Intent add_Intent = new Intent(ctx, GroupSetingActivity.class);
			startActivity(add_Intent);
			break;
		case R.id.tv_complete:
			// Stops the user from confirming before any row was tapped, because the sentinel is
			// not a valid index into mList.
			if (clickItem != 10000) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(ctx);
				alertDialog.setCancelable(false);
				alertDialog.setTitle("是否将" + GroupChatActivity.tempGroupName + "群转让给" + mList.get(clickItem).getName() + "？您将不是群主。");
				alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The transfer does network I/O, so it runs on a new thread and its
						// outcome arrives through mHandler.
						new Thread(new GiveGroup()).start();
					}
				});
				alertDialog.setNeutralButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alertDialog.show();
			} else {
				Toast.makeText(ctx, "请选择群成员", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/*
	 * 群成员Listviewadapter
	 */
	class GroupMembersAdapter extends BaseAdapter {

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
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			tv_name.setText(mList.get(position).getName());
			// Rows are recycled, so both colours must be set each time; otherwise a reused view
			// could keep the red background of an earlier selection.
			if (clickItem == position) {// 如果被点中则设置背景红色
				tv_name.setBackgroundColor(Color.RED);
			} else {
				tv_name.setBackgroundColor(Color.WHITE);
			}
			return view;
		}
	}

	/*
	 * 处理服务器返回的群成员数据
	 */
	final Handler mMembersHandler = new Handler() {
		// A Handler built with no arguments binds to the looper of the thread that creates it,
		// here the main thread, so this code may touch views and show toasts.
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj == null) {// 如果服务器返回的是空就弹出提示
				Toast.makeText(ctx, "返回数据为空，请重试", Toast.LENGTH_SHORT).show();
			} else {
				try {
					// The list from the worker thread replaces mList. The adapter reads mList
					// directly, so it sees the new members without being given them.
					mList = (List<MailListInfo>) msg.obj;
					List<MailListInfo> mTempList = mList;
					if (mList != null || mList.size() != 0) {
						// Only the first member with Main jurisdiction is removed. Breaking right
						// after remove keeps the for-each iterator from advancing over the changed
						// list.
						for (MailListInfo temp : mList) {
							if (temp.getJurisd() == MailListInfo.jurisdictionenum.Main) {
								mList.remove(temp);
								break;
							}
						}
						// If no one else remains, the finish button is hidden because there is
						// nobody to transfer to.
						if (mList.size() == 0) {
							Toast.makeText(ctx, "您的群中还没有群成员，快去邀请吧。", Toast.LENGTH_SHORT).show();
							tv_complete.setVisibility(View.GONE);
						}
						lv_group_members.setAdapter(membersAdapter);// 给群成员Listview设置Adapter
						// The item listener is set only here, so rows become selectable only after
						// member data has arrived.
						lv_group_members.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								clickItem = position;
								membersAdapter.notifyDataSetChanged();
							}
						});
					} else {
						tv_complete.setVisibility(View.GONE);
						Toast.makeText(ctx, "数据错误，请重新进入", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	class GetMembers implements Runnable {
		@Override
		public void run() {
			// The message comes from mMembersHandler, so sendToTarget delivers it to that handler.
			Message msg = mMembersHandler.obtainMessage();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("mk", "58");
			map.put("xsid", GroupChatActivity.xsid);
			map.put("xsxm", GroupChatActivity.xsxm);
			map.put("gid", GroupChatActivity.tempGroupID);
			map.put("bs", AppManager.getDate());
			// A network exception leaves ret null, which turns into a null obj and the retry
			// toast.
			String ret = null;
			try {
				ret = TCPNewSendAndReceive.SendAndReceive(map);// 发送会话内容
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (ret != null) {
				msg.obj = analysisMembersData(ret);// 解析会话内容
			} else {
				msg.obj = null;
			}
			msg.sendToTarget();
		}
	}

	/**
	 * 调用SAX解析成员数据。
	 * 
	 * @param mBody
	 *            服务器返回的xml格式成员数据
	 * @return 可以使用的对象
	 */
	private List<MailListInfo> analysisMembersData(String mBody) {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		SAXParser saxParser = null;
		GroupMembersAnalysis mSAXresult = new GroupMembersAnalysis();// 处理Sax解析出来的数据
		try {
			saxParser = spf.newSAXParser();
			XMLReader xmlReader = saxParser.getXMLReader();
			xmlReader.setContentHandler(mSAXresult);
			InputSource mInputSource = new InputSource(new StringReader(mBody));
			xmlReader.parse(mInputSource);
			return mSAXresult.getListData();
		} catch (Exception e) {
			System.out.println("解析数据错误：" + e.getMessage());
		}
		// If parsing throws part way, this returns whatever GroupMembersAnalysis had collected up
		// to that point.
		return mSAXresult.getListData();
	}

	/*
	 * 处理转让群的结果
	 */
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj == null) {// 如果服务器返回的是空就弹出提示
				Toast.makeText(ctx, "返回数据为空，请重试", Toast.LENGTH_SHORT).show();
			} else {
				// Zero is the only success code. The 1000 that GiveGroup sets when no reply
				// arrived also falls into the failure branch.
				if ((int) msg.obj == 0) {
					Toast.makeText(ctx, "转让成功", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(ctx, GroupChatActivity.class);
					intent.putExtra("return", true);
					startActivity(intent);
				} else {
					Toast.makeText(ctx, "修改错误，请重试", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	class GiveGroup implements Runnable {
		@Override
		public void run() {
			Message msg = mHandler.obtainMessage();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("mk", "51");
			map.put("xsid", GroupChatActivity.xsid);
			map.put("xsxm", GroupChatActivity.xsxm);
			//群名称
			map.put("gname", GroupChatActivity.tempGroupName);
			//群id
			map.put("gid", GroupChatActivity.tempGroupID);
			//新群主id
			map.put("uxsid", mList.get(clickItem).getUserid());
			//新群主名称
			map.put("uxsxm", mList.get(clickItem).getName());
			map.put("type", "0");
			map.put("bs", AppManager.getDate());
			String ret = null;
			try {
				ret = TCPNewSendAndReceive.SendAndReceive(map);// 发送会话内容
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (ret != null) {
				msg.obj = Tool.analysisData(ret);// 解析会话内容
			} else {
				// 1000 marks a missing reply and differs from the success code 0, so mHandler
				// shows the failure toast.
				msg.obj = 1000;
			}
			msg.sendToTarget();
		}
	}
}
