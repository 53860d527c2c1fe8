/*
 * Shows the comments on one book and lets the user post a new one. initData reads the book id and
 * comment count from the intent, then starts GetData on a worker thread. GetData sends a request
 * through TCPNewSendAndReceive and posts the reply to mHandler. mHandler parses the XML into
 * mCommList and installs a CommentAdapter that reads that list. The send button runs ReleaseComm,
 * whose reply goes to handler; on a "0" result, handler raises count and starts GetData again.
 * Leaving by the back icon or the back key opens BookDetailActivity with the updated count.
 */
package com.fenrilio.young.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.fenrilio.young.R;
import com.fenrilio.young.analysis.BookCommentAnalysis;
import com.fenrilio.young.model.BookCommentInfo;
import com.fenrilio.young.network.TCPNewSendAndReceive;
import com.fenrilio.young.tool.Tool;

import java.io.StringReader;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * @description: 电子书评论
 */
public class BookCommentActivity extends Activity {

    /**
     * Assigned by the view binder during ButterKnife.bind, so these fields must stay non-private
     * and are only usable after onCreate has bound them.
     */
    ImageView mIvBack;
    TextView mTvNum;
    ListView mListview;
    TextView mTvComm;
    EditText mEtComment;
    Button mBtnSendComment;
    LinearLayout mLlInputComment;
    LinearLayout mLlLoading;

