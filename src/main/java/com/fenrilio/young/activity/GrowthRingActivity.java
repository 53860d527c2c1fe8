/*
 * Lists growth-ring or school-style entries for the child picked in a spinner and opens the detail
 * screen for a tapped entry. Picking a child starts a GrowthRing thread that sends a request over
 * TCP, parses the XML reply with SAX in analysisBindingData, and posts the list to mHandler on the
 * main thread. The handler sorts the entries, swaps them into mList and shows either the list or a
 * no-message image. The "choice" extra, read in onCreate before initView and initData, decides the
 * title, the request's module code, the highlighted menu and the menu index sent back on return.
 */
package com.fenrilio.young.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrilio.young.R;
import com.fenrilio.young.analysis.GrowthRingInfoAnalytical;
import com.fenrilio.young.model.ContentInfo;
import com.fenrilio.young.model.GrowthRingInfo;
import com.fenrilio.young.network.TCPNewSendAndReceive;
import com.fenrilio.young.tool.BaseActivity;
import com.fenrilio.young.tool.MenuHelper;
import com.fenrilio.young.tool.Tool;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class GrowthRingActivity extends BaseActivity implements View.OnClickListener {

	private Context ctx;
	private Spinner spinner_user_name;
	private ListView lv_growth_ring;
	private ImageView iv_no_message;
	/**
	 * The handler replaces this field wholesale; the adapter reads the field on every call, so it
	 * always sees the latest list.
	 */
	private List<GrowthRingInfo> mList = new ArrayList<GrowthRingInfo>();
	private GrowthRingAdapter mAdapter = new GrowthRingAdapter();
	/**
	 * Parallel lists: spinner position i shows childrenUserName[i] and requests data for
	 * userID[i].
	 */
	private List<String> childrenUserName, userID;
	private TextView tv_title, tv_return;
	/**
	 * Precondition: the starting intent must carry "choice", since every branch calls equals on
	 * it; "SchoolStyle" selects school mode and any other value means growth-ring mode.
	 */
	private String choice = null;
	/**
	 * Makes the first non-empty result attach the adapter with setAdapter instead of only calling
	 * notifyDataSetChanged.
	 */
	private boolean isFirst = true;
	private MenuHelper menuHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_growth_ring);
		AppManager.getInstance().addActivity(this);
		Intent intent = getIntent();
		// Read before initView, which already branches on it for the title.
		choice = intent.getStringExtra("choice");
		menuHelper = new MenuHelper(this);
		menuHelper.initMenu();
		// Menu index 0 stands for school mode and 1 for growth-ring mode, the same indices sent as
		// EXTRA_CURRENT_MENU_ID on return.
		menuHelper.selectMenuNoAnimation(0);
		if (choice.equals("SchoolStyle")) {
			menuHelper.selectMenuNoAnimation(0);
		} else {
			menuHelper.selectMenuNoAnimation(1);
		}
		ctx = this;

		// initView must run first because initData wires listeners onto the views it finds.
		initView();
		initData();
	}

	private void initData() {
		childrenUserName = Tool.getChildrenUserName(ctx);	
		userID = Tool.getUserID(ctx);
		
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(ctx,R.layout.list_spinner_home , R.id.tv_home_spinner , childrenUserName);
		spinner_user_name.setAdapter(arrayAdapter);
		// A Spinner reports its initial selection once an adapter is set, so the first child's
		// entries load without a tap.
		spinner_user_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Toast.makeText(ctx, childrenUserName.get(position),
						Toast.LENGTH_SHORT).show();
				// Networking runs off the main thread; the result comes back only through
				// mHandler.
				new Thread(new GrowthRing(userID.get(position))).start();

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		lv_growth_ring.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 配置intent
				Intent intent = new Intent(ctx,
						GrowthRingDetailedActivity.class);
				GrowthRingInfo mInfo = mList.get(position);
				intent.putExtra("choice", choice);
				// The cast requires the entry to be Serializable; the detail screen reads it back
				// under "Info".
				intent.putExtra("Info", (Serializable) mList.get(position));
				startActivity(intent);
			}
		});
	}

	private void initView() {
		spinner_user_name = (Spinner) findViewById(R.id.spinner_user_name);
		lv_growth_ring = (ListView) findViewById(R.id.lv_growth_ring);
		iv_no_message = (ImageView) findViewById(R.id.iv_no_message);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_return = (TextView) findViewById(R.id.tv_return);
		tv_return.setOnClickListener(this);
		
		if (choice.equals("SchoolStyle")) {
			tv_title.setText("学校风采");
		}
	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_return:
			// Return starts the main screen with the menu index matching the current mode instead
			// of finishing this one.
			Intent mIntent = new Intent(ctx,MainStartActivity.class);
			if (choice.equals("SchoolStyle")) {
				mIntent.putExtra("EXTRA_CURRENT_MENU_ID", 0);
			}else{

				mIntent.putExtra("EXTRA_CURRENT_MENU_ID", 1);
			}
			startActivity(mIntent);
			break;
		default:
			break;
		}
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 reacts only to the first event of a held key, and returning true
		// stops the default back handling from finishing the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			Intent mIntent = new Intent(ctx,MainStartActivity.class);
			if (choice.equals("SchoolStyle")) {
				mIntent.putExtra("EXTRA_CURRENT_MENU_ID", 0);
			}else{
				mIntent.putExtra("EXTRA_CURRENT_MENU_ID", 1);
			}
			startActivity(mIntent);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	class GrowthRingAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				if (convertView == null) {
					convertView = LayoutInflater.from(ctx).inflate(
							R.layout.item_growth_ring, null);
				}
				// The row icon is chosen from the entry's content pieces; the text fields come
				// straight from the entry.
				GrowthRingInfo mInfo = mList.get(position);
				ImageView iv_icon = (ImageView) convertView
						.findViewById(R.id.iv_icon);
				TextView tv_title2 = (TextView) convertView
						.findViewById(R.id.tv_title2);
				TextView tv_synopsis1 = (TextView) convertView
						.findViewById(R.id.tv_synopsis1);
				TextView tv_author1 = (TextView) convertView
						.findViewById(R.id.tv_author1);
				TextView tv_date1 = (TextView) convertView
						.findViewById(R.id.tv_date1);

				List<ContentInfo> contentList = mInfo.getContentList();

				tv_title2.setText(mInfo.getBt());
				tv_author1.setText(mInfo.getAuthor());
				tv_date1.setText(mInfo.getDate());
				if (mInfo.getJj() != null) {
					tv_synopsis1.setText(mInfo.getJj());
				}

				// flag lets only the first multimedia piece load into the icon; xflag lets the
				// video icon be set once.
				boolean flag = true;
				boolean xflag = true;

				// Example: pieces [text, multimedia "a.jpg", multimedia "b.mp4"]: text hides the
				// icon, "a.jpg" shows it and loads the image, and "b.mp4" then sets the video
				// icon.
				for (int i = 0; i < contentList.size(); i++) {
					if (contentList.get(i).getType().equals("text")) {
						iv_icon.setVisibility(View.GONE);
					}
					if (contentList.get(i).getType().equals("multimedia") && flag) {
						iv_icon.setVisibility(View.VISIBLE);
						String imageUrl = contentList.get(i).getContent();
						Picasso.with(GrowthRingActivity.this)
								.load(imageUrl)
								.placeholder(R.drawable.loading1)
								.fit()
								.centerCrop()
								.into(iv_icon);
						flag = false;

					}

					// Content shorter than three characters makes substring throw; the catch below
					// logs it and the partly bound row is still returned.
					String extensionName = "";
					// 取最后3个字符作为扩展名
					extensionName = contentList.get(i).getContent()
							.substring(contentList.get(i).getContent().length() - 3);

					if ((contentList.get(i).getType().equals("multimedia")) && (extensionName.equals("mp4")) && xflag) {
						iv_icon.setImageResource(R.drawable.videoicon);

						xflag = false;
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

	}

	class GrowthRing implements Runnable {

		/**
		 * The userID entry for the selected spinner position, sent as "xsid".
		 */
		String xsid;

		public GrowthRing(String xsid) {
			this.xsid = xsid;
		}

		@Override
		public void run() {
			// Obtaining the message from mHandler means sendToTarget delivers it to that handler
			// on the main thread.
			Message mMessage = mHandler.obtainMessage();
			HashMap<String, String> hashMap = new HashMap<String, String>();
			if (choice.equals("SchoolStyle")) {
				hashMap.put("mk", "02101");
			} else {
				hashMap.put("mk", "26");
			}
			hashMap.put("xsid", xsid);

			hashMap.put("bs", AppManager.getDate());
			try {
				String NewSendAndReceive = TCPNewSendAndReceive
						.SendAndReceive(hashMap);
				// A null obj marks failure, whether no reply or a parse error, and the handler
				// shows the no-message image.
				if (NewSendAndReceive != null) {

					mMessage.obj = analysisBindingData(NewSendAndReceive);

				} else {
					mMessage.obj = null;
				}
			} catch (Exception e) {
				mMessage.obj = null;
				e.printStackTrace();
			}
			mMessage.sendToTarget();
		}

	}

	/**
	 * Created at field initialisation on the main thread, so handleMessage runs there and may
	 * touch views.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message mMessage) {
			try {
				if (mMessage.obj == null) {
					lv_growth_ring.setVisibility(View.GONE);
					iv_no_message.setVisibility(View.VISIBLE);
				} else {
					try {
						mList = (List<GrowthRingInfo>) mMessage.obj;

						GrowthRingInfo mInfo = new GrowthRingInfo();
						// A fresh GrowthRingInfo serves only as the Comparator; if the cast or
						// sort throws, mList keeps whatever was assigned.
						Collections.sort(mList,mInfo);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (mList.size() == 0) {
						lv_growth_ring.setVisibility(View.GONE);
						iv_no_message.setVisibility(View.VISIBLE);
					} else if (lv_growth_ring.getVisibility() == View.GONE
							|| isFirst) {
						iv_no_message.setVisibility(View.GONE);
						lv_growth_ring.setVisibility(View.VISIBLE);
						lv_growth_ring.setAdapter(mAdapter);
					} else {
						iv_no_message.setVisibility(View.GONE);
						lv_growth_ring.setVisibility(View.VISIBLE);
						mAdapter.notifyDataSetChanged();

					}
				}
				// Cleared even after a failed load; the list is then GONE, so the next success
				// still takes the setAdapter branch.
				isFirst = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Parses the reply with GrowthRingInfoAnalytical as the SAX content handler and returns the
	 * list it collected, or null when any parser step throws.
	 */
	private List<GrowthRingInfo> analysisBindingData(String xmlResultData) {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		GrowthRingInfoAnalytical mInfoAnalytical = new GrowthRingInfoAnalytical();
		try {
			javax.xml.parsers.SAXParser parser = factory.newSAXParser();
			XMLReader xmlReader = parser.getXMLReader();
			// 不解析外部实体
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			xmlReader.setContentHandler(mInfoAnalytical);
			xmlReader
					.parse(new InputSource(new StringReader(xmlResultData)));
		} catch (Exception e) {
			System.out.println("解析数据错误：" + e.getMessage());
			return null;
		}
		return mInfoAnalytical.getResult();
	}
}
