/*
 * Watches connectivity broadcasts: when no usable network is active it logs and stops, otherwise
 * it starts a background thread that resolves a fixed host name. The resolved address goes into
 * MainActivity's static udpIP and tcpIP fields and is cached in shared preferences under "IP".
 * onReceive stores its context in ctx, and the worker thread later reads it to write the
 * preferences, so the broadcast must arrive before the runnable runs.
 */
package com.fenrilio.young.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenrilio.young.activity.AppManager;
import com.fenrilio.young.activity.MainActivity;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class ConnectionChangeReceiver extends BroadcastReceiver {

	private ConnectivityManager mConnectivityManager;
	private NetworkInfo netInfo;
	private Context ctx;

	//通过域名分析IP地址
	public Runnable analysisIPRunnable = new Runnable() {

		@Override
		public void run() {
			// Bounds the lookups to five: each failed attempt sleeps 2 s and then counts, so five
			// failures take about ten seconds. A success breaks out before count is incremented.
			int count = 0;
			InetAddress ipAddress = null;
			do {
				try {
					ipAddress = InetAddress.getByName("www.appserver.example");
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}
				// ipAddress stays null when getByName throws, so null means this attempt failed.
				if (ipAddress != null) {
					MainActivity.udpIP = ipAddress.getHostAddress();
					// The address is cached first, then shared by the UDP and TCP targets.
					setIPSharedPreferences(MainActivity.udpIP);
					MainActivity.tcpIP = MainActivity.udpIP;
					break;
				} else {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				count++;
			} while (count < 5);
		}
	};

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Kept so the worker thread can open shared preferences after onReceive has returned.
		this.ctx = context;
		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			netInfo = mConnectivityManager.getActiveNetworkInfo();
			// 网络断开时
			if (netInfo == null || !netInfo.isAvailable()) {
				System.out.println("网络断开");
				return;
			}
			int i = 0;
			for (i = 0; i < AppManager.mList.size(); i++) {
				if (AppManager.mList.get(i).toString()
						.contains("MainStartActivity")) {
					break;
				}
			}
			// 网路连接之后
			new Thread(analysisIPRunnable).start();
			String name = netInfo.getTypeName();
			if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				// wifi网络
				System.out.println("WiFi网络");
			} else if (netInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
				// 有线网络
				System.out.println("有线网络");
			} else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				// 3g网络
				System.out.println("3g网络");
			}
		}
	}

	// 将域名的IP地址缓存
	private void setIPSharedPreferences(String _ip) {
		SharedPreferences config = ctx.getSharedPreferences("SharedPreferences",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = config.edit();
		editor.putString("IP", _ip);
		// commit writes synchronously; it runs on the lookup thread, not the UI thread.
		editor.commit();
	}

}
