/*
 * Plays back a device's stored track on a map, one point at a time. When a device IMEI is set in
 * Dw, onCreate starts a worker thread. The worker asks a SOAP web service for history points
 * between the start and end times held in Ls. It centres the map and adds a marker for each point,
 * with ten seconds between points. After each point it messages locationHandler, which
 * reverse-geocodes the latest coordinates off the UI thread and shows address, time and position.
 * The pause and resume buttons talk to the worker through pauseState, error toasts go through
 * mHandler2, and leaving the page interrupts the worker.
 */
package com.fenrilio.young.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.fenrilio.young.R;
import com.fenrilio.young.tool.BaseActivity;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class Lsgj extends BaseActivity{
	
	/**
	 * Created only when an IMEI is present, so it stays null otherwise; onDestroy checks for that
	 * before interrupting.
	 */
	MyThread11 thread11;
	/**
	 * Shared by the UI thread and the worker: 0 means playing, 3 means the pause button asked to
	 * pause, and 1 means the worker is blocked in wait() until st() wakes it.
	 */
	int pauseState = 0;
	MapView mMapView = null;
	private BaiduMap mBaiduMap;
	private final String SERVICE_NAMESPACE = "http://tempuri.org/";				
	/**
	 * These three fields are written by the worker before each locationHandler message and read on
	 * the UI thread when that message is handled; they hold the strings exactly as the service
	 * returned them.
	 */
	String locationA1 = null;//纬度
	String locationA2 = null;//经度
	String locationA3 = null;//时间
	/**
	 * Turns worker status codes into toasts: 0 when the reply is not JSON or its state is 2002,
	 * and 2 when the devices array is missing or empty.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler2 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				showToast3();
				break;
			case 1:
				showToast4();
				break;
			case 2:
				showToast5();
				break;
			}
		};
	};	
	
	
	/**
	 * The message carries nothing, so the handler reads whatever the three location fields hold
	 * when it runs; latitude and longitude are parsed with Float.valueOf and widened to double.
	 */
	@SuppressLint("HandlerLeak")
	Handler locationHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			showLocation(Float.valueOf(locationA1),Float.valueOf(locationA2),locationA3,locationA1,locationA2);
		}
	};

    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map SDK is initialised before setContentView, because the layout contains the
		// MapView.
		SDKInitializer.initialize(getApplicationContext());
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.lsgj);
		pauseState = 0;
		//返回
		TextView b4 = (TextView)findViewById(R.id.tv_return);
		b4.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Starts a new Ls screen rather than finishing this one, and the playback thread
				// keeps running.
				Intent intent = new Intent(Lsgj.this,Ls.class);
				startActivity(intent);
			}
		});
		// Without an IMEI no request is sent and no thread exists, so resume shows the same toast
		// instead of calling st().
		if(Dw.IMEINumber!=null&&!Dw.IMEINumber.trim().equals(""))
		{
			thread11 =new MyThread11();
			thread11.start();
		}
		else
		{
			Toast.makeText(this, "无IMEI号", Toast.LENGTH_SHORT).show();
		}
		//暂停
		Button b41 = (Button)findViewById(R.id.button1);
		b41.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only sets a request; the worker checks it after each ten second sleep, so
				// playback can go on for up to ten seconds before it stops.
				pauseState = 3;
			}
		});
		//继续
		Button b42 = (Button)findViewById(R.id.Button01);
		b42.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Dw.IMEINumber!=null&&!Dw.IMEINumber.trim().equals(""))
				{
					try {
						// st() acts only once the worker is already waiting (state 1); pressing
						// resume while the request is still 3 leaves the pause pending.
						thread11.st();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else
				{
					Toast.makeText(Lsgj.this, "无IMEI号", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	
	//离开页面时结束轨迹播放线程，不论它在等待下一个点还是暂停中
	@Override
	protected void onDestroy() {
		if (thread11 != null) {
			// Interrupting breaks the worker's sleep or wait, and both of those catch blocks
			// return from run.
			thread11.interrupt();
		}
		super.onDestroy();
	}
	
	//显示地址、时间和经纬度
	//地址在后台线程反查，反查完成后回到界面线程显示
	private void showLocation(final double latitude,final double longitude,final String s,final String p,final String t) {
		// Geocoding can touch the network, so it runs on a new thread, and only the TextView
		// update is posted back with runOnUiThread; p and t are shown as the raw strings.
		final TextView textView = (TextView)findViewById(R.id.my_postion);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String address = reverse(latitude,longitude);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						textView.setText("地址："+address+"\n时间:"+s+"\n纬度:"+p+"\t经度:"+t);
					}
				});
			}
		}).start();
	}
	
	//由经纬度反查地址
	private String reverse(double lat,double lng) {
		// Returns an empty string when geocoding throws IOException or finds no match; otherwise
		// it joins the first three non-null address lines with no separator, so lines "A", "B" and
		// null give "AB".
		String address = "";
		Geocoder gc = new Geocoder(this, Locale.getDefault());
		List<Address> addresses = null;
		try {
			addresses = gc.getFromLocation(lat, lng, 1);
			StringBuilder sb = new StringBuilder();
			if (addresses.size() > 0) {
				Address a = addresses.get(0);
				String address0 = a.getAddressLine(0);
				String address1 = a.getAddressLine(1);
				String address2 = a.getAddressLine(2);
				if(address0!=null){
					address += address0;
				}
				if(address1!=null){
					address += address1;
				}
				if(address2 != null){
					address += address2;
				}
			}
		} catch (IOException e) {
		}
		return address;
	}
	
	//连接失败提示
	public void showToast() {
		Toast toast = Toast.makeText(getApplicationContext(),
				"连接失败", Toast.LENGTH_SHORT);
		toast.show();
	}
	
	//获取坐标失败提示
	public void showToast3(){
		Toast toast = Toast.makeText(getApplicationContext(), "获取坐标失败", Toast.LENGTH_SHORT);
		toast.show();
	}
