/*
 * Offers three contact actions for one person passed in the intent: a phone call, an SMS and an
 * in-app chat. onCreate stores the extras and onClick branches on the tapped row's id. The call
 * and SMS rows need a phone value that is not null, not empty and not 无; the chat row needs an
 * account other than 无.
 */
package com.fenrilio.young.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenrilio.young.R;
import com.fenrilio.young.tool.BaseActivity;
import com.solrivia.safety.common.chat.detail.ChatActivity;

public class DialogActivity extends BaseActivity implements View.OnClickListener {
    private Context ctx;
    private LinearLayout ll_chat;
    private LinearLayout ll_send_message;
    private LinearLayout ll_phone;
    private String phone;
    private String userid         = null;
    private String studentID      = null;
    private String sendName       = null;
    private String receiveName    = null;
    private String maillist       = null;
    private String account        = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dialog);
        AppManager.getInstance().addActivity(this);
        ctx = this;
        initView();

        phone = getIntent().getStringExtra("phone");
        userid = getIntent().getStringExtra("userID");
        studentID = getIntent().getStringExtra("studentID");
        sendName = getIntent().getStringExtra("sendName");
        receiveName = getIntent().getStringExtra("receiveName");
        maillist = getIntent().getStringExtra("maillist");
        // toLowerCase is called directly on the extra, so the launching intent must carry
        // huanxinuser or onCreate throws a NullPointerException.
        account = getIntent().getStringExtra("huanxinuser").toLowerCase();
    }

    private void initView() {

        ll_chat = (LinearLayout) findViewById(R.id.ll_chat);
        ll_send_message = (LinearLayout) findViewById(R.id.ll_send_message);
        ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
        ll_chat.setOnClickListener(this);
        ll_phone.setOnClickListener(this);
        ll_send_message.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_phone:
                // ACTION_CALL starts the call rather than opening the dialer; any exception from
                // startActivity, such as a SecurityException, shows a toast instead.
                if (phone != null && !phone.equals("") && !phone.equals("无")) {
                    try {
                        Intent intent2 = new Intent();
                        intent2.setAction(Intent.ACTION_CALL);
                        intent2.setData(Uri.parse("tel:" + phone));
                        startActivity(intent2);

                    } catch (Exception e) {
                        Toast.makeText(ctx, "号码出现错误，请刷新重试", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ctx, "号码为空，不能拨号", Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.ll_send_message:
                if (phone != null && !phone.equals("") && !phone.equals("无")) {
                    // The smsto: URI opens a messaging app with the number already filled in.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
                    startActivity(intent);
                } else {
                    Toast.makeText(ctx, "号码为空，不能发短信", Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.ll_chat:
                // account was lowercased in onCreate, which leaves 无 unchanged, so this comparison
                // still matches the placeholder.
                if (account.equals("无")) {
                    Toast.makeText(this, "没有获取到对方的聊天账号", Toast.LENGTH_SHORT).show();
                } else {

                    // The chat partner comes from the userAccount and receiveName extras of the
                    // launching intent, not from the stored account field; the sender is the user
                    // name saved in userInfo.
                    Intent intent1 = getIntent();
                    SharedPreferences preferences = getSharedPreferences("userInfo", MODE_PRIVATE);
                    String userName = preferences.getString("USER_NAME", "");

                /*
                * username
                  receiver
                  receiver_user_name
                */
                    ChatActivity.Companion.start(this, userName, intent1.getStringExtra("userAccount"),
                            intent1.getStringExtra("receiveName"), false);
                    // Closes this chooser after starting the chat, so back from the chat skips
                    // past it.
                    finish();
                }
                break;
        }
    }


}
