/*
 * Shows a selected child's entries (course, time, content) fetched page by page over TCP, grouped
 * by calendar day in an expandable list. Picking a name in the spinner resets paging and starts
 * MyThread1, whose result reaches mHandler1 message 0, which builds the day groups from scratch.
 * Scrolling to the bottom while hasMore is 1 sends mHandler message 0, which starts MyThread,
 * polls loadResult and then posts add2 to merge the next page into the earlier arrays. Worker
 * threads write listdf, teacherNames, contents and pingjia, and the main thread reads them after a
 * handler signal. Grouping fills mData (day headers), mData2 (children per day) and flower (one
 * number per child), which ExpandableListViewAdapter reads; tapping a child opens a dialog with
 * that entry's content.
 */
package com.fenrilio.young.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Dpck1Activity extends BaseActivity {

	private Context ctx;

	/**
	 * Child count of each day group, written while the second grouping pass closes each group; its
	 * size comes from groupTotal.
	 */
	int[] groupEnds;

	ExpandableListView expanList;
	private ExpandableListViewAdapter mAdapter;

	String[] childUserIds;

	private Spinner mSpinner;

	/**
	 * Parallel lists: the spinner position i selects the name at index i here and the id at index
	 * i in userID.
	 */
	private List<String> childrenUserName;
	private List<String> userID;
	private String selectedUserName = null;

	/**
	 * count and lastItem come from onScroll; they are equal only when the last row of the list is
	 * on screen.
	 */
	private int count;

	int retryCount = 0;
	/**
	 * 1 lets an idle scroll at the bottom request another page; mHandler sets it to 0 when a
	 * finished request brings an empty page.
	 */
	int hasMore = 0;
	/**
	 * Sent as "gx"; it goes up by one after each page that is built, so the next request asks for
	 * the following page.
	 */
	int pageIndex = 0;
	/**
	 * Sent as "xx". After a selection resets it to 0, MyThread1 sends 1, message 0 raises it to 2,
	 * the next MyThread sends 3 and add2 raises it to 4.
	 */
	private int requestSeq = 0;

	private int lastItem;

	Runnable runnable = null;

	private String dialogContent = null;
	private String selectedUserId = null;

	/**
	 * Polling ticks counted by mHandler while it waits on loadResult; reset when a new load
	 * starts.
	 */
	int waitTicks = 0;
	/**
	 * Volatile because a worker thread writes it and the main thread reads it; null means the
	 * current load has not finished.
	 */
	private volatile String loadResult = null;

	/**
	 * Shared state of the grouping passes: day keys of adjacent entries, the parsed time, header
	 * count, children in the open group and index of the next group.
	 */
	String currentDateKey = null;
	String previousDateKey = null;
	Date date = null;
	int groupTotal = 0;
	int childCount = 0;
	int groupCursor = 0;


	/**
	 * Lists from the last response: listdf from "kcmc", pingjia from "pingjia", teacherNames from
	 * "jsxm", contents from "nr".
	 */
	private List<String> listdf = new LinkedList<String>();
	private List<String> pingjia = new LinkedList<String>();
	/**
	 * Its values are copied into strings1 and parsed as timestamps, so each must match one of the
	 * two date patterns used below.
	 */
	private List<String> teacherNames = new LinkedList<String>();
	private List<String> contents = new LinkedList<String>();

	// 第一层显示内容集合
	ArrayList<Map<String, String>> mData = new ArrayList<Map<String, String>>();
	// 第二层显示内容集合
	List<Map<String, String>> mData1 = new ArrayList<Map<String, String>>();
	/**
	 * One child list per day group, parallel to mData; mData1 is the group being filled and is
	 * handed over to mData2 when its day ends.
	 */
	List<List<Map<String, String>>> mData2 = new ArrayList<List<Map<String, String>>>();
	/**
	 * strings holds courses, strings1 times and strings2 contents, all indexed by the same flat
	 * entry position; strings3 to strings5 are merge buffers for add2.
	 */
	String[] strings;
	String[] strings1;
	String[] strings2;
	String[] strings3;
	String[] strings4;
	String[] strings5;
	String[] str = { " " };

	private TextView tvTopReturn;
	/**
	 * Shown while a request runs and hidden by the handlers when it finishes.
	 */
	private LinearLayout mimage;

	private MenuHelper menuHelper;
	private TopReturn topReturn;

	/**
	 * Sets up menus and views, then fills the spinner from the stored child names and ids; loading
	 * starts from the spinner's selection listener.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.dpck1);

		this.menuHelper = new MenuHelper(this);
		this.menuHelper.initMenu();
		this.menuHelper.selectMenuNoAnimation(0);
		this.topReturn = new TopReturn(this, 0);
		this.topReturn.initTopReturn();

		ctx = this;

		// Overwritten with 0 by the selection listener before the first request is built.
		requestSeq = 16;
		loadResult = null;

		tvTopReturn = (TextView) findViewById(R.id.tv_return);
		// The title text is replaced only when Xxzx.isYoung is false.
		if (!Xxzx.isYoung) {
			tvTopReturn.setText("点评查看");
		}

		mimage = (LinearLayout) findViewById(R.id.ii);
		mimage.setVisibility(View.GONE);

		expanList = (ExpandableListView) findViewById(R.id.listView1);
		mAdapter = new ExpandableListViewAdapter();

		childrenUserName = Tool.getChildrenUserName(ctx);
		userID = Tool.getUserID(ctx);

		// With no stored names there is no spinner adapter and no listener, so nothing is ever
		// loaded.
		if (childrenUserName != null && childrenUserName.size() > 0) {
			String[] adapterUsername = new String[childrenUserName.size()];
			for (int i = 0; i < childrenUserName.size(); i++) {
				adapterUsername[i] = childrenUserName.get(i);
			}

			// Sized by the name list but filled from userID, so userID must not have more entries
			// than childrenUserName.
			String[] childUserIds = new String[childrenUserName.size()];
			for (int i = 0; i < userID.size(); i++) {
				childUserIds[i] = userID.get(i);
			}

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx, R.layout.list_spinner_home, R.id.tv_home_spinner, adapterUsername);

			mSpinner = (Spinner) findViewById(R.id.Spinner2);
			mSpinner.setAdapter(adapter);

			mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View arg1, int position, long arg3) {
					selectedUserName = adapter.getItem(position);
					selectedUserId = childUserIds[position];

					// Resets all paging state before loading, so pages and pingjia values of an
					// earlier child are not mixed with the new one.
					pingjia.clear();
					loadResult = null;
					waitTicks = 0;
					pageIndex = 0;
					requestSeq = 0;
					hasMore = 0;

					new MyThread1().start();

					mimage.setVisibility(View.VISIBLE);
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
		}

	}



	/**
	 * Loads the first page for the selected child, with one retry when the first attempt throws,
	 * and reports to mHandler1.
	 */
	class MyThread1 extends Thread {
		/**
		 * Ensures pingjia is appended only once per run, from the first map of the response.
		 */
		boolean isGetData = true;
		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		public void run() {
			isGetData = true;
			retryCount = 0;
			requestSeq++;

			List<HashMap<String, Object>> postValues = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> postValue = null;
			postValue = new HashMap<String, Object>();
			postValue.put("xm", selectedUserName);
			postValue.put("xn", Tool.getSchoolYear(ctx));
			postValue.put("xq", Tool.getSemester(ctx));
			postValue.put("id", 2);
			postValue.put("gx", pageIndex);
			postValue.put("xx", requestSeq);
			postValue.put("dd", "d");
			postValue.put("rd", selectedUserId);
			postValues.add(postValue);

			List<HashMap<String, Object>> obj = null;
			try {
				obj = TCPListSendAndReceive.SendAndReceive(postValues);
				// pingjia takes only the first map's values, while listdf, teacherNames and
				// contents are overwritten by each map, so the last map wins.
				for (Map map : obj) {
					if (isGetData) {
						// Builds a new list of old values followed by new ones rather than adding
						// in place; for example, [a, b] plus [c] gives [a, b, c].
						List<String> previousServer = pingjia;
						pingjia = (List<String>) map.get("pingjia");
						List<String> cuurentServer = new LinkedList<String>();
						cuurentServer.addAll(previousServer);
						cuurentServer.addAll(pingjia);
						pingjia = cuurentServer;
						isGetData = false;
					}

					listdf = (List<String>) map.get("kcmc");
					teacherNames = (List<String>) map.get("jsxm");
					contents = (List<String>) map.get("nr");
				}


			} catch (Exception e) {
				e.printStackTrace();
				// Sends the same request once more; if that also throws, message 1 reports a
				// failed connection.
				try {
					obj = TCPListSendAndReceive.SendAndReceive(postValues);
					for (Map map : obj) {
						if (isGetData) {
							List<String> previousServer = pingjia;
							pingjia = (List<String>) map.get("pingjia");
							List<String> cuurentServer = new LinkedList<String>();
							cuurentServer.addAll(previousServer);
							cuurentServer.addAll(pingjia);
							pingjia = cuurentServer;
							isGetData = false;
						}

						listdf = (List<String>) map.get("kcmc");
						teacherNames = (List<String>) map.get("jsxm");
						contents = (List<String>) map.get("nr");
					}

				}catch(Exception ex) {
					ex.printStackTrace();
					mHandler1.sendEmptyMessage(1);
				}
			}


			// obj stays null when no call returned a list, which sends message 2; otherwise
			// message 0 builds the groups.
			if (obj != null) {
				mHandler1.sendEmptyMessage(0);
			} else {
				mHandler1.sendEmptyMessage(2);
			}

			// Non-null marks the load as finished.
			loadResult = "sdfs";
		}
	}

	/**
	 * Handles MyThread1's outcome on the main thread: 1 after both attempts threw, 2 when no list
	 * came back, 0 to build the first page.
	 */
	private Handler mHandler1 = new Handler() {
		@SuppressWarnings({ "rawtypes", "unchecked" })
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mimage.setVisibility(View.GONE);
				showToast();
				break;
			case 2:
				mimage.setVisibility(View.GONE);
				showToast1();
				break;
			// Resets the grouping state and empties all three display lists before rebuilding from
			// this page.
			case 0:
				mimage.setVisibility(View.GONE);
				hasMore = 1;
				childCount = 0;
				groupCursor=0;
				currentDateKey = null;
				previousDateKey = null;
				requestSeq++;

				mData.clear();
				mData1.clear();
				mData2.clear();

				// All three lists must be non-empty; otherwise the no-new-entries toast shows and
				// the groups stay empty.
				if (listdf != null && teacherNames != null && contents != null && listdf.size() > 0 && teacherNames.size() > 0 && contents.size() > 0) {
					// Copies into arrays because the lists are nulled after building, while add2
					// and the click lookup still need these values.
					strings = new String[listdf.size()];

					for (int i = 0, len = listdf.size(); i < len; i++) {
						strings[i] = listdf.get(i);
					}
					strings1 = new String[teacherNames.size()];
					for (int i = 0, len = teacherNames.size(); i < len; i++) {
						strings1[i] = teacherNames.get(i);
					}
					strings2 = new String[contents.size()];
					for (int i = 0, len = contents.size(); i < len; i++) {
						strings2[i] = contents.get(i);
					}

					// First pass adds a header each time an entry's day key differs from the one
					// before it, so only adjacent changes count: keys A, A, B, A give three
					// headers A, B, A.
					for (int i = 0, len = strings1.length; i < len; i++) {
						// The dash pattern is tried first and the slash pattern after it; the key
						// keeps only the date and weekday, so two times on the same day share a
						// key.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
						SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd  E");
						try {
						    date = sdf.parse(strings1[i]);
						} catch (ParseException e) {
						    e.printStackTrace();
						    try {
						     date = sdf2.parse(strings1[i]);
						    } catch (ParseException e2) {
						     e2.printStackTrace();
						    }
						}

						currentDateKey = sdf3.format(date);
						if (!currentDateKey.equals(previousDateKey)) {
							Map<String, String> map = new HashMap<String, String>();
							map.put("xm", "\n" + currentDateKey + "\n");
							groupTotal ++;
							mData.add(map);
						}
						previousDateKey = currentDateKey;
					}
					groupEnds = new int[groupTotal];
					// This pass accepts the same two patterns as the first, so its groups match
					// the headers in mData.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
					SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd  E");
					try {
					    date = sdf.parse(strings1[0]);
					} catch (ParseException e) {
					    e.printStackTrace();
					    try {
					     date = sdf2.parse(strings1[0]);
					    } catch (ParseException e2) {
					     e2.printStackTrace();
					    }
					}
					previousDateKey = sdf1.format(date);
					// Second pass looks one entry ahead: currentDateKey is the key of entry i+1
					// and previousDateKey that of entry i, so a change closes the group after
					// child i is added. For keys A, A, B: i=1 closes [0, 1] with groupEnds[0]=2,
					// and i=2 closes [2] with groupEnds[1]=1.
					for (int i = 0, len = strings1.length; i < len; i++) {
						if (i < len-1) {
							try {
							    date = sdf.parse(strings1[i + 1]);
							} catch (ParseException e) {
							    e.printStackTrace();
							    try {
							     date = sdf2.parse(strings1[i + 1]);
							    } catch (ParseException e2) {
							     e2.printStackTrace();
							    }
							}
							currentDateKey = sdf1.format(date);
						}

						Map<String, String> map = new HashMap<String, String>();
						map.put("xm", "科目：" + strings[i] + "\t\n内容：" + strings2[i]);
						map.put("xh", "时间：" + strings1[i]);
						childCount++;
						mData1.add(map);

						if (!currentDateKey.equals(previousDateKey)) {
							groupEnds[groupCursor] = childCount;
							List<Map<String, String>> a2 = new ArrayList<Map<String, String>>();
							List<Map<String, String>> a = new ArrayList<Map<String, String>>();
							// Hands the filled list to mData2 and gives mData1 a fresh one, so
							// later children do not land in the stored group.
							a = mData1;
							mData2.add(a);
							mData1 = a2;
							groupCursor++;
							childCount = 0;
						}
						previousDateKey = currentDateKey;

						// The last entry always closes the open group; with a single entry,
						// currentDateKey still holds that entry's key from the first pass, so only
						// this step closes it.
						if(i == len-1) {
							List<Map<String, String>> a2 = new ArrayList<Map<String, String>>();
							List<Map<String, String>> a = new ArrayList<Map<String, String>>();
							a = mData1;
							mData2.add(a);
							mData1 = a2;
							groupEnds[groupCursor] = childCount;
							groupCursor++;
							childCount = 0;
						}
					}

					pageIndex ++;

					// add2 and mHandler read these lists as the next page, so they are cleared
					// once this page is built.
					listdf = null;
					teacherNames = null;
					contents = null;
					previousDateKey = null;
					loadResult = null;
					NewMessageFlags.isNewMessage[1] = false;

					mAdapter.notifyDataSetChanged();
				} else {
					showToast1();
				}

				NewMessageFlags.isNewMessage[1] = false;

				// The adapter is set again on each build and every group is expanded, so all
				// children show without a tap.
				expanList.setAdapter(mAdapter);

				for (int i = 0; i < expanList.getExpandableListAdapter().getGroupCount(); i++) {
					expanList.expandGroup(i);
				}

				// Finds the entry's index in strings2 by adding the child counts of all earlier
				// groups to childPosition; with groups of 2 and 3 children, group 1 child 1 gives
				// 2 + 1 = 3. Returning false leaves the list's default click handling in place.
				expanList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
						int acum = 0;
						if (groupPosition > 0) {
							for (int j = 0; j < groupPosition; j++) {
								acum = groupEnds[j];
							}
						}
						// position in the flat content array: children of all earlier groups plus this child
						acum = 0;
						for (int j = 0; j < groupPosition; j++) {

							for (int i = 0; i < mData2.get(j).size(); i++) {
								acum++;
							}
						}
						dialogContent = strings2[+acum + childPosition];
						System.out.println("2");
						dialog();

						return false;
					}
				});
				// Once scrolling stops with the last row visible and hasMore at 1, the loading
				// view is shown and mHandler starts the next page.
				expanList.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						if (lastItem == count && scrollState == this.SCROLL_STATE_IDLE && hasMore == 1) {
							mimage.setVisibility(View.VISIBLE);
							mHandler.sendEmptyMessage(0);
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						count = totalItemCount;
						lastItem = firstVisibleItem + visibleItemCount;
					}
				});
				// flower is dropped first, then rebuilt only when pingjia has values.
				flower = null;
				if (pingjia != null && pingjia.size() != 0) {
					int a = 0;
					List<String> pingjiadata = pingjia;

					flower = new int[mData2.size()][];
					int pingjiaSize = mData2.size();
					a = 0;
					// Walks the children in flat order, so the k-th pingjia value belongs to the
					// k-th child overall; a missing or non-Integer value becomes 0. Groups of 2
					// and 1 with two values give flower[1][0] = 0.
					for (int i = 0; i < mData2.size(); i++) {
						int pingjiaDataSize = mData2.get(i).size();
						flower[i] = new int[mData2.get(i).size()];
						for (int j = 0; j < mData2.get(i).size(); j++) {
							try {
								Object g = pingjia.get(a);
								flower[i][j] = (Integer) g;
							} catch (Exception e) {
								flower[i][j] = 0;
								e.printStackTrace();
							}
							a++;
						}

					}
				}
				break;

			}
		}
	};


	/**
	 * Fetches the next page for the scroll path with the current pageIndex; it sends no message
	 * and signals only through loadResult, which mHandler polls.
	 */
	class MyThread extends Thread {
		boolean isGetData = true;

		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		public void run() {
			isGetData = true;
			retryCount = 0;
			requestSeq++;

			List<HashMap<String, Object>> postValues = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> postValue = null;
			postValue = new HashMap<String, Object>();
			postValue.put("xm", selectedUserName);
			postValue.put("xn", Tool.getSchoolYear(ctx));
			postValue.put("xq", Tool.getSemester(ctx));
			postValue.put("id", 2);
			postValue.put("gx", pageIndex);
			postValue.put("xx", requestSeq);
			postValue.put("dd", "d");
			postValue.put("rd", selectedUserId);
			postValues.add(postValue);
			try {
				List<HashMap<String, Object>> obj = TCPListSendAndReceive.SendAndReceive(postValues);
				// Only the first map is read; a null or empty response triggers one immediate
				// second request.
				if (obj != null && obj.size() != 0) {
					HashMap<String, Object> map = obj.get(0);
					if (isGetData) {
						List<String> previousServer = pingjia;
						pingjia = (List<String>) map.get("pingjia");
						List<String> cuurentServer = new LinkedList<String>();
						cuurentServer.addAll(previousServer);
						cuurentServer.addAll(pingjia);
						pingjia = cuurentServer;
						isGetData = false;
					}

					listdf = (List<String>) map.get("kcmc");
					teacherNames = (List<String>) map.get("jsxm");
					contents = (List<String>) map.get("nr");
				} else {
					List<HashMap<String, Object>> obj1 = TCPListSendAndReceive.SendAndReceive(postValues);
					if (obj1 != null && obj1.size() != 0) {
						HashMap<String, Object> map = obj1.get(0);
						if (isGetData) {
							List<String> previousServer = pingjia;
							pingjia = (List<String>) map.get("pingjia");
							List<String> cuurentServer = new LinkedList<String>();
							cuurentServer.addAll(previousServer);
							cuurentServer.addAll(pingjia);
							pingjia = cuurentServer;
							isGetData = false;
						}

						listdf = (List<String>) map.get("kcmc");
						teacherNames = (List<String>) map.get("jsxm");
						contents = (List<String>) map.get("nr");
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				// The retry catches its own exception too, so loadResult is always set.
				try {
					List<HashMap<String, Object>> obj = TCPListSendAndReceive.SendAndReceive(postValues);
					if (obj != null && obj.size() != 0) {
						HashMap<String, Object> map = obj.get(0);
						if (isGetData) {
							List<String> previousServer = pingjia;
							pingjia = (List<String>) map.get("pingjia");
							List<String> cuurentServer = new LinkedList<String>();
							cuurentServer.addAll(previousServer);
							cuurentServer.addAll(pingjia);
							pingjia = cuurentServer;
							isGetData = false;
						}

						listdf = (List<String>) map.get("kcmc");
						teacherNames = (List<String>) map.get("jsxm");
						contents = (List<String>) map.get("nr");
					}
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			// Set whether or not any call succeeded; mHandler looks at teacherNames to tell if a
			// page came.
			loadResult = "sdfs";
		}
	}

	/**
	 * Appends the new page to the previous strings arrays and rebuilds all groups from the merged
	 * data. It uses the same two-pass grouping as message 0, with the same two time patterns.
	 */
	Runnable add2 = new Runnable() {
		@Override
		public void run() {
			requestSeq++;
			childCount = 0;
			groupCursor=0;
			currentDateKey = null;
			previousDateKey = null;
			mData.clear();
			mData1.clear();
			mData2.clear();
			if (listdf != null && teacherNames != null
					&& contents != null) {
				// Old values come first, then the new page; a 3-entry strings and 2-entry listdf
				// give a 5-entry strings3 with the new values at 3 and 4.
				strings3 = new String[listdf.size() + strings.length];
				for (int i = 0, len = strings.length; i < len; i++) {
					strings3[i] = strings[i];
				}
				for (int k = strings.length, len = listdf.size() + strings.length, a = 0; k < len; k++, a++) {
					strings3[k] = listdf.get(a);
				}
				strings4 = new String[teacherNames.size() + strings1.length];
				for (int i = 0, len = strings1.length; i < len; i++) {
					strings4[i] = strings1[i];
				}
				for (int k = strings1.length, len = teacherNames.size()
						+ strings1.length, a = 0; k < len; k++, a++) {
					strings4[k] = teacherNames.get(a);
				}

				strings5 = new String[contents.size() + strings2.length];
				for (int i = 0, len = strings2.length; i < len; i++) {
					strings5[i] = strings2[i];
				}
				for (int k = strings2.length, len = contents.size()
						+ strings2.length, a = 0; k < len; k++, a++) {
					strings5[k] = contents.get(a);
				}
				// The merged arrays replace the old ones, so the flat indexes used by the click
				// lookup match the rebuilt groups.
				strings = new String[strings3.length];
				strings1 = new String[strings4.length];
				strings2 = new String[strings5.length];
				strings = strings3;
				strings1 = strings4;
				strings2 = strings5;
				for (int i = 0, len = strings1.length; i < len; i++) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
					SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd  E");
					try {
					    date = sdf.parse(strings1[i]);
					} catch (ParseException e) {
					    e.printStackTrace();
					    try {
					     date = sdf2.parse(strings1[i]);
					    } catch (ParseException e2) {
					     e2.printStackTrace();
					    }
					}

					currentDateKey = sdf3.format(date);
					if (!currentDateKey.equals(previousDateKey)) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("xm", "\n" + currentDateKey + "\n");
						groupTotal ++;
						mData.add(map);
					}
					previousDateKey = currentDateKey;
				}
				groupEnds = new int[groupTotal];
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd  E");
				try {
				    date = sdf.parse(strings1[0]);
				} catch (ParseException e) {
				    e.printStackTrace();
				    try {
				     date = sdf2.parse(strings1[0]);
				    } catch (ParseException e2) {
				     e2.printStackTrace();
				    }
				}
				previousDateKey = sdf1.format(date);
				for (int i = 0, len = strings1.length; i < len; i++) {
					if (i < len-1) {
						try {

						    date = sdf.parse(strings1[i + 1]);

						} catch (ParseException e) {
						    e.printStackTrace();
						    try {
						     date = sdf2.parse(strings1[i + 1]);
						    } catch (ParseException e2) {
						     e2.printStackTrace();
						    }
						}
						currentDateKey = sdf1.format(date);
					}

					Map<String, String> map = new HashMap<String, String>();
					map.put("xm", "科目：" + strings[i] + "\t\n内容：" + strings2[i]);
					map.put("xh", "时间：" + strings1[i]);
					childCount++;
					mData1.add(map);

					if (!currentDateKey.equals(previousDateKey)) {
						groupEnds[groupCursor] = childCount;
						List<Map<String, String>> a2 = new ArrayList<Map<String, String>>();
						List<Map<String, String>> a = new ArrayList<Map<String, String>>();
						a = mData1;
						mData2.add(a);
						mData1 = a2;
						groupCursor++;
						childCount = 0;
					}
					previousDateKey = currentDateKey;
					if(i == len-1) {
						List<Map<String, String>> a2 = new ArrayList<Map<String, String>>();
						List<Map<String, String>> a = new ArrayList<Map<String, String>>();
						a = mData1;
						mData2.add(a);
						mData1 = a2;
						try {
						groupEnds[groupCursor] = childCount;
						}catch(Exception e) {
							e.printStackTrace();
						}
						groupCursor++;
						childCount = 0;
					}
				}
				// Groups added by the merge start collapsed, so every group is expanded again
				// after the refresh.
				mAdapter.notifyDataSetChanged();
				NewMessageFlags.isNewMessage[1] = false;

				for (int i = 0; i < expanList.getExpandableListAdapter().getGroupCount(); i++) {
					expanList.expandGroup(i);
				}

				listdf = null;
				teacherNames = null;
				contents = null;
			}
			// pingjia only grows by appending in each load, so its order follows the merged arrays
			// and flower is rebuilt over all groups.
			flower = null;
			if (pingjia != null && pingjia.size() != 0) {
				List<String> pingjiadata = pingjia;
				flower = new int[mData2.size()][];
				int pingjiaSize = mData2.size();
				int a = 0;
				for (int i = 0; i < mData2.size(); i++) {
					int pingjiaDataSize = mData2.get(i).size();
					flower[i] = new int[mData2.get(i).size()];
					for (int j = 0; j < mData2.get(i).size(); j++) {
						try {
							Object g = pingjia.get(a);
							flower[i][j] = (Integer) g;
						} catch (Exception e) {
							flower[i][j] = 0;
							e.printStackTrace();
						}
						a++;
					}

				}
			}
		}
	};

	/**
	 * Message 0 starts a page load and message 1 is a one-second poll tick; both then check
	 * loadResult.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// Resets the tick count so each new load gets its full wait.
				waitTicks = 0;
				new MyThread().start();
			}
			if (msg.what == 0 || msg.what == 1) {
				// waits for the loader thread to set loadResult, looking again every second up to
				// ten times, so the main thread is not held while the page loads
				if (waitTicks != 10 && loadResult == null) {
					waitTicks++;
					sendEmptyMessageDelayed(1, 1000);
					return;
				}
				mimage.setVisibility(View.GONE);
				// teacherNames holds the times list. A finished request that brought no page
				// leaves it null (the last build cleared it), which is a failed connection too.
				if (loadResult != null && teacherNames != null) {
					// A non-empty page merges in through add2, and an empty one stops further
					// paging.
					if (teacherNames != null && teacherNames.size() > 0) {
						hasMore = 1;
						// The merge is posted to the main looper with no delay, so it runs after
						// this message returns; pageIndex moves on only for a page that arrived.
						new Handler().postDelayed(add2, 0L);
						loadResult = null;
						pageIndex++;
					} else {
						hasMore = 0;
						showToast1();
						mimage.setVisibility(View.GONE);
					}
				} else {
					// A timeout or a missing page leaves hasMore at 1, so a later scroll to the
					// bottom tries the same page again.
					loadResult = null;
					hasMore = 1;
					showToast();
					mimage.setVisibility(View.GONE);
				}
			}
		}
	};

	/**
	 * Shows the content picked by the child click, with one button that dismisses the dialog.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setMessage(dialogContent);
		builder.setTitle("点评内容");
		builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}



	/**
	 * One number per child, with the same shape as mData2; null when pingjia has no values.
	 */
	private int[][] flower;


	/**
	 * Headers come from mData and children from mData2 by group position, so mData2 needs at least
	 * as many lists as mData has headers.
	 */
	class ExpandableListViewAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return mData.size();
		}

		@Override
	    public int getChildrenCount(int groupPosition) {
	        return mData2.get(groupPosition).size();
	    }

	    @Override
	    public Object getGroup(int groupPosition) {
	        return mData.get(groupPosition);
	    }

	    @Override
	    public Object getChild(int groupPosition, int childPosition) {

	        // Returns only the "xm" text of the child, which holds course and content.
	        return mData2.get(groupPosition).get(childPosition).get("xm");
	    }

	    @Override
	    public long getGroupId(int groupPosition) {
	        return groupPosition;
	    }

	    @Override
	    public long getChildId(int groupPosition, int childPosition) {
	        return childPosition;
	    }

	    /**
	     * Ids are plain positions, which change whenever the groups are rebuilt.
	     */
	    @Override
	    public boolean hasStableIds() {
	        return false;
	    }

	    @Override
	    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

				// Reuses a recycled group row and only inflates when none is given.
				if (convertView == null) {
					convertView = LayoutInflater.from(ctx).inflate(R.layout.xxx, null);
				}
				TextView textview1 = (TextView) convertView.findViewById(R.id.text6);

				ArrayList<Map<String, String>> dao1 = mData;
				if (mData.size() != 0) {
					textview1.setText(mData.get(groupPosition).get("xm"));
				}

				return convertView;
	    }

	    @Override
	    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

	    	// Inflates a new row for every child, without reusing convertView.
	    	convertView = LayoutInflater.from(ctx).inflate(R.layout.item_expan_dp, null);
			int pingjiaflower = 0;
			// flower must match mData2's shape. Every rebuild drops it first, and it is made again
			// only when pingjia is non-empty.
			if (flower != null && flower.length != 0) {
				pingjiaflower = flower[groupPosition][childPosition];

			}

			TextView text1 = (TextView) convertView.findViewById(android.R.id.text1);
			TextView text2 = (TextView) convertView.findViewById(android.R.id.text2);

			List<Map<String, String>> dao = mData1;
			List<List<Map<String, String>>> dao2 = mData2;
			if (mData2 != null && mData2.size() != 0) {
				text1.setText(mData2.get(groupPosition).get(childPosition).get("xm"));

				// The time label is cut to 22 characters: the three-character prefix plus the 19
				// characters of a full "yyyy-MM-dd HH:mm:ss" time, so anything longer, such as
				// fractional seconds, is dropped.
				if (mData2.get(groupPosition).get(childPosition).get("xh").length() >= 22) {
					try {
					text2.setText(mData2.get(groupPosition).get(childPosition).get("xh").substring(0, 22));
					}catch(Exception e) {
						e.printStackTrace();
					}
				} else {
					text2.setText(mData2.get(groupPosition).get(childPosition).get("xh"));
				}

				if (Xxzx.isYoung) {
					if (pingjiaflower == 0) {

					} else if (pingjiaflower == 1) {

					} else if (pingjiaflower == 2) {

					} else if (pingjiaflower == 3) {

					} else if (pingjiaflower == 4) {

					} else if (pingjiaflower == 5) {

					} else if (pingjiaflower == 6) {

					} else if (pingjiaflower == 7) {

					} else if (pingjiaflower == 8) {

					} else if (pingjiaflower == 9) {

					}
				}
			}
			return convertView;
	    }


	    @Override
	    public boolean isChildSelectable(int groupPosition, int childPosition) {
	        return true;
	    }


	}

	/**
	 * Shown on failed or timed-out loads.
	 */
	public void showToast() {
		Toast.makeText(getApplicationContext(), "连接失败", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shown when a load brings no entries.
	 */
	public void showToast1() {
		Toast.makeText(getApplicationContext(), "无新点评", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Discards the accumulated pingjia values, so the next load appends onto an empty list.
	 */
	@Override
	protected void onStop() {
		pingjia = new LinkedList<String>();
		super.onStop();
	}
}
