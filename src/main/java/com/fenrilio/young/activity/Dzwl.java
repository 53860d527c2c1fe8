/*
 * Lists the current device's electronic fences and lets the user view, edit or delete each one. At
 * start a background thread calls GetLKlocation for the device. If the reply allows it, LoadThread
 * fetches the fence list by SOAP and fills six parallel lists, then messages loadHandler, which
 * builds the rows on the main thread. Tapping a row opens a dialog; its delete action runs
 * DeleteThread, which reloads the list when the server reports success. Background threads reach
 * the UI only through three Handlers. The static bh pool holds the fence numbers that the fetched
 * list does not use.
 */
package com.fenrilio.young.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.fenrilio.young.R;
import com.fenrilio.young.tool.BaseActivity;
import com.fenrilio.young.tool.MenuHelper;
import com.fenrilio.young.tool.TopReturn;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 电子围栏
 */

public class Dzwl extends BaseActivity {

	/**
	 * Set to 1 before opening Dzwlsz from the add button and to 2 from the dialog's modify action.
	 * It is public static, so the opened screen can read which path started it.
	 */
	public static int sx = 0;

	/**
	 * Address of the row tapped last. It is stored statically because dialog() reads it as the
	 * dialog message instead of using its own address parameter.
	 */
	static String c = null;
	/**
	 * Id of the row tapped last. DeleteThread sends it as GenfenID and, on success, returns it to
	 * bh.
	 */
	static String g = null;
	
	/**
	 * Pool of fence numbers, reset to "1".."5" in onCreate. LoadThread removes each id the server
	 * lists, and DeleteThread adds a deleted id back, so it holds the numbers not in use.
	 */
	public static List<String> bh = new LinkedList<String>();
	
	// 菜单
	private MenuHelper menuHelper;
	// Top返回
	private TopReturn topReturn;

	private Intent intent;// 意图对象

	// 数据列表
	ListView list1;
	int[] spareInts;
	String[] ids;
	String[] nameArray;
	String[] addressArray;
	String[] spareArray21;
	String[] spareArray22;
	String[] spareArray23;
	String[] spareArray3;
	String[] spareArray4;
	String[] spareArray5;
	String[] spareArray51;
	String[] spareArray52;
	String[] spareArray53;
	/**
	 * Parallel lists filled by LoadThread in the order of the server's arr, so index i in each one
	 * is the same fence. list holds the ids. loadHandler nulls list, names and addresses after
	 * copying them into arrays, but keeps latitude, longitude and radius for the row click.
	 */
	private List<String> list;
	private List<String> names;
	private List<String> addresses;
	private List<String> latitude;
	private List<String> longitude;
	private List<String> radius;

	/**
	 * Loading indicator. It is shown while a request runs and hidden by the handler cases that end
	 * one.
	 */
	private LinearLayout image;

	private SimpleAdapter mAdapter;

	String pendingName = null;
	String pendingAddress = null;

	int pageCount = 0;
	int loadState = 0;// 初始状态为0
	
	int handleIndex = 0;

	int updateCount = 0;// 更新标记符

	String tempString1 = null;
	String tempString2 = null;

	Date date = null;

	int kkCounter = 0;
	int ppCounter = 0;
	int qqCounter = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppManager.getInstance().addActivity(this);

		setContentView(R.layout.dzwl);

		// 初始化菜单
		menuHelper = new MenuHelper(this);
		menuHelper.initMenu();
		menuHelper.selectMenuNoAnimation(2);

		// 初始化TopBar
		topReturn = new TopReturn(this, 4);
		topReturn.initTopReturn();
		
		// bh is static, so it is rebuilt to the full five numbers on every creation before
		// LoadThread removes the ones in use.
		bh.clear();
		bh.add("1");
		bh.add("2");
		bh.add("3");
		bh.add("4");
		bh.add("5");
		
		image = (LinearLayout) findViewById(R.id.ii);
		image.setVisibility(View.GONE);