//	设备不在线提示
	public void showToast4(){
		Toast toast = Toast.makeText(getApplicationContext(), "设备不在线", Toast.LENGTH_SHORT);
		toast.show();
	}
//	无新的历史轨迹提示
	public void showToast5(){
		Toast toast = Toast.makeText(getApplicationContext(), "无新的历史轨迹", Toast.LENGTH_SHORT);
		toast.show();
	}
	//无IMEI号提示
	public void showToast1(){
		Toast toast = Toast.makeText(getApplicationContext(), "无Imei号", Toast.LENGTH_SHORT);
		toast.show();
	}
	
	/**
	 * 获取并逐点播放历史轨迹
	 */
	
	class MyThread11 extends Thread{
		//暂停后继续播放
		public void st() throws Exception{
			// Resets the state to 0 before notifying, so the woken worker does not pause again at
			// once; notify needs this thread object's monitor, which run holds while it plays
			// back.
			if (pauseState == 1) {
				pauseState = 0;
				synchronized (this) {
					this.notify();
				}
			}
		}
		
		public void run(){
			// Loop flag as a string: "false" means fetch another batch.
			String t = "false";
			
			// s is the request start time and moves forward after each batch, while n, the end
			// time, stays fixed.
			String s = Ls.s;
			String n = Ls.d;
			
			while(t.equals("false")){
				// Defaults to stopping; only the time check after a full batch sets it back to
				// "false".
				t="true";
				// 获取数据
				synchronized (this) {
					final String MethodName = "GetHistoryList";
					final String SOAP_ACTION = SERVICE_NAMESPACE + MethodName;
					SoapObject rpc = new SoapObject(SERVICE_NAMESPACE,
							MethodName);
					//传IMEI号
					rpc.addProperty("IMEI", Dw.IMEINumber);
					//传时区
					rpc.addProperty("TimeZone", "China Standard Time");
					// 传地图
					rpc.addProperty("MapType", "Baidu");
					rpc.addProperty("StartTime", s);	
					rpc.addProperty("EndTime", n);
					// Requests at most 200 points per call.
					rpc.addProperty("SelectCount", 200);
					// 生成调用Webservice方法的SOAP请求信息,并指定SOAP的版本
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);// 保存web service（soap）调用的所有信息

					envelope.bodyOut = rpc;

					// 设置是否调用的是.Net开发的Web Service
					envelope.dotNet = true;

					// 创建HttpTransportSE 对象，传递Webservice服务器地址
					HttpTransportSE ht = new HttpTransportSE(
							"http://dw.jimilbs.net/API/ccsatAPI.asmx");

					ht.debug = true;
					try {
						// 调用webservice
						ht.call(SOAP_ACTION, envelope);
						
						// 返回请求的结果，解析并获得值
						SoapObject resultSoapObject = (SoapObject) envelope.bodyIn;
						// The first property of the response body is a JSON text, which is parsed
						// next.
						String ssd = resultSoapObject.getProperty(0).toString();
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(ssd);
						} catch (JSONException e2) {
							e2.printStackTrace();
						}
						System.out.println(jsonObject);
						
						if (jsonObject != null) {
							String state = null;

							try {
								state = (String) jsonObject.get("state");
							} catch (JSONException e1) {
							}
							// State 2002 is reported as a failure to get coordinates, and the loop
							// ends because t is still "true".
							if(state.equals("2002")){
								mHandler2.sendEmptyMessage(0);
							}else{

								JSONArray array1 = null;
								try {
									array1 = jsonObject.getJSONArray("devices");
								} catch (JSONException e2) {
									e2.printStackTrace();
								}
								
								// An empty batch stops the loop and tells the user there is no new
								// track.
								if(array1 == null || array1.length() == 0){
									//没有符合的结果，那说明此设备在此段时间内没有数据了
									t = "true";
									mHandler2.sendEmptyMessage(2);
									
								}else{
									JSONObject array = null;
									try {
										// The first point is drawn at once at zoom 18; later
										// points are drawn at zoom 15 after each delay.
										array = (JSONObject) array1.getJSONObject(0);
									} catch (JSONException e2) {
										e2.printStackTrace();
									}
									
									//获取结果中的纬度
									try {
										locationA1 = (String) array.get("baiduLat");
									} catch (JSONException e1) {
									}
									//获取结果中的经度
									try {
										locationA2 = (String) array.get("baiduLng");
									} catch (JSONException e1) {
									}
									//获取结果中的时间
									try {
										locationA3 = (String) array.get("deviceUtcDate");
									} catch (JSONException e1) {
									}
									
									//显示地图页面
									mMapView = (MapView) findViewById(R.id.bmapView);
									mBaiduMap = mMapView.getMap();
									
									mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
									 	
									//设置地图的缩放级别和定位到的坐标
									LatLng point1 = new LatLng(Float.valueOf(locationA1), Float.valueOf(locationA2));
									
									MapStatus mMapStatus = new MapStatus.Builder()
									.target(point1)
									.zoom(18)
									.build();
									//定义MapStatusUpdate用于更新地图状态
									MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
									//改变地图状态
									mBaiduMap.setMapStatus(mMapStatusUpdate);
									
									//BitmapDescriptor 构造在地图上的定位点 
									BitmapDescriptor mCurrentMarker1 = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
									OverlayOptions markerOptions1 = new MarkerOptions().position(point1).icon(mCurrentMarker1);
									// Overlays are added and never cleared, so the markers build
									// up into a visible trail.
									mBaiduMap.addOverlay(markerOptions1);
									
									locationHandler.sendEmptyMessage(0);
									
									// Starts at index 1 because point 0 is already drawn; a full
									// batch of 200 points takes 199 × 10 s, about 33 minutes.
									for(int i = 1;i<array1.length();i++){
										//每隔10秒跑一次
										Thread.currentThread();
										try {
											Thread.sleep(10000);
										} catch (InterruptedException e1) {
											e1.printStackTrace();
											return;
										}
										
										//暂停时等待唤醒
										if (pauseState == 3) {
											try {
												pauseState = 1;
												this.wait();
											} catch (InterruptedException e) {
												e.printStackTrace();
												return;
											}
										}
										try {
											array = (JSONObject) array1.getJSONObject(i);
										} catch (JSONException e2) {
											e2.printStackTrace();
										}
										
										//获取其中的纬度
										try {
											locationA1 = (String) array.get("baiduLat");
										} catch (JSONException e1) {
										}
										//获取结果中的经度
										try {
											locationA2 = (String) array.get("baiduLng");
										} catch (JSONException e1) {
										}
										//获取结果中的时间
										try {
											locationA3 = (String) array.get("deviceUtcDate");
										} catch (JSONException e1) {
										}
										//显示地图页面
										mMapView = (MapView) findViewById(R.id.bmapView);
										mBaiduMap = mMapView.getMap();
										
										//地图模式设置为普通地图
										mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
										
										//设置地图的缩放级别和定位到的坐标
										LatLng point = new LatLng(Float.valueOf(locationA1), Float.valueOf(locationA2));
										
										MapStatus mMapStatus2 = new MapStatus.Builder()
										.target(point)
										.zoom(15)
										.build();
										//定义MapStatusUpdate用于更新地图状态
										MapStatusUpdate mMapStatusUpdate2 = MapStatusUpdateFactory.newMapStatus(mMapStatus2);
										//改变地图状态
										mBaiduMap.setMapStatus(mMapStatusUpdate2);
										
										//BitmapDescriptor 构造在地图上的定位点 
										BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
										OverlayOptions markerOptions = new MarkerOptions().position(point).icon(mCurrentMarker);
										mBaiduMap.addOverlay(markerOptions);
										
										//发送值
										locationHandler.sendEmptyMessage(0);										
									}
									// If the last point's time equals the current start time, no
									// progress was made and playback stops; otherwise the next
									// request starts from that time.
									if(TextUtils.equals(s, locationA3)){
										t = "true";
									}else{
										s=locationA3;
										t="false";
									}
								}
							}
						} else {
							// A reply that could not be parsed as JSON gets the same failure toast
							// as state 2002.
							mHandler2.sendEmptyMessage(0);
						}
					} catch (SoapFault e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
