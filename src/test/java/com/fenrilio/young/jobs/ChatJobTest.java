/*
 * Runs one-to-one chat between two accounts that share one simulated app, with the school server
 * held by the rule relaying messages (request "41" for text, "60" for files). Static helpers write
 * the preferences a login leaves, switch to another account by clearing the local chat tables, and
 * start the polling message service at a short interval. `ChatAddressBookTest` and other tests
 * reuse these helpers. A typical test sends as one account, calls `otherPhone`, starts the
 * service, and waits until the message shows up in the other account's list or local log. Because
 * the service and its flags are static and outlive a test, `stop()` resets them after each test.
 */
package com.fenrilio.young.jobs;

import static com.fenrilio.young.jobs.SchoolServerRule.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.VideoView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrilio.young.R;
import com.fenrilio.young.activity.ChatActivity;
import com.fenrilio.young.activity.ChoiceMaillistActivity;
import com.fenrilio.young.activity.Dw;
import com.fenrilio.young.activity.ECChatActivity;
import com.fenrilio.young.activity.ElseActivity;
import com.fenrilio.young.activity.GroupChatActivity;
import com.fenrilio.young.activity.GrowthRingActivity;
import com.fenrilio.young.activity.MessageActivity;
import com.fenrilio.young.activity.PhotoActivity;
import com.fenrilio.young.activity.PlayVideoActivity;
import com.fenrilio.young.activity.SmallVideoActivity;
import com.fenrilio.young.activity.TeacherMaillistActivity;
import com.fenrilio.young.activity.ToadyAttendanceActivity;
import com.fenrilio.young.activity.ValueAddedServiceActivity;
import com.fenrilio.young.activity.VideoActivity;
import com.fenrilio.young.ease.MyChatFragment;
import com.fenrilio.young.easegroup.GroupsActivity;
import com.fenrilio.young.service.SendFileService;
import com.fenrilio.young.tool.MovieRecorderView;
import com.fenrilio.young.activity.MainStartActivity;
import com.fenrilio.young.model.ChatMessage;
import com.fenrilio.young.service.NewMessageFlags;
import com.fenrilio.young.sqilte.ChatLogSqlite;
import com.fenrilio.young.sqilte.GroupLogSqlite;
import com.fenrilio.young.sqilte.PushPictureViewSqlite;
import com.solrivia.safety.common.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import standin.SchoolStore;

