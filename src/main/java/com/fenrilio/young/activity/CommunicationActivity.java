/*
 * Drives the communication tab as a Fragment, with a five-slot banner pager above a list of pushed
 * messages read from PushPictureViewSqlite. onCreateView sets up helpers, binds views, fills the
 * list and then decides whether the banner needs a refresh. A refresh runs ConnectService on a
 * worker thread, then BannerHandler, DownloadIcon and mHandler; each step reaches the next only
 * through Handler messages and the shared bannerList and fileList fields. MyReceiver reloads the
 * list on push broadcasts, a static scheduler advances the pager every four seconds between
 * onStart and onStop, and list taps route each record to a screen by which of its fields are set.
 */
package com.fenrilio.young.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenrilio.young.R;
import com.fenrilio.young.analysis.BannerAnalytical;
import com.fenrilio.young.model.Banner;
import com.fenrilio.young.model.ParentsSchoolInfo;
import com.fenrilio.young.network.TCPNewSendAndReceive;
import com.fenrilio.young.network.TCPStringSendAndReceive;
import com.fenrilio.young.service.NewMessageFlags;
import com.fenrilio.young.sqilte.BannerSqlite;
import com.fenrilio.young.sqilte.PushPictureViewSqlite;
import com.fenrilio.young.sqilte.RecipesSqlite;
import com.fenrilio.young.tool.DataCleanManager;
import com.fenrilio.young.tool.FileIo;
import com.fenrilio.young.tool.HttpDownload;
import com.fenrilio.young.tool.SortClass;
import com.fenrilio.young.tool.Tool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * CommunicationActivity：主页面：交流
 */
@SuppressWarnings("unchecked")
public class CommunicationActivity extends Fragment implements View.OnClickListener {

	/**
	 * Banner自动切换的定时器
	 */
	private static ScheduledExecutorService scheduledExecutorService;

	private View view = null;// 本页面的视图并初始化本页面的视图
	private Context ctx;
	private TextView tv_son_center;
	public static String schoolName;
	private TextView tv_pro_chat, tv_parenting, tv_parent_child_garden,
			tv_growth_circle, tv_in_school, tv_outside_schoo, tv_welcome;
	private ImageView iv_pro_chat_more, iv_parenting_more;
	private ListView mListView;

	private DisplayImageOptions mOptions;// 交流页面中的显示图片的各种参数如:显示图像的过程中可以设置默认的图片等
							// 等还有缓存

	// --banner滚动画面
	/**
	 * 显示Banner的滚动位置
	 */
	private List<View> dots;
	private ViewPager mViewPager = null;
	/**
	 * Banner所要展示的图片
	 */
	private List<ImageView> imageViews = null;
	/**
	 * Banner默认显示的图片
	 */
	private int imagesId[] = null;
	/**
	 * 当前显示图片的位置ID
	 */
	private int currentItem = 0;
	/**
	 * 从网络上获取的Banner图片
	 */
	private List<File> fileList = new ArrayList<>();
	/**
	 * Banner滚动显示的适配器
	 */
	private MyAdapter myAdapter = new MyAdapter();
	/**
	 * Banner显示的图片的数据库
	 */
	private BannerSqlite bannerSqlite = null;
	/**
	 * banner显示的网络数据
	 */
	private List<Banner> bannerList;
	/**
	 * 新建的格式化备用
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat(
			"yyyy-MM-dd");
	/**
	 * 当前的系统时间备用
	 */
	private Date dateNow = new Date(System.currentTimeMillis());
	/**
	 * 推送的消息内容：群聊、老式XML实时推送、老式XML离线、实时GIF
	 */
	private PushPictureViewSqlite mSqlite = null;

	/**
	 * Sent as the choice extra when a record opens ValueAddedServiceActivity.
	 */
	private String choice = "交流";

	/**
	 * 显示图片的框架(ImageLoader.getInstance())
	 */
	private ImageLoader mLoader = ImageLoader.getInstance();

	/**
	 * Shown instead of mListView when there are no records; isNoMessage also reads its visibility
	 * to decide whether the adapter still has to be attached.
	 */
	private LinearLayout ll_no_message;

	/**
	 * 通讯功能显示布局
	 */
	private ParentsSchoolAdapter schoolAdapter = null;

	// 数据结果集
	private List<ParentsSchoolInfo> mList = null;

	/**
	 * Group ID of the invitation last tapped. It is set in the item click before the dialog opens
	 * and read by mJoinGroupHandler to delete that notice once joining succeeds, so only the most
	 * recent tap is remembered.
	 */
	private String groupNoticeKey = null;

