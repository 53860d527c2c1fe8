/*
 * Edits a fifteen-slot list of name and number pairs and submits it to a SOAP web service.
 * onCreate binds the thirty inputs and pre-fills them from Bmd.mData. Pressing button2 copies
 * every input into the nameN and numberN fields and starts runnable on a new thread. runnable
 * sends Dw.IMEINumber plus all thirty values in one WhiteNameSet call, reads a JSON state code
 * from the reply and posts a message code to mHandler1. mHandler1 runs on the thread that built
 * the activity, toggles the ii layout and shows the toast that matches the code.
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
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class Bmdsz extends BaseActivity {
	/**
	 * Snapshots of the name inputs, written on the UI thread by the button2 handler and read by
	 * runnable on the worker thread; they stay null until the first press.
	 */
	String name1 = null;
	String name2 = null;
	String name3 = null;
	String name4 = null;
	String name5 = null;
	String name6 = null;
	String name7 = null;
	String name8 = null;
	String name9 = null;
	String name10 = null;
	String name11 = null;
	String name12 =null;
	String name13 = null;
	String name14 = null;
	String name15 = null;

	/**
	 * Snapshots of the number inputs, filled and read the same way as the nameN fields; numberN
	 * pairs with nameN by index.
	 */
	String number1 = null;
	String number2 = null;
	String number3 = null;
	String number4 = null;
	String number5 = null;
	String number6 = null;
	String number7 = null;
	String number8 = null;
	String number9 = null;
	String number10 = null;
	String number11 = null;
	String number12 =null;
	String number13 = null;
	String number14 = null;
	String number15 = null;
	Button login;
	Button register;
	private Intent intent;
	EditText username;
	private EditText numberInput1;
	private EditText numberInput2;
	private EditText numberInput3;
	private EditText numberInput4;
	private EditText numberInput5;
	private EditText numberInput6;
	private EditText numberInput7;
	private EditText numberInput8;
	private EditText numberInput9;
	private EditText numberInput10;
	private EditText numberInput11;
	private EditText numberInput12;
	private EditText numberInput13;
	private EditText numberInput14;
	private EditText numberInput15;

	private EditText nameInput1;
	private EditText nameInput2;
	private EditText nameInput3;
	private EditText nameInput4;
	private EditText nameInput5;
	private EditText nameInput6;
	private EditText nameInput7;
	private EditText nameInput8;
	private EditText nameInput9;
	private EditText nameInput10;
	private EditText nameInput11;
	private EditText nameInput12;
	private EditText nameInput13;
	private EditText nameInput14;
	private EditText nameInput15;
	EditText password;
	/**
	 * Layout ii, hidden at start, shown by message 0 when a request begins and hidden again by
	 * every other message code.
	 */
	private LinearLayout image;

	/**
	 * Used as the request namespace and also prefixed to the method name to form the SOAP action
	 * passed to call.
	 */
	private final String SERVICE_NAMESPACE = "http://tempuri.org/";

	/**
	 * setEditTextContent must run after all thirty findViewById calls, because it writes into the
	 * input fields and would hit null references otherwise.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bmdsz);
		AppManager.getInstance().addActivity(this);
		image=(LinearLayout)findViewById(R.id.ii);
		// Stays hidden until runnable posts message 0.
		image.setVisibility(View.GONE);
		nameInput1 = (EditText) findViewById(R.id.editText1);
		nameInput2 = (EditText) findViewById(R.id.editText2);
		nameInput3 = (EditText) findViewById(R.id.editText3);
		nameInput4 = (EditText) findViewById(R.id.editText4);
		nameInput5 = (EditText) findViewById(R.id.editText5);
		nameInput6 = (EditText) findViewById(R.id.editText6);
		nameInput7 = (EditText) findViewById(R.id.editText7);
		nameInput8 = (EditText) findViewById(R.id.editText8);
		nameInput9 = (EditText) findViewById(R.id.editText9);
		nameInput10 = (EditText) findViewById(R.id.editText10);
		nameInput11 = (EditText) findViewById(R.id.editText11);
		nameInput12 = (EditText) findViewById(R.id.editText12);
		nameInput13 = (EditText) findViewById(R.id.editText13);
		nameInput14 = (EditText) findViewById(R.id.editText14);
		nameInput15 = (EditText) findViewById(R.id.editText15);
		// Ids EditText01 to EditText15 hold the numbers and editText1 to editText15 hold the
		// names; both sets pair by their trailing index.
		numberInput1 =(EditText)findViewById(R.id.EditText01);
		numberInput2 =(EditText)findViewById(R.id.EditText02);
		numberInput3 =(EditText)findViewById(R.id.EditText03);
		numberInput4 =(EditText)findViewById(R.id.EditText04);
		numberInput5 =(EditText)findViewById(R.id.EditText05);
		numberInput6 =(EditText)findViewById(R.id.EditText06);
		numberInput7 =(EditText)findViewById(R.id.EditText07);
		numberInput8 =(EditText)findViewById(R.id.EditText08);
		numberInput9 =(EditText)findViewById(R.id.EditText09);
		numberInput10 =(EditText)findViewById(R.id.EditText10);
		numberInput11 =(EditText)findViewById(R.id.EditText11);
		numberInput12 =(EditText)findViewById(R.id.EditText12);
		numberInput13 =(EditText)findViewById(R.id.EditText13);
		numberInput14 =(EditText)findViewById(R.id.EditText14);
		numberInput15 =(EditText)findViewById(R.id.EditText15);
		setEditTextContent();
		TextView tv_return = (TextView) findViewById(R.id.tv_return);
		tv_return.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Opens Bmd with a new Intent; this activity is not finished here, so it stays on
				// the back stack.
				startActivity(new Intent(Bmdsz.this, Bmd.class));
			}

		});

		Button register = (Button) findViewById(R.id.button2);

		register.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Text is read here on the UI thread, where views may be touched, and handed to
				// the worker only through these fields.
				number1 = numberInput1.getText().toString();
				number2 = numberInput2.getText().toString();
				number3 = numberInput3.getText().toString();
				number4 = numberInput4.getText().toString();
				number5 = numberInput5.getText().toString();
				number6 = numberInput6.getText().toString();
				number7 = numberInput7.getText().toString();
				number8 = numberInput8.getText().toString();
				number9 = numberInput9.getText().toString();
				number10 = numberInput10.getText().toString();
				number11 = numberInput11.getText().toString();
				number12 = numberInput12.getText().toString();
				number13 = numberInput13.getText().toString();
				number14= numberInput14.getText().toString();
				number15 = numberInput15.getText().toString();

				name1 = nameInput1.getText().toString();
				name2 = nameInput2.getText().toString();
				name3 = nameInput3.getText().toString();
				name4 = nameInput4.getText().toString();
				name5 = nameInput5.getText().toString();
				name6 = nameInput6.getText().toString();
				name7 = nameInput7.getText().toString();
				name8 = nameInput8.getText().toString();
				name9 = nameInput9.getText().toString();
				name10 = nameInput10.getText().toString();
				name11 = nameInput11.getText().toString();
				name12 = nameInput12.getText().toString();
				name13 = nameInput13.getText().toString();
				name14 = nameInput14.getText().toString();
				name15= nameInput15.getText().toString();
				// Thread.start comes after all thirty assignments, so the new thread sees the
				// values just read.
				new Thread(runnable).start();
			}

		});


	}

	/**
	 * Builds one WhiteNameSet request, performs the blocking SOAP call and turns the outcome into
	 * a message code for mHandler1; it runs off the main thread.
	 */
	Runnable runnable = new Runnable() {

		public void run() {
			// Message 0 shows the ii layout before the blocking network call starts.
			mHandler1.sendEmptyMessage(0);
			System.out.println("asasasaa11");
			final String LOGIN_METHOD_NAME = "WhiteNameSet";
			SoapObject request = new SoapObject(SERVICE_NAMESPACE,LOGIN_METHOD_NAME);
			// The service matches properties by these names: IMEI, then Name1 to Name15, then
			// Number1 to Number15, written to the body in this order.
			request.addProperty("IMEI", Dw.IMEINumber);
			request.addProperty("Name1",name1);
			request.addProperty("Name2",name2);
			request.addProperty("Name3",name3);
			request.addProperty("Name4",name4);
			request.addProperty("Name5",name5);
			request.addProperty("Name6",name6);
			request.addProperty("Name7",name7);
			request.addProperty("Name8",name8);
			request.addProperty("Name9",name9);
			request.addProperty("Name10",name10);
			request.addProperty("Name11",name11);
			request.addProperty("Name12",name12);
			request.addProperty("Name13",name13);
			request.addProperty("Name14",name14);
			request.addProperty("Name15",name15);
			request.addProperty("Number1",number1);
			request.addProperty("Number2",number2);
			request.addProperty("Number3",number3);
			request.addProperty("Number4",number4);
			request.addProperty("Number5",number5);
			request.addProperty("Number6",number6);
			request.addProperty("Number7",number7);
			request.addProperty("Number8",number8);
			request.addProperty("Number9",number9);
			request.addProperty("Number10",number10);
			request.addProperty("Number11",number11);
			request.addProperty("Number12",number12);
			request.addProperty("Number13",number13);
			request.addProperty("Number14",number14);
			request.addProperty("Number15",number15);



			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			// With dotNet set, ksoap2 writes the body in the namespace-qualified form that ASP.NET
			// asmx services expect.
			envelope.dotNet = true;
			// call blocks this thread until a reply arrives or the transport throws one of the
			// exceptions caught below.
			HttpTransportSE ht = new HttpTransportSE("http://dw.jimilbs.net/API/ccsatAPI.asmx");
			try {
				ht.call(SERVICE_NAMESPACE + LOGIN_METHOD_NAME, envelope);
				JSONObject json = null;
				try {
					// The first property of the response body is parsed as JSON text; a
					// JSONException leaves json null, which is handled like a connection failure
					// below.
					json = new JSONObject(((SoapObject) envelope.bodyIn).getProperty(0).toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// optString returns an empty string, not null, when state is absent, so such a
				// reply reaches the final else and posts message 6.
				String state = json == null ? null : json.optString("state");
				// Example: a reply whose state is "2001" posts 2 (showToast1), "100" posts 3
				// (showToast2), "2006" posts 4 and "1004" posts 5.
				if (state == null) {
					mHandler1.sendEmptyMessage(1);
				} else if (state.equals("100")) {
					mHandler1.sendEmptyMessage(3);
				} else if (state.equals("2001")) {
					mHandler1.sendEmptyMessage(2);
				} else if (state.equals("2006")) {
					mHandler1.sendEmptyMessage(4);
				} else if (state.equals("1004")) {
					mHandler1.sendEmptyMessage(5);
				} else {
					mHandler1.sendEmptyMessage(6);
				}
			} catch (SoapFault e) {
				// A SOAP fault, an I/O failure or malformed XML each post message 1, which hides
				// ii and shows the connection-failure toast.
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
	 * Built in a field initializer, so the no-argument Handler binds to the looper of the thread
	 * constructing the activity, the main thread; this lets runnable's messages touch views.
	 */
	private Handler mHandler1 = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Code 0 only shows the layout; every other code hides it and shows one toast.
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
				showToast2();
				image.setVisibility(View.GONE);
				break;
			case 4:
				showToast3();
				image.setVisibility(View.GONE);
				break;
			case 5:
				showToast4();
				image.setVisibility(View.GONE);
				break;
			case 6:
				showToast5();
				image.setVisibility(View.GONE);
				break;

			}
		}
	};
	
	/**
	 * 设置editText 的值
	 */
	private void setEditTextContent() {
		// Reads the shared list in Bmd.mData; it must hold at least fifteen maps, since indices 0
		// to 14 are read with no size check and a shorter list throws IndexOutOfBoundsException.
		ArrayList<Map<String, Object>> list=Bmd.mData;
		//-----------1----------------------------------
		String name1=list.get(0).get("xm")+"";
		String number1=list.get(0).get("xh")+"";
		// Concatenating with "" always yields a non-null String, so only the length test filters
		// here. substring(3) drops the first three characters: "abc123" shows as "123", and a
		// non-empty value shorter than three characters throws StringIndexOutOfBoundsException.
		if(name1!=null && name1.length()!=0){
			nameInput1.setText(name1.substring(3));
		}
		if(number1!=null && number1.length()!=0){
			numberInput1.setText(number1.substring(3));
		}
		
		//-----------2----------------------------------
		String name2=list.get(1).get("xm")+"";
		String number2=list.get(1).get("xh")+"";
		// Slots 2 to 15 repeat the same steps for list indices 1 to 14, writing into the matching
		// nameInputN and numberInputN.
		if(name2!=null && name2.length()!=0){
			nameInput2.setText(name2.substring(3));
		}
		if(number2!=null && number2.length()!=0){
			numberInput2.setText(number2.substring(3));
		}
		
		//-----------3----------------------------------
		String name3=list.get(2).get("xm")+"";
		String number3=list.get(2).get("xh")+"";
		if(name3!=null && name3.length()!=0){
			nameInput3.setText(name3.substring(3));
		}
		if(number3!=null && number3.length()!=0){
			numberInput3.setText(number3.substring(3));
		}
		
		//-----------4----------------------------------
		String name4=list.get(3).get("xm")+"";
		String number4=list.get(3).get("xh")+"";
		if(name4!=null && name4.length()!=0){
			nameInput4.setText(name4.substring(3));
		}
		if(number4!=null && number4.length()!=0){
			numberInput4.setText(number4.substring(3));
		}
		
		//-----------5----------------------------------
		String name5=list.get(4).get("xm")+"";
		String number5=list.get(4).get("xh")+"";
		if(name5!=null && name5.length()!=0){
			nameInput5.setText(name5.substring(3));
		}
		if(number5!=null && number5.length()!=0){
			numberInput5.setText(number5.substring(3));
		}
		
		//-----------6----------------------------------
		String name6=list.get(5).get("xm")+"";
		String number6=list.get(5).get("xh")+"";
		if(name6!=null && name6.length()!=0){
			nameInput6.setText(name6.substring(3));
		}
		if(number6!=null && number6.length()!=0){
			numberInput6.setText(number6.substring(3));
		}
		
		//-----------7----------------------------------
		String name7=list.get(6).get("xm")+"";
		String number7=list.get(6).get("xh")+"";
		if(name7!=null && name7.length()!=0){
			nameInput7.setText(name7.substring(3));
		}
		if(number7!=null && number7.length()!=0){
			numberInput7.setText(number7.substring(3));
		}
		
		//-----------8----------------------------------
		String name8=list.get(7).get("xm")+"";
		String number8=list.get(7).get("xh")+"";
		if(name8!=null && name8.length()!=0){
			nameInput8.setText(name8.substring(3));
		}
		if(number8!=null && number8.length()!=0){
			numberInput8.setText(number8.substring(3));
		}
		
		//-----------9----------------------------------
		String name9=list.get(8).get("xm")+"";
		String number9=list.get(8).get("xh")+"";
		if(name9!=null && name9.length()!=0){
			nameInput9.setText(name9.substring(3));
		}
		if(number9!=null && number9.length()!=0){
			numberInput9.setText(number9.substring(3));
		}
		
		//-----------10----------------------------------
		String name10=list.get(9).get("xm")+"";
		String number10=list.get(9).get("xh")+"";
		if(name10!=null && name10.length()!=0){
			nameInput10.setText(name10.substring(3));
		}
		if(number10!=null && number10.length()!=0){
			numberInput10.setText(number10.substring(3));
		}
		
		//-----------11----------------------------------
		String name11=list.get(10).get("xm")+"";
		String number11=list.get(10).get("xh")+"";
		if(name11!=null && name11.length()!=0){
			nameInput11.setText(name11.substring(3));
		}
		if(number11!=null && number11.length()!=0){
			numberInput11.setText(number11.substring(3));
		}
		
		//-----------12----------------------------------
		String name12=list.get(11).get("xm")+"";
		String number12=list.get(11).get("xh")+"";
		if(name12!=null && name12.length()!=0){
			nameInput12.setText(name12.substring(3));
		}
		if(number12!=null && number12.length()!=0){
			numberInput12.setText(number12.substring(3));
		}
		
		//-----------13----------------------------------
		String name13=list.get(12).get("xm")+"";
		String number13=list.get(12).get("xh")+"";
		if(name13!=null && name13.length()!=0){
			nameInput13.setText(name13.substring(3));
		}
		if(number13!=null && number13.length()!=0){
			numberInput13.setText(number13.substring(3));
		}
		
		//-----------14----------------------------------
		String name14=list.get(13).get("xm")+"";
		String number14=list.get(13).get("xh")+"";
		if(name14!=null && name14.length()!=0){
			nameInput14.setText(name14.substring(3));
		}
		if(number14!=null && number14.length()!=0){
			numberInput14.setText(number14.substring(3));
		}
		
		//-----------15----------------------------------
		String name15=list.get(14).get("xm")+"";
		String number15=list.get(14).get("xh")+"";
		if(name15!=null && name15.length()!=0){
			nameInput15.setText(name15.substring(3));
		}
		if(number15!=null && number15.length()!=0){
			numberInput15.setText(number15.substring(3));
		}
	}

	/**
	 * Toast helpers are called only from mHandler1 on the main thread, each showing a fixed short
	 * message with the application context: showToast for code 1, showToast1 for 2, showToast2 for
	 * 3.
	 */
	public void showToast() {
		Toast.makeText(getApplicationContext(), "连接失败", Toast.LENGTH_SHORT).show();
	}

	public void showToast1() {
		Toast.makeText(getApplicationContext(), "设置错误", Toast.LENGTH_SHORT).show();
	}

	public void showToast2() {
		Toast.makeText(getApplicationContext(), "设置成功", Toast.LENGTH_SHORT).show();
	}
	/**
	 * showToast3 serves code 4 (state "2006") and showToast4 serves code 5 (state "1004").
	 */
	public void showToast3() {
		Toast.makeText(getApplicationContext(), "设备不在线", Toast.LENGTH_SHORT).show();
	}
	public void showToast4() {
		Toast.makeText(getApplicationContext(), "IMEI号不存在", Toast.LENGTH_SHORT).show();
	}
	/**
	 * Serves code 6, reached for any state other than 100, 2001, 2006 and 1004, including an empty
	 * state.
	 */
	public void showToast5() {
		Toast.makeText(getApplicationContext(), "设置不成功", Toast.LENGTH_SHORT).show();
	}
}