		Button b21 = (Button) findViewById(R.id.button1);

		b21.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				sx = 1;
				
				intent = new Intent();
				intent.setClass(Dzwl.this, Dzwlsz.class);
				
				startActivity(intent);
				overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);

			}
		});

		// Rows are drawn from mData, so loadHandler must change mData and then call
		// notifyDataSetChanged for the list to update.
		mAdapter = new SimpleAdapter(this, mData, android.R.layout.two_line_list_item, new String[] { "xm", "xh" },
				new int[] { android.R.id.text1, android.R.id.text2 });

		// A null IMEI, or one that is blank after trim (such as "  "), sends no request and shows
		// a short toast instead. A Toast duration of 0 equals LENGTH_SHORT.
		if (Dw.IMEINumber == null || Dw.IMEINumber.trim().equals("")) {

			Toast.makeText(this, "无IMEI号", 0).show();

		} else {

			// The SOAP call runs on its own thread because it blocks. Results come back through
			// the Handlers.
			Thread thread = new Thread(fetchRunnable);
			thread.start();

			image.setVisibility(View.VISIBLE);

		}

 
	}

	public void showToast() {

		Toast toast = Toast.makeText(getApplicationContext(), "连接失败", 0);
		toast.show();

	}

	public void showToast2() {

		Toast toast = Toast.makeText(getApplicationContext(), "发布成功", 0);
		toast.show();

	}

	public void showToast1() {

		Toast toast = Toast.makeText(getApplicationContext(), "您没有本地消息，浏览网络消息，请点击获取更多", 0);

		toast.show();

	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 0:

				handleIndex = 0;
				
				while (true) {

					if (handleIndex == 3) {

						break;

					}

					if (jsonText != null) {

						break;

					}

				}

				// jsonText and names together decide the outcome. Text plus at least one name sets
				// loadState to 1 and clears jsonText. Text with no names shows the
				// no-local-messages toast. No text shows the connection-failed toast.
				if (jsonText != null) {

					if (names != null && names.size() > 0) {

						loadState = 1;

						Handler mainHandler = new Handler();

						jsonText = null;
						updateCount++;

					} else {

						loadState = 0;
						showToast1();// 没有更多消息的时候，出现的提示

					}

				} else {

					loadState = 1;
					showToast();// 连接失败的时候出现的提示

				}

				break;
			}
		}
	};

	// 加载数据
	private Handler loadHandler = new Handler() {

		// Runs on the main thread. Case 0 rebuilds the rows from the lists that LoadThread filled,
		// case 1 hides the loader and reports a connection failure, and case 2 shows the
		// no-messages toast.
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 0:
				
				image.setVisibility(View.GONE);
				
				loadState = 1;
				
				// Clearing first means a reload after a delete replaces the rows instead of
				// appending to them.
				mData.clear();
				mData1.clear();
				mData2.clear();
				mAdapter.notifyDataSetChanged();

				// 判断解析出来的值是不是包含了想要的数据
				if (list != null && names != null && addresses != null
						&& list.size() > 0 && names.size() > 0
						&& addresses.size() > 0) {

					ids = new String[list.size()];

					for (int i = 0, j = list.size(); i < j; i++) {

						ids[i] = list.get(i);

					}
					
					nameArray = new String[names.size()];

					for (int i = 0, j = names.size(); i < j; i++) {

						nameArray[i] = names.get(i);

					}

					addressArray = new String[addresses.size()];

					for (int i = 0, j = addresses.size(); i < j; i++) {

						addressArray[i] = addresses.get(i);

					}

					// 将字符数组填充到动态数据源中
					for (int i = 0, j = nameArray.length; i < j; i++) {

						// Each row carries only the "xm" key, with a prefix and the fence name. A
						// position in mData equals the index into the arrays and the lists.
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("xm", "围栏名称:" + nameArray[i]);
						mData.add(map);

					}

					updateCount++;

					// The lists are dropped once copied. The click listener below reads ids,
					// nameArray and addressArray instead, while latitude, longitude and radius
					// stay as lists until the next LoadThread run replaces them.
					names = null;
					addresses = null;
					list = null;

					mAdapter.notifyDataSetChanged();

					list1 = (ListView) findViewById(R.id.listView1);
					list1.setAdapter(mAdapter);

					list1.setOnItemClickListener(new OnItemClickListener() {

						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {

							// c and g must be set before dialog() runs, because the dialog message
							// reads c and the delete action's DeleteThread reads g.
							c = addressArray[position];
							g = ids[position];
							
							dialog(nameArray[position], latitude.get(position), longitude.get(position), radius.get(position), addressArray[position]);

						}
					});
				}

				break;

			case 1:

				image.setVisibility(View.GONE);
				showToast();
				break;

			case 2:
				
				showToast1();
				break;
				
			}
		}
	};

	/**
	 * Status codes from the worker threads. Code 1 shows the loader and code 2 hides it. Codes 3
	 * to 8 hide it and show the toast of the same number.
	 */
	private Handler resultHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {

			// Shows the success toast, then starts a fresh Dzwl and finishes this one, so onCreate
			// runs again and reloads.
			case 0:

				showToast2();
				intent = new Intent();
				intent.setClass(Dzwl.this, Dzwl.class);
				startActivity(intent);

				finish();

				break;
				
			case 1:
				
				image.setVisibility(View.VISIBLE);
				break;
				
			case 2:
				
				image.setVisibility(View.GONE);
				
				break;
				
			case 3:
				
				image.setVisibility(View.GONE);
				
				showToast3();
				
				break;
				
			case 4:
				
				image.setVisibility(View.GONE);
				
				showToast4();
				
				break;
				
			case 5:
				
				image.setVisibility(View.GONE);
				
				showToast5();
				
				break;
				
			case 6:
				
				image.setVisibility(View.GONE);
				
				showToast6();
				
				break;
				
			case 7:

				image.setVisibility(View.GONE);
				
				showToast7();
				
				break;
				
			case 8:
				
				image.setVisibility(View.GONE);
				
				showToast8();
				
				break;
			}
		}
	};

	// 动态数组对象
	ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();

	List<Map<String, String>> mData1 = new ArrayList<Map<String, String>>();

	List<List<Map<String, String>>> mData2 = new ArrayList<List<Map<String, String>>>();

	private String jsonText = null;
	private final String SERVICE_NAMESPACE = "http://tempuri.org/";

	String tempText = null;
	String nyText = null;
	String ksText = null;

	/**
	 * Checks the device first through GetLKlocation. Only when the reply is neither state 2002 nor
	 * the disconnected message does it start LoadThread.
	 */
	Runnable fetchRunnable = new Runnable() {

		public void run() {

			// 调用webservice
			String soapAction = SERVICE_NAMESPACE + "GetLKlocation";
			String methodName = "GetLKlocation";

			SoapObject soapObject = new SoapObject(SERVICE_NAMESPACE,
					methodName);
			soapObject.addProperty("IMEIs", Dw.IMEINumber);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);

			envelope.bodyOut = soapObject;
			envelope.dotNet = true;

			HttpTransportSE ht = new HttpTransportSE("http://dw.jimilbs.net/API/ccsatAPI.asmx");
			ht.debug = true;
			try {

				ht.call(soapAction, envelope);
				SoapObject resultObj = (SoapObject) envelope.bodyIn;
				// 获取在线返回状态的ssd
				String ssd = resultObj.getProperty(0).toString();

				JSONObject json = null;
				try {

					json = new JSONObject(ssd);

				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				String state = null;
				String msg = null;

				if (json != null) {

					try {

						state = (String) json.get("state");

					} catch (JSONException e) {

					}

					// State 2002 shows the IMEI-not-found toast through code 8.
					if (state.equals("2002")) {

						resultHandler.sendEmptyMessage(8);

					} else {

						try {

							msg = (String) json.get("msg");

						} catch (JSONException e) {

						}

						// 达不到获取电子围栏列表的条件
						if (msg.equals(Dw.IMEINumber + "设备与服务器已经断开连接")) {

							System.out.println(msg + "sdfsd");

							resultHandler.sendEmptyMessage(4);

						} else {

							System.out.println(msg + "112");

							LoadThread thread = new LoadThread();
							thread.start();

						}
					}

				}else {
					
					// A reply that is not valid JSON shows the operation-failed toast through code
					// 5.
					resultHandler.sendEmptyMessage(5);
					

				}

			} catch (SoapFault e) {
				e.printStackTrace();
				// Transport or XML parsing failures go to loadHandler case 1: hide the loader and
				// show the connection-failed toast.
				loadHandler.sendEmptyMessage(1);
			} catch (IOException e) {
				e.printStackTrace();
				loadHandler.sendEmptyMessage(1);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				loadHandler.sendEmptyMessage(1);
			}

		}

	};

	/**
	 * Fetches the fence list and splits each entry of arr into the parallel lists, then reports
	 * the result by state code.
	 */
	class LoadThread extends Thread {

		@Override
		public void run() {

			// New lists replace the ones loadHandler set to null. They must exist before parsing,
			// because the loop below adds to them directly.
			list = new LinkedList<String>();
			names = new LinkedList<String>();
			addresses = new LinkedList<String>();
			latitude = new LinkedList<String>();
			longitude = new LinkedList<String>();
			radius = new LinkedList<String>();

			// 调用webservice
			String soapAction = SERVICE_NAMESPACE + "SendGeofence";
			String methodName = "SendGeofence";

			SoapObject soapObject = new SoapObject(SERVICE_NAMESPACE,
					methodName);
			soapObject.addProperty("IMEI", Dw.IMEINumber);
			soapObject.addProperty("GenfenID", 1);
			// optionType 4 is used here to read the list, while DeleteThread sends 3 with the
			// chosen id.
			soapObject.addProperty("optionType", 4);
			soapObject.addProperty("ParamList", "dd");

			System.out.println("sds");

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);

			envelope.bodyOut = soapObject;
			envelope.dotNet = true;

			HttpTransportSE ht = new HttpTransportSE("http://dw.jimilbs.net/API/ccsatAPI.asmx");
			try {

				ht.call(soapAction, envelope);

				SoapObject resultObj = (SoapObject) envelope.bodyIn;

				System.out.println(resultObj);
				// 获取在线返回状态的ssd
				String ssd = resultObj.getProperty(0).toString();
				System.out.println("电子围栏列表" + ssd);
				JSONObject json = null;
				try {

					json = new JSONObject(ssd);

					System.out.println("电子围栏JOSN列表" + json);

				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				String state = null;
				String id = null;
				String name = null;
				String address = null;
				String lat = null;
				String lng = null;
				String radius1 = null;

				System.out.println(json);
				// 获取到了json字符串
				if (json != null) {

					try {

						state = (String) json.get("state");

					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Lists are emptied for every state, so a non-100 reply leaves them empty.
					list.clear();
					names.clear();
					addresses.clear();
					latitude.clear();
					longitude.clear();
					radius.clear();

					// 开始解析JSON
					if (state.equals("100")) {

						JSONArray data = null;
						JSONObject info = null;

						try {

							data = json.getJSONArray("arr");

						} catch (JSONException e) {
							e.printStackTrace();
						}

						if (data.length() > 0) {

							for (int i = 0; i < data.length(); i++) {

								try {

									info = data.getJSONObject(i);

								} catch (JSONException e) {
									e.printStackTrace();
								}

								try {

									id = (String) info.get("id");

								} catch (JSONException e) {
									e.printStackTrace();
								}
								// Each field is added even if its read failed. In that case the
								// value from the previous entry, or null, is added, which keeps
								// all six lists the same length.
								list.add(id);
								
								// List.remove(Object) drops the first match. For example, ids "1"
								// and "3" turn ["1","2","3","4","5"] into ["2","4","5"]. An id not
								// in the pool changes nothing.
								bh.remove(id);

								try {

									name = (String) info.get("name");

								} catch (JSONException e) {
									e.printStackTrace();
								}
								names.add(name);

								try {

									address = (String) info.get("address");
									System.out.println("地址" + address);

								} catch (JSONException e) {
									e.printStackTrace();
								}
								addresses.add(address);

								try {

									lat = (String) info.get("OLat");

								} catch (JSONException e) {
									e.printStackTrace();
								}
								latitude.add(lat);

								try {

									lng = (String) info.get("OLng");

								} catch (JSONException e) {
									e.printStackTrace();
								}
								longitude.add(lng);
								
								try {

									radius1 = (String) info.get("radius");

								} catch (JSONException e) {
									e.printStackTrace();
								}
								radius.add(radius1);

							}

						}

						// Sent after the loop, so loadHandler sees the complete lists.
						loadHandler.sendEmptyMessage(0);

					}

					if (state.equals("2007")) {

						// 设备无响应
						resultHandler.sendEmptyMessage(3);

					}

					if (state.equals("2006")) {

						// 设备不在线
						resultHandler.sendEmptyMessage(4);

					}

					if (state.equals("2004")) {

						// 操作失败
						resultHandler.sendEmptyMessage(5);

					}

					if (state.equals("2001")) {

						// 参数错误
						resultHandler.sendEmptyMessage(6);

					}

					if (state.equals("1005")) {

						// 设备围栏不存在
						resultHandler.sendEmptyMessage(7);

					}

					if (state.equals("1004")) {

						// IMEI不存在
						resultHandler.sendEmptyMessage(8);

					}

				}

			} catch (SoapFault e) {
				e.printStackTrace();
				loadHandler.sendEmptyMessage(1);
			} catch (IOException e) {
				e.printStackTrace();
				loadHandler.sendEmptyMessage(1);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				loadHandler.sendEmptyMessage(1);
			}
		}

	}
	
	/**
	 * Shows the tapped fence's address with three actions: delete, view on
	 * ViewElectronicEnclosureActivity, or modify through Dzwlsz. Each action receives the fence's
	 * values as extras.
	 */
	protected void dialog(final String name,
			final String latitude, final String longitude,
			final String radius, final String address) {
		
		String radiuss;
		
		// Keeps the text before the last dot. For example, "150.00" becomes "150" and "150" stays
		// as it is.
		if (radius.contains(".")) {

			radiuss = radius.substring(0, radius.lastIndexOf("."));

		}else {
			
			radiuss = radius;
			
		}
		
		System.out.println("半径长度" + radiuss);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(Dzwl.this);

		// The message uses the static c set by the row click, falling back to a placeholder text
		// when it is null.
		if (c != null) {
			builder.setMessage(c);
		}else {
			
			builder.setMessage("无");
			
		}
		

		builder.setCancelable(true);

		builder.setTitle("地址");

		builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				// Shows the loader before the thread starts. DeleteThread's replies hide it again
				// through codes 2 to 8.
				resultHandler.sendEmptyMessage(1);
				
				DeleteThread thread = new DeleteThread();
				thread.start();

			}
		});

		// A final copy so the button listeners below can capture the trimmed radius.
		final String s = radiuss;
		
		builder.setNegativeButton("查看",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();

						Intent intent = new Intent();
						intent.setClass(Dzwl.this, ViewElectronicEnclosureActivity.class);
						intent.putExtra("name", name);
						intent.putExtra("address", address);
						intent.putExtra("latitude", latitude);
						intent.putExtra("longitude", longitude);
						intent.putExtra("radius", s);

						startActivity(intent);

					}
				});

		builder.setNeutralButton("修改",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();

						// Marks the modify path for Dzwlsz, as opposed to 1 from the add button.
						sx = 2;
						
						intent = new Intent();
						intent.setClass(Dzwl.this, Dzwlsz.class);
						intent.putExtra("name", name);
						intent.putExtra("radius", s);
						startActivity(intent);
						overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
					}
				});

		builder.create().show();
		
		
	}
	
	/**
	 * Deletes the fence whose id is in g, then refreshes the list on success.
	 */
	class DeleteThread extends Thread {

		public void run() {

			// 调用webservice
			String soapAction = SERVICE_NAMESPACE + "SendGeofence";
			String methodName = "SendGeofence";

			SoapObject soapObject = new SoapObject(SERVICE_NAMESPACE,
					methodName);
			soapObject.addProperty("IMEI", Dw.IMEINumber);
			// g must be a decimal string. For example, "3" becomes 3, while a non-numeric id makes
			// Integer.valueOf throw NumberFormatException on this thread.
			soapObject.addProperty("GenfenID", Integer.valueOf(g));
			soapObject.addProperty("optionType", 3);
			soapObject.addProperty("ParamList", "dd");

			System.out.println("sds");

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);

			envelope.bodyOut = soapObject;
			envelope.dotNet = true;

			HttpTransportSE ht = new HttpTransportSE("http://dw.jimilbs.net/API/ccsatAPI.asmx");
			try {

				ht.call(soapAction, envelope);

				SoapObject resultObj = (SoapObject) envelope.bodyIn;
				System.out.println(resultObj);
				// 获取在线返回状态的ssd
				String ssd = resultObj.getProperty(0).toString();
				JSONObject json = null;
				try {

					json = new JSONObject(ssd);

				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				String state = null;

				System.out.println(json);

				if (json != null) {

					try {

						state = (String) json.get("state");

					} catch (JSONException e) {

					}

					if(state.equals("100")){
						
						//成功了就获取围栏列表，删除的编号可再用
						bh.add(g);
						resultHandler.sendEmptyMessage(2);
						
						LoadThread thread = new LoadThread();
						thread.start();
						
					}
					
					if (state.equals("2007")) {

						// 设备无响应
						resultHandler.sendEmptyMessage(3);

					}

					if (state.equals("2006")) {

						// 设备不在线
						resultHandler.sendEmptyMessage(4);

					}

					if (state.equals("2004")) {

						// 操作失败
						resultHandler.sendEmptyMessage(5);

					}

					if (state.equals("2001")) {

						// 参数错误
						resultHandler.sendEmptyMessage(6);

					}

					if (state.equals("1005")) {

						// 设备围栏不存在
						resultHandler.sendEmptyMessage(7);

					}

					if (state.equals("1004")) {

						// IMEI不存在
						resultHandler.sendEmptyMessage(8);

					}

				}

			} catch (SoapFault e) {
				e.printStackTrace();
				loadHandler.sendEmptyMessage(1);
			} catch (IOException e) {
				e.printStackTrace();
				loadHandler.sendEmptyMessage(1);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				loadHandler.sendEmptyMessage(1);
			}

		}

	}
	
	/**
	 * showToast3 to showToast8 match resultHandler codes 3 to 8, one message per server state.
	 */
	public void showToast3() {

		Toast toast = Toast.makeText(getApplicationContext(), "设备无响应", 0);
		toast.show();

	}

	public void showToast4() {

		Toast toast = Toast.makeText(getApplicationContext(), "设备不在线", 0);
		toast.show();

	}

	public void showToast5() {

		Toast toast = Toast.makeText(getApplicationContext(), "操作失败", 0);
		toast.show();

	}

	public void showToast6() {

		Toast toast = Toast.makeText(getApplicationContext(), "参数错误", 0);
		toast.show();

	}

	public void showToast7() {

		Toast toast = Toast.makeText(getApplicationContext(), "设备围栏不存在", 0);
		toast.show();

	}

	public void showToast8() {

		Toast toast = Toast.makeText(getApplicationContext(), "IMEI不存在", 0);
		toast.show();

	}
}