	/**
	 * Banner自动滚动任务
	 */
	private ScrollTask scrollTask = new ScrollTask();

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Each step below reads fields set by the one before it: initInstance supplies ctx and the
		// databases, initView binds the list and pager views, and only then can isNoMessage and
		// setBannerUpdate fill them.
		view = inflater.inflate(R.layout.activity_communication, null);
		initInstance();// 获取本页面的上下文、获取数据库、初始化即将要填充数据的Banner列表、接收特殊广播
		initView();// 交流页面中所有控件的初始化
		isNoMessage();// 判断有无即时消息推送:群通知、老式XML、家园同步消息
		setBannerUpdate();// 判断是否要更新Banner
		AppManager.isFirst = false;
		return view;
	}

	/**
	 * Must run before anything that uses ctx. It also registers MyReceiver, which onDestroyView
	 * unregisters, so each onCreateView pairs one registration with one later unregistration.
	 */
	private void initInstance() {
		ctx = getActivity();
		AppManager.getInstance().addActivity(ctx);// 获取当前页面的上下文
		mSqlite = new PushPictureViewSqlite(ctx);// 新建即时消息推送存储数据库访问器并获取当前的上下文
		schoolAdapter = new ParentsSchoolAdapter();// 新建存储对接消息内容的适配器
		bannerSqlite = new BannerSqlite(ctx);

		// 这个是显示图片的框架
		mLoader.init(ImageLoaderConfiguration.createDefault(ctx));
		// The launcher icon is shown while loading, for an empty URI and on failure; images are
		// cached in memory and on disk and decoded as RGB_565 at exact scale.
		mOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_launcher)
		.showImageForEmptyUri(R.drawable.ic_launcher)
		.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565).build();

		imageViews = new ArrayList<>();

		NewMessageFlags.isNewMessage[8] = false;

		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.fenrilio.young.activity.CommunicationActivity");// 这个主要是用于显示即时发过来的消息
		ctx.registerReceiver(receiver, filter);// 实时消息推送时，跳转到交流页面
	}

	/**
	 * 新消息提示显示
	 */
	private void isNoMessage() {
		// Reloads every stored record into a new mList; the adapter reads this field, so notifying
		// it afterwards is enough to show the new list.
		mList = mSqlite.query();
		SortClass sc = new SortClass();
		// Sorting with SortClass and then reversing shows the records in the opposite of
		// SortClass's order.
		Collections.sort(mList, sc);
		Collections.reverse(mList);
		// Read before the visibilities change. It is true while the placeholder is showing, for
		// example after an empty load, and then the adapter and both listeners are attached below;
		// otherwise the adapter is only notified.
		boolean isUpDate = ll_no_message.getVisibility() != View.GONE;
		if (mList == null || mList.size() == 0) {
			mListView.setVisibility(View.GONE);
			ll_no_message.setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			ll_no_message.setVisibility(View.GONE);
			if (isUpDate) {
				mListView.setAdapter(schoolAdapter);
				mListView.setOnItemClickListener(new parentsSchoolItemClick());
				mListView.setOnItemLongClickListener(new ItemLongClickListener());
			} else
				schoolAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 设置Banner
	 */
	private void setBannerUpdate() {
		// -1 for both means no stored date. With those values the week test below is false, so
		// only a missing date or MainActivity.isUpdate can force a fetch.
		int replacementDate = -1;
		long daysApart = -1;
		String bannerDateString = getSharedPreferences();
		if (bannerDateString == null || bannerDateString.length() == 0) {
		} else {
			Date bannerDate = null;
			boolean isUpdate = true;
			try {
				// An unparsable stored date is overwritten with today, and the method returns at
				// once, skipping both the fetch and the pager setup for this call.
				bannerDate = this.formatter.parse(bannerDateString);
			} catch (ParseException e1) {
				e1.printStackTrace();
				setSharedPreferences(this.formatter.format(this.dateNow));
				isUpdate = false;
			}
			if (!isUpdate)
				return;
			try {
				// Whole days since the stored date, truncated by integer division; the stored date
				// parses to midnight, so the current time of day only adds a fraction.
				daysApart = (this.dateNow.getTime() - bannerDate.getTime())
						/ (1000 * 3600 * 24);
			} catch (Exception e) {
				setSharedPreferences(this.formatter.format(this.dateNow));
				return;
			}
			Calendar cal = Calendar.getInstance();
			cal.setTime(bannerDate);
			// Calendar numbers Sunday 1 through Saturday 7; subtracting one and mapping Sunday to
			// 7 gives Monday 1 through Sunday 7.
			replacementDate = cal.get(Calendar.DAY_OF_WEEK) - 1;
			if (replacementDate == 0) {
				replacementDate = 7;
			}
		}
		Tool tool = new Tool();
		// With no network the pager is built from whatever the banner table already holds. A
		// pending MainActivity.isUpdate then only stores the default school label and sends the
		// Banner broadcast to Xxzx, with no fetch.
		if (!tool.isNetworkAvailable(getActivity())) {
			Toast.makeText(ctx, "您的网络未打开！",
					Toast.LENGTH_LONG).show();
			initCompant();
			this.mViewPager.setAdapter(this.myAdapter);
			this.mViewPager.setOnPageChangeListener(new MyPageChangeListener());
			if (MainActivity.isUpdate) {
				setSchoolSharedPreferences("学校中心");
				Intent intent = new Intent("com.fenrilio.young.activity.Xxzx");
				intent.putExtra("Xxzx", "Banner");
				ctx.sendBroadcast(intent);
			}
		} else {
			// A fetch is skipped whenever MainActivity.isIMEI is set. Otherwise it runs when
			// MainActivity.isUpdate asks for it, when no date is stored, or once the stored date's
			// week is over: a stored Wednesday gives replacementDate 3, so daysApart must exceed
			// 4, which first holds on the following Monday; a stored Sunday gives 7, so any later
			// day qualifies.
			if (!MainActivity.isIMEI
					&& (MainActivity.isUpdate || bannerDateString == null
							|| daysApart > 7 - replacementDate)) {
				//更新餐谱，以便餐谱的及时更新
				RecipesSqlite recipesSqlite = new RecipesSqlite(ctx);
				// Before a banner fetch the cached recipes are dropped too: the recipes table, the
				// RecipesDate entry in teachSharedPreferences and the FoodIcon folder under
				// AppManager.path.
				recipesSqlite.deleteAll();
				SharedPreferences sharedPreferences = ctx.getSharedPreferences("teachSharedPreferences", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("RecipesDate", null);
				editor.commit();
				DataCleanManager.deleteFile(ctx, new File(AppManager.path
						+ "/FoodIcon"), false);
				Toast.makeText(ctx, "Banner正在更新。。。",
						Toast.LENGTH_SHORT).show();
				// The fetch runs off the main thread, and its reply comes back through
				// BannerHandler.
				new Thread(new ConnectService()).start();
			} else {
				// No refresh is due, so the banners already stored are shown.
				initCompant();
				this.mViewPager.setAdapter(this.myAdapter);
				this.mViewPager.setOnPageChangeListener(new MyPageChangeListener());
			}
		}
	}

	/**
	 * 群聊邀请通知显示
	 * @param info
	 */
	private void groupInvitationNotice (final ParentsSchoolInfo info) {
		// The prompt cannot be cancelled, and its title uses the record's file and studentName
		// fields. Only the positive button acts: it starts JoinGroup on a new thread, and the
		// outcome arrives in mJoinGroupHandler.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(ctx);
		alertDialog.setCancelable(false);
		alertDialog.setTitle("是否加入" + info.getFile() + "创建的" + info.getStudentName() + "群");
		alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new Thread(new JoinGroup(info)).start();
			}
		});
		alertDialog.setNeutralButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		alertDialog.show();
	}

	/**
	 * 解散群通知显示
	 * @param fname
	 * @param gname
	 */
	private void deteleGroupNotice (String fname, String gname) {
		// Only informs the user. The caller deletes the group's records right after showing it,
		// and the button does nothing.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(ctx);
		alertDialog.setCancelable(false);
		alertDialog.setTitle(fname + "把" + gname + "群解散了。");
		alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		alertDialog.show();
	}

	/**
	 * 每个模块的按钮单击事件
	 */
	@Override
	public void onClick(View v) {
		// Dispatches on the view ID. initView attaches this listener only when the isIMEI
		// preference is false. Most branches set AppManager.menuPosition to 1 after starting the
		// screen.
		int id = v.getId();
		Intent intent = new Intent();
		switch (id) {
		case R.id.iv_pro_chat_more:// 跳转新消息提示页面
			intent.setClass(ctx, MessageActivity.class);
			intent.putExtra("source", "Communication");
			startActivity(intent);
			AppManager.menuPosition = 1;
			break;
		case R.id.tv_parent_child_garden:
			// Opens MainStartActivity with menu ID 1 and, unlike the other branches, leaves
			// AppManager.menuPosition unchanged.
			intent.setClass(ctx, MainStartActivity.class).putExtra("EXTRA_CURRENT_MENU_ID", 1);
			startActivity(intent);
			break;
		case R.id.tv_growth_circle:// 跳转到成长圈页面
			intent.setClass(ctx, GrowthRingActivity.class);
			intent.putExtra("choice", "GrowthRing");
			startActivity(intent);
			AppManager.menuPosition = 1;
			break;
		case R.id.tv_outside_schoo:// 跳转到校外页面
			intent.setClass(ctx, Dw.class);
			startActivity(intent);
			AppManager.menuPosition = 1;
			break;
		default:
			break;
		}
	}

	/**
	 * 交流页面中所有模块的初始化
	 */
	private void initView() {
		mViewPager = (ViewPager)view.findViewById(R.id.vp);
		// 所有的字体
		Typeface typeface = Typeface.createFromAsset(ctx.getAssets(),
				"fonts/radius_w7.TTF");

		mListView = (ListView) view.findViewById(R.id.id_listview_msgs);
		ll_no_message = (LinearLayout) view.findViewById(R.id.ll_no_message);
		tv_son_center = (TextView) view.findViewById(R.id.tv_son_center);
		tv_pro_chat = (TextView) view.findViewById(R.id.tv_pro_chat);
		tv_parenting = (TextView) view.findViewById(R.id.tv_parenting);
		tv_pro_chat.setTypeface(typeface);
		tv_parenting.setTypeface(typeface);

		tv_parent_child_garden = (TextView) view
				.findViewById(R.id.tv_parent_child_garden);
		tv_growth_circle = (TextView) view.findViewById(R.id.tv_growth_circle);
		tv_in_school = (TextView) view.findViewById(R.id.tv_in_school);
		tv_outside_schoo = (TextView) view.findViewById(R.id.tv_outside_schoo);
		tv_parent_child_garden.setTypeface(typeface);
		tv_growth_circle.setTypeface(typeface);
		tv_in_school.setTypeface(typeface);
		tv_outside_schoo.setTypeface(typeface);

		iv_pro_chat_more = (ImageView) view.findViewById(R.id.iv_pro_chat_more);// 消息提示
		iv_parenting_more = (ImageView) view
				.findViewById(R.id.iv_parenting_more);// 消息提示

		// When AppManager does not report isYoung for this context, three labels switch to the
		// alternative heading.
		if (!AppManager.getInstance().isYoung(ctx)) {
			tv_parenting.setText("班级圈");
			tv_parent_child_garden.setText("班级圈");
			tv_son_center.setText("班级圈");
		}
		// With the isIMEI preference set, every module entry gets the noIMEI listener, which only
		// shows a toast, in place of this fragment's onClick.
		if (!getIsIMEISharedPreferences()) {
			tv_parent_child_garden.setOnClickListener(this);
			tv_growth_circle.setOnClickListener(this);
			tv_in_school.setOnClickListener(this);
			tv_outside_schoo.setOnClickListener(this);
			iv_pro_chat_more.setOnClickListener(this);
			iv_parenting_more.setOnClickListener(this);
		} else {
			noIMEI noIMEI = new noIMEI();
			tv_parent_child_garden.setOnClickListener(noIMEI);
			tv_growth_circle.setOnClickListener(noIMEI);
			tv_in_school.setOnClickListener(noIMEI);
			tv_outside_schoo.setOnClickListener(noIMEI);
			iv_pro_chat_more.setOnClickListener(noIMEI);
			iv_parenting_more.setOnClickListener(noIMEI);
		}
	}

	/**
	 * Reads isIMEI from the SharedPreferences file and gives false when it is absent. This stored
	 * flag is separate from the static MainActivity.isIMEI that setBannerUpdate checks.
	 */
	private boolean getIsIMEISharedPreferences() {
		SharedPreferences sharedPreferences = getActivity()
				.getSharedPreferences("SharedPreferences",
						Context.MODE_PRIVATE);
		boolean temp = sharedPreferences.getBoolean("isIMEI", false);
		return temp;
	}

	/**
	 * Click handler that only shows a toast saying a parent account is needed for this page.
	 */
	class noIMEI implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Toast.makeText(ctx, "以家长账号登录才能进行这个页面的操作",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 *  初始化Banner图片<p>
	 *  解析图片的真实路径，原始的Banner图片<p>
	 */
	public void initCompant() {
		// Rebuilds the five banner ImageViews from scratch. Slot t shows the stored file of row t
		// of the banner table when that row has a path whose file exists and passes
		// FileIo.isSizeNoNull; otherwise it shows the bundled drawable imagesId[t].
		List<Banner> mList = this.bannerSqlite.query();

		this.imagesId = new int[] { R.drawable.banner_a,
				R.drawable.young_banner_one, R.drawable.banner_c,
				R.drawable.banner_d, R.drawable.young_banner_two };
		int t = 0;
		// Cleared first, so repeated calls always leave exactly five views.
		this.imageViews.clear();
		while (t < this.imagesId.length) {
			// 初始化每一个ImageView
			ImageView banner = new ImageView(ctx.getApplicationContext());
			// If the table has fewer than five rows, mList.get(t) throws for the later slots, and
			// the catch gives those slots their bundled image.
			try {
				if (mList.size() != 0 && mList.get(t).getJgp() != null) {
					if (FileIo.isAllFileExist(mList.get(t).getJgp())) {
						if (FileIo.isSizeNoNull(mList.get(t).getJgp(), 0))
							mLoader.displayImage("file://"
									+ mList.get(t).getJgp(), banner, mOptions);
						else
							banner.setImageResource(this.imagesId[t]);
					} else {
						banner.setImageResource(this.imagesId[t]);
					}
				} else {
					banner.setImageResource(this.imagesId[t]);
				}
			} catch (Exception e) {
				banner.setImageResource(this.imagesId[t]);
			}
			banner.setScaleType(ImageView.ScaleType.CENTER_CROP);
			this.imageViews.add(banner);
			t++;
		}

		// One dot per banner slot. MyPageChangeListener indexes this list by page position, so the
		// pager must not hold more pages than there are dots.
		this.dots = new ArrayList<>();
		this.dots.add(this.view.findViewById(R.id.v_dot0));
		this.dots.add(this.view.findViewById(R.id.v_dot1));
		this.dots.add(this.view.findViewById(R.id.v_dot2));
		this.dots.add(this.view.findViewById(R.id.v_dot3));
		this.dots.add(this.view.findViewById(R.id.v_dot4));
	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Each newly set listener starts at 0, so after the pager is rebuilt the first selection
		 * resets the dot of page 0.
		 */
		private int oldPosition = 0;
		@Override
		public void onPageSelected(int position) {
			// Keeps currentItem in step with manual swipes, so the next auto-scroll continues from
			// the page shown; the focused dot then moves from the previous page to this one.
			currentItem = position;

            dots.get(oldPosition).setBackgroundResource(
                    R.drawable.dot_normal);
            dots.get(position).setBackgroundResource(
                    R.drawable.dot_focused);

            oldPosition = position;
		}
	}

	/**
	 * The pages are the ImageViews in imageViews, and each page object is the view itself, which
	 * is why isViewFromObject compares references.
	 */
	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			try {
				// addView throws if the view already has a parent; the failure is only printed,
				// and the same view is still returned.
				container.addView(imageViews.get(position));
			} catch (Exception e) {
				System.out.println("Banner出错");
			}
			// 双击Banner时打开对应的网页
			imageViews.get(position).setOnTouchListener(new View.OnTouchListener() {
				private int count = 0;
				private long firClick = 0;
				private long secClick = 0;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						count++;
						if (count == 1) {
							firClick = System.currentTimeMillis();
						} else if (count == 2) {
							secClick = System.currentTimeMillis();
							if (secClick - firClick < 500) {
								int tempId = currentItem;
								// The URL is looked up by currentItem in a fresh query of the
								// banner table; if there is no row at that index or the row has no
								// URL, a toast is shown instead.
								if (bannerSqlite.query().size() > currentItem
										&& ((Banner) bannerSqlite.query()
												.get(currentItem)).getUrl() != null) {
									Intent intent = new Intent(ctx,
											SchoolStyleActivity.class);
									intent.putExtra("BannerURL", ((Banner) bannerSqlite
											.query().get(currentItem)).getUrl());
									startActivity(intent);
								} else
									Toast.makeText(ctx, "没有对应的网络地址",
											Toast.LENGTH_SHORT).show();
							}
							count = 0;
							firClick = 0;
							secClick = 0;
						}
					}
					// Returning false leaves the event unconsumed by this listener.
					return false;
				}
			});
			return imageViews.get(position);
		}
	}

	/**
	 * Runs on the scheduler thread, so it only advances currentItem and posts to handler, which
	 * changes the page on the main thread. With five pages, item 4 wraps to 0.
	 */
	class ScrollTask implements Runnable {

		public void run() {
			synchronized (mViewPager) {
				currentItem = (currentItem + 1) % imageViews.size();
				handler.obtainMessage().sendToTarget();
			}
		}

	}

	class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
        /**
         * Asks for confirmation, then deletes the record at the pressed position by its ID and
         * reloads the list through isNoMessage. The position refers to mList as it was when the
         * dialog opened.
         */
        public boolean onItemLongClick(AdapterView<?> a, View v, final int position, long id) {
        	AlertDialog.Builder alertDialog = new AlertDialog.Builder(ctx);
    		alertDialog.setTitle("是否删除这条记录？");
    		alertDialog.setPositiveButton("确定",
    				new DialogInterface.OnClickListener() {
    					@Override
    					public void onClick(DialogInterface dialog,
    							int which) {
							mSqlite.deleteItemShow(mList.get(position).getId());
							isNoMessage();// 判断有无即时消息推送:群通知、老式XML、家园同步消息
    					}
    				});
    		alertDialog.setNeutralButton("取消",
    				new DialogInterface.OnClickListener() {
    					@Override
    					public void onClick(DialogInterface dialog,
    							int which) {
    					}
    				});
    		alertDialog.show();
            return true;
        }
    }

	/**
	 * 消息提示显示布局
	 */
	class parentsSchoolItemClick implements AdapterView.OnItemClickListener {
		/**
		 * Picks the target using the same tests, in the same order, as
		 * ParentsSchoolAdapter.getView: a group ID first, then non-empty chat content, then a
		 * non-empty msgid, and otherwise the image URL.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			ParentsSchoolInfo parentsSchoolInfo = mList.get(position);
			String content = parentsSchoolInfo.getChatContent();
			if (parentsSchoolInfo.getGroupID() != null) {
				// The first three characters of groupID mark a group invitation or a dissolved
				// group; any other group ID opens that group's chat.
				if (parentsSchoolInfo.getGroupID().substring(0, 3).equals("群通知")) {
					groupNoticeKey = parentsSchoolInfo.getGroupID();
					groupInvitationNotice(parentsSchoolInfo);
				} else if (parentsSchoolInfo.getGroupID().substring(0, 3).equals("删除群")) {
					// For a dissolved group, the record's msgid holds the name of whoever
					// dissolved it. All of the group's records are deleted and the list is
					// reloaded right after the notice opens.
					deteleGroupNotice(parentsSchoolInfo.getMsgid(), parentsSchoolInfo.getStudentName());
					mSqlite.deleteGroup(parentsSchoolInfo.getGroupID());
					isNoMessage();
				} else {
					intent.setClass(ctx, GroupChatActivity.class);
					intent.putExtra("groupID", parentsSchoolInfo.getGroupID());
					intent.putExtra("groupName", parentsSchoolInfo.getStudentName());
					intent.putExtra("xsid", parentsSchoolInfo.getMyid());
					intent.putExtra("xsxm", parentsSchoolInfo.getMyxm());
					intent.putExtra("choice", "CommunicationActivity");
					startActivity(intent);
					AppManager.menuPosition = 1;
				}
			} else if (content != null && !content.isEmpty()) {// 和老师聊天
				intent.putExtra("maillist", "CommunicationActivity");
				intent.putExtra("studentID", parentsSchoolInfo.getSendID());
				intent.putExtra("sendName", parentsSchoolInfo.getSendName());
				intent.putExtra("userID", parentsSchoolInfo.getReceiveID());
				intent.putExtra("receiveName", parentsSchoolInfo.getReceiveName());
				intent.setClass(ctx, ChatActivity.class);
				startActivity(intent);
				AppManager.menuPosition = 1;
			} else if (parentsSchoolInfo.getMsgid() != null
					&& parentsSchoolInfo.getMsgid().length() != 0) {
				intent.setClass(ctx, ValueAddedServiceActivity.class);
				intent.putExtra("choice", choice);
				intent.putExtra("msgid", parentsSchoolInfo.getMsgid());
				startActivity(intent);
				AppManager.menuPosition = 1;
			} else {
				intent.setClass(ctx, LookImageActivity.class);
				intent.putExtra("url", parentsSchoolInfo.getContentUrl());
				startActivity(intent);
				AppManager.menuPosition = 1;
			}
		}
	}

	/**
	 * 消息提示适配器
	 */
	class ParentsSchoolAdapter extends BaseAdapter {
		/**
		 * Today's date in the same yyyy-MM-dd form as the first ten characters of a record's time.
		 */
		private DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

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
			View view = LayoutInflater.from(ctx).inflate(
					R.layout.item_parents_school, null);
			ParentsSchoolInfo parentsSchoolInfo = mList.get(position);

			TextView tv_name = (TextView) view.findViewById(R.id.tv_student_name);// 名字
			TextView tv_content = (TextView) view.findViewById(R.id.tv_content);// 发送的文字
			ImageView tv_browse_icon = (ImageView) view.findViewById(R.id.tv_icon_browse);// 发送图片的浏览
			TextView tv_time = (TextView) view.findViewById(R.id.tv_time);// 时间
			ImageView iv_message = (ImageView) view.findViewById(R.id.iv_message);

			// For a time laid out as yyyy-MM-dd HH:mm:ss, a same-day record shows " HH:mm" (index
			// 10 to length minus 3) and an older one shows "MM-dd" (index 5 to 10). A shorter
			// value throws, and the time stays blank.
			if (parentsSchoolInfo.getTime() != null && parentsSchoolInfo.getTime().length() != 0) {
				try {
					if (df.format(new Date()).equals(parentsSchoolInfo.getTime().subSequence(0, 10))) {
						tv_time.setText(parentsSchoolInfo.getTime().subSequence(10, parentsSchoolInfo.getTime().length() - 3));
					} else {
						tv_time.setText(parentsSchoolInfo.getTime().subSequence(5, 10));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Records already viewed get the dark icon, and unread ones get the bright icon.
			if (parentsSchoolInfo.isLook()) {
				iv_message.setBackgroundResource(R.drawable.message_dark);
			} else {
				iv_message.setBackgroundResource(R.drawable.message_bright);
			}
			if (parentsSchoolInfo.getGroupID() != null) {
				if (parentsSchoolInfo.getGroupID().substring(0, 3).equals("群通知")) {
					tv_name.getPaint().setFakeBoldText(true);
					tv_name.setTextSize(16);
					tv_name.setText("群通知");
					tv_content.setText(parentsSchoolInfo.getChatContent());
				} else if (parentsSchoolInfo.getGroupID().substring(0, 3).equals("删除群")) {
					tv_name.getPaint().setFakeBoldText(true);
					tv_name.setTextSize(16);
					tv_name.setText("群通知");
					tv_content.setText(parentsSchoolInfo.getMsgid() + "把" + parentsSchoolInfo.getStudentName() + "群解散了。");
				} else {
					tv_name.getPaint().setFakeBoldText(true);
					tv_name.setTextSize(16);
					tv_name.setText(parentsSchoolInfo.getStudentName() + "(群)");
					if (parentsSchoolInfo.getFile() == null
							|| parentsSchoolInfo.getFile().equals("")) {
						tv_content.setText(parentsSchoolInfo.getChatContent());
					} else {
						// With a file attached, image and video records show the local file as a
						// thumbnail and voice records show a text label; the chat text itself is
						// not shown.
						if (parentsSchoolInfo.getChatContent().equals("图片")) {
							mLoader.displayImage("file://"+parentsSchoolInfo.getFile(),
									tv_browse_icon, mOptions);
						} else if (parentsSchoolInfo.getChatContent().equals("视频")) {
							mLoader.displayImage("file://"+parentsSchoolInfo.getFile(),
									tv_browse_icon, mOptions);
						} else if (parentsSchoolInfo.getChatContent().equals("语音")) {
							tv_content.setText("[语音]");
						}
					}
				}
			} else if (parentsSchoolInfo.getChatContent() != null
					&& !parentsSchoolInfo.getChatContent().isEmpty()) {// 发送的是老师的话
				tv_name.getPaint().setFakeBoldText(true);
				tv_name.setTextSize(16);
				tv_name.setText(parentsSchoolInfo.getStudentName());
				if (parentsSchoolInfo.getFile() != null
						&& !parentsSchoolInfo.getFile().equals("")) {
					if (parentsSchoolInfo.getChatContent().equals("图片")) {
						mLoader.displayImage("file://"
								+ parentsSchoolInfo.getFile(), tv_browse_icon,
								mOptions);
					} else if (parentsSchoolInfo.getChatContent().equals("视频")) {
						mLoader.displayImage("file://"
								+ parentsSchoolInfo.getFile(), tv_browse_icon,
								mOptions);
					} else if (parentsSchoolInfo.getChatContent().equals("语音")) {
						tv_content.setText("[语音]");
					}
				} else {
					tv_content.setText(parentsSchoolInfo.getChatContent());
				}
			} else if (parentsSchoolInfo.getMsgid() != null
					&& parentsSchoolInfo.getMsgid().length() != 0) {
				tv_name.setText(parentsSchoolInfo.getTitle());
				tv_content.setText(parentsSchoolInfo.getDicrption());
			} else if (parentsSchoolInfo.getContentUrl() != null) {// 发送的是考勤
				tv_name.setText("考勤姓名：" + parentsSchoolInfo.getStudentName());
				tv_content.setText("图片：");
				Picasso.with(ctx).load(parentsSchoolInfo.getContentUrl())
						.into(tv_browse_icon);
			} else {
				System.out.println("其他类型");
			}
			return view;
		}
	}

	/**
	 * Stores the banner replacement date that setBannerUpdate later parses with the same
	 * yyyy-MM-dd formatter. Every call also shows the success toast, including the reset after a
	 * parse failure.
	 */
	private void setSharedPreferences(String date) {// 将Banner更换日期保存
		SharedPreferences sharedPreferences = getActivity()
				.getSharedPreferences("SharedPreferences",
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("bannerReplacementDate", date);
		editor.commit();
		Toast.makeText(ctx, "Banner更换成功", Toast.LENGTH_LONG).show();
	}

	@SuppressWarnings("static-method")
	private String getSharedPreferences() {// 获取Banner更换时间
		SharedPreferences sharedPreferences = getActivity()
				.getSharedPreferences("SharedPreferences",
						Context.MODE_PRIVATE);
		// Null when no date has been stored yet, which setBannerUpdate treats as a reason to
		// fetch.
		return sharedPreferences.getString("bannerReplacementDate", null);
	}

	/**
	 * Stores the given text under SchoolName in the SharedPreferences file.
	 */
	private void setSchoolSharedPreferences(String date) {
		SharedPreferences sharedPreferences = getActivity()
				.getSharedPreferences("SharedPreferences",
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("SchoolName", date);
		editor.commit();
	}

	/**
	 * 广播实例
	 *
	 */
	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String tempChoiceMenu = intent
					.getStringExtra("CommunicationActivity");
			System.out.println("BroadcastReceiver---->" + tempChoiceMenu);
			// 实时推送接收到了，就跳转到这里
			String push = intent.getStringExtra("Push");
			String groupNotice = intent.getStringExtra("groupNotice");
			if (push != null)
				isNoMessage(); // 老式XML、群聊、GIF

			if (tempChoiceMenu != null) {
				if (tempChoiceMenu.equals("NewMessage"))// 新消息通知
				{
					isNoMessage(); // 老式XML、群聊、GIF
				} else if (tempChoiceMenu.equals("GroupNewMessage")) {
					isNoMessage(); // 老式XML、群聊、GIF
				} else if (tempChoiceMenu.equals("Banner")) {
					// The Banner value marks the banner as refreshed today, stores
					// Xxzx.schoolName, clears MainActivity.isUpdate, and rebuilds the pager and
					// its auto-scroll.
					setSharedPreferences(formatter.format(dateNow));
					setSchoolSharedPreferences(Xxzx.schoolName);
					MainActivity.isUpdate = false;
					initCompant();
					bannerAutomaticSwitching();
					mViewPager.setAdapter(myAdapter);
					mViewPager.setOnPageChangeListener(new MyPageChangeListener());
				}
			}
			if (groupNotice != null && groupNotice.equals("groupNotice")) {
				isNoMessage();
			}
		}
	}

	/**
	 * 广播接收实例MyReceiver
	 */
	private MyReceiver receiver;

	/**
	 * 加入群聊
	 *
	 */
	private Handler mJoinGroupHandler = new Handler() {
		// Runs on the main thread with JoinGroup's result code. 0 means joined, so the tapped
		// invitation is deleted by groupNoticeKey and the list reloaded; 1000 means no reply and
		// 1001 means the request could not be built. Any other code shows nothing.
		public void handleMessage(Message msg) {
			if (msg.obj == null) {
				Toast.makeText(ctx, "失败，请重试",
						Toast.LENGTH_SHORT).show();
			} else {
				int state = (Integer) msg.obj;
				if (state == 0) {
					mSqlite.deleteGroup(groupNoticeKey);
					isNoMessage();
					Toast.makeText(ctx, "加入成功",
							Toast.LENGTH_SHORT).show();
				} else if (state == 1000) {
					Toast.makeText(
							ctx, "请求错误，请重试",
							Toast.LENGTH_SHORT).show();
				} else if (state == 1001) {
					Toast.makeText(ctx, "数据错误，请重新进入",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * 加入群聊
	 *
	 */
	class JoinGroup implements Runnable {
		ParentsSchoolInfo info;

		public JoinGroup (ParentsSchoolInfo info) {
			this.info = info;
		}

		@Override
		public void run() {
			// Sends request mk 53 through TCPNewSendAndReceive, filled from the invitation record:
			// msgid as yqxsid, title as xsid, dicrption as xsxm, studentName as gname and
			// contentUrl as gid, plus a bs stamp from AppManager.getDate().
			Message msg = mJoinGroupHandler.obtainMessage();
			HashMap<String, String> xsxx = null;
			try {
				xsxx = new HashMap<String, String>();
				xsxx.put("mk", "53");// 53
				xsxx.put("yqxsid", this.info.getMsgid());
				xsxx.put("xsid", this.info.getTitle());
				xsxx.put("xsxm", this.info.getDicrption());
				xsxx.put("gname", this.info.getStudentName());
				xsxx.put("gid", this.info.getContentUrl());
				xsxx.put("type", "0");
				xsxx.put("bs", AppManager.getDate());
			} catch (Exception e) {
				msg.obj = 1001;
				msg.sendToTarget();
			}
			String jsonData = null;
			try {
				// A send failure leaves jsonData null, which is reported as 1000; a reply is
				// reduced to a status code by Tool.analysisData.
				jsonData = TCPNewSendAndReceive.SendAndReceive(xsxx);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if (jsonData != null) {
				int state = Tool.analysisData(jsonData);
				msg.obj = state;
			} else {
				msg.obj = 1000;
			}
			msg.sendToTarget();
		}
	}

	/**
	 * 打印群邀请请求的日志
	 */
	class requestList implements Runnable {
		private String key;

		public requestList(String key) {
			this.key = key;
		}

		@Override
		public void run() {
			// Only prints the key; nothing is sent.
			System.out.println(key + "发送请求");
		}
	}

	Handler BannerHandler = new Handler() {
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			// Receives ConnectService's raw reply on the main thread and ignores a null reply. The
			// four characters at offsets 67 to 70 decide the path: anything other than the text
			// null starts DownloadIcon, and null falls back to the bundled banners.
			try {
				String dataXml = (String) msg.obj;
				if (dataXml != null) {
					String jsonData = dataXml.substring(67, 71);
					if (!jsonData.equals("null"))
						new Thread(new DownloadIcon(dataXml)).start();
					else {
						// The fallback runs only if the stored date is not today or
						// MainActivity.isUpdate is set. It then stamps today, stores the default
						// school label, rebuilds the pager, and tells Xxzx through the Banner
						// broadcast.
						if ((getSharedPreferences() == null || !getSharedPreferences()
										.equals(formatter.format(dateNow)))
								|| MainActivity.isUpdate) {
							setSharedPreferences(formatter.format(dateNow));
							setSchoolSharedPreferences("学校中心");
							MainActivity.isUpdate = false;
							initCompant();
							bannerAutomaticSwitching();
							mViewPager.setAdapter(myAdapter);
							mViewPager.setOnPageChangeListener(new MyPageChangeListener());
							Intent intent = new Intent(
									"com.fenrilio.young.activity.Xxzx");// 接收成功后向孩子中心发广播，通知解析
							intent.putExtra("Xxzx", "Banner");
							ctx.sendBroadcast(intent);
						}
					}
				}
			} catch (Exception e) {
				// A reply shorter than 71 characters makes substring throw; the exception is
				// caught here and only printed.
				e.printStackTrace();
			}
		}
	};

	/**
	 * Worker-thread step between BannerHandler and mHandler. It parses the reply into bannerList,
	 * empties the BannerIcon cache, and downloads one file per banner into fileList, so both lists
	 * stay index-aligned for mHandler.
	 */
	class DownloadIcon implements Runnable {

		private String dataXml;

		public DownloadIcon(String dataXml) {
			this.dataXml = dataXml;
		}

		@Override
		public void run() {
			bannerList = analysisBannerData(this.dataXml);
			HttpDownload httpDownload = new HttpDownload();
			DataCleanManager.cleanCustomCache(AppManager.path + "/"
					+ "BannerIcon");
			fileList.clear();
			for (int i = 0; i < bannerList.size(); i++) {
				String url = bannerList.get(i).getJgp();
				// The four characters just before the last four of the URL go into the file name:
				// a URL ending abcd1234.jpg at index 0 is saved as banner01234.png, and URLs
				// shorter than eight characters add nothing.
				String date = (url != null && url.length() >= 8) ? url.substring(url.length() - 8, url.length() - 4) : "";
				fileList.add(httpDownload.downloadIcon("BannerIcon", "banner"
						+ i + date + ".png", url));
			}
			// Only signals completion; mHandler reads bannerList and fileList from the fields.
			Message msg = mHandler.obtainMessage();
			msg.sendToTarget();
		}
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Replaces the whole banner table with the downloaded file paths, each paired by index
			// with its banner's url. It then stamps today and the school name and rebuilds the
			// pager, auto-scroll and Xxzx broadcast as the fallback path does.
			try {
				// 下载完成后，将相关信息存入数据库
				bannerSqlite.Delete();
				for (int j = 0; j < fileList.size(); j++) {
					ContentValues contentValues = new ContentValues();
					contentValues.put("bannerFile", fileList.get(j) + "");
					contentValues.put("bannerUrl", bannerList.get(j).getUrl());
					bannerSqlite.insert(contentValues);
				}
				if (fileList == null || fileList.size() == 0) {
					System.out.println("Banner无图片");
				}
				setSharedPreferences(formatter.format(dateNow));
				// A blank school name, either empty or a single space, is stored as the default
				// label; any other value, null included, is stored as it is.
				if (Xxzx.schoolName != null
						&& (Xxzx.schoolName.equals("") || Xxzx.schoolName.equals(" ")))
					setSchoolSharedPreferences("学校中心");
				else
					setSchoolSharedPreferences(Xxzx.schoolName);
				MainActivity.isUpdate = false;
				initCompant();
				bannerAutomaticSwitching();
				mViewPager.setAdapter(myAdapter);
				mViewPager.setOnPageChangeListener(new MyPageChangeListener());
				Intent intent = new Intent("com.fenrilio.young.activity.Xxzx");// 接收成功后向孩子中心发广播，通知解析
				intent.putExtra("Xxzx", "Banner");
				ctx.sendBroadcast(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	class ConnectService implements Runnable {
		@Override
		public void run() {
			// Builds the XML request for mk 20, with the first user ID from Tool.getUserID as
			// xsid. A failed send leaves the reply null, which BannerHandler ignores.
			@SuppressWarnings("static-method")
			String stuNumber = (String) Tool.getUserID(ctx).get(0);// 学生ID
			Message msg = BannerHandler.obtainMessage();
			String jsonData = null;
			String xsxx = "<xsxx> <xs> <mk>20</mk> <xsid>" + stuNumber
					+ "</xsid> <bs>" + AppManager.getDate() + "</bs> </xs> </xsxx>";
			try {
				jsonData = TCPStringSendAndReceive.SendAndReceive(xsxx);
			} catch (Exception e) {
				e.printStackTrace();
			}
			msg.obj = jsonData;
			msg.sendToTarget();
		}
	}

	/**
	 * The scheduler is static, so every instance of this fragment shares it; onStop shuts it down,
	 * and onStart calls this method again.
	 */
	private void bannerAutomaticSwitching() {
		// Starts after 4 s and repeats every 4 s. Each call shuts down the previous scheduler and
		// replaces the static reference to it.
		if (scheduledExecutorService != null)
			scheduledExecutorService.shutdown();
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// 4秒钟后开始切换，之后每隔4秒切换Banner
		scheduledExecutorService.scheduleAtFixedRate(this.scrollTask, 4, 4,
				TimeUnit.SECONDS);
	}

	/**
	 * Main-thread side of ScrollTask: moves the pager to currentItem, which ScrollTask advanced
	 * before posting.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				mViewPager.setCurrentItem(currentItem);
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	/**
	 * Feeds the reply string through a SAX parser with BannerAnalytical as the content handler and
	 * returns that handler's list. A parse error is printed, and whatever was collected before it
	 * is still returned.
	 */
	private List<Banner> analysisBannerData(String dataXml) {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		BannerAnalytical BannerAnalytical = new BannerAnalytical();
		try {
			SAXParser parser = factory.newSAXParser();
			XMLReader xmlReader = parser.getXMLReader();
			try {
				// 不解析外部实体
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) {
				// 解析器不支持时保持默认设置
			}
			xmlReader.setContentHandler(BannerAnalytical);
			xmlReader.parse(new InputSource(new StringReader(dataXml)));// 解析输入流
		} catch (Exception e) {
			System.out.println("解析数据错误：" + e.getMessage());
		}
		return BannerAnalytical.getList();
	}

	@Override
	public void onStart() {
		// Auto-scroll starts when the fragment becomes visible and is stopped in onStop.
		bannerAutomaticSwitching();
		super.onStart();
	}

	@Override
	public void onStop() {
		scheduledExecutorService.shutdown();
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		// Pairs with the registerReceiver call that initInstance makes from onCreateView.
		ctx.unregisterReceiver(receiver);
		super.onDestroyView();
	}
}
