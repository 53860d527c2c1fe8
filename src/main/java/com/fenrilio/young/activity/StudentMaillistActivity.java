/*
 * Shows the contact list for the child chosen in a spinner. The list is read from a local SQLite
 * cache keyed by that child's user ID, and it is downloaded page by page when the cache is empty
 * or the user asks for a refresh. userID and childrenUserName are parallel lists indexed by
 * position, and every query, download and intent uses that index. Typing in the search box queries
 * the cache again. When the screen is opened from group settings in choice mode, taps select rows
 * into invitationList, and the button sends them as an XML invitation; rows for current group
 * members are hidden. Network work runs on threads, and the results return through handlers that
 * write the cache and refresh the adapter.
 */
package com.fenrilio.young.activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrilio.young.R;
import com.fenrilio.young.analysis.TeacherMaillistAnalysis;
import com.fenrilio.young.model.MailListInfo;
import com.fenrilio.young.network.TCPNewSendAndReceive;
import com.fenrilio.young.network.TCPStringSendAndReceive;
import com.fenrilio.young.sqilte.StudentMailListSqlite;
import com.fenrilio.young.tool.BaseActivity;
import com.fenrilio.young.tool.Tool;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 家长通讯录（同班同学家长），按孩子分开保存；从群设置进入时可多选邀请入群
 */
