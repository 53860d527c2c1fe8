/*
 * Hosts three pages in a view pager and keeps MenuHelper's menu selection in step with the current
 * page. InitViewPager builds the pages and reads the "cg" value from the "youke" preferences. When
 * it is "0", the pager opens on page 2 and consumes its touches so it cannot be swiped; otherwise
 * it opens on page 0. An intent extra can pick the starting page, and onStart then skips
 * rebuilding the menu from AppManager.menuPosition until the next onStop. Back launches the home
 * screen instead of finishing.
 */
package com.fenrilio.young.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.fenrilio.young.R;
import com.fenrilio.young.service.NewMessageFlags;
import com.fenrilio.young.tool.BaseFragmentActivity;
import com.fenrilio.young.tool.MenuHelper;
import com.fenrilio.young.tool.MyFragmentPagerAdapter;
import com.fenrilio.young.tool.ToastShow;
import com.fenrilio.young.util.NoPreloadViewPager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MainStartActivity extends BaseFragmentActivity {
	private NoPreloadViewPager mPager;// 主页面Activity 的viewpager
	private ArrayList<Fragment> fragmentsList;
	private MenuHelper menuHelper;
	private ToastShow toastShow;
	private Toast toast;
	/**
	 * True only while onCreate moves the pager for the intent extra, so the page-change listener
	 * selects the menu without animation.
	 */
	private boolean setMenuByCode = false;
	private Boolean isExit = false;
	private int currentMenuId = -1;
	private boolean isCurrentMenuID;// 是否由Intent指定了菜单项
	private String mTpye;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_start);
		AppManager.getInstance().addActivity(this);
		// 初始化menu
		menuHelper = new MenuHelper(this);
		menuHelper.initMenu();
		toastShow = new ToastShow(toast);
		// 初始化viewpager
		InitViewPager();

		Intent intent = getIntent();
		// -1 means no extra was given. Any other value is used directly as the page index; 0 to 2
		// match the three pages.
		currentMenuId = intent.getIntExtra("EXTRA_CURRENT_MENU_ID", -1);
		if (currentMenuId != -1) {
			setMenuByCode = true;
			mPager.setCurrentItem(currentMenuId);// viewpager选择相应item
			setMenuByCode = false;
			// Makes the next onStart keep this selection instead of rebuilding the menu from
			// AppManager.menuPosition.
			isCurrentMenuID = true;
		}

	}

	/**
	 * 初始化viewpager
	 */
	private void InitViewPager() {
		mPager = (NoPreloadViewPager) findViewById(R.id.vPager);
		fragmentsList = new ArrayList<Fragment>();

		Xxzx xxzx = new Xxzx();
		CommunicationActivity yezt = new CommunicationActivity();
		Fwzx fwzx = new Fwzx();

		fragmentsList.add(xxzx);
		fragmentsList.add(yezt);
		fragmentsList.add(fwzx);

		// The add order fixes the page indices used here and by the intent extra: 0 is Xxzx, 1 is
		// CommunicationActivity, 2 is Fwzx.
		mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
		// A missing cg value reads as "", which takes the page-0 branch.
		SharedPreferences preferences = getSharedPreferences("youke", 0);
		if (preferences != null) {
			mTpye = preferences.getString("cg", "");
		}
		/*
		 * cg为0时：不能进入学校中心和亲子园地界面，直接进入服务中心
		 */
		if (mTpye != null && mTpye.equals("0")) {
			mPager.setCurrentItem(2);// viewpager选择相应item
			menuHelper.selectMenuNoAnimation(2);

			// Returning true consumes every touch, so the pager never handles a swipe. The move
			// and cancel cases only switch whether parent views may intercept.
			mPager.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_MOVE:
						mPager.requestDisallowInterceptTouchEvent(true);
						break;
					case MotionEvent.ACTION_CANCEL:
						mPager.requestDisallowInterceptTouchEvent(false);
						break;
					}
					return true;
				}
			});
		} else {
			mPager.setCurrentItem(0);// viewpager选择相应item
			menuHelper.selectMenuNoAnimation(0);
		}
		// Set after the first page is chosen, so that first selection relies on the direct
		// selectMenuNoAnimation calls above.
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());

	}

	/**
	 * Moves the pager to the page index given at construction.
	 */
	public class MyOnClickListener implements OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {

			mPager.setCurrentItem(index);
		}

	}

	/**
	 * 页面切换时联动选中menu
	 */
	public class MyOnPageChangeListener implements NoPreloadViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int arg0) {
			// Moves flagged by setMenuByCode select the menu without animation; all other page
			// changes animate.
			if (setMenuByCode) {
				menuHelper.selectMenuNoAnimation(arg0);
			} else {
				menuHelper.selectMenu(arg0);
			}
		}

		@Override
		public void onPageScrolled(int paramAnonymousInt1, float paramAnonymousFloat, int paramAnonymousInt2) {

		}

		@Override
		public void onPageScrollStateChanged(int paramAnonymousInt) {

		}

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of a Back press acts; key repeats and other keys return false.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			// Sending the user to the home screen puts the app in the background instead of
			// finishing this activity.
			Intent localIntent = new Intent("android.intent.action.MAIN");
			localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			localIntent.addCategory("android.intent.category.HOME");
			startActivity(localIntent);
			return true;
		}
		return false;
	}

	/**
	 * A first call arms isExit for 2 seconds; a second call within that time stops NewMessageFlags and exits
	 * all activities through Ee.
	 */
	private void exitBy2Click() {
		Timer tExit = null;
		if (isExit == false) {
			isExit = true; // 准备退出
			toastShow.toastShow("再按一次退出程序", this);
			tExit = new Timer();
			// The TimerTask runs on the Timer's own thread, so isExit is written there as well as
			// on the main thread.
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 2秒后取消退出状态

		} else {
			stopService(new Intent(this, NewMessageFlags.class));
			AppManager.getInstance().exit();
		}
	}

	protected void onStart() {
		// 初始化menu并选中相应的item
		if (!isCurrentMenuID) {
			// Runs unless an intent-chosen page set isCurrentMenuID, so a rebuilt menu does not
			// override that page; onStop clears the flag for later starts.
			menuHelper = new MenuHelper(this);
			menuHelper.initMenu();
			menuHelper.selectMenuNoAnimation(AppManager.menuPosition);
		}
		super.onStart();
	}

	protected void onStop() {
		isCurrentMenuID = false;
		super.onStop();
	}

}
