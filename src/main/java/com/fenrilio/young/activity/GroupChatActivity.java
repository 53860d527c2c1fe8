/*
 * The activity shows one group's chat history from a local log database. It sends typed text and
 * recorded voice to the server over TCP, and it opens the group settings or the group notice after
 * fetching the member list. User actions start worker runnables (SendMessage, SendVoice,
 * GetMembers, GetNotice) that call TCPNewSendAndReceive and post their outcome to handlers on the
 * main thread. Those handlers then store rows through setData or setSendVoiceData, refresh the
 * adapter, show a dialog or start another screen. mList backs the adapter, sendMsg and voicePath
 * carry the payload between a send and its result, and public statics keep the group and the
 * user's role across screens. A broadcast receiver reloads the list when a new message arrives for
 * the open group.
 */
package com.fenrilio.young.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrilio.young.R;
import com.fenrilio.young.analysis.GroupMembersAnalysis;
import com.fenrilio.young.analysis.NoticeDataAnalytical;
import com.fenrilio.young.model.ChatMessage.Type;
import com.fenrilio.young.model.GroupListInfo;
import com.fenrilio.young.model.GroupLogInfo;
import com.fenrilio.young.model.MailListInfo;
import com.fenrilio.young.model.MailListInfo.jurisdictionenum;
import com.fenrilio.young.network.TCPNewSendAndReceive;
import com.fenrilio.young.network.TcpUploadFile;
import com.fenrilio.young.network.TcpUploadFile.ServiceReturnListener;
import com.fenrilio.young.service.NewMessageFlags;
import com.fenrilio.young.sqilte.GroupLogSqlite;
import com.fenrilio.young.sqilte.PushPictureViewSqlite;
import com.fenrilio.young.tool.AudioRecorderButton;
import com.fenrilio.young.tool.AudioRecorderButton.AudioFinishRecorderListner;
import com.fenrilio.young.tool.BaseActivity;
import com.fenrilio.young.tool.ToastShow;
import com.fenrilio.young.tool.Tool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * One onClick method handles most views, because the title bar, bottom bar, function bar and root
 * layout all register this activity as their listener and the method switches on the view id.
 */
public class GroupChatActivity extends BaseActivity implements  OnClickListener {
    private EditText mInputMsg;
    private Button mSendMsg;
    private ListView mMsgs;
    private ImageView btn_add_function;
    private LinearLayout ll_function;
    private LinearLayout ll_photo;
    private LinearLayout ll_video;
    private ImageView iv_group_seting;
    private Context ctx;
    private Toast toast;
    private ToastShow toastShow;
    /**
     * The adapter reads the mList field on every call rather than holding its own copy. When mList
     * is replaced by a reload, calling notifyDataSetChanged is enough and the adapter never needs
     * to be set again.
     */
    private ChatMessageAdapter mAdapter = new ChatMessageAdapter();// 适配器
    /**
     * The list is replaced wholesale by initData and by the broadcast receiver, each time with the
     * result of logSqlite.query(groupID). setData and setSendVoiceData append one outgoing row at
     * the end, so the newest row is always last and scrolling to size - 1 shows it.
     */
    private List<GroupLogInfo> mList = new ArrayList<GroupLogInfo>();// 群聊消息列表
    // The failed row whose text is being sent again; setData puts the new row in its place.
    private GroupLogInfo resending;
    private GroupLogSqlite logSqlite = new GroupLogSqlite(this);
    /**
     * Decides where the back key and the title return button navigate. null means plain
     * onBackPressed, and the names MessageActivity and GroupListActivity start those screens. Any
     * other value, including CommunicationActivity, opens MainStartActivity with menu id 1.
     */
    private String choice = null;//从哪个activity跳转。
    private InputMethodManager imm = null;

    private LinearLayout traceroute_rootview;
    /**
     * Tracks whether the keyboard or the function bar is treated as open. It is set by input
     * focus, the add-function button and the keyboard icon, and cleared by the voice button, root
     * touches, item touches and list scrolling. Those listeners collapse the bottom area only
     * while it is true, so repeated touches do the hide work once.
     */
    private boolean isOpen = false;
    private RelativeLayout layout;
    /**
     * Held per instance. Receivers, handlers and worker threads of this instance all read this
     * value.
     */
    private String groupID;// 群ID
    private String groupName = null;// 群名
    private String sendMsg = null;// 发送消息内容
    /**
     * Set to "notice" or "seting" before GetMembers starts. mMembersHandler reads it after the
     * member list arrives to choose between fetching the notice and opening the settings screen,
     * so it must be assigned before the thread is started.
     */
    private String click = null;// 点击到哪一个按钮
    private TextView tvReturn;// 点击后会返回到编辑窗口
    private TextView tv_top_return;
    private Button yuyin_bt;
    private TextView tv_chat_people;
    private RelativeLayout frameLayout;// 录音界面

    private PushPictureViewSqlite viewSqlite = new PushPictureViewSqlite(this);
    /**
     * Copied from the boolean "return" extra in onCreate. When true, the group is restored from
     * the static temporary fields instead of the intent extras.
     */
    private boolean tempReturn = false;
    //一个临时存储，用于临时存储groupID\groupName\choice  用于返回到此界面
    public static String tempGroupID = null;
    /**
     * These three statics are filled by rememberData just before another screen is started.
     * onCreate reads them back when the new intent has "return" set to true, then nulls them, so
     * each saved state serves a single return.
     */
    public static String tempGroupName = null;
    public static String tempChoice = null;
    private HideRedDot hideRedDot;//隐藏小红点的回调

    /**
     * Both are written only on the fresh-start path of onCreate. The return path keeps whatever an
     * earlier instance stored, and every request built in this class sends these two values.
     */
    public static String xsid = null;//本机学生代码
    public static String xsxm = null;//本机学生姓名

    //图片
    private ImageView iv_notice;
    /**
     * A process-wide singleton. onCreate calls init before the adapter asks it to display any
     * photo or video thumbnail.
     */
    private ImageLoader mLoader = ImageLoader.getInstance();
    private DisplayImageOptions mOptions;

    //	语音
    private MediaPlayer mPlayer = null;
    /**
     * Voice playback state: mPlayer is non-null while a clip plays, itemClick is the playing row's
     * position or -1 when idle, and oldAnimview is the animated view to reset when playback stops.
     * isSendAnimview picks the idle frame for that reset, send_voice3 for outgoing rows and
     * receive_voice3 for incoming rows.
     */
    private View oldAnimview = null;
    private boolean isSendAnimview = true;
    private int itemClick = -1;
    private AudioRecorderButton mAudioRecorderButton;
    private String voicePath = null;//语音存储路径

    /**
     * Replaced with the downloaded member list each time mMembersHandler gets a non-empty reply.
     * It is public static, so it remains readable after this activity starts the settings screen.
     */
    public static List<MailListInfo> groupMembers = new ArrayList<MailListInfo>();//群成员
    /**
     * The current user's role in the group, worked out by mMembersHandler from the member whose
     * user id equals xsid. notice() reads it to decide whether the edit link is shown.
     */
    public static jurisdictionenum jurisd = null;//用户权限

    /**
     * Set to true by analysisMembersData when the parsed data equals the string "null". After that
     * the settings button, the notice button and finished voice recordings only show a toast.
     * Nothing in this class sets it back to false.
     */
    private boolean isExit = false;//群是否已经被解散或者被踢出或者退出


    /**
     * 隐藏小红点。
     *
     */
    public interface HideRedDot {
        /**
         * The implementation is stored through setHideRedDot. getView installs a new one each time
         * it binds an incoming voice row, so the field only ever holds the callback of the most
         * recently bound row.
         */
        public void onSetVisibility();
    }

