/*
 * Lets the user set up a circular geofence for a device on a Baidu map and submit it to a SOAP web
 * service. On start, if Dw.IMEINumber is non-blank, runnable1 checks whether the device is online
 * and then starts runnable. runnable fetches the device position, centres the map there, draws the
 * fence circle and installs a map-click listener. Tapping the map moves the circle and fills the
 * address bar with the reverse-geocoded address; editing the radius field redraws the circle. The
 * confirm button validates the form and starts addRunnable or modifyRunnable, and worker threads
 * report back through three main-looper handlers, while latitude, longitude and changeRadius carry
 * the chosen centre and radius between the map code and the submit requests.
 */
package com.fenrilio.young.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.fenrilio.young.R;
import com.fenrilio.young.tool.BaseActivity;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class Dzwlsz extends BaseActivity {

	/**
	 * Radius text from the launching intent. runnable uses it for the first circle it draws,
	 * falling back to 1000 when it is null or not an integer.
	 */
	private String radius;
	private EditText et_fence_name;//名称
	private EditText et_fence_radius;//半径
	private TextView tv_adress;//地址栏
	/**
	 * Both coordinates start at 0.0. They are overwritten by the tracking result and by each
	 * reverse-geocode callback, and addRunnable and modifyRunnable send whatever values they hold
	 * at submit time.
	 */
	private double latitude = 0.0; //创建半径圆的纬度
	private double longitude = 0.0;//创建半径圆的经度
	/**
	 * Set in the reverse-geocode callback and shown by addressHandler; it is null when the geocode
	 * result is null.
	 */
	private String addressShow;//当前添加的围栏的地址
	private BaiduMap mBaiduMap;
	private MapView mMapView = null;
	/**
	 * Progress overlay. It is hidden at start, shown by mHandler1 message 0 when a submit begins,
	 * and hidden again by every other message mHandler1 handles.
	 */
	private LinearLayout image;
	private final String SERVICE_NAMESPACE = "http://tempuri.org/";
	/**
	 * Last valid radius (100..3000) typed into the radius field. Circles drawn by map taps use it,
	 * while the first circle after tracking uses radius instead.
	 */
	private int changeRadius = 1000;//默认1000
	private Context ctx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//在使用SDK各组件之前初始化context信息，传入ApplicationContext
		SDKInitializer.initialize(getApplicationContext());
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.dzwlsz);
		ctx = this;

		// initView must run before initData, because initData writes into the EditTexts that
		// initView looks up. Setting the radius text there also fires textChanged, which draws a
		// circle at the current latitude and longitude, still 0.0 at that point.
		initView();
		initData();

		TextView tv_return = (TextView) findViewById(R.id.tv_return);
		tv_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens Dzwl as a new activity; this one is not finished here.
				startActivity(new Intent(Dzwlsz.this, Dzwl.class));

			}
		});

		// The online check makes a blocking SOAP call, so it runs on its own thread. Without a
		// non-blank IMEI only a toast is shown and no request is made.
		if(Dw.IMEINumber!=null && !Dw.IMEINumber.trim().equals("")){
			new Thread(runnable1).start();
		}else{
			Toast.makeText(Dzwlsz.this, "无IMEI号", Toast.LENGTH_SHORT).show();
		}

		
		//确定
		Button confirmButton = (Button) findViewById(R.id.button1);
		// Checks run in order: IMEI, then name, then radius text, then numeric range. Only the
		// first failing check is reported.
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Dw.IMEINumber!=null && !Dw.IMEINumber.trim().equals("")){
					if(et_fence_name.getText().toString().trim().equals("")){
						et_fence_name.setError("围栏名称不能为空！");
					}else{
						if(et_fence_radius.getText().toString().trim().equals("")){
							et_fence_radius.setError("围栏半径不能为空！");
						}else{
							// A non-numeric radius leaves fence_radius at 0, which fails the range
							// check below. For example, "abc" gives the range toast rather than an
							// exception.
							int fence_radius = 0;
							try{
								fence_radius = Integer.parseInt(et_fence_radius.getText().toString().trim());
							}catch(Exception e){
								e.printStackTrace();
							}
							if(fence_radius >= 100 && fence_radius <= 3000){// 设置半径为100~3000的范围
								// Dzwl.sx selects the request: 1 starts addRunnable and 2 starts
								// modifyRunnable. Any other value does nothing once validation has
								// passed.
								if(Dzwl.sx == 1) {//Mode(1:add围栏,2: modify围栏)
									new Thread(addRunnable).start();
								}
								if(Dzwl.sx == 2) {//Mode(1:add围栏,2: modify围栏)
									new Thread(modifyRunnable).start();
								}
							}else{
								Toast.makeText(ctx, "设置半径为100~3000的范围", Toast.LENGTH_SHORT).show();
							}
						}
					}
				}else{
					Toast.makeText(Dzwlsz.this, "无IMEI号", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	// 初始化数据
	private void initData() {
		// A non-null name pre-fills both fields for editing. Otherwise the radius field defaults
		// to "1000", which matches the initial changeRadius.
		String name = getIntent().getStringExtra("name");
		radius = getIntent().getStringExtra("radius");
		if (name != null) {
			et_fence_name.setText(name);
			et_fence_radius.setText(radius);
		}else{
			et_fence_radius.setText("1000");
		}
	}

	// 初始化视图
	private void initView(){
		mMapView = (MapView)findViewById(R.id.bmapView);
		mBaiduMap = this.mMapView.getMap();
		image = (LinearLayout) findViewById(R.id.ii);
		image.setVisibility(View.GONE);

		tv_adress = (TextView) findViewById(R.id.tv_adress);
		et_fence_name = (EditText) findViewById(R.id.et_fence_name);
		et_fence_radius = (EditText) findViewById(R.id.et_fence_radius);
		// afterTextChanged fires on every edit, including the setText calls in initData.
		et_fence_radius.addTextChangedListener(new textChanged());
	}

	/**
	 * Created on the main thread with the no-argument constructor, so its messages run on the main
	 * looper. Message 0 shows the coordinate-failure toast, message 1 the device-offline toast,
	 * and other values are ignored.
	 */
	private Handler mHandler2 = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				obtainShowToast3();//获取坐标失败
				break;
			case 1:
				obtainShowToast4();//设备不在线
				break;
			}
		}
	};

	//获取设备位置，在地图上显示围栏并响应地图点击
	Runnable runnable = new Runnable(){
		// Runs on a worker thread started by runnable1 once the device is reported online. It
		// calls GetTracking and expects the first property of the SOAP body to be a JSON string.
		// State "2002" or unparsable JSON sends mHandler2 message 0; otherwise the latitude and
		// longitude text are read and all map work is posted to the UI thread. SOAP, IO and XML
		// parse errors are only printed.
		@Override
		public void run() {
			final String SERVICE_NAMESPACE = "http://tempuri.org/";
			final String SOAP_ACTION = "http://tempuri.org/GetTracking";
			String methodName = "GetTracking";
			SoapObject request = new SoapObject(SERVICE_NAMESPACE, methodName);
			request.addProperty("IMEI", Dw.IMEINumber);
			request.addProperty("TimeZone","8");
			request.addProperty("MapType","baidu");
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			// Puts ksoap2 in .NET compatibility mode to match the .asmx endpoint.
			envelope.dotNet = true;
			HttpTransportSE ht = new HttpTransportSE("http://dw.jimilbs.net"+"/API/ccsatAPI.asmx");
			ht.debug = true;
			try {
				ht.call(SOAP_ACTION, envelope);
				SoapObject resultObj = (SoapObject) envelope.bodyIn;
				final String ssd = resultObj.getProperty(0).toString();
				JSONObject json = null;
				try {
					json = new JSONObject(ssd);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				String state = null;
				String latitudeText = null;
				String longitudeText = null;
				String DeviceUtcDate = null;
				if(json!=null){
					try {
						state = (String) json.get("state");
					} catch (JSONException e) {
					}
					System.out.println(json);
					if(state.equals("2002")){
						mHandler2.sendEmptyMessage(0);
					}else{

						try {
							latitudeText = (String) json.get("latitude");
						} catch (JSONException e) {
						}
						try {
							longitudeText = (String) json.get("longitude");
						} catch (JSONException e) {
						}
						try {
							DeviceUtcDate = (String) json.get("deviceUtcDate");
						} catch (JSONException e) {
						}

						// 地图只在主线程上修改
						final String latText = latitudeText, lngText = longitudeText;
						// The coordinate strings are captured as final locals so the UI-thread
						// Runnable can read them. They are parsed there, not on this worker
						// thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
								// The text is parsed with Float.valueOf and then widened into the
								// LatLng. Its coordinates become the fence centre that the submit
								// runnables send, unless a later map tap replaces them.
								LatLng point = new LatLng(Float.valueOf(latText),Float.valueOf(lngText));
								latitude = point.latitude;
								longitude = point.longitude;
								MapStatus mMapStatus = new MapStatus.Builder().target(point).zoom(15).build();
								//定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
								MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
								//改变地图状态
								mBaiduMap.setMapStatus(mMapStatusUpdate);

								//定义Maker坐标点
								LatLng pointmarker = new LatLng(Float.valueOf(latText),Float.valueOf(lngText));
								//构建Marker图标
								BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
								//构建MarkerOption
								OverlayOptions option = new MarkerOptions().position(pointmarker).icon(bitmap);
								// The radius extra sizes this first circle. For example, "800"
								// draws radius 800, while null or "8x" keeps 1000.
								int loadRadius = 1000;
								if(radius != null){
									try {
										loadRadius=Integer.parseInt(radius);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								// 添加地图上的圆
								OverlayOptions polygonOption = new CircleOptions()
								.center(point)
								.radius(loadRadius)
								.stroke(new Stroke(2, 0xFFc0C0c0))
								.fillColor(0xAAFFFF00);
								mBaiduMap.addOverlay(polygonOption);
						
								// The listener is installed only after a successful tracking
								// fetch, so map taps do nothing before that.
								mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
							
									@Override
									public void onMapClick(final LatLng point) {
										// Clearing removes the previous circle, so the circle
										// drawn at the tapped point replaces it.
										mBaiduMap.clear();
										mMapView = (MapView)findViewById(R.id.bmapView);
										mBaiduMap = mMapView.getMap();
										mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
								

										// 创建地理编码检索实例 
										GeoCoder geoCoder = GeoCoder.newInstance();
										// 设置查询结果监听者 
										OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
											// 获取地理编码结果 
											@Override
											public void onGetGeoCodeResult(GeoCodeResult result) { 
												if (result != null && result.error != SearchResult.ERRORNO.NO_ERROR) {    
													//没有检索到结果     
												}
											}
											// 获取反向地理编码结果 
											@Override  
											public void onGetReverseGeoCodeResult(
													ReverseGeoCodeResult result) {
												// On a failed or null result a toast is shown, but
												// the method carries on. The centre still moves to
												// the tapped point, and addressShow becomes null or
												// the result's address.
												if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {    
													//没有找到检索结果 
													Toast.makeText(Dzwlsz.this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
												}
												// latitude and longitude change only here, when the
												// geocode answer arrives, not at tap time. A submit
												// made before this callback sends the previous
												// centre.
												latitude = point.latitude;
												longitude = point.longitude;
												addressShow = result == null ? null : result.getAddress();
												// The address reaches the TextView through
												// addressHandler, which runs on the main looper.
												addressHandler.sendEmptyMessage(0);
											}
										};
										//设置地理编码检索监听者 
										geoCoder.setOnGetGeoCodeResultListener(listener); 
										//发起反地理编码请求(经纬度->地址信息) 
										ReverseGeoCodeOption reverseGeoCodeOption  = new ReverseGeoCodeOption ().location(point);

										// The call is asynchronous and returns at once. The camera
										// move and circle below are applied before the listener
										// above fires.
										geoCoder.reverseGeoCode(reverseGeoCodeOption);
										System.out.println(geoCoder); 

										MapStatus mMapStatus = new MapStatus.Builder().target(point).zoom(15).build();
										//定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
										MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
										//改变地图状态
										mBaiduMap.setMapStatus(mMapStatusUpdate);

										// 添加地图上的圆
										OverlayOptions polygonOption = new CircleOptions().center(point)
												.radius(changeRadius)
												.stroke(new Stroke(2, 0xFFc0C0c0))
												.fillColor(0xAAFFFF00);
										// Unlike the first circle, this one uses changeRadius: the
										// last valid value typed into the radius field, or 1000
										// until then.
										mBaiduMap.addOverlay(polygonOption);
										System.out.println(point.longitude+point.longitude);
									}
							
									@Override
									public boolean onMapPoiClick(MapPoi arg0) {
										return false;
									}
								});
							}
						});
					}
				}else{
					// An unparsable response is reported the same way as state "2002", as a
					// coordinate failure.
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
	};

	//判断设备是否在线

	Runnable runnable1 = new Runnable() {
		// Started from onCreate on a worker thread, it calls GetLKlocation for the IMEI and reads
		// "state" and "msg" from the JSON string in the first SOAP body property. State "2002" or
		// unparsable JSON sends mHandler2 message 0. A msg equal to the IMEI followed by the fixed
		// disconnect text sends message 1. Any other msg starts runnable on a new thread, so the
		// tracking fetch happens only after this check passes.
		@Override
		public void run() {
			final String SERVICE_NAMESPACE = "http://tempuri.org/";
			final String SOAP_ACTION = "http://tempuri.org/GetLKlocation";
			String methodName = "GetLKlocation";
			SoapObject request=new SoapObject(SERVICE_NAMESPACE,methodName);

			request.addProperty("IMEIs",Dw.IMEINumber);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			HttpTransportSE ht = new HttpTransportSE("http://dw.jimilbs.net"+"/API/ccsatAPI.asmx");
			ht.debug = true;
			try {
				ht.call(SOAP_ACTION, envelope);
				SoapObject resultObj = (SoapObject) envelope.bodyIn;
				final String ssd = resultObj.getProperty(0).toString();
				JSONObject josn = null;
				try {
					josn = new JSONObject(ssd);
				} catch (JSONException e) {
					e.printStackTrace();
					
				}
				String msg = null;
				String state = null;
				if(josn!=null){
					try {
						state = (String) josn.get("state");
					} catch (JSONException e) {
					}
					if(state.equals("2002")){
						mHandler2.sendEmptyMessage(0);
					}else{
						try {
							msg = (String) josn.get("msg");
						} catch (JSONException e) {
						}
						// The comparison is exact against the IMEI with the fixed suffix appended.
						// Any other text counts as online and continues to the tracking fetch.
						if(msg.equals(Dw.IMEINumber+"设备与服务器已经断开连接")){
							// 判断设备是否在线，不在线不能进行设置
							System.out.println(msg+"sdfsd");
							mHandler2.sendEmptyMessage(1);//设备不在线
						}else{
							System.out.println(msg+"112");
							// 获取设备定位信息
							new Thread(runnable).start();
						}
					}
				}else{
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
	};
	

	/**
	 * These helpers each show one fixed short toast through the application context. mHandler1 and
	 * mHandler2 call them on the main looper, one helper per message value.
	 */
	public void obtainShowToast()
	{
		Toast toast=Toast.makeText(getApplicationContext(), "连接失败",//
				Toast.LENGTH_SHORT);//
		toast.show();
	}
	public void obtainShowToast3()
	{
		Toast toast=Toast.makeText(getApplicationContext(), "获取坐标失败",//
				Toast.LENGTH_SHORT);//
		toast.show();
	}
	public void obtainShowToast4()
	{
		Toast toast=Toast.makeText(getApplicationContext(), "设备不在线",//
				Toast.LENGTH_SHORT);//
		toast.show();
	}
	public void obtainShowToast1()
	{
		Toast toast=Toast.makeText(getApplicationContext(), "无Imei号",//
				Toast.LENGTH_SHORT);//
		toast.show();
	}

	public void showToast()
	{
		Toast toast=Toast.makeText(getApplicationContext(), "连接失败",//
				Toast.LENGTH_SHORT);//
		toast.show();
	}
	public void showToast1()
	{
		Toast toast=Toast.makeText(getApplicationContext(), "设置失败",//
				Toast.LENGTH_SHORT);//
		toast.show();
	}

	public void showToast2()
	{
		Toast toast=Toast.makeText(getApplicationContext(), "设置成功",//
				Toast.LENGTH_SHORT);//
		toast.show();
	}
	public void showToast3()
	{
		Toast toast=Toast.makeText(getApplicationContext(), "设备无响应",//
				Toast.LENGTH_SHORT);//
		toast.show();
	}

	public void showToast4()
	{
		Toast toast=Toast.makeText(getApplicationContext(), "设备不在线",//
				Toast.LENGTH_SHORT);//
		toast.show();
	}
	public void showToast5()
	{
		Toast toast=Toast.makeText(getApplicationContext(), "操作失败",//
				Toast.LENGTH_SHORT);//
		toast.show();
	}

	public void showToast6()
	{
		Toast toast=Toast.makeText(getApplicationContext(), "参数错误",//
				Toast.LENGTH_SHORT);//
		toast.show();
	}

	public void showToast7()
	{
		Toast toast=Toast.makeText(getApplicationContext(), "设备围栏不存在",//
				Toast.LENGTH_SHORT);//
		toast.show();
	}

	public void showToast8()
	{
		Toast toast=Toast.makeText(getApplicationContext(), "IMEI不存在",//
				Toast.LENGTH_SHORT);//
		toast.show();
	}
	
	public void showToast9()
	{
		Toast toast=Toast.makeText(getApplicationContext(), "超出围栏设置数量",//
				Toast.LENGTH_SHORT);//
		toast.show();
	}
	
	/**
	 * 接口调用  添加围栏
	 */
	Runnable addRunnable = new Runnable() {

		// Shows the progress overlay through mHandler1 message 0, then needs an entry in Dzwl.bh.
		// With an empty list it sends message 10 and makes no request. Otherwise the first entry
		// is removed from the list before the call, whatever the outcome, and is parsed as an int
		// for GenfenID.
		@Override
		public void run() {
			
			mHandler1.sendEmptyMessage(0);
			final String SERVICE_NAMESPACE = "http://tempuri.org/";
			final String SOAP_ACTION = "http://tempuri.org/SendGeofence";
			String methodName = "SendGeofence";

			if(Dzwl.bh.size() > 0) {
				String pendingId = Dzwl.bh.get(0);
				Dzwl.bh.remove(pendingId);
				
				SoapObject request=new SoapObject(SERVICE_NAMESPACE,methodName);

				request.addProperty("IMEI",Dw.IMEINumber);//移动智能终端的IMEI号
				request.addProperty("GenfenID",Integer.valueOf(pendingId).intValue());//终端围栏编号 1 2 3...
				request.addProperty("optionType", 1);//操作方式 1.添加 2.修改
				// ParamList is a single comma-separated key:value string. For example, name
				// "Home", centre 30.5/114.3 and radius text "500" give
				// "Name:Home,Lat:30.5,Lng:114.3,Radius:500,alarmType:IN,alarmModel:1,genfenID:5,mapType:baidu".
				// The radius is sent as typed, not taken from changeRadius.
				request.addProperty("ParamList", "Name:"+et_fence_name.getText().toString()+",Lat:"+latitude+",Lng:"+longitude+",Radius:"+
						et_fence_radius.getText().toString()+",alarmType:IN,alarmModel:1"+",genfenID:5"
						+",mapType:baidu"
						); //Lng是经度，Lat是纬度
				System.out.println("longitude::::::::"+longitude+"latitude:::::::"+latitude);
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.bodyOut = request;
				envelope.dotNet = true;
				HttpTransportSE ht = new HttpTransportSE("http://dw.jimilbs.net"+"/API/ccsatAPI.asmx");
				ht.debug = true;
				try {
					System.out.println("asasasa233");
					ht.call(SOAP_ACTION, envelope);
					SoapObject soapresult = (SoapObject) envelope.bodyIn;
					//	定义返回Json对象
					JSONObject json = null ;
					try {
						json = new JSONObject(soapresult.getProperty(0).toString());

					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(json != null){
						String state = null;
						try {
							state = (String) json.get("state");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Each known state maps to one mHandler1 message and so to one toast.
						// "100" maps to 3, which shows success and returns to Dzwl; "2008" maps to
						// 10; any unlisted state maps to 12. A null JSON or any SOAP, IO or XML
						// failure gives message 1 instead.
						if(state.equals("100")){
							mHandler1.sendEmptyMessage(3);
						}else if(state.equals("2007")){
							mHandler1.sendEmptyMessage(4);								
						}else if(state.equals("2006")){
							mHandler1.sendEmptyMessage(5);						
						}else if(state.equals("2004")){
							mHandler1.sendEmptyMessage(6);				
						}else if(state.equals("2001")){
							mHandler1.sendEmptyMessage(7);
						}else if(state.equals("1005")){
							mHandler1.sendEmptyMessage(8);
						}else if(state.equals("1004")){
							mHandler1.sendEmptyMessage(9);
						}else if(state.equals("2008")){
							mHandler1.sendEmptyMessage(10);								
						}else{
							mHandler1.sendEmptyMessage(12);
						}
					}else{
						mHandler1.sendEmptyMessage(1);
					}

				} catch (SoapFault e) {
					e.printStackTrace();
					mHandler1.sendEmptyMessage(1);
				} catch (IOException e) {
					e.printStackTrace();
					mHandler1.sendEmptyMessage(1);
				} catch (XmlPullParserException e) {
					e.printStackTrace();
					mHandler1.sendEmptyMessage(1);
				}
			}else {
				mHandler1.sendEmptyMessage(10);
			}
		}
	};
	
	/**
	 * 接口调用  修改围栏
	 */
	Runnable modifyRunnable = new Runnable() {

		// Builds the same request as addRunnable, but with optionType 2 and GenfenID taken
		// straight from Dzwl.g, with no list lookup. Its state chain has no "2008" branch, so that
		// state falls through to message 12.
		@Override
		public void run() {
			
			mHandler1.sendEmptyMessage(0);
			final String SERVICE_NAMESPACE = "http://tempuri.org/";
			final String SOAP_ACTION = "http://tempuri.org/SendGeofence";
			String methodName = "SendGeofence";

			SoapObject request=new SoapObject(SERVICE_NAMESPACE,methodName);

			request.addProperty("IMEI",Dw.IMEINumber);//移动智能终端的IMEI号
			request.addProperty("GenfenID",Dzwl.g);//终端围栏编号 1 2 3...
			request.addProperty("optionType", 2);//操作方式 1.添加 2.修改
			request.addProperty("ParamList", "Name:"+et_fence_name.getText().toString()+",Lat:"+latitude+",Lng:"+longitude+",Radius:"+
					et_fence_radius.getText().toString()+",alarmType:IN,alarmModel:1"+",genfenID:5"
					+",mapType:baidu"
					); //Lng是经度，Lat是纬度
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			HttpTransportSE ht = new HttpTransportSE("http://dw.jimilbs.net"+"/API/ccsatAPI.asmx");
			ht.debug = true;
			try {
				System.out.println("asasasa233");
				ht.call(SOAP_ACTION, envelope);
				SoapObject soapresult = (SoapObject) envelope.bodyIn;
				//	定义返回Json对象
				JSONObject json = null ;
				try {
					json = new JSONObject(soapresult.getProperty(0).toString());

				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(json != null){
					String state = null;
					try {
						state = (String) json.get("state");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(state.equals("100")){
						mHandler1.sendEmptyMessage(3);
					}else if(state.equals("2007")){
						mHandler1.sendEmptyMessage(4);								
					}else if(state.equals("2006")){
						mHandler1.sendEmptyMessage(5);						
					}else if(state.equals("2004")){
						mHandler1.sendEmptyMessage(6);				
					}else if(state.equals("2001")){
						mHandler1.sendEmptyMessage(7);
					}else if(state.equals("1005")){
						mHandler1.sendEmptyMessage(8);
					}else if(state.equals("1004")){
						mHandler1.sendEmptyMessage(9);
					}else{
						mHandler1.sendEmptyMessage(12);
					}
				}else{
					mHandler1.sendEmptyMessage(1);
				}

			} catch (SoapFault e) {
				e.printStackTrace();
				mHandler1.sendEmptyMessage(1);
			} catch (IOException e) {
				e.printStackTrace();
				mHandler1.sendEmptyMessage(1);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				mHandler1.sendEmptyMessage(1);
			}
		}
	};
	
	/**
	 * Main-looper handler for submit progress and results. Message 0 shows the overlay; every
	 * other handled value hides it and shows one toast, and message 3 also leaves the screen.
	 */
	private Handler mHandler1 = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				image.setVisibility(View.VISIBLE);
				break;
			case 1://返回null
				image.setVisibility(View.GONE);
				showToast();//连接失败
				break;
			case 2:
				image.setVisibility(View.GONE);
				showToast1();//设置失败
				break;
			case 3:				
				image.setVisibility(View.GONE);
				showToast2();//设置成功
				// On success, Dzwl is started and this activity finished, so pressing back does
				// not return to the form.
				Intent intent1 = new Intent();
				intent1.setClass(ctx,Dzwl.class);
				startActivity(intent1);
				finish();
				break;
			case 4:
				image.setVisibility(View.GONE);
				showToast3();//设备无响应
				break;
			case 5:
				image.setVisibility(View.GONE);
				showToast4();//设备不在线
				break;
			case 6:
				image.setVisibility(View.GONE);
				showToast5();//操作失败
				break;
			case 7:
				image.setVisibility(View.GONE);
				showToast6();//参数错误
				break;
			case 8:
				image.setVisibility(View.GONE);
				showToast7();//设备围栏不存在
				break;
			case 9:
				image.setVisibility(View.GONE);
				showToast8();//IMEI不存在
				break;
			case 10:
				image.setVisibility(View.GONE);
				showToast9();//超出围栏设置数量
				break;
			case 11:
				image.setVisibility(View.GONE);
				Toast.makeText(ctx, "名称不能为空，半径设置为100~3000的范围", Toast.LENGTH_SHORT).show();
				break;
			case 12:
				image.setVisibility(View.GONE);
				Toast.makeText(ctx, "返回未知，请重试", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	/**
	 * Runs on the main looper after each reverse geocode. It ignores msg.what and shows
	 * addressShow as it is, including null.
	 */
	Handler addressHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			tv_adress.setText(addressShow);
			tv_adress.getPaint().setFakeBoldText(true); // 设置字体粗体
		}
	};
	
	/**
	 * Keeps the map circle in step with the radius field. Only a value in 100..3000 is stored in
	 * changeRadius and redrawn around the current latitude and longitude. While "1500" is typed,
	 * the watcher sees "1", "15", "150" and "1500": the first two show the range toast, and "150"
	 * and "1500" each redraw.
	 */
	class textChanged implements TextWatcher{

		@Override
		public void afterTextChanged(Editable edit) {
			if (edit != null && edit.length() != 0) {
				int r = 0;
				// A non-numeric value leaves r at 0, which falls outside the range and shows the
				// toast.
				try{
					r = Integer.parseInt(edit.toString());
				}catch(NumberFormatException e){
					e.printStackTrace();
				}
				if (r>=100 && r<=3000) {
					changeRadius = r;
					// Clearing also removes any circle drawn by tracking or map taps, so the new
					// circle is the only overlay.
					mBaiduMap.clear();
					LatLng point = new LatLng(latitude, longitude);
					// 添加地图上的圆
					OverlayOptions polygonOption = new CircleOptions().center(point)
							.radius(r)
							.stroke(new Stroke(2, 0xFFc0C0c0))
							.fillColor(0xAAFFFF00);
					mBaiduMap.addOverlay(polygonOption);
				}else {
					Toast.makeText(ctx, "设置半径为100~3000的范围", Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

	}

}
