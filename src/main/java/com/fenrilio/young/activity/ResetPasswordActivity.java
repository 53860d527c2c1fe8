/*
 * Resets an account's password after checking the account against a child's name and an RFID
 * number. A tap on the complete label validates the fields on the main thread, starts a
 * ModifyPassword thread and shows the loading panel. The thread reads the four fields, sends them
 * through TCPNewSendAndReceive, extracts the status between the last <cg> and </cg> tags and posts
 * it to mHandler. mHandler reports the outcome with a toast, opens MainActivity on status "0", and
 * hides the loading panel after any message. The return label also opens MainActivity.
 */
package com.fenrilio.young.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrilio.young.R;
import com.fenrilio.young.network.TCPNewSendAndReceive;
import com.fenrilio.young.tool.BaseActivity;

import java.util.HashMap;

/**
 * 修改密码
 */
public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_complete;                           //完成
    private TextView tv_return;                             //返回上一级菜单
    private EditText et_username;                           //用户名
    private EditText et_name;                               //孩子姓名
    private EditText et_principal_name;                     //RFID编号
    private EditText et_reset_password;                     //新密码
    private LinearLayout ll_loading;                        //正在加载
    private Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        AppManager.getInstance().addActivity(this);
        ctx = this;
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {

        //确定
        tv_complete = (TextView) findViewById(R.id.tv_complete);
        //返回上一级菜单
        tv_return = (TextView) findViewById(R.id.tv_return);
        //账户
        et_username = (EditText) findViewById(R.id.et_username);
        //孩子姓名
        et_name = (EditText) findViewById(R.id.et_name);
        //RFID编号
        et_principal_name = (EditText) findViewById(R.id.et_principal_name);
        //重置密码
        et_reset_password = (EditText) findViewById(R.id.et_reset_password);
        //正在加载
        ll_loading = (LinearLayout) findViewById(R.id.ll_loading);

        tv_complete.setOnClickListener(this);
        tv_return.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //完成
            case R.id.tv_complete:
                // A visible loading panel marks a request in flight, so taps are ignored until
                // mHandler hides it again. This keeps requests to one at a time.
                if (ll_loading.getVisibility() ==View.GONE){

                    // Old errors are cleared first, so only the first failing field below is
                    // marked. The checks stop at the first failure, in the order account, name,
                    // password, and the RFID field is sent without a check.
                    et_username.setError(null);
                    et_name.setError(null);
                    et_principal_name.setError(null);
                    et_reset_password.setError(null);
                    String zh = et_username.getText().toString();//获取账户输入框
                    String name = et_name.getText().toString();//获取孩子姓名
                    String principal_name = et_principal_name.getText().toString();//RFID编号
                    String reset_password = et_reset_password.getText().toString();//新密码
                    if (isNullOrSpace(zh)){
                        et_username.setError("账号不能为空或有空格");
                    }else if (isNullOrSpace(name)){
                        et_name.setError("孩子姓名不能为空或有空格");
                    }else if (isNullOrSpace(reset_password)){
                        et_reset_password.setError("密码不能为空或有空格");
                    }else{
                        //修改密码
                        new Thread(new ModifyPassword()).start();
                        ll_loading.setVisibility(View.VISIBLE);
                    }
                }

                break;
            //返回上一级菜单
            case R.id.tv_return:
                //主页面
                startActivity(new Intent(ctx,MainActivity.class));
                break;
        }
    }

    //判断是否为null或者有空格
    private boolean isNullOrSpace(String inputText) {

        //检测输入框是否为空并检测是否含有空格
        return inputText == null || inputText.trim().equals("") || inputText.length() == 0 || inputText.contains(" ");
    }

    /**
     * 修改密码
     */
    class ModifyPassword implements Runnable{
        @Override
        public void run() {

            // The message is taken up front so that every path, an exception included, sends
            // exactly one message, with what set to 10 or 1000.
            Message msg = mHandler.obtainMessage();
            try {
                HashMap<String,String> hashMap = new HashMap<String,String>();
                hashMap.put("mk","73");
                hashMap.put("zh",et_username.getText().toString().trim());
                hashMap.put("xm",et_name.getText().toString().trim());
                hashMap.put("rfid",et_principal_name.getText().toString().trim());
                hashMap.put("nmm",et_reset_password.getText().toString().trim());
                String result = TCPNewSendAndReceive.SendAndReceive(hashMap);
                if (result != null){
                    // For "...<cg>0</cg>" the status is "0". A reply without both tags makes
                    // lastIndexOf return -1 and substring throw, and the catch turns that into
                    // what 1000.
                    String substring = result.substring(result.lastIndexOf("<cg>") + 4, result.lastIndexOf("</cg>"));
                    System.out.println("返回的数据为++++++++++++++"+substring);
                    msg.obj = substring;
                    msg.what = 10;
                }else{
                    msg.what = 1000;
                }
            } catch (Exception e) {
                msg.what = 1000;
            }

            //发送给主线程
            msg.sendToTarget();
        }
    }

    /**
     * 更新数据
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // what 1000 covers a null reply or any failure in the thread. what 10 carries the
            // extracted status string in obj.
            switch (msg.what){
                    //网络错误
                case 1000:
                    Toast.makeText(ctx,"修改错误，请重试",Toast.LENGTH_SHORT).show();
                    break;
                //网络连接成功
                case 10:
                    //接收的数据
                    String result = (String) msg.obj;
                    System.out.println("解析出来的结果为++++++++++"+result);
                    //处理网络结果
                    if (result.equals("0")){
                        Toast.makeText(ctx,"修改成功，请重新登录",Toast.LENGTH_SHORT).show();
                        //跳到登录界面
                        startActivity(new Intent(ctx,MainActivity.class));
                    }else{
                        Toast.makeText(ctx,"修改错误，请重试",Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
            // Runs after every message, whatever its what value, so the complete label accepts
            // taps again.
            ll_loading.setVisibility(View.GONE);
        }
    };


}
