/*
 * Base for FragmentActivity screens with the same lifecycle bookkeeping as the plain activity
 * base: an isActive flag in the "SharedPreferences" preferences file follows foreground state, and
 * the static AppManager activity list survives instance-state saves. onStop writes false when no
 * process of this package has foreground importance, and onResume writes true whenever the stored
 * flag is false. A public runnable resolves a fixed server host and copies the address into
 * MainActivity's static udpIP and tcpIP fields and into preferences.
 */
package com.fenrilio.young.tool;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.fenrilio.young.activity.AppManager;
import com.fenrilio.young.activity.MainActivity;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

public class BaseFragmentActivity extends FragmentActivity {

    /**
     * 系统基础参数
     **/
    private String ChildrenUserName = "ChildrenUserName", UserID = "UserID", Semester = "Semester", SchoolYear = "SchoolYear";

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Recreation supplies a non-null bundle, so the list saved in onSaveInstanceState is put
        // back; being static, it survives only while the process lives.
        if (savedInstanceState != null) {
            AppManager.mList = AppManager.storageActivityList;
        }
    }

    /**
     * 保存当前的Activity列表
     */
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        System.out.println("onSaveInstanceState");
        // Saves the live list into the static field that onCreate and onRestoreInstanceState
        // restore from.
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
        // backGround actually holds the foreground result: true when another activity of this app
        // covers this one, so the flag is cleared only when the whole app has left the foreground.
        boolean backGround = isRunningForeground();
        if (!backGround) {
            setSharedPreferences(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An absent key defaults to true, so the first resume writes nothing; a false left by a
        // background stop is switched back here.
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
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        // No process list is treated as not foreground, so onStop then clears the flag.
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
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
        // commit stores the value synchronously before returning, so the next read sees it.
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
            // Tries the lookup at most five times, sleeping 2000 ms after each failure; if every
            // try fails, the loop ends after five sleeps, about ten seconds plus lookup time, with
            // the IP fields unchanged, and the caller's thread is blocked the whole while.
            int i = 0;
            InetAddress address = null;
            do {
                try {
                    address = InetAddress.getByName("www.school-server.example");
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
                if (address != null) {
                    // The resolved address is used for both UDP and TCP and also kept under the
                    // "IP" key.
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
