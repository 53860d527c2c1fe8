/*
 * Shows a list of up to fifteen name and number pairs that a SOAP web service returns for the IMEI
 * held in Dw.IMEINumber. onCreate builds the screen and starts fetchRunnable on a background
 * thread. That thread writes the reply into the name and number fields and then posts a numbered
 * message to mHandler1. The handler runs on the main thread, toggles the loading view, shows a
 * toast for failures, and on success turns the fields into list rows and enables the settings
 * button.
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
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.fenrilio.young.R;
import com.fenrilio.young.tool.BaseActivity;
import com.fenrilio.young.tool.MenuHelper;
import com.fenrilio.young.tool.TopReturn;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Function: 显示白名单结果
 */
public class Bmd extends BaseActivity {
	
	/**
	 * Loading indicator: shown when message 0 arrives and hidden again by every other message
	 * code.
	 */
	private LinearLayout image;
	private ListView list;
	private SimpleAdapter mAdapter;
	private Button settingsButton;
	private Intent intent;
	private MenuHelper menuHelper;
	private TopReturn topReturn;
	EditText username,password;
	Button login, register;
	String tempText = null, tempCode = null;
	/**
	 * Written by the fetch thread and read by mHandler1 on the main thread; message 3 is only
	 * posted after all thirty fields are assigned.
	 */
	private String responseText = null, pendingValue = null, name1 = null, number1 = null, name2 = null, number2 = null,
			name3 = null, number3 = null, name4 = null, number4 = null, name5 = null, number5 = null,
			name6 = null, number6 = null, name7 = null,number7 = null, name8 = null, number8 = null,
			name9 = null, number9 = null, name10 = null, number10 = null,
			name11 = null, number11 = null, name12 = null, number12 = null,
			name13 = null, number13 = null, name14 = null, number14 = null,
			name15 = null, number15 = null;
	/**
	 * Used both as the namespace of the request element and as the prefix of the SOAPAction passed
	 * to HttpTransportSE.call.
	 */
	private final String SERVICE_NAMESPACE = "http://tempuri.org/";
	int counter = 0;
	/**
	 * Static, so one list is shared by every instance of this screen; the adapter is bound to this
	 * same list object, so adding rows to it changes what the ListView shows.
	 */
	public static ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//把当前的Activity放到一个栈中,方便管理
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.bmd);
		menuHelper = new MenuHelper(this);
		menuHelper.initMenu();
		menuHelper.selectMenuNoAnimation(2);
		//显示返回键(topReturn)
		topReturn = new TopReturn(this, 4);
		topReturn.initTopReturn();
		image = (LinearLayout)findViewById(R.id.ii);
		image.setVisibility(View.GONE);
		responseText = null;
		counter = 0;
		list = (ListView)findViewById(R.id.listView1);
		// Clearing before the adapter is built stops rows left by an earlier visit from appearing
		// again, because the list is static.
		mData.clear();
		mAdapter = new SimpleAdapter(this, mData, android.R.layout.two_line_list_item,
				new String[] { "xm", "xh"},
				new int[] { android.R.id.text1, android.R.id.text2 });
		settingsButton=(Button) findViewById(R.id.button2);
		// The fetch starts only when the IMEI is non-null and not blank. Otherwise a toast is
		// shown, the list stays empty and the settings button gets no listener.
		if (Dw.IMEINumber == null || Dw.IMEINumber.trim().equals("")) {
			Toast.makeText(this, "无IMEI号", Toast.LENGTH_SHORT).show();
		} else {
			new Thread(fetchRunnable).start();
		}
	}
	/**
	 * 获取白名单：WhiteNameGet 返回15组姓名和号码
	 */
	Runnable fetchRunnable = new Runnable() {
		@Override
		public void run() {
			// Posted before the blocking network call so that the loading view is visible while
			// the request is in flight.
			mHandler1.sendEmptyMessage(0);
			SoapObject request = new SoapObject(SERVICE_NAMESPACE, "WhiteNameGet");
			request.addProperty("IMEI", Dw.IMEINumber);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			// Turns on ksoap2's .NET compatibility mode for how the request body is written.
			envelope.dotNet = true;
			HttpTransportSE ht = new HttpTransportSE("http://dw.jimilbs.net/API/ccsatAPI.asmx");
			try {
				ht.call(SERVICE_NAMESPACE + "WhiteNameGet", envelope);
				JSONObject json = null;
				try {
					// The first property of the response body is expected to be a JSON string. A
					// parse error leaves json null, and that is reported with the same message 1
					// as a connection failure.
					json = new JSONObject(((SoapObject) envelope.bodyIn).getProperty(0).toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (json == null) {
					mHandler1.sendEmptyMessage(1);
				} else if ("100".equals(json.optString("state"))) {
					name1 = json.optString("Name1"); number1 = json.optString("Number1");
					name2 = json.optString("Name2"); number2 = json.optString("Number2");
					name3 = json.optString("Name3"); number3 = json.optString("Number3");
					name4 = json.optString("Name4"); number4 = json.optString("Number4");
					name5 = json.optString("Name5"); number5 = json.optString("Number5");
					name6 = json.optString("Name6"); number6 = json.optString("Number6");
					name7 = json.optString("Name7"); number7 = json.optString("Number7");
					name8 = json.optString("Name8"); number8 = json.optString("Number8");
					name9 = json.optString("Name9"); number9 = json.optString("Number9");
					name10 = json.optString("Name10"); number10 = json.optString("Number10");
					name11 = json.optString("Name11"); number11 = json.optString("Number11");
					name12 = json.optString("Name12"); number12 = json.optString("Number12");
					name13 = json.optString("Name13"); number13 = json.optString("Number13");
					name14 = json.optString("Name14"); number14 = json.optString("Number14");
					name15 = json.optString("Name15"); number15 = json.optString("Number15");
					mHandler1.sendEmptyMessage(3);
				} else {
					mHandler1.sendEmptyMessage(2);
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
	 * 显示连接失败
	 */
	public void showToast() {    // 定义一个方法来显示消息框
        Toast toast = Toast.makeText(getApplicationContext(), "连接失败", Toast.LENGTH_SHORT);
        toast.show();
    }
	public void showToast1() {    // 定义一个方法来显示消息框
        Toast toast = Toast.makeText(getApplicationContext(), "获取失败", Toast.LENGTH_SHORT);
        toast.show();
    }
	/**
	 * 等待服务器返回值或计数结束，再发送对应的消息
	 */
	class MyThread1 extends Thread {
		@Override
		public void run() {
			while (true){
				if(counter==10||responseText!=null)
				{
					break;
				}
			}
			if (responseText != null) {
				if (pendingValue!=null) {
					mHandler1.sendEmptyMessage(0);
				} else{
					mHandler1.sendEmptyMessage(2);
				}
			} else {
				mHandler1.sendEmptyMessage(1);
			}
		}
	}
	/**
	 * 根据消息更新界面及显示提示
	 */
	private Handler mHandler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				image.setVisibility(View.VISIBLE);
				break;
			case 1:
				image.setVisibility(View.GONE);
				showToast();// 各种提示
				break;
			case 2:
				image.setVisibility(View.GONE);
				showToast1();
				break;
			case 3:
				image.setVisibility(View.GONE);
				// org.json's optString returns an empty string, never null, for a missing key. So
				// after a successful reply every one of the fifteen checks passes, and pairs the
				// server leaves out still appear as rows with only the labels. For example, a
				// reply with only Name1 and Number1 still produces fifteen rows.
				if(!(name1==null)&&!(number1==null)){
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("xm", "姓名:"+name1);
					map.put("xh", "号码:"+number1);
					mData.add(map);
				}
				if(!(name2==null)&&!(number2==null)){
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("xm", "姓名:"+name2);
					map.put("xh", "号码:"+number2);
					mData.add(map);
				}
				if(!(name3==null)&&!(number3==null)){
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("xm", "姓名:"+name3);
					map.put("xh", "号码:"+number3);
					mData.add(map);
				}
				if(!(name4==null)&&!(number4==null)){
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("xm", "姓名:"+name4);
					map.put("xh", "号码:"+number4);
					mData.add(map);
				}
				if(!(name5==null)&&!(number5==null)){
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("xm", "姓名:"+name5);
					map.put("xh", "号码:"+number5);
					mData.add(map);
				}
				if(!(name6==null)&&!(number6==null)){
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("xm", "姓名:"+name6);
					map.put("xh", "号码:"+number6);
					mData.add(map);
				}
				if(!(name7==null)&&!(number7==null)){
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("xm", "姓名:"+name7);
					map.put("xh", "号码:"+number7);
					mData.add(map);
				}
				if(!(name8==null)&&!(number8==null)){
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("xm", "姓名:"+name8);
					map.put("xh", "号码:"+number8);
					mData.add(map);
				}
				if(!(name9==null)&&!(number9==null)){
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("xm", "姓名:"+name9);
					map.put("xh", "号码:"+number9);
					mData.add(map);
				}
				if(!(name10==null)&&!(number10==null)){
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("xm", "姓名:"+name10);
					map.put("xh", "号码:"+number10);
					mData.add(map);
				}
				if(!(name11==null)&&!(number11==null)){
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("xm", "姓名:"+name11);
					map.put("xh", "号码:"+number11);
					mData.add(map);
				}
				if(!(name12==null)&&!(number12==null)){
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("xm", "姓名:"+name12);
					map.put("xh", "号码:"+number12);
					mData.add(map);
				}
				if(!(name13==null)&&!(number13==null)){
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("xm", "姓名:"+name13);
					map.put("xh", "号码:"+number13);
					mData.add(map);
				}
				if(!(name14==null)&&!(number14==null)){
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("xm", "姓名:"+name14);
					map.put("xh", "号码:"+number14);
					mData.add(map);
				}
				if(!(name15==null)&&!(number15==null)){
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("xm", "姓名:"+name15);
					map.put("xh", "号码:"+number15);
					mData.add(map);
				}
				// The adapter already wraps mData, so notifying and then setting it refreshes the
				// ListView with the rows just added.
				mAdapter.notifyDataSetChanged();
				list.setAdapter(mAdapter);
				// The listener is attached only in this success branch, so the settings button
				// does nothing until the list has loaded.
				settingsButton.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						intent = new Intent();
						intent.setClass(Bmd.this, Bmdsz.class);
						startActivity(intent);
						// Must follow startActivity so the fade animations apply to this
						// transition.
						overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
					}
				});
				break;
			}
		}
	};
}
