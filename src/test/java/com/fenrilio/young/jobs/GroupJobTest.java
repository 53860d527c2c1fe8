/*
 * Exercises group features end to end through the school server rule: creating a group, sending
 * text, photo and video messages, the notice, member roles, renaming, handing over ownership,
 * dissolving, invitations and resending a failed message. Login, the second phone, the message
 * service and sending come from `ChatJobTest`'s static helpers. Most tests start from the seeded
 * group 5000, opened from the group list, then switch to another account to check what that member
 * receives. Confirmation dialogs are driven through `press`, and static chat and heartbeat state
 * is reset after each test.
 */
package com.fenrilio.young.jobs;

import static com.fenrilio.young.jobs.JobScreens.next;
import static com.fenrilio.young.jobs.JobScreens.open;
import static com.fenrilio.young.jobs.JobScreens.waitForToast;
import static com.fenrilio.young.jobs.ChatJobTest.app;
import static com.fenrilio.young.jobs.ChatJobTest.loggedIn;
import static com.fenrilio.young.jobs.ChatJobTest.messageService;
import static com.fenrilio.young.jobs.ChatJobTest.otherPhone;
import static com.fenrilio.young.jobs.ChatJobTest.send;
import static com.fenrilio.young.jobs.SchoolServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrilio.young.R;
import com.fenrilio.young.activity.AdministratorsActivity;
import com.fenrilio.young.activity.ChoiceMaillistActivity;
import com.fenrilio.young.activity.GiveGroupActivity;
import com.fenrilio.young.activity.GroupChatActivity;
import com.fenrilio.young.activity.GroupListActivity;
import com.fenrilio.young.activity.GroupMembersActivity;
import com.fenrilio.young.activity.GroupSetingActivity;
import com.fenrilio.young.activity.MainStartActivity;
import com.fenrilio.young.activity.ModifiedGroupNameActivity;
import com.fenrilio.young.activity.ModifyNoticeActivity;
import com.fenrilio.young.activity.PhotoActivity;
import com.fenrilio.young.activity.StudentMaillistActivity;
import com.fenrilio.young.activity.VideoActivity;
import com.fenrilio.young.model.GroupLogInfo;
import com.fenrilio.young.service.NewMessageFlags;
import com.fenrilio.young.service.SendFileService;
import com.fenrilio.young.sqilte.GroupLogSqlite;
import com.fenrilio.young.sqilte.PushPictureViewSqlite;
import com.solrivia.safety.common.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.SchoolStore;

/** Groups through the school-server stand-in: list and create, group chat and notice, settings. */
@RunWith(RobolectricTestRunner.class)
public class GroupJobTest {
    @Rule
    public SchoolServerRule school = new SchoolServerRule();

    @After
    public void stop() {
        // The heartbeat flag, its interval and `GroupChatActivity.jurisd` are static, so a test
        // that changes them would otherwise leak those values into the next test.
        NewMessageFlags.Heartbeat = false;
        Config.INSTANCE.setHeartBeatInterval(30000);
        GroupChatActivity.jurisd = null;
    }

    static void confirm() {
        // Acts on whichever dialog Robolectric saw shown last, so it must be called right after
        // the dialog opens.
        press(ShadowAlertDialog.getLatestAlertDialog());
    }

