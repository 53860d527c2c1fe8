/*
 * Base activity that tracks whether the app is in the foreground through an isActive flag in the
 * "SharedPreferences" preferences file, and carries the static AppManager activity list across
 * instance-state saves. onStop clears the flag once no process of this package reports foreground
 * importance, and onResume sets it again. It also offers a runnable that resolves a fixed server
 * host name and stores the address in MainActivity's static udpIP and tcpIP fields and in
 * preferences.
 */
package com.fenrilio.young.tool;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.fenrilio.young.activity.AppManager;
import com.fenrilio.young.activity.MainActivity;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

public class BaseActivity extends Activity {

    /**
     * 系统基础参数
     **/
    private String ChildrenUserName = "ChildrenUserName", UserID = "UserID", Semester = "Semester", SchoolYear = "SchoolYear";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(getClass().getName(), "onCreate: ");
        // A non-null bundle means the activity is being recreated, so the list stored by
        // onSaveInstanceState is put back; both are static fields, so this works only while the
        // process is still alive.
        if (savedInstanceState != null) {
            AppManager.mList = AppManager.storageActivityList;
        }
    }

    /**
     * 保存当前的Activity列表
     */
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        System.out.println("onSaveInstanceState");
        // Stores the current list in the static field that onCreate and onRestoreInstanceState
        // read back.
        AppManager.storageActivityList = AppManager.mList;
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * 恢复保存的Activity列表
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        System.out.println("onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            AppManager.mList = AppManager.storageActivityList;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Despite its name, backGround is true while the app is still in the foreground, as when
        // one of its activities stops behind another; only a stop with no foreground process
        // clears the flag.
        boolean backGround = isRunningForeground();
        if (!backGround) {
            setSharedPreferences(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A missing key reads as true, so nothing is written on first launch; after a background
        // stop the flag is false and this resume sets it back.
        boolean active = getSharedPreferences();
        if (!active) {
            setSharedPreferences(true);
        }
    }

    /**
     * 判断程序是否在前台运行
     */
    private boolean isRunningForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        // A null process list counts as not foreground, which lets onStop clear the flag.
        if (appProcesses == null)
            return false;
        for (RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    private boolean getSharedPreferences() {
        SharedPreferences sp = getSharedPreferences("SharedPreferences", MODE_PRIVATE);
        return sp.getBoolean("isActive", true);
    }

    private void setSharedPreferences(boolean isActive) {
        SharedPreferences sp = getSharedPreferences("SharedPreferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isActive", isActive);
        // commit writes synchronously, so a read right after sees the new value.
        editor.commit();
    }

    private void setIPSharedPreferences(String IP) {
        SharedPreferences sp = getSharedPreferences("SharedPreferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("IP", IP);
        editor.commit();
    }

    public Runnable analysisIPRunnable = new Runnable() {
        @Override
        public void run() {
            // Up to five lookups; each failure sleeps 2000 ms before the count check, so five
            // failures cost about ten seconds of sleep plus lookup time, leave the IP fields
            // unchanged and block the calling thread throughout.
            int i = 0;
            InetAddress address = null;
            do {
                try {
                    address = InetAddress.getByName("www.school-server.example");
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
                if (address != null) {
                    // One resolved address serves as both the UDP and TCP target and is also saved
                    // under the "IP" key.
                    MainActivity.udpIP = address.getHostAddress();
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
            } while (++i < 5);
        }
    };

}
