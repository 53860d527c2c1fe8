/*
 * Shows the attendance records of one bound child as an expandable list with one group per day,
 * highlighting and expanding the groups for the chosen weekday. Picking a child in the spinner
 * starts a CommentSeeThread, which queries the server over TCP, parses the XML reply with
 * analysisBindingData and posts the list to CommentSeeHandler on the main thread. The handler
 * stores the records in SchoolDataSqlite, trims the store to 100 rows, reloads it into mList and
 * calls conversionData. conversionData filters the rows by the selected place type (gate, bus or
 * dorm) and rebuilds groupList and childList, which ExpandableListViewAdapter reads directly.
 * Pull-to-refresh runs the same thread from an AsyncTask that spins on refreshState until the
 * handler clears it.
 */
package com.fenrilio.young.activity;

import android.app.AlertDialog;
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrilio.young.R;
import com.fenrilio.young.analysis.AttendanceSeeInfoAnalytical;
import com.fenrilio.young.model.SchoolDataInfo;
import com.fenrilio.young.network.TCPNewSendAndReceive;
import com.fenrilio.young.service.NewMessageFlags;
import com.fenrilio.young.sqilte.SchoolDataSqlite;
import com.fenrilio.young.tool.BaseActivity;
import com.fenrilio.young.tool.MenuHelper;
import com.fenrilio.young.tool.MyExpandableListView;
import com.fenrilio.young.tool.Tool;
import com.fenrilio.young.tool.TopReturn;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class AttendanceSeeActivity extends BaseActivity implements View.OnClickListener{
	private ImageView mIv_return;
	private Context ctx;
	private TopReturn topReturn;
	/**
	 * Parallel to childList: entry i is the day label of group i and childList entry i holds that
	 * day's records; conversionData replaces both together and the adapter reads these fields on
	 * every call.
	 */
	private List<String> groupList=new ArrayList<String>();
	private List<List<SchoolDataInfo>> childList=new ArrayList<List<SchoolDataInfo>>();
	private MyExpandableListView expan_comment_see;
	private ImageView iv_delete;
	private LinearLayout ll_loading;
	/**是否刷新**/
	private boolean isRefresh=true;
	/**用于刷新**/
	private volatile boolean refreshState=true;
	/**子女集合*/
	private List<String> childrenUserName=new LinkedList<String>();
	/**用户ID**/
	private List<String> userID=new LinkedList<String>();
	/**
	 * One adapter instance is reused throughout; calling setAdapter with it again makes the list
	 * rebind all group views, which re-runs the weekday expand logic in getGroupView.
	 */
	private ExpandableListViewAdapter expanAdapter=new ExpandableListViewAdapter();
	private SchoolDataSqlite schoolDataSqlite=new SchoolDataSqlite(this);
	private Spinner spinner_type;
	private Spinner spinner_user;
	private int lastItem;
	/**每次点击刷新的时候，该字段加一***/
	private int frequency;
	private MenuHelper menuHelper;
	private ImageView tv_mon;
	private ImageView tv_tue;
	private ImageView tv_wed;
	private ImageView tv_thu;
	private ImageView tv_fri;
	private ImageView tv_sat;
	private ImageView tv_sun;
	/**spinner选择的第几项*/
	private int spinnerPosition=0;
	/**spinner选择的是何种类别***/
	private int spinnerType=0;
	/**
	 * Last set of stored rows for the selected child, unfiltered, so the gate/bus/dorm buttons can
	 * regroup without another network request.
	 */
	private List<SchoolDataInfo> mList=new ArrayList<SchoolDataInfo>();
	/**
	 * Value written to the "type" column of every stored row and passed to query and delete to
	 * select attendance rows.
	 */
	private String ATTENDANCE="Attendance";
	private String mStudentname;
	private int count;
	/**是否正在切换孩子的数据***/
	private boolean isSwitch;
	private TextView mTvSchoolCar;
	private TextView mTvSchoolDoor;
	private TextView mTvSchoolHome;
	/**
	 * Compared with each record's trimmed getCreateUserId() in conversionData to keep only records
	 * of this place type; getChildView also uses it to pick the wording of the time label.
	 */
	String mSchoolType="校门";
	/**
	 * Short weekday label set by setBright from position (1 to 7 for Monday to Sunday, 1000
	 * treated as Monday); getGroupView expands only groups whose label ends with these two
	 * characters.
	 */
	String week;
	private TextView tvTopReturn;
	private List<String> groupListone=new ArrayList<String>();
	//周几高亮
	int position=1000;


	/**考勤数据处理器**/
	Handler CommentSeeHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Clearing isSwitch here lets the gate/bus/dorm buttons regroup mList again once the
			// load started by a child switch has finished.
			isSwitch=false;
			List<SchoolDataInfo> list=null;
			try {
				// A null obj means the request failed or the reply could not be parsed, since
				// CommentSeeThread leaves obj null in both cases.
				List<SchoolDataInfo> rList =(List<SchoolDataInfo>) msg.obj;
				List<SchoolDataInfo> alist=new ArrayList<SchoolDataInfo>();
				List<SchoolDataInfo> blist=new ArrayList<SchoolDataInfo>();
				if (rList==null) {
					Toast.makeText(ctx, "网络有问题，请稍后重试", 0).show();
				}else{
					if(rList.size()!=0){
						//排序
						Collections.sort(rList, new SchoolDataInfo());
						//清除之前的标记，并将所有该登陆用户存储的信息筛选出来
						list=schoolDataSqlite.query(ATTENDANCE, AppManager.getID(spinner_user.getSelectedItem().toString(),ctx));
						if (list!=null&&list.size()!=0) {
							schoolDataSqlite.eliminateMark(ATTENDANCE, AppManager.getID(spinner_user.getSelectedItem().toString(),ctx));
						}
						System.out.println("点评查看存储的信息条数"+list.size());
						//删除最前面的
						try {
							if (list!=null) {
								if (list.size()>0) {
									// Old stored rows are deleted before the new ones are inserted
									// so that about 100 rows remain. For example, 90 stored plus
									// 20 received gives results = 10, so the first 10 rows of the
									// stored list are removed.
									if (list.size()+rList.size()>100) {
										int results=list.size()+rList.size()-100;
										for (int i = 0; i < results; i++) {
											SchoolDataInfo pInfo=list.get(i);
											schoolDataSqlite.deleteSurplusInfo(pInfo.getId());
										}
									}
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
						//存储到本地
						for (int i = 0; i < rList.size(); i++) {
							try {
								SchoolDataInfo schoolDataInfo=rList.get(i);
								ContentValues cv = new ContentValues();
								cv.put("curriculum", schoolDataInfo.getCurriculum());
								cv.put("title", schoolDataInfo.getTitle());
								cv.put("date", schoolDataInfo.getDate());
								cv.put("content", schoolDataInfo.getContent());
								cv.put("CreateUserId", schoolDataInfo.getCreateUserId());
								cv.put("type", ATTENDANCE);
								cv.put("userID", AppManager.getID(spinner_user.getSelectedItem().toString(),ctx));
								if (i+1 ==rList.size()) {
									cv.put("mark", "NEW");
								}
								schoolDataSqlite.insert(cv);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Reloads the full stored set so the display shows the older cached rows
						// together with the new ones.
						mList=schoolDataSqlite.query(ATTENDANCE, AppManager.getID(spinner_user.getSelectedItem().toString(),ctx));
						if (mList!=null&&mList.size()!=0) {
							conversionData(mList);
						}

					}
					else{
						// An empty reply leaves the store and the lists unchanged.
						isRefresh=false;
						Toast.makeText(ctx, "无新考勤", 0).show();
					}
					NewMessageFlags.isNewMessage[6]=false;
				}
				//如果点击刷新，点击切换则重新创建适配器
				if (frequency==0||list==null||list.size()==0) {
					// A first load (frequency 0) or an empty store before this reply rebinds the
					// adapter; otherwise the existing binding is only notified, since the adapter
					// already reads the replaced fields.
					expan_comment_see.setAdapter(expanAdapter);
				}else{
					expanAdapter.notifyDataSetChanged();
				}
			
				List<String> groups=groupList;
				List<List<SchoolDataInfo>> children=childList;
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Runs even when an exception was caught above, so the busy wait in the refresh task
			// always ends and the loading view is hidden.
			refreshState=false;
			ll_loading.setVisibility(View.GONE);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initData, because setBright and the listeners set up in
		// initData use the views it looks up.
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_attendance_see);
		this.ctx=AttendanceSeeActivity.this;
		menuHelper = new MenuHelper(this);
		menuHelper.initMenu();
		menuHelper.selectMenuNoAnimation(0);
		initView();
		initData();
	}
	/**
	 * 初始化数据
	 */
	private void initData() {
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		// Calendar counts Sunday as 1 through Saturday as 7, so subtracting 1 gives Monday = 1 and
		// Sunday = 0, which is mapped to 7. For example, Wednesday (4) becomes 3.
		position=c.get(Calendar.DAY_OF_WEEK)-1;
		if(position==0){
			position=7;
		}
		setBright();
		// childrenUserName feeds the spinner and userID is indexed by the same spinnerPosition in
		// CommentSeeThread, so both lists must keep the same order.
		childrenUserName=Tool.getChildrenUserName(ctx);
		userID=Tool.getUserID(ctx);
		if (!Xxzx.isYoung) {
			expan_comment_see.setAdapter(expanAdapter);
		}

		expan_comment_see.setonRefreshListener(new MyExpandableListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Loading runs off the main thread: doInBackground starts the loader thread and
				// waits for the handler, and onPostExecute then refreshes the list and ends the
				// pull-to-refresh state on the main thread.
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
						//覆盖之前加载的缓存数据
						schoolDataSqlite.delete(ATTENDANCE);
						// A non-zero frequency makes the handler notify the current binding
						// instead of calling setAdapter when stored rows exist.
						frequency++;
						new Thread(new CommentSeeThread()).start();
						//等待数据处理完成
						while (refreshState) {
						}
						refreshState=true;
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
		//设置子列表点击事件，如果该条件为未读，将设置为已读
		expan_comment_see.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Marks the record as seen in memory and in the store so the red dot turns white;
				// returning false leaves the list's default click handling in place.
				SchoolDataInfo sInfo=childList.get(groupPosition).get(childPosition);
				sInfo.setSee(true);
				schoolDataSqlite.eliminateUnread(sInfo.getId());
				expanAdapter.notifyDataSetChanged();
				return false;
			}
		});


		// The spinner is only filled and listened to when the user has both child names and ids;
		// otherwise no data is ever requested.
		if (childrenUserName.size()>0&&userID.size()>0) {

			//spinner选择列表
			ArrayAdapter<String> adp = new ArrayAdapter<String>(ctx, R.layout.list_achievement_spinner, R.id.tv_home_spinner, childrenUserName);
			// The spinner reports its initial selection through onItemSelected once it is laid
			// out, and that callback starts the first load.
			spinner_user.setAdapter(adp);
			spinner_user.setSelection(spinnerPosition);
			spinner_user.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int location, long id) {
					mStudentname=(String) parent.getItemAtPosition(location);
					ll_loading.setVisibility(View.VISIBLE);
					schoolDataSqlite.delete(ATTENDANCE);
					// Stored rows for the newly chosen child are shown at once while the network
					// request runs; with none stored, the lists are emptied and the adapter
					// rebound so the previous child's groups disappear.
					mList=schoolDataSqlite.query(ATTENDANCE, AppManager.getID(parent.getItemAtPosition(location).toString(),ctx));
					//第一次加载，或者刷新为空的时候，重置里层链表
					if (mList!=null&&mList.size()!=0) {
						conversionData(mList);
						expanAdapter.notifyDataSetChanged();
					}else{
						groupList=new ArrayList<String>();
						childList=new ArrayList<List<SchoolDataInfo>>();
						expan_comment_see.setAdapter(expanAdapter);
					}
					// spinnerPosition is updated before the thread starts because the thread reads
					// userID at that index. isSwitch blocks the place-type buttons from regrouping
					// until the handler clears it.
					spinnerPosition=location;
					new Thread(new CommentSeeThread()).start();
					frequency=0;
					isSwitch=true;
					isRefresh=true;
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}

			});

		}else{
			Toast.makeText(ctx, "您没有绑定孩子", 0).show();
		}
	}

	/**
	 * 转换集合数据，按日期分组
	 * */
	private void conversionData(List<SchoolDataInfo> list){
		// Keeps only records whose trimmed creator field equals mSchoolType; if this throws, the
		// unfiltered list is grouped instead.
		try {
			List<SchoolDataInfo> list2=new ArrayList<SchoolDataInfo>();
			for (int i = 0; i < list.size(); i++) {
				SchoolDataInfo schoolDataInfo=list.get(i);
				if (schoolDataInfo.getCreateUserId()!=null&&schoolDataInfo.getCreateUserId().trim().equals(mSchoolType)) {
					list2.add(schoolDataInfo);
				}
			}
			list=list2;
		} catch (Exception e) {
			e.printStackTrace();
		}

		Collections.sort(list, new SchoolDataInfo());
		// The final order is the reverse of the SchoolDataInfo comparator's order, and records
		// with the same day key must be next to each other for the grouping below to work.
		Collections.reverse(list);
		List<String> groupList=new ArrayList<String>();
		List<List<SchoolDataInfo>> childList=new ArrayList<List<SchoolDataInfo>>();
		/**网站格式**/
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		/**类格式**/
		SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		SimpleDateFormat formatter3 = new SimpleDateFormat("yyyy-MM-dd  E");  
		//上一组的日期
		String date="时间";
		//同一日的信息
		List<SchoolDataInfo> childlist=new ArrayList<SchoolDataInfo>();
		// date holds the day key of the open group and starts at the sentinel "时间". A record is
		// grouped only if its date is longer than 19 characters and curriculum, title and content
		// are non-null. Its key is the first eight characters of the date after
		// AppManager.removeSymbol; if that fails, the current key is reused so the record joins
		// the open group.
		for (int i = 0; i < list.size(); i++) {
			try {
				String dateString=list.get(i).getDate();
				if (dateString!=null&&!dateString.trim().equals("")&&dateString.length()>19
						&&list.get(i).getCurriculum()!=null&&list.get(i).getTitle()!=null
						&&list.get(i).getContent()!=null) {
					String datestring2=null;
					try {
						datestring2=AppManager.removeSymbol(dateString).substring(0, 8);
					} catch (Exception e) {
						e.printStackTrace();
						System.out.println("错误日期：：：：：："+dateString);
						datestring2=date;
					}

					SchoolDataInfo schoolDataInfo=list.get(i);
					//最后一个
					if (list.size()-1==i) {
						if (list.size()==1||!date.equals(datestring2)) {
							try {
								// The date is tried as "yyyy-MM-dd HH:mm:ss" and then as
								// "yyyy/MM/dd HH:mm:ss". The label is formatted as the date, two
								// spaces and the locale's weekday name, which getGroupView later
								// matches against week.
								Date d = formatter.parse(list.get(i).getDate()); 
								groupList.add(formatter3.format(d)); 
							} catch (Exception e) {
								e.printStackTrace();
								Date d1 = formatter2.parse(list.get(i).getDate()); 
								groupList.add(formatter3.format(d1)); 
							}
							//之前有数据
							if (!date.equals(datestring2)&&childlist.size()!=0) {
								childList.add(childlist);
								childlist=new ArrayList<SchoolDataInfo>();
							}
						}
						childlist.add(schoolDataInfo);
						childList.add(childlist);
					}
					else{
						//如果不同，则添加
						if (!date.equals(datestring2)) {
							try {
								Date d = formatter.parse(list.get(i).getDate()); 
								groupList.add(formatter3.format(d)); 
							} catch (Exception e) {
								e.printStackTrace();
								Date d1 = formatter2.parse(list.get(i).getDate()); 
								groupList.add(formatter3.format(d1)); 
							}
							// The first group (key still the sentinel) has no earlier list to
							// close, so the record simply goes into the open list.
							if (!date.equals("时间")) {
								childList.add(childlist);
								childlist=new ArrayList<SchoolDataInfo>();
								childlist.add(schoolDataInfo);
							}else{
								childlist.add(schoolDataInfo);
							}
							date=datestring2;
						}else{
							childlist.add(schoolDataInfo);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// Closes the open group when the last list element was skipped. For example, with three
		// records where the third has a short date, two labels are made but only one list is
		// closed in the loop, so the second list is added here.
		if (childList.size()<groupList.size()) {
			childList.add(childlist);
		}
		//按groupList集合数据，有多少个集合，childList有多少个孩子集合
		this.groupList=groupList;
		this.childList=childList;


	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens MainStartActivity on menu 0 instead of just finishing, and returns true so
		// the default back handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
			Intent it = new Intent(ctx, MainStartActivity.class);
			it.putExtra("EXTRA_CURRENT_MENU_ID", 0);
			startActivity(it);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 高亮设置
	 */
	private void setBright() {
		// Sets the pressed image for the weekday at position and stores its short label in week;
		// these labels match group labels after getGroupView replaces "星期" with "周".
		switch (position) {
		case 1:
			this.tv_mon.setImageResource(R.drawable.mon_press);
			week="周一";
			break;
		case 2:
			this.tv_tue.setImageResource(R.drawable.tue_presss);
			week="周二";
			break;
		case 3:
			this.tv_wed.setImageResource(R.drawable.wed_press);
			week="周三";
			break;
		case 4:
			this.tv_thu.setImageResource(R.drawable.thur_press);
			week="周四";
			break;
		case 5:
			this.tv_fri.setImageResource(R.drawable.fri_press);
			week="周五";
			break;
		case 6:
			this.tv_sat.setImageResource(R.drawable.sat_press);
			week="周六";
			break;
		case 7:
			this.tv_sun.setImageResource(R.drawable.sun_press);
			week="周日";
			break;
		case 1000:
			this.tv_mon.setImageResource(R.drawable.mon_press);
			week="周一";
			break;

		default:
			break;
		}
	}
	/**
	 * 高亮取消
	 */
	private void setDark() {

		// Must run before position changes so the previously highlighted weekday gets its normal
		// image back.
		switch (position) {
		case 1:
			this.tv_mon.setImageResource(R.drawable.mon_normol);
			break;
		case 2:
			this.tv_tue.setImageResource(R.drawable.tues_normol);
			break;
		case 3:
			this.tv_wed.setImageResource(R.drawable.wed_normol);
			break;
		case 4:
			this.tv_thu.setImageResource(R.drawable.thur_normol);
			break;
		case 5:
			this.tv_fri.setImageResource(R.drawable.fri_normol);
			break;
		case 6:
			this.tv_sat.setImageResource(R.drawable.sat_normol);
			break;
		case 7:
			this.tv_sun.setImageResource(R.drawable.sun_normol);
			break;
		case 1000:
			this.tv_mon.setImageResource(R.drawable.mon_normol);

		default:
			break;
		}
	}
	/**
	 * 初始化控件
	 */
	private void initView() {

		mIv_return=(ImageView) findViewById(R.id.iv_return);
		tv_mon=(ImageView) findViewById(R.id.tv_mon);
		tv_tue=(ImageView) findViewById(R.id.tv_tue);
		tv_wed=(ImageView) findViewById(R.id.tv_wed);
		tv_thu=(ImageView) findViewById(R.id.tv_thu);
		tv_fri=(ImageView) findViewById(R.id.tv_fri);
		tv_sat=(ImageView) findViewById(R.id.tv_sat);
		tv_sun=(ImageView) findViewById(R.id.tv_sun);
		mTvSchoolDoor=(TextView) findViewById(R.id.tv_school_door);
		mTvSchoolCar=(TextView) findViewById(R.id.tv_school_car);
		mTvSchoolHome=(TextView) findViewById(R.id.tv_school_home);
		tvTopReturn = (TextView) findViewById(R.id.tv_return);
		spinner_user=(Spinner) findViewById(R.id.spinner_user);
		spinner_type=(Spinner) findViewById(R.id.spinner_type);
		expan_comment_see=(MyExpandableListView) findViewById(R.id.expan_comment_see);
		ll_loading=(LinearLayout) findViewById(R.id.ll_loading);

		iv_delete=(ImageView) findViewById(R.id.iv_delete);
		iv_delete.setOnClickListener(this);
		mTvSchoolCar.setOnClickListener(this);
		mTvSchoolDoor.setOnClickListener(this);
		tv_mon.setOnClickListener(this);
		tv_tue.setOnClickListener(this);
		tv_wed.setOnClickListener(this);
		tv_thu.setOnClickListener(this);
		tv_fri.setOnClickListener(this);
		tv_sat.setOnClickListener(this);
		tv_sun.setOnClickListener(this);
		mIv_return.setOnClickListener(this);
		mTvSchoolHome.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		// The seven weekday buttons share one pattern: unhighlight the old day, store the new
		// position, highlight it and rebind the adapter so each group's expand state is recomputed
		// against the new week.
		switch (v.getId()) {
		case R.id.iv_return:
			finish();
			break;
		case R.id.iv_delete:
			AlertDialog.Builder builder= new AlertDialog.Builder(ctx);
			builder.setTitle("是否删除本地存储考勤信息？");
			builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// After deleting, the selected child's rows are queried and grouped again so
					// the list matches the store.
					schoolDataSqlite.delete(ATTENDANCE);
					//转换数据
					List<SchoolDataInfo> alist=schoolDataSqlite.query(ATTENDANCE,AppManager.getID(spinner_user.getSelectedItem().toString(),ctx));
					mList=alist;
					conversionData(alist);
					expanAdapter.notifyDataSetChanged();
					isRefresh=true;
				}
			});
			builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
			break;

		case R.id.tv_mon:
			setDark();
			position=1;
			setBright();
			expan_comment_see.setAdapter(expanAdapter);
			break;
		case R.id.tv_tue:
			setDark();
			position=2;
			setBright();
			expan_comment_see.setAdapter(expanAdapter);
			break;
		case R.id.tv_wed:
			setDark();
			position=3;
			setBright();
			expan_comment_see.setAdapter(expanAdapter);
			break;
		case R.id.tv_thu:
			setDark();
			position=4;
			setBright();
			expan_comment_see.setAdapter(expanAdapter);
			break;
		case R.id.tv_fri:
			setDark();
			position=5;
			setBright();
			expan_comment_see.setAdapter(expanAdapter);
			break;
		case R.id.tv_sat:
			setDark();
			position=6;
			setBright();
			expan_comment_see.setAdapter(expanAdapter);
			break;
		case R.id.tv_sun:
			setDark();
			position=7;
			setBright();
			expan_comment_see.setAdapter(expanAdapter);

			break;
		case R.id.tv_school_door:
			mSchoolType="校门";
			mTvSchoolCar.setTextColor(getResources().getColor(R.color.attendance_gray));
			mTvSchoolDoor.setTextColor(getResources().getColor(R.color.attendance_blue));
			mTvSchoolHome.setTextColor(getResources().getColor(R.color.attendance_gray));
			// During a child switch only the colour and mSchoolType change here; the handler
			// regroups with the new type once the reply arrives.
			if (!isSwitch) {
				conversionData(mList);
				expan_comment_see.setAdapter(expanAdapter);
				expanAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.tv_school_car:
			mSchoolType="校车";
			mTvSchoolCar.setTextColor(getResources().getColor(R.color.attendance_blue));
			mTvSchoolDoor.setTextColor(getResources().getColor(R.color.attendance_gray));
			mTvSchoolHome.setTextColor(getResources().getColor(R.color.attendance_gray));
			if (!isSwitch) {
				conversionData(mList);
				expan_comment_see.setAdapter(expanAdapter);
				expanAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.tv_school_home:
			mSchoolType="宿舍";
			mTvSchoolCar.setTextColor(getResources().getColor(R.color.attendance_gray));
			mTvSchoolDoor.setTextColor(getResources().getColor(R.color.attendance_gray));
			mTvSchoolHome.setTextColor(getResources().getColor(R.color.attendance_blue));
			if (!isSwitch) {
				conversionData(mList);
				expan_comment_see.setAdapter(expanAdapter);
				expanAdapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}

	}
	/**
	 * 解析考勤数据
	 */
	private List<SchoolDataInfo> analysisBindingData(String xmlString) {
		List<SchoolDataInfo> result=null;
		SAXParserFactory spf = SAXParserFactory.newInstance();
		AttendanceSeeInfoAnalytical rah = new AttendanceSeeInfoAnalytical();
		//解析数据
		try {
			// Parses the reply with AttendanceSeeInfoAnalytical as the SAX content handler.
			// External general and parameter entities are turned off, and a parser that rejects
			// these features still continues.
			SAXParser parse = spf.newSAXParser();
			//分析
			XMLReader xmlReader = parse.getXMLReader();
			//禁止加载外部实体
			try {
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			xmlReader.setContentHandler(rah);
			xmlReader.parse(new InputSource(new StringReader(xmlString)));
			result=rah.getResult();
		} catch (Exception e) {
			System.out.println("解析数据错误："+e.getMessage());
			// Any parse failure yields null, which the handler reports the same way as a network
			// failure.
			result=null;
		}
		return result;
	}


	/**************考勤列表的适配器******************/
	class ExpandableListViewAdapter extends BaseExpandableListAdapter{

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Reads the activity's childList directly, so it always reflects the latest
			// conversionData result.
			return childList.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View originalView=convertView;
			try {
				if (convertView==null) {
					convertView=LayoutInflater.from(ctx).inflate(R.layout.item_attendance_see_child, null);
				}
				SchoolDataInfo schoolDataInfo=childList.get(groupPosition).get(childPosition);
				TextView tv_name=(TextView) convertView.findViewById(R.id.tv_name);
				TextView tv_student_number=(TextView) convertView.findViewById(R.id.tv_student_number);
				TextView tv_time=(TextView) convertView.findViewById(R.id.tv_time);
				TextView tv_hour=(TextView) convertView.findViewById(R.id.tv_hour);
				ImageView iv_red_dot=(ImageView) convertView.findViewById(R.id.iv_red_dot);

				if (childList!=null&&childList.size()!=0) {
					if (schoolDataInfo.isSee()) {
						iv_red_dot.setImageResource(R.drawable.white_dot);
					}else{
						iv_red_dot.setImageResource(R.drawable.red_dot);
					}
					tv_name.setText(mStudentname);
					if (schoolDataInfo.getTitle()!=null&&!schoolDataInfo.getTitle().trim().equals("")
							&&!schoolDataInfo.getTitle().trim().equals("null")) {
						tv_student_number.setText("学号："+schoolDataInfo.getTitle());
					}else{
						tv_student_number.setText("学号：");
					}
					// The direction code is the first character of a content exactly three
					// characters long and otherwise the second character of the trimmed content.
					// "1" selects the entry wording (board, enter school, enter) and anything else
					// the exit wording.
					if (schoolDataInfo.getContent()!=null&&schoolDataInfo.getContent().trim().length()>=3) {
						String type="";
						if (schoolDataInfo.getContent().length()==3) {
							type=schoolDataInfo.getContent().trim().substring(0, 1);
						}else{
							type=schoolDataInfo.getContent().trim().substring(1, 2);
						}
						String mSchoolType2=mSchoolType;
						String data=null;
						String time=null;
						// 拆分
						String date=schoolDataInfo.getDate();
						  // A date such as "yyyy-MM-dd HH:mm:ss.f" is cut at its last "." and then
						  // split on the space into the day part for tv_time and the clock part
						  // for tv_hour.
						  if(date.contains(".")){
							date=date.substring(0, date.lastIndexOf("."));
							data=date.split(" ")[0];
							time = date.split(" ")[1];
						  }
						if (type.equals("1")) {
							if (mSchoolType2.equals("校车")) {
								tv_time.setText(data);
								tv_hour.setText("上车时间: "+time);
							}else if(mSchoolType2.equals("校门")){
								tv_time.setText(data);
								tv_hour.setText("进校时间: "+time);
							}else{
								tv_time.setText(data);
								tv_hour.setText("进入时间: "+time);
							}
						}else{
							if (mSchoolType2.equals("校车")) {
								tv_time.setText(data);
								tv_hour.setText("下车时间: "+time);
							}else if(mSchoolType2.equals("校门")){
								tv_time.setText(data);
								tv_hour.setText("离校时间: "+time);
							}else{
								tv_time.setText(data);
								tv_hour.setText("离开时间: "+time);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return originalView;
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
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView = LayoutInflater.from(ctx).inflate(R.layout.atten_group_adapter, null);
			}
			// Each group is collapsed first and then expanded only when the last two characters of
			// its label, after "星期" is replaced with "周", equal week. Rebinding therefore leaves
			// only the selected weekday's days open.
			expan_comment_see.collapseGroup(groupPosition);
			//与选中的星期相同则展开
			List<String> list=groupList;
			String forMatWeek=groupList.get(groupPosition);
			if(forMatWeek.contains("星期")){
				forMatWeek=forMatWeek.replace("星期", "周");
			}
			((TextView) convertView.findViewById(R.id.text6)).setText(forMatWeek);

			if (forMatWeek==null||forMatWeek.equals("")) {
				if (groupList!=null&&groupList.size()!=0
						&&groupList.get(groupPosition).substring(forMatWeek.length()-2,groupList.get(groupPosition).length()).equals(week)) {
					expan_comment_see.expandGroup(groupPosition);
				}else{
					expan_comment_see.collapseGroup(groupPosition);
				}
			}
			else if (groupList!=null&&groupList.size()!=0
					&&forMatWeek.substring(forMatWeek.length()-2,forMatWeek.length()).equals(week)) {
				expan_comment_see.expandGroup(groupPosition);
			}else{
				expan_comment_see.collapseGroup(groupPosition);
			}


			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}


	/************考勤数据加载线程***********/
	class CommentSeeThread implements Runnable{
		@Override
		public void run() {
			Message message =CommentSeeHandler.obtainMessage();
			try {
				List<SchoolDataInfo> rList =null;
				String name=null;
				name=userID.get(spinnerPosition);
				//发数据，接收数据，获取xml数据，解析xml数据
				String result=null;
				Map<String, String> params = new HashMap<String, String>();
				// Request fields: module "8", the selected child's id from userID, a date value
				// from AppManager.getDate() and gx "0". The reply is the XML text that
				// analysisBindingData parses.
				params.put("mk", "8");
				params.put("xsid", name);
				params.put("bs", AppManager.getDate());
				params.put("gx", "0");

				try {
					result=TCPNewSendAndReceive.SendAndReceive(params);
				} catch (Exception e1) {
					e1.printStackTrace();
					result=null;
				}

				if (result!=null) {
					rList =analysisBindingData(result);
				}
				// The message is always sent, with obj left null on a network or parse failure, so
				// the handler always runs and always releases the refresh wait.
				message.obj=rList;
			} catch (Exception e) {
				message.obj=null;
				e.printStackTrace();
			}
			
			// 此处仍为子线程，向UI主线程发送消息
			message.sendToTarget();

		}
	}

}
