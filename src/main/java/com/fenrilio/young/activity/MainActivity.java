/*
 * Login screen, and holder of the app-wide server settings and login state in static fields.
 * onCreate loads the saved server address and fills in the saved account; when auto-login is on, a
 * password is saved and the user has not just logged out, it logs in at once. login checks the
 * input, shows the loading bar and starts SignIn, which sends the account, password and time over
 * TCP and posts the raw reply to mHandler. On the UI thread the handler parses the XML; on result
 * "0" it saves the login, starts NewMessageFlags, opens MainStartActivity and finishes, and
 * otherwise it shows the server's message.
 */
package com.fenrilio.young.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenrilio.young.R;
import com.fenrilio.young.analysis.SignInDataAnalytical;
import com.fenrilio.young.model.NameAndId;
import com.fenrilio.young.model.SignInInfo;
import com.fenrilio.young.network.TCPNewSendAndReceive;
import com.fenrilio.young.service.NewMessageFlags;
import com.fenrilio.young.tool.BaseActivity;
import com.fenrilio.young.tool.Tool;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.io.StringReader;
import java.util.HashMap;

import javax.xml.parsers.SAXParserFactory;

/**
 * 登录
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Default server address; onCreate replaces it with the "IP" value from SharedPreferences when
     * one is stored, and AppManager.getFileLink reads it.
     */
    public static String tcpIP = "127.0.0.1";
    public static String udpIP = "127.0.0.1";
    public static int tcpIfoPort = 20101;
    public static int oldTcpPort = 20100;
    public static int uploadFilePort = 20102;
    /**
     * Replaced by the signed-in user's head picture in saveSignIn.
     */
    public static String headpic = "无";
    public static int[] userheads = {
            R.drawable.avatar0, R.drawable.avatar1, R.drawable.avatar2, R.drawable.avatar3, R.drawable.avatar4, R.drawable.avatar5,
            R.drawable.avatar6, R.drawable.avatar7, R.drawable.avatar8, R.drawable.avatar9, R.drawable.avatar10, R.drawable.avatar11,
            R.drawable.avatar12, R.drawable.avatar13, R.drawable.avatar14, R.drawable.avatar15, R.drawable.avatar16, R.drawable.avatar17,
            R.drawable.avatar18, R.drawable.avatar19, R.drawable.avatar20, R.drawable.avatar21, R.drawable.avatar22, R.drawable.avatar23 };
    /**
     * isIMEI is true when the account is exactly 15 digits. isExit, while true, blocks auto-login
     * in onCreate and is cleared after a successful login.
     */
    public static boolean isIMEI = false;
    public static boolean isUpdate = false;
    public static boolean isExit = false;

    private EditText edt_account;                           //账号
    private EditText edt_password;                          //密码
    private LinearLayout ll_loading;                        //正在登录
    private String account;
    private String password;
    private Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AppManager.getInstance().addActivity(this);
        ctx = this;
        tcpIP = getSharedPreferences("SharedPreferences", MODE_PRIVATE).getString("IP", tcpIP);
        new Thread(analysisIPRunnable).start();

        edt_account = (EditText) findViewById(R.id.edt_account);
        edt_password = (EditText) findViewById(R.id.edt_password);
        ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_forget_password).setOnClickListener(this);

        SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
        edt_account.setText(sp.getString("USER_NAME", ""));
        //退出登录后或关闭自动登录时不自动登录
        if (!isExit && sp.getBoolean("AUTO_LOGIN", true) && sp.getString("PASSWORD", "").length() != 0) {
            // The saved password is put into the field, so login reads both values from the fields
            // just as a manual login does.
            edt_password.setText(sp.getString("PASSWORD", ""));
            login();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // A visible loading bar means a request is running, so extra taps are ignored
                // instead of starting a second SignIn.
                if (ll_loading.getVisibility() == View.GONE) {
                    login();
                }
                break;
            case R.id.tv_register:
                startActivity(new Intent(ctx, RegisterActivity.class));
                break;
            case R.id.tv_forget_password:
                startActivity(new Intent(ctx, ResetPasswordActivity.class));
                break;
        }
    }

    private void login() {
        account = edt_account.getText().toString().trim();
        password = edt_password.getText().toString().trim();
        // Both values are trimmed first, so input made only of whitespace counts as empty.
        if (account.length() == 0 || password.length() == 0) {
            Toast.makeText(ctx, "账号和密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        ll_loading.setVisibility(View.VISIBLE);
        new Thread(new SignIn(account, password)).start();
    }

    /**
     * 登录请求
     */
    class SignIn implements Runnable {
        private String zh;
        private String mm;

        SignIn(String zh, String mm) {
            this.zh = zh;
            this.mm = mm;
        }

        @Override
        public void run() {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("mk", "10");
            map.put("zh", zh);
            map.put("mm", mm);
            map.put("bs", AppManager.getDate());
            Message msg = mHandler.obtainMessage();
            // SendAndReceive's reply, or null, is posted as it is; parsing happens in the handler
            // on the UI thread.
            msg.obj = TCPNewSendAndReceive.SendAndReceive(map);
            mHandler.sendMessage(msg);
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The loading bar is hidden on every reply, including failures, so the button works
            // again.
            ll_loading.setVisibility(View.GONE);
            String result = (String) msg.obj;
            if (result == null) {
                Toast.makeText(ctx, "网络连接错误，请稍后重试", Toast.LENGTH_SHORT).show();
                return;
            }
            SignInDataAnalytical handler = new SignInDataAnalytical();
            try {
                XMLReader xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
                xmlReader.setContentHandler(handler);
                xmlReader.parse(new InputSource(new StringReader(result)));
            } catch (Exception e) {
                // A parse error is only printed, and the code continues with whatever getListData
                // returns.
                System.out.println("解析数据错误：" + e.getMessage());
            }
            SignInInfo info = handler.getListData();
            // Only the string "0" counts as success; on failure xn is shown, or 数据错误 when xn is
            // null.
            if (!"0".equals(info.getResult())) {
                //错误信息在xn中
                Toast.makeText(ctx, info.getXn() == null ? "数据错误" : info.getXn(), Toast.LENGTH_SHORT).show();
                return;
            }
            // The preferences are committed by saveSignIn before the service and MainStartActivity
            // are started.
            saveSignIn(info, result);
            isUpdate = true;
            isExit = false;
            startService(new Intent(ctx, NewMessageFlags.class));
            startActivity(new Intent(ctx, MainStartActivity.class));
            // finish removes the login screen from the back stack.
            finish();
        }
    };

    /**
     * 保存登录信息
     */
    private void saveSignIn(SignInInfo info, String result) {
        // An account of exactly 15 digits sets isIMEI; anything else, such as 14 digits or any
        // letter, clears it.
        isIMEI = account.matches("\\d{15}");
        headpic = info.getHeadpic();

        SharedPreferences.Editor user = getSharedPreferences("userInfo", MODE_PRIVATE).edit();
        user.putString("USER_NAME", account);
        user.putString("PASSWORD", password);
        user.putString("USER_NICK", info.getUsername());
        // The password is stored so that onCreate can log in automatically next time.
        user.commit();

        // Cleared first, so an IMEI from an earlier login is not kept when none of the current
        // children has one.
        Dw.IMEINumber = null;
        StringBuilder names = new StringBuilder();
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < info.getmList().size(); i++) {
            NameAndId child = info.getmList().get(i);
            // Names and ids are joined with Tool.SEPARATOR in the same child order, so position i
            // in ChildrenUserName matches position i in UserID; two children give
            // "n1"+SEPARATOR+"n2" and "i1"+SEPARATOR+"i2".
            if (i > 0) {
                names.append(Tool.SEPARATOR);
                ids.append(Tool.SEPARATOR);
            }
            names.append(child.getXsxm());
            ids.append(child.getXsid());
            //手表IMEI号取第一个有手表的孩子
            if (Dw.IMEINumber == null && child.getImei().length() != 0) {
                Dw.IMEINumber = child.getImei();
            }
        }
        SharedPreferences.Editor editor = getSharedPreferences("SharedPreferences", MODE_PRIVATE).edit();
        editor.putBoolean("isIMEI", isIMEI);
        // Edition and SchoolName are read straight from the raw reply with tagText, not from
        // SignInInfo.
        editor.putString("Edition", tagText(result, "Edition"));
        editor.putString("SchoolName", tagText(result, "SchoolName"));
        editor.putString("ChildrenUserName", names.toString());
        editor.putString("UserID", ids.toString());
        editor.putString("SchoolYear", info.getXn());
        editor.putString("Semester", info.getXq());
        editor.commit();

        SharedPreferences.Editor youke = getSharedPreferences("youke", MODE_PRIVATE).edit();
        youke.putString("cg", info.getCg());
        youke.commit();
    }

    /**
     * 取返回数据中某个标签的内容
     */
    private String tagText(String result, String tag) {
        // lastIndexOf takes the last occurrence of each tag. For "<Edition>X</Edition>", start is
        // 0, the text begins at 0 + 7 + 2 = 9 and end is 10, giving "X". The method returns null
        // if either tag is missing or the closing tag comes before the opening one.
        int start = result.lastIndexOf("<" + tag + ">");
        int end = result.lastIndexOf("</" + tag + ">");
        if (start < 0 || end < start) {
            return null;
        }
        return result.substring(start + tag.length() + 2, end);
    }
}
