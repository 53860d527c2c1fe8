/*
 * Static and instance helpers shared across screens. Child names, child ids, semester and school
 * year are read from one private preferences file. Lists there are stored as comma-joined strings,
 * and positions line up between names and ids. Other helpers parse a server result with a SAX
 * handler, check strings, save or Base64-encode images and files, read the top activity, check
 * connectivity and fetch images over HTTP.
 */
package com.fenrilio.young.tool;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.fenrilio.young.analysis.NewSendResultAnalytical;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

/**
 * 公共工具类：孩子信息、学年学期、返回结果解析、图片与文件处理
 */
public class Tool {

    /**
     * 孩子姓名和ID在SharedPreferences中用此分隔符连接保存
     */
    public static final String SEPARATOR = ",";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
    }

    /**
     * Splits with limit -1 so empty items are kept, for example "a,,b," gives [a, , b, ]; a
     * missing or empty value gives an empty list.
     */
    private static List<String> getList(Context context, String key) {
        String value = getPreferences(context).getString(key, "");
        if (value == null || value.length() == 0) {
            return new ArrayList<String>();
        }
        return new ArrayList<String>(Arrays.asList(value.split(SEPARATOR, -1)));
    }

    /**
     * 获取绑定孩子的ID列表（与姓名列表顺序相同）
     */
    public static List<String> getUserID(Context context) {
        // Unlike getList, an empty value yields a one-item list holding an empty string, because
        // splitting "" returns [""].
        return new ArrayList<String>(Arrays.asList(getPreferences(context).getString("UserID", "").split(SEPARATOR, -1)));
    }

    /**
     * 获取绑定孩子的姓名列表
     */
    public static List<String> getChildrenUserName(Context context) {
        return getList(context, "ChildrenUserName");
    }

    /**
     * 获取学期
     */
    public static String getSemester(Context context) {
        return getPreferences(context).getString("Semester", "");
    }

    /**
     * 获取学年度
     */
    public static String getSchoolYear(Context context) {
        return getPreferences(context).getString("SchoolYear", "");
    }

    /**
     * 解析服务器返回的结果代码，解析不到时返回1000
     */
    public static int analysisData(String dataXml) {
        NewSendResultAnalytical handler = new NewSendResultAnalytical();
        try {
            XMLReader xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            xmlReader.setContentHandler(handler);
            // Parse errors are only printed; whatever the handler holds at that point is returned.
            xmlReader.parse(new InputSource(new StringReader(dataXml)));
        } catch (Exception e) {
            System.out.println("解析数据错误：" + e.getMessage());
        }
        return handler.getResult();
    }

    /**
     * 是否含有空格
     */
    public static boolean checkBox(String str) {
        // str must not be null; only the space character is checked, not tabs or other whitespace.
        return str.contains(" ");
    }

    /**
     * 是否为手机号
     */
    public static boolean isMobileNO(String mobiles) {
        // Eleven digits: 1, then 3 to 9, then nine more. For example, 13812345678 matches and
        // 12812345678 does not; null gives false.
        return mobiles != null && mobiles.matches("^1[3-9]\\d{9}$");
    }

    /**
     * 字符串是否为空
     */
    public static boolean isNull(String str) {
        // Strings holding only whitespace also count as empty.
        return str == null || str.trim().length() == 0;
    }

    /**
     * 将图片以PNG格式保存到指定目录
     */
    public static void saveBitmap(String dir, String name, Bitmap bitmap) throws IOException {
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        FileOutputStream out = new FileOutputStream(new File(file, name));
        try {
            // PNG is lossless, so the quality argument has no effect; an existing file of the same
            // name is overwritten, and the stream is closed even if compress throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } finally {
            out.close();
        }
    }

    /**
     * 将文件转为Base64字符串
     */
    public static String encodeBase64File(String path) throws IOException {
        File file = new File(path);
        FileInputStream in = new FileInputStream(file);
        try {
            // The buffer is sized from the file length at open time. The loop repeats because read
            // may return fewer bytes than asked, and it stops early at end of file so only bytes
            // actually read are encoded.
            byte[] buffer = new byte[(int) file.length()];
            int read = 0;
            while (read < buffer.length) {
                int n = in.read(buffer, read, buffer.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            // NO_WRAP gives a single line with no line breaks.
            return Base64.encodeToString(buffer, 0, read, Base64.NO_WRAP);
        } finally {
            in.close();
        }
    }

    /**
     * 将图片转为Base64字符串
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG has no alpha channel, so transparent areas lose their transparency.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * 获取保存的软键盘高度（未保存时为240dp）
     */
    public static int getSharedPreferencesKeyboard(Context context) {
        // The default is 240 dp in pixels, for example 720 at density 3.
        int defaultHeight = (int) (240 * context.getResources().getDisplayMetrics().density);
        return getPreferences(context).getInt("KeyboardHeight", defaultHeight);
    }

    /**
     * 获取当前显示的Activity类名
     */
    @SuppressWarnings("deprecation")
    public static String getRunningActivityName(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks only for the top task; on newer Android versions this list is limited to the
        // caller's own tasks.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return "";
        }
        return tasks.get(0).topActivity.getClassName();
    }

    /**
     * 网络是否可用
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // True only when an active network exists and reports that it is connected.
        return info != null && info.isConnected();
    }

    /**
     * 从网络获取图片
     */
    public Bitmap getHttpBitmap(String url) {
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Five-second connect and ten-second read limits; any failure, including a body that
            // cannot be decoded, returns null. Must be called off the main thread.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setDoInput(true);
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return bitmap;
    }

    /**
     * 下载文件到 AppManager.path/dir/name，返回文件的绝对路径
     */
    public String downloadFileSave(String dir, String name, String url) {
        File file = new HttpDownload().downloadIcon(dir, name, url);
        // Null when the download gives back no file.
        return file == null ? null : file.getAbsolutePath();
    }

}
