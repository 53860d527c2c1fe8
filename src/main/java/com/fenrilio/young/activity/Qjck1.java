/*
 * Shows a child's leave records as an expandable list grouped by day, loads further pages when the
 * list is scrolled to the bottom, and submits new leave requests from a popup form. Worker threads
 * (MyThread for queries, MyThread2 for submissions) call TCPListSendAndReceive, store six reply
 * lists in fields and then set the static flag js1. Companion threads spin until js1 is set or
 * waitCounter reaches 10, then post to one of three Handlers on the main thread. mHandler1 builds
 * the first page, mHandler together with add1 appends later pages, and mHandler11 restarts the
 * screen after a submission. Both request threads send selectedUserName and selectedUserId, which
 * only the spinner selection sets.
 */
package com.fenrilio.young.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.SimpleExpandableListAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.fenrilio.young.R;
import com.fenrilio.young.network.TCPListSendAndReceive;
import com.fenrilio.young.service.NewMessageFlags;
import com.fenrilio.young.tool.BaseActivity;
import com.fenrilio.young.tool.DateTimePickDialogUtil;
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
import java.util.UUID;

/**
 * 请假界面
 */
public class Qjck1 extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Group headers, one map per day with the label under "xm". The adapter built in onCreate
	 * keeps this list object, so it is cleared and refilled, never reassigned.
	 */
	private ArrayList<Map<String, String>> mData = new ArrayList<Map<String, String>>();
	/**
	 * Children of the group currently being built. It is swapped for a fresh list each time a
	 * group closes, so groups already in mData2 keep their own lists.
	 */
	private List<Map<String, String>> mData1 = new ArrayList<Map<String, String>>();
	/**
	 * One child list per group, in the same order as mData. The adapter keeps this object too, so
	 * it is only cleared and refilled.
	 */
	private List<List<Map<String, String>>> mData2 = new ArrayList<List<Map<String, String>>>();
	private ExpandableListView expan_listview;
	private SimpleExpandableListAdapter mAdapter;
	private Spinner mSpinner;
	private PopupWindow popupwindow;
	private ImageButton imageButton;
	private LinearLayout image, ll_menu;
	/**
	 * Total row count reported by onScroll. When it equals lastItem, the last row is on screen.
	 */
	private int count;
	/**
	 * Position just past the last visible row: firstVisibleItem + visibleItemCount.
	 */
	private int lastItem;
	private MenuHelper menuHelper;
	private TopReturn topReturn;
	private Context ctx;
	private Intent intent;
	/**
	 * Set to 12 in onCreate, incremented before each request and in several handlers, and sent as
	 * "xx".
	 */
	private int requestSeq;
	/**
	 * The reply fields are written by request threads and set to null once the main thread has
	 * used them. A later request whose sends all fail therefore leaves them null.
	 */
	private List<String> fetchedApprovals = new LinkedList<String>();
	private List<String> fetchedReplies = new LinkedList<String>();
	private List<String> fetchedTimes = new LinkedList<String>();
	/**
	 * Completion flag: a request thread sets it to a non-null value as its last step, and the
	 * waiting loops spin on it. Because it is volatile and written after the reply fields, a
	 * thread that reads it as non-null also sees those fields.
	 */
	public static volatile String js1;
	/**
	 * Student names from the "xsxm" reply key, parallel by index to the other reply lists.
	 */
	private List<String> list = new LinkedList<String>();
	private List<String> fetchedStartDates = new LinkedList<String>();
	private List<String> fetchedLeaveReasons = new LinkedList<String>();
	private String startTime = null;
	private String endTime = null;
	private String reasonText = null;
	private String selectedUserName = null;
	private List<String> childrenUserName;
	private List<String> userID;
	/**
	 * The six arrays below are parallel by index: row i of each belongs to the same record. The
	 * arrays grow as pages are appended.
	 */
	private String[] studentNames;
	private String[] leaveTimes;
	private String[] leaveReasons;
	private String[] approvals;
	private String[] replies;
	private String[] times;
	private String selectedUserId = null;
	/**
	 * 1 lets a scroll to the bottom request another page. 0 blocks this while a page is pending or
	 * after a page came back empty.
	 */
	private int loadState = 0;
	/**
	 * The spin loops stop when this equals 10. MyThread2 sets it after both of its sends fail, and
	 * it is reset to 0 before each new wait.
	 */
	private int waitCounter = 0;
	/**
	 * Page number sent as "gx". It is reset to 0 on a user switch and incremented after each page
	 * is received.
	 */
	private int loadCount = 0;
	private String currentDateText = null;
	private String previousDateText = null;
	private Date date = null;
	private String[] allNames;
	private String[] allTimes;
	private String[] allReasons;
	private String[] allApprovals;
	private String[] allReplies;
	/**
	 * Record timestamps parsed as "yyyy-MM-dd HH:mm:ss". Rows are grouped by the day part.
	 */
	private String[] allTimeStamps;
	private int groupCount = 0;
	private int childCount = 0;
	private int groupIndex = 0;
	private String selectedReason = null;
	/**
	 * Child count of each group in order. It turns a (group, child) position into a flat index
	 * into the parallel arrays.
	 */
	private int[] groupSizes;

	// 滑动到底部时加载下一页记录
	private Handler mHandler = new Handler() {
		// what 0 starts a page request and a waiter thread; what 1 is posted by that waiter when
		// the request has finished.
		public void handleMessage(android.os.Message msg) {
			// The counter and flag are cleared so the waiter reacts only to this request's result.
			if (msg.what == 0) {
				waitCounter = 0;
				// 重置响应标志
				js1 = null;
				requestSeq++;
				// Blocks paging, so another scroll to the bottom cannot start a second request
				// while this one is pending.
				loadState = 0;

				// 发起查询线程
				new MyThread().start();
				// 等待请求线程返回结果
				new Thread() {
					@Override
					public void run() {
						// Spins without sleeping. MyThread sets js1 at the end of run even when
						// both sends fail, so this loop ends once the request thread finishes.
						while (!(waitCounter == 10) && !(js1 != null)) {

						}
						mHandler.sendEmptyMessage(1);
					}
				}.start();
			} else if (msg.what == 1) {
				// js1 is still null only if the wait ended through waitCounter. That case is
				// reported as a connection failure, and loadState returns to 1 so scrolling can
				// retry.
				if (js1 != null) {
					// A failed request leaves fetchedStartDates null, because the previous page
					// nulled it. Like an empty "sj" list, this counts as no new records, and
					// loadState stays 0 so further scrolls do not request again.
					if (fetchedStartDates != null && fetchedStartDates.size() > 0) {
						loadState = 1;
						// add1 runs on a later pass of the main loop, so the js1 reset and the
						// loadCount increment below happen before it merges the page.
						new Handler().postDelayed(add1, 0);
						// 隐藏转动图标
						image.setVisibility(View.GONE);
						// 清空标识，避免再次进入后出现叠加
						js1 = null;
						// 页数加一
						loadCount++;
					} else {
						loadState = 0;
						showToast1();
						image.setVisibility(View.GONE);
					}

				} else {
					loadState = 1;
					showToast();
					// 隐藏转动图标
					image.setVisibility(View.GONE);
				}
			}
		};

	};

	/**
	 * 把新加载的一页数据并入已有数据，重新构造分组并刷新列表
	 */
	Runnable add1 = new Runnable() {

		// Appends the new page to the six arrays, regroups every row by day, and refreshes and
		// expands the list.
		@Override
		public void run() {
			// The groups are rebuilt from scratch from the merged arrays, so the adapter's lists
			// are emptied first.
			mData.clear();

			mData1.clear();
			mData2.clear();
			requestSeq++;
			// Only names, start dates and reasons are checked here. The other three reply lists
			// are read unconditionally below.
			if (list != null && fetchedStartDates != null
					&& fetchedLeaveReasons != null) {
				// Each of the six blocks copies the old array and then the new page. For example,
				// 3 existing names plus 2 fetched give 5 entries, with the new ones at indices 3
				// and 4.
				allNames = new String[list.size() + studentNames.length];
				// 得到已有的数据
				for (int i = 0; i < studentNames.length; i++) {
					allNames[i] = studentNames[i];
				}
				// 得到主动下拉加载的数据
				for (int i = studentNames.length, temp = 0; i < list.size()
						+ studentNames.length; i++, temp++) {
					allNames[i] = list.get(temp);
				}

				allTimes = new String[fetchedStartDates.size() + leaveTimes.length];
				// 得到已有的数据
				for (int i = 0; i < leaveTimes.length; i++) {
					allTimes[i] = leaveTimes[i];
				}
				// 得到主动下拉加载的数据
				for (int i = leaveTimes.length, temp = 0; i < fetchedStartDates
						.size() + leaveTimes.length; i++, temp++) {
					allTimes[i] = fetchedStartDates.get(temp);
				}
				allReasons = new String[fetchedLeaveReasons.size()
						+ leaveReasons.length];
				// 得到已有的数据
				for (int i = 0; i < leaveReasons.length; i++) {
					allReasons[i] = leaveReasons[i];
				}
				// 得到主动下拉加载的数据
				for (int i = leaveReasons.length, temp = 0; i < fetchedLeaveReasons
						.size() + leaveReasons.length; i++, temp++) {
					allReasons[i] = fetchedLeaveReasons.get(temp);
				}
				allApprovals = new String[fetchedApprovals.size()
						+ approvals.length];
				// 得到已有的数据
				for (int i = 0; i < approvals.length; i++) {
					allApprovals[i] = approvals[i];
				}
				// 得到主动下拉加载的数据
				for (int i = approvals.length, temp = 0; i < fetchedApprovals
						.size() + approvals.length; i++, temp++) {
					allApprovals[i] = fetchedApprovals.get(temp);
				}
				allReplies = new String[fetchedReplies.size() + replies.length];
				// 得到已有的数据
				for (int i = 0; i < replies.length; i++) {
					allReplies[i] = replies[i];
				}
				// 得到主动下拉加载的数据
				for (int i = replies.length, temp = 0; i < fetchedReplies.size()
						+ replies.length; i++, temp++) {
					allReplies[i] = fetchedReplies.get(temp);
				}
				allTimeStamps = new String[fetchedTimes.size() + times.length];
				// 得到已有的数据
				for (int i = 0; i < times.length; i++) {
					allTimeStamps[i] = times[i];
				}
				// 得到主动下拉加载的数据
				for (int i = times.length, temp = 0; i < fetchedTimes.size()
						+ times.length; i++, temp++) {
					allTimeStamps[i] = fetchedTimes.get(temp);
				}

				// 从所有的数据中，取出分组信息
				studentNames = new String[allNames.length];
				leaveTimes = new String[allTimes.length];
				leaveReasons = new String[allReasons.length];
				approvals = new String[allApprovals.length];
				replies = new String[allReplies.length];
				times = new String[allTimeStamps.length];
				// The merged arrays become the current ones, so the next page appends to them and
				// the child-click index covers every row.
				studentNames = allNames;
				leaveTimes = allTimes;
				leaveReasons = allReasons;
				approvals = allApprovals;
				replies = allReplies;
				times = allTimeStamps;
				int length = leaveTimes.length;
				currentDateText = null;
				previousDateText = null;
				groupCount = 0;
				groupIndex = 0;
				// First pass, counting groups. Consecutive records whose timestamps format to the
				// same day share one header, so days A, A, B give two headers. A day that
				// reappears after a different one gets a second header.
				for (int i = 0; i < length; i++) {

					SimpleDateFormat parseFormat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Format dateFormat = new SimpleDateFormat("yyyy-MM-dd  E");
					try {
						// On a ParseException the stack trace is printed and date keeps its
						// previous value, so the record joins the previous record's day.
						date = parseFormat.parse(times[i]);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					currentDateText = dateFormat.format(date);
					if (!currentDateText.equals(previousDateText)) {

						Map<String, String> map = new HashMap<String, String>();
						map.put("xm", "\n" + currentDateText + "\n");

						groupCount++;
						mData.add(map);
					}
					previousDateText = currentDateText;
				}
				// groupSizes数组大小为分组的数量
				groupSizes = new int[groupCount];

				// Both SimpleDateFormat instances are local, so this grouping does not share a
				// formatter with any other thread.
				SimpleDateFormat parseFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Format dateFormat = new SimpleDateFormat("yyyy-MM-dd  E");
				try {
					date = parseFormat.parse(times[0]);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Seeds previousDateText with the first record's day. This assumes at least one
				// record; the callers check that the reply lists are non-empty.
				previousDateText = dateFormat.format(date);
				// 对于明细部分，需要构建SimpleExpandableListAdapter的childData参数List<List<Map<String,
				// String>>>，即List2<List1<Map>>
				for (int i = 0; i < length; i++) {
					// At the last row currentDateText is not refreshed, so it still equals that
					// row's day. The date check then does not fire, and the block below closes the
					// final group.
					if (i < length - 1) {
						try {
							date = parseFormat.parse(times[i + 1]);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						currentDateText = dateFormat.format(date);

					}

					// 每条记录构造一个Map<String, String>，作为分组下的一个子项
					Map<String, String> map = new HashMap<String, String>();
					// The keys "xm" and "xh" are bound to tv_text1 and tv_text2 by the adapter. A
					// null approval is shown as 无.
					map.put("xm", "学生姓名:" + studentNames[i] + "\t\n请假时间:"
							+ leaveTimes[i]);
					if (approvals[i] != null) {
						map.put("xh", "请假理由:" + leaveReasons[i] + "\t\n批复:"
								+ approvals[i]);
					} else {
						map.put("xh", "请假理由:" + leaveReasons[i] + "\t\n批复:"
								+ "无");
					}

					// 统计当前分组中的子项数
					childCount++;
					mData1.add(map);
					// 下一条记录的日期发生变化时，当前分组结束
					// mData2是分组明细数据，当前分组的明细存入mData2后，mData1换成新的列表
					if (!currentDateText.equals(previousDateText)) {
						// 取出的一组中的子项长度，构造成对应的组
						groupSizes[groupIndex] = childCount;

						// 不同的分组下的明细，一定不能共用mData1
						ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
						ArrayList<Map<String, String>> list1 = new ArrayList<Map<String, String>>();
						// The local list here shadows the field of student names. The field is the
						// one nulled after the loops.
						list = (ArrayList<Map<String, String>>) mData1;
						mData2.add(list);
						mData1 = list1;

						// 序号为明细大小的下标，从0开始
						groupIndex++;
						childCount = 0;

					}
					previousDateText = currentDateText;
					// 最后一组，没有日期发生变化时候的构造
					if (i == length - 1) {

						ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
						ArrayList<Map<String, String>> list1 = new ArrayList<Map<String, String>>();
						// 不同的分组下的明细，一定不能共用mData1，否则所有的组下面明细都是最后一组
						// （mData2中存的是对同一个mData1的引用）
						list = (ArrayList<Map<String, String>>) mData1;
						mData2.add(list);
						mData1 = list1;
						groupSizes[groupIndex] = childCount;
						groupIndex++;
						childCount = 0;
					}
				}

				// The adapter is set again, and every group is expanded so all records are visible
				// without tapping headers.
				mAdapter.notifyDataSetChanged();
				// 初始化分组明细的adapter
				expan_listview.setAdapter(mAdapter);
				for (int i = 0; i < expan_listview.getExpandableListAdapter()
						.getGroupCount(); i++) {
					expan_listview.expandGroup(i);
				}
				// Clearing the reply fields means a later request whose sends both fail shows up
				// as no new records instead of re-adding this page.
				fetchedStartDates = null;
				fetchedLeaveReasons = null;
				list = null;
				fetchedTimes = null;
				fetchedApprovals = null;
				fetchedReplies = null;
				// 清除新消息标识
				NewMessageFlags.isNewMessage[7] = false;
			}
		}
	};

	/**
	 * what 0 builds the first page for the selected user, what 1 reports a connection failure, and
	 * what 2 empties the list when the reply holds no records.
	 */
	private Handler mHandler1 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// 隐藏转动图标
				image.setVisibility(View.GONE);
				// Enables scroll paging now that a first page exists.
				loadState = 1;
				requestSeq++;
				mData.clear();

				mData1.clear();
				mData2.clear();
				// The reply lists are copied into arrays, which become the base that add1 appends
				// later pages to.
				studentNames = new String[list.size()];
				for (int i = 0; i < list.size(); i++) {
					studentNames[i] = list.get(i);
				}

				leaveTimes = new String[fetchedStartDates.size()];
				for (int i = 0; i < fetchedStartDates.size(); i++) {
					leaveTimes[i] = fetchedStartDates.get(i);
				}
				leaveReasons = new String[fetchedLeaveReasons.size()];
				for (int i = 0; i < fetchedLeaveReasons.size(); i++) {
					leaveReasons[i] = fetchedLeaveReasons.get(i);
				}
				approvals = new String[fetchedApprovals.size()];
				for (int i = 0; i < fetchedApprovals.size(); i++) {
					approvals[i] = fetchedApprovals.get(i);
				}
				replies = new String[fetchedReplies.size()];
				for (int i = 0; i < fetchedReplies.size(); i++) {
					replies[i] = fetchedReplies.get(i);
				}
				times = new String[fetchedTimes.size()];
				for (int i = 0; i < fetchedTimes.size(); i++) {
					times[i] = fetchedTimes.get(i);
				}
				int length = leaveTimes.length;
				groupCount = 0;
				groupIndex = 0;
				currentDateText = null;
				previousDateText = null;
				// The same two-pass grouping as in add1, applied to the first page only.
				for (int i = 0; i < length; i++) {

					SimpleDateFormat parseFormat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Format dateFormat = new SimpleDateFormat("yyyy-MM-dd  E");
					try {
						date = parseFormat.parse(times[i]);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					currentDateText = dateFormat.format(date);
					if (!currentDateText.equals(previousDateText)) {

						Map<String, String> map = new HashMap<String, String>();
						map.put("xm", "\n" + currentDateText + "\n");

						groupCount++;
						mData.add(map);
					}
					previousDateText = currentDateText;
				}
				// groupSizes数组大小为分组的数量
				groupSizes = new int[groupCount];

				SimpleDateFormat parseFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Format dateFormat = new SimpleDateFormat("yyyy-MM-dd  E");
				try {
					date = parseFormat.parse(times[0]);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				previousDateText = dateFormat.format(date);

				// 对于明细部分，需要构建SimpleExpandableListAdapter的childData参数List<List<Map<String,
				// String>>>，即List2<List1<Map>>
				for (int i = 0; i < length; i++) {
					if (i < length - 1) {
						try {
							date = parseFormat.parse(times[i + 1]);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						currentDateText = dateFormat.format(date);

					}

					// 每条记录构造一个Map<String, String>，作为分组下的一个子项
					Map<String, String> map = new HashMap<String, String>();
					map.put("xm", "学生姓名:" + studentNames[i] + "\t\n请假时间:"
							+ leaveTimes[i]);
					if (approvals[i] != null) {
						map.put("xh", "请假理由:" + leaveReasons[i] + "\t\n批复:"
								+ approvals[i]);
					} else {
						map.put("xh", "请假理由:" + leaveReasons[i] + "\t\n批复:"
								+ "无");
					}

					// 统计当前分组中的子项数
					childCount++;
					mData1.add(map);
					// 下一条记录的日期发生变化时，当前分组结束
					// mData2是分组明细数据，当前分组的明细存入mData2后，mData1换成新的列表
					if (!currentDateText.equals(previousDateText)) {
						// 取出的一组中的子项长度，构造成对应的组
						groupSizes[groupIndex] = childCount;
						// 不同的分组下的明细，一定不能共用mData1
						ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
						ArrayList<Map<String, String>> list1 = new ArrayList<Map<String, String>>();
						list = (ArrayList<Map<String, String>>) mData1;
						mData2.add(list);
						mData1 = list1;

						// 序号为明细大小的下标，从0开始
						groupIndex++;
						childCount = 0;

					}
					previousDateText = currentDateText;
					// 最后一组，没有日期发生变化时候的构造
					if (i == length - 1) {

						ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
						ArrayList<Map<String, String>> list1 = new ArrayList<Map<String, String>>();
						// 不同的分组下的明细，一定不能共用mData1，否则所有的组下面明细都是最后一组
						// （mData2中存的是对同一个mData1的引用）
						list = (ArrayList<Map<String, String>>) mData1;
						mData2.add(list);
						mData1 = list1;
						groupSizes[groupIndex] = childCount;
						groupIndex++;
						childCount = 0;
					}
				}
				// loadCount becomes 1 after the first page (it was reset to 0 on user switch), so
				// the first scroll request asks for page 1.
				fetchedTimes = null;
				// Clears the new-message flag at index 7 once the records have been shown.
				NewMessageFlags.isNewMessage[7] = false;
				fetchedStartDates = null;
				fetchedLeaveReasons = null;
				list = null;
				js1 = null;
				fetchedApprovals = null;
				fetchedReplies = null;
				loadCount++;

				// The listeners below are registered on each first-page load, replacing any set
				// before.
				expan_listview.setAdapter(mAdapter);

				for (int i = 0; i < expan_listview.getExpandableListAdapter()
						.getGroupCount(); i++) {
					expan_listview.expandGroup(i);
				}
				image.setVisibility(View.GONE);
				// 点击子项，弹出批复理由
				expan_listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// Maps the tap to a flat row index by summing the sizes of earlier groups.
						// With groupSizes {2, 3}, group 1 child 1 gives 2 + 1 = 3, and replies[3]
						// is shown.
						int index = 0;
						if (groupPosition > 0) {
							for (int i = 0; i < groupPosition; i++) {
								index = index + groupSizes[i];
							}
							index = index + childPosition;
						} else {
							index = index + childPosition;
						}

						selectedReason = replies[index];
						dialog();
						// Returning false leaves the event unconsumed by this listener.
						return false;
					}
				});
				/**
				 * 滑动到底部时加载更多记录
				 */
				expan_listview.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// scrollState 0 is SCROLL_STATE_IDLE. Paging starts only when scrolling
						// stops with the last row visible and loadState is 1.
						if (lastItem == count && scrollState == 0
								&& loadState == 1) {
							// 开始主动加载，显示图标
							image.setVisibility(View.VISIBLE);

							mHandler.sendEmptyMessage(0);

						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {

						// Only records positions; the decision to load is made when scrolling
						// stops.
						count = totalItemCount;
						lastItem = firstVisibleItem + visibleItemCount;

					}
				});
				break;
			case 1:
				// 隐藏转动图标
				image.setVisibility(View.GONE);
				showToast();
				break;
			// An empty reply clears all three adapter lists, so setAdapter shows an empty list.
			case 2:
				// 隐藏转动图标
				image.setVisibility(View.GONE);
				mData.clear();
				mData1.clear();
				mData2.clear();
				expan_listview.setAdapter(mAdapter);
				showToast1();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * what 0 means a submission succeeded and restarts this screen so the list reloads from page
	 * 0; what 1 reports a connection failure.
	 */
	private Handler mHandler11 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// 隐藏转动图标
				image.setVisibility(View.GONE);
				showToast2();
				intent = new Intent();
				// Starting a fresh instance and finishing this one resets all fields instead of
				// patching the current list.
				intent.setClass(Qjck1.this,
						Qjck1.class);
				startActivity(intent);
				finish();

				break;
			case 1:
				// 隐藏转动图标
				image.setVisibility(View.GONE);
				showToast();
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Wires the menu, loading indicator, list and adapter, then builds the child spinner. The
	 * spinner's selection starts the first query.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity with AppManager.
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.qick1);
		menuHelper = new MenuHelper(this);
		menuHelper.initMenu();
		menuHelper.selectMenuNoAnimation(0);
		topReturn = new TopReturn(this, 0);
		topReturn.initTopReturn();
		ctx = Qjck1.this;
		image = (LinearLayout) this.findViewById(R.id.ii);
		image.setVisibility(View.GONE);
		// Starting value of the request counter. Each request increments it before sending.
		requestSeq = 12;

		expan_listview = (ExpandableListView) findViewById(R.id.ListView01);
		imageButton = (ImageButton) findViewById(R.id.right_btn);
		ll_menu = (LinearLayout) findViewById(R.id.ll_menu);

		imageButton.setOnClickListener(this);

		// 得到孩子姓名的list
		childrenUserName = Tool.getChildrenUserName(ctx);
		// 得到储存所有用户信息的，id和名字一一对应
		userID = Tool.getUserID(ctx);

		// 初始化分组列表的adapter
		mAdapter = new SimpleExpandableListAdapter(this, mData,
				R.layout.xxx, new String[] { "xm" },
				new int[] { R.id.text6 }, mData2,
				R.layout.item_leave_expan, new String[] { "xm", "xh" },
				new int[] { R.id.tv_text1, R.id.tv_text2 });

		// 构造选择孩子的下拉框
		if (childrenUserName != null && childrenUserName.size() > 0) {

			// Copies the child names for the spinner adapter.
			final String[] userNames = new String[childrenUserName.size()];
			for (int i = 0; i < childrenUserName.size(); i++) {
				userNames[i] = childrenUserName.get(i);
			}
			// Sized by the number of children and filled from userID by index, so spinner position
			// i maps to the id at index i.
			final String[] userIds = new String[childrenUserName.size()];
			for (int i = 0; i < userID.size(); i++) {

				userIds[i] = userID.get(i);

			}
			mSpinner = (Spinner) findViewById(R.id.Spinner2);
			// 得到所有孩子的名字的适配器，用于弹出下拉式的对话框，供选择切换查询的用户信息
			final ArrayAdapter<String> adapterUsername = new ArrayAdapter<String>(
					Qjck1.this, R.layout.list_spinner_home,
					R.id.tv_home_spinner, userNames);
			mSpinner.setAdapter(adapterUsername);
			// Android reports the spinner's initial selection too, so this listener also runs the
			// first query when the screen opens.
			mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// 切换用户时候将对应的用户名以及id赋值成选择后的
					selectedUserName = adapterUsername.getItem(position);
					selectedUserId = userIds[position];
					// The reply fields and js1 are cleared so MyThread1 judges only this query's
					// reply. loadCount is reset so the query asks for page 0.
					fetchedTimes = null;
					fetchedStartDates = null;
					fetchedLeaveReasons = null;
					list = null;
					js1 = null;
					fetchedApprovals = null;
					fetchedReplies = null;
					loadCount = 0;
					js1 = null;
					waitCounter = 0;
					requestSeq++;

					// 发起查询线程
					new MyThread1().start();
					image.setVisibility(View.VISIBLE);

				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}

			});
		}
	}

	/**
	 * A duration of 0 is Toast.LENGTH_SHORT, as in the other toasts in this class.
	 */
	public void showToast() {
		Toast.makeText(this.getApplicationContext(), "连接失败", 0).show();
	}

	public void showToast2() {
		Toast.makeText(this.getApplicationContext(), "请假成功", 0).show();

	}

	public void showToast1() {
		Toast.makeText(this.getApplicationContext(), "无新记录", 0).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_btn:
			// The button toggles the form. The list and menu are hidden while it is open and
			// restored when it closes.
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
				ll_menu.setVisibility(View.VISIBLE);
				expan_listview.setVisibility(View.VISIBLE);
				return;
			} else {
				expan_listview.setVisibility(View.GONE);
				ll_menu.setVisibility(View.GONE);

				// A new popup and form are built on every opening, so fields start empty.
				initmPopupWindowView();
				// 控制pop窗口的位置

				popupwindow.showAsDropDown(v, 0, 5);
			}
			break;

		}

	}

	/**
	 * 设置请假弹出窗口的界面
	 */
	public void initmPopupWindowView() {
		// 获取自定义布局文件item_leave.xml的视图
		View customView = getLayoutInflater().inflate(R.layout.item_leave, null,
				false);
		// Hides the loading indicator while the form is open.
		image.setVisibility(View.GONE);

		final EditText startDate = (EditText) customView
				.findViewById(R.id.et_start_time);
		final EditText endDate = (EditText) customView
				.findViewById(R.id.et_end_time);
		final EditText et_leave_reason = (EditText) customView
				.findViewById(R.id.et_leave_reason);
		Button btn = (Button) customView.findViewById(R.id.btn_determine);

		// 创建PopupWindow实例,定义宽度和高度
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		int height = wm.getDefaultDisplay().getHeight() / 2;
		popupwindow = new PopupWindow(customView);

		popupwindow.setWidth(RadioGroup.LayoutParams.FILL_PARENT);
		popupwindow.setHeight(RadioGroup.LayoutParams.WRAP_CONTENT);

		// 设置动画效果
		popupwindow.setAnimationStyle(R.style.AppBaseTheme);

		// 点击其他地方消失
		popupwindow.setFocusable(true);
		// A focusable PopupWindow with a background drawable is closed by touches outside it and
		// by Back. The dismiss listener below then restores the hidden views.
		popupwindow.setBackgroundDrawable(new BitmapDrawable());
		popupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				ll_menu.setVisibility(View.VISIBLE);
				expan_listview.setVisibility(View.VISIBLE);
			}
		});
		customView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 触摸弹出窗口的视图时关闭它
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					popupwindow.setFocusable(false);
					// Dropping the reference makes the next button press build a new popup instead
					// of trying to dismiss this one.
					popupwindow = null;
				}
				return false;
			}
		});

		// The same pattern gives the picker's starting value (abe) and parses the entered times.
		// Text in any other shape throws, which the catch below reports as 转换失败.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date curDate = new Date(System.currentTimeMillis());
		final String abe = formatter.format(curDate);
		startDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
						Qjck1.this, abe);
				dateTimePicKDialog.dateTimePicKDialog(startDate);

			}
		});
		endDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
						Qjck1.this, abe);
				dateTimePicKDialog.dateTimePicKDialog(endDate);

			}
		});
		// Checks start, end and reason in that order and shows only the first missing one, then
		// checks that the times are ordered.
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					String start = startDate.getText().toString();
					String end = endDate.getText().toString();
					if (start == null || start.length() == 0 || start.equals("")) {
						Toast.makeText(ctx, "请假开始时间没填哦。", 0).show();
					} else if (end == null || end.length() == 0
							|| end.equals("")) {
						Toast.makeText(ctx, "请假结束时间没填哦。", 0).show();
					} else if (et_leave_reason.getText().toString() == null
							|| et_leave_reason.getText().toString().trim()
									.equals("")) {
						Toast.makeText(ctx, "请假理由没填哦。", 0).show();
					} else {
						Date d1 = formatter.parse(start);
						Date d2 = formatter.parse(end);
						// The end must be strictly after the start; equal times give diff 0 and
						// are rejected.
						long diff = d2.getTime() - d1.getTime();
						if (diff > 0) {
							// js1 and waitCounter are reset before MyThread3 starts, so its wait
							// reacts only to this submission.
							js1 = null;
							// 保存请假开始时间
							startTime = startDate.getText().toString();
							// 保存请假理由
							reasonText = et_leave_reason.getText().toString();
							// 保存结束时间
							endTime = endDate.getText().toString();
							waitCounter = 0;
							popupwindow.dismiss();
							new MyThread3().start();
							// 显示加载图标
							image.setVisibility(View.VISIBLE);
						} else {
							Toast.makeText(Qjck1.this,
									"结束时间要大于开始时间哦。", 0).show();
						}

					}
				} catch (Exception e) {
					// Catches parse errors and any other exception from the handler, so a bad
					// entry shows a toast instead of ending the activity.
					e.printStackTrace();
					Toast.makeText(Qjck1.this, "转换失败，请重试", 0)
							.show();
				}
			}
		});

	}

	/**
	 * 对请假记录中点击记录弹出批复理由的对话框，调用系统的alert对话框
	 */
	protected void dialog() {

		// Shows the reply chosen by the child-click listener, or 无 when that reply is null.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (selectedReason != null) {
			builder.setMessage(selectedReason);
		} else {
			builder.setMessage("无");
		}

		builder.setTitle("批复理由");

		builder.setNegativeButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});

		builder.create().show();
	}

	/**
	 * 提交请假申请并等待结果的线程
	 */
	class MyThread3 extends Thread {

		/**
		 * Starts the sender, then spins until js1 is set or MyThread2 sets waitCounter to 10.
		 * Success is signalled by js1 being set, not by the reply's content.
		 */
		@Override
		public void run() {

			new MyThread2().start();
			// 整个循环就相当于查询标记flag的状态
			while (!(waitCounter == 10) && !(js1 != null)) {

			}
			if (js1 != null) {
				js1 = null;

				mHandler11.sendEmptyMessage(0);

			} else {
				mHandler11.sendEmptyMessage(1);

			}
		}

	}

	/**
	 * 发送请假申请的线程
	 */
	class MyThread2 extends Thread {

		/**
		 * Sends the leave request with a fresh random "uid" and retries once if the first send
		 * throws.
		 */
		@Override
		public void run() {

			requestSeq++;
			final UUID activatedInstanceId = UUID.randomUUID();
			List<HashMap<String, Object>> init = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("xm", selectedUserName);
			params.put("id", 9);
			params.put("xx", requestSeq);
			params.put("rd", selectedUserId);
			params.put("ks", startTime);
			params.put("js", endTime);
			params.put("ny", reasonText);

			params.put("uid", activatedInstanceId);
			init.add(params);
			try {
				List<HashMap<String, Object>> result = TCPListSendAndReceive
						.SendAndReceive(init);
				// 得到服务器返回的内容
				for (final HashMap<String, Object> lo : result) {

					// If the reply holds several maps, the lists from the last one remain; an
					// empty reply leaves the fields unchanged.
					fetchedTimes = (List<String>) lo.get("sj1");
					list = (List<String>) lo.get("xsxm");
					fetchedStartDates = (List<String>) lo.get("sj");
					fetchedLeaveReasons = (List<String>) lo.get("ly");
					fetchedApprovals = (List<String>) lo.get("df");
					fetchedReplies = (List<String>) lo.get("ply");
				}
			} catch (Exception e) {
				e.printStackTrace();
				try {
					List<HashMap<String, Object>> result = TCPListSendAndReceive
							.SendAndReceive(init);
					// 得到服务器返回的内容
					for (final HashMap<String, Object> lo : result) {
						fetchedTimes = (List<String>) lo.get("sj1");

						list = (List<String>) lo.get("xsxm");
						fetchedStartDates = (List<String>) lo.get("sj");
						fetchedLeaveReasons = (List<String>) lo.get("ly");
						fetchedApprovals = (List<String>) lo.get("df");
						fetchedReplies = (List<String>) lo.get("ply");
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					// Ends MyThread3's wait with js1 still null, which it reports as a failure.
					waitCounter = 10;
					return;
				}

			}
			// js1 is set once a try has returned. When both throw, waitCounter ends the wait
			// instead. The fetched lists may still be null or hold the previous
			// response.
			js1 = "aa";

		}

	}

	/**
	 * 切换用户的线程
	 */
	class MyThread1 extends Thread {

		/**
		 * Runs a query for the newly selected user and reports the result to mHandler1 once the
		 * query thread has finished.
		 */
		@Override
		public void run() {

			// 发起查询线程
			new MyThread().start();
			// 整个循环就相当于查询标记flag的状态
			while (!(waitCounter == 10) && !(js1 != null)) {

			}
			// 判断请求的结果
			if (js1 != null) {
				// A reply counts as records only if names, start dates and reasons are all present
				// and non-empty; otherwise what 2 empties the list.
				if (list != null && fetchedStartDates != null
						&& fetchedLeaveReasons != null && list.size() > 0
						&& fetchedStartDates.size() > 0
						&& fetchedLeaveReasons.size() > 0) {
					mHandler1.sendEmptyMessage(0);
				} else

				{
					mHandler1.sendEmptyMessage(2);
				}
			}
			if (waitCounter == 3) {

				mHandler1.sendEmptyMessage(1);

			}
		}

	}

	/**
	 * 请求请假记录列表数据的线程
	 */
	class MyThread extends Thread {

		/**
		 * Fetches one page of records for the selected user, retrying once if the first send
		 * throws.
		 */
		@Override
		public void run() {
			requestSeq++;
			List<HashMap<String, Object>> init = new ArrayList<HashMap<String, Object>>();
			final HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("xm", selectedUserName);
			// Page index: 0 after a user switch, then raised by one for each page received.
			params.put("gx", loadCount);
			params.put("xx", requestSeq);
			params.put("id", 9);
			params.put("rd", selectedUserId);
			params.put("ck", "sdsd");
			init.add(params);
			try {
				final List<HashMap<String, Object>> result = TCPListSendAndReceive
						.SendAndReceive(init);
				// 得到服务器返回的数据，失败时重发一次
				for (final HashMap<String, Object> lo : result) {

					// When the reply has several maps, the last map's lists remain in the fields.
					fetchedTimes = (List<String>) lo.get("sj1");
					list = (List<String>) lo.get("xsxm");

					fetchedStartDates = (List<String>) lo.get("sj");
					fetchedLeaveReasons = (List<String>) lo.get("ly");
					fetchedApprovals = (List<String>) lo.get("df");
					fetchedReplies = (List<String>) lo.get("ply");
				}
			} catch (final Exception e) {
				e.printStackTrace();
				try {
					final List<HashMap<String, Object>> result1 = TCPListSendAndReceive
							.SendAndReceive(init);
					// 得到服务器返回的内容
					for (final HashMap<String, Object> lo : result1) {
						fetchedTimes = (List<String>) lo.get("sj1");
						list = (List<String>) lo.get("xsxm");
						fetchedStartDates = (List<String>) lo.get("sj");
						fetchedLeaveReasons = (List<String>) lo.get("ly");
						fetchedApprovals = (List<String>) lo.get("df");
						fetchedReplies = (List<String>) lo.get("ply");
					}
				} catch (final Exception e1) {
					e1.printStackTrace();
				}

			}
			// Set even when both sends fail, so the waiting thread always proceeds. It then judges
			// the request by the reply fields, which the caller cleared beforehand.
			js1 = "aa";

		}

	}
}
