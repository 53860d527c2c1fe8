/*
 * Drives the chat screens under Robolectric against a chat API server that each test starts fresh,
 * with Http pointed at its base URL. Each test opens a screen from an Intent, waits on the main
 * looper until the message list adapter holds the expected count, acts through views (send button,
 * gallery picker, voice button, pull to refresh), then checks both the adapter's messages and what
 * the server stored in its "message" and "file" tables or logged in its received request lines. In
 * the chat list the newest message sits at index 0, as the send checks show.
 */
package com.fenrilio.young.jobs;

import static com.fenrilio.young.jobs.JobScreens.texts;
import static com.fenrilio.young.jobs.SchoolServerRule.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import org.robolectric.RuntimeEnvironment;

import cn.jiguang.imui.chatinput.ChatInputView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import cn.jiguang.imui.commons.models.IMessage;
import cn.jiguang.imui.messages.MsgListAdapter;

import com.fenrilio.young.activity.DialogActivity;
import com.solrivia.safety.common.R;
import com.solrivia.safety.common.chat.UserType;
import com.solrivia.safety.common.chat.detail.ChatActivity;
import com.solrivia.safety.common.chat.detail.MessageVO;
import com.solrivia.safety.common.chat.detail.VideoActivity;
import com.solrivia.safety.common.chat.detail.VoiceMessageVO;
import com.solrivia.safety.common.chat.list.ChatGroupListActivity;
import com.solrivia.safety.common.chat.list.ChatListActivity;
import com.solrivia.safety.common.http.Http;
import com.zhihu.matisse.ui.MatisseActivity;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import standin.ChatApiServer;
import standin.SchoolStore;

@RunWith(RobolectricTestRunner.class)
public class KotlinChatJobTest {
    /**
     * PARENT is the logged-in account written to the preferences before each test; TEACHER is the
     * peer whose seeded history fills more than one page.
     */
    private static final String PARENT = "13800000001";
    private static final String TEACHER = "teacher2001";

    /**
     * Holds the server's file storage and the picture, video and oversized files the tests create;
     * JUnit removes it after each test.
     */
    @Rule
    public TemporaryFolder files = new TemporaryFolder();
    private ChatApiServer chat;
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void startChatApi() throws Exception {
        // A new seed per test keeps the stored-message counts exact: 10 seeded rows, 12 after the
        // two gallery files, 13 after the voice.
        chat = new ChatApiServer(ChatApiServer.seed(), files.newFolder("chat"));
        chat.start(0);
        // Set before any screen is built, since the screens call the API while they open.
        Http.INSTANCE.setBaseUrl(chat.baseUrl());
        // Writes PARENT as USER_NAME in userInfo, the key a login fills.
        ctx.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("USER_NAME", PARENT).commit();
        // The picker's device file list is static, so files from an earlier test would otherwise
        // be picked again.
        MatisseActivity.deviceFiles.clear();
    }

    @After
    public void stopChatApi() {
        // The last test has already stopped the server itself, so for that test this is a second
        // stop.
        chat.stop();
    }

