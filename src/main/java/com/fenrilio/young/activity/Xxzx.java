/*
 * Builds the school-center home screen: a five-page image carousel with dot indicators above a
 * grid of module tiles whose labels, icons and targets depend on stored edition and login flags.
 * On view creation it reads cached preferences and decides whether banner data is stale. If so, it
 * asks the server over TCP on a worker thread; if not, it builds the carousel from the local
 * banner table. Replies come back through Handlers bound to the thread that created the fragment;
 * downloaded images are stored with their links, the page is rebuilt, and a broadcast to its own
 * receiver refreshes the school name. A separate worker checks for a newer app version and shows
 * an update dialog. A scheduled executor advances the carousel every four seconds.
 */
package com.fenrilio.young.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenrilio.new_young.homework.HomeworkActivity;
import com.fenrilio.young.R;
import com.fenrilio.young.analysis.BannerAnalytical;
import com.fenrilio.young.analysis.UpdateAppAnalytical;
import com.fenrilio.young.ease.SharedPreferencesUtils;
import com.fenrilio.young.model.Banner;
import com.fenrilio.young.model.updateInfo;
import com.fenrilio.young.network.TCPNewSendAndReceive;
import com.fenrilio.young.network.TCPStringSendAndReceive;
import com.fenrilio.young.service.NewMessageFlags;
import com.fenrilio.young.service.UpgradeServiceS;
import com.fenrilio.young.sqilte.BannerSqlite;
import com.fenrilio.young.sqilte.RecipesSqlite;
import com.fenrilio.young.tool.DataCleanManager;
import com.fenrilio.young.tool.FileIo;
import com.fenrilio.young.tool.HttpDownload;
import com.fenrilio.young.tool.MenuHelper;
import com.fenrilio.young.tool.Tool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 学校中心界面的框架搭建
 */

public class Xxzx extends Fragment implements View.OnClickListener{

    /**
     * Single-thread scheduler that runs ScrollTask; bannerAutomaticSwitching replaces it and
     * onDestroy shuts it down.
     */
    private ScheduledExecutorService scheduledExecutorService;
    //获取当前轮播的位置
    private int currentItem = 0;
    /**
     * Hears this fragment's own "com.fenrilio.young.activity.Xxzx" broadcasts. It is registered in
     * onCreateView and unregistered in onDestroyView.
     */
    private MyReceiver receiver ;
    /**
     * Five indicator views rebuilt by initCompant; index i must match carousel page i, because
     * MyPageChangeListener highlights dots by page position.
     */
    private List<View> dots;
    /**
     * Carousel pages appended by initCompant; MyAdapter reports this list's size as the page
     * count, and ScrollTask wraps currentItem with it.
     */
    private List<ImageView> imageViews = null;
    private BannerSqlite bannerSqlite = null;
    private LinearLayout ll_school_style, ll_teacher_comments, ll_operation_view, ll_performance_information,ll_check_the_timetable,ll_child_health,ll_school_attendance,ll_announcement,ll_historical_announcement;
    private Button btn_school_name;
    private TextView  tv_teacher_comments,tv_operation_view,tv_performance_information,tv_check_the_timetable,tv_historical_announcement,tv_school_attendance;
    private ImageView iv_school_style, iv_teacher_comments, iv_operation_view, iv_performance_information,iv_check_the_timetable,
    iv_child_health,iv_school_attendance,iv_announcement,iv_historical_announcement;
    public static boolean isYoung;
    /**
     * Bundled fallback images; their count of five fixes how many pages initCompant builds,
     * however many banner rows exist.
     */
    private int[] imagesId = null;
    private ViewPager mViewPager = null;
    /**
     * One adapter instance is reattached each time the pager is rebuilt.
     */
    private MyAdapter myAdapter = new MyAdapter();
    private ScrollTask scrollTask = new ScrollTask();
    /**
     * Downloaded banner files, appended by DownloadIcon in bannerList order so mHandler can pair
     * entry i with bannerList entry i; a null entry keeps that pairing when a banner has no image
     * URL.
     */
    private List<File> fileList = new ArrayList<File>();
    /** 图片加载 */
	private ImageLoader mLoader;
	/** 缓存配置 */
	private DisplayImageOptions mOptions;
    private MenuHelper menuHelper;

