/*
 * Shows one class-dynamic post with its attachment and comments, and lets the user add a comment.
 * onCreate binds the views, then initData fills them from Intent extras, picks between a video
 * icon and an image grid from the attachment name's suffix, and starts a GetComm thread. Both
 * worker threads send a key-value map through TCPNewSendAndReceive and post the reply string to a
 * Handler: mHandler parses the comment XML into mDyCommInfo and installs a CommAdapter, while
 * mHandler1 reads the result code of a posted comment and, on success, clears the list and runs
 * GetComm again. The adapters read imgList and mDyCommInfo directly, so those fields are state
 * shared between the handlers and the list views.
 */
package com.fenrilio.young.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.fenrilio.young.R;
import com.fenrilio.young.analysis.DyCommAnalysis;
import com.fenrilio.young.model.DyCommModel;
import com.fenrilio.young.network.TCPNewSendAndReceive;
import com.fenrilio.young.tool.DynamicGridView;
import com.fenrilio.young.tool.DynamicListView;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import io.github.rockerhieu.emojicon.EmojiconEditText;
import io.github.rockerhieu.emojicon.EmojiconGridFragment;
import io.github.rockerhieu.emojicon.EmojiconTextView;
import io.github.rockerhieu.emojicon.EmojiconsFragment;
import io.github.rockerhieu.emojicon.emoji.Emojicon;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 动态详情
 *
 */
