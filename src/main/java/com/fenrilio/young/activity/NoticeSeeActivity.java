/*
 * Shows stored and newly fetched notices for the bound child chosen in a spinner, grouped by day
 * in an expandable list. Picking a child loads that child's rows from SchoolDataSqlite, then
 * starts CommentSeeThread, which sends a request through TCPNewSendAndReceive and parses the XML
 * reply. CommentSeeHandler, on the main thread, stores the new rows, deletes stored rows so stored
 * plus new stays at 100, and rebuilds groupList and childList through conversionData. The adapter
 * reads those two fields directly, so every rebuild must be followed by notifyDataSetChanged or
 * setAdapter. Weekday buttons choose which day's groups are expanded, and pull-to-refresh reruns
 * the fetch while a background task waits on refreshState.
 */
package com.fenrilio.young.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrilio.young.R;
import com.fenrilio.young.analysis.NoticeSeeInfoAnalytical;
import com.fenrilio.young.model.SchoolDataInfo;
import com.fenrilio.young.network.TCPNewSendAndReceive;
import com.fenrilio.young.service.NewMessageFlags;
import com.fenrilio.young.sqilte.SchoolDataSqlite;
import com.fenrilio.young.tool.BaseActivity;
import com.fenrilio.young.tool.MenuHelper;
import com.fenrilio.young.tool.MyExpandableListView;
import com.fenrilio.young.tool.MyExpandableListView.OnRefreshListener;
import com.fenrilio.young.tool.Tool;
import com.fenrilio.young.tool.TopReturn;
import com.squareup.picasso.Picasso;

import java.io.StringReader;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/*
 * 公告查看
 */
public class NoticeSeeActivity extends BaseActivity implements OnClickListener {
	private TopReturn topReturn;
	private ImageView iv_delete;
	private ImageView mIv_return;
	private TextView tvTopReturn;
	private ImageView tv_mon;
	private ImageView tv_tue;
	private ImageView tv_wed;
	private ImageView tv_thu;
	private ImageView tv_fri;
	private ImageView tv_sat;
	private ImageView tv_sun;
	private MenuHelper menuHelper;
	private LinearLayout ll_loading;
	private Context ctx;
	private Spinner spinner_user;
	private List<String> childrenUserName;
	private ArrayAdapter<String> userAdapter;
	private MyExpandableListView expan_comment_see;
	/**
	 * One shared adapter instance; it reads the activity's groupList and childList fields on every
	 * call, so replacing those lists takes effect at the next notify or setAdapter.
	 */
	private ExpandableListViewAdapter expanAdapter = new ExpandableListViewAdapter();

