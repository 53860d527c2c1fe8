/*
 * Lets the logged-in user link a child account. A commit click reads the name, id and account
 * fields and stops at the first empty one with a toast. Otherwise it shows the loading layout and
 * runs a BindChild task on a new thread. The task sends a keyed request through
 * TCPNewSendAndReceive and posts the reply string to mHandler. On the main thread, the handler
 * parses the last cg tag and reports the outcome.
 */
package com.fenrilio.young.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.fenrilio.young.R;
import com.fenrilio.young.network.TCPNewSendAndReceive;

import java.util.HashMap;

/**
 * 当前账号绑定下级账号
 */
public class BindChildActivity extends Activity {

    ImageView mIvBack;
    EditText mEdtName;
    EditText mEdtId;
    EditText mEdtAccount;
    ImageView mIvCommit;

    /**
     * These fields are filled from the edit texts on each commit, before the thread starts, and
     * BindChild reads them as it builds the request.
     */
    private String mName;
    private String mId;
    private String mAccount;
    LinearLayout mLlLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind);
        AppManager.getInstance().addActivity(this);
        // Must come after setContentView, because the binder finds views by id in the inflated
        // layout. A missing id makes creation fail.
        ButterKnife.bind(this);
    }


    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_commit:
                mName = mEdtName.getText().toString();
                mId = mEdtId.getText().toString();
                mAccount = mEdtAccount.getText().toString();
                // The checks run in order: name, id, then account. Each break leaves the switch,
                // so no request is sent and no loading is shown.
                if (mName.isEmpty()) {
                    Toast.makeText(this, "请输入当前孩子的姓名", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (mId.isEmpty()) {
                    Toast.makeText(this, "请输入当前孩子学号或身份证号", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (mAccount.isEmpty()) {
                    Toast.makeText(this, "请输入当前孩子已有联系人登录账号", Toast.LENGTH_SHORT).show();
                    break;
                }
                // The stored USER_NAME becomes the request's account key, while the child's login
                // account goes under zh.
                final SharedPreferences userInfo = getSharedPreferences("userInfo", MODE_PRIVATE);
                String str = userInfo.getString("USER_NAME", "");
                mLlLoading.setVisibility(View.VISIBLE);
                // The network call runs off the main thread. The loading layout stays visible
                // until the handler hides it.
                new Thread(new BindChild(str)).start();
                break;
        }
    }

    private class BindChild implements Runnable {
        String zh;

        public BindChild(String zh) {
            this.zh = zh;
        }

        @Override
        public void run() {
            // The request's bs value comes from AppManager.getDate(). mk and opt are fixed. num
            // carries the child's id.
            HashMap<String, String> params = new HashMap<>();
            params.put("bs", AppManager.getDate());
            params.put("mk", "015");
            params.put("opt", "1");
            params.put("account", zh);
            params.put("name", mName);
            params.put("zh", mAccount);
            params.put("num", mId);
            String result = TCPNewSendAndReceive.SendAndReceive(params);
            // obtainMessage ties the message to mHandler, so sendToTarget delivers the result,
            // possibly null, on the handler's thread.
            Message message = mHandler.obtainMessage();
            message.obj = result;
            message.sendToTarget();
        }
    }

    /**
     * With no looper given, the handler uses the looper of the thread that creates the activity,
     * which is the main thread, so toasts and view changes are allowed here.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String res = (String) msg.obj;
            if (res != null && res.contains("<cg>")) {
                // The code is taken from between the last cg tags. For example, with "x<cg>2</cg>"
                // the start index is just after "<cg>", giving "2".
                String code = res.substring(res.lastIndexOf("<cg>") + 4, res.lastIndexOf("</cg>"));
                // Code 0 closes the activity. Codes 1 and 2 hide loading and keep the form open
                // for another try.
                if (code.equals("0")) {
                    Toast.makeText(BindChildActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
                    mLlLoading.setVisibility(View.GONE);
                    finish();
                } else if (code.equals("1")) {
                    Toast.makeText(BindChildActivity.this, "绑定失败", Toast.LENGTH_SHORT).show();
                    mLlLoading.setVisibility(View.GONE);
                } else if (code.equals("2")) {
                    Toast.makeText(BindChildActivity.this, "输入的孩子信息错误，请重试", Toast.LENGTH_SHORT).show();
                    mLlLoading.setVisibility(View.GONE);
                }
            } else {
                // Reached when the reply is null or has no cg tag.
                Toast.makeText(BindChildActivity.this, "服务器返回错误", Toast.LENGTH_SHORT).show();
                mLlLoading.setVisibility(View.GONE);
            }
        }
    };
}