    static void press(AlertDialog dialog) {
        // Idling first runs pending main-thread work, such as showing the dialog. Idling
        // afterwards lets the positive button's handler, and anything it posts, finish before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The tab host's page 1, its one row tapped once the message service has polled it. */
    static MainStartActivity tapTheOnlyMessageRow() {
        MainStartActivity host = open(MainStartActivity.class,
                new Intent(app(), MainStartActivity.class).putExtra("EXTRA_CURRENT_MENU_ID", 1));
        ListView list = host.findViewById(R.id.id_listview_msgs);
        // The service is polled after the list is found, so the message it delivers reaches this
        // page. The wait then requires exactly one row.
        messageService();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        return host;
    }

    Map<String, String> member(String gid, String xsid) {
        // Returns the first member record for that group and child, or null when there is none.
        // The null case is how the tests see that someone left.
        return school.server.store.first("member", "gid", gid, "xsid", xsid);
    }

    /** The family group of the seed, opened from the group list as its owner 李明 (1001). */
    ActivityController<GroupChatActivity> familyGroup() {
        loggedIn("13800000001", "李明,李华", "1001,1002");
        GroupListActivity list = open(GroupListActivity.class, new Intent(app(), GroupListActivity.class));
        ListView groups = list.findViewById(R.id.lv_group);
        waitFor(() -> groups.getAdapter() != null);
        assertEquals("家长交流群", ((TextView) groups.getAdapter().getView(0, null, groups)
                .findViewById(R.id.tv_group_list)).getText().toString());
        groups.performItemClick(null, 0, 0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(GroupChatActivity.class.getName(), intent.getComponent().getClassName());
        // The chat is built from the intent the list produced, so it gets the group id and extras
        // the list chose. It is returned as a controller so a test can pause and stop it later.
        return Robolectric.buildActivity(GroupChatActivity.class, intent).setup();
    }

    @Test
    public void theSeedsGroupMessageOpensTheGroupChatItsSettingsAndMembersAfterLogin() {
        loggedIn("13800000001", "李明,李华", "1001,1002");
        // The seed already holds a group message for the logged-in account, and tapping it opens
        // that group's chat.
        GroupChatActivity chat = next(tapTheOnlyMessageRow(), GroupChatActivity.class);
        assertEquals("家长交流群", ((TextView) chat.findViewById(R.id.tv_chat_people)).getText().toString());
        chat.findViewById(R.id.iv_group_seting).performClick();
        // The settings screen is started asynchronously after the tap, so the test waits for it.
        waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
        GroupSetingActivity settings = next(chat, GroupSetingActivity.class);
        settings.findViewById(R.id.tv_group_members).performClick();
        ExpandableListView tree = next(settings, GroupMembersActivity.class).findViewById(R.id.elv_members);
        waitFor(() -> tree.getExpandableListAdapter() != null);
        // Group 1, child 0 of the member tree is the other member of the seeded group.
        assertEquals("张伟", tree.getExpandableListAdapter().getChild(1, 0));
    }

    @Test
    public void createAGroupAndRefuseAnEmptyName() {
        loggedIn("13800000001", "李明,李华", "1001,1002");
        GroupListActivity list = open(GroupListActivity.class, new Intent(app(), GroupListActivity.class));
        ListView groups = list.findViewById(R.id.lv_group);
        waitFor(() -> groups.getAdapter() != null);
        list.findViewById(R.id.iv_add).performClick();
        // The same dialog stays open across the three presses, so each press re-checks the current
        // input.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        press(dialog);
        assertEquals("群名不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_group_name)).setText("周末踢球");
        press(dialog);
        // A name alone is not enough: a child must also be picked from the dialog's list, and
        // until then no create request (code 50) goes out.
        assertEquals("请选择孩子角色发布", ShadowToast.getTextOfLatestToast());
        assertNull(school.lastRequest("50"));
        ((ListView) dialog.findViewById(R.id.lv_user)).performItemClick(null, 1, 1);
        press(dialog);
        waitFor(() -> groups.getAdapter().getCount() == 2);
        // List position 1 is the second child, whose name is sent, and the new group's member
        // record makes that child the owner (`main`).
        assertEquals("李华", school.lastRequest("50").get("xsxm"));
        Map<String, String> made = school.server.store.first("group", "gname", "周末踢球");
        assertEquals("main", member(made.get("gid"), "1002").get("role"));
    }

    @Test
    public void groupMessageReachesTheOtherMemberAndTheNoticeIsWrittenAndRead() {
        GroupChatActivity chat = familyGroup().get();
        assertEquals("家长交流群", ((TextView) chat.findViewById(R.id.tv_chat_people)).getText().toString());
        send(chat, "周六开家长会");
        waitForToast("发送成功");
        // Request 59 carries group messages, and `gid` names the group.
        assertEquals("5000", school.lastRequest("59").get("gid"));

        chat.findViewById(R.id.iv_notice).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        // The seeded group starts with an empty notice.
        assertEquals("", ((TextView) notice.findViewById(R.id.tv_notice)).getText().toString());
        notice.findViewById(R.id.tv_modify_notice).performClick();
        ModifyNoticeActivity modify = next(chat, ModifyNoticeActivity.class);
        ((EditText) modify.findViewById(R.id.et_notice)).setText("请带好水杯");
        modify.findViewById(R.id.tv_complete).performClick();
        // Saving the notice asks for confirmation, and the wait ends once the server stores the
        // new text.
        confirm();
        waitFor(() -> "请带好水杯".equals(school.server.store.first("group", "gid", "5000").get("neirong")));

        // Switches to the other member's account and opens the same group as that child.
        otherPhone("13900000003", "张伟", "1003");
        GroupChatActivity other = open(GroupChatActivity.class, new Intent(app(), GroupChatActivity.class)
                .putExtra("groupID", "5000").putExtra("groupName", "家长交流群").putExtra("xsid", "1003").putExtra("xsxm", "张伟"));
        messageService();
        // The message service stores incoming group messages in `GroupLogSqlite`, keyed by group
        // id, and the one stored carries the sender's name.
        waitFor(() -> new GroupLogSqlite(app()).query("5000").size() == 1);
        GroupLogInfo in = new GroupLogSqlite(app()).query("5000").get(0);
        assertEquals("周六开家长会", in.getMessage());
        assertEquals("李明", in.getName());
        // Clears the dialog record so the wait below sees the new notice dialog rather than the
        // one shown earlier in this test.
        ShadowAlertDialog.reset();
        other.findViewById(R.id.iv_notice).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请带好水杯", ((TextView) notice.findViewById(R.id.tv_notice)).getText().toString());
        // For a member who is not the owner, the notice is readable but the edit control is
        // hidden.
        assertEquals(View.GONE, notice.findViewById(R.id.tv_modify_notice).getVisibility());
    }

    @Test
    public void ownerManagesMembersAdministratorsNameAndOwnership() {
        ActivityController<GroupChatActivity> controller = familyGroup();
        GroupChatActivity chat = controller.get();
        chat.findViewById(R.id.iv_group_seting).performClick();
        waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
        GroupSetingActivity settings = next(chat, GroupSetingActivity.class);
        // Pauses and stops the chat, as happens when settings come to the front, before settings
        // are checked.
        controller.pause().stop();
        // Only the owner sees the hand-over control.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_give_group).getVisibility());

        settings.findViewById(R.id.tv_group_members).performClick();
        GroupMembersActivity members = next(settings, GroupMembersActivity.class);
        ExpandableListView tree = members.findViewById(R.id.elv_members);
        waitFor(() -> tree.getExpandableListAdapter() != null);
        // Group 0 of the member tree holds the owner and group 1 the other members.
        assertEquals("李明", tree.getExpandableListAdapter().getChild(0, 0));
        assertEquals("张伟", tree.getExpandableListAdapter().getChild(1, 0));

        settings.findViewById(R.id.tv_administrators).performClick();
        AdministratorsActivity admins = next(settings, AdministratorsActivity.class);
        ListView candidates = admins.findViewById(R.id.lv_group_members);
        // The owner is not offered, so the single candidate is the other member, who becomes
        // `admin` after confirming.
        waitFor(() -> candidates.getAdapter().getCount() == 1);
        candidates.performItemClick(null, 0, 0);
        admins.findViewById(R.id.tv_complete).performClick();
        confirm();
        waitForToast("设置成功");
        assertEquals("admin", member("5000", "1003").get("role"));

        settings.findViewById(R.id.tv_modified_group_name).performClick();
        ModifiedGroupNameActivity rename = next(settings, ModifiedGroupNameActivity.class);
        ((EditText) rename.findViewById(R.id.et_group_name)).setText("家长会");
        rename.findViewById(R.id.tv_complete).performClick();
        confirm();
        waitForToast("修改成功");
        assertEquals("家长会", school.server.store.first("group", "gid", "5000").get("gname"));
        // Renaming updates both the server record and the static `tempGroupName` that the chat
        // reads.
        assertEquals("家长会", GroupChatActivity.tempGroupName);

        settings.findViewById(R.id.tv_give_group).performClick();
        GiveGroupActivity give = next(settings, GiveGroupActivity.class);
        ListView others = give.findViewById(R.id.lv_group_members);
        waitFor(() -> others.getAdapter() != null && others.getAdapter().getCount() == 1);
        others.performItemClick(null, 0, 0);
        give.findViewById(R.id.tv_complete).performClick();
        confirm();
        waitForToast("转让成功");
        assertEquals("main", member("5000", "1003").get("role"));
        // Handing over swaps the roles: the chosen member becomes `main` and the former owner
        // becomes `member`.
        assertEquals("member", member("5000", "1001").get("role"));
    }

    @Test
    public void dissolvingTellsTheOtherMember() {
        GroupChatActivity chat = familyGroup().get();
        chat.findViewById(R.id.iv_group_seting).performClick();
        waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
        GroupSetingActivity settings = next(chat, GroupSetingActivity.class);
        settings.findViewById(R.id.btn_detele_group).performClick();
        confirm();
        waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        // After dissolving, settings return to the group list, and the group record is gone from
        // the server.
        assertEquals(GroupListActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertNull(school.server.store.first("group", "gid", "5000"));

        otherPhone("13900000003", "张伟", "1003");
        tapTheOnlyMessageRow();
        // The other member receives a message row, and tapping it shows a dialog whose title says
        // who dissolved which group.
        assertEquals("李明把家长交流群群解散了。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        GroupChatActivity stale = open(GroupChatActivity.class, new Intent(app(), GroupChatActivity.class)
                .putExtra("groupID", "5000").putExtra("groupName", "家长交流群").putExtra("xsid", "1003").putExtra("xsxm", "张伟"));
        send(stale, "还在吗");
        // A chat still open for the dissolved group refuses new messages with a toast.
        waitForToast("群已被解散，不能再发送消息");

    }

    @Test
    public void aGroupPhotoIsSentToTheGroupAndTheOpenChatShowsItSent() throws Exception {
        // The picker lists files under external storage, and the photo's file name without its
        // extension is later sent as `url`.
        File photo = new File(Environment.getExternalStorageDirectory(), "YoungSafety/SendPhoto/20260101130000.png");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[] {5, 6});
        GroupChatActivity chat = familyGroup().get();
        chat.findViewById(R.id.ll_photo).performClick();
        PhotoActivity picker = next(chat, PhotoActivity.class);
        ((GridView) picker.findViewById(R.id.id_gridview)).performItemClick(null, 1, 1);
        picker.findViewById(R.id.tv_send).performClick();
        // Sending starts `SendFileService`. Robolectric only records the start intent, so the test
        // creates and binds the service itself.
        Intent bound = shadowOf(app()).getNextStartedService();
        // The running-task list is set so the service finds the group chat in front when it
        // reports the send.
        shadowOf(app().getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task(GroupChatActivity.class)));
        Robolectric.buildService(SendFileService.class, bound).create().get().onBind(bound);
        next(picker, GroupChatActivity.class);
        // the chat that was open before the photo was picked reloads when the service reports the send
        ListView rows = chat.findViewById(R.id.id_listview_msgs);
        waitFor(() -> rows.getAdapter().getCount() == 1 && ((GroupLogInfo) rows.getAdapter().getItem(0)).isSendSuccess());
        assertEquals("5000", school.lastRequest("59").get("gid"));
        // Photos go out as request 59 with type 1.
        assertEquals("1", school.lastRequest("59").get("type"));
        assertEquals("20260101130000", school.lastRequest("59").get("url"));
    }

    /** The running task whose top activity is this screen (the screen in front). */
    static ActivityManager.RunningTaskInfo task(Class<?> screen) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app(), screen);
        return task;
    }

