/*
 * Shows a contact list for the child chosen in a spinner, read from a local SQLite table, and lets
 * the user search it, pick entries, open a chat or dialog screen, or invite picked contacts to a
 * group. The spinner index `position` selects an entry of `userID`, and every query and request
 * uses that entry. When the table is empty, or the user asks for a refetch, a `sendService` thread
 * sends XML over TCP. `getMailListHandler` then parses the reply, asks for further segments while
 * a page holds more than 200 entries, and rewrites the table. Requests and replies are
 * Java-serialized strings carried as ISO-8859-1 text and URL-encoded, and replies are read back
 * through `newResponseStream`. A 20-second runnable on `handlers` dismisses the progress dialog if
 * no reply comes, and `isDismiss` records that it did.
 */
package com.fenrilio.young.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrilio.young.R;
import com.fenrilio.young.analysis.NewSendResultAnalytical;
import com.fenrilio.young.analysis.TeacherMaillistAnalysis;
import com.fenrilio.young.ease.APPConfig;
import com.fenrilio.young.ease.SharedPreferencesUtils;
import com.fenrilio.young.model.MailListInfo;
import com.fenrilio.young.network.TCPSubstitute;
import com.fenrilio.young.sqilte.TeacherMailListSqlite;
import com.fenrilio.young.tool.BaseActivity;
import com.fenrilio.young.tool.ToastShow;
import com.fenrilio.young.tool.Tool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class TeacherMaillistActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tv_return, tv_preservation;
	private EditText et_teach_search_maillist;
	private ListView lv_teach_maillist;
	private Spinner spinner_teacher;
	private Context ctx;
	/**
	 * Registered in onCreate; any broadcast it receives cancels the pending 20-second fetch
	 * timeout.
	 */
	private TeacherMaillistActivity.MyReceiver receiver;
	private Toast mToast;
	private ToastShow toastShow;
	private Button btn_send_icon;

	/**
	 * Reads `mailList` directly, so assigning a new list and calling notifyDataSetChanged is
	 * enough to change the rows shown.
	 */
	private Adapter adapter;

	/**
	 * Set from the intent extra; when true, rows can be selected and the send button appears,
	 * otherwise each row's phone icon opens a conversation.
	 */
	private boolean isChoiceMaillist;
	private LinearLayout traceroute_rootview, traceroute_rootview_itself;

	private TeacherMailListSqlite mSqlite = new TeacherMailListSqlite(this);
	/**
	 * Parallel lists from Tool: the spinner shows `childrenUserName`, and the same index picks the
	 * ID in `userID`, so both must have the same order and length.
	 */
	private List<String> userID, childrenUserName;
	/**
	 * Current rows; replaced by the search watcher, the spinner listener and the fetch handler.
	 */
	private List<MailListInfo> mailList = new ArrayList<MailListInfo>();
	/**
	 * Pages kept during a segmented fetch; cleared whenever a fetch run ends.
	 */
	private List<List<MailListInfo>> listAll = new ArrayList<List<MailListInfo>>();

	/**
	 * Segment counter sent as the `gx` field; a run starts at 0 and the handler pre-increments it
	 * for each further page.
	 */
	private int updateID = 0;
	private ProgressDialog progressDialog = null;
	/**
	 * Index of the chosen row when not inviting; 1000 means nothing is chosen, and it is reset to
	 * 1000 whenever the list is reloaded or filtered.
	 */
	private int itemClick = 1000;
	private ProgressDialog sendProgressDialog = null;
	/**
	 * From the intent; `sendPhoto` builds a request only when this is non-null.
	 */
	private String photoPath = null;
	/**
	 * True after the timeout runnable has already dismissed the dialog, so the reply handler does
	 * not dismiss it again; cleared at each request start and after each reply.
	 */
	private boolean isDismiss = false;
	/**
	 * Caller tag from the intent ("GroupSetingActivity", "ParentChild", "Communication" or null)
	 * that picks the branch for back navigation, item clicks and row icons.
	 */
	private String choice = null;

	/** 保存要邀请的人员信息 */
	private List<MailListInfo> invitationList = new ArrayList<MailListInfo>();

	/**
	 * Selected spinner index; methods and inner classes that take their own `position` parameter
	 * reach this one through TeacherMaillistActivity.this.
	 */
	private int position = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_maillist);
		AppManager.getInstance().addActivity(this);
		ctx = this;
		// Extras are read before initView and initData so the flags are set before any listener
		// they register can run.
		isChoiceMaillist = getIntent().getBooleanExtra(
				"ChoiceMaillistActivity", false);
		photoPath = getIntent().getStringExtra("PhotoPath");

		choice = getIntent().getStringExtra("choice");
		initView();
		initData();
		toastShow = new ToastShow(mToast);
		adapter = new Adapter();

		// Listens on one action string; a match only cancels the timeout and leaves the progress
		// dialog showing.
		receiver = new TeacherMaillistActivity.MyReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.fenrilio.young.activity.TeacherMaillistActivity");
		// 注册广播接收者
		registerReceiver(receiver, intentFilter);
	}

	/**
	 * 获取广播数据
	 */
	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String string = intent
					.getStringExtra("TeacherMaillistActivity");
			System.out.println("BroadcastReceiver---->" + string);
			// The string extra is only logged; removing `runnables` is the receiver's one effect.
			handlers.removeCallbacks(runnables);
		}
	}

	/**
	 * 刷新通讯录显示
	 */
	private void setShow() {
		// After attaching the adapter, group-setting mode drops every row whose userid matches a
		// current group member, so members are not offered again. The inner break stops at the
		// first match for each member. Example: members A and B with rows A, C, B leave just C.
		// Because the adapter reads `mailList`, the removal shows on the next redraw.
		lv_teach_maillist.setAdapter(adapter);
		
		//去除已经选择好的联系人
		if (choice != null &&choice.equals("GroupSetingActivity")) {
			for (int i = 0; i < GroupChatActivity.groupMembers.size(); i++) {
				for (int j = 0; j < mailList.size(); j++) {
					if (mailList.get(j)
							.getUserid()
							.equals(GroupChatActivity.groupMembers.get(i)
									.getUserid())) {
						mailList.remove(j);
						break;
					}
				}
			}
			System.out.println();
		}
		
	}

	/**
	 * 普通获取时间方法
	 */
	private String getNowTime() {
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(date);
	}

	/**
	 * 停止toast显示
	 */
	@Override
	protected void onPause() {
		toastShow.toastStop();
		super.onPause();
	}

	/**
	 * 解析数据
	 * 
	 * @param str
	 *            XML数据
	 * @return List<MailListInfo>
	 */
	private List<MailListInfo> analysisData(String str) {
		// SAX-parses the XML reply with TeacherMaillistAnalysis; a parse error is only printed,
		// and the method still returns whatever the handler collected.
		SAXParserFactory factory = SAXParserFactory.newInstance();
		TeacherMaillistAnalysis maillistAnalysis = new TeacherMaillistAnalysis();
		try {
			// 核心代码
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			reader.setContentHandler(maillistAnalysis);
			// 设置解析内容
			reader.parse(new InputSource(new StringReader(str)));
		} catch (Exception e) {
			System.out.println("解析数据错误：" + e.getMessage());
		}

		return maillistAnalysis.getListData();
	}

	/**
	 * 读取服务器返回的对象流，只接受字符串数据
	 */
	private static ObjectInputStream newResponseStream(InputStream in)
			throws IOException {
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc)
					throws IOException, ClassNotFoundException {
				if (!String.class.getName().equals(desc.getName())) {
					throw new InvalidClassException(desc.getName(),
							"unexpected class in response");
				}
				return super.resolveClass(desc);
			}
		};
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		tv_return = (TextView) findViewById(R.id.tv_return);
		et_teach_search_maillist = (EditText) findViewById(R.id.et_teach_search_maillist);
		lv_teach_maillist = (ListView) findViewById(R.id.lv_teach_maillist);

		tv_preservation = (TextView) findViewById(R.id.tv_preservation);
		spinner_teacher = (Spinner) findViewById(R.id.spinner_teacher);

		traceroute_rootview = (LinearLayout) findViewById(R.id.traceroute_rootview);
		traceroute_rootview_itself = (LinearLayout) findViewById(R.id.traceroute_rootview_itself);
		btn_send_icon = (Button) findViewById(R.id.btn_send_icon);
		btn_send_icon.setOnClickListener(this);
		traceroute_rootview_itself.setOnClickListener(this);
		traceroute_rootview.setOnClickListener(this);
		tv_return.setOnClickListener(this);
		tv_preservation.setOnClickListener(this);
		// 添加搜索联系人通讯录的监听事件
		et_teach_search_maillist.addTextChangedListener(new textChanged());
		// 联系人通讯录中监听事件
		lv_teach_maillist.setOnItemClickListener(new ItemClick());
	}

	class textChanged implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Nothing is queried until child IDs are loaded.
			if (userID == null || userID.size() == 0) {
				return;
			}
			// Empty text reloads the selected child's full list; any other text runs a
			// name-or-phone match for the same child and clears the chosen row index.
			if (s == null || s.length() == 0) {
				// 查询全部
				mailList = mSqlite.query(userID.get(position));
			} else {
				// 模糊查询
				mailList = mSqlite.pressNameElsePhoneQuery(s.toString(), userID
						.get(position));
				itemClick = 1000;
			}
			adapter.notifyDataSetChanged();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	}

	/**
	 * 加载孩子信息
	 */
	private void initData() {
		// The spinner entries are copied in order from `childrenUserName`, so spinner index i
		// corresponds to `userID.get(i)`.
		childrenUserName = Tool.getChildrenUserName(ctx);
		userID = Tool.getUserID(ctx);
		List<String> name = new ArrayList<String>();
		for (int i = 0; i < childrenUserName.size(); i++) {
			name.add(childrenUserName.get(i));
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx,
				R.layout.list_spinner_home, R.id.tv_home_spinner, name);
		spinner_teacher.setAdapter(adapter);
		// Selecting an item loads that child's contacts; see SelectedListener.
		spinner_teacher.setOnItemSelectedListener(new SelectedListener());
	}

	/**
	 * ListView Item click监听事件
	 */
	class ItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Hides the keyboard first, then acts only in choice mode.
			InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(view.getWindowToken(), 0);

			if (isChoiceMaillist) {
				btn_send_icon.setVisibility(View.VISIBLE);

				// Group mode toggles `isSelect` and membership in `invitationList` together and
				// colours the tapped view at once; getView reapplies the same colour from
				// `isSelect` when the row is rebound.
				if (choice != null && choice.equals("GroupSetingActivity")) {
					if (mailList.get(position).isSelect()) {
						view.setBackgroundColor(Color.parseColor("#ffffff"));
						// Removes the same MailListInfo object that the earlier tap added.
						invitationList.remove(mailList.get(position));
						mailList.get(position).setSelect(false);
						System.out.println();
					} else {
						view.setBackgroundResource(R.color.blue);
						mailList.get(position).setSelect(true);
						invitationList.add(mailList.get(position));
					}
				} else {
					// Other choice modes remember one index, and refreshing redraws the list.
					itemClick = position;
					adapter.notifyDataSetChanged();
				}
			}
		}

	}

	/**
	 * spinner 选中监听
	 */
	class SelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Stores the index in the outer field, which the parameter shadows.
			TeacherMaillistActivity.this.position = position;
			// 获得选中的数据
			String temp = parent.getItemAtPosition(position).toString();
			toastShow.toastShow(temp, ctx);

			// Saves the selected child's display name in preferences.
			SharedPreferencesUtils.setParam(ctx, APPConfig.STUDENT_USERNAME,
					temp);
			// 查询数据
			mailList = mSqlite.query(userID.get(position));

			itemClick = 1000;
			// Clearing the text triggers onTextChanged with empty text, which reruns the full
			// query for the new child.
			et_teach_search_maillist.setText(null);
			// An empty local table starts a fetch from segment 0. The reply handler runs on the
			// main thread only after this callback returns, so `progressDialog` is already
			// assigned when it is dismissed there.
			if (mailList.size() == 0) {
				new Thread(new sendService(0/* gx */)).start();
				progressDialog = ProgressDialog
						.show(ctx, "请稍等...", "获取数据中，请不要离开和关闭页面！");
				handlers.postDelayed(runnables, 20000L);
				isDismiss = false;
			} else {
				setShow();
			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			// 什么都不选时执行
			toastShow.toastShow("未选择", ctx);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Choice mode and the "ParentChild" and "Communication" callers go back to
		// ChoiceMaillistActivity with the same `choice`; any other caller opens MainStartActivity
		// with menu id 1.
		case R.id.tv_return:
			if (isChoiceMaillist) {
				Intent intent = new Intent(ctx, ChoiceMaillistActivity.class);
				intent.putExtra("choice", choice);
				startActivity(intent);
				break;
			} else if (choice != null && choice.equals("ParentChild")) {
				Intent intent = new Intent(ctx, ChoiceMaillistActivity.class);
				intent.putExtra("choice", choice);
				startActivity(intent);
				break;
			} else if (choice != null && choice.equals("Communication")) {
				Intent intent = new Intent(ctx, ChoiceMaillistActivity.class);
				intent.putExtra("choice", choice);
				startActivity(intent);
				break;
			} else {
				Intent intent = new Intent(ctx, MainStartActivity.class);
				intent.putExtra("EXTRA_CURRENT_MENU_ID", 1);
				startActivity(intent);
			}
			break;
		case R.id.btn_send_icon:
			// Group mode starts the invitation thread when at least one contact is picked;
			// otherwise this branch only shows a toast when no row is chosen.
			if (choice.equals("GroupSetingActivity")) {
				if (invitationList.size() != 0) {
					new Thread(new InvitationFriends()).start();
				} else {
					toastShow.toastShow("请选择联系人后邀请", ctx);
				}
			} else {
				if (itemClick == 1000) {
					toastShow.toastShow("请选择联系人后发送", ctx);
				}
			}

			break;
		// Asks before refetching; "是" repeats the empty-table path: segment 0, progress dialog and
		// a 20-second timeout.
		case R.id.tv_preservation:
			// 获取网络存储信息
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setTitle("是否重新获取联系人？");
			builder.setPositiveButton("是",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							new Thread(new sendService(0/* gx */)).start();

							// 初始化消息对话框
							progressDialog = ProgressDialog
									.show(ctx, "请稍等...", "获取数据中，请不要离开和关闭页面！");

							handlers.postDelayed(runnables, 20000L);
							isDismiss = false;
						}
					});
			builder.setNegativeButton("否",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
			break;
		case R.id.traceroute_rootview_itself:
			// Tapping either root layout hides the soft keyboard.
			InputMethodManager traceroute_rootview_itself = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			traceroute_rootview_itself
					.hideSoftInputFromWindow(v.getWindowToken(), 0);

			break;

		case R.id.traceroute_rootview:
			InputMethodManager traceroute_rootview = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			traceroute_rootview.hideSoftInputFromWindow(v.getWindowToken(), 0);

			break;
		default:
			break;
		}

	}

	/**
	 * 发送获取通讯录数据
	 */
	class sendService implements Runnable {
		/**
		 * Segment number written into the `gx` element.
		 */
		private int gx;

		public sendService(int gx) {
			super();
			this.gx = gx;
		}

		@Override
		public void run() {
			// Obtained from getMailListHandler, so sendToTarget delivers the reply to the main
			// thread.
			Message message = getMailListHandler.obtainMessage();

			String time = getNowTime();
			String userId = "";
			// 获取传递数据
			userId = userID.get(position);
			
			// Request body: module 28, the selected child's ID, the current time, the segment
			// number and type 1.
			String xmlData = "<xsxx>" + " <xs>" + " <mk>28</mk>"
					+ " <xsid>"
					+ userID.get(position) // 学生ID
					+ "</xsid>" + " <bs>" + getNowTime() + // 系统时间
					"</bs>" + " <gx>" + gx +
					"</gx>"
					+ " <type>1</type>" + " </xs>" + " </xsxx>";
			try {
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				ObjectOutputStream out = null;
				try {
					out = new ObjectOutputStream(bo);
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					out.writeObject(xmlData);
				} catch (IOException e) {
					e.printStackTrace();
				}

				String data = null;

				try {
					// ISO-8859-1 maps each byte to one char in 0–255, and getBytes("ISO-8859-1")
					// on the reply reverses it exactly. Example: byte 0xAC becomes U+00AC,
					// URL-encodes as %C2%AC, and decodes back to U+00AC and then to byte 0xAC.
					data = new String(bo.toString("ISO-8859-1"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				try {
					data = URLEncoder.encode(data, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				try {
					bo.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				String b = null;
				try {
					// The reply is undone in reverse order: URL-decode, back to bytes, then read
					// one String; any failure in this chain leaves `b` null.
					b = URLDecoder.decode(new TCPSubstitute().TCPConnectService(
							MainActivity.tcpIP, MainActivity.tcpIfoPort, data),
							"UTF-8");
					ByteArrayInputStream bi = new ByteArrayInputStream(
							b.getBytes("ISO-8859-1"));
					ObjectInputStream oi = newResponseStream(bi);
					Object sso;
					sso = oi.readObject();
					System.out.println("返回信息：：：：：：：：：：：" + (String) sso);
					b = (String) sso;

				} catch (Exception e) {
					e.printStackTrace();
					b = null;
				}
				if (b != null) {
					message.obj = b;
				} else {
					message.obj = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				message.obj = null;
			}

			// Sent on every path, with a null `obj` on failure, so the handler always runs and can
			// close the dialog.
			message.sendToTarget();
		}
	}

	/**
	 * 获取通讯录数据处理方式
	 */
	Handler getMailListHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// A reply, even an empty one, cancels the timeout before anything else.
			handlers.removeCallbacks(runnables);
			boolean hasNextSegment = false;
			String string = null;
			try {
				string = (String) msg.obj;
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (string != null) {
				// 请求成功
				mailList = analysisData(string);
				// Continues when this page has rows or earlier pages are waiting to be merged.
				if (mailList != null && (mailList.size() != 0 || listAll.size() != 0)) {
					// More than 200 entries means another segment follows: the page is kept in
					// listAll and the next gx value (updateID incremented first) is requested; a
					// page of 200 or fewer ends the run.
					if (mailList.size() > 200) {
						// updateID 分段获取
						new Thread(new sendService(++updateID)).start();
						// Keeps the reset and the dismissal below from running while another page
						// is pending.
						hasNextSegment = true;
						// The old dialog is replaced and a fresh 20-second timeout is posted for
						// the next segment.
						progressDialog.dismiss();
						progressDialog = ProgressDialog.show(ctx, "请稍等...",
								"获取数据中，请不要离开和关闭页面！");
						handlers.postDelayed(runnables, 20000L);
						listAll.add(mailList);
					} else {
						// Each pass prepends the running list to a stored page. Example: pages P0
						// and P1 stored and final page F give F+P0, then F+P0+P1.
						for (List<MailListInfo> list : listAll) {
							List<MailListInfo> ttt = new ArrayList<MailListInfo>();
							ttt.addAll(mailList);
							ttt.addAll(list);
							mailList = ttt;
						}
						// Called with the selected child's ID before the merged rows are inserted.
						mSqlite.choiceDelete(userID.get(position)); // 先删掉一部分
						for (int i = 0; i < mailList.size(); i++) {
							ContentValues values = new ContentValues();
							values.put("name", mailList.get(i).getName());
							// Concatenating "" stores the phone as text whatever its type.
							values.put("phone", mailList.get(i).getPhone() + "");
							// Tags each row with the selected child's ID, the same key that
							// mSqlite.query is given when loading the list.
							values.put("markUserid", userID.get(position));
							values.put("userid", mailList.get(i).getUserid());
							values.put("account", mailList.get(i).getAccount());
							System.out.print("得到的环信账号为+++++++++"+mailList.get(i).getAccount()+"=======");
							// 插入数据
							mSqlite.insert(values);
						}
						setShow();
						// Segment state is reset after the last page; a run that ends early is
						// reset below.
						updateID = 0;
						listAll.clear();
					}
				}
			}
			// A null reply, an empty parse or the last page all end the run here.
			if (!hasNextSegment) {
				updateID = 0;
				listAll.clear();
			}
			try {
				// Skipped when the timeout already dismissed the dialog or a new dialog was just
				// shown for the next segment; exceptions from dismiss are ignored.
				if (!isDismiss && !hasNextSegment) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {

			}
			isDismiss = false;
			// Runs for every reply, including intermediate pages.
			if (mailList.size() != 0) {
				toastShow.toastShow("同步成功", ctx);
			} else {
				toastShow.toastShow("无数据，无需保存 ", ctx);
			}
		}
	};

	/**
	 * 获取通讯录线程 设置20秒
	 */
	final Handler handlers = new Handler();
	/**
	 * Dismisses the dialog, reports a connection failure and sets `isDismiss`; a reply that
	 * arrives later is still processed by the handler.
	 */
	Runnable runnables = new Runnable() {
		@Override
		public void run() {
			progressDialog.dismiss();
			handlers.removeCallbacks(runnables);
			toastShow.toastShow("连接失败，请检查网络连接后重试", ctx);
			isDismiss = true;
		}
	};

	/**
	 * 邀请好友(创建群)
	 */
	class InvitationFriends implements Runnable {

		@Override
		public void run() {
			// Obtained from mInvitationHandler so the result is handled on the main thread.
			Message message = mInvitationHandler.obtainMessage();

			String str = null;
			try {
				str = invitationFriends();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (str != null) {
				// A non-null reply is passed through Tool.analysisData; a null reply is reported
				// as 1000.
				message.obj = Tool.analysisData(str);
			} else {
				message.obj = 1000;
			}

			message.sendToTarget();
		}
	}

	Handler mInvitationHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The cast below requires `obj` to be an Integer. 0 opens GroupSetingActivity, and any
			// other value, 1000 included, shows the error toast.
			if (msg.obj == null) {
				Toast.makeText(ctx, "返回数据为空，请重试", Toast.LENGTH_SHORT).show();
			} else {
				int result = (Integer) msg.obj;
				if (result == 0) {
					Toast.makeText(ctx, "已发送邀请请求", Toast.LENGTH_SHORT).show();
					startActivity(new Intent(ctx, GroupSetingActivity.class));
				} else {
					Toast.makeText(ctx, "错误，请重试", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * Builds the invitation XML: module 54, the student and group fields from GroupChatActivity's
	 * statics, and numbered children under `nxsxm` and `nxsid` in `invitationList` order. Example:
	 * two invitees give nxsxm1 and nxsxm2 with nxsid1 and nxsid2. It is serialized and sent like
	 * the fetch request, and the method returns the reply only when it reads back as a String,
	 * else null.
	 */
	private String invitationFriends() {
		String xmlData = null;
		Document document = DocumentHelper.createDocument();
		// 创建一个root节点
		Element rootElement = document.addElement("xsxx").addElement("xs");
		rootElement.addElement("mk").setText("54");
		rootElement.addElement("xsid").setText(GroupChatActivity.xsid); // 学生ID
		rootElement.addElement("xsxm").setText(GroupChatActivity.xsxm); // 学生姓名
		rootElement.addElement("gname").setText(GroupChatActivity.tempGroupName);// 群组名称
		rootElement.addElement("gid").setText(GroupChatActivity.tempGroupID);// 群组ID

		Element nxsxm = rootElement.addElement("nxsxm");
		Element nxsid = rootElement.addElement("nxsid");
		nxsid.setText("");
		nxsxm.setText("");
		for (int i = 0; i < invitationList.size(); i++) {
			nxsxm.addElement("nxsxm" + (i + 1)).setText(
					invitationList.get(i).getName());
			nxsid.addElement("nxsid" + (i + 1)).setText(
					invitationList.get(i).getUserid());
		}
		// The time stamp comes from AppManager.getDate rather than getNowTime.
		rootElement.addElement("bs").setText(AppManager.getDate());

		xmlData = document.asXML();

		String data = null;
		String result = null;
		ByteArrayOutputStream bo = new ByteArrayOutputStream();

		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(bo);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			out.writeObject(xmlData);
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			data = new String(bo.toString("ISO-8859-1"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		try {
			data = URLEncoder.encode(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			bo.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		String b = null;

		System.out.println(xmlData);
		try {
			b = new TCPSubstitute().TCPConnectService(MainActivity.tcpIP,
					MainActivity.tcpIfoPort, data);
		} catch (Exception e) {
			e.printStackTrace();
		}

		ByteArrayInputStream bi = null;
		try {
			b = URLDecoder.decode(b, "UTF-8");
			bi = new ByteArrayInputStream(b.getBytes("ISO-8859-1"));
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		ObjectInputStream oi = null;
		// Exceptions here and in the following steps are swallowed, so any failure ends with
		// `result` left null.
		try {
			oi = newResponseStream(bi);
		} catch (Exception e1) {

		}
		Object sso = null;
		try {
			sso = oi.readObject();
		} catch (Exception e1) {

		}

		try {
			if (sso instanceof List) {
				List<String> string = (List<String>) sso;
				toastShow.toastShow("List类型数据" + string, ctx);
			}
		} catch (Exception e) {

		}

		try {
			if (sso instanceof String) {
				result = (String) sso;
			}
		} catch (Exception e) {

		}
		System.out.println("家长通讯录数据：：：：：：：：：：" + result);
		return result;
	}

	/**
	 * 解析发送结果
	 * 
	 * @return 0 成功，其他值失败
	 */
	private int analysisIsSuccess(String data) {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		NewSendResultAnalytical s = new NewSendResultAnalytical();
		try {
			// 核心代码
			SAXParser parser = factory.newSAXParser();
			// 建立SAX解析器
			XMLReader reader = parser.getXMLReader();
			// 传入我们完成了的自定义Handler类
			reader.setContentHandler(s);
			// 设置解析内容
			reader.parse(new InputSource(new StringReader(data)));
		} catch (Exception e) {
			System.out.println("解析数据错误：" + e.getMessage());
		}
		return s.getResult();
	}

	/**
	 * Any message shows the sending dialog and posts a 30-second timeout.
	 */
	Handler sendPhotoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			sendProgressDialog = ProgressDialog.show(ctx, "请稍等...",
					"发送图片中，请不要离开和关闭页面！");
			sendPhotoHandlers.postDelayed(sendPhotoRunnables, 30000L);
		}
	};

	/**
	 * 发送图片方式
	 */
	class sendPhoto implements Runnable {
		@Override
		public void run() {
			// Obtained from mHandler, so the result is shown on the main thread.
			Message message = mHandler.obtainMessage();
			// When `photoPath` is null no request is made, and `what` keeps the 0 that
			// obtainMessage gives it.
			if (photoPath != null) {
				String data = null;
				try {
					data = getServiceData();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				if (data == null) {
					// A null result, or an exception from getServiceData, is reported as 1000.
					message.what = 1000;
				} else {
					message.what = analysisIsSuccess(data);
				}
			}
			message.sendToTarget();
		}
	}

	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Cancels the 30-second timeout and closes the dialog before mapping `what`: 0 means
			// sent, 1000 means the image could not be converted, and any other value means
			// failure.
			sendPhotoHandlers.removeCallbacks(sendPhotoRunnables);
			sendProgressDialog.dismiss();
			switch (msg.what) {
			case 0:
				// 发送成功
				toastShow.toastShow("已发送", ctx);
				break;
			case 1000:
				// 图片转换失败
				toastShow.toastShow("图片转换失败，请重试", ctx);
				break;
			default:
				// 请求失败
				toastShow.toastShow("发送失败，请重试", ctx);
				break;
			}
		}
	};

	final Handler sendPhotoHandlers = new Handler();
	/**
	 * Photo-send timeout: closes the dialog and shows a failure toast.
	 */
	Runnable sendPhotoRunnables = new Runnable() {
		@Override
		public void run() {
			sendProgressDialog.dismiss();
			sendPhotoHandlers.removeCallbacks(runnables); // 停止Handler
			toastShow.toastShow("发送失败，请稍后重试", ctx);
		}

	};

	/**
	 * 把bitmap转换成String
	 */
	public static String bitmapToBase64(Bitmap bitmap) {
		String result = "";
		ByteArrayOutputStream bos = null;
		try {
			if (null != bitmap) {
				bos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);// 将bitmap放入字节数组流中

				bos.flush();// 将bos流缓存在内存中的数据全部输出，清空缓存
				bos.close();

				byte[] bitmapByte = bos.toByteArray();
				result = Base64.encodeToString(bitmapByte, Base64.DEFAULT);// 将字节流数组转换为String类型
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private Bitmap compressImageFromFile(String srcPath) {

		BitmapFactory.Options newOpts = new BitmapFactory.Options();

		// The first decode only fills outWidth and outHeight, so the sample size can be chosen
		// without loading pixels.
		newOpts.inJustDecodeBounds = true;// 只读边,不读内容

		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

		newOpts.inJustDecodeBounds = false;

		int w = newOpts.outWidth;

		int h = newOpts.outHeight;

		float hh = 800f;// 最大高度

		float ww = 480f;// 最大宽度

		int be = 1;// be=1表示不缩放

		// Scales by the longer side once it exceeds 480 wide or 800 high. Example: 1920x1080 gives
		// be = 4 (about 480x270); 1080x1920 gives be = 2 (about 540x960). A square image matches
		// neither branch and keeps be = 1.
		if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放

			be = (int) (newOpts.outWidth / ww);

		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放

			be = (int) (newOpts.outHeight / hh);

		}

		// Keeps the sample size at least 1.
		if (be <= 0)

			be = 1;

		newOpts.inSampleSize = be;// 设置缩放比例

		newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;

		newOpts.inPurgeable = true;// 同时设置才会有效

		newOpts.inInputShareable = true;// 当系统内存不够时候图片自动被回收

		bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

		return bitmap;

	}

	/**
	 * 提交的数据
	 * 
	 * @return
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	private String getServiceData() throws IOException, ClassNotFoundException {

		Bitmap bitmap = compressImageFromFile(photoPath);
		String str = bitmapToBase64(bitmap);
		Document document = DocumentHelper.createDocument();
		// 创建一个root节点
		Element rootElement = document.addElement("tcp");
		rootElement.addElement("photo");
		Element product_element = rootElement.element("photo");
		product_element.addElement("mk").setText("60");
		product_element.addElement("id").setText(userID.get(position));
		product_element.addElement("name").setText(
				spinner_teacher.getSelectedItem().toString());
		product_element.addElement("bs").setText(getNowTime());
		product_element.addElement("toid")
				.setText(mailList.get(itemClick).getUserid());
		product_element.addElement("toname").setText(
				mailList.get(itemClick).getName());
		product_element.addElement("type").setText("图片");
		product_element.addElement("photo1").setText(str);
		long currentTimeMillis = System.currentTimeMillis();

		
		String xmlData = document.asXML();
		long currentTimeMillis2 = System.currentTimeMillis();
		System.out.printf("time spent 和 : %dms\n",
                currentTimeMillis2 - currentTimeMillis);

		
		ByteArrayOutputStream bo = new ByteArrayOutputStream();

		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(bo);

		} catch (IOException e) {

			e.printStackTrace();
			return null;
		}
		try {
			out.writeObject(xmlData);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		String data = null;
		try {
			data = new String(bo.toString("ISO-8859-1"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return null;
		}
		long currentTimeMillis3 = System.currentTimeMillis();
		try {
			data = URLEncoder.encode(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		long currentTimeMillis4 = System.currentTimeMillis();
		System.out.printf("time spent 转utf-8 : %dms\n",
                currentTimeMillis4 - currentTimeMillis3);
		try {
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			bo.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		long currentTimeMillis5 = System.currentTimeMillis();
		String b = null;
		try {

			// Uses `oldTcpPort` instead of the fetch port. URL encoding turns every CR and LF in
			// the payload into %0D and %0A, so the appended "\r\nend" terminator cannot occur
			// inside the data.
			b = new TCPSubstitute().TCPConnectService(MainActivity.tcpIP,
					MainActivity.oldTcpPort, data+"\r\nend");
			
			b = URLDecoder.decode(b, "UTF-8");
			
			ByteArrayInputStream bi = new ByteArrayInputStream(
					b.getBytes("ISO-8859-1"));
			ObjectInputStream oi = newResponseStream(bi);
			Object sso;
			sso = oi.readObject();
			System.out.println("发送图片返回信息：：：：：：：：：：：" + (String) sso);
			b = (String) sso;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		long currentTimeMillis6 = System.currentTimeMillis();
		System.out.printf("time spent 发送 : %dms\n",
                currentTimeMillis6 - currentTimeMillis5);
		return b;
	}

	/**
	 * Binds `mailList` rows to mail_list_item views, reusing `convertView` when the list supplies
	 * one.
	 */
	class Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mailList.size();
		}

		@Override
		public Object getItem(int position) {
			return mailList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ctx).inflate(
						R.layout.mail_list_item, null);
				}
			final MailListInfo info = mailList.get(position);
			LinearLayout mail_list_item = (LinearLayout) convertView
					.findViewById(R.id.mail_list_item);
			TextView tv_text1, tv_text2;
			ImageView ivPhone;

			tv_text1 = (TextView) convertView.findViewById(R.id.tv_text1);
			tv_text2 = (TextView) convertView.findViewById(R.id.tv_text2);
			ivPhone = (ImageView) convertView.findViewById(R.id.iv_phone);
			tv_text1.setText("姓名：" + info.getName());
			tv_text2.setText("号码：" + info.getPhone());
			// In choice mode the background is recomputed from `isSelect` on every bind, so a
			// recycled view does not keep another row's colour.
			if (isChoiceMaillist) {
				if (info.isSelect()) {
					// 创建群回显数据
					mail_list_item.setBackgroundResource(R.color.blue);
				} else {
					mail_list_item
							.setBackgroundColor(Color.parseColor("#ffffff"));
				}
			} else {
				// A new listener is set on each bind and captures the final `info`, so a recycled
				// view opens the contact it currently shows.
				ivPhone.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = null;
						// The "ParentChild" and "Communication" callers open ChatActivity tagged
						// with `choice`; all other callers open DialogActivity tagged "teacher".
						if (choice != null
								&& (choice.equals("ParentChild") || choice
										.equals("Communication"))) {
							intent = new Intent(ctx, ChatActivity.class);
							intent.putExtra("maillist", choice);
						} else {
							intent = new Intent(ctx, DialogActivity.class);
							intent.putExtra("maillist", "teacher");
						}
						intent.putExtra("phone", info.getPhone());
						intent.putExtra("userID", info.getUserid());
						intent.putExtra("userAccount", info.getAccount());
						intent.putExtra("studentID",
								userID.get(TeacherMaillistActivity.this.position)); // 用户自己的userID
						intent.putExtra("sendName", spinner_teacher
								.getSelectedItem().toString());
						intent.putExtra("receiveName", info.getName());
						// The account is passed lowercased under this key, and unchanged under
						// "userAccount".
						intent.putExtra("huanxinuser",
								info.getAccount().toLowerCase());
						SharedPreferencesUtils.setParam(
								TeacherMaillistActivity.this, "zhangs", info
										.getName() + "老师");
						SharedPreferencesUtils.setParam(
								TeacherMaillistActivity.this, "account", info
										.getAccount());
						startActivity(intent);
					}
				});
			}
			return convertView;
		}
	}
}
