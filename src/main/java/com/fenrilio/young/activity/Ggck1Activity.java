/*
 * Shows school announcements for a child picked from a spinner, grouped by calendar day in an
 * expandable list, and loads more when the list is scrolled to the bottom. Picking a child starts
 * MyThread1, which sends a request through TCPListSendAndReceive on a background thread and leaves
 * the reply in the shared list fields; mHandler1 then copies them into parallel arrays, builds the
 * day groups and sets up scrolling. A scroll to the bottom goes through mHandler to a new
 * MyThread1 with isLoad false, and add1 then appends that reply and rebuilds every group. Tapping
 * a child maps it back to a flat index and shows its body in a dialog.
 */
package com.fenrilio.young.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrilio.young.R;
import com.fenrilio.young.network.TCPListSendAndReceive;
import com.fenrilio.young.service.NewMessageFlags;
import com.fenrilio.young.tool.BaseActivity;
import com.fenrilio.young.tool.MenuHelper;
import com.fenrilio.young.tool.Tool;
import com.fenrilio.young.tool.TopReturn;

import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Ggck1Activity extends BaseActivity {
	private LinearLayout image;

	ExpandableListView list1;

	/**
	 * Parallel arrays indexed by an item's position in the whole loaded list: title, raw body, a
	 * flag whose null marks an item without content, and timestamp text. Child rows and childClick
	 * both rely on this shared flat position.
	 */
	String[] titles;
	String[] bodies;
	String[] bodyFlags;
	String[] dateStrings;

	/**
	 * Scratch arrays that add1 fills with the old arrays followed by the new page before they
	 * replace titles, bodies, bodyFlags and dateStrings.
	 */
	String[] newTitles;
	String[] newBodies;
	String[] newFlags;
	String[] newDateStrings;

	private Spinner mSpinner;

	private TextView tvTopReturn;

	/**
	 * Set by the scroll listener: count is the total row count and lastItem is one past the last
	 * visible row, so they are equal only when the bottom row is on screen.
	 */
	private int lastItem, count;// listview用
	/**
	 * True for the first load after a spinner choice, whose result goes to mHandler1; false for a
	 * paged load started by scrolling, whose result goes to mHandler.
	 */
	private boolean isLoad;
	private Context ctx;

	private List<String> childrenUserName;
	private List<String> userID;

	// 布局相关
	private TopReturn topReturn;
	private MenuHelper menuHelper;

	int tick = 0;
	/**
	 * 1 lets a scroll to the bottom ask for another page; 0 blocks this while a page loads or
	 * after an empty page.
	 */
	int hasMore = 0;

	private SimpleExpandableListAdapter mAdapter;

	int loadState = 0;
	/**
	 * loadCount is sent as "gx" and requestCount as "xx"; both are reset on a spinner choice and
	 * each grows by one per built page, so the first request sends 0 and 0 and the first paged one
	 * sends 1 and 1.
	 */
	int loadCount = 0;
	private int requestCount = 0;
	Runnable runnable = null;

	private String cText = null;

	private final String TAG = "GgActivity";

	/**
	 * Written by the worker thread and read on the main thread, hence volatile.
	 */
	private volatile String loadResult = null;

	/**
	 * mData holds one header map per day under "xm"; mData2 holds one child list per day, each map
	 * with "xm" for the title and "xh" for the content. The adapter was built on these same list
	 * objects, so they are cleared and refilled instead of replaced; mData1 collects the children
	 * of the day being built.
	 */
	ArrayList<Map<String, String>> mData = new ArrayList<Map<String, String>>();
	@SuppressWarnings("unchecked")
	List<Map<String, String>> mData1 = new ArrayList();

	List<List<Map<String, String>>> mData2 = new ArrayList<List<Map<String, String>>>();

	/**
	 * Latest reply from MyThread1, one entry per announcement in the same order: title, body, flag
	 * and timestamp.
	 */
	private List<String> list = new LinkedList<String>();
	private List<String> contents = new LinkedList<String>();
	private List<String> flags = new LinkedList<String>();
	private List<String> dates = new LinkedList<String>();

	String selectedUser = null;
	String selectedUserId = null;

	String currentDay = null;
	String previousDay = null;

	Date date = null;
	/**
	 * aaData records, at groupIndex, how many children each day received.
	 */
	int groupCount = 0;// 组的数量
	int itemCount = 0;// 每个组中的子项的数量
	int[] aaData;
	int groupIndex = 0;// 组元素编号

	/**
	 * Created on the main thread, so messages sent from MyThread1 are handled there.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				loadState = 0;
				// No further page is asked for until message 1 has handled this one.
				hasMore = 0;

				// isLoad is already false from the scroll listener, so this thread reports back
				// here with message 1 instead of through mHandler1.
				new MyThread1().start();

			} else if (msg.what == 1) {
				// Sent by MyThread1 once a paged load has finished. loadState is never set to 10
				// in this class, so only a non-null loadResult marks a result.

				if (loadResult != null) {
					if (contents != null && contents.size() > 0) {
						// A non-empty page may be followed by another, so scrolling may request
						// again.
						hasMore = 1;
						image.setVisibility(8);
						// Posting add1 runs the merge on a later turn of the main loop rather than
						// inside this message.
						new Handler().postDelayed(add1, 0);
						loadResult = null;
						// Counted before add1 runs, so the next paged request already sends the
						// higher "gx".
						loadCount++;
					} else {
						// An empty page stops paging until a new child is chosen, which rebuilds
						// through mHandler1 and enables it again.
						hasMore = 0;
						showToast1();
						image.setVisibility(8);
					}
				} else {
					// Scrolling stays enabled so a later scroll to the bottom tries again, and a
					// connection-failure toast is shown.
					hasMore = 1;
					showToast();
					image.setVisibility(8);
				}

			}

		}

	};

	/**
	 * Merges a page loaded after a scroll: appends the new titles, bodies, flags and dates to the
	 * existing arrays, then rebuilds every day header and child list from the whole merged set.
	 */
	Runnable add1 = new Runnable() {

		@Override
		public void run() {

			mData.clear();
			mData1.clear();
			mData2.clear();

			requestCount++;

			// Skipped when any reply list is null, such as after an earlier build set them to
			// null.
			if (list != null && contents != null && flags != null) {
				// Old items keep indices 0 to titles.length-1 and the page follows them, so
				// earlier items keep their flat positions in childClick.
				newTitles = new String[list.size() + titles.length];
				for (int i = 0; i < titles.length; i++) {
					newTitles[i] = titles[i];
				}

				int index1 = 0;
				for (int i = titles.length; i < (list.size() + titles.length); i++) {
					newTitles[i] = list.get(index1);
					index1++;
				}

				newBodies = new String[contents.size() + bodies.length];
				for (int i = 0; i < bodies.length; i++) {
					newBodies[i] = bodies[i];
				}

				int index2 = 0;
				for (int i = bodies.length; i < (contents.size() + bodies.length); i++) {
					newBodies[i] = contents.get(index2);
					index2++;
				}

				/*********************************** 更新newFlags的值 ******************/
				newFlags = new String[flags.size() + bodyFlags.length];
				for (int i = 0; i < bodyFlags.length; i++) {
					newFlags[i] = bodyFlags[i];
				}

				int index3 = 0;
				for (int i = bodyFlags.length; i < (flags.size() + bodyFlags.length); i++) {
					newFlags[i] = flags.get(index3);
					index3++;
				}

				/*********************************** 更新newDateStrings--------加载更多消息 ******************/
				newDateStrings = new String[flags.size() + dateStrings.length];
				for (int i = 0; i < dateStrings.length; i++) {
					newDateStrings[i] = dateStrings[i];
				}

				int index4 = 0;
				for (int i = dateStrings.length; i < (dates.size() + dateStrings.length); i++) {
					newDateStrings[i] = dates.get(index4);
					index4++;
				}

				titles = new String[newTitles.length];
				bodies = new String[newBodies.length];
				bodyFlags = new String[newFlags.length];
				dateStrings = new String[newDateStrings.length];

				titles = newTitles;
				bodies = newBodies;
				bodyFlags = newFlags;
				dateStrings = newDateStrings;

				int length = bodies.length;
				// The first pass adds one header for each run of consecutive items on the same
				// day; items from one day share a group only when they arrive next to each other.
				previousDay = null;
				currentDay = null;

				String[] tempBodies = bodies;
				String[] tempNewBodies = newBodies;
				for (int i = 0; i < length; i++) {
					SimpleDateFormat temp = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Format temp1 = new SimpleDateFormat(
							"yyyy-MM-dd  E");
					try {

						date = temp.parse(dateStrings[i]);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// If parsing fails, date keeps the previous item's value, so this item falls
					// under that item's day.
					currentDay = temp1.format(date);

					if (!currentDay.equals(previousDay)) {
						// 一组
						Map<String, String> m = new HashMap<String, String>();
						m.put("xm", "\n" + currentDay + "\n");
						groupCount++;
						mData.add(m);
					}

					previousDay = currentDay;

				}

				/* 每个组中具体项的数量的数组 */
				aaData = new int[groupCount];

				/********************************************************* 每一二级项数据 ******************************************************/
				SimpleDateFormat temp = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Format temp1 = new SimpleDateFormat("yyyy-MM-dd  E");

				try {
					date = temp.parse(dateStrings[0]);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				previousDay = temp1.format(date);

				// Second pass: currentDay is the day of the next item, and a group closes when it
				// differs. For days A, A, B: item 0 sees A and stays open, item 1 sees B and
				// closes [0, 1], and item 2 is last and closes [2].
				for (int i = 0; i < length; i++) {
					// On the last item there is no next item, so currentDay keeps the day from the
					// previous lookahead.
					if (i < (length - 1)) {
						try {
							date = temp.parse(dateStrings[i + 1]);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						currentDay = temp1.format(date);

					}

					Map<String, String> m = new HashMap<String, String>();
					m.put("xm", "标题：" + unescape(titles[i]));

					if (bodyFlags[i] != null) {
						m.put("xh", "内容：" + unescape(bodies[i]));
					} else {
						m.put("xh", "内容：" + "无");

					} // 一组子项数量

					itemCount++;

					/* 每一项含有的元素 一： 标题 二：内容 */
					mData1.add(m);

					// The next item is on another day, so the current child list is moved into
					// mData2 and a fresh list started.
					if (!currentDay.equals(previousDay)) {
						aaData[groupIndex] = itemCount;
						/* 每一个项目的Item项数放到二维数组中以备使用 */
						ArrayList<Map<String, String>> ss2 = new ArrayList<Map<String, String>>();
						List<Map<String, String>> ss3 = new ArrayList<Map<String, String>>();
						ss3 = mData1;
						mData2.add(ss3);
						mData1 = ss2;

						groupIndex++;
						itemCount = 0;

					}

					previousDay = currentDay;

					// The last item closes the group still open, which holds at least that item.
					if (i == (length - 1)) {

						/* 每一个项目的Item项数放到二维数组中以备使用 */
						ArrayList<Map<String, String>> ss2 = new ArrayList<Map<String, String>>();
						List<Map<String, String>> ss3 = new ArrayList<Map<String, String>>();
						ss3 = mData1;
						mData2.add(ss3);
						mData1 = ss2;

						aaData[groupIndex] = itemCount;
						groupIndex++;
						itemCount = 0;
					}
				}

				// The rebuilt lists are the objects the adapter was given, so a notify makes it
				// reread them.
				mAdapter.notifyDataSetChanged();

				// Every day group is expanded so all announcements show without tapping a header.
				for (int i = 0; i < list1.getExpandableListAdapter()
						.getGroupCount(); i++) {

					list1.expandGroup(i);
				}

				list1.setOnChildClickListener(new childClick());
				// Set to null so the next merge takes only what a later reply supplies.
				contents = null;
				flags = null;
				list = null;

				// Clears slot 5 of the shared new-message flags once the announcements are on
				// screen.
				NewMessageFlags.isNewMessage[5] = false;

			}

		}
	};

	/**
	 * Handles the first load after a spinner choice: 0 builds the list from the reply, 1 shows a
	 * connection failure and 2 shows that there are no announcements.
	 */
	private Handler mHandler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				// 8 is View.GONE and hides the loading view; 0, View.VISIBLE, shows it.
				image.setVisibility(8);
				// Enables paging for the newly shown list.
				hasMore = 1;
				mData.clear();
				mData1.clear();
				mData2.clear();

				requestCount++;
				// Copies the reply lists into the parallel arrays, replacing anything from an
				// earlier child.
				titles = new String[list.size()];
				for (int i = 0; i < list.size(); i++) {
					titles[i] = list.get(i);
				}

				bodies = new String[contents.size()];

				for (int i = 0; i < contents.size(); i++) {
					bodies[i] = contents.get(i);
				}

				bodyFlags = new String[flags.size()];

				for (int i = 0; i < flags.size(); i++) {
					bodyFlags[i] = flags.get(i);
				}

				dateStrings = new String[dates.size()];
				for (int i = 0; i < dates.size(); i++) {
					dateStrings[i] = dates.get(i);
				}

				System.out.println(dateStrings);

				int length = dateStrings.length;
				previousDay = null;
				currentDay = null;

				// One header per run of consecutive items sharing a day, as in add1.
				for (int i = 0; i < length; i++) {
					SimpleDateFormat temp = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Format temp1 = new SimpleDateFormat(
							"yyyy-MM-dd  E");
					try {

						date = temp.parse(dateStrings[i]);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					currentDay = temp1.format(date);

					if (!currentDay.equals(previousDay)) {
						// 一组
						Map<String, String> m = new HashMap<String, String>();
						m.put("xm", "\n" + currentDay + "\n");
						groupCount++;
						mData.add(m);
					}

					previousDay = currentDay;

				}

				/* 每个组中具体项的数量的数组 */
				aaData = new int[groupCount];

				/********************************************************* 每一二级项数据 ******************************************************/
				SimpleDateFormat temp = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Format temp1 = new SimpleDateFormat("yyyy-MM-dd  E");

				try {
					// With an empty dateStrings both loops are skipped and no group is built.
					if (dateStrings.length != 0) {
						date = temp.parse(dateStrings[0]);
					}

				} catch (ParseException e) {
					e.printStackTrace();
				}
				if (date != null) {
					previousDay = temp1.format(date);
				}
				previousDay = previousDay;
				// Same lookahead grouping as add1: a group closes when the next item's day
				// differs, and the last item closes the final group.
				for (int i = 0; i < length; i++) {
					if (i < (length - 1)) {
						try {
							date = temp.parse(dateStrings[i + 1]);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						currentDay = temp1.format(date);

					}

					Map<String, String> m = new HashMap<String, String>();
					m.put("xm", "标题：" + unescape(titles[i]));

					if (bodyFlags[i] != null) {
						m.put("xh", "内容：" + unescape(bodies[i]));
					} else {
						m.put("xh", "内容：" + "无");

					} // 一组子项数量

					itemCount++;

					/* 每一项含有的元素 一： 标题 二：内容 */
					mData1.add(m);

					if (!currentDay.equals(previousDay)) {
						aaData[groupIndex] = itemCount;
						/* 每一个项目的Item项数放到二维数组中以备使用 */
						ArrayList<Map<String, String>> ss2 = new ArrayList<Map<String, String>>();
						List<Map<String, String>> ss3 = new ArrayList<Map<String, String>>();
						ss3 = mData1;
						mData2.add(ss3);
						mData1 = ss2;

						groupIndex++;
						itemCount = 0;

					}

					previousDay = currentDay;

					if (i == (length - 1)) {

						/* 每一个项目的Item项数放到二维数组中以备使用 */
						ArrayList<Map<String, String>> ss2 = new ArrayList<Map<String, String>>();
						List<Map<String, String>> ss3 = new ArrayList<Map<String, String>>();
						ss3 = mData1;
						mData2.add(ss3);
						mData1 = ss2;

						aaData[groupIndex] = itemCount;
						groupIndex++;
						itemCount = 0;
					}
				}

				contents = null;
				flags = null;
				list = null;
				loadResult = null;

				NewMessageFlags.isNewMessage[5] = false;
				loadCount++;

				// Setting the adapter again makes the list reread the rebuilt data before its
				// groups are expanded.
				list1.setAdapter(mAdapter);
				for (int i = 0; i < list1.getExpandableListAdapter()
						.getGroupCount(); i++) {

					list1.expandGroup(i);
				}

				list1.setOnChildClickListener(new childClick());

				list1.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {

						Log.i(TAG, "scrollState=" + scrollState);
						// Scroll state 0 is idle; with the last row visible and paging enabled,
						// the next page is requested.
						if (lastItem == count && scrollState == 0
								&& hasMore == 1) {
							Log.i(TAG, "拉到最底部");
							image.setVisibility(0);
							mHandler.sendEmptyMessage(0);
							// This runs before message 0 is handled, so the thread it starts
							// already sees false and reports to mHandler.
							isLoad = false;

						}

					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						Log.i(TAG, "firstVisibleItem=" + firstVisibleItem
								+ "\nvisibleItemCount=" + visibleItemCount
								+ "\ntotalItemCount" + totalItemCount);
						count = totalItemCount;
						// Example: firstVisibleItem 10 with 6 visible rows gives lastItem 16,
						// equal to a count of 16 when the last row is showing.
						lastItem = firstVisibleItem + visibleItemCount;

					}
				});

				break;

			case 1:
				image.setVisibility(8);
				showToast();
				break;

			case 2:
				image.setVisibility(8);
				showToast1();
				break;

			default:
				break;
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets up menu, header, the empty day list and the child spinner; loading starts only from
		// a spinner selection.
		setContentView(R.layout.gg2);// 学校公告

		AppManager.getInstance().addActivity(this);

		// 初始化布局
		menuHelper = new MenuHelper(this);
		menuHelper.initMenu();
		menuHelper.selectMenuNoAnimation(0);

		topReturn = new TopReturn(this, 0);
		topReturn.initTopReturn();

		ctx = this;
		loadResult = null;
		requestCount = 0;

		tvTopReturn = (TextView) findViewById(R.id.tv_return);

		if (!Xxzx.isYoung) {
			tvTopReturn.setText("学校公告");
		}

		image = (LinearLayout) findViewById(R.id.ii);
		image.setVisibility(8);
		list1 = (ExpandableListView) findViewById(R.id.ListView01);

		// Groups come from mData through R.layout.xxx with "xm" in text6; children come from
		// mData2 through a two-line row with "xm" in text1 and "xh" in text2.
		mAdapter = new SimpleExpandableListAdapter(this, mData, R.layout.xxx,
				new String[] { "xm" }, new int[] { R.id.text6 }, mData2,
				R.layout.two_line_list_item, new String[] { "xm", "xh" },
				new int[] { android.R.id.text1, android.R.id.text2 });

		list1.setAdapter(mAdapter);

		for (int i = 0; i < list1.getExpandableListAdapter().getGroupCount(); i++) {

			list1.expandGroup(i);
		}

		image.setVisibility(8);

		childrenUserName = Tool.getChildrenUserName(ctx);
		userID = Tool.getUserID(ctx);

		// Without child names no spinner is set up and nothing is requested.
		if (childrenUserName != null && childrenUserName.size() > 0) {

			final String[] username = new String[childrenUserName.size()];

			for (int i = 0; i < childrenUserName.size(); i++) {
				username[i] = childrenUserName.get(i);
			}

			// userid[k] pairs with username[k], so one spinner position selects both name and id.
			final String[] userid = new String[childrenUserName.size()];

			for (int i = 0; i < userID.size(); i++) {
				userid[i] = userID.get(i);
			}

			mSpinner = (Spinner) findViewById(R.id.Spinner2);

			final ArrayAdapter adapterUsername = new ArrayAdapter(this,
					R.layout.list_spinner_home, R.id.tv_home_spinner, username);

			mSpinner.setAdapter(adapterUsername);

			mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					selectedUser = (String) adapterUsername.getItem(position);
					selectedUserId = userid[position];

					// Resets paging for the new child so its first request sends "gx" 0 and "xx"
					// 0.
					loadResult = null;
					loadState = 0;
					loadCount = 0;
					requestCount = 0;
					hasMore = 0;
					loadCount = 0;
					loadState = 0;

					new MyThread1().start();

					image.setVisibility(0);
					// Marks this as a first load, so the result goes to mHandler1.
					isLoad = true;

				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			});
		}

	}

	/**
	 * Turns a tapped child into its flat index into bodies and shows that body in a dialog.
	 */
	class childClick implements ExpandableListView.OnChildClickListener {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			int[] a1 = aaData;

			if (groupPosition > 0) {
				for (int i = 0; i < groupPosition; i++) {

					int a2 = aaData[i];
				}
			}

			// Adds up the children of every earlier group; with group sizes 2 and 1, child 0 of
			// group 1 gives 2 + 0, so bodies[2].
			int count = 0;

			// 计算该子项之前所有组的子项总数
			for (int i = 0; i < groupPosition; i++) {

				for (int j = 0; j < mData2.get(i).size(); j++) {

					count++;

				}
			}

			// unescape turns a null body into the text for none instead of failing.
			cText = unescape(bodies[count + childPosition]);
			String ss = cText;
			dialog();

			// Returning false leaves the click unconsumed.
			return false;
		}
	}

	/**
	 * Sends one request for the selected child on a background thread and leaves the reply lists
	 * in the activity's fields for the handler that runs next.
	 */
	class MyThread1 extends Thread {

		@Override
		public void run() {
			try {
				tick = 0;
				// The request is a single map; "id" 12 and "dd" are fixed, and the rest come from
				// the selected child, Tool and the paging counters.
				List<HashMap<String, Object>> reqContent = new ArrayList<HashMap<String, Object>>();

				HashMap<String, Object> userInfo = new HashMap<String, Object>();

				userInfo.put("xm", selectedUser);

				userInfo.put("xn", Tool.getSchoolYear(ctx));

				userInfo.put("xq", Tool.getSemester(ctx));

				userInfo.put("id", 12);

				userInfo.put("gx", loadCount);
				userInfo.put("xx", requestCount);

				userInfo.put("dd", "d");

				userInfo.put("rd", selectedUserId);

				reqContent.add(userInfo);

				List<HashMap<String, Object>> info = null;

				try {
					info = TCPListSendAndReceive.SendAndReceive(reqContent);

					// Each map in the reply overwrites the four lists, so the last map's lists are
					// kept.
					for (Map<String, Object> temp : info) {

						dates = (List<String>) temp.get("sj");

						list = (List<String>) temp.get("tt");
						contents = (List<String>) temp.get("ny");
						flags = (List<String>) temp.get("jj");

					}
				} catch (Exception e1) {

					e1.printStackTrace();

					// A failed first attempt is retried once with the same request; a second
					// failure sends code 1 to mHandler1.
					try {
						info = TCPListSendAndReceive.SendAndReceive(reqContent);

						for (Map<String, Object> temp : info) {

							dates = (List<String>) temp.get("sj");

							list = (List<String>) temp.get("tt");
							contents = (List<String>) temp.get("ny");
							flags = (List<String>) temp.get("jj");

						}
					} catch (Exception e2) {
						e2.printStackTrace();
						mHandler1.sendEmptyMessage(1);
					}

				}

				// Only first loads report to mHandler1: 0 when both content and flag lists are
				// non-empty, otherwise 2.
				if (isLoad) {
					if (info != null) {
						if (contents != null && flags != null
								&& reqContent.size() > 0
								&& contents.size() > 0 && flags.size() > 0) {
							mHandler1.sendEmptyMessage(0);
						} else {
							mHandler1.sendEmptyMessage(2);
						}
					} else {
						mHandler1.sendEmptyMessage(2);
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				mHandler1.sendEmptyMessage(1);
				return;
			}

			// Set only after the request finishes without an escaping exception; mHandler reads
			// this value when message 1 arrives after a paged load.
			loadResult = "sdsd";
			if (!isLoad) {
				mHandler.sendEmptyMessage(1);
			}
		}

	}

	protected void dialog() {
		// Shows cText, set by childClick just before, with a single confirm button that closes the
		// dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(cText);

		builder.setTitle("公告内容");

		builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();

	}

	// 弹出Toast
	public void showToast() {
		// Shown when a request fails.
		Toast.makeText(getApplicationContext(), "连接失败", Toast.LENGTH_SHORT)
				.show();
	}

	// 弹出Toast1
	public void showToast1() {
		// Shown when a reply has no announcements.
		Toast.makeText(getApplicationContext(), "无新公告", Toast.LENGTH_SHORT)
				.show();
	}

	// 解码 %XX 与 %uXXXX 形式的转义字符
	public static String unescape(String s) {
		StringBuffer sbuf = new StringBuffer();
		// A null input decodes to the text for none.
		if (s == null) {
			s = "无";
		}
		sbuf.ensureCapacity(s.length());
		int lastPos = 0;
		int pos;
		// Copies text up to each '%', then decodes the escape there. Example: "x%41y" copies "x",
		// decodes hex 41 to 'A', then copies "y", giving "xAy".
		while (lastPos < s.length()) {
			pos = s.indexOf("%", lastPos);
			if (pos == lastPos) {
				// A '%' needs 'u' plus four hex digits or two hex digits after it; a shorter tail
				// makes charAt or substring throw, and non-hex digits make parseInt throw.
				if (s.charAt(pos + 1) == 'u') {
					sbuf.append((char) Integer.parseInt(
							s.substring(pos + 2, pos + 6), 16));
					lastPos = pos + 6;
				} else {
					sbuf.append((char) Integer.parseInt(
							s.substring(pos + 1, pos + 3), 16));
					lastPos = pos + 3;
				}
			} else {
				if (pos == -1) {
					sbuf.append(s.substring(lastPos));
					lastPos = s.length();
				} else {
					sbuf.append(s.substring(lastPos, pos));
					lastPos = pos;
				}
			}
		}
		return sbuf.toString();
	}
}