	/**
	 * Type key for this screen's rows in SchoolDataSqlite; the handler writes the same literal
	 * into the type column, so inserted rows are found by later queries.
	 */
	private String NOTICE = "Notice";
	private SchoolDataSqlite schoolDataSqlite = new SchoolDataSqlite(this);
	/**
	 * groupList.get(i) is the header for childList.get(i); conversionData keeps both the same
	 * length, and the adapter indexes one with the other's position.
	 */
	private List<String> groupList = new ArrayList<String>();
	private List<List<SchoolDataInfo>> childList = new ArrayList<List<SchoolDataInfo>>();
	private List<String> userID;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_notice_see);
		menuHelper = new MenuHelper(this);
		menuHelper.initMenu();
		menuHelper.selectMenuNoAnimation(0);
		topReturn = new TopReturn(this, 0);
		ctx = this;
		// initView must run before initData, which uses the views it looks up.
		initView();
		initData();
	}

	private boolean isRefresh = true;
	/**
	 * Handshake with the pull-to-refresh task: the task spins while this is true, the handler sets
	 * it false when a reply is processed or dropped, and the task sets it back to true.
	 */
	private volatile boolean refreshState = true;
	/**
	 * Generation counter for fetches: each spinner selection increments it, each CommentSeeThread
	 * copies it at construction, and the handler ignores replies whose copy no longer matches, so
	 * a slow reply for a previously selected child cannot overwrite the current lists.
	 */
	private volatile int requestId;
	
	/*
	 * 给控件赋值
	 */
	private void initData() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		// Calendar.DAY_OF_WEEK counts Sunday as 1, so subtracting 1 gives Monday=1 through
		// Saturday=6 and Sunday=0, which is remapped to 7 to fit the 1-7 range setBright switches
		// on. Example: a Wednesday gives 4 - 1 = 3.
		position = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (position == 0) {
			position = 7;
		}
		// Highlights today's button and sets week, which getGroupView uses to expand today's
		// groups.
		setBright();
		//获取绑定的孩子的名字
		childrenUserName = Tool.getChildrenUserName(ctx);
		//获取绑定孩子的用户ID
		userID = Tool.getUserID(ctx);
		// When Xxzx.isYoung is true the adapter is attached later, by the spinner selection or the
		// handler.
		if (!Xxzx.isYoung) {
			expan_comment_see.setAdapter(expanAdapter);
		}
		
		expan_comment_see.setonRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				
				// The fetch runs on its own thread and replies to CommentSeeHandler; this task
				// only waits for that reply so the refresh header stays visible, then on the main
				// thread notifies the adapter and ends the refresh animation.
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						try {
							// Keeps the refresh indicator up for at least one second before the
							// fetch starts.
							Thread.sleep(1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// A non-zero frequency tells the handler this is a pull refresh, so it
						// notifies the adapter instead of reattaching it.
						frequency ++;
						
						// requestId is not incremented here: the thread captures the current id,
						// so its reply is accepted unless the user switches child in the meantime.
						new Thread(new CommentSeeThread()).start();
						
						//让线程先卡在这里，以display出刷新的状态
						while(refreshState){
							
						}
						
						// Re-arms the flag for the next refresh; the handler only ever clears it.
						refreshState = true;
						return null;
					}
					

					@Override
					protected void onPostExecute(Void result) {
						expanAdapter.notifyDataSetChanged();
						expan_comment_see.onRefreshComplete();
					}

				}.execute();

			}
		});

		expan_comment_see.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Marks the item read both in memory, so its dot turns white at the next redraw,
				// and in the database by id, then shows the full content; returning false leaves
				// the list's default click handling in place.
				SchoolDataInfo schoolDataInfo = (SchoolDataInfo) childList
						.get(groupPosition).get(childPosition);
				schoolDataInfo.setSee(true);
				// 消除未读标记
				schoolDataSqlite.eliminateUnread(schoolDataInfo.getId());
				contentDialog(schoolDataInfo.getContent());
				expanAdapter.notifyDataSetChanged();

				return false;
			}
		});
		
		// Without bound children the spinner gets no adapter, so no selection fires and no fetch
		// is made.
		if (childrenUserName == null || childrenUserName.size() <= 0) {
			Toast.makeText(ctx, "您没有绑定孩子", Toast.LENGTH_SHORT).show();
			return;
		}
		// 获取下拉列表
		userAdapter = new ArrayAdapter<String>(ctx,
				R.layout.list_achievement_spinner, R.id.tv_home_spinner,
				childrenUserName);
		spinner_user.setAdapter(userAdapter);
		// Selecting a child, including the spinner's initial selection, shows its stored notices
		// at once and then fetches in the background.
		spinner_user.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				ll_loading.setVisibility(View.VISIBLE);
				List<SchoolDataInfo> list = schoolDataSqlite.query(NOTICE,AppManager
						.getID(parent.getItemAtPosition(position).toString(),ctx));
				
				// With nothing stored, empty lists and a fresh setAdapter clear any groups left
				// from the previous child.
				if (list == null || list.size() == 0) {
					groupList = new ArrayList<>();
					childList = new ArrayList<>();
					expan_comment_see.setAdapter(expanAdapter);
				} else{
					conversionData(list);
					expanAdapter.notifyDataSetChanged();
					
				}
				// Incrementing before creating the thread gives it the new id and makes replies
				// still in flight for the previous child stale.
				requestId++;
				new Thread(new CommentSeeThread()).start();
				// Resetting frequency marks the next reply as a selection-driven load, which the
				// handler answers with setAdapter.
				frequency = 0;
				isRefresh = true;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	private int frequency;

	/*
	 * 创建一个Dialog，并显示内容
	 */
	private void contentDialog(String content) {
		// Shows the notice text in a simple dialog that closes on the confirm text or on a touch
		// outside it.
		final Dialog dialog = new Dialog(ctx);
		View view = LayoutInflater.from(ctx).inflate(R.layout.text_adapter,
				null);
		dialog.setContentView(view);
		// 设置点击空白处Dialog消失
		dialog.setCanceledOnTouchOutside(true);
		dialog.setTitle("内容");
		// 初始化控件
		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
		TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
		// 给内容赋值
		tv_content.setText(content);
		// 设置确定的点击事件
		tv_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	/*
	 * 子线程
	 */
	class CommentSeeThread implements Runnable {
		/**
		 * A field initializer runs when the Runnable is constructed, not when it runs, so the id
		 * is requestId at the moment the thread is created.
		 */
		private final int id = requestId;

		@Override
		public void run() {
			// sendToTarget sits outside the try blocks, so a failed request or parse still reaches
			// the handler, with obj null, which also releases a waiting refresh.
			Message msg = CommentSeeHandler.obtainMessage();
			msg.arg1 = id;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				String userId = AppManager.getID(spinner_user.getSelectedItem().toString(),ctx);
				// The request is a map of short keys: xsid carries the child's id resolved from
				// the spinner's name, bs carries AppManager.getDate(), and mk and gx are fixed
				// values.
				map.put("mk", "s12");
				map.put("xsid", userId);
				String date = AppManager.getDate();
				map.put("bs", date);
				List<SchoolDataInfo> localList = schoolDataSqlite.query(NOTICE,userId);
				// Only when rows are stored is the newest stored timestamp from queryNewestInfo
				// added as time; with none stored the key is left out.
				if (localList != null && localList.size() != 0) {
					String time = schoolDataSqlite.queryNewestInfo(NOTICE, userId);
					map.put("time", time);
				}
				map.put("gx", "0");

				String responsedData = null;
				try {
					// A failed exchange leaves responsedData null, giving the handler obj null.
					responsedData = TCPNewSendAndReceive.SendAndReceive(map);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				if (responsedData != null) {
					// analysisBindingData also returns null on a parse error, so both failures
					// look the same to the handler.
					msg.obj = analysisBindingData(responsedData);
				} else {
					msg.obj = null;
				}
			} catch (Exception e) {
				msg.obj = null;
				e.printStackTrace();
			}
			msg.sendToTarget();
		}
	}
	/*
	 * Handler
	 */
	
	Handler CommentSeeHandler = new Handler() {

		@SuppressLint("SimpleDateFormat")
		public void handleMessage(Message msg) {
			// Reply from an earlier selection: it is dropped without touching the lists, but
			// refreshState is still cleared so a waiting refresh task can finish.
			if (msg.arg1 != requestId) {
				refreshState = false;
				return;
			}
			try {
				@SuppressWarnings("unchecked")
				List<SchoolDataInfo> list = (List<SchoolDataInfo>) msg.obj;
				List<SchoolDataInfo> fullData = new ArrayList<>();
				List<SchoolDataInfo> schoolData = new ArrayList<>();
				// On null, fullData stays the empty list created above, so the adapter is
				// reattached further down.
				if (list == null) {
					Toast.makeText(ctx, "网络有问题，请稍后重试", Toast.LENGTH_SHORT)
							.show();
				}else{
					// A non-null but empty list means the reply held no notices.
					if(list.size() != 0){
						//对获取的数据进行排序
						Collections.sort(list,new SchoolDataInfo());
						//读取存储的数据
						fullData = schoolDataSqlite.query(NOTICE,AppManager
								.getID(spinner_user.getSelectedItem().toString(),ctx));
						//消除存储数据的未读标签
						if(fullData != null && fullData.size() != 0){
							schoolDataSqlite.eliminateMark(NOTICE, AppManager.getID(spinner_user.getSelectedItem().toString(),ctx));
						}
						System.out.println("点评查看存储的信息条数" + fullData.size());
						if(fullData != null){
							try {
								// Removes stored rows from the start of the list returned by query
								// so stored plus new stays at 100. Example: 95 stored + 10 new
								// gives redundance 5, so fullData.get(0) to get(4) are deleted,
								// leaving 90 + 10 = 100.
								if(fullData.size() > 0 && fullData.size()+list.size() > 100 ){
									int redundance = fullData.size()+list.size() - 100;
									for(int i = 0; i < redundance;i++){
										schoolDataSqlite.deleteSurplusInfo(fullData.get(i).getId());
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						// Each new item is inserted with this screen's type key and the selected
						// child's id, so query(NOTICE, id) returns it; a failing row is skipped by
						// its own catch and the rest still go in.
						for(int i = 0 ; i < list.size();i++){
							try {
								SchoolDataInfo info = list.get(i);
								ContentValues values = new ContentValues();
								values.put("curriculum", info.getCurriculum());
								values.put("title", info.getTitle());
								values.put("date", info.getDate());
								values.put("content", info.getContent());
								values.put("type", "Notice");
								values.put("userID",AppManager.getID(spinner_user.getSelectedItem().toString(),ctx));
								values.put("createUserId", info.getCreateUserId());
								values.put("createUserName", info.getCreateUserName());
								values.put("pic", info.getPic());
								// Only the last item of the sorted batch gets its mark column set
								// to NEW.
								if(i+1 == list.size()){
									values.put("mark", "NEW");
								}
								schoolDataSqlite.insert(values);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						// The lists are rebuilt from the database rather than from the reply, so
						// they show stored and new rows together after the deletions.
						schoolData = schoolDataSqlite.query(NOTICE,AppManager
								.getID(spinner_user.getSelectedItem().toString(),ctx));
						if (schoolData != null && schoolData.size() != 0) {
							conversionData(schoolData);
						}
					}else{
					    isRefresh = false;
						Toast.makeText(ctx, "无新公告", Toast.LENGTH_SHORT).show();
					}
					// Clears slot 5 of the shared new-message flags whenever a non-null reply
					// arrived, whether or not it held notices.
					NewMessageFlags.isNewMessage[5] = false;
				}
				// frequency is 0 after a spinner selection, and fullData is empty when nothing was
				// stored or the request failed; those cases reattach the adapter so getGroupView
				// re-applies expansion, while a pull refresh over existing data only notifies.
				if (frequency == 0 || fullData == null || fullData.size() == 0) {
					expan_comment_see.setAdapter(expanAdapter);
				} else{
					expanAdapter.notifyDataSetChanged();
				}
				if(groupList != null && childList != null){
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			//加载完成工具隐藏
			ll_loading.setVisibility(View.GONE);
			// Cleared last, after the lists are rebuilt, so the waiting refresh task notifies the
			// adapter only once the new data is in place.
			refreshState = false;
		}
	};

	@SuppressLint("SimpleDateFormat")
	private void conversionData(List<SchoolDataInfo> list) {
		// Sorting with SchoolDataInfo's comparator and then reversing yields the opposite of the
		// comparator's order; the grouping below only merges adjacent items, so items of one day
		// must end up next to each other.
		Collections.sort(list, new SchoolDataInfo());
		Collections.reverse(list);
		// Builds into locals and assigns both fields together at the end.
		List<String> groupList = new ArrayList<String>();
		List<List<SchoolDataInfo>> childList = new ArrayList<List<SchoolDataInfo>>();
		SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat format2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		// The header pattern ends with the locale's day name, whose last two characters
		// getGroupView compares with week.
		Format format3 = new SimpleDateFormat("yyyy-MM-dd  E");
		List<SchoolDataInfo> child = new ArrayList<>();
		// Sentinel meaning no group is open yet; it never equals a successfully cut
		// eight-character key, so the first valid item opens a group.
		String oldTime = "时间";
		for (int i = 0; i < list.size(); i++) {
			try {
				String time = list.get(i).getDate();
				// Items whose date is blank or 19 characters or fewer, or that lack title or
				// content, are skipped and belong to no group.
				if (  time!= null && !time.trim().equals("") 
						&& (time.length() > 19)
						&& (list.get(i).getTitle() != null)
						&& (list.get(i).getContent() != null)) {
					try {
						// The grouping key is the first eight characters of the date after
						// AppManager.removeSymbol; consecutive items with equal keys share a
						// group. If cutting fails, the previous key is reused so the item joins
						// the current group.
						time = AppManager.removeSymbol(time).substring(0, 8);
					} catch (Exception e) {
						e.printStackTrace();
						System.out.println("错误日期：：：：：：" + time);
						time = oldTime;
					}
					
					SchoolDataInfo weekPleteData = list.get(i);
					// 一组全放完
					if(list.size() - 1 == i){
						// It opens a new header when its key differs from the open group's or it
						// is the only item; the group collected so far is flushed first, then the
						// item's list is added right away. Example: keys A, A, B give headers [A,
						// B] and children [[a1, a2], [b1]]; keys A, A, A give one header and one
						// list of three.
						if(list.size() == 1 || !oldTime.equals(time)){
							try {
								// The header date is parsed with dashes first and slashes second;
								// if both fail, the outer catch skips the item, so no header is
								// added without its child.
								groupList.add(format3.format(format1.parse(weekPleteData.getDate())));
							} catch (Exception e) {
								e.printStackTrace();
								groupList.add(format3.format(format2.parse(weekPleteData.getDate())));
							}
							if(!oldTime.equals(time) && child.size()!= 0){
								childList.add(child);
								child = new ArrayList<SchoolDataInfo>();
							}
						}
						child.add(weekPleteData);
						childList.add(child);
					}else{
						// A new key opens a group: the header is added, the previous group is
						// flushed unless this is the first one, and the item starts the new child
						// list.
						if (!oldTime.equals(time)) {
							try {
								groupList.add(format3.format(format1.parse(weekPleteData.getDate())));
							} catch (Exception e) {
								e.printStackTrace();
								groupList.add(format3.format(format2.parse(weekPleteData.getDate())));
							}
							if(!oldTime.equals("时间")){
								childList.add(child);
								child = new ArrayList<SchoolDataInfo>();
								child.add(weekPleteData);
							}else{
								child.add(weekPleteData);
							}
							// Only this branch advances oldTime; after the last item no comparison
							// follows.
							oldTime = time;
						} else {
							child.add(weekPleteData);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Closes a trailing group left open when the last item was skipped by the filter or a
		// failed parse, keeping one child list per header; empty input leaves both lists empty.
		if (childList.size() < groupList.size()) {
			childList.add(child);
		}
		this.groupList = groupList;
		this.childList = childList;
	}

	/*
	 * 初始化控件
	 */
	private void initView() {
		// Looks up the views and sends every button click to this activity's onClick.
		mIv_return = (ImageView) findViewById(R.id.iv_return);
		tv_mon = (ImageView) findViewById(R.id.tv_mon);
		tv_tue = (ImageView) findViewById(R.id.tv_tue);
		tv_wed = (ImageView) findViewById(R.id.tv_wed);
		tv_thu = (ImageView) findViewById(R.id.tv_thu);
		tv_fri = (ImageView) findViewById(R.id.tv_fri);
		tv_sat = (ImageView) findViewById(R.id.tv_sat);
		tv_sun = (ImageView) findViewById(R.id.tv_sun);
		spinner_user = (Spinner) findViewById(R.id.spinner_user);
		expan_comment_see = (MyExpandableListView) findViewById(R.id.expan_comment_see);
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		iv_delete=(ImageView) findViewById(R.id.iv_delete);
		iv_delete.setOnClickListener(this);
		tv_mon.setOnClickListener(this);
		tv_tue.setOnClickListener(this);
		tv_wed.setOnClickListener(this);
		tv_thu.setOnClickListener(this);
		tv_fri.setOnClickListener(this);
		tv_sat.setOnClickListener(this);
		tv_sun.setOnClickListener(this);
		mIv_return.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press opens MainStartActivity on menu 0 and consumes the event, so the
		// default back handling does not run; held-key repeats and other keys fall through to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent  intent = new  Intent(ctx,MainStartActivity.class);
			intent.putExtra("EXTRA_CURRENT_MENU_ID",0);
			startActivity(intent);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Caches a child row's views in the row's tag so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView tv_title;
		TextView tv_briefing;
		TextView tv_contact;
		TextView tv_release_person;
		TextView tv_time;
		ImageView iv_red_dot;
		ImageView iv_pic;
	}

	/**
	 * Day label of the selected weekday button, set only by setBright; getGroupView expands groups
	 * whose header ends with it.
	 */
	String week;


	/**
	 * Selected weekday, 1 = Monday to 7 = Sunday; 1000 means unset and makes setBright and setDark
	 * use Monday. initData sets it to today before any click.
	 */
	int position = 1000;

	/**
	 * Shows the pressed image for the button at position and records its label in week; a value
	 * outside 1-7 other than 1000 changes nothing.
	 */
	private void setBright() {
		if (position != 1000) {
			switch (position) {
			case 1:
				tv_mon.setImageResource(R.drawable.mon_press);
				week = "周一";
				break;
			case 2:
				tv_tue.setImageResource(R.drawable.tue_presss);
				week = "周二";
				break;
			case 3:
				tv_wed.setImageResource(R.drawable.wed_press);
				week = "周三";
				break;
			case 4:
				tv_thu.setImageResource(R.drawable.thur_press);
				week = "周四";
				break;
			case 5:
				tv_fri.setImageResource(R.drawable.fri_press);
				week = "周五";
				break;
			case 6:
				tv_sat.setImageResource(R.drawable.sat_press);
				week = "周六";
				break;
			case 7:
				tv_sun.setImageResource(R.drawable.sun_press);
				week = "周日";
				break;
			}
		} else {
			tv_mon.setImageResource(R.drawable.mon_press);
			week = "周一";
		}

	}

	/**
	 * Restores the normal image of the current button; it must run before position changes, since
	 * it reads the old value.
	 */
	private void setDark() {
		if (position != 1000) {
			switch (position) {
			case 1:
				tv_mon.setImageResource(R.drawable.mon_normol);
				break;
			case 2:
				tv_tue.setImageResource(R.drawable.tues_normol);
				break;
			case 3:
				tv_wed.setImageResource(R.drawable.wed_normol);
				break;
			case 4:
				tv_thu.setImageResource(R.drawable.thur_normol);
				break;
			case 5:
				tv_fri.setImageResource(R.drawable.fri_normol);
				break;
			case 6:
				tv_sat.setImageResource(R.drawable.sat_normol);
				break;
			case 7:
				tv_sun.setImageResource(R.drawable.sun_normol);
				break;
			}
		} else {
			tv_mon.setImageResource(R.drawable.mon_normol);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_delete:
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setTitle("是否删除本地存储公告？");
			builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int arg1) {
					dialog.dismiss();
					// On confirmation, deletes stored rows through delete(NOTICE), then rebuilds
					// the lists from what the query now returns for the selected child.
					schoolDataSqlite.delete(NOTICE);
					List<SchoolDataInfo> list = schoolDataSqlite.query(NOTICE,AppManager
							.getID(spinner_user.getSelectedItem().toString(),ctx));
					conversionData(list);
					expanAdapter.notifyDataSetChanged();;
					isRefresh = true;

				}
			});
			builder.setNegativeButton("否", new DialogInterface.OnClickListener() {


				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
			break;
		case R.id.iv_return:
			finish();
			break;
		case R.id.tv_mon:
			// Each weekday button darkens the old selection, highlights the new one, and
			// reattaches the adapter so every header is redrawn and getGroupView re-decides
			// expansion for the new week.
			setDark();
			position = 1;
			setBright();
			expan_comment_see.setAdapter(expanAdapter);
			break;
		case R.id.tv_tue:
			setDark();
			position = 2;
			setBright();
			expan_comment_see.setAdapter(expanAdapter);
			break;
		case R.id.tv_wed:
			setDark();
			position = 3;
			setBright();
			expan_comment_see.setAdapter(expanAdapter);
			break;
		case R.id.tv_thu:
			setDark();
			position = 4;
			setBright();
			expan_comment_see.setAdapter(expanAdapter);
			break;
		case R.id.tv_fri:
			setDark();
			position = 5;
			setBright();
			expan_comment_see.setAdapter(expanAdapter);
			break;
		case R.id.tv_sat:
			setDark();
			position = 6;
			setBright();
			expan_comment_see.setAdapter(expanAdapter);
			break;
		case R.id.tv_sun:
			setDark();
			position = 7;
			setBright();
			expan_comment_see.setAdapter(expanAdapter);
			break;
		default:
			break;
		}
	}

	/*
	 * sax解析返回的xml字符串
	 */
	private List<SchoolDataInfo> analysisBindingData(String responsedData) {

		// 生成SAXParserFactory实例
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// NoticeSeeInfoAnalytical collects the SAX events into SchoolDataInfo items; its result is
		// returned only when parsing finishes without an exception, otherwise null, which the
		// handler reports as a network problem.
		NoticeSeeInfoAnalytical handler = new NoticeSeeInfoAnalytical();

		try {
			// 通过SAXParserFactory的方法，生成一个SAXParser实例
			SAXParser parser = factory.newSAXParser();
			// 获取xml读取器
			XMLReader reader = parser.getXMLReader();
			reader.setContentHandler(handler);
			// 启动xml解析
			reader.parse(new InputSource(new StringReader(responsedData)));
		} catch (Exception exception) {
			System.out.println("解析数据错误：" + exception.getMessage());
			return null;
		}
		// 返回解析完成的数据
		return handler.getResult();
	}

	/*
	 * ExpandableList的适配器
	 */
	class ExpandableListViewAdapter extends BaseExpandableListAdapter {
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Reads the activity's current childList, so indices are valid only for the lists in
			// place at the last notify or setAdapter.
			return childList.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Positions serve as ids; hasStableIds returns false to match.
			return childPosition;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			
			try {
				final SchoolDataInfo info = (SchoolDataInfo) childList.get(
						groupPosition).get(childPosition);
				
				ViewHolder holder = null;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(ctx).inflate(R.layout.two_line_list_item, null);
					holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
					holder.tv_briefing = (TextView) convertView.findViewById(R.id.tv_jianjie);
					holder.tv_contact = (TextView) convertView.findViewById(R.id.tv_neirong);
					holder.tv_release_person = (TextView) convertView.findViewById(R.id.tv_name);
					holder.iv_red_dot = (ImageView) convertView.findViewById(R.id.iv_red_dot);
					holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
					holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				
				if (childList == null || childList.size() == 0) {
					return convertView;
				}
				// Unread items show a red dot and read ones a white dot; onChildClick sets isSee
				// to true.
				if (info.isSee()) {
					holder.iv_red_dot.setImageResource(R.drawable.white_dot);
				} else {
					holder.iv_red_dot.setImageResource(R.drawable.red_dot);
				}
				holder.tv_title.setText(info.getTitle());
				holder.tv_briefing.setText(info.getCurriculum());
				holder.tv_contact.setText(info.getContent());
				holder.tv_release_person.setText(info.getCreateUserName());
				// 显示图片
				if(info.getPic() == null || info.getPic().equals("无")){
					holder.iv_pic.setVisibility(View.GONE);
				}else{
					holder.iv_pic.setVisibility(View.VISIBLE);
					if(!info.getPic().contains(";")){
						Picasso.with(NoticeSeeActivity.this)
								.load(info.getPic())
								.placeholder(R.drawable.loading)
								.error(R.drawable.loading).into(holder.iv_pic);
					}else{
						String path = info.getPic().split(";")[0];
						Picasso.with(NoticeSeeActivity.this)
								.load(path)
								.placeholder(R.drawable.loading)
								.error(R.drawable.loading).into(holder.iv_pic);
					}
				}
				// The photo screen receives the whole pic string, all paths included, with
				// position "0".
				holder.iv_pic.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent  intent = new Intent(NoticeSeeActivity.this, NoticePhotoActivity.class);
						intent.putExtra("pic", info.getPic());
						intent.putExtra("position", "0");
						startActivity(intent);
					}
				});
				// 时间
				String date = info.getDate();
				// Drops everything from the last dot, such as a fractional-second part:
				// "…08:00:00.0" shows as "…08:00:00".
				if (date.contains(".")) {
					int index = date.lastIndexOf(".");
					date = date.substring(0, index);
				}
				holder.tv_time.setText(date);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return childList.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groupList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}


		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			
			if (convertView == null) {
				convertView = LayoutInflater.from(ctx).inflate(R.layout.atten_group_adapter,null);
			}
			
			TextView holder_tv_time = (TextView) convertView.findViewById(R.id.text6);
			String date = groupList.get(groupPosition);
			boolean isCompared = date.contains("星期");
			// Day names written with 星期 are shortened to 周 so they take week's form, e.g. a header
			// ending in 星期三 ends in 周三 before the comparison below.
			date = date.replace("星期", "周");
			holder_tv_time.setText(date);
			if (date == null || date.equals("")) {
				if (groupList.size() != 0
						&& (groupList
								.get(groupPosition)
								.substring(
										date.length() - 2,
										groupList.get(groupPosition)
												.length())).equals(week)) {
					expan_comment_see.expandGroup(groupPosition);
				} else {
					expan_comment_see.collapseGroup(groupPosition);
				}
			} else {
				// A header whose last two characters equal week is expanded and any other
				// collapsed; this runs each time the header is drawn, so a group opened or closed
				// by hand returns to this state on the next redraw.
				if (groupList.size() != 0
						&& (date.substring(date.length() - 2, date.length()))
								.equals(week)) {
					expan_comment_see.expandGroup(groupPosition);
				} else {
					expan_comment_see.collapseGroup(groupPosition);
				}
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children must be selectable for onChildClick to fire.
			return true;
		}
	}

}
