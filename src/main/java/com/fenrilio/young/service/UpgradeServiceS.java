/*
 * Downloads an APK from the "url" extra into external storage on a worker thread and shows
 * progress in one notification. When the worker finishes it posts to updateHandler on the main
 * thread. That handler installs the file through AppUtils and stops the service, or it swaps the
 * notification for a failure notice. A broadcast to UpgradeActivity carries UpgradeService=false
 * when a download starts and true in onDestroy. The byte and progress counters are instance fields
 * shared between downloadUpdateFile and the notification updates.
 */
package com.fenrilio.young.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.blankj.utilcode.util.AppUtils;
import com.fenrilio.young.R;
import com.fenrilio.young.activity.HintPopUpActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpgradeServiceS extends Service {

	/**
	 * Message codes for updateHandler; any other code simply stops the service.
	 */
	private static final int DOWNLOAD_COMPLETE = 0;
	private static final int DOWNLOAD_FAIL = 1;
	public static final String saveFileName = "/sdcard/YoungSafety/YoungSafety.apk";// 保存的文件路径
	public static final String savePath = "/sdcard/YoungSafety/";// apk保存到SD卡的目录
	private File updateDir = null;
	private File updateFile = null;
	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;
	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;
	RemoteViews contentView;
	int downloadCount = 0;
	int currentSize = 0;
	long totalSize = 0;
	int updateTotalSize = 0;
	Context ctx;// 上下文
	private String url = null;

	/**
	 * The Handler is built without a looper, so it binds to the thread that constructs the service
	 * (the main thread). Messages from the download thread are therefore handled there.
	 */
	private Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_COMPLETE:

				// 取消通知
				if (updateNotificationManager != null) {
					updateNotificationManager.cancelAll();
				} else {
					System.out.println("updateNotificationManager为空");
				}
				try {
					// 安装文件
					AppUtils.installApp(updateFile.getAbsolutePath());
					stopSelf();
				} catch (Exception e) {
					System.out.println(e.getMessage());
					Intent intent = new Intent(UpgradeServiceS.this, HintPopUpActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("hintPopUp", "安装发生错误，请重新下载更新");
					startActivity(intent);
				}
				break;
			case DOWNLOAD_FAIL:
				// Replaces the progress notification, because it reuses id 0.
				updateNotification = new Notification.Builder(
						UpgradeServiceS.this).setContentTitle("YoungSafety")
						.setContentText("下载失败,请重试。")
						.setContentIntent(updatePendingIntent)
						.setSmallIcon(R.drawable.icon)
						.setWhen(System.currentTimeMillis()).build();
				updateNotificationManager
						.notify(0, updateNotification);
				break;
			default:
				stopSelf();
			}
		}
	};

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent can arrive when the system restarts the service; it stops without
		// downloading.
		if (intent == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		url = intent.getStringExtra("url");// 获取Activity传过来的字符串url
		
		// 判断是否挂载了SD卡
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			updateDir = new File(Environment.getExternalStorageDirectory(),
					savePath);
			// The file is named after the app_name string resource plus ".apk".
			updateFile = new File(updateDir.getPath(), getResources().getString(
					R.string.app_name)
					+ ".apk");
		}
		
		updateNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		updateNotification = new Notification();

		// 设置下载过程中，点击通知栏，回到主界面
		updateIntent = new Intent("com.fenrilio.young.activity.UpgradeActivity");
		// false tells UpgradeActivity a download is running; onDestroy resends this same intent
		// with true.
		updateIntent.putExtra("UpgradeService",false);
		sendBroadcast(updateIntent);
		updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent,
				PendingIntent.FLAG_IMMUTABLE);
		// 设置通知栏显示内容
		updateNotification.icon = R.drawable.icon;
		updateNotification.tickerText = "开始下载";
		updateNotification = new Notification.Builder(UpgradeServiceS.this).setContentTitle(
				"YoungSafety").setTicker("开始下载").setContentText("0%")
				.setContentIntent(updatePendingIntent).setSmallIcon(R.drawable.icon)
				.setWhen(System.currentTimeMillis()).build();

		// Every update uses id 0, so they all replace one notification.
		updateNotificationManager.notify(0, updateNotification);
		// 开启一个新的线程下载，如果使用Service同步下载，会导致ANR问题，Service本身也会阻塞
		new Thread(new updateRunnable()).start();// 这个是下载的重点，是下载的过程
		return super.onStartCommand(intent, flags, startId);
	}

	// 下载更新文件
	public long downloadUpdateFile(String down_url, File file)
			throws Exception {
		HttpURLConnection httpUrl = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			httpUrl = (HttpURLConnection) new URL(down_url).openConnection();
			httpUrl.setRequestProperty("User-Agent", "PacificHttpClient");
			// A Range header asking to resume is sent only when currentSize is positive.
			if (currentSize > 0) {
				httpUrl.setRequestProperty("RANGE", "bytes=" + currentSize
						+ "-");
			}
			httpUrl.setConnectTimeout(5000);// 设置超时为5秒
			httpUrl.setReadTimeout(10000);
			// Percentages are computed from this value. If the server reports a length of 0, the
			// first percentage division throws and the download is reported as failed.
			updateTotalSize = httpUrl.getContentLength();
			// Only 404 is checked here; other error codes make getInputStream throw, which also
			// ends in DOWNLOAD_FAIL.
			if (httpUrl.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new Exception("fail!");
			}
			is = httpUrl.getInputStream();
			// false truncates the file, so every download starts from an empty file.
			fos = new FileOutputStream(file, false);
			byte[] buffer = new byte[4096];
			int readsize = 0;
			while ((readsize = is.read(buffer)) > 0) {
				fos.write(buffer, 0, readsize);
				totalSize += readsize;
				// The bar moves in steps of 10. The first chunk sets downloadCount to 10. At 21%
				// the test is 11 > 10, so it becomes 20; at 31% the test is 21 > 20, so it becomes
				// 30.
				if (downloadCount == 0
						|| (int) (totalSize * 100 / updateTotalSize) - 10 > downloadCount) {
					downloadCount += 10;
					updateNotification = new Notification.Builder(UpgradeServiceS.this).setContentTitle(
					"正在下载").setContentText(
							(int) (totalSize * 100 / updateTotalSize) + "%")
					.setContentIntent(updatePendingIntent).setSmallIcon(R.drawable.icon)
					.setWhen(System.currentTimeMillis()).build();
					// The custom layout replaces the builder's content view, and its progress bar
					// shows downloadCount out of 100.
					updateNotification.contentView = new RemoteViews(
							getPackageName(), R.layout.upgrade_notification_item);
					updateNotification.contentView.setTextViewText(
							R.id.notificationTitle, "正在下载");
					// 设置progressbar
					updateNotification.contentView.setProgressBar(
							R.id.notificationProgress, 100, downloadCount,
							false);
					updateNotificationManager
							.notify(0, updateNotification);
				}
			}
		} finally {
			if (httpUrl != null) {
				httpUrl.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
		return totalSize;
	}

	class updateRunnable implements Runnable {
		/**
		 * The message is obtained once, when the runnable is built; run only sets its what code.
		 */
		Message message = updateHandler.obtainMessage();

		public void run() {
			message.what = DOWNLOAD_COMPLETE;
			try {
				// 增加权限<uses-permission
				// android:name="android.permission.WRITE_EXTERNAL_STORAGE" />
				if (!updateDir.exists()) {
					updateDir.mkdirs();
				}
				if (!updateFile.exists()) {
					updateFile.createNewFile();
				}
				// 增加权限<uses-permission
				// android:name="android.permission.INTERNET" />
				long downloadSize = downloadUpdateFile(url, updateFile);// 更新地址
				// An empty body returns 0 and sends no message, so neither the install nor the
				// failure notice happens and the service stays started.
				if (downloadSize > 0) {
					// 下载成功
					updateHandler.sendMessage(message);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				message.what = DOWNLOAD_FAIL;
				// 下载失败
				updateHandler.sendMessage(message);
			}
		}
	}

	public void onDestroy() {
		// updateIntent is null if onStartCommand returned early, and then no completion broadcast
		// is sent.
		if (updateIntent != null) {
			updateIntent.putExtra("UpgradeService",true);
			sendBroadcast(updateIntent);
		}
		super.onDestroy();
	}

}