    private Context mContext;//上下文
    private SharedPreferences spUser;//获取到系统中的SharedPreferences
    private String userName;//用户名
    private String mBookid;//书的id
    private String mNum;//评论数
    private InputMethodManager mInputManager;//软键盘管理类
    /**
     * Running comment total: it starts from the "num" extra, goes up by one for each accepted
     * post, and is handed back to the detail screen on exit.
     */
    private int count;
    /**
     * Replaced on each successful load; CommentAdapter reads this field directly and holds no list
     * of its own.
     */
    private List<BookCommentInfo> mCommList;   //存放书评论数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_comment);
        // Binding must come before initData, which writes to mTvNum and mLlLoading.
        ButterKnife.bind(this);
        AppManager.getInstance().addActivity(this);
        mContext = BookCommentActivity.this;
        initData();
    }

    private void initData() {
        // Keeps the keyboard closed when the screen opens; it only appears after tv_comm is
        // tapped.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        spUser = getSharedPreferences("userInfo", 0);
        userName = spUser.getString("USER_NAME", "");
        Intent intent = getIntent();
        mBookid = intent.getStringExtra("bookid");//获取书的id
        mNum = intent.getStringExtra("num");//获取书的评论数
        mTvNum.setText("共" + mNum + "条评论");
        // The "num" extra must be a decimal integer string, otherwise parseInt throws here.
        count = Integer.parseInt(mNum);
        mLlLoading.setVisibility(View.VISIBLE);//显示进度条
        // The request runs on a worker thread, and its reply comes back through mHandler, which
        // updates the views.
        new Thread(new GetData()).start();//启动线程获取已存在评论
    }

    /**
     * Shared by every view the binder wires up; the et_comment case does nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // Same exit path as the back key in onKeyDown.
                Intent intent = new Intent(BookCommentActivity.this, BookDetailActivity.class);
                intent.putExtra("bookid", mBookid);
                intent.putExtra("num", String.valueOf(count));
                startActivity(intent);
                finish();
                break;
            case R.id.tv_comm://评论文字，点击后隐藏，出现评论输入框
                // mInputManager is first set here, and handler later uses it to hide the keyboard.
                mInputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                mTvComm.setVisibility(View.GONE);
                mLlInputComment.setVisibility(View.VISIBLE);
                mEtComment.requestFocus();
                // SHOW_FORCED opens the keyboard even though the window was set to keep it hidden.
                mInputManager.showSoftInput(mEtComment, InputMethodManager.SHOW_FORCED);//显示键盘
                break;
            case R.id.et_comment://点击编辑框
                break;
            case R.id.btn_send_comment://发送评论
                // TextUtils.isEmpty only rejects a field with no characters, so a comment of
                // spaces is still sent.
                if (TextUtils.isEmpty(mEtComment.getText())) {
                    Toast.makeText(BookCommentActivity.this, "评论不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    mLlLoading.setVisibility(View.VISIBLE);//加载进度条显示
                    new Thread(new ReleaseComm()).start();//启动评论线程
                }
                break;
        }
    }

    /**
     * @description: 发布评论
     */
    private class ReleaseComm implements Runnable {

        @Override
        public void run() {
            HashMap<String, String> releaseInfo = new HashMap<String, String>();
            // opt "3" posts a comment; GetData sends the same mk with opt "2" to list them.
            releaseInfo.put("mk", "178");
            releaseInfo.put("bs", AppManager.getDate());
            releaseInfo.put("opt", "3");
            // The user id is the first entry of Tool.getUserID, falling back to the stored user
            // name when that list is null or empty. The name below follows the same rule with
            // getChildrenUserName.
            if (Tool.getUserID(mContext) != null && Tool.getUserID(mContext).size() > 0) {
                releaseInfo.put("userid", Tool.getUserID(mContext).get(0));
            } else {
                releaseInfo.put("userid", userName);
            }
            if (Tool.getChildrenUserName(mContext) != null && Tool.getChildrenUserName(mContext).size() > 0) {
                releaseInfo.put("name", Tool.getChildrenUserName(mContext).get(0));
            } else {
                releaseInfo.put("name", userName);
            }
            releaseInfo.put("id", mBookid);
            releaseInfo.put("account", userName);
            // The text is read from the input field when the thread runs, not when the button was
            // pressed.
            releaseInfo.put("content", mEtComment.getText().toString());
            String sendData = TCPNewSendAndReceive.SendAndReceive(releaseInfo);//获取服务器返回的字符串
            // A null reply posts an empty message, which hides the loading view and shows the error.
            if (sendData != null) {
                Message msg = handler.obtainMessage();
                msg.obj = sendData;
                msg.sendToTarget();
            } else {
                handler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Both handlers are built with the no-argument constructor while the activity is constructed,
     * so they run on that thread's looper and handleMessage can change views.
     */
    Handler handler = new Handler() {//发布评论的Handler
        @Override
        public void handleMessage(Message msg) {
            String receiveString = (String) msg.obj;
            // Example: for "<result>0</result>", the last "<result>" is at 0, giving 0 + 8 = 8.
            // The last "</result>" is at 9, and 9 ≥ 8 passes, so substring(8, 9) yields "0". A
            // missing closing tag gives -1 and fails the check.
            if (receiveString == null || !receiveString.contains("<result>") || receiveString.lastIndexOf("</result>") < receiveString.lastIndexOf("<result>") + 8) {
                mLlLoading.setVisibility(View.GONE);
                Toast.makeText(mContext, "服务器返回错误", Toast.LENGTH_SHORT).show();
            } else {
                // The result is the text between the last "<result>" and the last "</result>"; the
                // 8 skips the length of "<result>".
                receiveString = receiveString.substring(receiveString.lastIndexOf("<result>") + 8, receiveString.lastIndexOf("</result>"));
                // On success the field is cleared, count goes up by one, and the whole list is
                // reloaded so the new comment appears.
                if (receiveString.equals("0")) {//发布成功，评论数加1
                    mLlLoading.setVisibility(View.GONE);
                    Toast.makeText(mContext, "评论成功", Toast.LENGTH_SHORT).show();
                    mEtComment.setText("");
                    count = count + 1;
                    mTvNum.setText("共" + String.valueOf(count) + "条评论");

                    mLlLoading.setVisibility(View.VISIBLE);//显示进度条
                    new Thread(new GetData()).start();//启动线程获取已存在评论
                } else if (receiveString.equals("1")) {//发布失败
                    mLlLoading.setVisibility(View.GONE);
                    Toast.makeText(mContext, "评论失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }
            // Whatever the result, the input row collapses back to the tv_comm prompt and the
            // keyboard is hidden.
            mLlInputComment.setVisibility(View.GONE);
            mTvComm.setVisibility(View.VISIBLE);
            mEtComment.clearFocus();
            mInputManager.hideSoftInputFromWindow(mEtComment.getWindowToken(), 0); //隐藏键盘
        }
    };

    Handler mHandler = new Handler() {//获取历史评论数据的Handler
        @Override
        public void handleMessage(Message msg) {

            String receiveString = (String) msg.obj;
            mLlLoading.setVisibility(View.GONE);//隐藏进度条
            // A reply containing no "<li>" counts as having no comments and is never parsed.
            if (receiveString == null || !receiveString.contains("<li>")) {
                mLlLoading.setVisibility(View.GONE);
                Toast.makeText(mContext, "没有评论", Toast.LENGTH_SHORT).show();
            } else {
                // The parser returns null on failure. Both null and an empty list show the "no
                // comments" toast and leave the current adapter in place.
                mCommList = analysisCommData(receiveString);
                if (mCommList != null && mCommList.size() > 0) {
                    // A fresh adapter is set on each load; it reads mCommList, which was just
                    // replaced.
                    CommentAdapter mAdapter = new CommentAdapter(mContext);
                    mListview.setAdapter(mAdapter);
                } else {
                    Toast.makeText(mContext, "没有评论", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * @description: 获取书评论线程类
     */
    private class GetData implements Runnable {

        @Override
        public void run() {
            HashMap<String, String> info = new HashMap<String, String>();
            info.put("mk", "178");
            info.put("bs", AppManager.getDate());
            if (Tool.getUserID(mContext) != null && Tool.getUserID(mContext).size() > 0) {
                info.put("userid", Tool.getUserID(mContext).get(0));
            } else {
                info.put("userid", userName);
            }
            info.put("id", mBookid);
            // opt "2" asks for the comments on mBookid.
            info.put("opt", "2");
            String receive = TCPNewSendAndReceive.SendAndReceive(info);
            // As with posting, a null reply posts an empty message, which hides the loading view.
            if (receive != null) {
                Message msg = mHandler.obtainMessage();
                msg.obj = receive;
                msg.sendToTarget();
            } else {
                mHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * 解析评论XML数据，解析失败返回null
     */
    private List<BookCommentInfo> analysisCommData(String data) {
        // The list stays null, so a failed parse returns null.
        List<BookCommentInfo> list = null;
        SAXParserFactory factory = SAXParserFactory.newInstance();
        BookCommentAnalysis mBookCommAnlysis = new BookCommentAnalysis();
        try {
            SAXParser parser = factory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            reader.setContentHandler(mBookCommAnlysis);
            reader.parse(new InputSource(new StringReader(data)));
        } catch (Exception e) {
            System.out.println("解析数据错误：" + e.getMessage());
            e.printStackTrace();
            return list;
        }
        // On success, the entries gathered by the content handler are returned.
        return mBookCommAnlysis.getData();
    }

    private class CommentAdapter extends BaseAdapter {
        Context context;
        private LayoutInflater mInflater;

        public CommentAdapter(Context context) {
            this.context = context;
            this.mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return mCommList.size();
        }

        public Object getItem(int position) {
            return mCommList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled. A first inflation finds the child views and stores them in a
         * ViewHolder tag, and a reused row takes that holder back from its tag.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(
                        R.layout.book_comment_adapter, null);
                holder.account = (TextView) convertView
                        .findViewById(R.id.tv_account);
                holder.content = (TextView) convertView
                        .findViewById(R.id.tv_content);
                holder.dayTime = (TextView) convertView.findViewById(R.id.tv_daytime);
                holder.hourTime = (TextView) convertView.findViewById(R.id.tv_hourtime);
                holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            BookCommentInfo info = mCommList.get(position);
            // -1 selects the default image. An avatar from MainActivity.userheads is used only
            // when userpic is non-null, not "无", and parses to an index inside that array.
            int headIndex = -1;
            if (info.getUserpic() != null && !info.getUserpic().equals("无")) {
                headIndex = parseHeadIndex(info.getUserpic());
            }
            if (headIndex >= 0 && headIndex < MainActivity.userheads.length) {
                holder.iv_pic.setImageResource(MainActivity.userheads[headIndex]);
            } else {
                holder.iv_pic.setImageResource(R.drawable.studentreceive);
            }
            holder.account.setText(info.getAccount());
            holder.content.setText(info.getComment());
            if (info.getTime() != null) {
                // The time text is split on spaces: the first part is shown as the day, and the
                // first eight characters of the second part as the clock time.
                String dayTime = info.getTime().split(" ")[0];
                holder.dayTime.setText(dayTime);
                String time = info.getTime().split(" ")[1];
                holder.hourTime.setText(time.substring(0, 8));
            }
            return convertView;
        }

        /**
         * Drops the first character and parses the rest as an integer, so "h3" gives 3. Strings
         * shorter than two characters, or with a non-numeric remainder, give -1.
         */
        private int parseHeadIndex(String userpic) {
            if (userpic.length() < 2) {
                return -1;
            }
            try {
                return Integer.parseInt(userpic.substring(1));
            } catch (NumberFormatException e) {
                return -1;
            }
        }

        class ViewHolder {
            ImageView iv_pic;
            TextView account;
            TextView content;
            TextView dayTime;
            TextView hourTime;
        }
    }

    /**
     * 重写系统方法，拦截用户的返回事件，点击返回键跳转到BookDetail页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press navigates, not repeats from holding the key. Returning true
        // consumes the event, so the default back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {   //back键
            Intent intent = new Intent(BookCommentActivity.this, BookDetailActivity.class);
            intent.putExtra("bookid", mBookid);
            intent.putExtra("num", String.valueOf(count));
            startActivity(intent);
            finish();
            return true;
        }
        // Other keys return false without being passed to the superclass.
        return false;
    }
}
