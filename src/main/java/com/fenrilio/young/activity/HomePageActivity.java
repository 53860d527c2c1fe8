/*
 * Splash screen that, on creation, asks for camera, storage and phone-call permissions still
 * ungranted on Android 6.0 and later, then checks whether notifications are enabled and offers the
 * system app details screen if not. Every path that does not finish the activity ends in initData,
 * which starts a two-second timer thread that opens MainActivity, warns when the network is off
 * and registers a connectivity receiver that onStop unregisters. The skip button and the timer
 * thread share isJump: a tap opens MainActivity at once and clears the flag, which the timer
 * checks after its sleep.
 */
package com.fenrilio.young.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.fenrilio.young.R;
import com.fenrilio.young.service.ConnectionChangeReceiver;
import com.fenrilio.young.tool.BaseActivity;
import com.fenrilio.young.tool.Tool;

import java.util.ArrayList;
import java.util.List;

public class HomePageActivity extends BaseActivity {

	/**
	 * Milliseconds the timer thread sleeps before opening MainActivity; 2000 gives a two-second
	 * splash.
	 */
	private final int SPLASH_DISPLAY_LENGHT = 2000;
	private Button tvSkip;
	/**
	 * Read by the timer thread after its sleep; jump runs from there only while this is still
	 * true.
	 */
	private boolean isJump = true;
	/**
	 * Created with the activity so onStop unregisters the same instance initData registered.
	 */
	private ConnectionChangeReceiver connectionChangeReceiver= new ConnectionChangeReceiver();
	/**
	 * Routed in onRequestPermissionsResult, while REQUEST_NOTIFICATION comes back through
	 * onActivityResult.
	 */
	private final int REQUEST_PHONE_PERMISSIONS = 0;
	private final int  REQUEST_NOTIFICATION = 10;
	/**
	 * Paired with a package URI, this action opens the system details screen for this app.
	 */
	public static final String SETTINGS_ACTION = "android.settings.APPLICATION_DETAILS_SETTINGS";

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		getIntent();

		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_home_page);
		tvSkip = (Button) findViewById(R.id.tv_skip);

		// Collects only the permissions not yet granted, so already granted ones are not requested
		// again.
		List<String> mPermissionList = new ArrayList<>();
		// android 6.0以上需要动态申请权限
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				mPermissionList.add(Manifest.permission.CAMERA);
			}
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				mPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
			if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
				mPermissionList.add(Manifest.permission.CALL_PHONE);
			}
			if (mPermissionList.size() == 0) {// 未授予的权限为0，表示已经授于了所有权限
				isHaveNotification();
			} else {
				requestPermissions(mPermissionList.toArray(new String[mPermissionList.size()]), REQUEST_PHONE_PERMISSIONS);
			}
		} else {
			// Below API 23, permissions are granted at install, so the flow goes straight to the
			// notification check.
			isHaveNotification();

		}


	}

	private void initData() {
		tvSkip.setOnClickListener(new ButtonClick());
		// The sleep runs off the UI thread so the splash stays responsive.
		new Thread(new threadJump()).start();
		//网络是否已打开
		if(!new Tool().isNetworkAvailable(this)){
			Toast.makeText(this,"您的网络未打开！", Toast.LENGTH_LONG).show();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectionChangeReceiver, filter);

	}

	class threadJump implements Runnable {

		@Override
		public void run() {
			try {
				// An interrupt is only printed; the isJump check still follows.
				Thread.sleep(SPLASH_DISPLAY_LENGHT);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (isJump == true) {
				jump();
			}
		}

	}

	private void isHaveNotification() {

		boolean notification = NotificationManagerCompat.from(this).areNotificationsEnabled();
		if (!notification) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle("权限申请");
			dialog.setMessage("检测到您没有打开通知权限，是否开启？");
			dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The settings screen returns through onActivityResult with
					// REQUEST_NOTIFICATION, which continues to initData.
					requestPermission();
				}
			});
			dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					initData();
				}
			});
			// Dismissing with back or outside the dialog continues the same way as the cancel
			// button.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					initData();
				}
			});
			dialog.show();
		}else {
			initData();
		}

	}
	/**
	 * The URI has the form package:<this app's package name>, so settings opens this app's own
	 * page.
	 */
	protected void requestPermission(){
		if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.BASE){
			startActivityForResult(new Intent().setAction(SETTINGS_ACTION)
					.setData(Uri.fromParts("package",getApplicationContext().getPackageName(), null)),REQUEST_NOTIFICATION);
		}else if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP){
			startActivityForResult(new Intent().setAction(SETTINGS_ACTION)
					.setData(Uri.fromParts("package",getApplicationContext().getPackageName(), null)),REQUEST_NOTIFICATION);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode){
			case REQUEST_NOTIFICATION:
				// Continues whatever resultCode is; notifications are not checked again.
				initData();
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
		}
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case REQUEST_PHONE_PERMISSIONS:
				// The decision rests on grantResults[0], the result for the first permission in
				// the order built in onCreate.
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					isHaveNotification();

				} else {
					Toast.makeText(this, getString(R.string.need_permission), Toast.LENGTH_SHORT).show();
					// Finishing here skips initData, so the receiver is never registered.
					finish();
				}
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	class ButtonClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			jump();
			isJump = false;
		}
	}

	private void jump(){
		Intent intent = new Intent();
		intent.setClass(HomePageActivity.this,MainActivity.class);
		// If MainActivity is already on top of the task it is reused instead of a new instance
		// being created.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	@Override
	protected void onStop() {
		// unregisterReceiver throws IllegalArgumentException when the receiver was never
		// registered, for example after a denied permission request; the catch absorbs that.
		try {
			if (connectionChangeReceiver != null)
				unregisterReceiver(connectionChangeReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStop();
	}
}
