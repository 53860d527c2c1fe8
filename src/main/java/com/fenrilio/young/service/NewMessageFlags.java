/*
 * Runs one background loop that polls the school server over TCP and turns each reply into local
 * records and UI notifications. Every request carries mk 99, the user name from the "userInfo"
 * preferences and the current date. A first SAX parse reads the reply's mk code. dispatch then
 * routes chat text, chat files, group messages, invitations, group deletions and parents-school
 * pushes to handlers, which write the chat log, group log and message-list tables. Codes 200 to
 * 208 only raise a flag in isNewMessage. Handled pushes also send broadcasts to named activity
 * actions and raise the launcher badge, and the static fields are the state other screens share
 * with the loop.
 */
package com.fenrilio.young.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;

import com.fenrilio.young.activity.AppManager;
import com.fenrilio.young.analysis.DeteleGroupPushAnalytical;
import com.fenrilio.young.analysis.GroupInvitationPushAnalytical;
import com.fenrilio.young.analysis.GroupMessagePushAnalytical;
import com.fenrilio.young.analysis.IsPushAnalytical;
import com.fenrilio.young.analysis.NewReceivePhotoPushAnalytical;
import com.fenrilio.young.analysis.ParentsSchoolAnalysis;
import com.fenrilio.young.analysis.ReceiveInfoPushAnalytical;
import com.fenrilio.young.model.ChatMessage;
import com.fenrilio.young.model.GroupListInfo;
import com.fenrilio.young.model.GroupLogInfo;
import com.fenrilio.young.model.ParentsSchoolInfo;
import com.fenrilio.young.model.ResourcesInfo;
import com.fenrilio.young.network.TCPNewSendAndReceive;
import com.fenrilio.young.sqilte.ChatLogSqlite;
import com.fenrilio.young.sqilte.GroupLogSqlite;
import com.fenrilio.young.sqilte.PushPictureViewSqlite;
import com.fenrilio.young.tool.HttpDownload;
import com.fenrilio.young.tool.Tool;
import com.solrivia.safety.common.Config;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import java.io.File;
import java.io.StringReader;
import java.util.HashMap;

import javax.xml.parsers.SAXParserFactory;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * 消息服务：按心跳间隔向学校服务器查询新消息，存入本地数据库并广播通知各界面
 */
public class NewMessageFlags extends Service {

    /**
     * 新消息标记：0学校风采 1点评 2作业 3食谱/成绩 4一周活动 5公告 6考勤 7请假 8交流
     */
    public static boolean[] isNewMessage = new boolean[9];
    /**
     * True while a polling loop should run; set in onStartCommand and cleared in onDestroy, after
     * which the loop exits at its next condition check.
     */
    public static boolean Heartbeat = false;
    /**
     * Polling gate, set by every start command and cleared on destroy.
     */
    public static boolean push = false;
    /**
     * Running badge count; badge() increments it on every handled push, and nothing in this class
     * resets it.
     */
    public static int lunchIndex = 0;
    /**
     * While this or isGroupChat is true the loop sends no request and only sleeps.
     */
    public static boolean isChat = false;
    public static boolean isGroupChat = false;
    /**
     * Last group message sent from this device, compared by isOwnMessage so its echo from the
     * server is not stored as incoming; cleared once the echo arrives.
     */
    public static GroupLogInfo groupLogInfo;

    /**
     * The live loop thread; each loop checks its own identity against it, so an older thread stops
     * once a newer one is assigned here.
     */
    private static Thread heartbeatThread;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it runs only through start commands.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        push = true;
        // A new thread starts only when no loop is flagged as running, so repeated start commands
        // just set push; START_STICKY asks the system to restart the service after it is killed.
        if (!Heartbeat) {
            Heartbeat = true;
            heartbeatThread = new Thread(new HeartbeatRunnable());
            heartbeatThread.start();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Clearing the flag does not interrupt a sleep or request in progress; the loop ends after
        // its current pass.
        Heartbeat = false;
        push = false;
        super.onDestroy();
    }