    /**
     * 发送消息handler
     */
    private Handler mHandler = new Handler() {
        // Runs on the main thread with the code that SendMessage put in what. Code 0 stores the
        // row as sent, and codes 1 and 1000 store it marked Error. Code 3, or any other value,
        // stores nothing. For example, a send answered with code 2 falls to the default branch: no
        // toast appears and no row is added.
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    toastShow.toastShow("发送成功", ctx);
                    // setData reads sendMsg, so the text stored is whatever sendMessage last
                    // placed there.
                    setData(null);
                    break;
                case 3:
                    toastShow.toastShow("群已被解散，不能再发送消息", ctx);
                    break;
                case 1:
                    toastShow.toastShow("发送失败，请重试", ctx);
                    // A failed send is still written to the list and the database. The row carries
                    // the Error mark so its bubble offers a retry.
                    setData("Error");
                    break;
                case 1000:
                    toastShow.toastShow("返回消息错误或解析错误", ctx);
                    setData("Error");
                    break;
                default:
                    break;
            }
            // Clears the flag SendMessage raised before its request and drops resending. If a
            // retry ends with code 3, the old failed row therefore stays and is no longer linked
            // to a retry.
            NewMessageFlags.isGroupChat = false;
            resending = null;
        }

    };

    /**
     * 将消息存入数据库
     */
    private void setData(String error) {
        // Precondition: sendMsg holds the text that was just sent. When the row is a retry, the
        // old failed row is first removed from mList and from the database (found there by its
        // time value), so the retry replaces it instead of leaving two copies. Example: retrying a
        // failed "hi" removes that row and appends a new "hi" row with the current time, marked
        // Error again only if the retry fails.
        if (resending != null) {
            mList.remove(resending);
            logSqlite.delete(resending.getTime());
        }
        // 本地的详细群聊记录
        if (!viewSqlite.isHaveGroupChat(groupID)) {
            // The picture-view table keeps one summary row per group. A group with no row gets a
            // new one, already marked looked at, and a group that has one gets its preview text
            // and time updated. The preview is the sender name, a full-width colon and the text.
            ContentValues values = new ContentValues();
            values.put("xsxm", groupName);
            values.put("groupID", groupID);
            values.put("chatContent", xsxm + "：" + sendMsg);
            values.put("time", AppManager.getDate());
            values.put("isLook", "yes");
            values.put("myid", xsid);
            values.put("myxm", xsxm);
            viewSqlite.insert(values);
        } else {
            viewSqlite.updateGroupContent(groupID, xsxm + "：" + sendMsg, null, AppManager.getDate(), true);
        }

        final GroupLogInfo info = new GroupLogInfo();
        // NewMessageFlags.groupLogInfo is created on first use and filled only when the send
        // succeeded. A failed send leaves the shared record as it was.
        if (!TextUtils.isEmpty(error)) {
            info.setSendError("Error");
        } else {
            if (NewMessageFlags.groupLogInfo == null) {
                NewMessageFlags.groupLogInfo = new GroupLogInfo();
            }
            NewMessageFlags.groupLogInfo.setGroupID(groupID);
            NewMessageFlags.groupLogInfo.setXsid(groupID);
            NewMessageFlags.groupLogInfo.setMessage(sendMsg);
        }

        info.setMessage(sendMsg);
        info.setType(Type.OUTCOMING);
        info.setTime(AppManager.getDate());
        info.setGroupID(groupID);
        info.setName(xsxm);
        info.setUserID(xsid);
        // The new row goes to the end of mList before the database insert. The adapter shows it on
        // the notifyDataSetChanged call below.
        mList.add(info);

        // The database row mirrors the list row. sendError is put only on failure, so the stored
        // row keeps the failure mark.
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(error)) {
            values.put("sendError", "Error");
        }
        values.put("type", "out");
        values.put("time", AppManager.getDate());
        values.put("groupID", groupID);
        values.put("message", sendMsg);
        values.put("userID", xsid);
        values.put("name", xsxm);

        logSqlite.insert(values);
        // Clearing the input runs textChanged, whose afterTextChanged sees length 0 and hides the
        // send button again.
        mInputMsg.setText("");
        mAdapter.notifyDataSetChanged();
        // Scrolls to the row just appended, which is always the last one.
        mMsgs.setSelection(mList.size() - 1);
    }


    /**
     * The order here matters. groupID, groupName and choice must be set before initView and
     * initData, because initData reads them to load the history, and the image loader must be
     * initialised before the adapter can display thumbnails. The receiver is registered last, once
     * the list and views exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_chat);
        AppManager.getInstance().addActivity(this);
        toastShow = new ToastShow(toast);
        ctx = this;
        // The "return" extra selects the restore path below. Without it the default false means a
        // fresh start from the intent extras.
        tempReturn = getIntent().getBooleanExtra("return", false);
        // 加载图片
        mLoader.init(ImageLoaderConfiguration.createDefault(ctx));
        // Every displayed image uses these options: the launcher icon while loading, for an empty
        // uri and on failure; memory and disk caching; EXIF orientation; exact scaling; and
        // RGB_565 bitmaps.
        mOptions = new DisplayImageOptions.Builder()
                // 设置图片在下载期间显示的图片
                .showImageOnLoading(R.drawable.ic_launcher)
                        // 设置图片Uri为空或是错误的时候显示的图片
                .showImageForEmptyUri(R.drawable.ic_launcher)
                        // 设置图片加载/解码过程中错误时候显示的图片
                .showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
                        // 设置下载的图片是否缓存在SD卡中
                .cacheOnDisk(true).considerExifParams(true)
                        // 设置图片以如何的编码方式显示
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
        if (tempReturn) {
            groupID = tempGroupID;
            groupName = tempGroupName;
            choice = tempChoice;
            // The temporaries are cleared as soon as they are consumed, so a later return without
            // a new rememberData call gets null values instead of this group.
            tempGroupID = null;
            tempGroupName = null;
            tempChoice = null;
        } else {
            // Fresh start: the group data comes from the launching intent, together with the local
            // student id and name stored in the statics.
            groupID = getIntent().getStringExtra("groupID");
            groupName = getIntent().getStringExtra("groupName");
            choice = getIntent().getStringExtra("choice");
            xsid = getIntent().getStringExtra("xsid");
            xsxm = getIntent().getStringExtra("xsxm");
        }
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // initView must run first, because initData writes to tv_chat_people, layout,
        // iv_group_seting, iv_notice and mMsgs, which initView looks up.
        initView();
        initData();
        // The receiver listens on the same action string that onRestart registers again after each
        // onStop.
        receiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fenrilio.young.activity.GroupChatActivity");
        // 注册广播
        registerReceiver(receiver, intentFilter);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Starts in ADJUST_RESIZE, so the list shrinks when the keyboard opens. The function-bar
        // button switches to ADJUST_PAN, and most collapse paths switch back.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        tv_chat_people.setText(groupName);
        // With no group id or no group name, the input bar is hidden, the history is not loaded
        // and the settings and notice icons only show a toast through buttonClick. The adapter is
        // still attached, over the empty list created at field initialisation.
        if (TextUtils.isEmpty(groupID)) {
            toastShow.toastShow("群ID为空", ctx);
            layout.setVisibility(View.GONE);
            iv_group_seting.setOnClickListener(new buttonClick());
            iv_notice.setOnClickListener(new buttonClick());
        } else if (TextUtils.isEmpty(groupName)) {
            toastShow.toastShow("群名为空", ctx);
            layout.setVisibility(View.GONE);
            iv_group_seting.setOnClickListener(new buttonClick());
            iv_notice.setOnClickListener(new buttonClick());
        } else {
            // Only a valid group loads its stored history and marks its summary row as read. Those
            // two icons then use this activity's onClick.
            mList = logSqlite.query(groupID);// 具体群组消息记录
            viewSqlite.setGroupLook(groupID);// 把该群设置为已读
            iv_group_seting.setOnClickListener(this);
            iv_notice.setOnClickListener(this);
        }
        // Attached in every branch, so the list view always has an adapter even when the group
        // data is missing.
        mMsgs.setAdapter(mAdapter);
        mMsgs.setSelection(mList.size() - 1);
    }

    /**
     * Each case is keyed by view id. The title return case mirrors onKeyDown, and the send case
     * passes the raw input text to sendMessage, which checks it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_top_return:
                // Without a choice there is no named screen to return to, so the normal back
                // handling runs and the method exits before the name checks.
                if (choice == null) {
                    onBackPressed();
                    return;
                }
                if (choice.equals("CommunicationActivity")) {// 如果上一个页面是通讯录（MailListFragment）
                    Intent intent2 = new Intent(ctx, MainStartActivity.class);
                    intent2.putExtra("EXTRA_CURRENT_MENU_ID", 1);
                    startActivity(intent2);
                } else if (choice.equals("MessageActivity")) {
                    ctx.startActivity(new Intent(ctx, MessageActivity.class));
                } else if (choice.equals("GroupListActivity")) {
                    ctx.startActivity(new Intent(ctx, GroupListActivity.class));
                } else {
                    // Unknown choice values share the CommunicationActivity target.
                    Intent intent2 = new Intent(ctx, MainStartActivity.class);
                    intent2.putExtra("EXTRA_CURRENT_MENU_ID", 1);
                    startActivity(intent2);
                }

                break;
            case R.id.iv_group_seting:// 群设置，点击后将显示群设置界面
                // click is assigned before the thread starts, because mMembersHandler reads it
                // after the reply arrives.
                click = "seting";
                if (isExit) {
                    Toast.makeText(ctx, "群已被解散，请退出群聊界面", Toast.LENGTH_SHORT).show();
                } else {
                    // Both the settings and the notice buttons fetch the member list first. The
                    // handler sets jurisd from it, and only after that does it open settings or
                    // start the notice request.
                    new Thread(new GetMembers()).start();
                }
                break;
            case R.id.iv_notice:// 群公告
                click = "notice";
                if (isExit) {
                    Toast.makeText(ctx, "群已被解散，请退出群聊界面", Toast.LENGTH_SHORT).show();
                } else {
                    new Thread(new GetMembers()).start();
                }
                break;
            case R.id.btn_add_function:
                /*
                 * 关闭键盘并显示功能栏
                 */
                mInputMsg.clearFocus();
                // The keyboard is hidden and the function bar shown in its place. Its height comes
                // from Tool.getSharedPreferencesKeyboard, and the window switches to ADJUST_PAN so
                // the list does not resize when the bar appears.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                ll_function.getLayoutParams().height = Tool.getSharedPreferencesKeyboard(ctx);
                ll_function.setVisibility(View.VISIBLE);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                mMsgs.setSelection(mList.size() - 1);// listview将显示最下边的。
                isOpen = true;
                break;
            case R.id.traceroute_rootview:
			/*
			 * 关闭键盘
			 */
                imm.hideSoftInputFromWindow(mInputMsg.getWindowToken(), 0);
                break;
            case R.id.id_send_msg:// 发送消息
                // Sends the current input text. sendMessage rejects empty or blank text before any
                // thread is started.
                sendMessage(mInputMsg.getText().toString());
                break;
            case R.id.ll_photo:// 拍照
                Intent intent = new Intent(ctx, PhotoActivity.class);
                intent.putExtra("choice", "GroupChatActivity");
                startActivity(intent);
                // Saves the group so this screen can be rebuilt from the statics when the photo
                // screen returns here with the "return" extra.
                rememberData();
                break;
            case R.id.ll_video:// 录像
                Intent intent1 = new Intent(ctx, VideoActivity.class);
                intent1.putExtra("choice", "GroupChatActivity");
                startActivity(intent1);
                rememberData();
                break;
            case R.id.yuyin_bt:// 按住录音
			/*
			 * 1.隐藏键盘 2.显示语音录制部分
			 */
                layout.setVisibility(View.GONE);
                // Switches the bottom area to voice mode: the text bar is hidden, the recorder is
                // shown, the function bar is closed and the keyboard is hidden if it was open.
                // isOpen is then cleared.
                frameLayout.setVisibility(View.VISIBLE);
                // 语音
                this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                if (ll_function.getVisibility() == View.VISIBLE) {
                    ll_function.setVisibility(View.GONE);
                }
                if (isOpen) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                isOpen = false;
                break;
            case R.id.tv_return:// 键盘
                layout.setVisibility(View.VISIBLE);
                frameLayout.setVisibility(View.GONE);
                // 显示软键盘
                mInputMsg.requestFocus();
                // Goes back to text mode and forces the keyboard open on the input box, so isOpen
                // is set true.
                imm.showSoftInput(mInputMsg, InputMethodManager.SHOW_FORCED);
                isOpen = true;
                break;
        }
    }

    /**
     * Uses the same navigation as the title return button. Only the first KEYCODE_BACK event is
     * handled and consumed, so repeats from a held key and all other keys go to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (choice == null) {
                onBackPressed();
            } else if (choice.equals("CommunicationActivity")) {// 如果上一个页面是通讯录（MailListFragment）
                Intent intent2 = new Intent(ctx, MainStartActivity.class);
                intent2.putExtra("EXTRA_CURRENT_MENU_ID", 1);
                startActivity(intent2);
            } else if (choice.equals("MessageActivity")) {
                ctx.startActivity(new Intent(ctx, MessageActivity.class));
            } else if (choice.equals("GroupListActivity")) {
                ctx.startActivity(new Intent(ctx, GroupListActivity.class));
            } else {
                Intent intent2 = new Intent(ctx, MainStartActivity.class);
                intent2.putExtra("EXTRA_CURRENT_MENU_ID", 1);
                startActivity(intent2);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 记住此时的数据，用于返回该窗口时恢复所有数据
     */
    private void rememberData() {
        // Copies the current group into the statics that onCreate restores from. It is called
        // before settings, photo, video, image viewing and notice editing.
        tempGroupID = groupID;
        tempGroupName = groupName;
        tempChoice = choice;
    }

    /**
     * 显示群公告
     */
    private void notice(final String content, String author) {
        // Builds the notice dialog. Because it cannot be cancelled, it closes only through its
        // single button.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        View view = LayoutInflater.from(this).inflate(R.layout.group_notice, null);
        TextView tv_modify_notice = (TextView) view.findViewById(R.id.tv_modify_notice);
        final TextView tv_notice = (TextView) view.findViewById(R.id.tv_notice);
        TextView tv_author_and_date = (TextView) view.findViewById(R.id.tv_author_and_date);
        tv_author_and_date.setText(author);
        tv_notice.setText(content);
        // Plain members see no edit link. Any other jurisd value, including owner and
        // administrator, shows the link, which opens ModifyNoticeActivity with the current notice
        // text.
        if (jurisd == jurisdictionenum.Common) {//普通用户
            tv_modify_notice.setVisibility(View.GONE);
        } else {//群主或管理员
            tv_modify_notice.setVisibility(View.VISIBLE);
            tv_modify_notice.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Saves the group first so that returning from the edit screen can restore
                    // this chat.
                    rememberData();
                    Intent intent = new Intent(ctx, ModifyNoticeActivity.class);
                    intent.putExtra("notice", content);
                    startActivity(intent);
                }
            });
        }
        builder.setView(view);
        builder.setPositiveButton("关闭", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        builder.show();
    }

    /**
     * 发送消息
     */
    private void sendMessage(String msg) {
        // Rejects null, empty and whitespace-only text with a toast. For example, "   " fails the
        // trim check and no request is sent.
        if (TextUtils.isEmpty(msg) || msg.trim().equals("")) {// 不能发空消息
            Toast.makeText(ctx, "发送消息不能为空！", Toast.LENGTH_SHORT).show();
        } else {
            // sendMsg is shared: the SendMessage thread reads it for the request, and setData
            // reads it again when the result comes back.
            sendMsg = msg;
            new Thread(new SendMessage()).start();
        }
    }

    private void initView() {

		/* 最外层布局 */
        traceroute_rootview = (LinearLayout) findViewById(R.id.traceroute_rootview);// 最外层的布局
        // The root layout has both a click listener, which hides the keyboard, and a touch
        // listener, which collapses the keyboard and function bar when isOpen is true.
        traceroute_rootview.setOnClickListener(this);// 点击后隐藏键盘

		/* 聊天内容布局 */
        layout = (RelativeLayout) findViewById(R.id.id_ly_bottom);
        // Making the bottom bar focusable lets it take focus when the input box calls clearFocus.
        layout.setFocusableInTouchMode(true);
        layout.setFocusable(true);
        ll_function = (LinearLayout) findViewById(R.id.ll_function);
        ll_photo = (LinearLayout) findViewById(R.id.ll_photo);
        ll_video = (LinearLayout) findViewById(R.id.ll_video);
        btn_add_function = (ImageView) findViewById(R.id.btn_add_function);
        iv_group_seting = (ImageView) findViewById(R.id.iv_group_seting);

		/* 语音录制布局 */
        frameLayout = (RelativeLayout) findViewById(R.id.frameLayout);

		/**
         * 聊天内容，listview
		 */
        mMsgs = (ListView) findViewById(R.id.id_listview_msgs);
        mMsgs.setOnScrollListener(new ScrollListener());

		/* 发送消息按钮 */
        mSendMsg = (Button) findViewById(R.id.id_send_msg);

		/* 聊天输入框 */
        mInputMsg = (EditText) findViewById(R.id.id_input_msg);
        // Multi-line input that grows to at most seven visible lines before it scrolls.
        mInputMsg.setSingleLine(false);// 可以换行，显示多行。
        mInputMsg.setMaxLines(7);
        mInputMsg.addTextChangedListener(new textChanged());
		/*
		 * 输入框的焦点监听，获得焦点时表示键盘处于打开状态，列表滚动到最下边
		 */
        mInputMsg.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus means the keyboard is coming up. The list jumps to its last row
                // and isOpen is recorded.
                if (hasFocus) {// 如果此时正在出现键盘
                    mMsgs.setSelection(mList.size() - 1);// listview将显示最下边的。
                    mInputMsg.requestFocus();
                    isOpen = true;
                }
            }
        });

        traceroute_rootview.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN collapses the bottom area. Returning false leaves the event
                // unconsumed, so the click listener and the rest of the gesture still work.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (isOpen) {
                        mInputMsg.clearFocus();
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        ll_function.setVisibility(View.GONE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        isOpen = false;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {

                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

                }
                return false;
            }
        });

		/**
         * 小图标
		 */
        yuyin_bt = (Button) findViewById(R.id.yuyin_bt);// 语音图标（返回语音录制界面）
        tv_top_return = (TextView) findViewById(R.id.tv_top_return);// 顶部标题栏的返回按钮
        tv_chat_people = (TextView) findViewById(R.id.tv_chat_people);
        tv_chat_people.getPaint().setFakeBoldText(true);// 字体粗体
        tv_top_return.setOnClickListener(this);
        tvReturn = (TextView) findViewById(R.id.tv_return);// 键盘图标
        iv_notice = (ImageView) findViewById(R.id.iv_notice);
        tvReturn.setOnClickListener(this);

		/* 设置图标的点击事件 */
        yuyin_bt.setOnClickListener(this);
        mSendMsg.setOnClickListener(this);
        ll_photo.setOnClickListener(this);
        ll_video.setOnClickListener(this);
        btn_add_function.setOnClickListener(this);

		/**
         * 语音录制部分
		 */
        mAudioRecorderButton = (AudioRecorderButton) findViewById(R.id.id_recorder_button);
        // When a recording ends, the clip is uploaded only while the group is still active and the
        // recorder supplied a path. The upload goes through TcpUploadFile to MainActivity.tcpIP
        // and uploadFilePort, and ReturnListener starts SendVoice when the upload answer is good.
        mAudioRecorderButton.setAudioFinishRecorderListner(new AudioFinishRecorderListner() {
            @Override
            public void onFinish(float seconds, String filePath) {
                if (isExit) {
                    Toast.makeText(ctx, "群已被解散，请退出群聊界面", Toast.LENGTH_SHORT).show();
                } else {
                    if (filePath != null) {
                        // voicePath must be set before the upload starts, because SendVoice and
                        // setSendVoiceData read it later to build the request and the stored row.
                        voicePath = filePath;
                        TcpUploadFile fileUploader = new TcpUploadFile();
                        fileUploader.setReturnListener(new ReturnListener());
                        try {
                            // An exception from clientSend is only printed, so the user sees no
                            // message and no row is added.
                            fileUploader.clientSend(MainActivity.tcpIP, MainActivity.uploadFilePort, new File(filePath));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(ctx, "语音存储文件错误", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Called only from mSendHandler after code 0, always with a null error. It updates the group
     * summary with the voice label and the file path, appends an outgoing voice row and stores the
     * same row in the group log.
     */
    private void setSendVoiceData(String error) {
        //数据库联系
        if (!viewSqlite.isHaveGroupChat(groupID)) {
            ContentValues values = new ContentValues();
            values.put("xsxm", groupName);
            values.put("groupID", groupID);
            values.put("chatContent", "语音");
            values.put("file", voicePath);
            values.put("time", AppManager.getDate());
            values.put("isLook", "yes");
            values.put("myid", xsid);
            values.put("myxm", xsxm);
            viewSqlite.insert(values);
        } else {
            viewSqlite.updateGroupContent(groupID, "语音", voicePath, AppManager.getDate(), true);
        }

        //群聊设置
        final GroupLogInfo info = new GroupLogInfo();
        if (!TextUtils.isEmpty(error)) {
            info.setSendError("Error");
        } else {
            if (NewMessageFlags.groupLogInfo == null) {
                NewMessageFlags.groupLogInfo = new GroupLogInfo();
            }
            NewMessageFlags.groupLogInfo.setGroupID(groupID);
            NewMessageFlags.groupLogInfo.setXsid(groupID);
            // Keeps only the file name without its directory and extension. For example,
            // "/a/b/name.ext" becomes "name", the same value SendVoice sends as url.
            String url = voicePath.substring(voicePath.lastIndexOf("/") + 1, voicePath.lastIndexOf("."));
            NewMessageFlags.groupLogInfo.setUrl(url);
        }
        info.setVoicePath(voicePath);
        // The duration is read by opening the file with MediaPlayer. Any exception here leaves
        // this method and is caught in mSendHandler, which shows a toast.
        MediaPlayer mp = MediaPlayer.create(ctx, Uri.parse(voicePath));
        int time = mp.getDuration();//得到毫秒数
        mp.release();
        // Clips shorter than one second are stored as 1000 ms. For example, a 600 ms clip is saved
        // as 1000 and shown as 1".
        if (time < 1000) {
            time = 1000;
        }
        info.setVoiceTime(time);
        info.setType(Type.OUTCOMING);
        info.setTime(AppManager.getDate());
        info.setGroupID(groupID);
        info.setName(xsxm);
        info.setUserID(xsid);
        mList.add(info);

        //群聊数据库设置
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(error)) {
            values.put("sendError", "Error");
        }
        values.put("type", "out");
        values.put("time", AppManager.getDate());
        values.put("groupID", groupID);
        values.put("voicePath", voicePath);
        values.put("voiceTime", time);
        values.put("userID", xsid);
        values.put("name", xsxm);
        logSqlite.insert(values);
        mInputMsg.setText("");
        mAdapter.notifyDataSetChanged();
        mMsgs.setSelection(mList.size() - 1);// listview将显示最下边的。
    }

    /**
     * 滚动列表时收起键盘和功能栏
     *
     */
    class ScrollListener implements OnScrollListener {

        /**
         * Any change of scroll state collapses the keyboard and the function bar while isOpen is
         * true, the same steps the touch listeners use.
         */
        @Override
        public void onScrollStateChanged(AbsListView arg0, int scrollState) {
            if (isOpen) {
                mInputMsg.clearFocus();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                ll_function.setVisibility(View.GONE);
                imm.hideSoftInputFromWindow(arg0.getWindowToken(), 0);
                isOpen = false;
            }

        }

        @Override
        public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

        }
    }

    /**
     * 输入框文字变化监听，若去除所有的字，则隐藏发送按钮，输入框文字改变时，表示群键盘未隐藏。
     *
     */
    class textChanged implements TextWatcher {
        int touch_flag = 0;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //显示隐藏布局
            ll_function.setVisibility(View.GONE);
            // Every edit, even one that empties the box, first hides the function bar and shows
            // the send button. afterTextChanged hides the button again when the text is now empty.
            mSendMsg.setVisibility(View.VISIBLE);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Returns the window to ADJUST_RESIZE after each edit, undoing the ADJUST_PAN set by
            // the function-bar button.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            if (s == null || s.length() == 0) {
                mSendMsg.setVisibility(View.GONE);
            }
            // The warning appears at 250 characters or more, on every further change. The text
            // itself is not shortened.
            if (s.length() > 249) {
                Toast.makeText(ctx, "已达输入最大限度", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 适配器
     *
     */
    class ChatMessageAdapter extends BaseAdapter {

        /**
         * Each row is built from its GroupLogInfo. getCount guards against a null mList, and
         * getItemId returns the position.
         */
        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Only INCOMING maps to 0. Every other type, including OUTCOMING, maps to 1, and getView
         * picks the received or sent layout from this value.
         */
        @Override
        public int getItemViewType(int position) {
            if (mList.get(position).getType() == Type.INCOMING) {
                return 0;
            }
            return 1;
        }

        /**
         * convertView is never reused, so a fresh layout is inflated for every row. The content
         * chosen is the first non-null of voice path, message, video path and photo path; a row
         * with none of them gets an empty received layout. Any exception is printed and the view
         * reached so far is returned.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            LayoutInflater inflater;
            final GroupLogInfo groupInfo;
            try {
                groupInfo = mList.get(position);
                inflater = LayoutInflater.from(ctx);

                if (groupInfo.getVoicePath() != null) {
                    if (getItemViewType(position) == 0) {
                        view = inflater.inflate(R.layout.item_receive_voice, parent, false);
                    } else {
                        view = inflater.inflate(R.layout.item_send_voice, parent, false);
                    }
                } else if (groupInfo.getMessage() != null) {// 文字内容
                    if (getItemViewType(position) == 0) {// 收到的消息
                        view = inflater.inflate(R.layout.item_receive_msg, parent, false);
                        tv_maillist_name = (TextView) view.findViewById(R.id.tv_maillist_name);
                        tv_maillist_name.setText(groupInfo.getName());
                        mDate = (TextView) view.findViewById(R.id.id_form_msg_date);
                        inMsg = (TextView) view.findViewById(R.id.id_from_msg_info);
                        inMsg.setText(groupInfo.getMessage());
                    } else {// 发出的消息
                        view = inflater.inflate(R.layout.item_send_msg, parent, false);
                        mDate = (TextView) view.findViewById(R.id.id_to_msg_date);
                        outMsg = (TextView) view.findViewById(R.id.id_to_msg_info);
                        outMsg.setText(groupInfo.getMessage());
						/*
						 * 显示当前用户的学生姓名或者userID
						 */
                        tv_my_name = (TextView) view.findViewById(R.id.tv_my_name);
                        tv_my_name.setText(groupInfo.getName());
                        //判断是否显示发送错误的图标
                        if (groupInfo.getSendError() != null && groupInfo.getSendError().equals("Error")) {
                            ll_send_error = (LinearLayout) view.findViewById(R.id.ll_send_error);
                            ll_send_error.setVisibility(View.VISIBLE);
                            // A failed text bubble retries on tap. resending marks this row so
                            // setData can remove it when the retry's result arrives.
                            ll_send_error.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // the failed row stays until the answer stores the message again
                                    resending = groupInfo;
                                    sendMessage(groupInfo.getMessage());
                                }
                            });
                        }
                    }
                } else if (groupInfo.getVideoPath() != null) {//视频内容
                    // Video rows reuse the photo layouts and load the photo path as a thumbnail. A
                    // tap opens PlayVideoActivity with the video path read from mList at that
                    // moment.
                    if (getItemViewType(position) == 0) {
                        view = inflater.inflate(R.layout.item_receive_photo, parent, false);
                        tv_maillist_name = (TextView) view.findViewById(R.id.tv_maillist_name);
                        tv_maillist_name.setText(groupInfo.getName());
                        mDate = (TextView) view.findViewById(R.id.id_form_msg_date);
                        iv_receive_photo = (ImageView) view.findViewById(R.id.iv_receive_photo);
                        mLoader.displayImage("file://" + groupInfo.getPhotoPath(), iv_receive_photo, mOptions);
                        iv_receive_photo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                Intent intent = new Intent(ctx, PlayVideoActivity.class);
                                intent.putExtra("PlayVideo", mList.get(position).getVideoPath());
                                startActivity(intent);
                            }
                        });
                    } else {
                        view = inflater.inflate(R.layout.chat_item_send_image, parent, false);
                        mDate = (TextView) view.findViewById(R.id.id_to_msg_date);
                        iv_send_photo = (ImageView) view.findViewById(R.id.iv_send_photo);
                        tv_my_name = (TextView) view.findViewById(R.id.tv_my_name);
                        iv_is_success = (ImageView) view.findViewById(R.id.iv_is_success);
                        tv_my_name.setText(groupInfo.getName());
                        mLoader.displayImage("file://" + groupInfo.getPhotoPath(), iv_send_photo, mOptions);
                        if (!groupInfo.isSendSuccess()) {
                            iv_is_success.setVisibility(View.VISIBLE);
                        }
                        iv_send_photo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                Intent intent = new Intent(ctx, PlayVideoActivity.class);
                                intent.putExtra("PlayVideo", mList.get(position).getVideoPath());
                                startActivity(intent);
                            }
                        });
                        //判断是否显示发送错误的图标
                        if (groupInfo.getSendError() != null && groupInfo.getSendError().equals("Error")) {
                            ll_send_error = (LinearLayout) view.findViewById(R.id.ll_send_error);
                            ll_send_error.setVisibility(View.VISIBLE);
                            ll_send_error.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });
                        }
                    }
                } else if (groupInfo.getPhotoPath() != null) {//图像内容
                    if (getItemViewType(position) == 0) {
                        view = inflater.inflate(R.layout.item_receive_photo, parent, false);
                        tv_maillist_name = (TextView) view.findViewById(R.id.tv_maillist_name);
                        tv_maillist_name.setText(groupInfo.getName());
                        mDate = (TextView) view.findViewById(R.id.id_form_msg_date);
                        iv_receive_photo = (ImageView) view.findViewById(R.id.iv_receive_photo);
                        // Photo rows hide the play icon that the shared photo layout has for
                        // videos.
                        ImageView iv = (ImageView) view.findViewById(R.id.iv_play_icon);
                        iv.setVisibility(View.GONE);
                        mLoader.displayImage("file://" + groupInfo.getPhotoPath(), iv_receive_photo, mOptions);
                        iv_receive_photo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                Intent intent = new Intent(ctx, ImageMagnificationActivity.class);
                                intent.putExtra("file", groupInfo.getPhotoPath());
                                intent.putExtra("choice", "GroupChatActivity");
                                startActivity(intent);
                                // Saves the group so that returning from the image viewer restores
                                // this chat.
                                rememberData();
                            }
                        });
                    } else {
                        view = inflater.inflate(R.layout.chat_item_send_image, parent, false);
                        mDate = (TextView) view.findViewById(R.id.id_to_msg_date);
                        iv_send_photo = (ImageView) view.findViewById(R.id.iv_send_photo);
                        tv_my_name = (TextView) view.findViewById(R.id.tv_my_name);
                        iv_is_success = (ImageView) view.findViewById(R.id.iv_is_success);
                        tv_my_name.setText(groupInfo.getName());
                        ImageView iv = (ImageView) view.findViewById(R.id.iv_play_icon);
                        iv.setVisibility(View.GONE);
                        mLoader.displayImage("file://" + groupInfo.getPhotoPath(), iv_send_photo, mOptions);
                        if (!groupInfo.isSendSuccess()) {
                            iv_is_success.setVisibility(View.VISIBLE);
                        }
                        iv_send_photo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                Intent intent = new Intent(ctx, ImageMagnificationActivity.class);
                                intent.putExtra("file", groupInfo.getPhotoPath());
                                intent.putExtra("choice", "GroupChatActivity");
                                startActivity(intent);
                                rememberData();
                            }
                        });
                        //判断是否显示发送错误的图标
                        if (groupInfo.getSendError() != null && groupInfo.getSendError().equals("Error")) {
                            ll_send_error = (LinearLayout) view.findViewById(R.id.ll_send_error);
                            ll_send_error.setVisibility(View.VISIBLE);
                            ll_send_error.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });
                        }
                    }
                } else {//无信息，为错误。
                    // A row with no content still gets a layout and a date, so the list never
                    // shows a gap for it.
                    view = inflater.inflate(R.layout.item_receive_msg, parent, false);
                    mDate = (TextView) view.findViewById(R.id.id_form_msg_date);
                }

                // Voice rows are finished here, after their layout was chosen above. This adds the
                // duration label, the unheard mark, the sender name and the play button.
                if (groupInfo.getVoicePath() != null) {//语音播放部分
                    final View mSendAnimview = (View) view.findViewById(R.id.id_recoder_anim);// 语音播放动画
                    ImageView not_hear = (ImageView) view.findViewById(R.id.iv_not_hear);
                    tv_voice_time = (TextView) view.findViewById(R.id.tv_voice_time);
                    String blank = "";
                    // One space of padding per whole second widens the bubble. For example, 3500
                    // ms gives three spaces. Received rows show the seconds followed by the
                    // padding, and sent rows show the padding first.
                    for (int i = 0; i < groupInfo.getVoiceTime() / 1000; i++) {// 间隔
                        blank += " ";
                    }
                    // A duration of 0 means none was stored, so the file is opened to measure it.
                    // The value is written back to the row so later binds can use it.
                    if (groupInfo.getVoiceTime() == 0) {//语音文件本身出现错误，读取不到时间
                        try {
                            MediaPlayer mp = MediaPlayer.create(ctx, Uri.parse(groupInfo.getVoicePath()));
                            int time2 = mp.getDuration();//得到毫秒数
                            mp.release();
                            mList.get(position).setVoiceTime(time2);
                            groupInfo.setVoiceTime(time2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (getItemViewType(position) == 0) {
                        mDate = (TextView) view.findViewById(R.id.id_form_voice_date);// 每条item里的时间
                        tv_maillist_name = (TextView) view.findViewById(R.id.tv_maillist_name);
                        tv_maillist_name.setText(groupInfo.getName());
                        tv_voice_time.setText(groupInfo.getVoiceTime() / 1000 + "\"" + blank);// 每条item里的语音时间
                        if (groupInfo.isVoiceIsPlay()) {// 若为已播放
                            not_hear.setVisibility(View.GONE);
                        }
                        // Each bind of a received voice row replaces the single stored callback
                        // with one tied to this row's unheard mark and position.
                        setHideRedDot(new GroupChatActivity.HideRedDot() {
                            @Override
                            public void onSetVisibility() {
                                System.out.println("你好你好霓虹啊啊啊");
                                not_hear.setVisibility(View.GONE);// 隐藏未播放标记
                                mList.get(position).setVoiceIsPlay(true);
                                logSqlite.modifyNotHear(groupInfo.getId() - 1);
                            }
                        });
                    } else {
                        mDate = (TextView) view.findViewById(R.id.id_to_voice_date);// 每条item里的时间
                        tv_my_name = (TextView) view.findViewById(R.id.tv_my_name);
                        tv_my_name.setText(groupInfo.getName());
                        tv_voice_time.setText(blank + groupInfo.getVoiceTime() / 1000 + "\"");// 每条item里的语音时间
                        if (groupInfo.getSendError() != null && groupInfo.getSendError().equals("Error")) {
                            ll_send_error = (LinearLayout) view.findViewById(R.id.ll_send_error);
                            ll_send_error.setVisibility(View.VISIBLE);
                            ll_send_error.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });
                        }
                    }
                    // The play button runs in two stages: first it stops any clip playing in a
                    // different row, then it toggles playback for this row.
                    voice = (LinearLayout) view.findViewById(R.id.fl_voice);// 每条item里语音播放按钮
                    voice.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Another row is playing, so its timer is cancelled, its animation is
                            // reset to the idle frame and its player is released. mPlayer is then
                            // null and this row starts below. Example: row 2 plays and row 5 is
                            // tapped, so row 2 stops and row 5 starts.
                            if (itemClick != -1 && itemClick != position) {
                                sendHandlers.removeCallbacks(sendRunnables);
                                itemClick = -1;
                                if (isSendAnimview) {
                                    oldAnimview.setBackgroundResource(R.drawable.send_voice3);
                                } else {
                                    oldAnimview.setBackgroundResource(R.drawable.receive_voice3);
                                }
                                mPlayer.stop();
                                mPlayer.release();
                                mPlayer = null;
                            }
                            // If mPlayer is still set here, this same row was playing, and a
                            // second tap stops it instead of restarting it.
                            if (groupInfo.getVoicePath() != null) {
                                if (mPlayer != null) {
                                    sendHandlers.removeCallbacks(sendRunnables);
                                    itemClick = -1;
                                    if (isSendAnimview) {
                                        mSendAnimview.setBackgroundResource(R.drawable.send_voice3);
                                    } else {
                                        mSendAnimview.setBackgroundResource(R.drawable.receive_voice3);
                                    }
                                    mPlayer.stop();
                                    mPlayer.release();
                                    mPlayer = null;
                                } else {
                                    // Starting playback records this row and its animated view so
                                    // a later tap or the timer can reset it.
                                    itemClick = position;
                                    oldAnimview = mSendAnimview;
                                    mPlayer = new MediaPlayer();
                                    if (getItemViewType(position) == 0) {
                                        isSendAnimview = false;
                                        mSendAnimview.setBackgroundResource(R.drawable.receive_voice_play_anim);
                                        // The first play of a received clip hides its unheard mark
                                        // and stores the played state in the list and the
                                        // database.
                                        if (!groupInfo.isVoiceIsPlay()) {
                                            not_hear.setVisibility(View.GONE);
                                            System.out.println("设置not_hear隐藏");
                                            mList.get(position).setVoiceIsPlay(true);
                                            logSqlite.modifyNotHear(groupInfo.getId());
                                        }
                                    } else {
                                        isSendAnimview = true;
                                        mSendAnimview.setBackgroundResource(R.drawable.send_voice_play_anim);
                                    }
                                    ((AnimationDrawable) mSendAnimview.getBackground()).start();
                                    // Errors from setDataSource or prepare are only printed. start
                                    // is still called afterwards.
                                    try {
                                        try {
                                            mPlayer.setDataSource(groupInfo.getVoicePath());
                                            System.out.println("播放语音文件::::::::" + groupInfo.getVoicePath());
                                            mPlayer.prepare();
                                        } catch (IllegalArgumentException e) {
                                            e.printStackTrace();
                                        } catch (SecurityException e) {
                                            e.printStackTrace();
                                        } catch (IllegalStateException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    } catch (Exception e) {
                                        // 其他异常忽略，照常开始播放
                                    }
                                    mPlayer.start();
                                    // sendRunnables is scheduled for the clip's stored duration to
                                    // reset the animation and release the player. Every manual
                                    // stop removes it, so an old timer cannot stop a clip started
                                    // later.
                                    sendHandlers.postDelayed(sendRunnables, groupInfo.getVoiceTime());
                                }
                            } else {
                                Toast.makeText(ctx, "录音文件出错，不能播放", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }

				/*
				 * 关闭软键盘和底部布局
				 */
                ll_item = (LinearLayout) view.findViewById(R.id.ll_item);
                // Touching any row collapses the keyboard and the function bar just like the root
                // layout does. Returning false keeps taps on the row's own buttons working.
                ll_item.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (isOpen) {
                                mInputMsg.clearFocus();
                                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                                ll_function.setVisibility(View.GONE);
                                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                isOpen = false;
                            }
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {

                        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

                        }
                        return false;
                    }
                });

                String time = null;
                // Rows without a stored time show "未知".
                if (!TextUtils.isEmpty(groupInfo.getTime())) {
                    time = groupInfo.getTime();
                } else {
                    time = "未知";
                }
                mDate.setText(time);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        /**
         * These fields are scratch references that each getView call overwrites. The click
         * callbacks capture final locals such as groupInfo and mSendAnimview instead, so they are
         * not affected by later binds.
         */
        private TextView mDate;
        private TextView inMsg;
        private ImageView iv_receive_photo;// 收到图片的信息
        private TextView outMsg;
        private ImageView iv_send_photo;// 发送图片的信息
        private TextView tv_my_name;
        private ImageView iv_is_success;
        private LinearLayout voice;
        private TextView tv_voice_time;
        private LinearLayout ll_item;
        private LinearLayout ll_send_error;
        private TextView tv_maillist_name;
    }

    /**
     * Runs on the main thread with the GroupListInfo from GetNotice, or null when the request
     * returned nothing.
     */
    final Handler mNoticeHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {// 显示公告
            // A null obj means the network call gave no result. A failed cast instead leaves gli
            // null and shows the conversion toast.
            if (msg.obj == null) {
                Toast.makeText(ctx, "公告查询失败，请重试", Toast.LENGTH_SHORT).show();
            } else {
                GroupListInfo gli = null;
                try {
                    gli = (GroupListInfo) msg.obj;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (gli != null) {
                    try {
                        if (gli.getChatcontent() == null) {
                            notice("", "");// 显示群公告
                        } else {
                            // The author line is the name, a newline, and the first ten characters
                            // of the time followed by a full-width colon. A time shorter than ten
                            // characters throws inside the try, so no dialog appears.
                            notice(gli.getChatcontent(), gli.getChatname() + "\n" + gli.getTime().substring(0, 10) + "：");// 显示群公告
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(ctx, "转换错误，请重试", Toast.LENGTH_SHORT).show();
                }
            }
        }

    };

    /**
     * 获取群公告xml解析
     */
    private GroupListInfo analysisNoticeData(String response) {
        // Parses the notice reply with NoticeDataAnalytical. A parse error is only printed, and
        // whatever the handler gathered up to that point is returned.
        SAXParserFactory factory = SAXParserFactory.newInstance();
        NoticeDataAnalytical contentHandler = new NoticeDataAnalytical();
        try {
            SAXParser parser = factory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            reader.setContentHandler(contentHandler);
            reader.parse(new InputSource(new StringReader(response)));
        } catch (Exception e) {
            System.out.println("解析数据错误：" + e.getMessage());
        }
        return contentHandler.getResult();
    }

    /**
     * 获取群成员xml解析；
     */
    private List<MailListInfo> analysisMembersData(String response) {    //解析xml
        // Parses the member reply with GroupMembersAnalysis. Like the notice parser, it returns
        // what was gathered even when parsing stopped on an error.
        SAXParserFactory factory = SAXParserFactory.newInstance();
        GroupMembersAnalysis contentHandler = new GroupMembersAnalysis();
        try {
            SAXParser parser = factory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            reader.setContentHandler(contentHandler);
            reader.parse(new InputSource(new StringReader(response)));
        } catch (Exception e) {
            System.out.println("解析数据错误：" + e.getMessage());
        }
        // The data string "null" marks a dissolved group or a user who is no longer a member.
        // isExit is written here on the worker thread, and mMembersHandler reads it afterwards on
        // the main thread.
        if (contentHandler.getData().equals("null")) {
            isExit = true;
        }//为异常退出。
        return contentHandler.getListData();
    }

    /**
     * 发送消息Runnable
     *
     */
    class SendMessage implements Runnable {

        @Override
        public void run() {
            // Runs off the main thread and sends exactly one message: the parsed result code, or
            // 1000 when the request returned null or anything threw. mk is set to 59 and type to
            // 0, the text type, and the group id and name come from the fields.
            Message message = mHandler.obtainMessage();
            try {
                NewMessageFlags.isGroupChat = true;
                String result = null;
                // The send time is captured once and used as the bs parameter.
                date = AppManager.getDate();
			/*
			 * 获取目前时间 判断提交参数
			 */
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("mk", "59");
                params.put("xsid", xsid);
                params.put("xsxm", xsxm);
                params.put("type", "0");// 0文字
                params.put("ms", sendMsg);// 信息内容（如果为视频或语音，则为空）
                params.put("type1", "");
                params.put("url", "");
                params.put("bs", date);// 时间
                params.put("gid", groupID);// 群ID
                params.put("gname", groupName);// 群名
                try {// 获取返回的xml字符串
                    result = TCPNewSendAndReceive.SendAndReceive(params);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (result != null) {
                    // Tool.analysisData turns the reply into the code that mHandler switches on.
                    int code = Tool.analysisData(result);
                    message.what = code;
                } else {
                    message.what = 1000;
                }
            } catch (Exception e) {
                e.printStackTrace();
                message.what = 1000;
            }
            // Sent even after an exception, so mHandler always clears isGroupChat and resending.
            message.sendToTarget();
        }

    }

    private String date;

    /**
     * 获取群公告Runnable；
     *
     */
    class GetNotice implements Runnable {

        @Override
        public void run() {
            // Requests the group notice with mk 55 and type 1. The handler receives the parsed
            // GroupListInfo, or null when no reply came back.
            Message msg = mNoticeHandler.obtainMessage();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("mk", "55");
            params.put("xsid", xsid);
            params.put("xsxm", xsxm);
            params.put("gid", groupID);
            params.put("type", "1");
            params.put("bs", AppManager.getDate());
            String result = null;
            try {
                result = TCPNewSendAndReceive.SendAndReceive(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (result != null) {
                msg.obj = analysisNoticeData(result);
            } else {
                msg.obj = null;
            }
            msg.sendToTarget();
        }
    }

    /**
     * Handles the outcome of a voice send, carried in arg1 instead of what. Only code 0 stores a
     * row; the other codes show a toast and keep no row, unlike failed text sends.
     */
    Handler mSendHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {// 处理语音发送结果
            switch (msg.arg1) {
                case 0:
                    try {
                        // A failure while storing the voice row, such as the duration read in
                        // setSendVoiceData, is reported with a toast here.
                        setSendVoiceData(null);
                    } catch (Exception e) {
                        Toast.makeText(ctx, "记录数据错误", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1:
                    Toast.makeText(ctx, "发送错误，请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
                case 1000:
                    Toast.makeText(ctx, "返回数据为空，请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(ctx, "群已被解散，请退出群聊", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(ctx, "发送失败，未知错误，请重试", Toast.LENGTH_SHORT).show();
                    break;
            }
            NewMessageFlags.isGroupChat = false;
        }

    };

    /**
     * sendHandlers runs on the main thread. sendRunnables is the end-of-clip timer that the play
     * button schedules.
     */
    final Handler sendHandlers = new Handler();
    Runnable sendRunnables = new Runnable() {

        @Override
        public void run() {
            // When the timer fires, playback is reset the same way as a manual stop: idle frame,
            // released player and itemClick set back to -1. If mPlayer is already null, the tap
            // that stopped it has already done this.
            if (mPlayer != null) {
                sendHandlers.removeCallbacks(sendRunnables);
                itemClick = -1;
                if (isSendAnimview) {
                    oldAnimview.setBackgroundResource(R.drawable.send_voice3);
                } else {
                    oldAnimview.setBackgroundResource(R.drawable.receive_voice3);
                }
                mPlayer.stop();
                mPlayer.release();
                mPlayer = null;
            }
        }
    };

    /**
     * 设置隐藏小红点的回调
     */
    public void setHideRedDot(HideRedDot hideRedDot) {
        // Stores the callback that getView installs for received voice rows.
        this.hideRedDot = hideRedDot;
    }

    /**
     * 接收群新消息和群名变更的广播
     *
     */
    class MyReceiver extends BroadcastReceiver {
        /**
         * Handles broadcasts on this activity's action. A new-message broadcast reloads the
         * history, and a GroupName extra updates the stored group name.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            // 错误代码
            int result = 1000;
            // intent 返回的字符串
            String key_return = intent.getStringExtra("GroupChatActivity");
            String newGroupName = intent.getStringExtra("GroupName");
            String groupID_temp = intent.getStringExtra("groupID");
            result = intent.getIntExtra("result", 1000);
            System.out.println("BroadcastReceiver---->" + key_return);
            if (key_return != null && key_return.equals("GroupNewMessage")) {
                // The list reloads only for this group, and only while Tool.getRunningActivityName
                // reports this activity by its full class name.
                if (groupID_temp != null && groupID_temp.equals(groupID) && Tool.getRunningActivityName(GroupChatActivity.this).equals("com.fenrilio.young.activity.GroupChatActivity")) {
                    System.out.println("刷新列表");
                    viewSqlite.setGroupLook(groupID);
                    // Replacing mList is picked up by the adapter on notifyDataSetChanged, because
                    // the adapter reads the field directly.
                    mList = logSqlite.query(groupID);
                    mAdapter.notifyDataSetChanged();
                    mMsgs.setSelection(mList.size() - 1);
                }
            }
            if (newGroupName != null) {
                // The new name also goes into the static temporary field, so a later return
                // through onCreate's restore path uses the new name.
                GroupChatActivity.tempGroupName = newGroupName;
                groupName = newGroupName;
            }
        }
    }

    private MyReceiver receiver;

    /**
     * onStop unregisters the receiver each time, and this method registers it again when the
     * activity comes back. Broadcasts sent while the activity is stopped are not received.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        registerReceiver(receiver, new IntentFilter("com.fenrilio.young.activity.GroupChatActivity"));
    }

    @Override
    protected void onStop() {

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, and the try block catches it.
        if (receiver != null) {
            try {
                unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onStop();
    }

    /**
     * Receives the answer to the voice-file upload.
     */
    class ReturnListener implements ServiceReturnListener {

        @Override
        public void onReturn(String result) {
            String header = result.substring(0, 6);
            // Success means the answer is the six characters "result" followed by exactly "0". For
            // example, "result0" starts SendVoice, while "result1" posts arg1 1, which shows the
            // send-error toast.
            if (header.subSequence(0, 6).equals("result") && result.substring(6).equals("0")) {
                // The chat message for the voice clip is sent only after the file upload
                // succeeded, on a new thread.
                new Thread(new SendVoice()).start();
            } else {
                Message message = mSendHandler.obtainMessage();
                message.arg1 = 1;
                message.sendToTarget();
            }
        }

    }

    /**
     * 上传用户的语音数据；
     *
     */
    class SendVoice implements Runnable {

        /**
         * Builds the voice message request with mk 59, type 3 and an empty ms. For
         * "/a/b/name.ext", type1 is "ext" and url is "name". The result code or 1000 goes to
         * mSendHandler in arg1.
         */
        @Override
        public void run() {
            NewMessageFlags.isGroupChat = true;
            Message message = mSendHandler.obtainMessage();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("mk", "59");
            params.put("xsid", xsid);
            params.put("xsxm", xsxm);
            params.put("type", "3");// 3语音
            params.put("ms", "");// 信息内容（如果为视频或语音，则为空）
            params.put("type1", voicePath.substring(voicePath.lastIndexOf(".") + 1, voicePath.length()));
            params.put("url", voicePath.substring(voicePath.lastIndexOf("/") + 1, voicePath.lastIndexOf(".")));
            params.put("bs", AppManager.getDate());// 时间
            params.put("gid", groupID);// 群ID
            params.put("gname", groupName);// 群名
            String result = null;
            try {
                result = TCPNewSendAndReceive.SendAndReceive(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (result != null) {
                message.arg1 = Tool.analysisData(result);
            } else {
                message.arg1 = 1000;
            }
            message.sendToTarget();
        }

    }

    /**
     * Installed by initData in place of the normal handlers when the group id or name is missing.
     * Every tap only shows this toast.
     */
    class buttonClick implements OnClickListener {
        @Override
        public void onClick(View v) {
            Toast.makeText(ctx, "群ID为空，不能进行操作，请重新进入。", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取群成员Runnable；
     *
     */
    class GetMembers implements Runnable {//获取组员

        /**
         * Requests the member list with mk 58 for this group. The handler receives the parsed
         * list, or null when no reply came back; parsing may also set isExit.
         */
        @Override
        public void run() {
            Message msg = mMembersHandler.obtainMessage();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("mk", "58");
            params.put("xsid", xsid);
            params.put("xsxm", xsxm);
            params.put("gid", groupID);
            params.put("bs", AppManager.getDate());
            String result = null;
            try {
                result = TCPNewSendAndReceive.SendAndReceive(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (result != null) {
                msg.obj = analysisMembersData(result);
            } else {
                msg.obj = null;
            }
            msg.sendToTarget();
        }
    }

    /**
     * 获取群成员handler；设置用户的组内权限；前往点击进入之后的页面；
     *
     */
    Handler mMembersHandler = new Handler() {
        // Runs after GetMembers. It stores the members, sets jurisd for the local user, and then
        // continues to the notice or the settings screen according to click.
        @Override
        public void handleMessage(Message msg) {
            // isExit is checked before the data, so a dissolved group shows its toast even when a
            // list was parsed.
            if (isExit) {
                Toast.makeText(ctx, "群已被解散，请退出群聊界面", Toast.LENGTH_SHORT).show();
            } else if (msg.obj == null) {
                Toast.makeText(ctx, "返回数据为空，请重试", Toast.LENGTH_SHORT).show();
            } else {
                List<MailListInfo> data = (List<MailListInfo>) msg.obj;
                // An empty list does nothing at all: no toast, no jurisd change and no navigation.
                if (data == null || data.size() == 0) {
                } else {//如果返回数据不为空，则显示布局
                    groupMembers = data;//存储下载下来的所有成员
                    // Every member whose user id equals xsid sets jurisd, and any role other than
                    // Main or Administrators becomes Common. If xsid is not in the list, jurisd
                    // keeps whatever value it held before.
                    for (int i = 0; i < data.size(); i++) {
                        if (data.get(i).getUserid().equals(xsid)) {// 如果是本机用户
                            if (data.get(i).getJurisd() == MailListInfo.jurisdictionenum.Main) {
                                jurisd = MailListInfo.jurisdictionenum.Main;
                            } else if (data.get(i).getJurisd() == MailListInfo.jurisdictionenum.Administrators) {
                                jurisd = MailListInfo.jurisdictionenum.Administrators;
                            } else {
                                jurisd = MailListInfo.jurisdictionenum.Common;
                            }
                        }
                    }
                    // The notice needs a second request. It runs on another thread, and its reply
                    // goes through mNoticeHandler to notice().
                    if (click.equals("notice")) {// 点击群公告，获取群公告
                        new Thread(new GetNotice()).start();
                    } else if (click.equals("seting")) {// 点击群设置，显示群设置界面
                        // The settings screen gets the same choice value, and rememberData lets it
                        // return to this group.
                        rememberData();
                        Intent intent = new Intent(ctx, GroupSetingActivity.class);
                        intent.putExtra("choice", choice);
                        startActivity(intent);
                    }
                }
            }

        }
    };
}
