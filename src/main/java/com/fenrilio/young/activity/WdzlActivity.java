/*
 * Displays the stored profile of one child picked from a spinner. onCreate fills the spinner from
 * the child names and user ids that Tool returns, and matches them by index. Each selection stores
 * the chosen id in selectedStudentId and starts a GetData thread. That thread sends a request map
 * through TCPNewSendAndReceive, parses the XML reply with analysisMyData and posts the list to
 * getBindingHandler, which writes the first record into the nine TextViews on the main thread. The
 * image layout is shown when a request starts and hidden again once its reply is handled.
 */
package com.fenrilio.young.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrilio.young.R;
import com.fenrilio.young.analysis.MyInfoAnalytical;
import com.fenrilio.young.network.TCPNewSendAndReceive;
import com.fenrilio.young.tool.BaseActivity;
import com.fenrilio.young.tool.MenuHelper;
import com.fenrilio.young.tool.Tool;
import com.fenrilio.young.tool.TopReturn;

import java.io.StringReader;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class WdzlActivity extends BaseActivity{
			
	private MenuHelper menuHelper;
	private TopReturn topReturn;

	private TextView name;//姓名
	private TextView grade;//年级
	private TextView className;//班级
	private TextView gender;//性别
	private TextView idNumber;//身份证号
	private TextView rfidCard;//RFID卡号
	private TextView homeAddress;//家庭地址
	private TextView fatherContact;//父亲联系电话
	private TextView motherContact;//母亲联系电话
	
	/**
	 * Made visible in onItemSelected and hidden in each of the handler's three result branches, so
	 * it shows between a selection and the handling of its reply.
	 */
	private LinearLayout image;
	private Context ctx = null;
	/**
	 * Written on the main thread by the spinner listener and read by the GetData worker when it
	 * builds its request; it stays null until the first selection.
	 */
	private String selectedStudentId = null;
	/**
	 * Parallel to childrenUserName: the id at index i belongs to the child named at index i.
	 */
	private List<String> userID;//用户id集合
	private List<String> childrenUserName;//童鞋姓名
	private Spinner mSpinner;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wd1);
		
		AppManager.getInstance().addActivity(this);
		
		menuHelper = new MenuHelper(this);
		menuHelper.initMenu();
		menuHelper.selectMenuNoAnimation(3);
		topReturn = new TopReturn(this, 3);
		topReturn.initTopReturn();
		
		ctx = this;
		name = (TextView) findViewById(R.id.TextView14);
		grade = (TextView) findViewById(R.id.TextView12);
		className = (TextView) findViewById(R.id.TextView10);
		gender = (TextView) findViewById(R.id.TextView08);
		idNumber = (TextView) findViewById(R.id.TextView06);
		rfidCard = (TextView) findViewById(R.id.TextView03);
		homeAddress = (TextView) findViewById(R.id.TextView01);
		fatherContact = (TextView) findViewById(R.id.TextView04);
		motherContact = (TextView) findViewById(R.id.TextView16);
		
		image = (LinearLayout) findViewById(R.id.ii);
		image.setVisibility(View.GONE);
		
		childrenUserName = Tool.getChildrenUserName(ctx);
		userID = Tool.getUserID(ctx);
		// With no stored child names the spinner gets no adapter or listener, so no request is
		// sent and the profile fields keep their inflated text.
		if(childrenUserName != null && childrenUserName.size() > 0)
		{
			String [] str = new String[childrenUserName.size()];
			for(int i=0;i<childrenUserName.size();i++)
			{
				str[i] = childrenUserName.get(i);
			}
			// Sized by the name count and filled from userID by the same index, so spinner
			// position pos maps to as[pos]; userID must hold no more entries than
			// childrenUserName.
			final String [] as = new String[childrenUserName.size()];
			for(int i=0; i<userID.size(); i++)
			{
				as[i] = userID.get(i);
			}
			mSpinner = (Spinner)findViewById(R.id.Spinner2);  
	        ArrayAdapter<?> aadapter = new  ArrayAdapter<Object>(ctx, R.layout.list_spinner_home, R.id.tv_home_spinner, str);

			mSpinner.setAdapter(aadapter);
			// A Spinner reports its initial selection after layout, so the first child's profile
			// loads without user action.
			mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

				@Override
				public void onItemSelected(AdapterView<?> parent,
						View view, int pos, long id) {
					// For example, picking the second name gives pos 1 and sends the id at userID
					// index 1.
					selectedStudentId = as[pos];
					// A new worker per selection keeps the socket call off the main thread; each
					// worker reads selectedStudentId at the moment it runs.
					new Thread(new GetData()).start();
					image.setVisibility(View.VISIBLE);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
				
			});
		}
		
	}
	
   //解析从服务器获取的把数据封装到list集合中
    private List<HashMap<String, Object>> analysisMyData(String xml)
    {
   	 	// Returns null when creating the parser or parsing throws, which the handler reports as a
   	 	// connection failure; otherwise it returns the list MyInfoAnalytical collected, read below
   	 	// by keys such as xm and nj.
   	 	SAXParserFactory factory = SAXParserFactory.newInstance();
		MyInfoAnalytical dh = new MyInfoAnalytical();
		try{
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			reader.setContentHandler(dh);
			
			reader.parse(new InputSource(new StringReader(xml)));
		}catch(Exception e)
		{
			System.out.println("解析数据错误："+e.getMessage());
			
			return null;
		}
		
		return dh.getResult();
    }
	
	/**
	 * The no-argument constructor binds this handler to the looper of the thread that builds the
	 * activity, the main thread, so handleMessage may touch the views.
	 */
	Handler getBindingHandler = new Handler(){

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			try{
				List<HashMap<String, Object>> mList = (List<HashMap<String, Object>>) msg.obj;
				// All fields are cleared first, so a previous child's values never remain when the
				// new reply is null, empty or fails part way.
				name.setText("");
				grade.setText("");
				className.setText("");
				gender.setText("");
				idNumber.setText("");
				rfidCard.setText("");
				homeAddress.setText("");
				fatherContact.setText("");
				motherContact.setText("");
				// A null list means the request or XML parsing failed; an empty list means a reply
				// with no records.
				if(mList == null)
				{
					image.setVisibility(View.GONE);
					Toast.makeText(ctx, "连接失败", Toast.LENGTH_SHORT).show();
				}
				else if(mList.size() == 0)
				{
					image.setVisibility(View.GONE);
					Toast.makeText(ctx, "无数据", Toast.LENGTH_SHORT).show();
				}
				else
				{
					image.setVisibility(View.GONE);
					// Only the first record is displayed; any further records are ignored.
					HashMap<String, Object> hashMap = mList.get(0);
					name.setText("");
					if(hashMap.get("xm")!= null)
					{
						// The first five values are cast to CharSequence, so a value of another
						// type throws ClassCastException, caught below, leaving this field and the
						// later ones blank.
						name.setText((CharSequence) hashMap.get("xm"));
					}
					grade.setText("");
					if(hashMap.get("nj")!= null)
					{
						grade.setText((CharSequence) hashMap.get("nj"));
					}
					className.setText("");
					if(hashMap.get("bj")!= null)
					{
						className.setText((CharSequence) hashMap.get("bj"));
					}
					gender.setText("");
					if(hashMap.get("xb")!= null)
					{
						gender.setText((CharSequence) hashMap.get("xb"));
					}
					idNumber.setText("");
					if(hashMap.get("sfzh")!= null)
					{
						idNumber.setText((CharSequence) hashMap.get("sfzh"));
					}
					rfidCard.setText("");
					if(hashMap.get("RFIDkh")!= null)
					{
						// The last four fields go through toString().trim(), so any value type
						// works and surrounding whitespace is dropped; a value ending in a newline
						// shows without it.
						rfidCard.setText(hashMap.get("RFIDkh").toString().trim());
					}
					homeAddress.setText("");
					if(hashMap.get("jtdz")!= null)
					{
						homeAddress.setText(hashMap.get("jtdz").toString().trim());
					}
					fatherContact.setText("");
					if(hashMap.get("fqlxfs")!= null)
					{
						fatherContact.setText(hashMap.get("fqlxfs").toString().trim());
					}
					motherContact.setText("");
					if(hashMap.get("mqlxfs")!= null)
					{
						motherContact.setText(hashMap.get("mqlxfs").toString().trim());
					}
				}
			}catch(Exception e)
			{
				// Any exception here only prints its trace: fields already set keep their text and
				// the rest stay empty.
				e.printStackTrace();
			}
		}
		
	};
	class GetData implements Runnable
    { 
    	@Override
        public void run() 
    	{
			// The message is obtained before the try and sent after it, so a failure still reaches
			// the handler as a null list.
			Message msg = getBindingHandler.obtainMessage();
    		try{
				
    			// The request carries mk set to 3, xsid set to the selected student id and bs
    			// taken from AppManager.getDate().
    			HashMap<String, String> xxdm = new HashMap<String, String>();
    			xxdm.put("mk", "3");
    			xxdm.put("xsid", selectedStudentId);
    			xxdm.put("bs", AppManager.getDate());
    			
    			String result = null;
    			try {
					result = TCPNewSendAndReceive.SendAndReceive(xxdm);
				} catch (Exception e) {
					// A send or receive failure becomes null, which the handler shows as the
					// connection-failure toast.
					result = null;
					e.printStackTrace();
				}
    			if(result != null)
    			{
					// analysisMyData also yields null here when the reply cannot be parsed as XML.
					msg.obj = analysisMyData(result);
    			}
    			else
    			{
    				msg.obj = null;
    			}
    			
    			
        	}catch(Exception e)
        	{
        		msg.obj = null;
        		e.printStackTrace();
        	}
    		// Delivers the result to handleMessage on the handler's thread, the only place the
    		// views are updated.
    		msg.sendToTarget();
    	}
    }
}