    class HeartbeatRunnable implements Runnable {
        @Override
        public void run() {
            while (Heartbeat && heartbeatThread == Thread.currentThread()) {
                String result = null;
                // While a chat screen has set isChat or isGroupChat, result stays null and the
                // pass just sleeps.
                if (push && !isChat && !isGroupChat) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("mk", "99");
                    map.put("zh", getSharedPreferences("userInfo", MODE_PRIVATE).getString("USER_NAME", ""));
                    map.put("bs", AppManager.getDate());
                    result = TCPNewSendAndReceive.SendAndReceive(map);
                }
                // The loop sleeps only when there was no reply or dispatch did not handle it. A
                // handled push sends the next request at once. An interrupt is printed and the
                // loop goes on.
                if (result == null || !dispatch(result)) {
                    try {
                        Thread.sleep(Config.INSTANCE.getHeartBeatInterval());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 按mk分发一条推送，处理了推送时返回true
     */
    private boolean dispatch(String xml) {
        // The reply is parsed twice: once here only for its mk code, then again by the handler for
        // that code. For codes outside the switch, mk 200 to 208 maps to flag index mk minus 200.
        // For example mk 203 sets isNewMessage[3]. Any other code returns false so the caller
        // sleeps.
        IsPushAnalytical isPush = new IsPushAnalytical();
        parse(xml, isPush);
        int mk = isPush.getMk();
        switch (mk) {
            case 41:
                receiveChat(xml);
                break;
            case 60:
                receiveChatFile(xml);
                break;
            case 59:
                receiveGroupMessage(xml);
                break;
            case 54:
                receiveGroupInvitation(xml);
                break;
            case 52:
                receiveDeleteGroup(xml);
                break;
            case 27:
                receiveParentsSchool(xml);
                break;
            default:
                // Keeps the index within the flag array; for example 199 and 209 are both
                // rejected.
                if (mk < 200 || mk >= 200 + isNewMessage.length) {
                    return false;
                }
                isNewMessage[mk - 200] = true;
                broadcast("Xxzx", "Xxzx", "NewMessage");
                badge();
                break;
        }
        return true;
    }

    /**
     * Each parsed chat message is stored with its text as both the log's message column and the
     * list preview, and with no file.
     */
    private void receiveChat(String xml) {
        ReceiveInfoPushAnalytical handler = new ReceiveInfoPushAnalytical();
        parse(xml, handler);
        for (ChatMessage message : handler.getData()) {
            ContentValues values = new ContentValues();
            values.put("message", message.getMsg());
            saveChat(message.getStudentID(), message.getSendID(), message.getSendName(), message.getReveiceName(),
                    message.getDate(), values, message.getMsg(), null);
        }
    }

    /**
     * Each item's photo1 URL is downloaded into ReceiveFile, and items whose download fails are
     * skipped. The im code picks the file columns through putFile. The list row gets voicePath for
     * im 2 and photoPath otherwise, which for a video is its thumbnail. The time is the local
     * date, not a server time.
     */
    private void receiveChatFile(String xml) {
        NewReceivePhotoPushAnalytical handler = new NewReceivePhotoPushAnalytical();
        parse(xml, handler);
        for (ResourcesInfo info : handler.getData()) {
            File file = download(info.getPhoto1());
            if (file == null) {
                continue;
            }
            ContentValues values = new ContentValues();
            String content = putFile(values, info.getIm(), file);
            saveChat(info.getMid(), info.getId(), info.getName(), AppManager.getName(info.getMid(), this),
                    AppManager.getDate(), values, content, values.getAsString(info.getIm() == 2 ? "voicePath" : "photoPath"));
        }
    }

    /**
     * 存入聊天记录和消息列表，fid为对方ID，studentID和sxm为自己孩子的ID和姓名
     */
    private void saveChat(String studentID, String fid, String fxm, String sxm, String time, ContentValues values,
                          String content, String file) {
        // Only the first log row for a partner carries the identity columns (studentID, sendID,
        // sendName, nameinfo); later rows carry just the content, direction, time and receiveName.
        ChatLogSqlite logSqlite = new ChatLogSqlite(this);
        if (logSqlite.query(fid).isEmpty()) {
            values.put("studentID", studentID);
            values.put("sendID", fid);
            values.put("sendName", sxm);
            values.put("nameinfo", fid);
        }
        values.put("type", "in");
        values.put("time", time);
        values.put("receiveName", fid);
        logSqlite.insert(values);

        // The message list keeps one row per partner ID: it is inserted unread on the first
        // message and afterwards has its preview, time and file updated.
        PushPictureViewSqlite listSqlite = new PushPictureViewSqlite(this);
        if (!listSqlite.isHaveChat(fid)) {
            ContentValues values2 = new ContentValues();
            values2.put("url", fid);
            values2.put("xsxm", fxm);
            values2.put("chatContent", content);
            values2.put("time", time);
            values2.put("file", file == null ? "" : file);
            values2.put("isLook", "no");
            values2.put("sendID", studentID);
            values2.put("sendName", sxm);
            values2.put("receiveID", fid);
            values2.put("receiveName", fxm);
            listSqlite.insert(values2);
        } else {
            listSqlite.updateContent(fid, content, time, false, file);
        }
        // Index 8 is the chat flag. ChatActivity also gets the partner ID in "Fid" so it can tell
        // which conversation the message belongs to.
        isNewMessage[8] = true;
        broadcast("ChatActivity", "ChatActivity", "NewMessage", "Fid", fid);
        broadcast("CommunicationActivity", "CommunicationActivity", "NewMessage");
        broadcast("MessageActivity", "MessageActivity", "NewMessage");
        broadcast("Xxzx", "Xxzx", "NewMessage");
        badge();
    }

    /**
     * Stops without storing when the parser gave no data, when the message is this device's own
     * echo, or when a file download fails. in 0 means text. Other values are files passed to
     * putFile as in minus 1, so 1 is a photo, 2 a video and 3 a voice clip. The text preview is
     * "name：message", and file previews are the type word.
     */
    private void receiveGroupMessage(String xml) {
        GroupMessagePushAnalytical handler = new GroupMessagePushAnalytical();
        parse(xml, handler);
        GroupLogInfo info = handler.getData();
        if (info == null) {
            return;
        }
        if (isOwnMessage(info)) {
            groupLogInfo = null;
            return;
        }
        ContentValues values = new ContentValues();
        String content = info.getName() + "：" + info.getMessage();
        String file = null;
        if (info.getIn() == 0) {
            values.put("message", info.getMessage());
        } else {
            File download = download(info.getUrl());
            if (download == null) {
                return;
            }
            content = putFile(values, info.getIn() - 1, download);
            // in 3 corresponds to putFile's voice type 2, so its list file is the voice path; the
            // others use photoPath.
            file = values.getAsString(info.getIn() == 3 ? "voicePath" : "photoPath");
        }
        values.put("type", "in");
        values.put("time", info.getTime());
        values.put("groupID", info.getGroupID());
        values.put("userID", info.getUserID());
        values.put("name", info.getName());
        new GroupLogSqlite(this).insert(values);

        PushPictureViewSqlite listSqlite = new PushPictureViewSqlite(this);
        // The message list keeps one row per group ID.
        if (!listSqlite.isHaveGroupChat(info.getGroupID())) {
            ContentValues values2 = new ContentValues();
            values2.put("xsxm", info.getGroupName());
            values2.put("groupID", info.getGroupID());
            values2.put("chatContent", content);
            values2.put("file", file);
            values2.put("time", info.getTime());
            values2.put("isLook", "no");
            values2.put("myid", info.getXsid());
            values2.put("myxm", info.getXsxm());
            listSqlite.insert(values2);
        } else {
            listSqlite.updateGroupContent(info.getGroupID(), content, file, info.getTime(), false);
        }
        isNewMessage[8] = true;
        broadcast("GroupChatActivity", "GroupChatActivity", "GroupNewMessage", "groupID", info.getGroupID());
        broadcast("CommunicationActivity", "CommunicationActivity", "GroupNewMessage");
        broadcast("MessageActivity", "MessageActivity", "GroupNewMessage");
        broadcast("Xxzx", "Xxzx", "NewMessage");
        badge();
    }

    /**
     * 与本机最后发出的群消息相同（同一群，同一文字或同一文件）
     */
    private boolean isOwnMessage(GroupLogInfo info) {
        if (groupLogInfo == null || !info.getGroupID().equals(groupLogInfo.getGroupID())) {
            return false;
        }
        if (info.getIn() == 0) {
            return info.getMessage() != null && info.getMessage().equals(groupLogInfo.getMessage());
        }
        return info.getUrl() != null && groupLogInfo.getUrl() != null
                && info.getUrl().endsWith("/" + groupLogInfo.getUrl() + "." + info.getFileType());
    }

    /**
     * Invitations go only to the message list, under a groupID prefixed with 群通知 so they stay
     * apart from the group's own chat row. Columns are reused: file holds the inviter, title the
     * student ID, Dicrption the student name and url the bare group ID.
     */
    private void receiveGroupInvitation(String xml) {
        GroupInvitationPushAnalytical handler = new GroupInvitationPushAnalytical();
        parse(xml, handler);
        GroupListInfo info = handler.getData();
        if (info == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("groupID", "群通知" + info.getGroupID());
        values.put("chatContent", info.getChatname() + "邀请" + info.getXsxm() + "加入" + info.getGroupName() + "群");
        values.put("file", info.getChatname());
        values.put("xsxm", info.getGroupName());
        values.put("msgid", info.getChatcontent());
        values.put("title", info.getXsid());
        values.put("Dicrption", info.getXsxm());
        values.put("url", info.getGroupID());
        values.put("time", AppManager.getDate());
        values.put("isLook", "no");
        new PushPictureViewSqlite(this).insert(values);
        groupNotice();
    }

    /**
     * Removes the group's list and log entries first, then inserts a notice row keyed by the group
     * ID prefixed with 删除群.
     */
    private void receiveDeleteGroup(String xml) {
        DeteleGroupPushAnalytical handler = new DeteleGroupPushAnalytical();
        parse(xml, handler);
        GroupListInfo info = handler.getData();
        if (info == null) {
            return;
        }
        PushPictureViewSqlite listSqlite = new PushPictureViewSqlite(this);
        listSqlite.deleteGroup(info.getGroupID());
        new GroupLogSqlite(this).deleteGroup(info.getGroupID());
        ContentValues values = new ContentValues();
        values.put("groupID", "删除群" + info.getGroupID());
        values.put("msgid", info.getChatcontent());
        values.put("xsxm", info.getGroupName());
        values.put("time", AppManager.getDate());
        values.put("isLook", "no");
        listSqlite.insert(values);
        groupNotice();
    }

    /**
     * Sets the chat flag and sends "groupNotice" to the two list screens and the usual Xxzx notice
     * before raising the badge.
     */
    private void groupNotice() {
        isNewMessage[8] = true;
        broadcast("CommunicationActivity", "groupNotice", "groupNotice");
        broadcast("MessageActivity", "groupNotice", "groupNotice");
        broadcast("Xxzx", "Xxzx", "NewMessage");
        badge();
    }

    /**
     * 考勤图片和增值服务消息
     */
    private void receiveParentsSchool(String xml) {
        // Inserts one unread list row per parsed item, using the local date when the item has no
        // time. The flag, broadcasts and badge run even when the list is empty.
        ParentsSchoolAnalysis handler = new ParentsSchoolAnalysis();
        parse(xml, handler);
        PushPictureViewSqlite listSqlite = new PushPictureViewSqlite(this);
        for (ParentsSchoolInfo info : handler.getListData()) {
            ContentValues values = new ContentValues();
            values.put("xsxm", info.getStudentName());
            values.put("url", info.getContentUrl());
            values.put("msgid", info.getMsgid());
            values.put("title", info.getTitle());
            values.put("Dicrption", info.getDicrption());
            values.put("time", info.getTime() == null ? AppManager.getDate() : info.getTime());
            values.put("isLook", "no");
            listSqlite.insert(values);
        }
        isNewMessage[8] = true;
        broadcast("CommunicationActivity", "Push", "Push");
        broadcast("MessageActivity", "Push", "Push");
        broadcast("Xxzx", "Xxzx", "NewMessage");
        badge();
    }

    /**
     * 按类型存文件路径（0图片 1视频 2语音），返回消息列表显示的内容
     */
    private String putFile(ContentValues values, int im, File file) {
        // For voice (im 2) the duration comes from MediaPlayer in milliseconds, with a floor of
        // 1000; for example a 400 ms clip is stored as 1000, and 1000 is also used when the player
        // cannot be created. Video (im 1) stores the file plus a thumbnail as photoPath. Any other
        // im, including 0, is stored as a photo. Returns the preview word for the list.
        String path = file.getAbsolutePath();
        if (im == 2) {
            int time = 1000;
            MediaPlayer mp = MediaPlayer.create(this, Uri.fromFile(file));
            if (mp != null) {
                time = Math.max(mp.getDuration(), 1000);
                mp.release();
            }
            values.put("voicePath", path);
            values.put("voiceTime", time);
            return "语音";
        }
        if (im == 1) {
            values.put("videoPath", path);
            values.put("photoPath", thumbnail(file));
            return "视频";
        }
        values.put("photoPath", path);
        return "图片";
    }

    /**
     * Saves a frame of the video as a PNG in a BitMap folder beside it; for example
     * .../ReceiveFile/a.mp4 gives .../ReceiveFile/BitMap/a.mp4.png. Returns null on any exception.
     */
    private String thumbnail(File video) {
        String dir = video.getParent() + "/BitMap";
        String name = video.getName() + ".png";
        try {
            MediaMetadataRetriever media = new MediaMetadataRetriever();
            media.setDataSource(video.getAbsolutePath());
            Tool.saveBitmap(dir, name, media.getFrameAtTime());
            return dir + "/" + name;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The file name is the part after the last "/", or the whole URL when it has no slash, since
     * lastIndexOf returns -1. A later download with the same name replaces the file.
     */
    private File download(String url) {
        if (url == null) {
            return null;
        }
        return new HttpDownload().downloadIcon("ReceiveFile", url.substring(url.lastIndexOf("/") + 1), url);
    }

    private void badge() {
        lunchIndex++;
        ShortcutBadger.applyCount(this, lunchIndex);
    }

    /**
     * Builds the action from the package prefix plus the name and reads extras as key/value pairs,
     * dropping an unpaired last key. For example "ChatActivity","NewMessage","Fid",fid gives two
     * extras.
     */
    private void broadcast(String activity, String... extras) {
        Intent intent = new Intent("com.fenrilio.young.activity." + activity);
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        sendBroadcast(intent);
    }

    /**
     * Creates a new SAX reader for each call. A parse error is printed, and the handler keeps
     * whatever it collected before the failure.
     */
    private void parse(String xml, DefaultHandler handler) {
        try {
            XMLReader xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            xmlReader.setContentHandler(handler);
            xmlReader.parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            System.out.println("解析数据错误：" + e.getMessage());
        }
    }
}
