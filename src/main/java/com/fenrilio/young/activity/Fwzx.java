/*
 * Fragment for the service-center tab. onCreateView inflates the layout, registers the hosting
 * activity with AppManager and wires the click handlers in initView. It then shows the
 * student-bind and QR entries unless the stored "cg" value is "0", and initData fills in the
 * nickname and avatar. onClick routes each entry to its activity, with some entries gated by the
 * isIMEI flag or by mTpye, and several set AppManager.menuPosition to 3. The logout entry asks for
 * confirmation, clears the service flags, stops NewMessageFlags and returns to MainActivity.
 */
package com.fenrilio.young.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.fenrilio.young.R;
import com.fenrilio.young.service.NewMessageFlags;

/*
* “服务中心”页面
* */
public class Fwzx extends Fragment implements View.OnClickListener {

    /**
     * mLl_stu_bind and mLl_qr_code are made visible in onCreateView depending on mTpye. mLl_bind
     * and mLl_question are only wired for clicks.
     */
    private LinearLayout mLl_bind, mLl_stu_bind, mLl_qr_code,mLl_question;
    private LinearLayout ll_seting, ll_else;

    private Context ctx;

    private View view;
    private String userName;
    private SharedPreferences spUser;
    /**
     * The "cg" string from the "youke" preferences. A value of "0" keeps the bind and QR entries
     * as the layout left them and blocks the teacher list.
     */
    private String mTpye;

    private ImageView iv_head_portrait;
    private TextView tv_name;
    private LinearLayout ll_student_data;
    private LinearLayout ll_student_maillist;
    private LinearLayout ll_teacher_maillist;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // view is kept in a field because initView looks up every control through it.
        view = inflater.inflate(R.layout.fwzx, null);

        ctx = getActivity();
        // The hosting activity, not the fragment, is what gets registered with AppManager.
        AppManager.getInstance().addActivity(ctx);

        initView();

        SharedPreferences sp = getActivity().getSharedPreferences("youke", Context.MODE_PRIVATE);
        if (sp != null) {
            mTpye = sp.getString("cg", "");
        }
        // A missing key reads as an empty string, which is not "0", so the two entries become
        // visible; only an explicit "0" skips this.
        if (mTpye == null || !mTpye.equals("0")){
            mLl_stu_bind.setVisibility(View.VISIBLE);
            mLl_qr_code.setVisibility(View.VISIBLE);
        }

        initData();

