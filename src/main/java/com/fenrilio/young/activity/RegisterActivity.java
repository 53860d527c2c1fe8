/*
 * Registers a new account from a phone number and password. A tap on the confirm image validates
 * the inputs on the main thread, shows the loading hint and starts a RegisterAccount thread. That
 * thread sends a keyed request through TCPNewSendAndReceive and posts the raw reply to handler.
 * The handler takes the status code between the last <cg> and </cg> tags, shows a toast for it and
 * closes the screen on success. onClick writes mAccount and mPassword before the thread starts,
 * and the thread only reads them.
 */
package com.fenrilio.young.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.fenrilio.young.R;
import com.fenrilio.young.network.TCPNewSendAndReceive;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends Activity {

    @Bind(R.id.edt_account)
    EditText mEdtAccount;
    @Bind(R.id.edt_password)
    EditText mEdtPassword;
    @Bind(R.id.iv_confirm)
    ImageView mIvConfirm;
    @Bind(R.id.ll_loading_hints)
    LinearLayout mLlLoadingHints;
    @Bind(R.id.iv_return)
    ImageView mIvReturn;

    private String mAccount;
    private String mPassword;

    /**
     * Created as a field initializer on the main thread, so its messages are handled there and may
     * touch views. Example: a reply ending in "<cg>1</cg>" gives result "1", which shows the
     * account-exists toast and hides the hint. A code outside 0 to 3 shows nothing and leaves the
     * hint visible.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String obj = (String) msg.obj;
            // Needs an opening tag and a closing tag after it. A null reply, or one missing either
            // tag, lands in the data-error branch.
            if (obj != null && obj.contains("<cg>") && obj.lastIndexOf("</cg>") > obj.lastIndexOf("<cg>")){
                String result = obj.substring(obj.lastIndexOf("<cg>")+4,obj.lastIndexOf("</cg>"));
                if (result.equals("0")){
                    Toast.makeText(RegisterActivity.this,"注册成功",Toast.LENGTH_SHORT).show();
                    mLlLoadingHints.setVisibility(View.GONE);
                    RegisterActivity.this.finish();
                }else if (result.equals("1")){
                    Toast.makeText(RegisterActivity.this,"账号已存在，请重新输入",Toast.LENGTH_SHORT).show();
                    mLlLoadingHints.setVisibility(View.GONE);
                }else if (result.equals("2")){
                    Toast.makeText(RegisterActivity.this,"输入的手机号码错误，请重试",Toast.LENGTH_SHORT).show();
                    mLlLoadingHints.setVisibility(View.GONE);
                }else if (result.equals("3")){
                    Toast.makeText(RegisterActivity.this,"用户账号创建失败，请重试",Toast.LENGTH_SHORT).show();
                    mLlLoadingHints.setVisibility(View.GONE);
                }
            }else{
                Toast.makeText(RegisterActivity.this,"数据错误",Toast.LENGTH_SHORT).show();
                mLlLoadingHints.setVisibility(View.GONE);
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_activity);
        AppManager.getInstance().addActivity(this);
        ButterKnife.bind(this);

        initData();

    }

    private void initData() {

    }

    public void onClick(View view){
        switch (view.getId()){
            case R.id.iv_confirm:
                mAccount = mEdtAccount.getText().toString().trim();
                mPassword = mEdtPassword.getText().toString().trim();
                if (isPhone(mAccount) && mAccount.length() == 11){
                    if (mAccount != null && !mAccount.equals("")){
                        if (mPassword != null && !mPassword.equals("")){
                            mLlLoadingHints.setVisibility(View.VISIBLE);
                            new Thread(new RegisterAccount()).start();
                        }else {
                            Toast.makeText(RegisterActivity.this,"请输入密码",Toast.LENGTH_SHORT).show();
                        }
                    }
                }else{
                    Toast.makeText(RegisterActivity.this,"请输入正确的手机号",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_return:
                RegisterActivity.this.finish();
                break;
        }
    }
    //判断输入的是否为手机号码
    private boolean isPhone(String inputText) {
        // The pattern takes a three-character prefix (13, 15 with a third digit other than 4, or
        // 18) followed by eight digits, so a matching account is 11 characters long.
        Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,0-9]))\\d{8}$");
        Matcher m = p.matcher(inputText);
        return m.matches();
    }

    private class RegisterAccount implements Runnable{
        @Override
        public void run() {
            HashMap<String,String> hashMap = new HashMap<String,String>();
            // The fixed "mk" and "opt" values and the AppManager.getDate() value under "bs" are
            // sent along with the account under "admin" and the password under "pass".
            hashMap.put("mk","015");
            hashMap.put("bs", AppManager.getDate());
            hashMap.put("opt","0");
            hashMap.put("admin",mAccount);   //手机号码
            hashMap.put("pass",mPassword); //密码
            String result = TCPNewSendAndReceive.SendAndReceive(hashMap);
            // obtainMessage ties the message to handler, so sendToTarget hands the reply, possibly
            // null, to the main thread.
            Message message = handler.obtainMessage();
            message.obj = result;
            message.sendToTarget();
        }
    }
}
