/*
 * Shows a feedback form with contact, device model and description, plus any photos handed over in
 * the launching Intent, and submits it to a server. Photos come back from ProblemSelectPic as
 * extras along with the text typed so far; they are renamed on disk and up to three are shown as
 * thumbnails. On commit, each photo is sent over FTP one at a time on worker threads, chained
 * through handler and the shared count field. After the last one, or at once if there are no
 * photos, getData sends the form over TCP, and mHandler reads the reply on the main thread.
 */
package com.fenrilio.young.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.fenrilio.young.R;
import com.fenrilio.young.network.FtpUpload;
import com.fenrilio.young.network.TCPNewSendAndReceive;
import com.fenrilio.young.tool.BaseActivity;
import com.fenrilio.young.util.ToastUtil;
import com.jph.takephoto.model.TImage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * 功能：添加反馈问题
 */
public class AddProblemActivity extends BaseActivity {


    // Views are bound by AddProblemActivity$$ViewBinder
    ImageView mIvReturn;
    EditText mEdtContact;
    EditText mEdtModel;
    EditText mEdtCont;
    TextView mTvUpload;
    ImageView mIvOne;
    ImageView mIvTwo;
    ImageView mIvThree;
    Button mBtnCommit;
    Button mBtnCancle;
    LinearLayout mLlLoading;

    private Context mContext;
    private String userName;
    private String mPhone_type;
    /**
     * Suffix appended to each renamed photo and incremented per photo, so two photos renamed
     * within the same millisecond with the same random number still get distinct names.
     */
    private int picnamecount = 0;

