/*
 * Exercises the two address books reached from the service page: teachers (request "28" with type
 * "1") and parents (type "0"). Each test logs in with the shared helper from `ChatJobTest`, opens
 * a book, waits for the sync toast, and then follows a row into the contact dialog or into a chat.
 * The teachers' book is also saved into a local table keyed by student id. A re-sync must leave
 * that table the same size. Failure paths cover an empty phone number, a contact with no chat
 * account, and no server.
 */
package com.fenrilio.young.jobs;

import static com.fenrilio.young.jobs.JobScreens.next;
import static com.fenrilio.young.jobs.JobScreens.open;
import static com.fenrilio.young.jobs.JobScreens.waitForToast;
import static com.fenrilio.young.jobs.ChatJobTest.app;
import static com.fenrilio.young.jobs.ChatJobTest.loggedIn;
import static com.fenrilio.young.jobs.GroupJobTest.confirm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.fenrilio.young.R;
import com.fenrilio.young.activity.ChatActivity;
import com.fenrilio.young.activity.DialogActivity;
import com.fenrilio.young.activity.MessageActivity;
import com.fenrilio.young.activity.StudentMaillistActivity;
import com.fenrilio.young.activity.TeacherMaillistActivity;
import com.fenrilio.young.sqilte.TeacherMailListSqlite;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.SchoolStore;

/** The teachers' and the parents' address books (service page rows) and what their rows open. */
@RunWith(RobolectricTestRunner.class)
public class ChatAddressBookTest {
    /**
     * Each test gets its own server and request log; `school.stop()` makes later requests fail.
     */
    @Rule
    public SchoolServerRule school = new SchoolServerRule();

    /**
     * 260 extra teachers are added on top of the two already in the store, giving 262 rows. A book
     * that size has to be fetched in several segments before the sync toast appears.
     */
    @Test
    public void teachersBookSyncsSegmentBySegmentAndIsSavedOnce() {
        loggedIn("13800000001", "李明,李华", "1001,1002");
        for (int i = 0; i < 260; i++) {
            school.server.store.add("teacher", SchoolStore.record("xm", "老师" + i, "userid", String.valueOf(3000 + i),
                    "sjhm", "1360000" + (1000 + i), "huan", "t" + i));
        }
        TeacherMaillistActivity book = open(TeacherMaillistActivity.class, new Intent(app(), TeacherMaillistActivity.class));
        ListView list = book.findViewById(R.id.lv_teach_maillist);
        waitForToast("同步成功");
        // `gx` "1" and `type` "1" mark a teachers' sync, as the last request "28" sends them.
        assertEquals("1", school.lastRequest("28").get("gx"));
        assertEquals("1", school.lastRequest("28").get("type"));
        assertEquals(262, list.getAdapter().getCount());
        // The local table, queried by the first child's id 1001, must hold the same 262 rows the
        // list shows.
        assertEquals(262, new TeacherMailListSqlite(app()).query("1001").size());

        // Clears the earlier toast so the next wait can only pass on the toast from the second
        // sync.
        ShadowToast.reset();
        // Saving asks for confirmation first; `confirm()` accepts it.
        book.findViewById(R.id.tv_preservation).performClick();
        confirm();
        waitForToast("同步成功");
        // Still 262 rows after the second sync, so re-saving replaces the rows rather than adding
        // copies.
        assertEquals(262, new TeacherMailListSqlite(app()).query("1001").size());
    }

    /** The teachers' book of 13800000001, synced, and the dialog that a row's phone icon opens. */
    private static DialogActivity teachersDialog(int row) {
        // Logs in as the first account on every call, so the helper does not depend on the calling
        // test's setup.
        loggedIn("13800000001", "李明,李华", "1001,1002");
        TeacherMaillistActivity book = open(TeacherMaillistActivity.class, new Intent(app(), TeacherMaillistActivity.class));
        ListView list = book.findViewById(R.id.lv_teach_maillist);
        waitForToast("同步成功");
        // Clicks the phone icon on a freshly built view of the given row.
        list.getAdapter().getView(row, null, list).findViewById(R.id.iv_phone).performClick();
        // Returns the dialog screen that the click started, built and set up.
        return next(book, DialogActivity.class);
    }

