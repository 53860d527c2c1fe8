package com.fenrilio.young.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenrilio.young.R;
import com.fenrilio.young.tool.BaseActivity;
import com.fenrilio.young.tool.MenuHelper;
import com.fenrilio.young.tool.TopReturn;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class Dssz extends BaseActivity {
	private MenuHelper menuHelper;
	private TopReturn topReturn;
	private LinearLayout image;
	private EditText timeInput;
	private String time = null;
	private final String SERVICE_NAMESPACE = "http://tempuri.org/";
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.dsdw);
		//选项卡
		menuHelper = new MenuHelper(this);
		menuHelper.initMenu();
		menuHelper.selectMenuNoAnimation(2);
		//顶部导航条
		topReturn = new TopReturn(this,4);
		topReturn.initTopReturn();
		image = (LinearLayout) this.findViewById(R.id.ii);
		image.setVisibility(View.GONE);
		timeInput = (EditText) this.findViewById(R.id.EditText02);
		Button submitButton = (Button) this.findViewById(R.id.button2);		
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// No request is sent without a non-blank IMEI from Dw.
				if(Dw.IMEINumber == null || Dw.IMEINumber.trim().equals("")){
					Toast.makeText(Dssz.this, "无IMEI号", Toast.LENGTH_SHORT).show();
				}else{
					// The entered time is read here on the UI thread, so the worker thread sends
					// the value as it was at the moment of the click.
					time = timeInput.getText().toString();
					new Thread(runnable).start();
				}
			}
		});
		
		
	}
	Runnable runnable = new Runnable(){    
	    @Override    
	       public void run() {
	    	       // Shows the loading view before the blocking call. UI changes go through the
	    	       // handler because this runs off the main thread.
	    	       mHandler1.sendEmptyMessage(0);
	       	   System.out.println("asasasaa11");
		       // The SOAP action must be the namespace followed by the method name.
		       String SERVICE_ACTION = "http://tempuri.org/TimeLocation";
		       String SERVICE_METHOD_NAME = "TimeLocation";            
		       SoapObject soapObject = new SoapObject(SERVICE_NAMESPACE, SERVICE_METHOD_NAME);
		       	 soapObject.addProperty("IMEI", Dw.IMEINumber );
				soapObject.addProperty("setVal", time);
		       SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		       envelope.bodyOut = soapObject;
		       envelope.dotNet = true;
		       HttpTransportSE ht = new HttpTransportSE("http://dw.service.example/API/ccsatAPI.asmx");
		       ht.debug = true;
	
		       try {
	
			        ht.call(SERVICE_ACTION, envelope);
			
			        // The reply is read as the first property of the response body and is expected
			        // to be a JSON string carrying a "state" field.
			        String ssd = (String) ((SoapObject)envelope.bodyIn).getProperty(0).toString();
			        
			        System.out.println("return------->" + ssd);
			        JSONObject json = null;
			        try {
						json = new JSONObject(ssd);
					} catch (JSONException e) {
						e.printStackTrace();
					}
			        String state = null;
			        if(json != null){
			        	try {
							state = (String) json.get("state");
						} catch (JSONException e) {
							e.printStackTrace();
						}

			        	// Only state "100" counts as success. A missing "state" key leaves state
			        	// null and is reported as a failed setting, not as a connection error.
			        	if("100".equals(state)){
			        		mHandler1.sendEmptyMessage(3);
			        		}else{
			        			mHandler1.sendEmptyMessage(2);
			        		}
			        }else{
			        	// A reply that is not valid JSON is reported the same way as a network or
			        	// SOAP failure.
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
	  * The handler is created with the activity, so its messages are handled on the main thread.
	  */
	 private Handler mHandler1 = new Handler(){

	        @Override

	        public void handleMessage(Message msg) {

	            // 0: 显示加载, 1: 连接失败, 2: 设置失败, 3: 设置成功

	            switch (msg.what) {
	            	case 0:
		                image.setVisibility(View.VISIBLE);
		 				break;
	            	case 1:
	            		image.setVisibility(View.GONE);
		 				showToast();
		 				break;
	            	case 2:
	            		image.setVisibility(View.GONE);
		 				showToast1();
		 				break;
	            	case 3:
	            		image.setVisibility(View.GONE);
	            		showToast2();
						// After a successful setting, the app returns to Dw.
						startActivity(new Intent(Dssz.this,Dw.class));
		              
		                break;	 

	            }

	        }

	    }; 
	 public void showToast(){
	    	Toast toast = Toast.makeText(getApplicationContext(), "连接失败", Toast.LENGTH_SHORT);
			toast.show();
	    }
	 public void showToast1(){
			Toast toast = Toast.makeText(getApplicationContext(), "设置失败", Toast.LENGTH_SHORT);
				toast.show();
		    }
	public void showToast2(){
			Toast toast = Toast.makeText(getApplicationContext(), "设置成功", Toast.LENGTH_SHORT);
				toast.show();
		    }
	
}
