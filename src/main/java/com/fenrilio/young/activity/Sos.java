/*
 * Lists the SOS numbers stored for the device identified by Dw.IMEINumber. onCreate starts
 * fetchRunnable on a worker thread, which calls a SOAP web service and reads a JSON object from
 * the first response property. It reports to mHandler1 by message code: 0 shows the loading view,
 * 1 means a connection or parse failure, 2 means a state other than "100", and 3 means phone1 to
 * phone3 are filled. Case 3 turns each non-null number into a list row and only then gives the
 * button its listener for opening Sossz.
 */
package com.fenrilio.young.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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

/***
 * sos界面
 * 
 */
public class Sos extends BaseActivity {
	private MenuHelper menuHelper;
	private TopReturn topReturn;
	private Button sossButton;
	private Intent intent;
	private LinearLayout image;
	private ListView list;
	private SimpleAdapter mAdapter;
	/**
	 * Static, so the list outlives this activity instance.
	 */
	public static ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	/**
	 * The three phone fields are set on the worker thread before message 3 is sent, so case 3 in
	 * mHandler1 reads the values just fetched.
	 */
	private String phone1 = null;
	private String phone2 = null;
	private String phone3 = null;
	private final String SERVICE_NAMESPACE = "http://tempuri.org/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sos);
		AppManager.getInstance().addActivity(this);
		menuHelper = new MenuHelper(this);
		menuHelper.initMenu();
		menuHelper.selectMenuNoAnimation(2);
		topReturn = new TopReturn(this, 4);
		topReturn.initTopReturn();
		sossButton = (Button) findViewById(R.id.button2);
		image = (LinearLayout) findViewById(R.id.ii);
		image.setVisibility(View.GONE);
		list = (ListView) findViewById(R.id.listView1);
		// Cleared on each create so that numbers from an earlier visit are not listed twice.
		mData.clear();
		// Each map's "xm" value fills text1 of the two-line row layout.
		mAdapter = new SimpleAdapter(this, mData,
				android.R.layout.two_line_list_item, new String[] { "xm" },
				new int[] { android.R.id.text1 });
		// A missing or blank IMEI shows a toast and makes no request, which leaves the button
		// without a listener.
		if (Dw.IMEINumber == null || Dw.IMEINumber.trim().equals("")) {
			Toast.makeText(this, "无IMEI号", Toast.LENGTH_SHORT).show();
		} else {
			new Thread(fetchRunnable).start();
		}
	}

	/**
	 * 获取sos号码：SOSNumberGet 返回 Number1..Number3（未设置为空）
	 */
	Runnable fetchRunnable = new Runnable() {
		@Override
		public void run() {
			// Message 0 shows the loading view before the blocking SOAP call.
			mHandler1.sendEmptyMessage(0);
			SoapObject request = new SoapObject(SERVICE_NAMESPACE, "SOSNumberGet");
			request.addProperty("IMEI", Dw.IMEINumber);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			// The dotNet flag makes ksoap2 format the request the way a .NET service expects.
			envelope.dotNet = true;
			HttpTransportSE ht = new HttpTransportSE("http://dw.jimilbs.net/API/ccsatAPI.asmx");
			try {
				ht.call(SERVICE_NAMESPACE + "SOSNumberGet", envelope);
				JSONObject json = null;
				try {
					// A JSONException here leaves json null, which is then reported as message 1,
					// the same as a connection failure.
					json = new JSONObject(((SoapObject) envelope.bodyIn).getProperty(0).toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Only a state of "100" leads to reading the numbers; any other state sends
				// message 2.
				if (json == null) {
					mHandler1.sendEmptyMessage(1);
				} else if ("100".equals(json.optString("state"))) {
					// An empty string, which optString also returns for a missing key, becomes
					// null, so that slot adds no row in case 3.
					phone1 = json.optString("Number1").length() == 0 ? null : json.optString("Number1");
					phone2 = json.optString("Number2").length() == 0 ? null : json.optString("Number2");
					phone3 = json.optString("Number3").length() == 0 ? null : json.optString("Number3");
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

	@SuppressLint("HandlerLeak")
	private Handler mHandler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {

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
				if (null != phone1) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("xm", "号码:" + phone1);
					mData.add(map);
				}
				if (null != phone2) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("xm", "号码:" + phone2);
					mData.add(map);
				}
				if (null != phone3) {

					Map<String, Object> map = new HashMap<String, Object>();
					map.put("xm", "号码:" + phone3);
					mData.add(map);
				}

				mAdapter.notifyDataSetChanged();
				list.setAdapter(mAdapter);

				// The SOS button gets its listener only here, so it does nothing until a fetch
				// returns state "100".
				sossButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						intent = new Intent();
						intent.setClass(Sos.this, Sossz.class);
						startActivity(intent);
						overridePendingTransition(R.anim.alpha_in,
								R.anim.alpha_out);
					}
				});
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Shown for message 1, a failed call or unreadable JSON.
	 */
	public void showToast() {
		Toast.makeText(getApplicationContext(), "连接失败", Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Shown for message 2, a reply whose state is not "100".
	 */
	public void showToast1() {
		Toast.makeText(getApplicationContext(), "获取失败", Toast.LENGTH_SHORT)
				.show();
	}

}
