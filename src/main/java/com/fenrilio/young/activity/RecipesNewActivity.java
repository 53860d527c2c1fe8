/*
 * Shows a child's weekly meal plan, split by weekday and meal. When a child is picked in the user
 * spinner, that child's cached rows are read from RecipesSqlite into mListSpare. The rows for the
 * selected weekday and the current meal are copied into mList, which the list adapter reads. If
 * the network is up, a ConnectService thread fetches new entries over TCP, parses the XML with
 * SAX, stores rows and downloaded pictures, and posts a result code to mHandler, which reloads the
 * store on the UI thread. The weekday icons and the meal spinner only refilter mListSpare and
 * never touch the network.
 */
package com.fenrilio.young.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.fenrilio.young.R;
import com.fenrilio.young.analysis.RecipesNewAnalytical;
import com.fenrilio.young.model.RecipesInfo;
import com.fenrilio.young.network.TCPNewSendAndReceive;
import com.fenrilio.young.sqilte.RecipesSqlite;
import com.fenrilio.young.tool.BaseActivity;
import com.fenrilio.young.tool.HttpDownload;
import com.fenrilio.young.tool.Tool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 食谱主页面
 */
public class RecipesNewActivity extends BaseActivity implements OnClickListener{
	
	private ListView mListView;
	/**
	 * Every cached recipe row for the selected child, as returned by recipesSqlite.query; each
	 * filter pass rebuilds mList from this list.
	 */
	private List<RecipesInfo> mListSpare = new ArrayList<RecipesInfo>();
	/**
	 * The filtered rows currently shown. The adapter reads this field on every call, so assigning
	 * a new list here takes effect on the next setAdapter or notifyDataSetChanged.
	 */
	private List<RecipesInfo> mList = new ArrayList<RecipesInfo>();
	private ListViewAdapter mAdapter = new ListViewAdapter();
	private ImageView tv_return;
	private TextView tv_next_week,tv_last_week,tv_this_week;
	/**
	 * Today's day as 1 (Monday) to 7 (Sunday); it is only used to seed weekId.
	 */
	private int week;
	private Spinner mSpinner_can, spinner_user,spinner_week;
	private RecipesSqlite recipesSqlite = new RecipesSqlite(this);
	/**
	 * Set to the current time once in initDate and never refreshed, so getMeal keeps using the
	 * moment the screen opened.
	 */
	private Calendar cal = Calendar.getInstance();
	private ImageView mIv_mon,mIv_tue,mIv_wed,mIv_thu,mIv_fri,mIv_sat,mIv_sun,mIv_nodata;
	private ImageLoader mLoader = ImageLoader.getInstance();
	private DisplayImageOptions mOptions;
	private List<String> userID;
	private List<String> childrenUserName;
	/**
	 * eat holds the meal name last chosen in mSpinner_can, which isShowSpare filters on; meal is
	 * the meal for the opening time.
	 */
	private String date, eat, meal;
	private LinearLayout ll_loading_hints;
	private String[] weekList = new String[] { "早餐", "午餐", "晚餐" };
	/**
	 * Index of the selected child in userID and childrenUserName, which are parallel lists.
	 */
	private int position;
	private Context ctx;
	private TextView mTv_all_recips;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_recipes_new);
		ctx = this;
		
		// initView must run first because initDate attaches adapters and listeners to the views it
		// looks up.
		initView();
		
		initDate();
		
	}
	
	private TextView tv_breakfast,tv_lunch,tv_dinner;
	
	private void initDate() {
		
		userID = Tool.getUserID(ctx);
		childrenUserName = Tool.getChildrenUserName(ctx);

		// Sets up the image loader and its options before anything can request images.
		mLoader.init(ImageLoaderConfiguration.createDefault(this));
		mOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_launcher)
		.showImageForEmptyUri(R.drawable.ic_launcher)
		.showImageOnFail(R.drawable.ic_launcher)
		.cacheInMemory(true).cacheOnDisk(true)
		.considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565).build();

		// The user spinner lists children by name; the selected index is later used to read
		// userID, so both lists must keep the same order.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx, R.layout.list_achievement_spinner, R.id.tv_home_spinner, childrenUserName);
		spinner_user.setAdapter(adapter);
		// A spinner reports its initial selection once it is laid out, after initDate returns, so
		// meal is already set when UserItemSelectedListener first runs.
		spinner_user.setOnItemSelectedListener(new UserItemSelectedListener());
		// Spinner设置
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,R.layout.list_achievement_spinner,R.id.tv_home_spinner,weekList);
		mSpinner_can.setAdapter(adapter1);
		mSpinner_can.setOnItemSelectedListener(new SpinnerClickItem());
		
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				RecipesInfo mRecipesInfo = mList.get(arg2);
				
				// The enlarged view is opened only for rows whose picture was downloaded, which is
				// when ConnectService stored a photoPath.
				if(mRecipesInfo.getPhotoPath() != null){
					
					Intent intent = new Intent(ctx, ImageMagnificationActivity.class);
					intent.putExtra("choice", "RecipesNewActivity");
					intent.putExtra("file", mRecipesInfo.getPhotoPath());
					startActivity(intent);
				}
			}
		});
		
		//获取当前系统周数
		cal.setTime(new Date());
		// Calendar numbers Sunday as 1 and Saturday as 7. Subtracting 1 gives Monday 1 through
		// Saturday 6, and Sunday becomes 0, which is then mapped to 7. For example, Wednesday is
		// 4, so week is 3.
		week = cal.get(Calendar.DAY_OF_WEEK) - 1;
		
		if(week == 0)
			week = 7;

		// weekId must be set before setBright, because setBright highlights that icon and sets
		// selectWeek from it.
		weekId = week;
		
		//设置当前周数高亮显示
		setBright();
		
		//根据当前时间获取餐次
		meal = getMeal();
	}
	
	/**
	 * Refilters the cached rows for the newly chosen weekday and the meal in eat. The no-data
	 * image is hidden first and shown again only when there is nothing to list.
	 */
	private void selectWeekData() {
		mIv_nodata.setVisibility(View.GONE);
		mList.clear();
		mList = new ArrayList<RecipesInfo>();
		date = selectWeek;
		if (mListSpare != null && mListSpare.size() > 0) {
			for (int i = 0; i < mListSpare.size(); i++) {
				RecipesInfo mInfo = mListSpare.get(i);
				if (isShowSpare(mInfo.getFoodTime())) {
					mList.add(mInfo);
				}
			}
		}

		// An empty cache gives the "no recipe data" message, while a filled cache with no match
		// for this day and meal gives the "no recipe at this time" message.
		if (mListSpare == null || mListSpare.size() == 0) {
			Toast.makeText(ctx, "无食谱数据", Toast.LENGTH_SHORT).show();
			mIv_nodata.setVisibility(View.VISIBLE);

		} else if (mList == null || mList.size() == 0) {
			Toast.makeText(ctx, "当前时间无食谱", Toast.LENGTH_SHORT).show();
			mIv_nodata.setVisibility(View.VISIBLE);
		}
		// Resetting the adapter makes the list redraw from the new mList, even when it is empty.
		mListView.setAdapter(mAdapter);
	}
	
	/**
	 * Looks up every view and routes all button and weekday-icon clicks to onClick.
	 */
	private void initView() {
		mTv_all_recips = (TextView) findViewById(R.id.tv_all_recips);
		mIv_nodata = (ImageView) findViewById(R.id.iv_nodata);
		mIv_mon = (ImageView) findViewById(R.id.iv_mon);
		mIv_tue = (ImageView) findViewById(R.id.iv_tue);
		mIv_wed = (ImageView) findViewById(R.id.iv_wed);
		mIv_thu = (ImageView) findViewById(R.id.iv_thu);
		mIv_fri = (ImageView) findViewById(R.id.iv_fri);
		mIv_sat = (ImageView) findViewById(R.id.iv_sat);
		mIv_sun = (ImageView) findViewById(R.id.iv_sun);
		
		mSpinner_can = (Spinner) findViewById(R.id.spinner_can);
		mListView = (ListView) findViewById(R.id.listview);
		tv_return = (ImageView) findViewById(R.id.tv_return);
		tv_next_week = (TextView) findViewById(R.id.tv_next_week);
		tv_this_week = (TextView) findViewById(R.id.tv_this_week);
		tv_last_week = (TextView) findViewById(R.id.tv_last_week);
		ll_loading_hints = (LinearLayout) findViewById(R.id.ll_loading_hints);

		spinner_user = (Spinner) findViewById(R.id.spinner_user);
		
		tv_return.setOnClickListener(this);
		tv_next_week.setOnClickListener(this);
		tv_this_week.setOnClickListener(this);
		tv_last_week.setOnClickListener(this);
		mIv_mon.setOnClickListener(this);
		mIv_tue.setOnClickListener(this);
		mIv_wed.setOnClickListener(this);
		mIv_thu.setOnClickListener(this);
		mIv_fri.setOnClickListener(this);
		mIv_sat.setOnClickListener(this);
		mIv_sun.setOnClickListener(this);
		mTv_all_recips.setOnClickListener(this);
	}
	
	/**
	 * 判断食谱时间是否属于所选星期和餐次
	 * @param str
	 * @param selectEat 为空时使用当前时间对应的餐次
	 * @return
	 */
	private boolean isShow(String str, String selectEat) {
		
		// Decodes a foodTime code and reports whether it matches selectWeek and the given meal. If
		// selectEat is null, the meal for the opening time is used instead.
		boolean flag = false;
		//过滤空白字符
		str = str.trim();
		int lenght = str.length();
		String weekDay = "";
		String dayEat = "";
		// Codes shorter than two characters never match. Surrounding whitespace is removed first,
		// so " C2 " is read as "C2".
		if(lenght >= 2){
			// The first character A to G maps to Monday through Sunday. Any other letter leaves
			// weekDay empty, and selectWeek always holds a weekday name, so such a row never
			// matches.
			String pattern = str.substring(0,1);
			if(pattern.equals("A")){
				weekDay = "星期一";
			}else if(pattern.equals("B")){
				weekDay = "星期二";
			}else if(pattern.equals("C")){
				weekDay = "星期三";
			}else if(pattern.equals("D")){
				weekDay = "星期四";
			}else if(pattern.equals("E")){
				weekDay = "星期五";
			}else if(pattern.equals("F")){
				weekDay = "星期六";
			}else if(pattern.equals("G")){
				weekDay = "星期日";
			}
			
			// The second character 1, 2 or 3 maps to breakfast, lunch or dinner. For example, "C2"
			// is Wednesday lunch and is shown only when Wednesday is selected and the meal is
			// lunch.
			String eat = str.substring(1,2);
			if(eat.equals("1")){
				dayEat = "早餐";
			}else if(eat.equals("2")){
				dayEat = "午餐";
			}else if(eat.equals("3")){
				dayEat = "晚餐";
			}
			if(selectEat == null){
				selectEat = getMeal();
			}
			//解析后的子串,首个字符为周吗,第二个字符为饮食类别
			if (weekDay.equals(selectWeek)&& dayEat.equals(selectEat)) {
				flag = true;
			}
		}
		return flag;
	}
	
	/**
	 * Uses the same decoding as isShow, but always compares against the meal held in the eat
	 * field.
	 */
	private boolean isShowSpare(String str) {
		
		boolean flag = false;
		//过滤空白字符
		str = str.trim();
		int lenght = str.length();
		String weekDay = "";
		String dayEat = "";
		if(lenght >= 2){
			String pattern = str.substring(0,1);
			if(pattern.equals("A")){
				weekDay = "星期一";
			}else if(pattern.equals("B")){
				weekDay = "星期二";
			}else if(pattern.equals("C")){
				weekDay = "星期三";
			}else if(pattern.equals("D")){
				weekDay = "星期四";
			}else if(pattern.equals("E")){
				weekDay = "星期五";
			}else if(pattern.equals("F")){
				weekDay = "星期六";
			}else if(pattern.equals("G")){
				weekDay = "星期日";
			}
			String eat = str.substring(1,2);
			if(eat.equals("1")){
				dayEat = "早餐";
			}else if(eat.equals("2")){
				dayEat = "午餐";
			}else if(eat.equals("3")){
				dayEat = "晚餐";
			}
			//解析后的子串,首个字符为周吗,第二个字符为饮食类别
			if (weekDay.equals(selectWeek)&& dayEat.equals(this.eat)) {
				flag = true;
			}
		}
		return flag;
	}
	
	/**
	 * 根据当前时间获取餐次
	 * @return
	 */
	private String getMeal() {
		
		// Minutes since midnight from the stored time. For example, 12:30 gives 12*60+30 = 750.
		double data = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
		
		String meal = "";
		
		// A value of 1 to 660 (00:01 to 11:00) is breakfast and 661 to 990 (11:01 to 16:30) is
		// lunch. Everything else is dinner, including 0, which is exactly midnight.
		if(data >= 1 && data <= 660){
			
			meal = "早餐";
		}else if(data > 660 && data <= 990){
			meal = "午餐";
		}else{
			meal = "晚餐";
		}
		return meal;
	}
	
	/**
	 * 数据加载
	 */
	class ListViewAdapter extends BaseAdapter {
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
			// A recycled row view is reused. Its icon visibility is set on every call, so a
			// recycled row never keeps the previous row's picture state.
			if (convertView == null) {
				convertView = LayoutInflater.from(ctx).inflate(R.layout.recips_detail, null);
			}
			RecipesInfo recipesInfo = mList.get(position);

			ImageView iv_food_icon = (ImageView) convertView.findViewById(R.id.iv_food_icon);
			TextView tv_food_name = (TextView) convertView.findViewById(R.id.tv_food_name);
			
			tv_food_name.setText(recipesInfo.getFoodName());
			
			// Rows without a picture URL hide the icon; otherwise Glide loads the URL into it.
			if(recipesInfo.getUrl() != null)
			{
				iv_food_icon.setVisibility(View.VISIBLE);
				
				Glide.with(ctx).load(recipesInfo.getUrl()).into(iv_food_icon);
			}else{
				iv_food_icon.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * Parses the server's XML reply into RecipesInfo rows through RecipesNewAnalytical. If parsing
	 * throws, the error is printed and the handler's list is returned as it stands, which may hold
	 * only the rows read before the failure.
	 */
	private List<RecipesInfo> analysisData(String strData) {

		// 创建解析工厂
		SAXParserFactory factory = SAXParserFactory.newInstance();
		RecipesNewAnalytical mSaxRecipes = new RecipesNewAnalytical();
		try {
			// 生成解析器
			SAXParser parse = factory.newSAXParser();
			// 获取读取器
			XMLReader reader = parse.getXMLReader();
			// 不解析外部实体
			reader.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			reader.setContentHandler(mSaxRecipes);
			// 从字符串中读取数据
			reader.parse(new InputSource(new StringReader(strData)));
		} catch (Exception ex) {
			System.out.println("解析数据错误：" + ex.getMessage());
		}
		return mSaxRecipes.getListData();
	}

	/**
	 * 异步加载数据
	 */
	class ConnectService implements Runnable {
		/**
		 * Copied when the task is constructed on the UI thread, so this run keeps writing to the
		 * child it was started for even if the selection changes meanwhile.
		 */
		private final int position = RecipesNewActivity.this.position;
		
		@Override
		public void run() {

			// obtainMessage starts with what = 0. If no row is inserted, what stays 0 and the
			// handler's default branch shows the connection-failure message.
			Message msg = mHandler.obtainMessage();
			HashMap<String, String> paramMap = new HashMap<String, String>();
			// The request carries a module code, the current date from AppManager and the child's
			// id. The day key is added only when an earlier update time is stored for this child.
			paramMap.put("mk", "16101");// 模块标识
			paramMap.put("bs", AppManager.getDate());// android端判断更新标识
			paramMap.put("xsid", userID.get(position));

			// 本地数据库中保存的更新时间
			String weekId = recipesSqlite.getDate(userID.get(position));
			
			if (weekId != null) {
				//查询食谱时间
				paramMap.put("day", weekId);
			}
			
			String strData = null;

			try {

				strData = TCPNewSendAndReceive.SendAndReceive(paramMap);

			} catch (Exception e) {

				e.printStackTrace();
			}

			try {
				// A null reply, including one caused by an exception in the first call, leads to
				// exactly one more attempt.
				if (strData == null) {
					try {

						strData = TCPNewSendAndReceive.SendAndReceive(paramMap);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (strData != null) {
					AppManager.getDate();
					List<RecipesInfo> mListData = analysisData(strData);

					// 创建下载工具类
					HttpDownload mHttp = new HttpDownload();
					boolean flag = false;

					if (mListData != null && mListData.size() > 0) {

						String mUserID = recipesSqlite.getDate(userID.get(position));
						// flag is true when this child already has a stored update time. Without
						// one, the first stored row is given the "new" marker.
						if (mUserID != null) {
							flag = true;
						}

						for (int i = 0; i < mListData.size(); i++) {
							
							try {
								RecipesInfo mInfo = mListData.get(i);
								
								ContentValues values = new ContentValues();
								
								//为空不进行直接操作
								if(Tool.isNull(mInfo.getFoodName()) || Tool.isNull(mInfo.getFoodTime()))
									continue;
								
								// A picture URL is stored only when it is non-empty and is not the
								// placeholder "无"; the picture is downloaded for the enlarged view.
								if (!TextUtils.isEmpty(mInfo.getPicurl())
										&& !mInfo.getPicurl().trim().equals("无")) {
									try {
										values.put("url", mInfo.getPicurl());
										// The picture is saved as "Recipes" plus the date without
										// symbols plus the loop index plus ".png". The index keeps
										// names distinct within one download. If the download
										// fails, the row is still stored with only the url.
										File photo = mHttp.downloadIcon("FoodIcon", "Recipes"
												+ AppManager.removeSymbol(AppManager.getDate()) + i + ".png", mInfo.getPicurl());
										if (photo != null) {
											values.put("photoPath", photo.getAbsolutePath());
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								if (!flag && i == 0) {
									values.put("new", "new");
								}
								values.put("userID", userID.get(position));
								values.put("foodTime", mInfo.getFoodTime());
								values.put("foodName", mInfo.getFoodName());

								recipesSqlite.insert(values);
								// Any single successful insert marks the whole run as success,
								// even if other rows were skipped or threw.
								msg.what = 1000;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						recipesSqlite.close();
						
					} else {
						// 1001 means the server replied but no rows were parsed; 1002 means both
						// attempts gave no reply.
						msg.what = 1001;
					}
				} else {
					msg.what = 1002;
				}
				
				// The update time is saved only after a successful insert, so a failed run asks
				// again with the older day key next time.
				if(msg.what == 1000){
					//保存更新时间
					recipesSqlite.setDate(userID.get(position), AppManager.getDate());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Delivers the result to mHandler on the UI thread, where the views can be changed.
			msg.sendToTarget();
		}
	}

	/**
	 * Created as an activity field, so it is bound to the UI thread's looper and runs after
	 * ConnectService finishes.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				mList.clear();
				mList = new ArrayList<RecipesInfo>();
				// Reloads the rows for the child selected now and filters them with the meal for
				// the opening time.
				mListSpare = recipesSqlite.query(userID.get(position));
				if (mListSpare != null && mListSpare.size() > 0) {
					for (int i = 0; i < mListSpare.size(); i++) {
						RecipesInfo mInfo = mListSpare.get(i);
						if (isShow(mInfo.getFoodTime(), null)) {
							mList.add(mInfo);
						}
					}
				}
				
				// An empty result resets the adapter; otherwise the adapter is told its data
				// changed.
				if(mList.size() == 0){
					mListView.setAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged();
				}
				
				if (mListSpare == null || mListSpare.size() == 0) {
					Toast.makeText(ctx, "无食谱数据", Toast.LENGTH_SHORT).show();
					mIv_nodata.setVisibility(View.VISIBLE);

				} else if (mList == null || mList.size() == 0) {
					Toast.makeText(ctx, "当前时间无食谱", Toast.LENGTH_SHORT)
							.show();
					mIv_nodata.setVisibility(View.VISIBLE);
				}
				break;
			case 1001:
				Toast.makeText(ctx, "无新食谱", Toast.LENGTH_SHORT).show();
				mIv_nodata.setVisibility(View.GONE);
				break;
			case 1002:
				Toast.makeText(ctx, "连接失败，请重试", Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(ctx, "连接失败，请重试", Toast.LENGTH_SHORT).show();
				break;
			}
			// Every result, including failure, hides the loading hint, which lets the meal spinner
			// respond again.
			ll_loading_hints.setVisibility(View.GONE);
		}
	};

	/**
	 * Spinner点击监听
	 */
	class SpinnerClickItem implements OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int index,
				long arg3) {
			// Selections are ignored while a fetch is running, because the loading hint stays
			// visible until mHandler hides it.
			if (ll_loading_hints.getVisibility() != View.VISIBLE) {
				mIv_nodata.setVisibility(View.GONE);
				// The item text comes from weekList, so eat always holds one of the three meal
				// names that isShow compares against.
				eat = arg0.getItemAtPosition(index).toString();
				mList.clear();
				mList = new ArrayList<RecipesInfo>();
				if (mListSpare != null && mListSpare.size() > 0) {
					for (int i = 0; i < mListSpare.size(); i++) {
						RecipesInfo mInfo = mListSpare.get(i);
						if (isShow(mInfo.getFoodTime(), eat)) {
							mList.add(mInfo);
						}
					}
				}
				mAdapter.notifyDataSetChanged();

				if (mListSpare == null || mListSpare.size() == 0) {
					Toast.makeText(ctx, "无食谱数据", Toast.LENGTH_SHORT).show();
				} else if (mList == null || mList.size() == 0) {
					Toast.makeText(ctx, "当前时间无食谱", Toast.LENGTH_SHORT)
							.show();
					mIv_nodata.setVisibility(View.VISIBLE);
				}

			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	/**
	 * 用户信息选择监听
	 */
	class UserItemSelectedListener implements OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int index,
				long arg3) {
			mList.clear();
			mList = new ArrayList<RecipesInfo>();
			// The chosen index is stored first, because ConnectService and mHandler read it to
			// pick the child's id.
			position = index;
			mListSpare = recipesSqlite.query(userID.get(index));
			
			// Moves the meal spinner to the meal for the opening time, so that it agrees with the
			// filter used just below.
			if(meal.equals("早餐")){
				mSpinner_can.setSelection(0);
			} else if (meal.equals("午餐")) {
				mSpinner_can.setSelection(1);
	        } else if (meal.equals("晚餐")) {
	        	mSpinner_can.setSelection(2);
	        }
			// Keeps isShowSpare, which is used by weekday clicks, in step with the meal shown
			// here.
			eat = meal;
			
			if (mListSpare != null && mListSpare.size() > 0) {
				for (int i = 0; i < mListSpare.size(); i++) {
					RecipesInfo mInfo = mListSpare.get(i);
					if (isShow(mInfo.getFoodTime(), null)) {
						mList.add(mInfo);
					}
				}
			}
			
			mListView.setAdapter(mAdapter);
			
			//网络可用时从服务器获取数据
			Tool tool = new Tool();
			
			boolean flag = tool.isNetworkAvailable(RecipesNewActivity.this);
			
			if (flag) {
				
				// The loading hint is shown after the thread starts. This is safe because the
				// thread's result is delivered through mHandler, which cannot run until this
				// callback returns.
				new Thread(new ConnectService()).start(); // 网络访问
				
				// 启动进度条
				ll_loading_hints.setVisibility(View.VISIBLE);
			}else{
				Toast.makeText(ctx, "您的网络未打开！", Toast.LENGTH_LONG)
				.show();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}
	
	/**
	 * Starts at 1000, which setDark and setBright treat as Monday; initDate replaces it with
	 * today's day from 1 to 7.
	 */
	int weekId = 1000;
	
	/**
	 * Resets the icon of the day currently in weekId to its normal image. It must run before
	 * weekId changes, or the previous day would stay highlighted.
	 */
	private void setDark() {
		switch (weekId) {
		case 1:
			mIv_mon.setImageResource(R.drawable.mon_normol);
			break;
		case 2:
			mIv_tue.setImageResource(R.drawable.tues_normol);
			break;
		case 3:
			mIv_wed.setImageResource(R.drawable.wed_normol);
			break;
		case 4:
			mIv_thu.setImageResource(R.drawable.thur_normol);
			break;
		case 5:
			mIv_fri.setImageResource(R.drawable.fri_normol);
			break;
		case 6:
			mIv_sat.setImageResource(R.drawable.sat_normol);
			break;
		case 7:
			mIv_sun.setImageResource(R.drawable.sun_normol);
			break;
		case 1000:
			mIv_mon.setImageResource(R.drawable.mon_normol);
			break;
		default:
			break;
		}
	}

	/**
	 * Highlights the icon for weekId and sets selectWeek to that day's name, which both filter
	 * methods compare against.
	 */
	private void setBright() {
		switch (weekId) {
		case 1:
			mIv_mon.setImageResource(R.drawable.mon_press);
			selectWeek = "星期一";
			break;
		case 2:
			mIv_tue.setImageResource(R.drawable.tue_presss);
			selectWeek = "星期二";
			break;
		case 3:
			mIv_wed.setImageResource(R.drawable.wed_press);
			selectWeek = "星期三";
			break;
		case 4:
			mIv_thu.setImageResource(R.drawable.thur_press);
			selectWeek = "星期四";
			break;
		case 5:
			mIv_fri.setImageResource(R.drawable.fri_press);
			selectWeek = "星期五";
			break;
		case 6:
			mIv_sat.setImageResource(R.drawable.sat_press);
			selectWeek = "星期六";
			break;
		case 7:
			mIv_sun.setImageResource(R.drawable.sun_press);
			selectWeek = "星期日";
			break;
		case 1000:
			mIv_mon.setImageResource(R.drawable.mon_press);
			selectWeek = "星期一";
			break;
		default:
			break;
		}
	}
	
	private String selectWeek = "星期一";
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_return:
			Intent intent = new Intent(ctx, MainStartActivity.class);
			intent.putExtra("EXTRA_CURRENT_MENU_ID", 0);
			startActivity(intent);
			break;
		case R.id.iv_mon:
			// Each weekday click follows the same order: dim the old day, store the new day,
			// highlight it and set selectWeek, then refilter the cached rows.
			setDark();
			weekId = 1;
			setBright();
			selectWeekData();
			break;
		case R.id.iv_tue:
			setDark();
			weekId = 2;
			setBright();
			selectWeekData();
			break;
		case R.id.iv_wed:
			setDark();
			weekId = 3;
			setBright();
			selectWeekData();
			break;
		case R.id.iv_thu:
			setDark();
			weekId = 4;
			setBright();
			selectWeekData();
			break;
		case R.id.iv_fri:
			setDark();
			weekId = 5;
			setBright();
			selectWeekData();
			break;
		case R.id.iv_sat:
			setDark();
			weekId = 6;
			setBright();
			selectWeekData();
			break;
		case R.id.iv_sun:
			setDark();
			weekId = 7;
			setBright();
			selectWeekData();
			break;
		case R.id.tv_all_recips:
		{
			Intent allRecips = new Intent(RecipesNewActivity.this,
					AllRecipsActivity.class);
			
			startActivity(allRecips);
		}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Highlights the given meal label with a teal background and white text and resets the other
	 * two labels to white with black text. The labels are compared by reference, so any other view
	 * changes nothing.
	 */
	private void setTextViewColor(TextView tv){
		if(tv == tv_breakfast){
			tv_breakfast.setBackgroundColor(Color.parseColor("#2dc4ae"));
			tv_lunch.setBackgroundColor(Color.parseColor("#ffffff"));
			tv_dinner.setBackgroundColor(Color.parseColor("#ffffff"));
			
			tv_breakfast.setTextColor(Color.parseColor("#ffffff"));
			tv_lunch.setTextColor(Color.parseColor("#000000"));
			tv_dinner.setTextColor(Color.parseColor("#000000"));
		} else if(tv == tv_lunch){
			tv_breakfast.setBackgroundColor(Color.parseColor("#ffffff"));
			tv_lunch.setBackgroundColor(Color.parseColor("#2dc4ae"));
			tv_dinner.setBackgroundColor(Color.parseColor("#ffffff"));
			
			tv_breakfast.setTextColor(Color.parseColor("#000000"));
			tv_lunch.setTextColor(Color.parseColor("#ffffff"));
			tv_dinner.setTextColor(Color.parseColor("#000000"));
		} else if(tv == tv_dinner){
			tv_breakfast.setBackgroundColor(Color.parseColor("#ffffff"));
			tv_lunch.setBackgroundColor(Color.parseColor("#ffffff"));
			tv_dinner.setBackgroundColor(Color.parseColor("#2dc4ae"));
			
			tv_breakfast.setTextColor(Color.parseColor("#000000"));
			tv_lunch.setTextColor(Color.parseColor("#000000"));
			tv_dinner.setTextColor(Color.parseColor("#ffffff"));

		}
	}
}
