package com.fenrilio.young.jobs;

import static com.fenrilio.young.jobs.SchoolServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrilio.young.R;
import com.fenrilio.young.activity.ChatActivity;
import com.fenrilio.young.activity.MainStartActivity;
import com.fenrilio.young.model.ChatMessage;
import com.fenrilio.young.service.NewMessageFlags;
import com.fenrilio.young.sqilte.ChatLogSqlite;
import com.fenrilio.young.sqilte.PushPictureViewSqlite;
import com.solrivia.safety.common.Config;

import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** One-to-one chat through the school-server stand-in: sending, the message service's poll, the lists. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobTest {
    @Rule
    public SchoolServerRule school = new SchoolServerRule();
    static final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stop() {
        NewMessageFlags.Heartbeat = false;
        Config.INSTANCE.setHeartBeatInterval(30000);
    }

    /** The preferences a login of this account leaves (MainActivity). */
    static void loggedIn(String zh, String names, String ids) {
        app.getSharedPreferences("userInfo", 0).edit().putString("USER_NAME", zh).putString("PASSWORD", "123456").commit();
        app.getSharedPreferences("SharedPreferences", 0).edit().putString("ChildrenUserName", names)
                .putString("UserID", ids).putBoolean("isIMEI", false).putString("Edition", "YOUNG").commit();
        app.getSharedPreferences("youke", 0).edit().putString("cg", "1").commit();
    }

    /** The same app as another account's phone: logged in, with no message rows yet. */
    static void otherPhone(String zh, String names, String ids) {
        new PushPictureViewSqlite(app).Delete();
        new ChatLogSqlite(app).Delete();
        loggedIn(zh, names, ids);
    }

    /** Starts the message service as the login does, polling quickly. */
    static void messageService() {
        Config.INSTANCE.setHeartBeatInterval(100);
        Robolectric.buildService(NewMessageFlags.class).create().startCommand(0, 1);
    }

    static Intent chatWith(String userID, String receiveName, String studentID, String sendName) {
        return new Intent(app, ChatActivity.class).putExtra("userID", userID).putExtra("receiveName", receiveName)
                .putExtra("studentID", studentID).putExtra("sendName", sendName).putExtra("maillist", "Communication");
    }

    static void send(android.app.Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.id_input_msg)).setText(text);
        chat.findViewById(R.id.id_send_msg).performClick();
    }

    @Test
    public void twoAccountsTalkThroughTheStandIn() {
        loggedIn("13800000001", "李明,李华", "1001,1002");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatWith("1003", "张伟", "1001", "李明")).setup().get();
        send(chat, "明天一起去公园吗");
        waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1003", school.lastRequest("41").get("toid"));
        assertEquals(1, ((ListView) chat.findViewById(R.id.id_listview_msgs)).getAdapter().getCount());

        otherPhone("13900000003", "张伟", "1003");
        MainStartActivity host = Robolectric.buildActivity(MainStartActivity.class,
                new Intent(app, MainStartActivity.class).putExtra("EXTRA_CURRENT_MENU_ID", 1)).setup().get();
        ListView list = host.findViewById(R.id.id_listview_msgs);
        assertEquals(View.VISIBLE, host.findViewById(R.id.ll_no_message).getVisibility());
        messageService();
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("明天一起去公园吗", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        shadowOf(list).performItemClick(0);
        Intent open = shadowOf(host).getNextStartedActivity();
        ChatActivity reply = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        assertEquals("李明", ((TextView) reply.findViewById(R.id.tv_chat_people)).getText().toString());
        send(reply, "好的");
        waitFor(() -> school.lastRequest("41") != null && "好的".equals(school.lastRequest("41").get("ms")));
        assertEquals("1001", school.lastRequest("41").get("toid"));

        otherPhone("13800000001", "李明,李华", "1001,1002");
        waitFor(() -> new ChatLogSqlite(app).query("1003").size() == 1);
        ChatMessage in = new ChatLogSqlite(app).query("1003").get(0);
        assertEquals(ChatMessage.Type.INCOMING, in.getType());
        assertEquals("好的", in.getMsg());
    }
}