    /**
     * The dialog for the first teacher offers a call, a text, and a chat in the shared chat
     * module.
     */
    @Test
    public void aTeachersRowCallsTextsAndStartsTheChat() {
        DialogActivity dialog = teachersDialog(0);
        dialog.findViewById(R.id.ll_phone).performClick();
        Intent call = shadowOf(dialog).getNextStartedActivity();
        // The call uses `ACTION_CALL` on a `tel:` URI, so it dials directly rather than opening
        // the dialer.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13700000001", call.getDataString());
        dialog.findViewById(R.id.ll_send_message).performClick();
        assertEquals("smsto:13700000001", shadowOf(dialog).getNextStartedActivity().getDataString());
        dialog.findViewById(R.id.ll_chat).performClick();
        Intent chat = shadowOf(dialog).getNextStartedActivity();
        // The chat opened here is the one in the shared chat package, not the app's own
        // `ChatActivity`.
        assertEquals(com.solrivia.safety.common.chat.detail.ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("13800000001", chat.getStringExtra("ownId"));
        // The receiver is addressed by a chat id, not by the teacher's numeric user id.
        assertEquals("teacher2001", chat.getStringExtra("toId"));
        assertEquals("陈老师", chat.getStringExtra("toName"));
    }

    /**
     * The second teacher has no number, so the dialog receives the placeholder text "无" as its
     * phone extra.
     */
    @Test
    public void aTeacherWithoutANumberIsNeitherCalledNorTexted() {
        DialogActivity dialog = teachersDialog(1);
        assertEquals("无", dialog.getIntent().getStringExtra("phone"));
        dialog.findViewById(R.id.ll_phone).performClick();
        assertEquals("号码为空，不能拨号", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.ll_send_message).performClick();
        assertEquals("号码为空，不能发短信", ShadowToast.getTextOfLatestToast());
        // Neither refusal starts an activity, so the started-activity queue stays empty.
        assertNull(shadowOf(dialog).getNextStartedActivity());
    }

    /**
     * The parents' book syncs with type "0" and lists two contacts. The first contact has no chat
     * account, but the same parent can still be found by name on the message list.
     */
    @Test
    public void parentsBookSyncsAndItsContactsAreFoundFromTheMessageList() {
        loggedIn("13800000001", "李明,李华", "1001,1002");
        StudentMaillistActivity book = open(StudentMaillistActivity.class, new Intent(app(), StudentMaillistActivity.class));
        ListView list = book.findViewById(R.id.lv_student_maillist);
        waitForToast("同步成功");
        assertEquals("0", school.lastRequest("28").get("type"));
        assertEquals(2, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_phone).performClick();
        DialogActivity dialog = next(book, DialogActivity.class);
        dialog.findViewById(R.id.ll_chat).performClick();
        // Without the contact's chat account the chat entry only shows a toast.
        assertEquals("没有获取到对方的聊天账号", ShadowToast.getTextOfLatestToast());

        MessageActivity messages = open(MessageActivity.class, new Intent(app(), MessageActivity.class));
        ((EditText) messages.findViewById(R.id.et_search)).setText("张");
        // Typing a search character in the search box filters this list, and the first match is
        // clicked.
        ListView found = messages.findViewById(R.id.lv_message);
        // The click takes a null view, position 0 and id 0, so only the adapter's data decides
        // what opens.
        found.performItemClick(null, 0, 0);
        Intent chat = shadowOf(messages).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is addressed to the parent's user id and sent on behalf of the first child, id
        // 1001.
        assertEquals("1003", chat.getStringExtra("userID"));
        assertEquals("1001", chat.getStringExtra("studentID"));
        assertEquals("李明", chat.getStringExtra("sendName"));
        assertEquals("张伟", chat.getStringExtra("receiveName"));
    }

    @Test
    public void withoutTheServerTheParentsBookSaysTheConnectionFailed() {
        loggedIn("13800000001", "李明,李华", "1001,1002");
        // Stops the server before the book opens, so its first sync fails.
        school.stop();
        open(StudentMaillistActivity.class, new Intent(app(), StudentMaillistActivity.class));
        waitForToast("连接失败，请检查网络连接后重试");
    }
}
