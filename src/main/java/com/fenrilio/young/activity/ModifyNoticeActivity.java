/*
 * Edits a group chat's notice. The "notice" extra from the starting Intent fills the edit box.
 * Back and successful saves both open GroupChatActivity with the "return" extra set to true.
 * Completing asks for confirmation, then the ModifyNotice thread sends the text together with the
 * static xsid, xsxm and tempGroupID of GroupChatActivity, so those must be set before this screen
 * is used. Tool.analysisData maps the reply to a code that mHandler turns into a toast.
 */
package com.fenrilio.young.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrilio.young.R;
import com.fenrilio.young.network.TCPNewSendAndReceive;
import com.fenrilio.young.tool.BaseActivity;
import com.fenrilio.young.tool.Tool;

import java.util.HashMap;

/**
 * 修改群公告界面
 */
public class ModifyNoticeActivity extends BaseActivity implements OnClickListener {

    // 从布局文件中取控件
    private TextView tv_top_return /* 返回 */, tv_complete/* 完成 */;
    // 公告修改框
    private EditText et_notice;
    // 上下文
    private Context ctx;
    // 取出传递过来的值
    private String notice = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_notice);
        AppManager.getInstance().addActivity(this);
        // 取出传递过来的值
        notice = getIntent().getStringExtra("notice");
        // 上下文
        ctx = this;
        // 初始化控件
        initView();
    }

    /**
     * 初始化控件，及添加点击监听
     */
    private void initView() {
        tv_top_return = (TextView) findViewById(R.id.tv_top_return);
        tv_complete = (TextView) findViewById(R.id.tv_complete);

        et_notice = (EditText) findViewById(R.id.et_notice);

        tv_top_return.setOnClickListener(this);
        tv_complete.setOnClickListener(this);

        // 填充输入框
        if (notice != null) {
            et_notice.setText(notice);
            // Placing the selection at the text's length puts the cursor after the last character
            // of the filled-in notice.
            et_notice.setSelection(notice.length());
            // 获取焦点
            et_notice.requestFocus();
        }
    }

    /**
     * 控件添加点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back starts GroupChatActivity with the "return" flag instead of calling finish, so
            // this activity is not finished here.
            case R.id.tv_top_return:
                Intent in_return = new Intent(ctx, GroupChatActivity.class);
                in_return.putExtra("return", true);
                startActivity(in_return);
                break;
            case R.id.tv_complete:
                AlertDialog.Builder builder_notice = new AlertDialog.Builder(this);
                // With cancelable set to false, only the two buttons close the dialog. The neutral
                // button's empty listener just lets the dialog close itself.
                builder_notice.setCancelable(false);
                builder_notice.setTitle("是否修改公告？");
                // 确定按钮
                builder_notice.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 开启修改公告线程
                        new Thread(new ModifyNotice()).start();
                    }
                });
                builder_notice.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder_notice.show();
                break;
        }
    }

    /**
     * 修改公告线程
     */
    class ModifyNotice implements Runnable {
        @Override
        public void run() {
            // The message comes from mHandler, so sendToTarget runs handleMessage on the UI thread
            // that created the handler.
            Message message = mHandler.obtainMessage();
            HashMap<String, String> userInfo = new HashMap<String, String>();
            userInfo.put("mk", "55");
            userInfo.put("xsid", GroupChatActivity.xsid);
            userInfo.put("xsxm", GroupChatActivity.xsxm);
            userInfo.put("title", "公告");
            // 群聊的gid
            userInfo.put("gid", GroupChatActivity.tempGroupID);
            // The text is read from the view on this worker thread, after the user has confirmed.
            userInfo.put("neirong", et_notice.getText().toString() + "");
            // 传入日期
            userInfo.put("bs", AppManager.getDate());
            userInfo.put("type", "0");
            // reply stays null if the send throws. That case, like a null reply, becomes obj 1000,
            // which the handler reports as an error because it is not 0.
            String reply = null;
            try {
                reply = TCPNewSendAndReceive.SendAndReceive(userInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (reply != null) {
                message.obj = Tool.analysisData(reply);
            } else {
                message.obj = 1000;
            }
            message.sendToTarget();
        }
    }

    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj == null) {
                Toast.makeText(ctx, "返回数据为空，请重试", Toast.LENGTH_SHORT).show();
            } else {
                // obj must be an Integer, because Tool.analysisData's result and the literal 1000
                // are both boxed into it. Only 0 counts as success.
                int todoCode = (Integer) msg.obj;
                if (todoCode == 0) {
                    Toast.makeText(ctx, "修改成功", Toast.LENGTH_SHORT).show();
                    Intent in_return = new Intent(ctx, GroupChatActivity.class);
                    in_return.putExtra("return", true);
                    startActivity(in_return);
                } else {
                    Toast.makeText(ctx, "修改错误，请重试", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
}