/** One-to-one chat through the school-server stand-in: sending, the message service's poll, the lists. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobTest {
    /**
     * Gives each test a fresh server and request log; `lastRequest(code)` is the newest request
     * with that code.
     */
    @Rule
    public SchoolServerRule school = new SchoolServerRule();
    /**
     * Shared by the other job tests, which import it statically.
     */
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * `NewMessageFlags.Heartbeat` and the interval are static. If they were not reset, a service
     * started in one test could keep polling quickly in the next.
     */
    @After
    public void stop() {
        NewMessageFlags.Heartbeat = false;
        Config.INSTANCE.setHeartBeatInterval(30000);
    }

    /** The preferences a login of this account leaves (MainActivity). */
    static void loggedIn(String zh, String names, String ids) {
        // The account name and password go to `userInfo`.
        app().getSharedPreferences("userInfo", 0).edit().putString("USER_NAME", zh).putString("PASSWORD", "123456").commit();
        // `ChildrenUserName` and `UserID` are parallel comma-separated lists of the account's
        // children. `isIMEI` and `Edition` are written as a login would leave them.
        app().getSharedPreferences("SharedPreferences", 0).edit().putString("ChildrenUserName", names)
                .putString("UserID", ids).putBoolean("isIMEI", false).putString("Edition", "YOUNG").commit();
        // The same guest flag that `BindingJobTest` sets.
        app().getSharedPreferences("youke", 0).edit().putString("cg", "1").commit();
    }

    /** The same app as another account's phone: logged in, with no message rows yet. */
    static void otherPhone(String zh, String names, String ids) {
        // Empties the three local message tables, so the next account starts with no rows from the
        // previous one.
        new PushPictureViewSqlite(app()).Delete();
        new ChatLogSqlite(app()).Delete();
        new GroupLogSqlite(app()).Delete();
        // Drops the cached group log so the next account does not show the previous one's group
        // rows.
        NewMessageFlags.groupLogInfo = null;
        // The empty loop body is intended: each call removes one queued intent until none is left,
        // so later `getNextStartedActivity` calls see only this account's screens.
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // screens the first phone started are not this one's
        }
        loggedIn(zh, names, ids);
    }

    /** Starts the message service as the login does, polling quickly. */
    static void messageService() {
        // 100 ms between polls, so waits return within a few polls; `stop()` restores 30000 ms.
        Config.INSTANCE.setHeartBeatInterval(100);
        // Delivers one start command, with flags 0 and start id 1, as the login does.
        Robolectric.buildService(NewMessageFlags.class).create().startCommand(0, 1);
    }

    /**
     * `maillist` "Communication" is the source that the back button returns as the `choice` extra.
     */
    static Intent chatWith(String userID, String receiveName, String studentID, String sendName) {
        return new Intent(app(), ChatActivity.class).putExtra("userID", userID).putExtra("receiveName", receiveName)
                .putExtra("studentID", studentID).putExtra("sendName", sendName).putExtra("maillist", "Communication");
    }

    /**
     * Sets the text, then taps send. The send itself is asynchronous, so callers must wait for its
     * toast or request.
     */
    static void send(android.app.Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.id_input_msg)).setText(text);
        chat.findViewById(R.id.id_send_msg).performClick();
    }

    /**
     * The first account sends a text. The test then switches to the receiver's account, lets the
     * service deliver the text into the message list, replies from that row, and switches back to
     * check the reply in the local log.
     */
    @Test
    public void twoAccountsTalkThroughTheStandIn() {
        loggedIn("13800000001", "李明,李华", "1001,1002");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatWith("1003", "张伟", "1001", "李明")).setup().get();
        send(chat, "明天一起去公园吗");
        // The success toast is awaited first, because the request and the row are only complete
        // once the send has finished.
        waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1003", school.lastRequest("41").get("toid"));
        assertEquals(1, ((ListView) chat.findViewById(R.id.id_listview_msgs)).getAdapter().getCount());
        // Going back from a chat opened from the communication source leads to the teachers' book,
        // with that source as `choice`.
        chat.findViewById(R.id.tv_top_return).performClick();
        Intent back = shadowOf(chat).getNextStartedActivity();
        assertEquals(TeacherMaillistActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("Communication", back.getStringExtra("choice"));

        otherPhone("13900000003", "张伟", "1003");
        // Menu id 1 opens the message list page; it shows the empty panel until the service has
        // polled.
        MainStartActivity host = Robolectric.buildActivity(MainStartActivity.class,
                new Intent(app(), MainStartActivity.class).putExtra("EXTRA_CURRENT_MENU_ID", 1)).setup().get();
        ListView list = host.findViewById(R.id.id_listview_msgs);
        assertEquals(View.VISIBLE, host.findViewById(R.id.ll_no_message).getVisibility());
        messageService();
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("明天一起去公园吗", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        shadowOf(list).performItemClick(0);
        Intent open = shadowOf(host).getNextStartedActivity();
        // Builds the chat from the intent that the row click queued, so the reply goes to the
        // first account's child, id 1001.
        ChatActivity reply = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        assertEquals("李明", ((TextView) reply.findViewById(R.id.tv_chat_people)).getText().toString());
        send(reply, "好的");
        // Waits for the reply's own request, because an earlier "41" request from the first send
        // is already in the log.
        waitFor(() -> school.lastRequest("41") != null && "好的".equals(school.lastRequest("41").get("ms")));
        assertEquals("1001", school.lastRequest("41").get("toid"));

        otherPhone("13800000001", "李明,李华", "1001,1002");
        // The service started earlier keeps polling after the switch back. The reply is stored
        // under the sender's id 1003, as an incoming row.
        waitFor(() -> new ChatLogSqlite(app()).query("1003").size() == 1);
        ChatMessage in = new ChatLogSqlite(app()).query("1003").get(0);
        assertEquals(ChatMessage.Type.INCOMING, in.getType());
        assertEquals("好的", in.getMsg());
    }

    /**
     * Covers blank input, an offline receiver, and an unknown receiver.
     */
    @Test
    public void anEmptyTextIsNotSentAndTheServersRefusalsAreShown() {
        loggedIn("13800000001", "李明,李华", "1001,1002");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatWith("1003", "张伟", "1001", "李明")).setup().get();
        // Whitespace only counts as empty, so no request "41" is sent.
        send(chat, "  ");
        assertEquals("发送消息不能为空！", ShadowToast.getTextOfLatestToast());
        assertNull(school.lastRequest("41"));

        ChatActivity teacher = Robolectric.buildActivity(ChatActivity.class, chatWith("2001", "陈老师", "1001", "李明")).setup().get();
        send(teacher, "老师好");
        // User 2001 is offline: the send still succeeds and is logged, but with the "receiver not
        // online" toast.
        waitFor(() -> "发送成功（对方未在线）".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, new ChatLogSqlite(app()).query("2001").size());

        // Id 9999 is unknown to the server, so the send fails and no local row is kept.
        ChatActivity nobody = Robolectric.buildActivity(ChatActivity.class, chatWith("9999", "无名", "1001", "李明")).setup().get();
        send(nobody, "在吗");
        waitFor(() -> "发送错误，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, new ChatLogSqlite(app()).query("9999").size());
    }

    @Test
    public void aFailedTextIsResentInItsPlace() {
        loggedIn("13800000001", "李明,李华", "1001,1002");
        // Inserts an outgoing row already marked with `sendError` "Error", as a failed send would
        // leave it.
        ContentValues failed = new ContentValues();
        failed.put("type", "out");
        failed.put("time", "2026-12-01 10:00:00");
        failed.put("receiveName", "1003");
        failed.put("message", "明天见");
        failed.put("sendError", "Error");
        new ChatLogSqlite(app()).insert(failed);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatWith("1003", "张伟", "1001", "李明")).setup().get();
        ListView rows = chat.findViewById(R.id.id_listview_msgs);
        // Tapping the row's error marker resends the same text.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.ll_send_error).performClick();
        waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("明天见", school.lastRequest("41").get("ms"));
        // The resent message replaces the failed row, so the list and the log each still hold one
        // message, with the error cleared.
        assertEquals(1, rows.getAdapter().getCount());
        assertNull(((ChatMessage) rows.getAdapter().getItem(0)).getSendError());
        assertEquals(1, new ChatLogSqlite(app()).query("1003").size());
    }

    @Test
    public void aVoiceIsUploadedSentAndFetchedByTheOtherPhone() throws Exception {
        loggedIn("13800000001", "李明,李华", "1001,1002");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatWith("1003", "张伟", "1001", "李明")).setup().get();
        // Switches the input to voice mode, which shows the record button's container.
        chat.findViewById(R.id.yuyin_bt).performClick();
        View recorder = chat.findViewById(R.id.id_recorder_button);
        assertEquals(View.VISIBLE, ((View) recorder.getParent()).getVisibility());
        // Pressing the button starts a recording whose file path the view keeps in its private
        // field `mFilePath`.
        recorder.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // the microphone is a device: the test writes what it would have recorded
        String path = ReflectionHelpers.getField(recorder, "mFilePath");
        Files.write(new File(path).toPath(), new byte[] {1, 2, 3, 4});
        // Registers a 3000 ms duration for that file with the shadow media player, so the duration
        // read after recording is 3000.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Releasing the button ends the recording, uploads the file and sends the voice message.
        recorder.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        waitFor(() -> school.lastRequest("60") != null && new ChatLogSqlite(app()).query("1003").size() == 1);
        assertTrue(new File(school.server.filesDir, new File(path).getName()).isFile());
        // `im` is "2" for voice, "0" for a photo and "1" for a video in request "60".
        assertEquals("2", school.lastRequest("60").get("im"));
        assertEquals(3000, new ChatLogSqlite(app()).query("1003").get(0).getVoiceTime());

        otherPhone("13900000003", "张伟", "1003");
        messageService();
        // The receiver stores the voice under the sender child's id 1001, after downloading the
        // file.
        waitFor(() -> new ChatLogSqlite(app()).query("1001").size() == 1);
        File fetched = new File(new ChatLogSqlite(app()).query("1001").get(0).getVoicePath());
        // The fetched file must match the four bytes written on the sender's side.
        assertArrayEquals(new byte[] {1, 2, 3, 4}, Files.readAllBytes(fetched.toPath()));
    }

    @Test
    public void aPhotoGoesThroughThePickerAndTheSendFileService() throws Exception {
        loggedIn("13800000001", "李明,李华", "1001,1002");
        // The picker lists this folder. The file name is a timestamp, which becomes the file id
        // sent later.
        File photo = new File(Environment.getExternalStorageDirectory(), "YoungSafety/SendPhoto/20260101120000.png");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[] {9, 8, 7});
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatWith("1003", "张伟", "1001", "李明")).setup().get();
        chat.findViewById(R.id.ll_photo).performClick();
        PhotoActivity picker = Robolectric.buildActivity(PhotoActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        GridView grid = picker.findViewById(R.id.id_gridview);
        // Selects the grid item at position 1; the picker then sends the selection.
        grid.performItemClick(null, 1, 1);
        picker.findViewById(R.id.tv_send).performClick();
        // The picker returns to the chat screen and also starts the upload service, whose intent
        // is queued on the application.
        assertEquals(ChatActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
        Intent bound = shadowOf(app()).getNextStartedService();
        assertEquals(SendFileService.class.getName(), bound.getComponent().getClassName());
        // Robolectric does not run a started service by itself, so the test builds the service and
        // calls `onBind` with the same intent to start the upload.
        Robolectric.buildService(SendFileService.class, bound).create().get().onBind(bound);
        // Waits until request "60" is sent and the local row is marked as sent successfully.
        waitFor(() -> school.lastRequest("60") != null && new ChatLogSqlite(app()).query("1003").get(0).isSendSuccess());
        assertTrue(new File(school.server.filesDir, "20260101120000.png").isFile());
        assertEquals("0", school.lastRequest("60").get("im"));
        // `fileid` is the photo's name without its `.png` extension.
        assertEquals("20260101120000", school.lastRequest("60").get("fileid"));

        // a photo the server refuses (unknown receiver) is marked failed in the chat that is open
        ChatActivity refused = Robolectric.buildActivity(ChatActivity.class, chatWith("9999", "无名", "1001", "李明")).setup().get();
        refused.findViewById(R.id.ll_photo).performClick();
        PhotoActivity again = Robolectric.buildActivity(PhotoActivity.class, shadowOf(refused).getNextStartedActivity()).setup().get();
        ((GridView) again.findViewById(R.id.id_gridview)).performItemClick(null, 1, 1);
        again.findViewById(R.id.tv_send).performClick();
        Intent retry = shadowOf(app()).getNextStartedService();
        // Reports the chat screen as the only running task, so the service treats that chat as
        // open and marks its row failed.
        shadowOf(app().getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(GroupJobTest.task(ChatActivity.class)));
        Robolectric.buildService(SendFileService.class, retry).create().get().onBind(retry);
        ListView rows = refused.findViewById(R.id.id_listview_msgs);
        // Waits for the refused photo's row, which must carry the "Error" mark.
        waitFor(() -> rows.getAdapter().getCount() == 1);
        assertEquals("Error", ((ChatMessage) rows.getAdapter().getItem(0)).getSendError());
    }

    @Test
    public void aVideoFromTheGalleryIsUploadedAndSentAndPlaysAndElseOpensTheGalleries() throws Exception {
        loggedIn("13800000001", "李明,李华", "1001,1002");
        File video = new File(Environment.getExternalStorageDirectory(), "YoungSafety/SendVideo/clip.mp4");
        video.getParentFile().mkdirs();
        // A 30 KiB file of zeros serves as the gallery's video.
        Files.write(video.toPath(), new byte[30 * 1024]);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatWith("1003", "张伟", "1001", "李明")).setup().get();
        chat.findViewById(R.id.ll_video).performClick();
        VideoActivity gallery = Robolectric.buildActivity(VideoActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        GridView grid = gallery.findViewById(R.id.id_gridview);
        // The gallery loads its grid asynchronously, so the click must wait for the adapter.
        waitFor(() -> grid.getAdapter() != null);
        grid.performItemClick(null, 1, 1);
        gallery.findViewById(R.id.tv_send).performClick();
        waitFor(() -> school.lastRequest("60") != null);
        assertTrue(new File(school.server.filesDir, "clip.mp4").isFile());
        assertEquals("1", school.lastRequest("60").get("im"));

        // Opened without extras, this screen offers the galleries for browsing only.
        ElseActivity other = Robolectric.buildActivity(ElseActivity.class).setup().get();
        other.findViewById(R.id.tv_video).performClick();
        VideoActivity browse = Robolectric.buildActivity(VideoActivity.class, shadowOf(other).getNextStartedActivity()).setup().get();
        // When opened for browsing, the video gallery hides its send button.
        assertEquals(View.GONE, browse.findViewById(R.id.tv_send).getVisibility());
        other.findViewById(R.id.tv_photograph).performClick();
        assertEquals(PhotoActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());

        PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class,
                new Intent(app(), PlayVideoActivity.class).putExtra("PlayVideo", video.getPath())).setup().get();
        // The player is given a plain file path and must pass that same string to the video view.
        assertEquals(video.getPath(), shadowOf((VideoView) player.findViewById(R.id.id_videoview)).getVideoURIString());
    }

    @Test
    public void aShortVideoIsRecordedAndSent() throws Exception {
        loggedIn("13800000001", "李明,李华", "1001,1002");
        // These extras name the chat screen as the source and carry the same chat fields as
        // `chatWith`.
        SmallVideoActivity camera = Robolectric.buildActivity(SmallVideoActivity.class, new Intent(app(), SmallVideoActivity.class)
                .putExtra("choice", "ChatActivity").putExtra("userID", "1003").putExtra("studentID", "1001")
                .putExtra("sendName", "李明").putExtra("receiveName", "张伟").putExtra("maillist", "Communication")).setup().get();
        MovieRecorderView recorder = camera.findViewById(R.id.movieRecorderView);
        View shoot = camera.findViewById(R.id.shoot_button);
        shoot.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Holding the button starts the recorder's time counter; waiting past 1 lets recording run
        // before the button is released.
        waitFor(() -> recorder.getTimeCount() > 1);
        // the camera is a device: the test writes what it would have recorded
        Files.write(recorder.getmVecordFile().toPath(), new byte[1024]);
        shoot.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        waitFor(() -> school.lastRequest("60") != null);
        // A recorded clip is sent as a video, `im` "1", and its file is uploaded under the
        // recorder's file name.
        assertEquals("1", school.lastRequest("60").get("im"));
        assertTrue(new File(school.server.filesDir, recorder.getmVecordFile().getName()).isFile());
    }

    @Test
    public void theCommunicationPageAndTheMessageListOpenWhatEachRowIs() {
        loggedIn("13800000001", "李明,李华", "1001,1002");
        SchoolStore store = school.server.store;
        // Queues three pending items for the account, with `mk` codes "41", "59" and "27", so the
        // service delivers three kinds of row: a one-to-one text, a group text and a notice.
        store.add("pending", SchoolStore.record("zh", "13800000001", "mk", "41", "xsid", "1001", "ms", "你好", "fid", "2001",
                "sj", "2026-03-05 10:00:00", "fxm", "陈老师", "sxm", "李明"));
        store.add("pending", SchoolStore.record("zh", "13800000001", "mk", "59", "ms", "开会", "type", "0", "fid", "1003",
                "sj", "2026-03-05 11:00:00", "fxm", "张伟", "type1", "", "url", "", "gid", "5000", "gname", "家长交流群",
                "xsid", "1001", "sxm", "李明"));
        store.add("pending", SchoolStore.record("zh", "13800000001", "mk", "27", "MessageId", "77", "Title", "春游",
                "Type", "1", "Author", "学校", "Description", "春游通知"));
        MainStartActivity host = Robolectric.buildActivity(MainStartActivity.class,
                new Intent(app(), MainStartActivity.class).putExtra("EXTRA_CURRENT_MENU_ID", 1)).setup().get();
        messageService();
        ListView list = host.findViewById(R.id.id_listview_msgs);
        // The service must deliver all three items before any row is clicked.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        Class<?>[] opens = {GroupChatActivity.class, ChatActivity.class, ValueAddedServiceActivity.class};
        String[] opened = new String[3];
        // Each click queues one started intent, which is taken right after it, so each row's
        // target is read alone.
        for (int i = 0; i < 3; i++) {
            list.performItemClick(null, i, i);
            opened[i] = shadowOf(host).getNextStartedActivity().getComponent().getClassName();
        }
        // Both arrays are sorted because the list order of the three rows is not asserted, only
        // which screens they open.
        java.util.Arrays.sort(opened);
        String[] expected = {opens[0].getName(), opens[1].getName(), opens[2].getName()};
        java.util.Arrays.sort(expected);
        assertArrayEquals(expected, opened);

        // The four entries on the page are paired by index with the screens they must open.
        int[] entries = {R.id.iv_pro_chat_more, R.id.tv_growth_circle, R.id.tv_outside_schoo, R.id.tv_parent_child_garden};
        Class<?>[] screens = {MessageActivity.class, GrowthRingActivity.class, Dw.class, MainStartActivity.class};
        for (int i = 0; i < entries.length; i++) {
            host.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        }

        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class,
                new Intent(app(), MessageActivity.class).putExtra("source", "Communication")).setup().get();
        ListView rows = messages.findViewById(R.id.lv_message);
        assertEquals(3, rows.getAdapter().getCount());
        messages.findViewById(R.id.iv_adress).performClick();
        Intent choose = shadowOf(messages).getNextStartedActivity();
        assertEquals(ChoiceMaillistActivity.class.getName(), choose.getComponent().getClassName());
        assertEquals("Communication", choose.getStringExtra("choice"));
        // The attendance shortcut opens today's attendance screen.
        messages.findViewById(R.id.iv_today).performClick();
        assertEquals(ToadyAttendanceActivity.class.getName(), shadowOf(messages).getNextStartedActivity().getComponent().getClassName());
        ChoiceMaillistActivity books = Robolectric.buildActivity(ChoiceMaillistActivity.class,
                new Intent(app(), ChoiceMaillistActivity.class).putExtra("choice", "Growth")).setup().get();
        // From the books chooser opened with `choice` "Growth", the return button goes to the main
        // screen.
        books.findViewById(R.id.iv_trturn_address).performClick();
        assertEquals(MainStartActivity.class.getName(), shadowOf(books).getNextStartedActivity().getComponent().getClassName());
        // Only that one screen is started.
        assertNull(shadowOf(books).getNextStartedActivity());
    }

    @Test
    public void theOldHyphenateScreensOpenOnTheStandIn() {
        // With no groups joined the list loads empty, so the test checks only that the screen
        // opens and builds its adapter.
        GroupsActivity groups = Robolectric.buildActivity(GroupsActivity.class).setup().get();
        ListView joined = groups.findViewById(R.id.listViewGroup);
        waitFor(() -> joined.getAdapter() != null);
        assertEquals(0, joined.getCount());
        // `chatType` 2 with group id 5000 opens the chat screen, whose first fragment must be the
        // app's own chat fragment.
        ECChatActivity chat = Robolectric.buildActivity(ECChatActivity.class,
                new Intent(app(), ECChatActivity.class).putExtra("chatType", 2).putExtra("userId", "5000")).setup().get();
        assertTrue(chat.getSupportFragmentManager().getFragments().get(0) instanceof MyChatFragment);
    }
}
