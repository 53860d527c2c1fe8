/*
 * Holds app-wide static state and helpers shared by the activities. Each activity registers itself
 * with getInstance().addActivity in onCreate, and exit finishes every registered activity and
 * empties the list. The other static methods format the current time for request fields, strip
 * date separators and map between a child's name and id using Tool's two lists. They also read the
 * app version code and build the task-file address from MainActivity.tcpIP.
 */
package com.fenrilio.young.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.fenrilio.young.tool.Tool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 应用管理：保存打开的Activity，并提供日期、孩子姓名与ID等公共方法
 */
public class AppManager {

    private static AppManager instance;

    public static List<Context> mList = new ArrayList<Context>();
    public static List<Context> storageActivityList = new ArrayList<Context>();

    public static int menuPosition = 0;
    public static boolean isFirst = true;
    public static boolean isShowToast = true;
    /**
     * Computed once, when the class loads, from the external storage root.
     */
    public static String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/YoungSafety";

    private AppManager() {
    }

    /**
     * synchronized, so two threads calling it at the same time cannot create two instances.
     */
    public synchronized static AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * 添加Activity到容器中
     */
    public void addActivity(Context context) {
        // The contains check keeps an instance that registers a second time from being added
        // twice.
        if (!mList.contains(context)) {
            mList.add(context);
        }
    }

    /**
     * 关闭容器中所有的Activity
     */
    public void exit() {
        // Only Activity instances are finished; clear then drops every entry, whatever its type.
        for (Context context : mList) {
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        }
        mList.clear();
    }

    /**
     * 是否为幼儿园版本（中学版本的Edition为"MIDDlE"）
     */
    public boolean isYoung(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
        // Anything other than the exact string "MIDDlE", including a missing Edition, counts as
        // the young-children edition.
        return !"MIDDlE".equals(preferences.getString("Edition", null));
    }

    /**
     * 当前时间 yyyy-MM-dd HH:mm:ss
     */
    public static String getDate() {
        // A new formatter is built on each call; SimpleDateFormat is not thread-safe, and this
        // method is called from worker threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(new Date(System.currentTimeMillis()));
    }

    /**
     * 去掉日期中的符号，如 2016-05-01 08:00:00 变为 20160501080000
     */
    public static String removeSymbol(String date) {
        // The character class also strips '/' and '.', so 2016/05/01 08:00:00.5 becomes
        // 201605010800005.
        return date.replaceAll("[-/ :.]", "");
    }

    /**
     * 根据孩子姓名获取孩子ID
     */
    public static String getID(String childName, Context context) {
        List<String> names = Tool.getChildrenUserName(context);
        List<String> ids = Tool.getUserID(context);
        // Names and ids are matched by position; a name that is not found, or an index beyond the
        // id list, gives null. With duplicate names, indexOf picks the first one.
        int index = names.indexOf(childName);
        if (index < 0 || index >= ids.size()) {
            return null;
        }
        return ids.get(index);
    }

    /**
     * 根据孩子ID获取孩子姓名
     */
    public static String getName(String id, Context context) {
        List<String> names = Tool.getChildrenUserName(context);
        List<String> ids = Tool.getUserID(context);
        int index = ids.indexOf(id);
        if (index < 0 || index >= names.size()) {
            return null;
        }
        return names.get(index);
    }

    /**
     * 获取当前应用的版本号
     */
    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Returns 0 when the package lookup fails.
            return 0;
        }
    }

    /**
     * 作业文件的下载地址
     */
    public static String getFileLink() {
        // Reads tcpIP at call time, so it reflects the address loaded in MainActivity.onCreate.
        return "http://" + MainActivity.tcpIP + "/imagedata/taskImages/";
    }

}
