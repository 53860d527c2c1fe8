/*
 * Lets the user pick a new avatar from a grid of built-in images and submit the choice to the
 * server. onCreate binds views through ButterKnife and then attaches PicAdapter, which fills the
 * grid from MainActivity.userheads. Tapping a cell previews the image and records its position in
 * index. The confirm button then runs CommitHead on a worker thread, which sends the account name
 * and the chosen picture over TCP. The reply reaches handler on the main thread, which extracts
 * the <result> value; on success it updates MainActivity.headpic and returns to the main screen.
 */
package com.fenrilio.young.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.fenrilio.young.R;
import com.fenrilio.young.network.TCPNewSendAndReceive;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

/**
 * Filename: UserHeadActivity.java
 * Description：修改用户头像
 */

public class UserHeadActivity extends Activity {

    /**
     * Package-visible so the ViewBinder can assign them; all of them stay null until
     * ButterKnife.bind runs.
     */
    ImageView mIvReturn;/*返回按钮*/
    TextView mTvConfirm;/*确定按钮*/
    CircleImageView mIvHead;/*头像图片*/
    TextView mTvName;/*用户名*/
    GridView mGridview;/*头像列表*/
    LinearLayout mLlLoadingHints;

    private SharedPreferences spUser;
    private String userName;
    /**
     * 1000 marks "nothing picked yet"; otherwise it holds the grid position of the chosen image.
     */
    private int index = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userhead);
        AppManager.getInstance().addActivity(this);
        // Must run before initData, because mGridview is only set by the binder.
        ButterKnife.bind(this);

        initData();
    }

    private void initData() {
        PicAdapter adapter = new PicAdapter(this);
        mGridview.setAdapter(adapter);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return:
                Intent intent = new Intent(UserHeadActivity.this,
                        MainStartActivity.class);
                intent.putExtra("EXTRA_CURRENT_MENU_ID", 3);
                startActivity(intent);
                finish();
                break;
            case R.id.tv_confirm:
                // Example: with no cell tapped, index is still 1000 and only a toast is shown;
                // after tapping position 4, confirm shows the loading hint and submits "a4".
                if (index == 1000) {
                    Toast.makeText(this, "请先选择头像", Toast.LENGTH_SHORT).show();
                } else {
                    mLlLoadingHints.setVisibility(View.VISIBLE);
                    new Thread(new CommitHead()).start();
                }

                break;


        }
    }


    /**
     * Created on the main thread, so it can hide the loading hint and show toasts.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String mUserInfo = (String) msg.obj;
            mLlLoadingHints.setVisibility(View.GONE);
            //解析service返回的数据
            if(mUserInfo == null || !mUserInfo.contains("<result>") || mUserInfo.lastIndexOf("</result>") < mUserInfo.lastIndexOf("<result>") + 8){
                Toast.makeText(UserHeadActivity.this, "服务器返回格式错误", Toast.LENGTH_SHORT).show();
                return;
            }
            // The last <result> pair is used. For the example above this gives start 8 and end 9,
            // and substring returns "0".
            int start = mUserInfo.lastIndexOf("<result>") + "<result>".length();
            int end = mUserInfo.lastIndexOf("</result>");
            String result = mUserInfo.substring(start, end);
            // "0" means success and "1" means failure. Any other value only hides the loading
            // hint.
            if (result.equals("0")) {
                // The new name uses the same "a" plus position form that was sent to the server.
                MainActivity.headpic = "a" + index;
                Toast.makeText(UserHeadActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(UserHeadActivity.this,
                        MainStartActivity.class);
                intent.putExtra("EXTRA_CURRENT_MENU_ID", 3);
                startActivity(intent);
                finish();
            } else if (result.equals("1")) {
                Toast.makeText(UserHeadActivity.this, "设置失败，请重试", Toast.LENGTH_SHORT).show();
            }
        }

    };

    private class CommitHead implements Runnable {

        @Override
        public void run() {
            // The account name is read on the worker thread from the "userInfo" preferences. If no
            // name is stored, the empty string is sent.
            spUser = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
            userName = spUser.getString("USER_NAME", "");

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("mk", "177");
            map.put("bs", AppManager.getDate());
            map.put("opt", "0");
            map.put("account", userName);
            // Example: position 7 is sent as "a7".
            map.put("pic", "a" + index);//修改头像为新头号
            String mUserInfo = TCPNewSendAndReceive.SendAndReceive(map);
            Message msg = handler.obtainMessage();
            msg.obj = mUserInfo;
            msg.sendToTarget();
        }

    }

    /**
     * 适配器
     */
    private class PicAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater mInflater;

        public PicAdapter(Context context) {
            this.context = context;
            mInflater = LayoutInflater.from(context);
        }

        /**
         * The grid size follows the shared MainActivity.userheads array, and each position maps
         * directly to an element of it.
         */
        @Override
        public int getCount() {
            return MainActivity.userheads.length;
        }

        @Override
        public Object getItem(int position) {
            return MainActivity.userheads[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {

            ViewHolder holder = null;

            // A new cell is inflated only when there is no recycled view; otherwise its ViewHolder
            // is taken from the tag, which avoids repeated findViewById calls.
            if (convertView == null) {

                holder = new ViewHolder();

                convertView = mInflater.inflate(R.layout.user_adapter, null);
                holder.img = (ImageView) convertView.findViewById(R.id.iv_img);

                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }
            holder.img.setImageResource(MainActivity.userheads[position]);

            //当Grid某一项被点击时回调，修改头像为所选头像
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mIvHead.setImageResource(MainActivity.userheads[position]);
                    index = position;
                }
            });
            return convertView;
        }

        class ViewHolder {
            ImageView img;
        }
    }

}
