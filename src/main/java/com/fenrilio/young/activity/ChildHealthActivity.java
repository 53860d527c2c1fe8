/*
 * Shows the temperature records of the child picked in the name spinner. Picking a child first
 * shows that child's rows from the local SQLite store. It then starts TemperatureThread, which
 * sends a TCP request and parses the XML reply. The thread posts the parsed list to releaseHandler
 * on the main thread. The handler stores new rows, trims the store to about 100 rows and reloads
 * tempList, which TempAdapter draws. Pull-to-refresh repeats the request from an AsyncTask that
 * waits until the handler clears refreshState.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrilio.young.R;
import com.fenrilio.young.analysis.TemperatureDataAnalytical;
import com.fenrilio.young.model.SchoolDataInfo;
import com.fenrilio.young.network.TCPNewSendAndReceive;
import com.fenrilio.young.sqilte.SchoolDataSqlite;
import com.fenrilio.young.tool.BaseActivity;
import com.fenrilio.young.tool.MenuHelper;
import com.fenrilio.young.tool.MyListView;
import com.fenrilio.young.tool.MyListView.OnRefreshListener;
import com.fenrilio.young.tool.Tool;
import com.fenrilio.young.tool.TopReturn;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 孩子的健康状况界面
 * 
 */
public class ChildHealthActivity extends BaseActivity implements OnClickListener {