    /**
     * Holds the photos selected for this report, or null when the Intent carried none. Both the
     * upload chain and the url field read the compressed paths stored here after renaming.
     */
    ArrayList<TImage> images;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_add_problem);
        ButterKnife.bind(this);
        mContext = this;
        initData();
    }

    private void initData() {
        setImgs();
        // The account name comes from the "userInfo" preferences and is empty if none was saved.
        // The device type is built from the build brand and model.
        SharedPreferences userInfo = getSharedPreferences("userInfo", 0);
        userName = userInfo.getString("USER_NAME", "");
        mPhone_type = Build.BRAND + " " + Build.MODEL;
    }

    private void setImgs() {
        // These extras are filled in when ProblemSelectPic relaunches this screen, which restores
        // the text the user had typed before leaving to pick photos.
        images = (ArrayList<TImage>) getIntent().getSerializableExtra("images");
        String contact = getIntent().getStringExtra("contact");
        String model = getIntent().getStringExtra("model");
        String cont = getIntent().getStringExtra("cont");
        if (!TextUtils.isEmpty(contact)) {
            mEdtContact.setText(contact);
        }
        if (!TextUtils.isEmpty(model)) {
            mEdtModel.setText(model);
        }
        if (!TextUtils.isEmpty(cont)) {
            mEdtCont.setText(cont);
        }
        if (images != null && images.size() > 0) {
            Random random = new Random();
            for (int i = 0; i < images.size(); i++) {
                // Each compressed file gets a new name in the same directory. For
                // "/sdcard/a/x.jpg" the last "/" segment is "x.jpg", c is 10, and the directory
                // part is "/sdcard/a/". With millis 1000, randa 42 and picnamecount 0, the new
                // path is "/sdcard/a/1000420.jpg". The path stored on the TImage is updated, so
                // later uploads use the new name.
                String[] split = images.get(i).getCompressPath().split("/");
                File oldfile = new File(String.valueOf(new File(images.get(i).getCompressPath())));
                int randa = random.nextInt(100);
                long b = System.currentTimeMillis();
                int c = images.get(i).getCompressPath().lastIndexOf(split[split.length - 1]);
                File newfile = new File(images.get(i).getCompressPath().substring(0, c) + b + randa + picnamecount + ".jpg");
                if (!newfile.exists()) {
                    try {
                        newfile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                oldfile.renameTo(newfile);
                images.get(i).setCompressPath(String.valueOf(new File(images.get(i).getCompressPath().substring(0, c) + b + randa + picnamecount + ".jpg")));
                picnamecount++;
            }
            // Only the first three photos get a thumbnail, but all of them are renamed and
            // uploaded.
            if (images.size() > 0) {
                mIvOne.setVisibility(View.VISIBLE);
                Glide.with(this).load(new File(images.get(0).getCompressPath())).into(mIvOne);
            }
            if (images.size() > 1) {
                mIvTwo.setVisibility(View.VISIBLE);
                Glide.with(this).load(new File(images.get(1).getCompressPath())).into(mIvTwo);
            }
            if (images.size() > 2) {
                mIvThree.setVisibility(View.VISIBLE);
                Glide.with(this).load(new File(images.get(2).getCompressPath())).into(mIvThree);
            }
            Toast.makeText(AddProblemActivity.this, "已添加" + images.size() + "张图片", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * OnClickListener
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_upload:
                // Leaving to pick photos passes the current text along and finishes this screen.
                // The picker starts a fresh instance, which gets the text back through the extras
                // read in setImgs.
                Intent intent2 = new Intent(this, ProblemSelectPic.class);
                intent2.putExtra("photoselect", "photoselect");
                intent2.putExtra("contact", mEdtContact.getText().toString());
                intent2.putExtra("model", mEdtModel.getText().toString());
                intent2.putExtra("cont", mEdtCont.getText().toString());
                startActivity(intent2);
                finish();
                break;
            case R.id.iv_return:
            // Return and cancel both go back to FeedbackProblemActivity and discard the form.
            case R.id.btn_cancle:
                startActivity(new Intent(this, FeedbackProblemActivity.class));
                finish();
                break;
            case R.id.btn_commit://提交数据
                commitData();
                break;
        }
    }

    private void commitData() {
        // All three text fields must be non-empty. The commit button is then disabled until a
        // reply or an upload failure turns it back on.
        if (TextUtils.isEmpty(mEdtContact.getText().toString()) == false && TextUtils.isEmpty(mEdtModel.getText().toString()) == false
                && TextUtils.isEmpty(mEdtCont.getText().toString()) == false) {
            mBtnCommit.setClickable(false);
            // Without photos, the form is sent directly. Otherwise only the first photo's upload
            // is started here, split into directory and file name, and handler starts each
            // following upload.
            if (images == null || images.size() == 0) {
                mLlLoading.setVisibility(View.VISIBLE);
                new Thread(new getData()).start();
            } else {
                if (images != null && images.size() > 0) {
                    mLlLoading.setVisibility(View.VISIBLE);
                    String[] split = images.get(0).getCompressPath().split("/");
                    int c = images.get(0).getCompressPath().lastIndexOf(split[split.length - 1]);
                    String filename1 = images.get(0).getCompressPath().substring(0, c);
                    String name1 = split[split.length - 1];
                    new Thread(new PicUpload(filename1, name1)).start();
                }
            }
        } else {
            ToastUtil.toast(AddProblemActivity.this, "您还有选项未填写");
        }
    }

    /**
     * 上传图片
     */
    private class PicUpload implements Runnable {

        String filename1;
        String name1;

        public PicUpload(String filename1, String name1) {
            this.filename1 = filename1;
            this.name1 = name1;
        }

        @Override
        public void run() {
            // FTP upload of one file to port 21 at the server address held in MainActivity.tcpIP.
            // If the call returns null, no message is posted, so the chain stops and the loading
            // view stays visible.
            String result = FtpUpload.ftpUpload(MainActivity.tcpIP, "21", "appuser", "<FTP_PASSWORD>",
                    "D:\\allphoto\\theclassdynamic", filename1, name1);
            if (result != null) {
                Message point = handler.obtainMessage();
                point.obj = result;
                point.sendToTarget();
            }
        }

    }

    /**
     * Runs on the main thread after each photo upload. A result of "1" counts one more photo as
     * done. When count reaches the number of photos, it is reset and the form is sent; otherwise
     * the upload of photo count begins. Any other result shows an upload failure toast, hides the
     * loading view, re-enables commit and resets count.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            String result = (String) msg.obj;
            if (result.equals("1")) {
                count++;
                if (count == images.size()) {
                    count = 0;
                    new Thread(new getData()).start();
                } else {
                    String[] split = images.get(count).getCompressPath().split("/");
                    int c = images.get(count).getCompressPath().lastIndexOf(split[split.length - 1]);
                    String filename1 = images.get(count).getCompressPath().substring(0, c);
                    String name1 = split[split.length - 1];
                    new Thread(new PicUpload(filename1, name1)).start();
                }
            } else {
                Toast.makeText(AddProblemActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                mLlLoading.setVisibility(View.GONE);
                mBtnCommit.setClickable(true);
                count = 0;
            }

        }

    };

    /**
     * Index of the photo whose upload is pending, shared between commitData's chain and handler.
     */
    private int count = 0;

    /**
     * 解析字符串
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            mLlLoading.setVisibility(View.GONE);
            mBtnCommit.setClickable(true);
            // Takes the text between the last "<result>" and the last "</result>". The +8 is the
            // length of "<result>", and the check keeps the substring range valid. For
            // "<result>0</result>", a is 0, b is 9, and substring(8, 9) gives "0". Code 0 means
            // success and returns to the feedback list, 1 means failure and 2 means unknown
            // account; any other code is silently ignored.
            if (result.contains("<result>") && result.lastIndexOf("</result>") >= result.lastIndexOf("<result>") + 8) {
                int a = result.lastIndexOf("<result>");
                int b = result.lastIndexOf("</result>");
                result = result.substring(a + 8, b);
                if (result.equals("0")) {
                    Toast.makeText(mContext, "提交成功", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(mContext, FeedbackProblemActivity.class));
                    finish();
                } else if (result.equals("1")) {
                    Toast.makeText(mContext, "提交失败，请重试", Toast.LENGTH_SHORT).show();
                } else if (result.equals("2")) {
                    Toast.makeText(mContext, "用户账号不存在", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mContext, "服务器返回格式错误，请重试", Toast.LENGTH_SHORT).show();
            }
        }

    };

    /**
     * 返回提交数据
     */
    private class getData implements Runnable {

        @Override
        public void run() {
            // Runs on a worker thread and builds the request map from the form fields, the stored
            // account and the device type. Any non-null reply is posted to mHandler.
            HashMap<String, String> map = new HashMap<>();
            map.put("mk", "180");
            String date = AppManager.getDate();
            map.put("bs", date);
            map.put("opt", "2");
            map.put("account", userName);
            map.put("model", mEdtModel.getText().toString());
            map.put("contact", mEdtContact.getText().toString());
            map.put("cont", mEdtCont.getText().toString());
            map.put("product", "学安通");
            map.put("equiptype", mPhone_type);
            String picurl = "";
            if (images != null && images.size() > 0) {
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < images.size(); i++) {
                    String[] split = images.get(i).getCompressPath().split("/");
                    buffer.append(split[split.length - 1] + ",");
                }
                // The url field lists the photos' file names separated by commas, for example
                // "a.jpg,b.jpg". The substring drops the trailing comma, and the field is left out
                // entirely when there are no photos.
                picurl = buffer.substring(0, buffer.length() - 1);
                map.put("url", picurl);
            }
            String result = TCPNewSendAndReceive.SendAndReceive(map);
            if (result != null) {
                Message point = mHandler.obtainMessage();
                point.obj = result;
                point.sendToTarget();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press goes to FeedbackProblemActivity and consumes the event. Other keys,
        // and auto-repeated back presses, return false without calling super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            startActivity(new Intent(this, FeedbackProblemActivity.class));
            finish();
            return true;
        }
        return false;
    }
}