    /**
     * Read anew on every poll, so a waitFor condition sees messages added after it started.
     */
    @SuppressWarnings("unchecked")
    private static List<MessageVO> messages(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.msg_list);
        return ((MsgListAdapter<MessageVO>) list.getAdapter()).getMessageList();
    }

    /**
     * Builds the chat from the same start Intent the list screens send and blocks until exactly
     * `history` messages are loaded: 5 is one page (the request asks count=5), and 0 is a peer
     * with no messages or an unreachable server.
     */
    private static ChatActivity open(String own, String to, String name, boolean group, int history) {
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class,
                ChatActivity.Companion.getStartIntent(RuntimeEnvironment.getApplication(), own, to, name, group)).setup().get();
        // The count must match exactly; more or fewer ends in the 10 s AssertionError from
        // waitFor.
        waitFor(() -> messages(activity).size() == history);
        return activity;
    }

    /**
     * Child 0 of the ChatInputView is its text field and the send button is found by its "send"
     * tag; an empty field adds no message, as the last test checks.
     */
    private static void send(Activity activity, String text) {
        ChatInputView input = activity.findViewById(R.id.chat_input);
        ((EditText) input.getChildAt(0)).setText(text);
        input.findViewWithTag("send").performClick();
    }

    private static IMessage.MessageStatus status(Activity activity, int index) {
        return messages(activity).get(index).getMessageStatus();
    }

    /**
     * lastSaved takes the final row of this list as the most recent save.
     */
    private List<Map<String, String>> saved() {
        return chat.store.all("message");
    }

    private Map<String, String> saved(String msgtype) {
        return chat.store.first("message", "msgtype", msgtype);
    }

    private Map<String, String> lastSaved() {
        List<Map<String, String>> all = saved();
        return all.get(all.size() - 1);
    }

    /**
     * Copies the received lines first because server threads may append while it loops, then keeps
     * the last line containing the path; null when none matches.
     */
    private String lastCall(String path) {
        String found = null;
        for (String call : new ArrayList<>(chat.received)) {
            if (call.contains(path)) {
                found = call;
            }
        }
        return found;
    }

    /**
     * Runs the refresh a pull gesture would by calling SwipeRefreshLayout's private mListener
     * through reflection, with no touch events.
     */
    private static void pull(Activity activity) throws Exception {
        SwipeRefreshLayout layout = activity.findViewById(R.id.swipe_refresh_layout);
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    @Test
    public void teacherBookChatPagesTheHistoryAndSendsText() throws Exception {
        Intent fromBook = new Intent(ctx, DialogActivity.class).putExtra("phone", "13900000009")
                .putExtra("userID", "2001").putExtra("userAccount", TEACHER).putExtra("studentID", "1001")
                .putExtra("sendName", "李明").putExtra("receiveName", "陈老师").putExtra("huanxinuser", TEACHER)
                .putExtra("maillist", "teacher");
        // The teacher-book dialog gets the extras a contact row passes; its chat button starts
        // ChatActivity, which the test then builds from that same Intent.
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, fromBook).setup().get();
        dialog.findViewById(com.fenrilio.young.R.id.ll_chat).performClick();
        Intent started = shadowOf(dialog).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());

        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, started).setup().get();
        waitFor(() -> messages(activity).size() == 5);
        assertEquals("陈老师", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("家长会改到教室三楼", messages(activity).get(0).getText());
        assertEquals(IMessage.MessageType.RECEIVE_TEXT.ordinal(), messages(activity).get(0).getType());
        // The first page request names both accounts and a page size of 5.
        assertTrue(lastCall("page/desc").contains("account=" + PARENT + "&toAccount=" + TEACHER + "&count=5"));

        // Pulling pages further back: two older messages are appended at the end, making 7, and
        // the request ends with a lastGetTime value.
        pull(activity);
        waitFor(() -> messages(activity).size() == 7);
        assertTrue(lastCall("page/desc").endsWith("lastGetTime=2026-03-03 16:30:00"));
        assertEquals("李明今天表现很好", messages(activity).get(6).getText());

        // The text appears at index 0 as SEND_TEXT at once, before the server answers; only later
        // does its status turn SEND_SUCCEED and the row reach the store.
        send(activity, "老师好");
        assertEquals(IMessage.MessageType.SEND_TEXT.ordinal(), messages(activity).get(0).getType());
        waitFor(() -> status(activity, 0) == IMessage.MessageStatus.SEND_SUCCEED);
        Map<String, String> m = lastSaved();
        assertEquals("txt|" + PARENT + "|王芳|" + TEACHER + "|老师好",
                m.get("msgtype") + "|" + m.get("userid") + "|" + m.get("username") + "|" + m.get("touserid") + "|" + m.get("message"));
    }

    @Test
    public void pictureVoiceAndVideoAreUploadedSavedAndPlayedBack() throws Exception {
        ChatActivity activity = open(PARENT, TEACHER, "陈老师", false, 5);
        // A real image resource, so the stored width and height (asserted as 40 and 30) come from
        // the file.
        File picture = files.newFile("photo.png");
        Files.copy(KotlinChatJobTest.class.getResourceAsStream("/standin/homework1.png"), picture.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        File video = files.newFile("clip.mp4");
        // The video is only a 12-byte header; ShadowMediaPlayer is told its duration is 4900 ms,
        // and the stored voicetime of 4 shows the duration kept in whole seconds (4900 → 4).
        Files.write(video.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(4900, 0));
        // The picker hands back the files in this list's order.
        MatisseActivity.deviceFiles.add(picture.getPath());
        MatisseActivity.deviceFiles.add(video.getPath());

        // gallery: the picker hands back both files
        ChatInputView input = activity.findViewById(R.id.chat_input);
        input.findViewWithTag("gallery").performClick();
        // The gallery button starts the picker for a result; building the picker from that Intent
        // lets it set its result, which receiveResult then feeds back to the chat.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        MatisseActivity picker = Robolectric.buildActivity(MatisseActivity.class, pick.intent).setup().get();
        shadowOf(activity).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // 10 seeded rows plus the picture and the video.
        waitFor(() -> saved().size() == 12);
        Map<String, String> pictureMessage = saved("picture");
        assertEquals("picture|[图片]|40|30", pictureMessage.get("msgtype") + "|" + pictureMessage.get("message") + "|"
                + pictureMessage.get("width") + "|" + pictureMessage.get("height"));
        // served reads the bytes the server stored under the URL's file id, so this proves the
        // upload matches the original file.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), served(pictureMessage.get("url")));
        Map<String, String> videoMessage = saved("video");
        assertEquals("video|4", videoMessage.get("msgtype") + "|" + videoMessage.get("voicetime"));
        assertArrayEquals(Files.readAllBytes(video.toPath()), served(videoMessage.get("url")));
        assertTrue(videoMessage.get("thumbnail").startsWith(chat.baseUrl() + "xue/file/download/"));

        // voice: press, the recorder's file is there (no microphone here), release after 3 s
        View record = input.getRecordVoiceButton();
        // The recorder names its file by the second it starts; writing the file under the time
        // read before and the time read after the press covers a second ticking over between them.
        String before = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        String after = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        byte[] voiceBytes = {1, 2, 3, 4, 5};
        for (String name : new String[] {before, after}) {
            Files.write(new File(activity.getFilesDir(), "voice/" + name + ".m4a").toPath(), voiceBytes);
        }
        // Moves the main looper clock 3 s, so the release gives a voicetime of 3.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        // 12 plus the voice makes 13.
        waitFor(() -> saved().size() == 13);
        Map<String, String> voiceMessage = lastSaved();
        assertEquals("voice|[语音]|3", voiceMessage.get("msgtype") + "|" + voiceMessage.get("message") + "|" + voiceMessage.get("voicetime"));
        assertArrayEquals(voiceBytes, served(voiceMessage.get("url")));
        // The picture, video and voice sit at indexes 0 to 2, and all three must finish as sent.
        waitFor(() -> status(activity, 0) == IMessage.MessageStatus.SEND_SUCCEED
                && status(activity, 1) == IMessage.MessageStatus.SEND_SUCCEED
                && status(activity, 2) == IMessage.MessageStatus.SEND_SUCCEED);

        // the teacher's side (history is what is strictly older than the second the chat opens):
        // the voice is downloaded, the video plays from its URL
        waitFor(() -> new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()).compareTo(voiceMessage.get("createdate")) > 0);
        // From the other account the same page of 5 opens with the voice newest at 0 and the video
        // at 1; the voice counts as done only once its file is downloaded, and its bytes are
        // compared with what was sent.
        ChatActivity teacher = open(TEACHER, PARENT, "王芳", false, 5);
        VoiceMessageVO voice = (VoiceMessageVO) messages(teacher).get(0);
        waitFor(() -> voice.getMessageStatus() == IMessage.MessageStatus.SEND_SUCCEED);
        assertArrayEquals(voiceBytes, Files.readAllBytes(new File(voice.getFilePath()).toPath()));
        RecyclerView list = teacher.findViewById(R.id.msg_list);
        // Measuring and laying out gives the RecyclerView a size so view holders exist;
        // findViewHolderForAdapterPosition returns null for rows never laid out.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Clicking the video bubble starts VideoActivity with the stored URL, and building that
        // screen must make it request the download.
        Intent play = shadowOf(teacher).getNextStartedActivity();
        assertEquals(videoMessage.get("url"), play.getStringExtra("url"));
        Robolectric.buildActivity(VideoActivity.class, play).setup();
        // The id keeps its leading slash, which matches the "/xue/file/download" + id request
        // line.
        String id = videoMessage.get("url").substring(videoMessage.get("url").lastIndexOf('/'));
        waitFor(() -> chat.received.contains("GET /xue/file/download" + id));
    }

    /**
     * Checks the URL points at the server's download path, finds the file row by the last path
     * segment and reads the bytes stored under that id in the server's files folder.
     */
    private byte[] served(String url) throws Exception {
        assertTrue(url, url.startsWith(chat.baseUrl() + "xue/file/download/"));
        Map<String, String> file = chat.store.first("file", "id", url.substring(url.lastIndexOf('/') + 1));
        return Files.readAllBytes(new File(chat.filesDir, file.get("id")).toPath());
    }

    @Test
    public void sessionAndGroupListsOpenTheirChats() {
        Activity sessions = Robolectric.buildActivity(ChatListActivity.class,
                new Intent(ctx, ChatListActivity.class).putExtra("account", PARENT)).setup().get();
        RecyclerView rows = sessions.findViewById(R.id.recycler_view);
        // texts joins every TextView in the rows with "|", giving name then last message for each
        // of the 2 sessions.
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 2000);
        assertEquals("陈老师|家长会改到教室三楼|周老师|体育课换到周四|", texts(rows));
        rows.getChildAt(1).performClick();
        Intent opened = shadowOf(sessions).getNextStartedActivity();
        // isGroup is read with a default of true, so false proves the row set it.
        assertEquals(PARENT + "|teacher2002|周老师|false", opened.getStringExtra("ownId") + "|" + opened.getStringExtra("toId")
                + "|" + opened.getStringExtra("toName") + "|" + opened.getBooleanExtra("isGroup", true));

        Activity groups = Robolectric.buildActivity(ChatGroupListActivity.class, new Intent(ctx, ChatGroupListActivity.class)
                .putExtra("account", PARENT).putExtra("userType", UserType.Young)).setup().get();
        RecyclerView groupRows = groups.findViewById(R.id.recycler_view);
        // the empty view counts as one item while the list loads
        waitFor(() -> ((BaseQuickAdapter<?, ?>) groupRows.getAdapter()).getData().size() == 1);
        // The group list request path ends with /list/1/ followed by the account.
        assertTrue(lastCall("group/base/list").endsWith("/list/1/" + PARENT));
        groupRows.measure(0, 0);
        groupRows.layout(0, 0, 480, 2000);
        assertEquals("三年级二班家长群|李强:收到|", texts(groupRows));
        groupRows.getChildAt(0).performClick();
        Intent groupChat = shadowOf(groups).getNextStartedActivity();
        assertTrue(groupChat.getBooleanExtra("isGroup", false));

        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, groupChat).setup().get();
        waitFor(() -> messages(activity).size() == 2);
        assertEquals("收到", messages(activity).get(0).getText());
        // In a group the sender's display name comes from the message itself.
        assertEquals("李强", messages(activity).get(0).getFromUser().getDisplayName());
        send(activity, "好的，准时参加");
        waitFor(() -> status(activity, 0) == IMessage.MessageStatus.SEND_SUCCEED);
        // A group send stores the group id in togroupid.
        assertEquals("3001|王芳|好的，准时参加", lastSaved().get("togroupid") + "|" + lastSaved().get("username") + "|"
                + lastSaved().get("message"));
    }

    @Test
    public void emptyTextRefusedSendsBigVideoAndFailedDownloadsAreShown() throws Exception {
        // A peer with no messages opens with 0 history.
        ChatActivity activity = open(PARENT, "nobody", "某人", false, 0);
        send(activity, "");
        assertEquals(0, messages(activity).size());
        send(activity, "在吗");
        // The send to the unknown peer fails and nothing is stored: the count stays at the 10
        // seeded rows.
        waitFor(() -> status(activity, 0) == IMessage.MessageStatus.SEND_FAILED);
        assertEquals(10, saved().size());

        // 11 MiB, one over the 10 MiB limit; setLength sizes the file without writing data.
        File big = files.newFile("big.mp4");
        try (RandomAccessFile raf = new RandomAccessFile(big, "rw")) {
            raf.setLength(11 * 1024 * 1024);
        }
        MatisseActivity.deviceFiles.add(big.getPath());
        ((ChatInputView) activity.findViewById(R.id.chat_input)).findViewWithTag("gallery").performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        MatisseActivity picker = Robolectric.buildActivity(MatisseActivity.class, pick.intent).setup().get();
        shadowOf(activity).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The oversized video is refused with a toast and adds no bubble, so only the failed text
        // remains.
        assertEquals("视频文件大小不得大于 10 M", ShadowToast.getTextOfLatestToast());
        assertEquals(1, messages(activity).size());

        // a voice message whose file is gone: the download fails and the bubble says so
        chat.store.add("message", SchoolStore.record("msgtype", "voice", "userid", TEACHER, "username", "陈老师",
                "touserid", PARENT, "togroupid", "", "message", "[语音]", "url", chat.baseUrl() + "xue/file/download/99",
                "thumbnail", "", "createdate", "2026-03-06 08:00:00", "width", "0", "height", "0", "size", "0", "voicetime", "2"));
        // Opening again loads a page of 5 whose newest entry is the added voice row, pointing at
        // file id 99, for which the server holds no file.
        ChatActivity withVoice = open(PARENT, TEACHER, "陈老师", false, 5);
        waitFor(() -> status(withVoice, 0) == IMessage.MessageStatus.SEND_FAILED);
        // No partial file is kept under voice/ named by the URL's hashCode.
        assertFalse(new File(withVoice.getFilesDir(), "voice/" + (chat.baseUrl() + "xue/file/download/99").hashCode()).exists());

        chat.stop();
        Activity sessions = Robolectric.buildActivity(ChatListActivity.class,
                new Intent(ctx, ChatListActivity.class).putExtra("account", PARENT)).setup().get();
        waitFor(() -> texts(sessions.findViewById(R.id.recycler_view)).startsWith("加载失败|"));
        open(PARENT, TEACHER, "陈老师", false, 0);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("127.0.0.1"));
    }
}