public class StudentMaillistActivity extends BaseActivity implements View.OnClickListener {
	private Context ctx;
	private Spinner spinner_student;
	private EditText et_student_search_maillist;
	private ListView lv_student_maillist;
	private Button btn_send_icon;
	/**
	 * The adapter reads the mailList field on every call, so each refresh assigns or edits
	 * mailList and then calls notifyDataSetChanged.
	 */
	private Adapter adapter = new Adapter();
	/**
	 * Local contact cache whose rows are tagged with a child's user ID in the markUserid column.
	 */
	private StudentMailListSqlite mSqlite = new StudentMailListSqlite(this);
	/**
	 * Parallel lists from Tool: the same index refers to the same child in both, and the spinner
	 * shows childrenUserName.
	 */
	private List<String> userID, childrenUserName;
	private List<MailListInfo> mailList = new ArrayList<MailListInfo>();
	/** 保存要邀请的人员信息 */
	private List<MailListInfo> invitationList = new ArrayList<MailListInfo>();
	private ProgressDialog progressDialog = null;
	private boolean isChoiceMaillist;
	/**
	 * Names the screen that opened this one; only "GroupSetingActivity", "ParentChild" and
	 * "Communication" change behaviour here.
	 */
	private String choice = null;
	/**
	 * Index of the selected child, shared by the spinner callback, the search watcher, the adapter
	 * and both network paths.
	 */
	private int position = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_maillist);
		AppManager.getInstance().addActivity(this);
		ctx = this;
		isChoiceMaillist = getIntent().getBooleanExtra("ChoiceMaillistActivity", false);
		choice = getIntent().getStringExtra("choice");
		spinner_student = (Spinner) findViewById(R.id.spinner_student);
		et_student_search_maillist = (EditText) findViewById(R.id.et_student_search_maillist);
		lv_student_maillist = (ListView) findViewById(R.id.lv_student_maillist);
		btn_send_icon = (Button) findViewById(R.id.btn_send_icon);
		findViewById(R.id.tv_return).setOnClickListener(this);
		findViewById(R.id.tv_preservation).setOnClickListener(this);
		btn_send_icon.setOnClickListener(this);
		// The invite button appears only under the same condition in which item taps select rows.
		if (isChoiceMaillist && "GroupSetingActivity".equals(choice)) {
			btn_send_icon.setVisibility(View.VISIBLE);
		}
		lv_student_maillist.setAdapter(adapter);
		lv_student_maillist.setOnItemClickListener(new ItemClick());
		et_student_search_maillist.addTextChangedListener(new TextChanged());

		childrenUserName = Tool.getChildrenUserName(ctx);
		userID = Tool.getUserID(ctx);
		spinner_student.setAdapter(new ArrayAdapter<String>(ctx, R.layout.list_spinner_home,
				R.id.tv_home_spinner, childrenUserName));
		// Android reports the first item as selected once the adapter is set, so the initial load
		// also runs through this callback.
		spinner_student.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
				position = i;
				// position must be set first, because clearing the text fires TextChanged, which
				// queries with userID.get(position).
				et_student_search_maillist.setText(null);
				mailList = mSqlite.query(userID.get(position));
				// An empty cache for this child starts a download; otherwise the cached rows are
				// shown with no network access.
				if (mailList.size() == 0) {
					sync();
				} else {
					setShow();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/** 刷新显示；邀请入群时去掉已在群中的成员 */
	private void setShow() {
		// Edits mailList in place. For each group member, at most the first row with the same user
		// ID is removed, and the inner loop stops there because remove shifts the later indices.
		if ("GroupSetingActivity".equals(choice)) {
			for (MailListInfo member : GroupChatActivity.groupMembers) {
				for (int j = 0; j < mailList.size(); j++) {
					if (mailList.get(j).getUserid().equals(member.getUserid())) {
						mailList.remove(j);
						break;
					}
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void sync() {
		// Without child IDs there is no xsid to send, so neither the dialog nor the thread starts.
		if (userID == null || userID.size() == 0) {
			return;
		}
		// Dismissed in mMailListHandler when the download thread reports back.
		progressDialog = ProgressDialog.show(ctx, "请稍等...", "获取数据中，请不要离开和关闭页面！");
		new Thread(new GetMailList(userID.get(position))).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_return:
			Intent intent;
			// Back goes to ChoiceMaillistActivity, passing choice on, in choice mode or in
			// parent-child or communication mode; otherwise it goes to the main screen at the
			// saved menu position.
			if (isChoiceMaillist || "ParentChild".equals(choice) || "Communication".equals(choice)) {
				intent = new Intent(ctx, ChoiceMaillistActivity.class);
				intent.putExtra("choice", choice);
			} else {
				intent = new Intent(ctx, MainStartActivity.class);
				intent.putExtra("EXTRA_CURRENT_MENU_ID", AppManager.menuPosition);
			}
			startActivity(intent);
			break;
		case R.id.tv_preservation:// 重新获取联系人
			sync();
			break;
		case R.id.btn_send_icon:// 邀请入群
			// An empty selection shows a prompt instead of sending an invitation.
			if (invitationList.size() != 0) {
				new Thread(new InvitationFriends()).start();
			} else {
				Toast.makeText(ctx, "请选择联系人后邀请", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	class TextChanged implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (userID == null || userID.size() == 0) {
				return;
			}
			// Empty text reloads the child's full cached list; other text filters the cache
			// through pressNameElsePhoneQuery. setShow then removes group members again.
			if (s == null || s.length() == 0) {
				mailList = mSqlite.query(userID.get(position));
			} else {
				mailList = mSqlite.pressNameElsePhoneQuery(s.toString(), userID.get(position));
			}
			setShow();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	class ItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
			if (isChoiceMaillist && "GroupSetingActivity".equals(choice)) {
				// Flips the tapped row's flag and adds or removes the same object in
				// invitationList, keeping the flags and the list in step; the redraw shows the
				// blue marks.
				MailListInfo info = mailList.get(i);
				info.setSelect(!info.isSelect());
				if (info.isSelect()) {
					invitationList.add(info);
				} else {
					invitationList.remove(info);
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	/** 分段获取通讯录：mk 28 type 0，一段超过200条时继续获取下一段 */
	class GetMailList implements Runnable {
		/**
		 * Student ID sent as xsid. It is fixed when the thread is created, so picking another
		 * child during a download does not change the requests.
		 */
		private String xsid;

		GetMailList(String xsid) {
			this.xsid = xsid;
		}

		@Override
		public void run() {
			Message message = mMailListHandler.obtainMessage();
			List<MailListInfo> all = new ArrayList<MailListInfo>();
			// Page index sent as gx, starting at 0.
			int gx = 0;
			while (true) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("mk", "28");
				params.put("xsid", xsid);
				params.put("bs", AppManager.getDate());
				params.put("gx", gx + "");
				params.put("type", "0");
				String result = null;
				try {
					// An exception leaves result null, which ends the loop as a failure.
					result = TCPNewSendAndReceive.SendAndReceive(params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (result == null) {
					// A failed page discards the pages already fetched; null tells the handler to
					// report a connection failure and keep the cache.
					all = null;
					break;
				}
				TeacherMaillistAnalysis analysis = new TeacherMaillistAnalysis();
				try {
					SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
					XMLReader reader = parser.getXMLReader();
					reader.setContentHandler(analysis);
					reader.parse(new InputSource(new StringReader(result)));
				} catch (Exception e) {
					// A parse error is only printed; rows parsed before it are still added below.
					System.out.println("解析数据错误：" + e.getMessage());
				}
				all.addAll(analysis.getListData());
				// Another page is requested only when this one held more than 200 rows; for
				// example, pages of 201 and 50 rows mean two requests and a list of 251.
				if (analysis.getListData().size() <= 200) {
					break;
				}
				gx++;
			}
			message.obj = all;
			// The spinner index read when the download ends; the handler uses it to pick the cache
			// key and to decide whether to display the list.
			message.arg1 = position;
			message.sendToTarget();
		}
	}

	Handler mMailListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// null means a failed request; the cache and the shown list stay as they were.
			if (msg.obj == null) {
				Toast.makeText(ctx, "连接失败，请检查网络连接后重试", Toast.LENGTH_SHORT).show();
				return;
			}
			List<MailListInfo> list = (List<MailListInfo>) msg.obj;
			// An empty download also leaves the old cache in place.
			if (list.size() == 0) {
				Toast.makeText(ctx, "无数据，无需保存 ", Toast.LENGTH_SHORT).show();
				return;
			}
			String markUserid = userID.get(msg.arg1);
			// Deleting before inserting replaces every cached row for this child with the
			// downloaded ones.
			mSqlite.choiceDelete(markUserid);
			for (MailListInfo info : list) {
				ContentValues values = new ContentValues();
				values.put("name", info.getName());
				// Concatenation stores the phone as text, whatever type getPhone returns.
				values.put("phone", info.getPhone() + "");
				values.put("markUserid", markUserid);
				values.put("userid", info.getUserid());
				mSqlite.insert(values);
			}
			// The shown list is replaced only if the same child is still selected; the cache is
			// written in either case.
			if (msg.arg1 == position) {
				mailList = list;
				setShow();
			}
			Toast.makeText(ctx, "同步成功", Toast.LENGTH_SHORT).show();
		}
	};

	/** 邀请好友入群：mk 54，nxsxm/nxsid 下按顺序编号 */
	class InvitationFriends implements Runnable {
		@Override
		public void run() {
			// Builds xsxx/xs with the module, sender and group taken from GroupChatActivity's
			// static fields, plus invitees numbered from 1 in invitationList order. For example,
			// two invitees give nxsxm1 and nxsxm2 under nxsxm, and nxsid1 and nxsid2 under nxsid.
			Document document = DocumentHelper.createDocument();
			Element rootElement = document.addElement("xsxx").addElement("xs");
			rootElement.addElement("mk").setText("54");
			rootElement.addElement("xsid").setText(GroupChatActivity.xsid);
			rootElement.addElement("xsxm").setText(GroupChatActivity.xsxm);
			rootElement.addElement("gname").setText(GroupChatActivity.tempGroupName);
			rootElement.addElement("gid").setText(GroupChatActivity.tempGroupID);
			Element nxsxm = rootElement.addElement("nxsxm");
			Element nxsid = rootElement.addElement("nxsid");
			for (int i = 0; i < invitationList.size(); i++) {
				nxsxm.addElement("nxsxm" + (i + 1)).setText(invitationList.get(i).getName());
				nxsid.addElement("nxsid" + (i + 1)).setText(invitationList.get(i).getUserid());
			}
			rootElement.addElement("bs").setText(AppManager.getDate());
			String result = null;
			try {
				result = TCPStringSendAndReceive.SendAndReceive(document.asXML());
			} catch (Exception e) {
				e.printStackTrace();
			}
			Message message = mInvitationHandler.obtainMessage();
			// A null response becomes 1000, which the handler treats as an error; otherwise the
			// code comes from Tool.analysisData.
			message.obj = result != null ? Tool.analysisData(result) : 1000;
			message.sendToTarget();
		}
	}

	Handler mInvitationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only 0 counts as success, and it returns to group settings; any other code shows a
			// retry toast.
			if ((Integer) msg.obj == 0) {
				Toast.makeText(ctx, "已发送邀请请求", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(ctx, GroupSetingActivity.class));
			} else {
				Toast.makeText(ctx, "错误，请重试", Toast.LENGTH_SHORT).show();
			}
		}
	};

	class Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mailList.size();
		}

		@Override
		public Object getItem(int i) {
			return mailList.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflates only when no recycled view is given; every field is set again below,
				// because a recycled row may show another contact.
				convertView = LayoutInflater.from(ctx).inflate(R.layout.mail_list_item, null);
			}
			final MailListInfo info = mailList.get(i);
			((TextView) convertView.findViewById(R.id.tv_text1)).setText("姓名：" + info.getName());
			((TextView) convertView.findViewById(R.id.tv_text2)).setText("号码：" + info.getPhone());
			View item = convertView.findViewById(R.id.mail_list_item);
			View ivPhone = convertView.findViewById(R.id.iv_phone);
			// In choice mode, rows show their selection colour and the phone listener is cleared,
			// so the icon does nothing.
			if (isChoiceMaillist) {
				if (info.isSelect()) {
					item.setBackgroundResource(R.color.blue);
				} else {
					item.setBackgroundColor(Color.parseColor("#ffffff"));
				}
				ivPhone.setOnClickListener(null);
			} else {
				ivPhone.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent;
						// Parent-child and communication modes open ChatActivity with choice;
						// other modes open DialogActivity with maillist set to "student".
						if ("ParentChild".equals(choice) || "Communication".equals(choice)) {
							intent = new Intent(ctx, ChatActivity.class);
							intent.putExtra("maillist", choice);
						} else {
							intent = new Intent(ctx, DialogActivity.class);
							intent.putExtra("maillist", "student");
							// 家长通讯录没有聊天账号
							intent.putExtra("huanxinuser", "无");
						}
						intent.putExtra("phone", info.getPhone());
						intent.putExtra("userID", info.getUserid());
						// The sender details come from the child selected in the spinner, and the
						// tapped contact supplies the receiver.
						intent.putExtra("studentID", userID.get(position));
						intent.putExtra("sendName", childrenUserName.get(position));
						intent.putExtra("receiveName", info.getName());
						startActivity(intent);
					}
				});
			}
			return convertView;
		}
	}
}