    @Test
    public void aGroupVideoIsSentAndTheListShowsAVideo() throws Exception {
        File video = new File(Environment.getExternalStorageDirectory(), "YoungSafety/SendVideo/match.mp4");
        video.getParentFile().mkdirs();
        // A 30 KiB file of zeros stands for the video on disk.
        Files.write(video.toPath(), new byte[30 * 1024]);
        GroupChatActivity chat = familyGroup().get();
        send(chat, "看比赛");
        waitForToast("发送成功");
        chat.findViewById(R.id.ll_video).performClick();
        VideoActivity gallery = next(chat, VideoActivity.class);
        GridView grid = gallery.findViewById(R.id.id_gridview);
        waitFor(() -> grid.getAdapter() != null);
        grid.performItemClick(null, 1, 1);
        gallery.findViewById(R.id.tv_send).performClick();
        // Polls until the newest request 59 has type 2, the video type. The earlier text message
        // also used code 59 with a different type.
        waitFor(() -> school.lastRequest("59") != null && "2".equals(school.lastRequest("59").get("type")));
        assertEquals("5000", school.lastRequest("59").get("gid"));
        // The video is also recorded in `PushPictureViewSqlite`, with its chat content set to the
        // video label.
        assertEquals("视频", new PushPictureViewSqlite(app()).query().get(0).getChatContent());
    }

