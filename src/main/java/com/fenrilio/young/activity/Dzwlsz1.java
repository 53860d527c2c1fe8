/*
 * Takes a geofence name and radius, sends them to a SOAP web service on a background thread, and
 * reports the outcome through toasts. The submit button checks the radius range, stores the inputs
 * in geofenceName and radius, then starts addRunnable or modifyRunnable depending on Dzwl.sx. Both
 * runnables build a SendGeofence request, read a JSON "state" string from the reply and post a
 * message code to mHandler1. mHandler1 runs on the main thread and makes every view change.
 * Message 3 returns to Dzwl and closes this screen; every other code except 0 hides the loading
 * view and shows a toast.
 */
package com.fenrilio.young.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class Dzwlsz1 extends BaseActivity{
	private EditText nameInput,radiusInput;
	private LinearLayout loadingView;
	private Intent intent;
	/**
	 * geofenceName is written on the main thread just before a runnable's thread starts, so the
	 * runnable reads the value just entered.
	 */
	String pendingText=null,tempText=null,statusText=null,geofenceName=null;
	Button login,register;
	EditText username,password;
	int radius;
	/**
	 * The SOAP action for a call is this namespace followed by the method name.
	 */
	private final String SERVICE_NAMESPACE = "http://tempuri.org/";
	private final String SERVICE_URL="http://dwapi.example/API/ServiceAPI.asmx";
	int retryCount=0,loadingState=0;
	//添加围栏并通过Handler更新UI
		Runnable addRunnable = new Runnable(){
			@Override
			public void run() {
				// Rechecks the inputs; for example an empty name with radius 500 fails here and
				// posts message 11.
				if(((geofenceName.length()>0)&&(radius>99))){
				mHandler1.sendEmptyMessage(0);
				//当前请求方法
				String methodName = "SendGeofence";
				String soapAction = SERVICE_NAMESPACE + methodName;
				// Takes the first entry of Dzwl.bh and removes it so the next add cannot reuse it;
				// an empty list posts message 10 instead of sending anything.
				if(Dzwl.bh.size()>0){
				String pendingID=Dzwl.bh.get(0);
				Dzwl.bh.remove(pendingID);	
				int GenfenID=Integer.valueOf(pendingID);
				SoapObject soapObject = new SoapObject(SERVICE_NAMESPACE, methodName);
				soapObject.addProperty("IMEI",Dw.IMEINumber);
				soapObject.addProperty("GenfenID",GenfenID);  
				// optionType is 1 on this path and 2 in modifyRunnable; the rest of the request is
				// the same.
				soapObject.addProperty("optionType",1);  
				// With name "home" and radius 500 this sends
				// "Name:home,Lat:,Radius:500,alarmType:IN,alarmModel:1,genfenID:5,mapType:baidu".
				soapObject.addProperty("ParamList", "Name:"+geofenceName+",Lat:,Radius:"+radius+",alarmType:IN,alarmModel:1,genfenID:5,mapType:baidu");
				//实例化SoapSerializationEnvelope，传入webservice调用版本
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.bodyOut = soapObject;
				// ksoap2's dotNet flag serializes the properties in the form an ASMX service
				// expects.
				envelope.dotNet = true;
				HttpTransportSE trans= new HttpTransportSE(SERVICE_URL);
				// With debug on, the transport keeps the request and response text for inspection.
				trans.debug = true;
				try {
						//使用call方法请求WebService
							System.out.println("asasasa233");
							trans.call(soapAction, envelope);

						SoapObject resultFromService = (SoapObject)envelope.bodyIn;
						JSONObject jsonObj=null;
						try {
							// The reply's first property holds JSON text; if it does not parse,
							// jsonObj stays null and message 1 is posted.
							jsonObj = new JSONObject(resultFromService.getProperty(0).toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						if(jsonObj!=null){
							String status=null;
							try {
								status=(String) jsonObj.get("state");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Maps the state string to a handler code: "100" to 3, "2007" to 4,
							// "2006" to 5, "2004" to 6, "2001" to 7, "1005" to 8, "1004" to 9, and
							// any other value to 12.
							if(status.equals("100"))mHandler1.sendEmptyMessage(3);
							else if(status.equals("2007"))mHandler1.sendEmptyMessage(4);
							else if(status.equals("2006"))mHandler1.sendEmptyMessage(5);
							else if(status.equals("2004"))mHandler1.sendEmptyMessage(6);
							else if(status.equals("2001"))mHandler1.sendEmptyMessage(7);
							else if(status.equals("1005"))mHandler1.sendEmptyMessage(8);
							else if(status.equals("1004"))mHandler1.sendEmptyMessage(9);else mHandler1.sendEmptyMessage(12);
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
				}else{
					mHandler1.sendEmptyMessage(10);//超过设置限制
				}
				}else{
					mHandler1.sendEmptyMessage(11);//名称为空或半径过小
				}
			}};
			//更新数据
			Runnable modifyRunnable = new Runnable(){
				@Override
				public void run() {
					if(((geofenceName.length()>0)&&(radius>99))){
						mHandler1.sendEmptyMessage(0);
					//当前请求方法
					String methodName = "SendGeofence";
					String soapAction = SERVICE_NAMESPACE + methodName;
					SoapObject soapObject = new SoapObject(SERVICE_NAMESPACE, methodName);
					soapObject.addProperty("IMEI",Dw.IMEINumber);
					soapObject.addProperty("GenfenID",Dzwl.g);  
					soapObject.addProperty("optionType",2);  
					soapObject.addProperty("ParamList", "Name:"+geofenceName+",Lat:,Radius:"+radius+",alarmType:IN,alarmModel:1,genfenID:5,mapType:baidu");
					//实例化SoapSerializationEnvelope，传入webservice调用版本
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.bodyOut = soapObject;
					envelope.dotNet = true;
					HttpTransportSE trans= new HttpTransportSE(SERVICE_URL);
					trans.debug = true;
					try {
							//使用call方法请求WebService
								System.out.println("asasasa233");
								trans.call(soapAction, envelope);

							SoapObject resultFromService = (SoapObject)envelope.bodyIn;
							JSONObject jsonObj=null;
							try {
								jsonObj = new JSONObject(resultFromService.getProperty(0).toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							if(jsonObj!=null){
								String status=null;
								try {
									status=(String) jsonObj.get("state");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if(status.equals("100"))mHandler1.sendEmptyMessage(3);
								else if(status.equals("2007"))mHandler1.sendEmptyMessage(4);
								else if(status.equals("2006"))mHandler1.sendEmptyMessage(5);
								else if(status.equals("2004"))mHandler1.sendEmptyMessage(6);
								else if(status.equals("2001"))mHandler1.sendEmptyMessage(7);
								else if(status.equals("1005"))mHandler1.sendEmptyMessage(8);
								else if(status.equals("1004"))mHandler1.sendEmptyMessage(9);else mHandler1.sendEmptyMessage(12);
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
					}else{
						mHandler1.sendEmptyMessage(11);
					}	
				}
				
				};
			//更新UI线程
			private Handler mHandler1 = new Handler(){
				@Override
				public void handleMessage(Message msg){
					switch(msg.what){
					// Code 0 is posted before each request; the other cases hide the loading view
					// again.
					case 0:loadingView.setVisibility(View.VISIBLE);break;
					case 1:loadingView.setVisibility(View.GONE);showToast();break;
					case 2:loadingView.setVisibility(View.GONE);showToast1();break;
					// State "100" leads here: it shows showToast2, opens Dzwl with a fade
					// transition and finishes this screen.
					case 3:loadingView.setVisibility(View.GONE);showToast2();
					intent=new Intent();
					intent.setClass(Dzwlsz1.this, Dzwl.class);
					startActivity(intent);
					// overridePendingTransition has to follow startActivity to apply to that
					// transition.
					Dzwlsz1.this.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
					// Finishing removes this screen from the back stack, so Back from Dzwl does
					// not return to the form.
					Dzwlsz1.this.finish();
					break;
					case 4:loadingView.setVisibility(View.GONE);showToast3();break;
					case 5:loadingView.setVisibility(View.GONE);showToast4();break;
					case 6:loadingView.setVisibility(View.GONE);showToast5();break;
					case 7:loadingView.setVisibility(View.GONE);showToast6();break;
					case 8:loadingView.setVisibility(View.GONE);showToast7();break;
					case 9:loadingView.setVisibility(View.GONE);showToast8();break;
					case 10:loadingView.setVisibility(View.GONE);showToast9();break;
					case 11:loadingView.setVisibility(View.GONE);Toast.makeText(Dzwlsz1.this, "名称不能为空，半径设置为100~3000的范围", Toast.LENGTH_SHORT).show();break;
					case 12:loadingView.setVisibility(View.GONE);Toast.makeText(Dzwlsz1.this,"返回未知，请重试", Toast.LENGTH_SHORT).show(); break;
					}
				}
			};
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//这是添加到Ee这个管理器当中的一句话，它可以在任何时候随时的关闭这个activity
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.dzwlsz1);
		loadingView=(LinearLayout)findViewById(R.id.ii);
		// Stays hidden until a request starts and message 0 arrives.
		loadingView.setVisibility(View.GONE);
		loadingState=0;
		//初始化控件
		nameInput = (EditText) findViewById(R.id.EditText01);
		radiusInput=(EditText) findViewById(R.id.EditText02);
		TextView returnView = (TextView) findViewById(R.id.tv_return);
		returnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens Dzwlsz without finishing this activity.
				startActivity(new Intent(Dzwlsz1.this, Dzwlsz.class));
			}
		});
		//确定键监听事件
		Button submitButton = (Button) findViewById(R.id.button2);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
			// A non-numeric or empty radius makes parseInt throw; the catch only prints the trace,
			// so no thread starts and no toast appears.
			try{
				geofenceName=nameInput.getText().toString();
				radius=Integer.parseInt(radiusInput.getText().toString());
				// Accepts 100 through 3000; for example 99 or 3001 show the range toast, while 100
				// and 3000 start a request.
				if(radius>99&&radius<3001){
				// Only Dzwl.sx values 1 and 2 start a request; any other value does nothing.
				if(Dzwl.sx==1)new Thread(addRunnable).start();
				if(Dzwl.sx==2)new Thread(modifyRunnable).start();
				}else{
				Toast.makeText(Dzwlsz1.this,"设置半径为100~3000的范围",Toast.LENGTH_SHORT).show();}; 
			}catch(Exception e){
          	 e.printStackTrace();
            }
			}
		});
	}
	/**
	 * Toasts use the application context, so the one shown in case 3 is not tied to this activity,
	 * which finishes right after it.
	 */
	public void showToast() {
		Toast toast = Toast.makeText(getApplicationContext(), "连接失败",Toast.LENGTH_SHORT);
		toast.show();
	}

	public void showToast1() {
		Toast toast = Toast.makeText(getApplicationContext(), "设置失败",Toast.LENGTH_SHORT);
		toast.show();
	}
	public void showToast2() {
		Toast toast = Toast.makeText(getApplicationContext(), "设置成功",Toast.LENGTH_SHORT);
		toast.show();
	}
	public void showToast3() {
		Toast toast = Toast.makeText(getApplicationContext(), "设备无响应",Toast.LENGTH_SHORT);
		toast.show();
	}
	public void showToast4() {
		Toast toast = Toast.makeText(getApplicationContext(), "设备不在线",Toast.LENGTH_SHORT);
		toast.show();
	}
	public void showToast5() {
		Toast toast = Toast.makeText(getApplicationContext(), "操作失败",Toast.LENGTH_SHORT);
		toast.show();
	}
	public void showToast6() {
		Toast toast = Toast.makeText(getApplicationContext(), "参数错误",Toast.LENGTH_SHORT);
		toast.show();
	}
	public void showToast7() {
		Toast toast = Toast.makeText(getApplicationContext(), "设备围栏不存在",Toast.LENGTH_SHORT);
		toast.show();
	}
	public void showToast8() {
		Toast toast = Toast.makeText(getApplicationContext(), "IMEI不存在",Toast.LENGTH_SHORT);
		toast.show();
	}
	/**
	 * Shown for message 10, posted when Dzwl.bh has no entry left to take.
	 */
	public void showToast9() {
		Toast toast = Toast.makeText(getApplicationContext(), "超出围栏设置数量",Toast.LENGTH_SHORT);
		toast.show();
	}
}
