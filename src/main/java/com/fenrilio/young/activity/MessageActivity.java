/*
 * Shows a list of locally stored message records, lets the user search contacts, and routes taps
 * to chat, group chat, service-message or image screens. onCreate loads the records through
 * isNoMessage, which sorts them and switches between the list and an empty placeholder. A
 * global-layout listener, the search TextWatcher and a broadcast receiver later show the list
 * again or reload it. One ListView is shared by two adapters, MessageAdapter over mList and
 * SearchAdressAdapter over mSearchList, and the isSearch flag tells the click handler which list a
 * position indexes. Accepting a group invitation sends a request on a worker thread, and its
 * result returns through mJoinGroupHandler, which uses groupNoticeKey, set at tap time, to delete
 * the notice it handled.
 */
package com.fenrilio.young.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrilio.young.R;
import com.fenrilio.young.model.MailListInfo;
import com.fenrilio.young.model.ParentsSchoolInfo;
import com.fenrilio.young.network.TCPNewSendAndReceive;
import com.fenrilio.young.sqilte.ChatLogSqlite;
import com.fenrilio.young.sqilte.PushPictureViewSqlite;
import com.fenrilio.young.sqilte.StudentMailListSqlite;
import com.fenrilio.young.sqilte.TeacherMailListSqlite;
import com.fenrilio.young.tool.BaseActivity;
import com.fenrilio.young.tool.MenuHelper;
import com.fenrilio.young.tool.SortClass;
import com.fenrilio.young.tool.Tool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Handles clicks for the today-attendance, back-arrow and address-book icons wired in initView,
 * telling them apart by view id in onClick.
 */
