/*
 * Shows a school recipe list for one child, filtered by weekday and meal. Picking a child looks up
 * that child's school ID. A ConnectService thread then sends an XML request over TCP, parses the
 * reply with RecipesAnalytical through SAX, downloads each item's picture to a local file and
 * posts the list to mHandler. On the main thread mHandler keeps the full list in mList and copies
 * the selected weekday's breakfast items into listChange, which ListViewAdapter displays. Weekday
 * spinner changes and the three meal tabs refilter mList into listChange without fetching, while
 * the three week tabs rerun the fetch.
 */
package com.fenrilio.young.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.fenrilio.young.analysis.RecipesAnalytical;
import com.fenrilio.young.model.FoodInfo;
import com.fenrilio.young.network.TCPStringSendAndReceive;
import com.fenrilio.young.service.NewMessageFlags;
import com.fenrilio.young.tool.BaseActivity;
import com.fenrilio.young.tool.FileIo;
import com.fenrilio.young.tool.HttpDownload;
import com.fenrilio.young.tool.Tool;
import com.fenrilio.young.tool.TopReturn;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class RecipesActivity extends BaseActivity implements View.OnClickListener {
	private Spinner spinner_week, spinner_username;
	private ListView listView;
	/**
	 * The seven weekday labels in spinner order, the same strings getDate returns for the letters
	 * A to G.
	 */
	private List<String> listSpinner = new ArrayList<String>();
	/**
	 * Label of the weekday picked in spinner_week; isDate compares each item's getDate result
	 * against it.
	 */
	private String date;
	private TextView tv_breakfast, tv_lunch, tv_dinner;
	private TextView tv_last_week, tv_this_week, tv_next_week;
	/**
	 * Full item list from the last successful fetch; it is replaced as a whole, never edited.
	 */
	private List<FoodInfo> mList = new ArrayList<FoodInfo>();
	/**
	 * Subset of mList the adapter shows; cleared and refilled in place, so the adapter, which
	 * reads this list directly, picks up changes on notifyDataSetChanged.
	 */
	private List<FoodInfo> listChange = new ArrayList<FoodInfo>();
	/**
	 * Created lazily by mHandler on the first successful response, which is also when it is
	 * attached to listView.
	 */
	private ListViewAdapter mAdapter = null;
	private Context ctx;
	private String username = null;
	/**
	 * Parallel to childrenUserName: the ID at index i belongs to the child name at index i.
	 */
	private List<String> userID;
	private List<String> childrenUserName;
	/**
	 * ID sent in the request. When names repeat, the last matching index wins, and when no name
	 * matches it keeps its earlier value.
	 */
	private String schoolID;
	private ImageLoader mLoader = ImageLoader.getInstance();
	private DisplayImageOptions mOptions;
	private TopReturn topReturn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recipes);
		AppManager.getInstance().addActivity(this);
		topReturn = new TopReturn(RecipesActivity.this, 0);
		topReturn.initTopReturn();
		ctx = this;
		// initView must run first because initDate sets adapters and listeners on the views it
		// finds; any failure is only logged and the activity stays open.
		try {
			initView();
			initDate();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Must be initialised before getView calls displayImage.
		mLoader.init(ImageLoaderConfiguration.createDefault(this));

		// Shows the launcher icon while loading, for an empty URI and on failure; caches in memory
		// and on disk and decodes as RGB_565.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * 拿到控件
	 */
	private void initView() {
		// 显示星期
		spinner_week = (Spinner) findViewById(R.id.spinner_week);
		listView = (ListView) findViewById(R.id.listview);
		tv_breakfast = (TextView) findViewById(R.id.tv_breakfast);
		tv_lunch = (TextView) findViewById(R.id.tv_lunch);
		tv_dinner = (TextView) findViewById(R.id.tv_dinner);
		spinner_username = (Spinner) findViewById(R.id.spinner_username);
		tv_next_week = (TextView) findViewById(R.id.tv_next_week);
		tv_this_week = (TextView) findViewById(R.id.tv_this_week);
		tv_last_week = (TextView) findViewById(R.id.tv_last_week);
		// 点击监听
		tv_breakfast.setOnClickListener(this);
		tv_lunch.setOnClickListener(this);
		tv_dinner.setOnClickListener(this);
		tv_next_week.setOnClickListener(this);
		tv_this_week.setOnClickListener(this);
		tv_last_week.setOnClickListener(this);

	}

	/**
	 * 判断这一项是不是选中的那一天
	 * 
	 * @param t
	 *            在mList中的位置
	 */
	private boolean isDate(int t) {
		// Any exception, such as an index past the end, a null foodTime or a null label from
		// getDate, makes this return false, so such items are left out.
		try {
			getDate(mList.get(t).getFoodTime());
			if (getDate(mList.get(t).getFoodTime()).equals(date)) {
				return true;
			} else
				return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * 判断这顿饭是不是想要的那种
	 * 
	 * @param t
	 *            在mList中的位置
	 * @param ss
	 *            早餐，午餐或晚餐
	 */
	private boolean isgetBreakfast(int t, String ss) {
		// Same pattern as isDate: an unparseable code or a null meal label from getBreakfast
		// yields false instead of throwing.
		try {
			getBreakfast(mList.get(t).getFoodTime());
			if (getBreakfast(mList.get(t).getFoodTime()).equals(ss)) {
				return true;
			} else
				return false;

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * 得到这一天是星期X,通过判断首字母来确定
	 * 
	 * @param s
	 *            食物时间，通过判断第一个字母来判断
	 * @return 星期一，星期二。。。。。。
	 */
	private String getDate(String s) {
		// Only the first character counts: "C3" gives the third label and "G1" the seventh.
		// Letters outside A to G give null, and an empty string throws, which the callers catch.
		String a = s.substring(0, 1);
		if (a.equals("A")) {
			return "\u661f\u671f\u4e00";
		} else if (a.equals("B")) {
			return "\u661f\u671f\u4e8c";
		} else if (a.equals("C")) {
			return "\u661f\u671f\u4e09";
		} else if (a.equals("D")) {
			return "\u661f\u671f\u56db";
		} else if (a.equals("E")) {
			return "\u661f\u671f\u4e94";
		} else if (a.equals("F")) {
			return "\u661f\u671f\u516d";
		} else if (a.equals("G")) {
			return "\u661f\u671f\u65e5";
		} else {
			return null;
		}
	}

	/**
	 * 判断这顿饭是早饭，还是午饭，晚饭
	 * 
	 * @param s
	 *            食物时间，通过判断第二个字母来判断
	 */
	private String getBreakfast(String s) {
		String a = null;
		try {
			// For a code shorter than two characters substring throws; the error is printed and a
			// stays null. a.equals then throws below and null is returned.
			a = s.substring(1, 2);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("\u62a5\u9519\uff1a" + s);
		}
		try {
			// The second character picks the meal: "B2" gives the second meal label, and any
			// character other than 1, 2 or 3 gives null.
			if (a.equals("1")) {
				return "\u65e9\u9910";
			} else if (a.equals("2")) {
				return "\u5348\u9910";
			} else if (a.equals("3")) {
				return "\u665a\u9910";
			} else
				return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * 解析数据第一步。 把从服务器获取的xml数据交给RecipesAnalytical /方法一个一个标签的解析
	 * 
	 * @param s
	 *            要解析的xml
	 */
	private List<FoodInfo> analysisData(String s) {
		// Errors during parsing are only printed, and the handler's getListData() is returned
		// either way, so callers still get whatever it reports after a failure.
		SAXParserFactory sp = SAXParserFactory.newInstance();
		RecipesAnalytical mAnalytical = new RecipesAnalytical();
		try {
			SAXParser mParser = sp.newSAXParser();
			XMLReader mReader = mParser.getXMLReader();
			mReader.setContentHandler(mAnalytical);
			mReader.parse(new InputSource(new StringReader(s)));
		} catch (Exception e) {
			System.out.println("\u89e3\u6790\u6570\u636e\u9519\u8bef\uff1a" + e.getMessage());
		}
		return mAnalytical.getListData();
	}

	/**
	 * 初始化数据
	 */
	private void initDate() {
		// Both lists come from Tool and are used as parallel lists indexed together.
		childrenUserName = Tool.getChildrenUserName(ctx);
		userID = Tool.getUserID(ctx);
		listSpinner.add("\u661f\u671f\u4e00");
		listSpinner.add("\u661f\u671f\u4e8c");
		listSpinner.add("\u661f\u671f\u4e09");
		listSpinner.add("\u661f\u671f\u56db");
		listSpinner.add("\u661f\u671f\u4e94");
		listSpinner.add("\u661f\u671f\u516d");
		listSpinner.add("\u661f\u671f\u65e5");

		// This local adapter only feeds the weekday spinner and is separate from the mAdapter
		// field.
		ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(ctx,
				R.layout.list_spinner_home, R.id.tv_home_spinner, listSpinner);
		spinner_week.setAdapter(mAdapter);

		// Copies the child names into a fresh list that backs the child spinner.
		List<String> child = new ArrayList<String>();
		for (int i = 0; i < childrenUserName.size(); i++) {
			child.add(childrenUserName.get(i));
			String sss = childrenUserName.get(i);
		}
		ArrayAdapter<String> mUsername = new ArrayAdapter<String>(ctx,
				R.layout.list_spinner_home, R.id.tv_home_spinner, child);
		spinner_username.setAdapter(mUsername);
		spinner_week.setOnItemSelectedListener(new SpinnerClickItem());
		spinner_username
				.setOnItemSelectedListener(new SpinnerUsernameClickItem());
		Calendar calendar = Calendar.getInstance();
		Date date = new Date();
		calendar.setTime(date);
		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. Shifting it by one and mapping 0 to 7
		// gives Monday = 1 … Sunday = 7. A Sunday (1) becomes 0, then 7, and selects index 6, the
		// last label; a Monday (2) selects index 0.
		int i = calendar.get(Calendar.DAY_OF_WEEK);
		i -= 1;
		i = (i == 0) ? (7) : (i);
		spinner_week.setSelection(i - 1);
	}

	@Override
	public void onClick(View v) {
		try {
			// A new Thread per click, since a Thread can be started only once; only the week tabs
			// start it.
			Thread myThreead = new Thread(new ConnectService());
			switch (v.getId()) {
			case R.id.tv_breakfast:
				// 把早餐的数据添加到list中
				listChange.clear();
				// Keeps only items whose first letter matches the selected weekday and whose
				// second character is 1. With Tuesday selected, "B1" is kept, while "B2" and "A1"
				// are not.
				if (mList != null && mList.size() != 0) {
					for (int i = 0; i < mList.size(); i++) {
						if (isDate(i) && isgetBreakfast(i, "\u65e9\u9910")) {
							FoodInfo mTemp = mList.get(i);
							listChange.add(mTemp);
						}
					}
					mAdapter.notifyDataSetChanged();
				}
				setTextViewColor(tv_breakfast);
				break;
			case R.id.tv_lunch:
				// 把午饭的数据添加到list中
				listChange.clear();
				if (mList != null && mList.size() != 0) {
					for (int i = 0; i < mList.size(); i++) {
						if (isDate(i) && isgetBreakfast(i, "\u5348\u9910")) {
							FoodInfo mTemp = mList.get(i);
							listChange.add(mTemp);
						}
					}
					if (mList.size() != 0)
						mAdapter.notifyDataSetChanged();
				}
				setTextViewColor(tv_lunch);
				break;
			case R.id.tv_dinner:
				// 把晚饭的数据添加到list中
				if (mList != null && mList.size() != 0) {
					listChange.clear();
					for (int i = 0; i < mList.size(); i++) {
						if (isDate(i) && isgetBreakfast(i, "\u665a\u9910")) {
							FoodInfo mTemp = mList.get(i);
							listChange.add(mTemp);
						}
					}
					if (mList.size() != 0)
						mAdapter.notifyDataSetChanged();
				}
				setTextViewColor(tv_dinner);
				break;
			case R.id.tv_last_week:
				// Maps the selected child's name to its school ID before fetching; the fetch
				// starts only when some ID is known.
				for (int i = 0; i < childrenUserName.size(); i++) {
					if (childrenUserName.get(i).equals(username)) {
						schoolID = userID.get(i);
					}
				}
				if (schoolID != null) {
					myThreead.start();
				}
				setweekColor(tv_last_week);
				break;
			case R.id.tv_this_week:
				for (int i = 0; i < childrenUserName.size(); i++) {
					if (childrenUserName.get(i).equals(username)) {
						schoolID = userID.get(i);
					}
				}
				if (schoolID != null) {
					myThreead.start();
				}
				setweekColor(tv_this_week);
				break;
			case R.id.tv_next_week:
				for (int i = 0; i < childrenUserName.size(); i++) {
					if (childrenUserName.get(i).equals(username)) {
						schoolID = userID.get(i);
					}
				}
				if (schoolID != null) {
					myThreead.start();
				}
				setweekColor(tv_next_week);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 给本周，上周，下周设置颜色，点击的时候可以改变
	 * 
	 * @param n
	 *            点击的那个
	 */
	private void setweekColor(TextView n) {
		// The tapped view gets the teal background with white text and the other two get white
		// with black text; a view that is none of the three changes nothing.
		if (n == tv_last_week) {
			tv_last_week.setBackgroundColor(Color.parseColor("#2dc4ae"));
			tv_this_week.setBackgroundColor(Color.parseColor("#ffffff"));
			tv_next_week.setBackgroundColor(Color.parseColor("#ffffff"));
			tv_last_week.setTextColor(Color.parseColor("#ffffff"));
			tv_this_week.setTextColor(Color.parseColor("#000000"));
			tv_next_week.setTextColor(Color.parseColor("#000000"));
		} else if (n == tv_this_week) {
			tv_last_week.setBackgroundColor(Color.parseColor("#ffffff"));
			tv_this_week.setBackgroundColor(Color.parseColor("#2dc4ae"));
			tv_next_week.setBackgroundColor(Color.parseColor("#ffffff"));
			tv_last_week.setTextColor(Color.parseColor("#000000"));
			tv_this_week.setTextColor(Color.parseColor("#ffffff"));
			tv_next_week.setTextColor(Color.parseColor("#000000"));
		} else if (n == tv_next_week) {
			tv_last_week.setBackgroundColor(Color.parseColor("#ffffff"));
			tv_this_week.setBackgroundColor(Color.parseColor("#ffffff"));
			tv_next_week.setBackgroundColor(Color.parseColor("#2dc4ae"));
			tv_last_week.setTextColor(Color.parseColor("#000000"));
			tv_this_week.setTextColor(Color.parseColor("#000000"));
			tv_next_week.setTextColor(Color.parseColor("#ffffff"));
		}
	}

	/**
	 * 给早餐，午餐，晚餐设置颜色，选中的那个高亮
	 * 
	 * @param t
	 *            选中的那个
	 */
	private void setTextViewColor(TextView t) {
		// Same highlighting scheme as setweekColor, applied to the meal tabs.
		if (t == tv_breakfast) {
			tv_breakfast.setBackgroundColor(Color.parseColor("#2dc4ae"));
			tv_lunch.setBackgroundColor(Color.parseColor("#ffffff"));
			tv_dinner.setBackgroundColor(Color.parseColor("#ffffff"));
			tv_breakfast.setTextColor(Color.parseColor("#ffffff"));
			tv_lunch.setTextColor(Color.parseColor("#000000"));
			tv_dinner.setTextColor(Color.parseColor("#000000"));
		} else if (t == tv_lunch) {
			tv_breakfast.setBackgroundColor(Color.parseColor("#ffffff"));
			tv_lunch.setBackgroundColor(Color.parseColor("#2dc4ae"));
			tv_dinner.setBackgroundColor(Color.parseColor("#ffffff"));
			tv_breakfast.setTextColor(Color.parseColor("#000000"));
			tv_lunch.setTextColor(Color.parseColor("#ffffff"));
			tv_dinner.setTextColor(Color.parseColor("#000000"));
		} else if (t == tv_dinner) {
			tv_breakfast.setBackgroundColor(Color.parseColor("#ffffff"));
			tv_lunch.setBackgroundColor(Color.parseColor("#ffffff"));
			tv_dinner.setBackgroundColor(Color.parseColor("#2dc4ae"));
			tv_breakfast.setTextColor(Color.parseColor("#000000"));
			tv_lunch.setTextColor(Color.parseColor("#000000"));
			tv_dinner.setTextColor(Color.parseColor("#ffffff"));
		}
	}

	/**
	 * Reads listChange directly, so row count and contents follow whatever the filters last put
	 * there.
	 */
	class ListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listChange.size();
		}

		@Override
		public Object getItem(int arg0) {
			return listChange.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			// Reuses the recycled row when given one and inflates a new row only when there is
			// none.
			if (arg1 == null) {
				arg1 = LayoutInflater.from(RecipesActivity.this.ctx).inflate(
						R.layout.manager_group_list_item, null);
			}
			FoodInfo mTemp = listChange.get(arg0);
			ImageView icon = (ImageView) arg1.findViewById(R.id.iv_food_icon);
			TextView name = (TextView) arg1.findViewById(R.id.tv_food_name);
			TextView mixed = (TextView) arg1.findViewById(R.id.tv_food_mixed);
			if (mTemp.getJpgFile() != null
					&& FileIo.isSizeNoNull("" + mTemp.getJpgFile(), 0)) {
				mLoader.displayImage("file://" + mTemp.getJpgFile(), icon, mOptions);
			} else {
				if (mTemp.getFoodTime() != null) {
					String ss = getBreakfast(mTemp.getFoodTime());
					if (ss.equals("\u65e9\u9910")) {
						icon.setImageResource(R.drawable.food_a);
					} else if (ss.equals("\u5348\u9910")) {
						icon.setImageResource(R.drawable.food_b);
					} else {
						icon.setImageResource(R.drawable.food_c);
					}
				}

			}

			name.setText(mTemp.getFoodName());
			mixed.setText(mTemp.getJieShao());
			return arg1;
		}

	}

	/**
	 * Records the chosen weekday and shows its breakfast items; the breakfast tab is highlighted
	 * only when mList already has items.
	 */
	class SpinnerClickItem implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			try {
				listChange.clear();
				// Stored for isDate, which the meal tabs use later, so the tabs filter by this
				// day.
				date = (String) arg0.getItemAtPosition(arg2).toString();
				List<FoodInfo> fListtemp = mList;
				if (mList != null && mList.size() != 0) {
					for (int i = 0; i < mList.size(); i++) {
						if (isDate(i) && isgetBreakfast(i, "\u65e9\u9910")) {
							FoodInfo mTemp = mList.get(i);
							listChange.add(mTemp);
						}
					}
					mAdapter.notifyDataSetChanged();
					setTextViewColor(tv_breakfast);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			// Toast text is a fixed string from the code.
			Toast.makeText(RecipesActivity.this.ctx, "\u672a\u9009\u62e9", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 选择孩子监听
	 */
	class SpinnerUsernameClickItem implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Each selection resolves the child's school ID and always starts a fetch for it.
			username = (String) arg0.getItemAtPosition(arg2).toString();
			for (int i = 0; i < childrenUserName.size(); i++) {
				if (childrenUserName.get(i).equals(username)) {
					schoolID = userID.get(i);
				}
			}
			Thread mThread = new Thread(new ConnectService());
			mThread.start();
			String ss = schoolID;
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			Toast.makeText(RecipesActivity.this.ctx, "\u672a\u9009\u62e9", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Built without a Looper argument, so it is bound to the thread that creates the activity, and
	 * list updates happen on the main thread even though ConnectService posts from a worker.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				// ConnectService sets 1000 only when no reply came back; a reply with no list
				// object gives the second toast.
				if (msg.what == 1000) {
					Toast.makeText(RecipesActivity.this.ctx, "\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5",
							Toast.LENGTH_SHORT).show();
				} else if (msg.obj == null) {
					Toast.makeText(RecipesActivity.this.ctx, "\u65e0\u98df\u8c31",
							Toast.LENGTH_SHORT).show();
				} else {
					// Replaces the full list, then rebuilds listChange with the current weekday's
					// breakfast items, the same default the weekday spinner shows.
					mList = (List<FoodInfo>) msg.obj;
					listChange.clear();
					List<FoodInfo> listTemp = listChange;
					List<FoodInfo> list = mList;
					for (int i = 0; i < mList.size(); i++) {
						// Only items whose foodTime is exactly two characters are considered;
						// anything else is printed and skipped.
						if (mList.get(i).getFoodTime() != null
								&& !mList.get(i).getFoodTime().trim().equals("")
								&& mList.get(i).getFoodTime().length() == 2) {
							try {
								if (mList.get(i).getFoodTime().equals("3")
										|| mList.get(i).getFoodTime().equals("2")) {
									System.out.println("afadf");
								}
								if (isgetBreakfast(i, "\u65e9\u9910")) {
									// Filters by the spinner's current item rather than the date
									// field, so the result matches the visible selection even
									// before date is set.
									if (getDate(mList.get(i).getFoodTime()).equals(
											spinner_week.getSelectedItem()
													.toString())) {
										FoodInfo mTemp = mList.get(i);
										listChange.add(mTemp);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							System.out.println("af");
						}
					}
					listTemp = listChange;
					list = mList;
					setTextViewColor(tv_breakfast);
					// The first successful response attaches the adapter; later ones only refresh
					// it.
					if (mAdapter == null) {
						mAdapter = new ListViewAdapter();
						listView.setAdapter(mAdapter);
					} else {
						mAdapter.notifyDataSetChanged();
					}
					// 清除食谱的新消息标记
					NewMessageFlags.isNewMessage[3] = false;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 去服务器获取数据，然后解析，下载图片，然后传给handle
	 */
	class ConnectService implements Runnable {

		@Override
		public void run() {
			// Reads schoolID when the thread runs, not when it was created, so a fast later
			// selection can change which child is requested.
			String dataXML = "<xsxx> <xs> <mk>22</mk> " + "<xsid>" + schoolID
					+ "</xsid> </xs> </xsxx>";
			// An obtained message starts with what = 0, so only the failure branch below marks it
			// as 1000.
			Message mMessage = mHandler.obtainMessage();
			try {
				String dataTemp = TCPStringSendAndReceive
						.SendAndReceive(dataXML);
				if (dataTemp != null) {
					List<FoodInfo> fListTemp = analysisData(dataTemp);
					HttpDownload mHttpDownload = new HttpDownload();
					// Downloads each item whose URL is longer than two characters into FoodIcon as
					// Recipes<i>.png; names depend only on the index, so item i of every fetch
					// uses the same file name.
					for (int i = 0; i < fListTemp.size(); i++) {
						int ss = fListTemp.get(i).getUrl().length();
						if (fListTemp.get(i).getUrl() != null
								&& !fListTemp.get(i).getUrl().trim().equals("")
								&& fListTemp.get(i).getUrl().length() > 2) {
							fListTemp.get(i).setJpgFile(
									mHttpDownload.downloadIcon("FoodIcon",
											("Recipes" + i + ".png"),
											fListTemp.get(i).getUrl()));
						}
					}
					// The whole list, pictures included, goes to the main thread in one message.
					mMessage.obj = fListTemp;
				} else {
					mMessage.obj = null;
					mMessage.what = 1000;
				}
				// If any earlier step throws, nothing is sent and the screen keeps its previous
				// list.
				mMessage.sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Parses XML it is given, downloads the pictures the same way as ConnectService and assigns
	 * mList directly from its own thread.
	 */
	class DownloadIcon implements Runnable {
		private String dataXml;

		public DownloadIcon(String s) {
			dataXml = s;
		}

		@Override
		public void run() {
			List<FoodInfo> fListTemp = analysisData(dataXml);
			HttpDownload mHttpDownload = new HttpDownload();
			for (int i = 0; i < fListTemp.size(); i++) {
				int ss = fListTemp.get(i).getUrl().length();
				if (fListTemp.get(i).getUrl() != null
						&& fListTemp.get(i).getUrl().length() > 2) {
					fListTemp.get(i).setJpgFile(
							mHttpDownload.downloadIcon("FoodIcon", ("Recipes"
									+ i + ".png"), fListTemp.get(i).getUrl()));
				}
			}
			mList = fListTemp;
			// This message carries no obj, which mHandler handles in its no-list branch.
			Message mMessage = mHandler.obtainMessage();
			mMessage.sendToTarget();
		}

	}
}
