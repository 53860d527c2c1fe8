/*
 * Changes the logged-in user's password. onClick checks the three fields in order, including a
 * match with the PASSWORD stored in the "userInfo" preferences. It then starts the ModifyPassword
 * thread and shows ll_loading. The thread sends the stored USER_NAME with the old and new
 * passwords and puts the reply code in arg1, using 1000 for any failure. mHandler shows a toast
 * for the code; on 0 it stops the NewMessageFlags service and restarts MainActivity. It hides
 * ll_loading afterwards.
 */
package com.fenrilio.young.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrilio.young.R;
import com.fenrilio.young.network.TCPNewSendAndReceive;
import com.fenrilio.young.service.NewMessageFlags;
import com.fenrilio.young.tool.BaseActivity;
import com.fenrilio.young.tool.Tool;

import java.util.HashMap;

/**
 * 修改密码界面
 */
public class ModifyPasswordActivity extends BaseActivity implements OnClickListener {

    // 从布局文件中取控件
    private EditText et_original_pd/* 原始密码 */, et_new_pd/* 新密码 */, et_new_pd_again/* 再次输入新的密码 */;
    private TextView tv_complete/* 完成 */, tv_return/* 取消 */;
    /**
     * ll_loading also works as a busy flag: it is visible while a request is running, and taps on
     * complete are ignored until the handler sets it to GONE.
     */
    private LinearLayout ll_loading;
    // xml配置文件读写配置
    private SharedPreferences spUser;
    // 上下文
    private Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        AppManager.getInstance().addActivity(this);
        // A mode of 0 is Context.MODE_PRIVATE. The same preferences supply USER_NAME and PASSWORD
        // later.
        spUser = getSharedPreferences("userInfo", 0);
        ctx = this;
        // 初始化控件
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        tv_complete = (TextView) findViewById(R.id.tv_complete);
        tv_return = (TextView) findViewById(R.id.tv_return);
        et_original_pd = (EditText) findViewById(R.id.et_original_pd);
        et_new_pd = (EditText) findViewById(R.id.et_new_pd);
        et_new_pd_again = (EditText) findViewById(R.id.et_new_pd_again);
        ll_loading = (LinearLayout) findViewById(R.id.ll_loading);

        tv_complete.setOnClickListener(this);
        tv_return.setOnClickListener(this);
    }

    /**
     * 控件点击监听
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_complete:
                // A second tap while the loading view is visible returns at once, so only one
                // request runs at a time.
                if (ll_loading.getVisibility() != View.GONE) {
                    return;
                }
                // 清除各个控件的警告信息
                et_original_pd.setError(null);
                et_new_pd.setError(null);
                et_new_pd_again.setError(null);
                // 取出各个输入框的值
                String original_pd = et_original_pd.getText().toString();
                String new_pd = et_new_pd.getText().toString();
                String new_pd_again = et_new_pd_again.getText().toString();
                // 判断输入框的格式
                if (original_pd.length() == 0) {
                    et_original_pd.setError("原始密码不能为空");
                    return;
                }
                // If Tool.checkBox returns true, the value is rejected with the no-spaces error.
                if (Tool.checkBox(original_pd)) {
                    et_original_pd.setError("原始密码不能有空格");
                    return;
                }
                if (new_pd.length() == 0) {
                    et_new_pd.setError("新密码不能为空");
                    return;
                }
                // 新密码不能含有空格
                if (Tool.checkBox(new_pd)) {
                    et_new_pd.setError("新密码不能有空格");
                    return;
                }
                if (new_pd_again.length() == 0) {
                    et_new_pd_again.setError("再次输入新密码不能为空");
                    return;
                }
                // 再次输入新密码不能含有空格
                if (Tool.checkBox(new_pd_again)) {
                    et_new_pd_again.setError("再次输入新密码不能有空格");
                    return;
                }
                // 原始密码是否和本地保存的密码相同
                if (!original_pd.equals(spUser.getString("PASSWORD", ""))) {
                    et_original_pd.setError("原始密码错误");
                    return;
                }
                // 新密码的两次输入是否相同
                if (!new_pd.equals(new_pd_again)) {
                    et_new_pd_again.setError("两次输入的新密码不相同，请确认密码再输入");
                    return;
                }
                // 新密码和旧密码是否相同
                if (original_pd.equals(new_pd)) {
                    et_new_pd.setError("新密码和原始密码不能相同");
                    return;
                }
                // 开启子线程请求数据
                new Thread(new ModifyPassword()).start();
                // onClick and handleMessage both run on the UI thread, so the handler cannot hide
                // this view before this click callback returns, even if the reply comes back
                // quickly.
                ll_loading.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_return:
                // Cancel opens SetingActivity without finishing this activity.
                startActivity(new Intent(ctx, SetingActivity.class));
                break;
        }
    }

    /**
     * 修改密码子线程
     */
    class ModifyPassword implements Runnable {
        @Override
        public void run() {
            // Message的arg1保存返回结果
            Message message = mHandler.obtainMessage();
            // arg1 is set to 1000 first, so an exception at any point in the try block still
            // reaches the handler as the generic failure code.
            message.arg1 = 1000;
            try {
                spUser.getString("USER_NAME", "");
                HashMap<String, String> userInfo = new HashMap<String, String>();
                // The value of the "mk" key depends on the static MainActivity.isIMEI flag.
                if (MainActivity.isIMEI) {
                    userInfo.put("mk", "72");
                } else {
                    userInfo.put("mk", "70");
                }
                // 传入日期
                userInfo.put("bs", AppManager.getDate());
                userInfo.put("zh", spUser.getString("USER_NAME", ""));
                userInfo.put("mm", et_original_pd.getText().toString());
                userInfo.put("nmm", et_new_pd.getText().toString());
                String reply = TCPNewSendAndReceive.SendAndReceive(userInfo);
                if (reply != null) {
                    // arg1 takes the code that Tool.analysisData extracts from the reply.
                    message.arg1 = Tool.analysisData(reply);
                } else {
                    message.arg1 = 1000;
                }
            } catch (Exception e) {
                message.arg1 = 1000;
            }
            message.sendToTarget();
        }
    }

    /**
     * 修改密码消息处理
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 0 means success, 1 means wrong password and 1000 means request failure. Any other
            // code shows no toast, but the loading view is still hidden below.
            switch (msg.arg1) {
                case 0:
                    // 重新开启MainActivity
                    Toast.makeText(ctx, "修改成功，请重新登录", Toast.LENGTH_SHORT).show();
                    MainActivity.isExit = true;
                    NewMessageFlags.Heartbeat = false;
                    NewMessageFlags.push = false;
                    // Unlike the toast-only cases, success also sets the static exit and service
                    // flags and resets AppManager.menuPosition to 0 before the service is stopped
                    // and MainActivity is started.
                    AppManager.menuPosition = 0;
                    // 停止服务
                    ctx.stopService(new Intent(ctx, NewMessageFlags.class));
                    startActivity(new Intent(ctx, MainActivity.class));
                    break;
                case 1:
                    Toast.makeText(ctx, "密码错误错误，请重试", Toast.LENGTH_SHORT).show();
                    break;
                case 1000:
                    Toast.makeText(ctx, "修改错误，请重试", Toast.LENGTH_SHORT).show();
                    break;
            }
            // 隐藏进度条
            ll_loading.setVisibility(View.GONE);
        }
    };
}
