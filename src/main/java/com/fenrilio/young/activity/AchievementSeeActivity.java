/*
 * Lists a child's exam results one page at a time. Choosing a child in the spinner resets
 * frequency to 0 and starts AchievementSeeThread. The thread sends a request map through
 * TCPNewSendAndReceive, parses the XML reply with AchievementSeeInfoAnalytical and posts the row
 * list, or null on any failure, to CommentSeeHandler. The handler replaces mList for page 0 or
 * appends to it for later pages, and AchievementSeeAdapter draws from mList. Scrolling to the end
 * while idle asks for the next page until an empty page clears isRefresh. spinnerPosition,
 * frequency and isRefresh are written on the UI thread and read by the worker threads.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrilio.young.R;
import com.fenrilio.young.analysis.AchievementSeeInfoAnalytical;
import com.fenrilio.young.network.TCPNewSendAndReceive;
import com.fenrilio.young.tool.BaseActivity;
import com.fenrilio.young.tool.MenuHelper;
import com.fenrilio.young.tool.Tool;
import com.fenrilio.young.tool.TopReturn;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class AchievementSeeActivity extends BaseActivity {
	/**
	 * Index of the chosen child, used by the worker to pick its id from userID.
	 */
	private int spinnerPosition;
	/**
	 * Page number sent as "gx". It is 0 for the first page, goes up by one per scroll load, and
	 * goes back down after a failed later page.
	 */
	private int frequency;
	private String SchoolYear;
	private String Semester;
	/**
	 * True while more pages may exist. It is set true on each child selection and false when a
	 * page comes back empty.
	 */
	private boolean isRefresh;

	private MenuHelper menuHelper;
	private TopReturn topReturn;

	private Context ctx;

	private ImageView mIv_nodata, mIv_return;

	/**
	 * Set by onScroll; lastItem equals count when the last row is on screen.
	 */
	private int count, lastItem;
	private LinearLayout ll_loading;

	/**
	 * The spinner shows these names, and its position indexes userID, so the two lists are
	 * expected to line up entry by entry.
	 */
	private List<String> childrenUserName = new LinkedList<String>();
	private List<String> userID = new LinkedList<String>();

	private List<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();

	private Spinner spinner_username;

	private ListView lv_achievement;
	/**
	 * The adapter reads mList on every call, so reassigning mList is picked up by the next
	 * setAdapter or notify.
	 */
	private AchievementSeeAdapter mAdapter = new AchievementSeeAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_achievement_see);
		AppManager.getInstance().addActivity(this);

		menuHelper = new MenuHelper(AchievementSeeActivity.this);
		menuHelper.initMenu();
		menuHelper.selectMenuNoAnimation(0);
		topReturn = new TopReturn(AchievementSeeActivity.this, 0);

		ctx = AchievementSeeActivity.this;
		initView();
		initData();
	}

	private void initData() {

		childrenUserName = Tool.getChildrenUserName(ctx);
		userID = Tool.getUserID(ctx);
		Semester = Tool.getSemester(ctx);
		SchoolYear = Tool.getSchoolYear(ctx);

		// Both lists must be non-empty. Otherwise only a toast is shown and no selection ever
		// starts a load.
		if (childrenUserName.size() > 0 && userID.size() > 0) {

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx,
                    R.layout.list_achievement_spinner, R.id.tv_home_spinner, childrenUserName);
			spinner_username.setAdapter(adapter);
			spinner_username.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				// A Spinner also reports its initial selection, and that call triggers the first
				// page load.
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {

					ll_loading.setVisibility(View.VISIBLE);

					spinnerPosition = arg2;
					frequency = 0;
					isRefresh = true;
					new Thread(new AchievementSeeThread()).start();
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			});

		} else
			Toast.makeText(ctx, "您没有绑定孩子", 0).show();

		lv_achievement.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Example: with 20 rows, first visible row 14 and 6 visible, lastItem is 20, which
				// equals count, so an idle scroll loads the next page. An empty list also matches,
				// with 0 equal to 0.
				if (lastItem == count && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (isRefresh) {
						ll_loading.setVisibility(View.VISIBLE);
						frequency++;
						new Thread(new AchievementSeeThread()).start();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				count = totalItemCount;
				lastItem = firstVisibleItem + visibleItemCount;
			}
		});
	}

	Handler CommentSeeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Null here means the request or the parse failed in the worker.
				List<HashMap<String, Object>> value = (List<HashMap<String, Object>>) msg.obj;

				if (value == null) {
					Toast.makeText(ctx, "网络有问题，请稍后重试", 0).show();

					// A failed first page shows the no-data image over an emptied list.
					if (frequency == 0) {
						mIv_nodata.setVisibility(View.VISIBLE);
						mList = new ArrayList<HashMap<String, Object>>();
					}
				} else {
					if (value.size() != 0) {
						mIv_nodata.setVisibility(View.GONE);

						if (frequency == 0) {
							mList = value;
						} else
							mList.addAll(value);
					} else {
						// An empty page stops further scroll loads until another child is
						// selected, and it shows the no-data image even if earlier pages have
						// rows.
						isRefresh = false;
						Toast.makeText(ctx, "无新成绩", Toast.LENGTH_SHORT)
								.show();
						mIv_nodata.setVisibility(View.VISIBLE);
						if (frequency == 0)
							mList = new ArrayList<HashMap<String, Object>>();
					}
				}
				// Page 0 attaches the adapter to the newly assigned mList, while later pages only
				// notify it.
				if (frequency == 0)
					lv_achievement.setAdapter(mAdapter);
				else
					mAdapter.notifyDataSetChanged();
				// A failed later page is requested again on the next scroll.
				if (value == null && frequency > 0)
					frequency--;

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs after the catch too, so the loading bar is hidden even when handling throws.
			ll_loading.setVisibility(View.GONE);
		}
	};

	class AchievementSeeThread implements Runnable {
		@Override
		public void run() {
			// obtainMessage ties the message to CommentSeeHandler, so sendToTarget delivers it
			// there.
			Message msg = CommentSeeHandler.obtainMessage();
			try {
				// If spinnerPosition is outside userID, this throws and the outer catch sends
				// null.
				String xsid = userID.get(spinnerPosition);
				HashMap<String, String> requestMap = new HashMap<String, String>();
				requestMap.put("mk", "1");
				requestMap.put("xn", SchoolYear);
				requestMap.put("xq", Semester);
				requestMap.put("xsid", xsid);
				requestMap.put("bs", AppManager.getDate());
				// The page counter goes as text; the third page sends "2".
				requestMap.put("gx", "" + frequency);
				try {
					String responseData = TCPNewSendAndReceive.SendAndReceive(requestMap);
					if (responseData != null)
						msg.obj = analysisAchievementSeeData(responseData);
					else
						msg.obj = null;
				} catch (Exception e) {
					e.printStackTrace();
					msg.obj = null;
				}
			} catch (Exception e) {
				msg.obj = null;
				e.printStackTrace();
			}
			// Reached after either catch, so a failed request still arrives at the handler as
			// null.
			msg.sendToTarget();
		}
	}

	/**
	 * Returns the rows collected by the SAX handler, or null if building the parser or parsing
	 * throws.
	 */
	private List<HashMap<String, Object>> analysisAchievementSeeData(
			String responseData) {
		List<HashMap<String, Object>> result = null;
		SAXParserFactory saxFactory = SAXParserFactory.newInstance();
		AchievementSeeInfoAnalytical achievementSeeHandler = new AchievementSeeInfoAnalytical();
		try {
			SAXParser parser;
			parser = saxFactory.newSAXParser();
			XMLReader xmlReader = parser.getXMLReader();
			xmlReader.setContentHandler(achievementSeeHandler);
			xmlReader.parse(new InputSource(new StringReader(responseData)));
			result = achievementSeeHandler.getResult();
		} catch (Exception e) {
			System.out.println("解析数据错误：" + e.getMessage());
			result = null;
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// A first Back press opens MainStartActivity with menu id 0 instead of the default
			// back step; repeated key events fall through to the default.
			if (event.getRepeatCount() == 0) {
				Intent currentActivity = new Intent(ctx, MainStartActivity.class);
				currentActivity.putExtra("EXTRA_CURRENT_MENU_ID", 0);
				startActivity(currentActivity);
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Must run before initData, which sets listeners on spinner_username and lv_achievement.
	 */
	private void initView() {
		mIv_nodata = (ImageView) findViewById(R.id.iv_nodata);
		mIv_return = (ImageView) findViewById(R.id.iv_return);
		spinner_username = (Spinner) findViewById(R.id.spinner_username);
		lv_achievement = (ListView) findViewById(R.id.lv_achievement);
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		mIv_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	class AchievementSeeAdapter extends BaseAdapter {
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
			HashMap<String, Object> map = mList.get(position);
			// A new row is inflated on every call; convertView is never reused.
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.item_achievement_adapter, null);
			TextView tv_curriculum = (TextView) convertView
					.findViewById(R.id.tv_curriculum);
			TextView tv_teacher_name = (TextView) convertView
					.findViewById(R.id.tv_teacher_name);
			TextView tv_examination = (TextView) convertView
					.findViewById(R.id.tv_examination);
			TextView tv_cj = (TextView) convertView.findViewById(R.id.tv_cj);
			// String concatenation turns a missing value into the text "null" rather than
			// throwing.
			tv_curriculum.setText(map.get("curriculum") + "");
			tv_teacher_name.setText("教师姓名：" + map.get("teacherName"));
			tv_examination.setText(map.get("GPAname") + "");
			// All spaces are removed after adding the suffix, so " 85" becomes "85分".
			tv_cj.setText((map.get("achievement") + "分").replace(" ", ""));
			return convertView;
		}
	}
}