    //banner更新
    private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Captured once when the fragment is constructed; every stored date and staleness check in
     * this class uses this instant, not the time of the check.
     */
    private Date dateNow = new Date(System.currentTimeMillis());
    private List<String> childrenUserName;
    private Context ctx;
    private View view;
    /**
     * Static name read by mHandler when saving the school name; an empty or single-space value is
     * replaced by the default label.
     */
    public static String schoolName;//校园名称
    //获取数据成功
    private List<Banner> bannerList;
    /** 处理服务器返回的横幅数据 */
    Handler BannerHandler = new Handler() {
        // Receives the banner reply from ConnectService; a null reply, which is what a failed send
        // produces, changes nothing.
        public void handleMessage(Message msg) {
            // 展开更新校园中心主页面
            try {
                String dataXml = (String) msg.obj;
                if (dataXml != null) {
                    //如果校园名称存在
                    if(!dataXml.substring(67, 71).equals("null")){
                        new Thread(new DownloadIcon(dataXml)).start();
                    }else{
                        //如果上次保存的日期不存在或不是今天，或有更新通知，刷新主页面
                        if(getSharedPreferences()==null || !getSharedPreferences().equals(formatter.format(dateNow)) || MainActivity.isUpdate){
                            //保存新的日期
                            setSharedPreferences(formatter.format(dateNow));
                            //保存校园名称
                            setSchoolSharedPreferences("学校中心");
                            // Clearing the flag stops the next setBannerUpdate from forcing
                            // another server refresh.
                            MainActivity.isUpdate = false;
                            //更新主页面
                            initCompant();
                            // Only the rebuild paths driven by server replies start the scheduler;
                            // the local paths in setBannerUpdate just attach the adapter.
                            bannerAutomaticSwitching();
                            mViewPager.setAdapter(myAdapter);
                            mViewPager.setOnPageChangeListener(new MyPageChangeListener());
                            // MyReceiver handles this by reloading the school name just written to
                            // preferences onto the header button.
                            Intent intent = new Intent("com.fenrilio.young.activity.Xxzx");
                            intent.putExtra("Xxzx", "Banner");
                            ctx.sendBroadcast(intent);
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure, including a reply shorter than 71 characters throwing at the
                // substring, is only logged and the page stays as it was.
                e.printStackTrace();
            }
        };
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The host activity is the context for preferences, receivers, toasts and dialogs
        // throughout this class.
        ctx = getActivity();
        AppManager.getInstance().addActivity(ctx);
        view = inflater.inflate(R.layout.xxzx, null);
        //首页加载时去掉角标
        ShortcutBadger.removeCount(ctx);
        //一进入首页，恢复成初始值
        NewMessageFlags.lunchIndex = 0;

        //获取当前孩子姓名
        StringBuilder sb = new StringBuilder();
        childrenUserName = Tool.getChildrenUserName(ctx);
        // Joins the children's names with the enumeration comma: for names A and B, i=0 appends A
        // and i=1 appends "、" then B, giving "A、B". An empty list stores an empty string.
        for(int i=0;i<childrenUserName.size();i++){
            if(!(i==0)){
                sb.append("、");
            }
            sb.append(childrenUserName.get(i));
        }
        //将宝贝的name存入sp
        SharedPreferencesUtils.setParam(ctx, "all_student_username", sb.toString());
        // Order matters: initView binds mViewPager, and initBannerData creates bannerSqlite, the
        // image loader and imageViews, all of which setBannerUpdate may use through initCompant.
        initView(view);
        initBannerData();

        //注册广播
        receiver = new MyReceiver();
        // Registered before setBannerUpdate runs, because its offline update path broadcasts
        // "Banner" and needs this receiver to hear it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fenrilio.young.activity.Xxzx");
        ctx.registerReceiver(receiver, filter);
        //设置更新横幅时间
        setBannerUpdate();
        System.out.println("isNewMessage::::::::::::"+NewMessageFlags.isNewMessage[1]);
        // The version check runs independently of the banner logic; its answer arrives through
        // mUpdateHandler.
        new Thread(new Update()).start();;
        return view;
    }

    /** 加载横幅数据 */
    private void initBannerData() {
        bannerSqlite = new BannerSqlite(ctx);

        // Initializes the Universal Image Loader singleton with default settings. The options show
        // the launcher icon while loading, for an empty URI and on failure, and cache in memory
        // and on disk as RGB_565 bitmaps.
        mLoader = ImageLoader.getInstance();
		mLoader.init(ImageLoaderConfiguration.createDefault(ctx));
		mOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_launcher)
		.showImageForEmptyUri(R.drawable.ic_launcher)
		.showImageOnFail(R.drawable.ic_launcher)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
        // Fresh empty page list for initCompant to append to.
        imageViews = new ArrayList<ImageView>();
    }

    /** 设置更新横幅时间 */
    private void setSharedPreferences(String string) {
        // Stores the banner date as yyyy-MM-dd in the shared "SharedPreferences" file; commit
        // writes synchronously, so later reads see the new date.
        SharedPreferences sharedPreferences=getActivity().getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
         // 步骤2： 实例化SharedPreferences.Editor对象
          SharedPreferences.Editor editor = sharedPreferences.edit();
         // 步骤3：将获取过来的值放入文件
          editor.putString("bannerReplacementDate", string);
         //步骤4：提交
          editor.commit();
    }

    /** 读取更新横幅时间 */
    private String getSharedPreferences(){
        // 步骤1：实例化SharedPreferences对象
        SharedPreferences preferences=getActivity().getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
        // 步骤2：获取文件中的值
        String bannerReplacementDate = preferences.getString("bannerReplacementDate", null);
        // Null when no date has been stored yet, which callers treat as stale.
        return bannerReplacementDate;
    };

    /**
     * Decides whether banner data is stale and either refetches from the server or builds the
     * carousel locally. Data is stale when the update flag is set, no date is stored, or the
     * Monday-to-Sunday week holding the stored date has ended. A refresh also needs a network and
     * MainActivity.isIMEI false.
     */
    private void setBannerUpdate() {
        String bannerTime = getSharedPreferences();

        // The -1 defaults make the week test fail when the stored date is an empty string: -1 >
        // 7-(-1) = 8 is false.
        long day = -1;
        int dayOfWeek = -1;

        Date date;

        if(bannerTime!=null&&bannerTime.length()!=0){
            try {
                // An unparsable stored date is overwritten with today, and the method returns
                // without building the carousel.
                date = formatter.parse(bannerTime);
            } catch (ParseException e1) {
                e1.printStackTrace();
                setSharedPreferences(formatter.format(dateNow));
                return;
            }
            try {
                // Whole days since midnight of the stored date, truncated: a date stored
                // yesterday, checked in the afternoon, gives 1.
                day=(dateNow.getTime()-date.getTime())/(24*60*60*1000);
            }catch (Exception e) {
                setSharedPreferences(formatter.format(dateNow));
                return;
            }
            Calendar   cal   =   Calendar.getInstance();
            cal.setTime(date);
            // Converts Calendar's Sunday=1…Saturday=7 into Monday=1…Sunday=7, so 7-dayOfWeek is
            // the number of days left in that week.
            dayOfWeek = cal.get(Calendar.DAY_OF_WEEK)-1;
            if(dayOfWeek == 0){
                dayOfWeek = 7;
            }
        }
        boolean isNet = new Tool().isNetworkAvailable(getActivity());
        if(isNet){
           // Example: a date stored on a Wednesday gives dayOfWeek 3 and a threshold of 4; day
           // reaches 5 on the following Monday, which triggers the refresh. A Sunday date gives a
           // threshold of 0, so any later day refreshes.
           if (!MainActivity.isIMEI&&(MainActivity.isUpdate||bannerTime==null||day>(7-dayOfWeek))) {
                //重新连接服务器,获取最新数据
                new RecipesSqlite(ctx).deleteAll();
                SharedPreferences sharedPreferences=ctx.getSharedPreferences("teachSharedPreferences", Context.MODE_PRIVATE);
                // 步骤2： 实例化SharedPreferences.Editor对象
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // 步骤3：将获取过来的值放入文件
                editor.putString("RecipesDate", null);
                editor.commit();
                File file = new File(AppManager.path+"/FoodIcon");
                DataCleanManager.deleteFile(ctx, file, false);;
                // The reply reaches BannerHandler, which builds the carousel; nothing is built
                // here.
                new Thread(new ConnectService()).start();
            }else{
                // Data is current, so pages come from the banner table without contacting the
                // server.
                initCompant();
                mViewPager.setAdapter(myAdapter);
                mViewPager.setOnPageChangeListener(new MyPageChangeListener());
            }
        }else{
            // Offline: the carousel is built from local rows or fallback images.
            Toast.makeText(ctx,"您的网络未打开！",Toast.LENGTH_LONG).show();
            initCompant();
            mViewPager.setAdapter(myAdapter);
            mViewPager.setOnPageChangeListener(new MyPageChangeListener());
            //当有通知更新的时候，而且网络未打开，将其展示到默认页面上
            if(MainActivity.isUpdate){
                //保存校园名称
                setSchoolSharedPreferences("学校中心");
                //刷新首页
                Intent intent = new Intent("com.fenrilio.young.activity.Xxzx");
                intent.putExtra("Xxzx", "Banner");
                ctx.sendBroadcast(intent);
            }
        }
    }

    /**
     * Stores the header name under SchoolName, where getSchoolSharedPreferences reads it.
     */
    private void setSchoolSharedPreferences(String string) {
        SharedPreferences sharedPreferences=getActivity().getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
           // 步骤2： 实例化SharedPreferences.Editor对象
        SharedPreferences.Editor editor = sharedPreferences.edit();
           // 步骤3：将获取过来的值放入文件
          editor.putString("SchoolName", string);
         //步骤4：提交
          editor.commit();
    }


    /**
     * 初始化横幅图片和小圆点
     */
      public void initCompant()
      {
          // Page i uses row i's stored image file when it exists and is non-empty, otherwise
          // fallback drawable i. With fewer than five rows, get(i) throws and the catch shows the
          // fallback for those pages.
          List<Banner> bannerList = bannerSqlite.query();
          imagesId  = new int[] { R.drawable.banner_a, R.drawable.young_banner_one, R.drawable.banner_c, R.drawable.banner_d, R.drawable.young_banner_two};
          for(int i=0;i<imagesId .length;i++){
              ImageView imageView = new ImageView(ctx.getApplicationContext());
              try {
                  if(bannerList.size() == 0 || bannerList.get(i).getJgp() == null){//bannerList.size()==0时默认则运行图片
                      imageView.setImageResource(imagesId[i]);//默认图片
                  } else if(FileIo.isAllFileExist(bannerList.get(i).getJgp()) && FileIo.isSizeNoNull(bannerList.get(i).getJgp(),0)){//本地图片存在且不为空时加载本地图片
                      mLoader.displayImage("file://"+bannerList.get(i).getJgp(), imageView, mOptions);
                   } else {
                    imageView.setImageResource(imagesId[i]);//默认图片
                   }
              } catch (Exception e) {
                  imageView.setImageResource(imagesId[i]);//默认图片
              }
              imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
              imageViews .add(imageView);
          }
          // Dots are looked up by five fixed ids, matching the five pages.
          dots = new ArrayList<View>();
          dots.add(view.findViewById(R.id.v_dot0));
          dots.add(view.findViewById(R.id.v_dot1));
          dots.add(view.findViewById(R.id.v_dot2));
          dots.add(view.findViewById(R.id.v_dot3));
          dots.add(view.findViewById(R.id.v_dot4));
      }
      /** 横幅自动切换 */
      private void bannerAutomaticSwitching()
      {
          // Stopping the old scheduler keeps two ScrollTasks from advancing the carousel at once.
          if (scheduledExecutorService != null) {
              scheduledExecutorService.shutdownNow();
          }
          scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
          // First advance comes after four seconds, then one every four seconds.
          scheduledExecutorService.scheduleAtFixedRate(scrollTask, 4, 4, TimeUnit.SECONDS);
      }

      /**
       * Serves imageViews as pages; each view is also its own page key, which isViewFromObject
       * checks by identity.
       */
      private class MyAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }



        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // An exception from addView is only printed; the view is still returned as the page
            // key.
            try {
                ((ViewPager)container).addView(imageViews.get(position));
            } catch (Exception e) {
                System.out.println("Banner出错");
            }
            // Each instantiation installs a new listener with its own counter starting at zero.
            imageViews.get(position).setOnTouchListener(new View.OnTouchListener() {
                long firClick ;//记录第一次点击时间
                long secClick ;//记录第二次点击时间
                int count = 0;//记录点击次数

                public boolean onTouch(View v, MotionEvent event) {
                    // Counts only finger-down events. Two within 500 ms form a double tap; either
                    // way the counter resets after the second, so a slow pair simply starts over.
                    if(event.getAction() == MotionEvent.ACTION_DOWN){
                        //累计点击次数
                        count++;
                        if(count == 1){//第一次点击
                            firClick = System.currentTimeMillis();
                        }else if(count == 2){//第二次点击
                            secClick = System.currentTimeMillis();
                            if(secClick - firClick < 500){//双击事件
                                // The lookup below uses currentItem, the page last selected or
                                // auto-scrolled to, not this listener's position.
                                int clickedItem = currentItem;
                              //自动跳转到相应的界面
                                if(bannerSqlite.query().size() <= currentItem || bannerSqlite.query().get(currentItem).getUrl() == null){
                                    Toast.makeText(ctx, "没有对应的网络地址", 0).show();
                                }else{
                                    Intent intent = new Intent(ctx,SchoolStyleActivity.class);
                                    intent.putExtra("BannerURL", bannerSqlite.query().get(currentItem).getUrl());
                                    startActivity(intent);
                                }
                            }
                            //初始化数据
                            count = 0;
                            firClick = 0 ;
                            secClick = 0 ;
                        }
                    }
                    // Returning false does not consume the touch event.
                    return false;
                }
            });
            return imageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager)container).removeView((View)object);
        }
          
      }

     /**
      *
      *当ViewPager中页面的状态发生改变时调用
      *
      */
      private class MyPageChangeListener implements ViewPager.OnPageChangeListener
      {
          /**
           * Page whose dot is highlighted; starts at 0 to match the first page.
           */
          private int oldPosition = 0;

        /**
         * This method will be invoked when a new page becomes selected.
         * position: Position index of the new selected page.
          */
          public void onPageSelected(int position) {
              // Storing the position lets ScrollTask continue from a page the user swiped to.
              currentItem = position;
              dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
              dots.get(position).setBackgroundResource(R.drawable.dot_focused);
              oldPosition = position;
          }

          public void onPageScrollStateChanged(int arg0) {

          }

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
      }
      /**
       * 执行轮播图切换任务
       *
       */
      private class ScrollTask implements Runnable {

          public void run() {
              synchronized (mViewPager) {
                  // Runs on the scheduler thread: with five pages, item 4 becomes (4+1)%5 = 0,
                  // wrapping back to the first page.
                  currentItem = (currentItem + 1) % imageViews.size();
                  // The pager may only be changed on the main thread, so the move is posted to
                  // handler.
                  handler.obtainMessage().sendToTarget();
              }
          }

      }
      /**
       * 切换到当前轮播位置
       */
      private Handler handler = new Handler() {
          public void handleMessage(android.os.Message msg) {
              try {
                  // Moves the pager to the item ScrollTask computed; any exception is printed.
                  mViewPager.setCurrentItem(currentItem);
              } catch (Exception e) {
                  e.printStackTrace();
              }
          }

      };
      @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check and reset keep unregisterReceiver, which throws for an unregistered
        // receiver, from running twice.
        if (receiver != null) {
            ctx.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (scheduledExecutorService != null) {
            // shutdownNow stops further carousel ticks once the fragment is destroyed.
            scheduledExecutorService.shutdownNow();
            scheduledExecutorService = null;
        }
    }

    private void initView(View view) {
        mViewPager = (ViewPager) view.findViewById(R.id.vp);

        ll_school_style = (LinearLayout) view.findViewById(R.id.ll_school_style);
        ll_teacher_comments = (LinearLayout) view.findViewById(R.id.ll_teacher_comments);
        ll_operation_view = (LinearLayout) view.findViewById(R.id.ll_operation_view);
        ll_performance_information = (LinearLayout) view.findViewById(R.id.ll_performance_information);
        ll_check_the_timetable = (LinearLayout) view.findViewById(R.id.ll_check_the_timetable);
        ll_child_health = (LinearLayout) view.findViewById(R.id.ll_child_health);
        ll_school_attendance = (LinearLayout) view.findViewById(R.id.ll_school_attendance);
        ll_announcement = (LinearLayout) view.findViewById(R.id.ll_announcement);
        ll_historical_announcement = (LinearLayout) view.findViewById(R.id.ll_historical_announcement);
        btn_school_name = (Button) view.findViewById(R.id.btn_school_name);

        tv_teacher_comments = (TextView) view.findViewById(R.id.tv_teacher_comments);
        tv_operation_view = (TextView) view.findViewById(R.id.tv_operation_view);
        tv_performance_information = (TextView) view.findViewById(R.id.tv_performance_information);
        tv_check_the_timetable = (TextView) view.findViewById(R.id.tv_check_the_timetable);
        tv_historical_announcement = (TextView) view.findViewById(R.id.tv_historical_announcement);
        tv_school_attendance = (TextView) view.findViewById(R.id.tv_school_attendance);

        // The header shows the stored school name, or the default label when that is blank.
        if(getSchoolSharedPreferences()!=null&&!getSchoolSharedPreferences().trim().equals(""))
            btn_school_name.setText(getSchoolSharedPreferences());
        else {
            btn_school_name.setText("学校中心");
        }
        iv_school_style = (ImageView) view.findViewById(R.id.iv_school_style);
        iv_teacher_comments = (ImageView) view.findViewById(R.id.iv_teacher_comments);
        iv_operation_view = (ImageView) view.findViewById(R.id.iv_operation_view);
        iv_performance_information = (ImageView) view.findViewById(R.id.iv_performance_information);
        iv_check_the_timetable = (ImageView) view.findViewById(R.id.iv_check_the_timetable);
        iv_historical_announcement = (ImageView) view.findViewById(R.id.iv_historical_announcement);
        iv_school_attendance = (ImageView) view.findViewById(R.id.iv_school_attendance);
        iv_announcement = (ImageView) view.findViewById(R.id.iv_announcement);
        iv_child_health = (ImageView) view.findViewById(R.id.iv_child_health);

        // A stored isIMEI of true routes every tile to noIMEI, which only shows a toast; otherwise
        // every tile goes to onClick.
        if(getIsIMEISharedPreferences()==false)
        {
            ll_school_style.setOnClickListener(this);
            ll_teacher_comments.setOnClickListener(this);
            ll_operation_view.setOnClickListener(this);
            ll_performance_information.setOnClickListener(this);
            ll_check_the_timetable.setOnClickListener(this);
            ll_child_health.setOnClickListener(this);
            ll_school_attendance.setOnClickListener(this);
            ll_announcement.setOnClickListener(this);
            ll_historical_announcement.setOnClickListener(this);
        }else{
            // The toast appears only while AppManager.isShowToast is set, and the flag is then
            // cleared so later rebuilds stay quiet.
            if (AppManager.isShowToast) {
                Toast.makeText(ctx,"以家长账号登录才能进行这个页面的操作",Toast.LENGTH_SHORT).show();
            }
            AppManager.isShowToast = false;
            ll_school_style.setOnClickListener(new noIMEI());
            ll_teacher_comments.setOnClickListener(new noIMEI());
            ll_operation_view.setOnClickListener(new noIMEI());
            ll_performance_information.setOnClickListener(new noIMEI());
            ll_check_the_timetable.setOnClickListener(new noIMEI());
            ll_child_health.setOnClickListener(new noIMEI());
            ll_school_attendance.setOnClickListener(new noIMEI());
            ll_announcement.setOnClickListener(new noIMEI());
            ll_historical_announcement.setOnClickListener(new noIMEI());
        }

        // Only an exact match of the stored Edition with "MIDDlE" selects the comment, grade and
        // timetable labels. Any other or missing value selects the flower, recipe and
        // weekly-activity set and sets isYoung true.
        if(getEditionSharedPreferences()!=null && getEditionSharedPreferences().equals("MIDDlE"))
        {
            isYoung = false;
            tv_teacher_comments.setText("点评查看");
            tv_operation_view.setText("作业查看");
            tv_performance_information.setText("成绩查看");
            tv_check_the_timetable.setText("课表查看");
            tv_historical_announcement.setText("学校公告");
            tv_school_attendance.setText("考勤查看");
            iv_teacher_comments.setImageResource(R.drawable.student_comment_icon);
            iv_performance_information.setImageResource(R.drawable.achievement_see);
            changeIcon(false);
        }else{
            isYoung = true;
            tv_teacher_comments.setText("小红花");
            tv_operation_view.setText("大事小事");
            tv_performance_information.setText("一周食谱");
            tv_check_the_timetable.setText("一周活动");
            tv_historical_announcement.setText("园内公告");
            tv_school_attendance.setText("接送服务");
            changeIcon(true);
        }
    }

    /**
     * Gives each tile its message-badge icon when its NewMessageFlags.isNewMessage entry is set.
     * Indexes 0 to 8 are read, so the array needs at least nine entries; two tiles also switch
     * artwork by edition.
     */
    private void changeIcon(boolean isyoung){
        if(NewMessageFlags.isNewMessage[0]){
            iv_school_style.setImageResource(R.drawable.school_inew);
        }else{
            iv_school_style.setImageResource(R.drawable.school_i);
        }
        if(NewMessageFlags.isNewMessage[1]){
            if(isyoung){
                iv_teacher_comments.setImageResource(R.drawable.red_flower_message);
            }else{
                iv_teacher_comments.setImageResource(R.drawable.student_comment_icon_message);
            }
        }else{
            if(isyoung){
                iv_teacher_comments.setImageResource(R.drawable.red_flower);
            }else{
                iv_teacher_comments.setImageResource(R.drawable.student_comment_icon);
            }
        }
        if(NewMessageFlags.isNewMessage[2]){
            iv_operation_view.setImageResource(R.drawable.thing_message);
        }else{
            iv_operation_view.setImageResource(R.drawable.thing);
        }
        if(NewMessageFlags.isNewMessage[3]){
            if(isyoung){
                iv_performance_information.setImageResource(R.drawable.recipes_message);
            }else{
                iv_performance_information.setImageResource(R.drawable.achievement_see_message);
            }
        }else{
            if(isyoung){
                iv_performance_information.setImageResource(R.drawable.recipes);
            }else{
                iv_performance_information.setImageResource(R.drawable.achievement_see);
            }
        }
        if(NewMessageFlags.isNewMessage[4]){
            iv_check_the_timetable.setImageResource(R.drawable.activity_message);
        }else{
            iv_check_the_timetable.setImageResource(R.drawable.activity);
        }
        if(NewMessageFlags.isNewMessage[5]){
            iv_historical_announcement.setImageResource(R.drawable.qmcj_message);
        }else{
            iv_historical_announcement.setImageResource(R.drawable.qmcj);
        }
        if(NewMessageFlags.isNewMessage[6]){
            iv_school_attendance.setImageResource(R.drawable.shuttle_message);
        }else{
            iv_school_attendance.setImageResource(R.drawable.shuttle);
        }
        // Index 7 drives the announcement tile and index 8 the child health tile.
        if(NewMessageFlags.isNewMessage[7]){
            iv_announcement.setImageResource(R.drawable.kqs_message);
        }else{
            iv_announcement.setImageResource(R.drawable.kqs);
        }
        if(NewMessageFlags.isNewMessage[8]){
            iv_child_health.setImageResource(R.drawable.communication_message);
        }else{
            iv_child_health.setImageResource(R.drawable.communication);
        }
    }

    private String getEditionSharedPreferences(){
        // 步骤1：实例化SharedPreferences对象
        SharedPreferences preferences=getActivity().getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
        // 步骤2：获取文件中的值
        String edition = preferences.getString("Edition", null);
        return edition;
    };

    /**
     * A missing key gives false, so tiles stay clickable until the flag is stored.
     */
    private boolean getIsIMEISharedPreferences(){
        // 步骤1：实例化SharedPreferences对象
        SharedPreferences preferences=getActivity().getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
        // 步骤2：获取文件中的值
        boolean IMEI = preferences.getBoolean("isIMEI", false);
        return IMEI;
    };

    @Override
    public void onClick(View v) {
        Intent intent;
        // Maps each tile id to its screen; the performance and timetable tiles choose by edition
        // exactly as initView does.
        switch (v.getId())
        {
            case R.id.ll_school_style:
                intent = new Intent(ctx, GrowthRingActivity.class);
                intent.putExtra("choice", "SchoolStyle");
                break;
            case R.id.ll_teacher_comments:
                intent = new Intent(ctx, CommentSeeActivity.class);
                break;
            case R.id.ll_operation_view:
                intent = new Intent(ctx, HomeworkActivity.class);
                break;
            case R.id.ll_performance_information:
                if(getEditionSharedPreferences()!=null && getEditionSharedPreferences().equals("MIDDlE"))
                    intent = new Intent(ctx, AchievementSeeActivity.class);
                else
                    intent = new Intent(ctx, RecipesNewActivity.class);
                break;
            case R.id.ll_check_the_timetable:
                if(getEditionSharedPreferences()!=null && getEditionSharedPreferences().equals("MIDDlE"))
                    intent = new Intent(ctx, OneWeekActivity.class);
                else
                    intent = new Intent(ctx, NewOneWeekActivity.class);
                break;

            case R.id.ll_child_health:
                intent = new Intent(ctx, ChildHealthActivity.class);
                break;
            case R.id.ll_school_attendance:
                intent = new Intent(ctx,AttendanceSeeActivity.class);
                break;
            case R.id.ll_announcement:
                intent= new Intent(ctx,LeaveSeeActivity .class);
                break;
            case R.id.ll_historical_announcement:
                intent= new Intent(ctx,NoticeSeeActivity .class);
                break;
            default:
                // Ids not listed above fall back to an empty Intent.
                intent = new Intent();
                break;
        }
        // The menu position is reset before opening any tile's screen.
        AppManager.menuPosition = 0;
        startActivity(intent);
      }

    /**
     * A missing SchoolName key yields the default label.
     */
    private String getSchoolSharedPreferences(){
        // 步骤1：实例化SharedPreferences对象
        SharedPreferences preferences=getActivity().getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
        // 步骤2：获取文件中的值
        String schoolName = preferences.getString("SchoolName", "学校中心");
        return schoolName;
    };

    @SuppressWarnings("deprecation")
    class ConnectService implements Runnable { // 线程

        @Override
        public void run() {
            // Builds a module 20 request with the first user id and AppManager.getDate(); a send
            // exception leaves the reply null.
            String userId = Tool.getUserID(ctx).get(0);
            Message message = BannerHandler.obtainMessage();
            String dataXml = "<xsxx>" + " <xs>" + " <mk>20</mk>" + " <xsid>"
                    + userId + "</xsid>" + " <bs>" + AppManager.getDate() + "</bs>" + " </xs>" + " </xsxx>" ;
            String receiveDataXml = null;
            try {
                receiveDataXml = TCPStringSendAndReceive.SendAndReceive(dataXml);
            } catch (Exception e) {
                e.printStackTrace();
            }
            message.obj = receiveDataXml;
            // The message is sent even when the request failed, and BannerHandler ignores a null
            // reply.
            message.sendToTarget();
        }
    }

    /** 定义接收广播内部类 */
    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Handles three cases: "NewMessage" refreshes tile icons only while MenuHelper.menuID
            // is 0, "Banner" reloads the header name, and a broadcast without the extra shows a
            // network-error toast.
            String cmd = intent.getStringExtra("Xxzx");
            System.out.println("BroadcastReceiver---->"+cmd);
            if (cmd != null) {
                if(cmd.equals("NewMessage")) {
                    if (MenuHelper.menuID == 0) {
                        if(getEditionSharedPreferences()!=null && getEditionSharedPreferences().equals("MIDDlE"))
                            changeIcon(false);
                        else
                            changeIcon(true);
                    }
                }else if(cmd.equals("Banner")){
                    //刷新首页
                    if(getSchoolSharedPreferences()!=null&&!getSchoolSharedPreferences().trim().equals(""))
                        btn_school_name.setText(getSchoolSharedPreferences());
                    else {
                        btn_school_name.setText("学校中心");
                    }
                }
            }else{
                Toast.makeText(ctx, "网络连接错误，请重试", 0).show();
            }
        }
    }

    class noIMEI implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Shows a short toast on each tap instead of opening a screen.
            Toast.makeText(ctx, "以家长账号登录才能进行这个页面的操作", 0).show();
        }
    }

    /** 下载Banner模块 */
    class DownloadIcon implements Runnable {

        private String dataXml;

        public DownloadIcon(String dataXml) {
            super();
            this.dataXml = dataXml;
        }

        /**
         * Runs on a worker thread: parses the reply, replaces the cached banner images, then hands
         * the rest to mHandler.
         */
        public void run() {
            //解析数据
            bannerList = analysisBannerData(dataXml);
            //下载图片
            HttpDownload downloadIcon = new HttpDownload();

            List<Banner> bannerList1 = bannerList;


            // Clears the previous banner images before the new set is downloaded.
            DataCleanManager.cleanCustomCache(AppManager.path+"/BannerIcon");
            for (int i = 0; i < bannerList.size(); i++){
                String url = bannerList.get(i).getJgp();
                // Uses the four characters before the last four as a file-name tag. A URL ending
                // in "pic1234.jpg" gives "1234", so entry 0 is saved as banner01234.png; null or
                // shorter URLs get no tag.
                String tag = (url != null && url.length() >= 8) ? url.substring(url.length()-8,url.length()-4) : "";
                // A null URL adds null instead of downloading.
                fileList.add(url == null ? null : downloadIcon.downloadIcon("BannerIcon","banner"+i+tag+".png",url));
            }
            List<File> fileList1 = fileList;
            // Database and view work continue on mHandler's thread.
            mHandler.obtainMessage().sendToTarget();
        }
    }
    /** 保存下载的Banner并刷新主页面 */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // 展开更新校园中心主页面
            try {
                //删除Banner表数据
                bannerSqlite.Delete();
                //插入新数据
                for(int i=0;i<fileList.size();i++){
                    // Pairs file i with bannerList entry i's link; a null file becomes the text
                    // "null" through string concatenation.
                    ContentValues values = new ContentValues();
                    values.put("bannerFile", ""+fileList.get(i));
                    values.put("bannerUrl", bannerList.get(i).getUrl());
                    bannerSqlite.insert(values);
                }
                // The insert loop has already run, so an empty list just leaves the table cleared.
                if(fileList == null || fileList.size()== 0){
                    System.out.println("Banner无图片");
                }

                //保存日期
                setSharedPreferences(formatter.format(dateNow));
                //保存校园名称
                if( schoolName != null && (schoolName.equals("") ||schoolName.equals(" ")))
                    setSchoolSharedPreferences("学校中心");
                else
                    setSchoolSharedPreferences(schoolName);
                // Clearing the update flag matches BannerHandler's behavior.
                MainActivity.isUpdate = false;
                //刷新首页
                initCompant();
                // Restarts the scheduler before the adapter is attached.
                bannerAutomaticSwitching();
                mViewPager.setAdapter(myAdapter);
                mViewPager.setOnPageChangeListener(new MyPageChangeListener());
                Intent intent = new Intent("com.fenrilio.young.activity.Xxzx");
                intent.putExtra("Xxzx", "Banner");
                // Tells MyReceiver to show the school name just saved.
                ctx.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    };
};

    /** 解析Banner模块数据 */
    private List<Banner> analysisBannerData(String dataXml) {
        List<Banner> list;
        // SAX-parses the reply with BannerAnalytical. A parse error is printed, and whatever
        // handler.getList() holds at that point is returned.
        SAXParserFactory factory = SAXParserFactory.newInstance();
        XMLReader xmlReader = null;
        BannerAnalytical handler = new BannerAnalytical();
        try {
            SAXParser parser = factory.newSAXParser();
            xmlReader = parser.getXMLReader();
            xmlReader.setContentHandler(handler);
            xmlReader.parse(new InputSource(new StringReader(dataXml)));
        } catch (Exception e) {
            System.out.println("解析数据错误：" + e.getMessage());
        }
        list = handler.getList();
        return list;
    }


    /**
     * 清除本地缓存 如时间设置
     * @param context
     */
    public static void cleanSharedPreference(Context context) {
        // Points at the app's shared_prefs directory under /data/data and deletes its files,
        // including the preference files this class reads.
        String filepath = "/data/data/" + context.getPackageName() + "/shared_prefs";
        deleteFilesByDirectory(new File(filepath));
    }
    /**
     * 按目录删除文件夹文件方法
     * @param directory
     */
    private static void deleteFilesByDirectory(File directory) {
        if (directory != null && directory.exists() && directory.isDirectory()) {
            // Deletes direct children only; File.delete fails on a subdirectory that is not empty.
            for (File item : directory.listFiles()) {
                item.delete();
            }
        }
    }


    /**
     * 更新子线程
     *
     */
      class Update implements Runnable{

        @Override
        public void run() {
            // Requests module 32 with the current version code and version type 01 on a worker
            // thread.
            Message message = mUpdateHandler.obtainMessage();
            HashMap<String, String> parameters = new HashMap<String, String>();
            int verint = AppManager.getAppVersionCode(ctx);
            parameters.put("verint", ""+verint);
            parameters.put("vertype", "01");
            parameters.put("bs", AppManager.getDate());
            parameters.put("mk", "32");
            String receiveDataXml = null;
            receiveDataXml =TCPNewSendAndReceive.SendAndReceive(parameters);
            if (receiveDataXml != null && !TextUtils.isEmpty(receiveDataXml)) {
                updateInfo info = analysisUpdateData(receiveDataXml);
                if (info != null) {
                    // A type-01 version newer than the installed one passes info to the dialog. A
                    // result other than null, "null" or "空" sends null, and anything else sends
                    // the string "null"; neither shows anything.
                    if (info.getVerint()!=0 && info.getVertype().equals("01") && info.getVerint() > verint) {
                        message.obj = info;
                    }else if(info.getResult()!=null && !info.getResult().equals("null")&& !info.getResult().equals("空")){
                        message.obj = null;
                    }else{
                        message.obj = "null";
                    }
                } else {
                    message.obj = null;
                }
            } else {
                message.obj = null;
            }
            message.sendToTarget();
        }
    }

    /** 更新 */
      Handler mUpdateHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // The string "null" only prints an empty line and a null obj does nothing; any other
            // obj is cast to updateInfo.
            if (msg.obj != null) {
                if (msg.obj.equals("null")) {
                    System.out.println();
                } else {
                    final updateInfo info = (updateInfo) msg.obj;
                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                    // The dialog cannot be cancelled, so the user must press one of its two
                    // buttons.
                    builder.setCancelable(false);
                    builder.setTitle("更新！");
                    View view = LayoutInflater.from(ctx).inflate(R.layout.update_dialog, null);
                    TextView tv_vername=(TextView)view.findViewById(R.id.tv_vername);
                    TextView tv_introduction=(TextView)view.findViewById(R.id.tv_introduction);
                    tv_vername.setText("版本："+info.getVername());
                    tv_introduction.setText("本次更新新增特性："+info.getJieshao());
                    builder.setView(view);
                    builder.setPositiveButton("立即更新",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // Starts UpgradeServiceS with the download URL; without a URL,
                                    // a toast is shown instead.
                                    if(info.getUrl() != null){
                                        Intent intent = new Intent(ctx, UpgradeServiceS.class);
                                        intent.putExtra("url", info.getUrl());
                                        ctx.startService(intent);
                                    }else{
                                        Toast.makeText(ctx, "更新地址为空", 0).show();
                                    }
                                }
                            });
                    // "Later" only closes the dialog; the check runs again on the next
                    // onCreateView.
                    builder.setNegativeButton("下次再说",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0,
                                        int arg1) {

                                }
                            });
                    builder.create().show();
                }
            }
        }

    };

    /** 解析更新的数据 */
      private updateInfo analysisUpdateData(String dataXml) {
        // SAX-parses with UpdateAppAnalytical; parse errors are printed and getListData's current
        // value is returned, and Update treats null as no update.
        updateInfo info = null;
        SAXParserFactory factory = SAXParserFactory.newInstance();
        XMLReader xmlReader = null;
        UpdateAppAnalytical handler = new UpdateAppAnalytical();
        try {
            SAXParser parser = factory.newSAXParser();
            xmlReader = parser.getXMLReader();
            xmlReader.setContentHandler(handler);
            xmlReader.parse(new InputSource(new StringReader(dataXml)));
        } catch (Exception e) {
            System.out.println("解析数据错误：" + e.getMessage());
        }
        info = handler.getListData();
        return info;
    };

}