    @Test
    public void aFailedGroupMessageIsResentInItsPlace() {
        loggedIn("13800000001", "李明,李华", "1001,1002");
        // Opens the group as the second child, who has no member record, so the send fails and the
        // row is marked with the `Error` flag.
        GroupChatActivity chat = open(GroupChatActivity.class, new Intent(app(), GroupChatActivity.class).putExtra("groupID", "5000")
                .putExtra("groupName", "家长交流群").putExtra("xsid", "1002").putExtra("xsxm", "李华"));
        send(chat, "周六见");
        waitForToast("发送失败，请重试");
        ListView rows = chat.findViewById(R.id.id_listview_msgs);
        assertEquals("Error", ((GroupLogInfo) rows.getAdapter().getItem(0)).getSendError());
        // Adding the membership lets the resend succeed when the row's error area is tapped.
        school.server.store.add("member", SchoolStore.record("gid", "5000", "xsid", "1002", "xsxm", "李华", "role", "member"));
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.ll_send_error).performClick();
        waitForToast("发送成功");
        assertEquals(1, rows.getAdapter().getCount());
        assertNull(((GroupLogInfo) rows.getAdapter().getItem(0)).getSendError());
        // The resend replaces the failed row instead of adding one, so both the list and the
        // database hold a single entry.
        assertEquals(1, new GroupLogSqlite(app()).query("5000").size());
    }

    @Test
    public void anInvitationFromTheParentsBookIsAcceptedByTheOtherAccount() {
        loggedIn("13800000001", "李明,李华", "1001,1002");
        // Adds a second group owned by the first child, so the invitation has a group of its own.
        school.server.store.add("group", SchoolStore.record("gid", "5001", "gname", "足球队"));
        school.server.store.add("member", SchoolStore.record("gid", "5001", "xsid", "1001", "xsxm", "李明", "role", "main"));
        GroupChatActivity chat = open(GroupChatActivity.class, new Intent(app(), GroupChatActivity.class).putExtra("groupID", "5001")
                .putExtra("groupName", "足球队").putExtra("xsid", "1001").putExtra("xsxm", "李明").putExtra("choice", "GroupListActivity"));
        chat.findViewById(R.id.iv_group_seting).performClick();
        waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
        GroupSetingActivity settings = next(chat, GroupSetingActivity.class);
        settings.findViewById(R.id.tv_invitation).performClick();
        ChoiceMaillistActivity choose = next(settings, ChoiceMaillistActivity.class);
        choose.findViewById(R.id.tv_xs_addresslist).performClick();
        StudentMaillistActivity book = next(choose, StudentMaillistActivity.class);
        ListView parents = book.findViewById(R.id.lv_student_maillist);
        waitFor(() -> parents.getAdapter().getCount() == 2);
        parents.performItemClick(null, 0, 0);
        book.findViewById(R.id.btn_send_icon).performClick();
        waitForToast("已发送邀请请求");
        // Picking the first parent in the address book sends request 54 with that parent's child
        // id in `nxsid1`.
        assertEquals("1003", school.lastRequest("54").get("nxsid1"));

        otherPhone("13900000003", "张伟", "1003");
        tapTheOnlyMessageRow();
        // The other account gets the invitation as a message whose dialog asks whether to join the
        // named group. Confirming adds that child's member record.
        assertEquals("是否加入李明创建的足球队群", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        confirm();
        waitFor(() -> member("5001", "1003") != null);
        assertEquals("张伟", member("5001", "1003").get("xsxm"));

        GroupChatActivity joined = open(GroupChatActivity.class, new Intent(app(), GroupChatActivity.class).putExtra("groupID", "5001")
                .putExtra("groupName", "足球队").putExtra("xsid", "1003").putExtra("xsxm", "张伟"));
        joined.findViewById(R.id.iv_group_seting).performClick();
        waitFor(() -> shadowOf(joined).peekNextStartedActivity() != null);
        GroupSetingActivity memberSettings = next(joined, GroupSetingActivity.class);
        // A plain member does not see the invite control, and for a member the delete button only
        // removes that member from the group.
        assertEquals(View.GONE, memberSettings.findViewById(R.id.tv_invitation).getVisibility());
        memberSettings.findViewById(R.id.btn_detele_group).performClick();
        confirm();
        // Leaving removes only this member's record, so the owner and the group stay in place.
        waitFor(() -> member("5001", "1003") == null);
    }
}
