/*
 * Lets a parent pick a child and opens the QR screen with that child's details. GetChildInfo
 * fetches the child's record on a worker thread (an mk 3 request whose XML reply is parsed by
 * MyInfoAnalytical) and posts the parsed list, with the spinner position in arg1. mHandler then
 * builds the CreatQrActivity intent from that list, from the userID and childrenUserName lists,
 * and from the login name and nickname stored in the userInfo preferences.
 */
package com.fenrilio.young.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.fenrilio.young.R;
import com.fenrilio.young.analysis.MyInfoAnalytical;
import com.fenrilio.young.network.TCPNewSendAndReceive;
import com.fenrilio.young.tool.BaseActivity;
import com.fenrilio.young.tool.Tool;

import java.io.StringReader;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 接送二维码：选择孩子，取得孩子资料后生成二维码
 */
public class QrCodeActivity extends BaseActivity implements View.OnClickListener {

    private Context ctx;
    private Spinner spinner_user;
    private View ll_loading;
    /**
     * Read by index in parallel with childrenUserName, so one position means the same child in
     * both lists.
     */
    private List<String> userID;
    private List<String> childrenUserName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);
        AppManager.getInstance().addActivity(this);
        ctx = this;
        spinner_user = (Spinner) findViewById(R.id.spinner_user);
        ll_loading = findViewById(R.id.ll_loading);
        findViewById(R.id.tv_return).setOnClickListener(this);
        findViewById(R.id.btn_create).setOnClickListener(this);
        userID = Tool.getUserID(ctx);
        childrenUserName = Tool.getChildrenUserName(ctx);
        spinner_user.setAdapter(new ArrayAdapter<String>(ctx, R.layout.list_spinner_home,
                R.id.tv_home_spinner, childrenUserName));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_return:
                finish();
                break;
            case R.id.btn_create:
                int position = spinner_user.getSelectedItemPosition();
                // getSelectedItemPosition returns -1 (INVALID_POSITION) when nothing is selected,
                // for example when the child list is empty.
                if (position < 0) {
                    Toast.makeText(ctx, "未选择学生", Toast.LENGTH_SHORT).show();
                } else {
                    ll_loading.setVisibility(View.VISIBLE);
                    new Thread(new GetChildInfo(position)).start();
                }
                break;
            default:
                break;
        }
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ll_loading.setVisibility(View.GONE);
            // Null when the request returned nothing or failed; empty when parsing found no
            // record.
            List<HashMap<String, Object>> list = (List<HashMap<String, Object>>) msg.obj;
            if (list == null || list.size() == 0) {
                Toast.makeText(ctx, "获取学生信息失败，请重试", Toast.LENGTH_SHORT).show();
                return;
            }
            SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            Intent intent = new Intent(ctx, CreatQrActivity.class);
            intent.putExtra("client", "android");
            // arg1 is the position captured at click time, so changing the spinner while loading
            // does not change which child is used.
            intent.putExtra("studentname", childrenUserName.get(msg.arg1));
            intent.putExtra("id", userID.get(msg.arg1));
            // An empty string is passed when the name or nickname is not stored.
            intent.putExtra("username", sp.getString("USER_NAME", ""));
            intent.putExtra("parent", sp.getString("USER_NICK", ""));
            // The ID card number comes from the "sfzh" key of the first parsed record.
            intent.putExtra("idcard", (String) list.get(0).get("sfzh"));
            startActivity(intent);
        }
    };

    class GetChildInfo implements Runnable {
        private int position;

        GetChildInfo(int position) {
            this.position = position;
        }

        @Override
        public void run() {
            Message msg = mHandler.obtainMessage();
            // The position is set before the request so it travels with the message whether or not
            // the request succeeds.
            msg.arg1 = position;
            try {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("mk", "3");
                map.put("xsid", userID.get(position));
                map.put("bs", AppManager.getDate());
                String result = TCPNewSendAndReceive.SendAndReceive(map);
                // A null reply leaves obj null, which mHandler shows as a failure.
                if (result != null) {
                    MyInfoAnalytical handler = new MyInfoAnalytical();
                    XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
                    reader.setContentHandler(handler);
                    reader.parse(new InputSource(new StringReader(result)));
                    msg.obj = handler.getResult();
                }
            } catch (Exception e) {
                e.printStackTrace();
                msg.obj = null;
            }
            msg.sendToTarget();
        }
    }
}