public class MessageActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Null until initInstance sets it to this activity. It is then the context for adapters,
	 * dialogs, databases and the receiver.
	 */
	private Context ctx = null;
	private ImageView iv_adress;
	private ImageView iv_return;
	private ImageView mIv_today;

	private ImageLoader mLoader = ImageLoader.getInstance();
	private DisplayImageOptions mOptions;

	private EditText et_search;
	private ListView lv_message;
	private MessageAdapter meAdapter;
	private LinearLayout ll_menu;
	private LinearLayout ll_no_message;

	private MenuHelper menuHelper;

	/**
	 * Store of message records. isNoMessage reads from it. The long-click dialog, the
	 * dissolved-group branch and the join handler delete through it before reloading.
	 */
	private PushPictureViewSqlite mSqlite = null;

	/**
	 * Created once and reattached for each non-empty query. It reads mSearchList on every call, so
	 * replacing that list needs no new adapter.
	 */
	private SearchAdressAdapter adressAdapter = new SearchAdressAdapter();

	/**
	 * Records behind the main list, in the order set by isNoMessage. Null until the first load and
	 * reassigned on every reload; MessageAdapter reads the field on each call.
	 */
	private List<ParentsSchoolInfo> mList = null;

	private List<MailListInfo> mSearchList = new ArrayList<MailListInfo>();
	/**
	 * True while the search box holds text. onItemClick then indexes mSearchList, and the keyboard
	 * listener keeps the list visible.
	 */
	private boolean isSearch;

	/**
	 * Set when a group notice is tapped and read later by mJoinGroupHandler, so it links a dialog
	 * choice to the server reply that arrives afterwards.
	 */
	private String groupNoticeKey = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);

		AppManager.getInstance().addActivity(this);

		menuHelper = new MenuHelper(this);
		menuHelper.initMenu();
		menuHelper.selectMenuNoAnimation(1);
		// Null when the caller passes no such extra. onClick then treats it like an unrecognised
		// source, and the address-book screen receives it as "choice".
		source = getIntent().getStringExtra("source");
		// Order matters: initInstance creates meAdapter and mSqlite and initView finds the views,
		// and isNoMessage needs both before it can load and show records.
		initInstance();
		initView();
		isNoMessage();

		final LinearLayout myLayout = (LinearLayout) findViewById(R.id.ll_whole);
		myLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {

						Rect r = new Rect();
						myLayout.getWindowVisibleDisplayFrame(r);

						// Example: density 2.0 gives a 200 px threshold. A 1920 px root with an
						// 1860 px visible frame differs by 60 px and counts as no keyboard; a 1100
						// px frame differs by 820 px and counts as a shown keyboard.
						int screenHeight = myLayout.getRootView().getHeight();

						// 高度差小于100视为软键盘未弹出
						int heightDifference = screenHeight - (r.bottom - r.top);
						// If the window's visible height is within 100 dp of the root view's
						// height (the status bar alone stays below that), the keyboard is treated
						// as hidden. The menu and message list then come back. A larger gap hides
						// the menu, and hides the list too unless a search is showing results.
						if (heightDifference < 100 * getResources().getDisplayMetrics().density) {
							ll_menu.setVisibility(View.VISIBLE);

							// Restores the record list only when it was hidden and the search box
							// is empty. meAdapter and both listeners are attached again, because
							// the list may still hold the search adapter.
							if (lv_message.getVisibility() == View.GONE
									&& (et_search.getText().toString() == null || et_search
											.getText().toString().equals(""))) {
								if (mList == null || mList.size() == 0) {
									lv_message.setVisibility(View.GONE);
									ll_no_message.setVisibility(View.VISIBLE);

								} else {

									lv_message.setVisibility(View.VISIBLE);
									ll_no_message.setVisibility(View.GONE);
									lv_message.setAdapter(meAdapter);
									lv_message
											.setOnItemClickListener(new parentsSchoolItemClick());
									lv_message
											.setOnItemLongClickListener(new ItemLongClickListener());

								}
							}

						} else {
							// During a search the results stay visible above the keyboard.
							// Otherwise the list and the placeholder are both hidden while typing.
							if(!isSearch){
								lv_message.setVisibility(View.GONE);
								ll_no_message.setVisibility(View.GONE);
							}
							
							ll_menu.setVisibility(View.GONE);
						}
					}
				});
	}

	private void initInstance() {
		ctx = this;
		meAdapter = new MessageAdapter();
		// Sets up the shared ImageLoader with default settings before any row asks for an image.
		mLoader.init(ImageLoaderConfiguration.createDefault(ctx));
		// The launcher icon stands in while loading, for an empty URI and on failure. RGB_565
		// stores 2 bytes per pixel instead of the 4 of ARGB_8888, which halves thumbnail memory.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		mSqlite = new PushPictureViewSqlite(ctx);

		// Listens for the app's own action string so new messages and pushes can reload the list.
		// onStop unregisters it and onRestart registers it again.
		myReceiver = new MyReceiver();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.fenrilio.young.activity.MessageActivity");
		ctx.registerReceiver(myReceiver, mFilter);
	}

	private void isNoMessage() {

		mList = mSqlite.query();

		SortClass mSort = new SortClass();
		// Sorts with SortClass and then reverses, so rows come out in the opposite of SortClass's
		// order.
		Collections.sort(mList, mSort);
		Collections.reverse(mList);
		
		// Read before the visibilities change. If the placeholder was showing, the list had been
		// hidden, so the adapter and listeners are attached again; otherwise the adapter is only
		// told the data changed.
		boolean show = ll_no_message.getVisibility() != View.GONE;

		if (mList == null || mList.size() == 0) {
			lv_message.setVisibility(View.GONE);
			ll_no_message.setVisibility(View.VISIBLE);

		} else {
			lv_message.setVisibility(View.VISIBLE);
			ll_no_message.setVisibility(View.GONE);
			if (show) {
				lv_message.setAdapter(meAdapter);
				lv_message.setOnItemClickListener(new parentsSchoolItemClick());
				lv_message.setOnItemLongClickListener(new ItemLongClickListener());
			}
			else{
				// MessageAdapter reads the mList field on every call, so the freshly queried list
				// is picked up without a new adapter.
				meAdapter.notifyDataSetChanged();
			}

		}
	}

	private void initView() {

		mIv_today = (ImageView) findViewById(R.id.iv_today);
		lv_message = (ListView) findViewById(R.id.lv_message);
		iv_return = (ImageView) findViewById(R.id.iv_return);
		ll_no_message = (LinearLayout) findViewById(R.id.ll_no_message);
		et_search = (EditText) findViewById(R.id.et_search);
		ll_menu = (LinearLayout) findViewById(R.id.ll_menu);
		iv_adress = (ImageView) findViewById(R.id.iv_adress);

		et_search.setSingleLine(true);
		et_search.addTextChangedListener(new textChanged());
		iv_return.setOnClickListener(this);
		iv_adress.setOnClickListener(this);
		mIv_today.setOnClickListener(this);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (event.getRepeatCount() == 0) {
				Intent mIntent = new Intent(this, MainStartActivity.class);
				mIntent.putExtra("EXTRA_CURRENT_MENU_ID", 1);
				startActivity(mIntent);
				finish();

				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private String source = null;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.iv_today:
			startActivity(new Intent(MessageActivity.this,ToadyAttendanceActivity.class));
			break;

		case R.id.iv_return:
			
			// A null source and any unrecognised source both open MainStartActivity on menu id 1
			// and finish this screen.
			if(source==null){
				Intent mIntent = new Intent(ctx, MainStartActivity.class);
				mIntent.putExtra("EXTRA_CURRENT_MENU_ID", 1);
				startActivity(mIntent);
				finish();
			}else if(source.equals("Communication")){
				Intent mIntent = new Intent(ctx, MainStartActivity.class);
				mIntent.putExtra("EXTRA_CURRENT_MENU_ID", 1);
				startActivity(mIntent);
			}else if(source.equals("ParentChild")){
				Intent mIntent = new Intent(ctx, MainStartActivity.class);
				mIntent.putExtra("EXTRA_CURRENT_MENU_ID", 1);
				startActivity(mIntent);
			}else{
				Intent mIntent = new Intent(ctx, MainStartActivity.class);
				mIntent.putExtra("EXTRA_CURRENT_MENU_ID", 1);
				startActivity(mIntent);
				finish();
			}
			
		
			break;

		case R.id.iv_adress:
			
			Intent mIntent = new Intent(ctx, ChoiceMaillistActivity.class);
			mIntent.putExtra("choice", source);
			startActivity(mIntent);
			
			break;

		default:
			break;
		}
	}

	// 消息适配器

	class MessageAdapter extends BaseAdapter {

		/**
		 * Gives today as a 10-character yyyy-MM-dd string, which is compared with the first 10
		 * characters of each record's time.
		 */
		private DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

		@Override
		public int getCount() {
			// Reads mList at call time, so a reload in isNoMessage changes the row count without a
			// new adapter.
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

			View view;

			// Recycled views are reused; tv_icon and tv_name are cleared below before the row is
			// bound, so values from an earlier row do not remain.
			if (null == convertView) {
				view = LayoutInflater.from(ctx).inflate(
						R.layout.item_parents_school, null);
			} else {
				view = convertView;
			}

			ParentsSchoolInfo mInfo = mList.get(position);

			TextView tv_student_name = (TextView) view
					.findViewById(R.id.tv_student_name);// 学生姓名
			TextView tv_name = (TextView) view.findViewById(R.id.tv_content);// 消息内容
			ImageView tv_icon = (ImageView) view
					.findViewById(R.id.tv_icon_browse);// 内容图标
			TextView tv_time = (TextView) view.findViewById(R.id.tv_time);// 时间（月/日）
			ImageView iv_is_look = (ImageView) view
					.findViewById(R.id.iv_message);// 是否查看过

			// Cancels any image load still bound to this recycled ImageView, so a late result from
			// an earlier row cannot land in this one.
			mLoader.cancelDisplayTask(tv_icon);
			tv_icon.setImageDrawable(null);
			tv_name.setText("");

			// 时间
			if (mInfo.getTime() != null && mInfo.getTime().length() != 0) {
				// If the stored time starts with today's date, characters 10 to length-3 are
				// shown, so a yyyy-MM-dd HH:mm:ss value shows as " HH:mm". Other days show
				// characters 5 to 10, "MM-dd". A string too short for these indexes throws, and
				// the catch logs it and leaves tv_time unchanged.
				try {
					String date = df.format(new Date()).toString();
					if (date.equals(mInfo.getTime().subSequence(0, 10))) {
						tv_time.setText(mInfo.getTime()
								.subSequence(10, mInfo.getTime().length() - 3));// >>>时间
					} else {
						tv_time.setText(mInfo.getTime().subSequence(5, 10));// 月-日
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Viewed records get the dark icon and unviewed ones the bright icon.
			if (mInfo.isLook()) {
				iv_is_look.setBackgroundResource(R.drawable.message_dark);
			} else {
				iv_is_look.setBackgroundResource(R.drawable.message_bright);
			}

			// The row type is chosen in this order: group ID set, non-empty chat content,
			// non-empty msgid, content URL set. onItemClick checks the first three in the same
			// order.
			if (mInfo.getGroupID() != null) {// 有值就是群留言
				final String groupId = mInfo.getGroupID();
				// The first three characters of the group ID choose between a group notice, a
				// group-dissolved notice and an ordinary group chat.
				String nickName = groupId.substring(0, 3);// 群通知分享规定前3字一样
				if (nickName.equals("群通知")) {

					tv_student_name.getPaint().setFakeBoldText(true);
					tv_student_name.setTextSize(16);
					tv_student_name.setText("群通知");
					tv_name.setText(mInfo.getChatContent());
				} else if (nickName.equals("删除群")) {
					tv_student_name.getPaint().setFakeBoldText(true);
					tv_student_name.setTextSize(16);
					tv_student_name.setText("群通知");
					// The dissolved-group text is built from msgid, shown as who dissolved it, and
					// studentName, shown as the group.
					tv_name.setText(mInfo.getMsgid() + "把"
							+ mInfo.getStudentName() + "群解散了。");

				} else {

					tv_student_name.getPaint().setFakeBoldText(true);
					tv_student_name.setTextSize(16);
					tv_student_name.setText(mInfo.getStudentName() + "(群)");

					// 图片、语音
					if (mInfo.getFile() != null && !mInfo.getFile().equals("")) {// 文件地址不为空
						if (mInfo.getChatContent().equals("图片")) {
							mLoader.displayImage(
									"file://" + mInfo.getFile(),
									tv_icon, mOptions);
						} else if (mInfo.getChatContent().equals("视频")) {
							mLoader.displayImage(
									"file://" + mInfo.getFile(),
									tv_icon, mOptions);
						} else if (mInfo.getChatContent().equals("语音")) {
							tv_name.setText("[语音]");
						}

					} else {
						tv_name.setText(mInfo.getChatContent());
					}
				}
			} else if (mInfo.getChatContent() != null
					&& !mInfo.getChatContent().isEmpty()) {
				tv_student_name.getPaint().setFakeBoldText(true);
				tv_student_name.setTextSize(16);
				tv_student_name.setText(mInfo.getStudentName());

				// 图片、语音
				if (mInfo.getFile() != null && !mInfo.getFile().equals("")) {// 文件地址不为空
					if (mInfo.getChatContent().equals("图片")) {
						mLoader.displayImage(
								"file://" + mInfo.getFile(),
								tv_icon, mOptions);
					} else if (mInfo.getChatContent().equals("视频")) {
						mLoader.displayImage(
								"file://" + mInfo.getFile(),
								tv_icon, mOptions);
					} else if (mInfo.getChatContent().equals("语音")) {
						tv_name.setText("[语音]");
					}

				} else {
					tv_name.setText(mInfo.getChatContent());
				}

			} else if (mInfo.getMsgid() != null
					&& mInfo.getMsgid().length() != 0) {
				// Service messages show their title and description instead of a sender and
				// content.
				tv_student_name.setText(mInfo.getTitle());
				tv_name.setText(mInfo.getDicrption());
			} else if (mInfo.getContentUrl() != null) {
				tv_student_name.setText(mInfo.getStudentName());
				tv_name.setText("打卡时间：");

				// The local file is shown as an image and marked as viewed in the store as soon as
				// the row is drawn, not when it is tapped.
				mLoader.displayImage(
						"file://" + mInfo.getFile(),
						tv_icon, mOptions);
				mSqlite.setPhotoLook(mInfo.getFile());

			} else {
				System.out.println("其他类型");
			}

			return view;
		}
	}

	class SearchAdressAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the mSearchList field on each call. textChanged replaces that list with a new
			// one, and the adapter follows it.
			return mSearchList.size();
		}

		@Override
		public Object getItem(int position) {
			return mSearchList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (null == convertView) {
				convertView = LayoutInflater.from(ctx).inflate(
						R.layout.item_parent_group, null);
			}
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);

			tv_name.setText(mSearchList.get(position).getName());

			return convertView;
		}
	}

	class textChanged implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// An empty query ends search mode. The message list comes back if it is hidden or
			// still shows search results.
			if (s != null && s.length() != 0) {
				// The list is then rebuilt from the student query and the teacher matches are
				// appended, so students come first.
				mSearchList.clear();
				isSearch = true;
				lv_message.setVisibility(View.VISIBLE);

				TeacherMailListSqlite tmSqlite = new TeacherMailListSqlite(ctx);
				List<MailListInfo> tList = tmSqlite
						.messagePressNameElsePhoneQuery(s.toString());
				
				System.out.println("teacherListSize" + tList.size());
				StudentMailListSqlite smSqlite = new StudentMailListSqlite(ctx);
				mSearchList = smSqlite.messagePressNameElsePhoneQuery(s
						.toString());
				System.out.println("SearchSListSize" + mSearchList.size());
				
				mSearchList.addAll(tList);

				System.out.println("SearchListSize" + mSearchList.size());
				List<MailListInfo> otherList = mSearchList;
				// Points the shared list at contact results. The long-click delete is removed
				// because its handler indexes mList, not mSearchList.
				lv_message.setAdapter(adressAdapter);
				lv_message.setOnItemClickListener(new parentsSchoolItemClick());
				lv_message.setOnItemLongClickListener(null);

			} else {
				
				isSearch = false;
				mSearchList.clear();
				adressAdapter.notifyDataSetChanged();
				ll_menu.setVisibility(View.VISIBLE);

				// The adapter check covers the list still being visible but showing search
				// results, which the visibility test alone would miss.
				if ((lv_message.getVisibility() == View.GONE || lv_message.getAdapter() != meAdapter)
						&& (et_search.getText().toString() == null || et_search
								.getText().toString().equals(""))) {
					if (mList == null || mList.size() == 0) {
						lv_message.setVisibility(View.GONE);
						ll_no_message.setVisibility(View.VISIBLE);

					} else {

						lv_message.setVisibility(View.VISIBLE);
						ll_no_message.setVisibility(View.GONE);
						lv_message.setAdapter(meAdapter);
						lv_message
								.setOnItemClickListener(new parentsSchoolItemClick());
						lv_message
								.setOnItemLongClickListener(new ItemLongClickListener());
					}
				}

			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}

	// Item点击事件
	class parentsSchoolItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Intent mIntent = new Intent();

			// isSearch must match the adapter in place: positions index mSearchList while
			// searching and mList otherwise.
			if (isSearch) {
				mIntent.setClass(ctx, ChatActivity.class);
				ChatLogSqlite mLogSqlite = new ChatLogSqlite(ctx);
				MailListInfo mInfo = mSearchList.get(position);
				mIntent.putExtra("receiveName", mInfo.getName());
				mIntent.putExtra("studentID", mInfo.getDistinguishID());
									
				AppManager.getName(mInfo.getDistinguishID(), ctx);

				mIntent.putExtra("sendName", AppManager.getName(mInfo.getDistinguishID(), ctx));
				mIntent.putExtra("userID", mInfo.getUserid());
				mIntent.putExtra("maillist",source);
				startActivity(mIntent);

			} else {

				ParentsSchoolInfo mInfo = mList.get(position);
				String choiceStr = mInfo.getChatContent();
				if (mInfo.getGroupID() != null) {

					String nickName = mInfo.getGroupID().substring(0, 3);// 群通知分享规定前3字一样
					if (nickName.equals("群通知")) {
						// 群通知加群请求

						groupNoticeKey = mInfo.getGroupID();
						String currentKey = groupNoticeKey;
						groupInvitationNotice(mInfo);

					} else if (nickName.equals("删除群")) {
						// 提醒解散群通知

						deteleGroupNotice(mInfo.getMsgid(),
								mInfo.getStudentName());

						// The dissolved-group dialog is shown, and at the same time the group's
						// records are deleted and the list reloaded, so the notice disappears
						// after one tap.
						mSqlite.deleteGroup(mInfo.getGroupID());
						isNoMessage();
					} else {

						// Ordinary group rows open the group chat with the group id and name and
						// the user's own id and name.
						mIntent.setClass(ctx, GroupChatActivity.class);
						mIntent.putExtra("groupID", mInfo.getGroupID());
						mIntent.putExtra("groupName", mInfo.getStudentName());// 群名
						mIntent.putExtra("xsid", mInfo.getMyid());
						mIntent.putExtra("xsxm", mInfo.getMyxm());
						mIntent.putExtra("choice", "MessageActivity");

						startActivity(mIntent);

					}

				} else if (mInfo.getChatContent() != null
						&& !mInfo.getChatContent().isEmpty()) {
					// The sender's id and name go out as studentID and sendName, and the
					// receiver's as userID and receiveName.
					mIntent.putExtra("maillist","MessageActivity");
					mIntent.putExtra("studentID", mInfo.getSendID());
					mIntent.putExtra("sendName", mInfo.getSendName());
					mIntent.putExtra("userID", mInfo.getReceiveID());
					mIntent.putExtra("receiveName", mInfo.getReceiveName());
					mIntent.setClass(ctx, ChatActivity.class);
					startActivity(mIntent);

				} else if (mInfo.getMsgid() != null
						&& mInfo.getMsgid().length() != 0) {

					// Service-message rows open their detail screen by msgid.
					mIntent.setClass(ctx, ValueAddedServiceActivity.class);
					mIntent.putExtra("choice", "MessageActivity");
					mIntent.putExtra("msgid", mInfo.getMsgid());
					startActivity(mIntent);

				} else {
					// Any remaining record is treated as a picture and opened full size by its
					// file path.
					mIntent.setClass(ctx, ImageMagnificationActivity.class);
					mIntent.putExtra("file", mInfo.getFile());
					mIntent.putExtra("choice", "MessageActivity");
					startActivity(mIntent);
				}
			}

		}
	}

	class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

		/**
		 * Returns true so the long press is consumed and no item click follows it.
		 */
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {

			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setTitle("是否这条记录？");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							// position was captured when the dialog opened. The record is looked
							// up in mList only on confirm, then deleted by id, and the list is
							// reloaded.
							ParentsSchoolInfo pInfo = mList.get(position);
							mSqlite.deleteItemShow(pInfo.getId());

							isNoMessage();

						}
					});
			builder.setNeutralButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			builder.show();

			return true;
		}
	}

	private void groupInvitationNotice(final ParentsSchoolInfo mInfo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		// The dialog cannot be dismissed by Back or an outside tap, so one of the two buttons must
		// be chosen. The title uses the record's file as the creator and studentName as the group
		// name.
		builder.setCancelable(false);
		builder.setTitle("是否加入" + mInfo.getFile() + "创建的" + mInfo.getStudentName()+"群");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// The join request runs on its own thread because Android forbids network
						// calls on the main thread. Its outcome comes back through
						// mJoinGroupHandler.
						Thread thread = new Thread(new JoinGroup(mInfo));
						thread.start();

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
	 * Informational only: the OK button does nothing, since the caller deletes the group records
	 * itself.
	 */
	private void deteleGroupNotice(String mid, String gName) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setCancelable(false);
		builder.setTitle(mid + "把" + gName + "群解散了。");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.show();

	}

	/**
	 * Created on the main thread with no Looper argument, so it is bound to the main looper and
	 * may touch views and show toasts.
	 */
	Handler mJoinGroupHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			// A null obj arrives when Tool.analysisData yields null. Codes 0, 1000 and 1001 each
			// get their own handling, and any other code shows nothing.
			if (msg.obj == null) {
				Toast.makeText(ctx, "失败，请重试", Toast.LENGTH_SHORT).show();
			} else {
				int isJoin = (Integer) msg.obj;
				if (isJoin == 0) {
					// Success removes the tapped notice by groupNoticeKey and reloads, so the
					// invitation leaves the list.
					mSqlite.deleteGroup(groupNoticeKey);
					isNoMessage();
					Toast.makeText(ctx, "加入成功", Toast.LENGTH_SHORT).show();
				} else if (isJoin == 1000) {
					Toast.makeText(ctx, "请求错误，请重试", Toast.LENGTH_SHORT).show();

				} else if (isJoin == 1001) {
					Toast.makeText(ctx, "数据错误，请重新进入", Toast.LENGTH_SHORT)
							.show();
				}
			}

		};
	};

	class JoinGroup implements Runnable {
		ParentsSchoolInfo mInfo;

		public JoinGroup(ParentsSchoolInfo mInfo) {
			this.mInfo = mInfo;

		}

		@Override
		public void run() {

			// One Message is obtained up front and carries either an error code or the parsed
			// reply back to the main thread.
			android.os.Message aMessage = mJoinGroupHandler.obtainMessage();
			HashMap<String, String> hashMap = new HashMap<String, String>();

			try {
				// The invitation record's fields carry the request: msgid is the inviter id, title
				// and description the student id and name, studentName the group name and
				// contentUrl the group id.
				hashMap.put("mk", "53");
				hashMap.put("yqxsid", mInfo.getMsgid());// 邀请人id
				hashMap.put("xsid", mInfo.getTitle());
				hashMap.put("xsxm", mInfo.getDicrption());
				hashMap.put("gname", mInfo.getStudentName());// 群名称
				hashMap.put("gid", mInfo.getContentUrl());// 群id
				hashMap.put("type", "0");
				hashMap.put("bs", AppManager.getDate());
			} catch (Exception e) {
				// Any exception while filling the map is reported as 1001, which the handler shows
				// as a data error.
				aMessage.obj = 1001;
				aMessage.sendToTarget();
			}
			String value = null;
			try {
				// Network exceptions are logged and leave value null, which is then reported as
				// 1000.
				value = TCPNewSendAndReceive.SendAndReceive(hashMap);
			} catch (Exception e) {

				e.printStackTrace();
			}

			if (value != null) {
				// Otherwise the reply is parsed by Tool.analysisData and handed to the handler as
				// it comes back.
				aMessage.obj = Tool.analysisData(value);

			} else {
				aMessage.obj = 1000;
			}
			aMessage.sendToTarget();
		}

	}
	
	
	@Override
	protected void onStop() {
		// The receiver is registered in onCreate, unregistered in onStop and registered again in
		// onRestart. A second unregister would throw, which the catch absorbs.
		try {
			if(myReceiver!=null){
				unregisterReceiver(myReceiver);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onStop();
	}

	@Override
	protected void onRestart() {
		// Registers the receiver again with a new filter for the same action, to pair with the
		// unregister in onStop.
		super.onRestart();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.fenrilio.young.activity.MessageActivity");
		ctx.registerReceiver(myReceiver, mFilter);
	}

	/**
	 * Created and first registered in initInstance, and shared by onStop and onRestart so the same
	 * instance is registered and unregistered.
	 */
	private MyReceiver myReceiver;
	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Any of three extras reloads the list: a non-null Push, a MessageActivity value of
			// NewMessage or GroupNewMessage, or a groupNotice value of groupNotice. If one
			// broadcast carries several, the list reloads once for each.
			String mes = intent.getStringExtra("MessageActivity");
			System.out.println("BroadcastReceiver---->" + mes);
			String push = intent.getStringExtra("Push");
			
			String groupNotice = intent
					.getStringExtra("groupNotice");

			if (push != null) {
				isNoMessage();
			}

			if (mes != null) {
				if (mes.equals("NewMessage")) {
					isNoMessage();
				} else if (mes.equals("GroupNewMessage")) {
					isNoMessage();
				}
			}
			if(groupNotice!=null){
				if(groupNotice.equals("groupNotice")){
					isNoMessage();
				}
			}

		}
	}

}