	private Context ctx;
	private ImageView mIv_return;
	private TopReturn topReturn;
	private MyListView lv_child_health;
	private MenuHelper menuHelper;
	private Spinner spinner_user;
	private Spinner spinner_type;
	private List<String> childrenUserName;
	private List<String> userID;
	private ImageView iv_no_message;
	private ImageView iv_delete;
	/**
	 * Index shared by childrenUserName and userID. onItemSelected sets it, and TemperatureThread
	 * reads it to pick the student ID for the request.
	 */
	private int position = 0;// 姓名数组的下标
	private List<SchoolDataInfo> tempList = new ArrayList<SchoolDataInfo>();// 存储体温信息的数组
	private TempAdapter expanAdapter = new TempAdapter();
	private String CHILDHEALTH = "ChildHealth";
	private SchoolDataSqlite schoolDataSqlite = new SchoolDataSqlite(this);
	private boolean isRefresh = true;
	/**
	 * True while a request is pending. The handler sets it to false on the main thread, and the
	 * refresh task's loop reads it on a background thread, which is why it is volatile.
	 */
	private volatile boolean refreshState = true;
	/**
	 * A nonzero value makes the handler call notifyDataSetChanged instead of rebinding the
	 * adapter.
	 */
	private int frequency; // 同一个学生下拉刷新的次数，选择学生时归零
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_child_health);
		ctx = this;

		// 初始化左右滑动图标
		menuHelper = new MenuHelper(this);
		menuHelper.initMenu();
		menuHelper.selectMenuNoAnimation(0);
		initView();
		 initData();
	}

	private void initView() {
		lv_child_health = (MyListView) findViewById(R.id.lv_child_health);
		iv_no_message = (ImageView) findViewById(R.id.iv_no_message);
		spinner_user = (Spinner) findViewById(R.id.spinner_username);
		spinner_type = (Spinner) findViewById(R.id.spinner_type);
		iv_delete = (ImageView) findViewById(R.id.iv_delete);
		mIv_return = (ImageView) findViewById(R.id.iv_return);
		iv_delete.setOnClickListener(this);
		mIv_return.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
	}
		// Spinner人员加载
		private void initData() {

		childrenUserName = Tool.getChildrenUserName(ctx);
		userID = Tool.getUserID(ctx); // 取到姓名的同时取到ID号，保持一致性
		lv_child_health.setAdapter(expanAdapter);
		
		lv_child_health.setonRefreshListener(new OnRefreshListener() {
			 
            public void onRefresh() {
                // Runs off the main thread: waits one second, counts the refresh, starts the
                // request, spins until the handler clears refreshState, then sets it back to true
                // for the next pull. onPostExecute then redraws the list and closes the pull
                // header on the main thread.
                new AsyncTask<Void, Void, Void>() {
 
                    @Override
                    protected Void doInBackground(Void... params) {	
                    		try{
                            Thread.sleep(1000);
                            }catch(Exception e){
                            	e.printStackTrace();
                           }
                    		frequency++;
                    				new Thread(new TemperatureThread()).start();
                    		
                    		 // 等待请求线程处理完毕
                    		 while (refreshState) {
               				}
                    		 refreshState=true;
                        return null;
                    }
 
                    @Override
                    protected void onPostExecute(Void result) {
                    	expanAdapter.notifyDataSetChanged();
                        lv_child_health.onRefreshComplete();
                    }
                }.execute();
            } 
        });
		
		// With no bound children, the spinner gets no listener, so no request is ever made.
		if (childrenUserName != null && childrenUserName.size() > 0) {
			ArrayAdapter<String> spin_usernameAdapter = new ArrayAdapter<String>(
					ctx, R.layout.list_achievement_spinner,
					R.id.tv_home_spinner, childrenUserName);
			spinner_user.setAdapter(spin_usernameAdapter);
			spinner_user
					.setOnItemSelectedListener(new OnItemSelectedListener() {

						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							String userName = parent.getItemAtPosition(
									position).toString();
							// Cached rows for this child are shown at once, before the network
							// reply arrives.
							List<SchoolDataInfo> temp = schoolDataSqlite
									.query(CHILDHEALTH, AppManager.getID(
											parent.getItemAtPosition(position)
													.toString(), ctx));
							if (temp != null && temp.size() != 0) {
								tempList = temp;
								expanAdapter.notifyDataSetChanged();
							} else {
								tempList = new ArrayList<SchoolDataInfo>();
								// On an empty result, tempList becomes a fresh empty list and the
								// adapter is rebound so the list redraws empty.
								lv_child_health.setAdapter(expanAdapter);
							}
							ChildHealthActivity.this.position = position;
							// Resetting to zero makes the handler rebind the adapter for this
							// child's first reply.
							frequency = 0;
							isRefresh = true;
							new Thread(new TemperatureThread()).start();
						}

						public void onNothingSelected(AdapterView<?> arg0) {

						}
					});
		}else{
			Toast.makeText(ctx, "您没有绑定孩子", Toast.LENGTH_SHORT).show();
		}

	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back-key event opens the main screen on menu 0 and is consumed. Repeated
		// events fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent(ctx, MainStartActivity.class);
			intent.putExtra("EXTRA_CURRENT_MENU_ID", 0);
			 startActivity(intent);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class TemperatureThread implements Runnable {

		@Override
		public void run() {
			List<SchoolDataInfo> list = null;
			String result;
			// Every path below sends this message exactly once. This matters because the handler
			// is what clears refreshState for a waiting refresh task.
			Message msg = releaseHandler.obtainMessage();
			Map<String, String> map = new HashMap<String, String>();
			try {
	     // Local rows are keyed by the ID that AppManager.getID returns for the selected name,
	     // while the request uses userID at the same position.
	     String name = AppManager.getID(spinner_user.getSelectedItem().toString(), ctx);

				map.put("mk", "102");
				map.put("xsid", userID.get(position));// 学生ID
				map.put("bs", AppManager.getDate());
					list = schoolDataSqlite.query(CHILDHEALTH, name);
					// When cached rows exist, the request carries a "time" field taken from
					// queryNewestInfo. Without cached rows, the field is left out.
					if (list != null && list.size() != 0) {
						String xxTime = schoolDataSqlite.queryNewestInfo(
								CHILDHEALTH, name);
						map.put("time", xxTime);
					}
			} catch (Exception e) {
				msg.obj = null;
				// A failure while building the request sends the message here and skips the request.
				msg.sendToTarget();
				return;
			}
			
			try {
				// A send or receive failure becomes a null result and is reported the same way as
				// a build failure.
				result = TCPNewSendAndReceive.SendAndReceive(map);
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}

			// 解析数据
			if (null != result) {
				msg.obj = analysisTemperatureData(result);
			} else {
				msg.obj = null;
			}
			msg.sendToTarget();
		}
	}

	// 刷新数据
	Handler releaseHandler = new Handler() {

		public void handleMessage(Message msg) {
				List<SchoolDataInfo> list =null;
			try {


				List<SchoolDataInfo> dataList = (List<SchoolDataInfo>) msg.obj;
				List<SchoolDataInfo> messageList = new ArrayList<SchoolDataInfo>();
				List<SchoolDataInfo> messageList2 = new ArrayList<SchoolDataInfo>();

				// A null list means building the request or the network call failed. The
				// empty-view icon appears only if nothing is already displayed.
				if (dataList == null) {

					if (tempList.size() == 0) {

						lv_child_health.setVisibility(View.GONE);
						iv_no_message.setVisibility(View.VISIBLE);
					}
					Toast.makeText(ctx, "网络有问题，请稍后重试", Toast.LENGTH_SHORT).show();
				} else {
					if (dataList.size() != 0) {
						// SchoolDataInfo itself serves as the comparator, so the order comes from
						// that class.
						Collections.sort(dataList, new SchoolDataInfo());

						// 查询数据库和移除标记
						list = schoolDataSqlite.query(
								CHILDHEALTH,
								AppManager.getID(spinner_user.getSelectedItem()
										.toString(), ctx));
						if (list != null && list.size() != 0) {

							// Old marks are cleared before inserting, so only the last row of this
							// batch carries "NEW".
							schoolDataSqlite.eliminateMark(CHILDHEALTH, AppManager.getID(
									spinner_user.getSelectedItem().toString()
											, ctx));
						}
						System.out.println("点评查看存储的信息条数" + list.size());

						if (list != null) {

							try {
							// 存储总数超过100条时删除多出的旧信息
							if (list.size() > 0
									&& (list.size() + dataList.size() > 100)) {

								int deleteHowMuch = list.size()
										+ dataList.size() - 100;

								for (int i = 0; i < deleteHowMuch; i++) {
									schoolDataSqlite.deleteSurplusInfo(list.get(i)
											.getId());
								}
							}
							}catch (Exception e) {
								e.printStackTrace();
							}
						}

						for (int i = 0; i < dataList.size(); i++) {

							try {
								SchoolDataInfo m = (SchoolDataInfo) dataList
										.get(i);

								ContentValues values = new ContentValues();
								values.put("curriculum", m.getCurriculum());
								values.put("title", m.getTitle());

								values.put("type", CHILDHEALTH);
								values.put(
										"userID",
										AppManager.getID(spinner_user
												.getSelectedItem().toString(), ctx));
								if ((i + 1) == dataList.size()) { // 最后一条信息加上MARK字段
									values.put("mark", "NEW");
								}
								try {
									String dateStr = m.getDate();
									if (null != dateStr) {
										// Only 14-character dates are stored. They are sliced
										// 4-2-2-2-2-2 into "yyyy-MM-dd HH:mm:ss", and rows with a
										// null date or another length are never inserted.
										if(dateStr.length()==14){
										dateStr = dateStr.substring(0, 4)
												+ "-"
												+ dateStr.substring(4, 6)
												+ "-"
												+ dateStr.substring(6, 8)
												+ " "
												+ dateStr.substring(8, 10)
												+ ":"
												+ dateStr.substring(10, 12)
												+ ":"
												+ dateStr.substring(12, 14);
										values.put("date", dateStr);
										schoolDataSqlite.insert(values);
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// The list is re-read from the store so tempList reflects both the
						// trimming and the inserts. If the store is empty, the current view stays
						// as it is.
						List<SchoolDataInfo> savedList = schoolDataSqlite.query(
								CHILDHEALTH,
								AppManager.getID(spinner_user.getSelectedItem()
										.toString(), ctx));
						if (savedList == null || savedList.size() == 0) {
						} else {
							lv_child_health.setVisibility(View.VISIBLE);
							iv_no_message.setVisibility(View.GONE);
							tempList = savedList;
						}
					} else {
						// The server returned no new rows.
						if (tempList.size() == 0) {

							lv_child_health.setVisibility(View.GONE);
							iv_no_message.setVisibility(View.VISIBLE);
						}
						isRefresh = false;
						Toast.makeText(ctx, "无新体温数据...", Toast.LENGTH_SHORT).show();

					}
				}

					// The adapter is rebound on a child's first load or when nothing was cached.
					// Otherwise only a redraw is requested.
					if(frequency == 0||list == null||list.size() == 0){
						
						lv_child_health.setAdapter(expanAdapter);
					}else{
						expanAdapter.notifyDataSetChanged();
					}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// This runs after any caught exception too, which releases the waiting refresh task.
			refreshState = false;
		};

	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_delete:
			
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setTitle("是否删除本地存储体温数据？");
			builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog,  int which) {
					dialog.dismiss();
					// The delete passes only the type, not a child ID. The list is then re-read so
					// it shows whatever rows remain for the selected child.
					schoolDataSqlite.delete(CHILDHEALTH);
					List<SchoolDataInfo> temp = schoolDataSqlite
							.query(CHILDHEALTH, AppManager.getID(spinner_user.getSelectedItem().toString(), ctx));
					tempList =temp;
					expanAdapter.notifyDataSetChanged();
					isRefresh = true;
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

		default:
			break;
		}
	}

	/**
	 * 解析体温数据
	 */
	private List<SchoolDataInfo> analysisTemperatureData(String result) {
		// 创建一个解析xml的工厂对象
		SAXParserFactory spf = SAXParserFactory.newInstance();
		TemperatureDataAnalytical parseXmlService = new TemperatureDataAnalytical();
		try {
			// Parse errors are only printed. The handler's list is returned either way, so a
			// failed parse can yield a partial list.
			SAXParser parser = spf.newSAXParser();
			XMLReader xmlReader = parser.getXMLReader();
			// 把解析器对象赋值给XMLReader对象
			xmlReader.setContentHandler(parseXmlService);
			xmlReader.parse(new InputSource(new StringReader(result)));

		} catch (Exception e) {
			System.out.println("解析数据错误：" + e.getMessage());
		}

		return parseXmlService.getListData();
	}

	/**
	 * Reads the tempList field on each call, so reassigning tempList and then notifying or
	 * rebinding switches the rows shown.
	 */
	class TempAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return tempList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return tempList.get(arg0);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {

			try {
				if (arg1 == null) {

					arg1 = LayoutInflater.from(ctx).inflate(
							R.layout.item_temperature, null);
					
				}
				SchoolDataInfo tempInfo = tempList
						.get(arg0);
				TextView tv_temp = (TextView) arg1.findViewById(R.id.tv_temp);
				TextView tv_date = (TextView) arg1.findViewById(R.id.tv_date);
				TextView tv_time = (TextView) arg1.findViewById(R.id.tv_time);
					// Example: a title of "365" displays as "36.5". A title shorter than two
					// characters throws, and the raw title is shown instead.
					String temp = tempInfo.getTitle();
					if(temp != null){
					try {
						// 在前两位数字后插入小数点
						temp = temp.substring(0,2)+"."+temp.substring(2);
						tv_temp.setText(temp);
					} catch (Exception e) {
						e.printStackTrace();
						tv_temp.setText(tempInfo.getTitle());
					}
					}
				// Expects a date and a time separated by a space. Anything after the last "." is
				// dropped, and slashes in the date part become dashes, so "08:30:00.0" shows as
				// "08:30:00".
				if(tempInfo.getDate() != null){
					String time = tempInfo.getDate();
					if(time.contains(".")){
						time = time.substring(0, time.lastIndexOf("."));
					}
					 tv_date.setText(time.split(" ")[0].replace("/", "-"));
					 tv_time.setText(time.split(" ")[1]);
				}

			} catch (Exception e) {

				e.printStackTrace();
			}

			return arg1;
		}
	}
}
