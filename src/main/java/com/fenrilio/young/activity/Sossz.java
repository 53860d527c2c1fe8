/*
 * Lets the user edit up to three SOS phone numbers, prefilled from the rows of Sos.mData, and
 * submit them for the IMEI held in Dw.IMEINumber. On submit, the field texts are copied into
 * numbers on the main thread, and then runnable sends them as a SOAP request on a new thread. The
 * worker reports progress and outcome only by posting codes 0 to 3 to mHandler1. The handler shows
 * or hides the loading panel, shows a toast, and on success opens Sos again.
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
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * sos号码设置界面，预填Sos.mData中的号码
 */
public class Sossz extends BaseActivity {
	/**
	 * Loading panel: hidden in onCreate, shown by handler code 0 and hidden again by codes 1, 2
	 * and 3.
	 */
	private LinearLayout image;
	private EditText[] numberInputs = new EditText[3];
	/**
	 * Holds a copy of the three field texts, taken in the submit click before the worker starts,
	 * so the worker reads plain strings instead of the EditText views.
	 */
	private String[] numbers = new String[3];
	/**
	 * Joined with the method name to form the SOAPAction passed to call.
	 */
	private final String SERVICE_NAMESPACE = "http://tempuri.org/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sossz);
		AppManager.getInstance().addActivity(this);
		image = (LinearLayout) findViewById(R.id.ii);
		image.setVisibility(View.GONE);
		numberInputs[0] = (EditText) findViewById(R.id.EditText01);
		numberInputs[1] = (EditText) findViewById(R.id.EditText02);
		numberInputs[2] = (EditText) findViewById(R.id.EditText03);
		// Sos的每一行是"号码:"加号码
		for (int i = 0; i < Sos.mData.size() && i < numberInputs.length; i++) {
			String number = Sos.mData.get(i).get("xm") + "";
			// Rows carry a three-character label before the number, so "号码:12345" fills the field
			// with "12345"; a value of three characters or fewer leaves that field empty.
			if (number.length() > 3) {
				numberInputs[i].setText(number.substring(3));
			}
		}
		TextView tv_return = (TextView) findViewById(R.id.tv_return);
		tv_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts Sos as a new activity rather than finishing this one.
				startActivity(new Intent(Sossz.this, Sos.class));
			}
		});
		Button submitButton = (Button) findViewById(R.id.button2);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No request is sent without an IMEI; the check trims first, so a value of only
				// spaces also counts as missing.
				if (Dw.IMEINumber == null || Dw.IMEINumber.trim().equals("")) {
					Toast.makeText(Sossz.this, "无IMEI号", Toast.LENGTH_SHORT).show();
				} else {
					// The texts are read here on the main thread, because the worker thread must
					// not touch views.
					for (int i = 0; i < numberInputs.length; i++) {
						numbers[i] = numberInputs[i].getText().toString();
					}
					new Thread(runnable).start();
				}
			}
		});
	}

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Sent before the blocking call so the panel shows while it waits; mHandler1 was
			// created on the main thread, so handleMessage runs there.
			mHandler1.sendEmptyMessage(0);
			String SERVICE_METHOD_NAME = "SOSNumberSet";
			SoapObject soapObject = new SoapObject(SERVICE_NAMESPACE, SERVICE_METHOD_NAME);
			soapObject.addProperty("IMEI", Dw.IMEINumber);
			soapObject.addProperty("Number1", numbers[0]);
			soapObject.addProperty("Number2", numbers[1]);
			soapObject.addProperty("Number3", numbers[2]);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
			envelope.bodyOut = soapObject;
			// Selects the .NET-style serialization that ksoap2 uses for ASMX services.
			envelope.dotNet = true;
			HttpTransportSE ht = new HttpTransportSE("http://dw.jimilbs.net/API/ccsatAPI.asmx");
			try {
				ht.call(SERVICE_NAMESPACE + SERVICE_METHOD_NAME, envelope);
				// The first property of the response body is a JSON string, parsed below.
				String ssd = ((SoapObject) envelope.bodyIn).getProperty(0).toString();
				JSONObject json = null;
				try {
					json = new JSONObject(ssd);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A body that is not JSON gives code 1, like a connection failure; a state of
				// "100" gives 3; any other or missing state gives 2.
				if (json == null) {
					mHandler1.sendEmptyMessage(1);
				} else if ("100".equals(json.optString("state"))) {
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

	private Handler mHandler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 0: 显示加载, 1: 连接失败, 2: 设置失败, 3: 设置成功
			switch (msg.what) {
			case 0:
				image.setVisibility(View.VISIBLE);
				break;
			case 1:
				image.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "连接失败", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				image.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "设置失败", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				image.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "设置成功", Toast.LENGTH_SHORT).show();
				// After success the Sos screen is started again, as the return button does.
				startActivity(new Intent(Sossz.this, Sos.class));
				break;
			}
		}
	};
}