public class DynamicDetailActivity extends AppCompatActivity
        implements
        EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener {
    /**
     * Package-private so the generated binder in the same package can assign them during
     * ButterKnife.bind; they are null until that call.
     */
    CircleImageView mIvHead;
    TextView mTvName;
    ImageView mIvVideo;
    TextView mTvDate;
    TextView mTvNum;
    ImageView mIvReturn;
    TextView mName;
    DynamicGridView mGridview;
    TextView mTvComm;
    LinearLayout mLlComm;
    DynamicListView mListview;
    LinearLayout mLlLoadingHints;
    Button mBtnSendComment;
    LinearLayout mLlInputComment;
    EmojiconEditText mEtComment;
    ImageView mIvEmoji;
    LinearLayout mLlEmoji;
    LinearLayout mLlInputall;
    ProgressBar mPbLoading;
    EmojiconTextView mTvContent;

    /**
     * mId is the post id used both to fetch and to post comments; the student name and id are sent
     * with each new comment.
     */
    private String mStudentName;
    private String mId;
    /**
     * Raw attachment string from the "pic" extra: "无" when there is none, otherwise a video file
     * name or a comma-separated list of image names, each resolved against mUrl.
     */
    private String mPic;
    private String mStudentid;
    private String mUrl;
    /**
     * Image names split out of mPic; PicAdapter reads this list directly, so it is filled before
     * the adapter is set.
     */
    ArrayList<String> imgList = new ArrayList<String>();
    //班级动态评论信息集合
    private List<DyCommModel> mDyCommInfo;
    /**
     * Assigned only in the comment-bar case of onClick; the emoji button and mHandler1 use it to
     * hide the keyboard and so depend on that tap having happened first.
     */
    private InputMethodManager mInputManager;
    /**
     * Comment count parsed from the "plnum" extra, incremented after each successful post so the
     * header updates without waiting for the refetch.
     */
    private int count;
    /**
     * Kept so mHandler1 can refresh the current list after clearing it; replaced each time
     * mHandler installs a new adapter.
     */
    private CommAdapter mCommAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_detail);
        // Registers this screen with AppManager before the views are bound.
        AppManager.getInstance().addActivity(this);
        // Binding must follow setContentView, because the binder finds views in the inflated
        // layout, and precede initData, which writes into the bound fields.
        ButterKnife.bind(this);
        initData();
    }

    private void initData() {
        // Keeps the keyboard hidden on entry; the comment input opens only through the ll_comm
        // tap.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//进入界面时隐藏软键盘
        String headpic = getIntent().getStringExtra("headpic");
        String name = getIntent().getStringExtra("name");
        String content = getIntent().getStringExtra("content");
        mPic = getIntent().getStringExtra("pic");
        String plnum = getIntent().getStringExtra("plnum");//评论的数量
        // count is parsed from plnum while the header below shows the plnum string itself; a
        // non-numeric extra throws here.
        count = Integer.parseInt(plnum);
        String date = getIntent().getStringExtra("date");
        mUrl = getIntent().getStringExtra("url");
        //评论的时候使用的参数
        mId = getIntent().getStringExtra("id");
        mStudentid = getIntent().getStringExtra("studentid");
        mStudentName = getIntent().getStringExtra("studentname");
        //赋值
        mName.setText(name);
        mTvName.setText(name);
        // The first character is dropped and the rest is an index into MainActivity.userheads,
        // e.g. "a12" gives index 12; null or "无" keeps the layout's default image.
        if (headpic != null && !headpic.equals("无")) {
            String headName = headpic.substring(1, headpic.length());
            int headId = Integer.parseInt(headName);
            mIvHead.setImageResource(MainActivity.userheads[headId]);
        }
        try {
            // The body arrives URL-encoded in UTF-8, e.g. "Hi+there%21" is shown as "Hi there!".
            String newContent = URLDecoder.decode(content, "UTF-8");
            mTvContent.setText(newContent);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Cuts from the last dot on, e.g. "12:30:45.0" is shown as "12:30:45"; a value with no dot
        // is shown unchanged.
        if (date.contains(".")) {
            mTvDate.setText(date.substring(0, date.lastIndexOf(".")));
        } else {
            mTvDate.setText(date);
        }
        mTvNum.setText(plnum + "条评论");
        if (mPic != null && mPic.equals("无")) {//没有
            mIvVideo.setVisibility(View.GONE);
            mGridview.setVisibility(View.GONE);
        } else {
            // The type is judged from the last four or five characters of the whole string, so for
            // "a.jpg,b.png" only ".png" is tested; ".mp4" and ".3gp" count as video, the listed
            // image suffixes as photos, and any other suffix changes neither view.
            if (mPic.substring(mPic.length() - 4).equals(".mp4") || mPic.substring(mPic.length() - 4).equals(".3gp")) {//视频
                mIvVideo.setVisibility(View.VISIBLE);
                mGridview.setVisibility(View.GONE);
                mIvVideo.setImageResource(R.drawable.iconved);
            } else if (mPic.substring(mPic.length() - 4).equals(".jpg") ||
                    mPic.substring(mPic.length() - 4).equals(".png") ||
                    mPic.substring(mPic.length() - 4).equals(".JPG") ||
                    mPic.substring(mPic.length() - 4).equals(".PNG") ||
                    mPic.substring(mPic.length() - 5).equals(".JPEG") ||
                    mPic.substring(mPic.length() - 5).equals(".jpeg")) {//照片
                // Splitting "a.jpg,b.png" on commas adds two entries, and the grid shows one cell
                // per entry.
                String[] names = mPic.split(",");
                for (int i = 0; i < names.length; i++) {
                    imgList.add(names[i]);
                }
                PicAdapter adapter = new PicAdapter(DynamicDetailActivity.this);
                mGridview.setAdapter(adapter);
            }
        }
        //加载评论信息
        mLlLoadingHints.setVisibility(View.VISIBLE);
        // The loading hint stays visible until mHandler hides it; GetComm runs off the main thread
        // because the network call blocks.
        new Thread(new GetComm()).start();
    }

    /**
     * Shared handler for the six views the binder wires up; it branches on view id, so a new
     * clickable view needs both a binder listener and a case here.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_return:
                finish();
                break;
            case R.id.ll_comm:
                // Swaps the comment bar for the input area, focuses the text box and asks for the
                // soft keyboard; this is also where mInputManager is assigned.
                mInputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                mLlComm.setVisibility(View.GONE);
                mLlInputall.setVisibility(View.VISIBLE);
                mLlInputComment.setVisibility(View.VISIBLE);
                mEtComment.requestFocus();
                mInputManager.showSoftInput(mEtComment, 2);

                break;
            case R.id.btn_send_comment://发送评论
                // An empty box only shows a toast; otherwise the loading hint appears and
                // ReleaseComm sends the text on a background thread.
                if (TextUtils.isEmpty(mEtComment.getText())) {
                    Toast.makeText(this, "评论不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    mLlLoadingHints.setVisibility(View.VISIBLE);
                    new Thread(new ReleaseComm()).start();
                }
                break;
            case R.id.et_comment:
                // Tapping the text box closes the emoji panel so it and the keyboard are not both
                // open.
                mLlEmoji.setVisibility(View.GONE);
                break;
            case R.id.iv_emoji:
                //隐藏软键盘，显示表情列表
                mInputManager.hideSoftInputFromWindow(mEtComment.getWindowToken(), 0);
                // The keyboard is hidden before the emoji panel is shown, using the mInputManager
                // set in the comment-bar case.
                mLlEmoji.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_video:
                Intent intent = new Intent(this, PlayVideoActivity.class);
                intent.putExtra("tag", "dynamic");
                // The player gets mUrl and mPic joined with no separator, so mUrl must end exactly
                // where the file name begins.
                intent.putExtra("PlayVideo", mUrl + mPic);
                startActivity(intent);
                break;
        }
    }

    /**
     * Inserts the emoji picked in the panel into the comment box.
     */
    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(mEtComment, emojicon);
    }

    /**
     * Forwards the panel's backspace key to the comment box, so emoji can be deleted without the
     * keyboard.
     */
    @Override
    public void onEmojiconBackspaceClicked(View v) {
        EmojiconsFragment.backspace(mEtComment);
    }

    //处理获取到的评论信息
    Handler mHandler = new Handler() {
        // The Handler is created with the activity on the main thread, so handleMessage runs there
        // and may touch views; msg.obj is the non-null reply posted by GetComm.
        @Override
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            mLlLoadingHints.setVisibility(View.GONE);
            // The outer test accepts a reply with <li> or <result>, and the inner one then passes
            // only when <li> is present, so a reply with just <result> hides the hint and leaves
            // the list unchanged, while any other reply shows a format-error toast.
            if (result.contains("<li>") || result.contains("<result>")) {
                if (result.contains("<li>") || !result.contains("<result>")) {
                    //解析获取到的评论的数据
                    mDyCommInfo = analysisDyCommData(result);
                    //加载适配器
                    CommAdapter adapter = new CommAdapter(DynamicDetailActivity.this);
                    // The new adapter wraps the freshly parsed list and is kept for mHandler1's
                    // refresh.
                    mCommAdapter = adapter;
                    mListview.setAdapter(adapter);
                }
            } else {
                Toast.makeText(DynamicDetailActivity.this, "返回格式错误", Toast.LENGTH_SHORT).show();
            }

        }
    };

    //获取评论信息的线程
    private class GetComm implements Runnable {

        /**
         * Asks for the comments of post mId with opt "2" and a "bs" value from AppManager.getDate;
         * the call blocks, and a null reply posts nothing, so the loading hint stays up.
         */
        @Override
        public void run() {
            HashMap<String, String> map = new HashMap<>();
            map.put("mk", "84");
            map.put("bs", AppManager.getDate());
            map.put("opt", "2");
            map.put("id", mId);
            String result = TCPNewSendAndReceive.SendAndReceive(map);
            if (result != null) {
                Message m = mHandler.obtainMessage();
                m.obj = result;
                m.sendToTarget();
            }
        }
    }

    //发表评论的线程
    private class ReleaseComm implements Runnable {

        /**
         * Sends the post id, user id, name and encoded text with opt "3"; the text is read from
         * the box on this worker thread at send time.
         */
        @Override
        public void run() {
            HashMap<String, String> map = new HashMap<>();
            map.put("mk", "84");
            map.put("bs", AppManager.getDate());
            map.put("opt", "3");
            map.put("dynamicid", mId);
            map.put("userid", mStudentid);
            try {
                // Encoded to match the URLDecoder call in CommAdapter, so a comment comes back
                // readable, e.g. a space travels as "+".
                map.put("content", URLEncoder.encode(mEtComment.getText().toString(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            map.put("name", mStudentName);
            String result = TCPNewSendAndReceive.SendAndReceive(map);
            if (result != null) {
                // The reply goes to mHandler1 rather than mHandler, so posting and fetching are
                // handled apart.
                Message m = mHandler1.obtainMessage();
                m.obj = result;
                m.sendToTarget();
            }
        }
    }

    //处理发表评论的结果
    Handler mHandler1 = new Handler() {
        // Runs on the main thread; msg.obj is ReleaseComm's non-null reply.
        @Override
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            mLlLoadingHints.setVisibility(View.GONE);
            // 8 is the length of "<result>", so the check keeps the substring below valid; e.g.
            // "<result>0</result>" gives start 0, end 9 and code "0".
            if (result.contains("<result>") && result.lastIndexOf("</result>") >= result.lastIndexOf("<result>") + 8) {
                //解析返回的数据
                int start = result.lastIndexOf("<result>");
                int end = result.lastIndexOf("</result>");
                String code = result.substring(start + 8, end);
                // Per the branch comments "0" is success, "1" failure and "2" a missing post; any
                // other code shows no toast but still closes the input area below.
                if (code.equals("0")) {//添加评论成功
                    Toast.makeText(DynamicDetailActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                    mEtComment.setText("");
                    count++;
                    mTvNum.setText(count + "条评论");
                    // The old list is cleared and the adapter notified so stale comments vanish
                    // while GetComm refetches; mHandler then replaces both the list and the
                    // adapter.
                    if (mDyCommInfo != null) {
                        mDyCommInfo.clear();
                        if (mCommAdapter != null) {
                            mCommAdapter.notifyDataSetChanged();
                        }
                    }
                    mLlLoadingHints.setVisibility(View.VISIBLE);
                    new Thread(new GetComm()).start();//重新获取评论
                } else if (code.equals("1")) {//评论失败
                    Toast.makeText(DynamicDetailActivity.this, "评论失败，请重试", Toast.LENGTH_SHORT).show();
                } else if (code.equals("2")) {//班级动态不存在
                    Toast.makeText(DynamicDetailActivity.this, "班级动态数据不存在", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(DynamicDetailActivity.this, "服务器返回错误", Toast.LENGTH_SHORT).show();
            }
            // Runs for every reply, success or not: the input area and emoji panel close, the
            // comment bar returns and the keyboard is hidden.
            mLlInputComment.setVisibility(View.GONE);
            mLlComm.setVisibility(View.VISIBLE);
            mLlEmoji.setVisibility(View.GONE);
            mEtComment.clearFocus();
            mInputManager.hideSoftInputFromWindow(mEtComment.getWindowToken(), 0);
        }
    };

    //适配评论列表的适配器
    private class CommAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context context;

        public CommAdapter(Context context) {
            this.context = context;
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Reads mDyCommInfo live, so it must be set before this adapter is attached; mHandler
         * assigns it just before creating the adapter.
         */
        @Override
        public int getCount() {
            return mDyCommInfo.size();
        }

        @Override
        public Object getItem(int position) {
            return mDyCommInfo.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView and its ViewHolder tag when the list recycles a row, inflating
         * dycomm_adapter only for new rows; text is rebound on every call so a recycled row shows
         * its new comment.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.dycomm_adapter, null);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.content = (EmojiconTextView) convertView.findViewById(R.id.content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The commenter's name is shown followed by a colon.
            holder.name.setText(mDyCommInfo.get(position).getName() + ":");
            try {
                // Comment text is stored URL-encoded, as ReleaseComm sends it, and is decoded
                // before display.
                String newContent = URLDecoder.decode(mDyCommInfo.get(position).getContent(), "UTF-8");
                holder.content.setText(newContent);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return convertView;
        }

        class ViewHolder {
            TextView name;
            EmojiconTextView content;
        }
    }

    // 解析评论信息
    private List<DyCommModel> analysisDyCommData(String result) {
        DyCommAnalysis dyCommAnalysis;
        // Parses the reply with SAX, feeding events to a DyCommAnalysis handler whose getData
        // supplies the result.
        SAXParserFactory factory = SAXParserFactory.newInstance();
        dyCommAnalysis = new DyCommAnalysis();
        try {
            SAXParser parser = factory.newSAXParser();
            XMLReader xmlReader = parser.getXMLReader();
            //不加载外部实体
            xmlReader.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    // Every external entity resolves to an empty input, so a DOCTYPE reference in
                    // the reply loads nothing from outside the string.
                    return new InputSource(new StringReader(""));
                }
            });
            xmlReader.setContentHandler(dyCommAnalysis);
            xmlReader.parse(new InputSource(new StringReader(result)));
        } catch (Exception e) {
            System.out.println("解析数据错误：" + e.getMessage());
            e.printStackTrace();
            // Any parser or handler exception yields an empty list, so mHandler still installs an
            // adapter and the list shows no comments.
            return new ArrayList<DyCommModel>();
        }
        return dyCommAnalysis.getData();
    }

    //GridView适配器
    private class PicAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context context;

        public PicAdapter(Context context) {
            this.context = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // One grid cell per name in imgList.
            return imgList.size();
        }

        @Override
        public Object getItem(int position) {
            return imgList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses cells like CommAdapter; each call loads mUrl plus the image name through Picasso
         * and sets a fresh click listener that captures this cell's index.
         */
        @Override
        public View getView(final int i, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.dydetail_adapter, null);
                holder.img = (ImageView) convertView.findViewById(R.id.iv_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // fit and centerCrop scale the image to the cell, with a loading placeholder and the
            // no_pic image on failure.
            Picasso.with(DynamicDetailActivity.this).load(mUrl + imgList.get(i)).
                    fit().centerCrop().placeholder(R.drawable.loading).
                    error(R.drawable.no_pic).into(holder.img);
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //跳转到图片展示界面
                    Intent intent = new Intent(DynamicDetailActivity.this, BigPhotoActivity.class);
                    intent.putExtra("url", mUrl);
                    intent.putExtra("pic", mPic);
                    // BigPhotoActivity gets the whole comma-separated mPic plus the tapped index
                    // as a string, e.g. "1" for the second image.
                    intent.putExtra("position", String.valueOf(i));
                    startActivity(intent);
                }
            });
            return convertView;
        }

        class ViewHolder {
            ImageView img;
        }

    }
}