        return view;
    }

    private void initData() {
        spUser = ctx.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        userName = spUser.getString("USER_NAME", "");
        String nick = spUser.getString("USER_NICK", "");
        Log.e("Fwzx", "initData UserNick: " + nick);

        tv_name.setText(nick);

        // The first character of headpic is dropped and the rest is parsed as an index into
        // MainActivity.userheads, so a value like "h3" selects userheads[3]. A null or "无" value
        // keeps the layout's image, and parseInt throws if the remainder is not an integer.
        if (MainActivity.headpic != null && !MainActivity.headpic.equals("无")){
            String headIndex = MainActivity.headpic.substring(1, MainActivity.headpic.length());
            if (headIndex != null && !headIndex.equals("")){
                iv_head_portrait.setImageResource(MainActivity.userheads[Integer.parseInt(headIndex)]);
            }
        }
    }

    /*
     * 初始化控件
     * */
    private void initView() {

        mLl_question = (LinearLayout) view.findViewById(R.id.ll_question);
        mLl_qr_code = (LinearLayout) view.findViewById(R.id.ll_qr_code);
        mLl_stu_bind = (LinearLayout) view.findViewById(R.id.ll_student_bind);
        mLl_bind = (LinearLayout) view.findViewById(R.id.ll_bind);
        ll_student_data = (LinearLayout) view.findViewById(R.id.ll_student_data);
        ll_student_maillist = (LinearLayout) view.findViewById(R.id.ll_student_maillist);
        ll_teacher_maillist = (LinearLayout) view.findViewById(R.id.ll_teacher_maillist);
        ll_seting = (LinearLayout) view.findViewById(R.id.ll_seting);
        ll_else = (LinearLayout) view.findViewById(R.id.ll_else);
        iv_head_portrait = (ImageView)view.findViewById(R.id.iv_head_portrait);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        // When the isIMEI flag is set, the student data and both contact-list entries get a
        // listener that only shows a toast; otherwise they go to onClick.
        boolean isImei = getIsIMEISharedPreferences();
        if (isImei) {
            noIMEI noIm = new noIMEI();
            ll_student_data.setOnClickListener(noIm);
            ll_student_maillist.setOnClickListener(noIm);
            ll_teacher_maillist.setOnClickListener(noIm);
        } else {
            ll_student_data.setOnClickListener(this);
            ll_student_maillist.setOnClickListener(this);
            ll_teacher_maillist.setOnClickListener(this);
        }
        // The remaining entries always route to onClick, whatever the isIMEI flag holds.
        ll_seting.setOnClickListener(this);
        ll_else.setOnClickListener(this);
        iv_head_portrait.setOnClickListener(this);

        mLl_bind.setOnClickListener(this);
        mLl_stu_bind.setOnClickListener(this);
        mLl_qr_code.setOnClickListener(this);
        mLl_question.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head_portrait:
                startActivity(new Intent(ctx, UserHeadActivity.class));
                break;
            case R.id.ll_student_maillist:
                startActivity(new Intent(ctx, StudentMaillistActivity.class));
                // menuPosition is set to 3 after launching the student contact list; the data and
                // bind-child entries leave it unchanged.
                AppManager.menuPosition = 3;
                break;
            case R.id.ll_teacher_maillist:
                // mTpye of "0" blocks the teacher list with a toast; any other value, or null,
                // opens it.
                if (mTpye != null && mTpye.equals("0")) {
                    Toast.makeText(ctx, "绑定孩子后才能进入", Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(new Intent(ctx, TeacherMaillistActivity.class));
                    AppManager.menuPosition = 3;
                }
                break;
            case R.id.ll_student_data:
                startActivity(new Intent(ctx, WdzlActivity.class));
                break;
            case R.id.ll_student_bind:
                // The flag is read again at click time because ll_student_bind is not covered by
                // the noIMEI listener set up in initView.
                boolean isImei = getIsIMEISharedPreferences();
                if (isImei) {
                    Toast.makeText(ctx, "以家长账号登录才能进行这个页面的操作", Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(new Intent(ctx, BindingActivity.class));
                    AppManager.menuPosition = 3;
                }
                break;
            case R.id.ll_bind:
                startActivity(new Intent(ctx, BindChildActivity.class));
                break;
            case R.id.ll_question:
                startActivity(new Intent(ctx, FeedbackProblemActivity.class));
                break;
            case R.id.ll_qr_code:
                startActivity(new Intent(ctx, QrCodeActivity.class));
                break;
            case R.id.ll_seting:
                startActivity(new Intent(ctx, SetingActivity.class));
                AppManager.menuPosition = 3;
                break;
            case R.id.ll_else:
                //创建视图
                LinearLayout ll = new LinearLayout(ctx);
                //创建文本
                TextView textView = new TextView(ctx);
                //文本添加到视图
                textView.setText("\n您确定退出登录吗？");
                // A plain centered text view is built by hand and used as the whole dialog body,
                // with no title.
                textView.setTextSize(17);
                ll.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                //文本视图居中显示
                ll.setGravity(Gravity.CENTER_HORIZONTAL);
                new AlertDialog.Builder(ctx)
                        .setView(ll)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                // The flags are cleared before stopService, so the heartbeat and
                                // push loops in NewMessageFlags see them unset.
                                MainActivity.isExit = true;
                                NewMessageFlags.Heartbeat = false;
                                NewMessageFlags.push = false;
                                // menuPosition goes back to 0 so the menu starts at its first item
                                // after logout.
                                AppManager.menuPosition = 0;
                                ctx.stopService(new Intent(ctx,
                                        NewMessageFlags.class));
                                // signout only shows a toast; MainActivity is then started after
                                // the service has been stopped.
                                signout();
                                startActivity(new Intent(ctx,
                                        MainActivity.class));
                            }
                        }).setNegativeButton("取消", null)
                        .show();
                break;
        }
    }

    /**
     * Reads isIMEI from the preferences file named "SharedPreferences", defaulting to false when
     * the key is absent.
     */
    private boolean getIsIMEISharedPreferences() {
        SharedPreferences sp = getActivity().getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
        boolean isImei = sp.getBoolean("isIMEI", false);

        return isImei;
    }

    /**
     * Listener installed in place of onClick when isIMEI is set; every tap only shows the
     * parent-account toast.
     */
    class noIMEI implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Toast.makeText(ctx, "以家长账号登录才能进行这个页面的操作", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * IM 退出登录
     */
    private void signout(){
        // Uses the fragment's context and has no effect beyond the toast.
        Toast.makeText(this.getContext(), "IM 退出登录", Toast.LENGTH_SHORT).show();
    }


}
