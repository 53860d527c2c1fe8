/*
 * Tests the leave, temperature, exam-result and today's-attendance screens against the server from
 * SchoolServerRule, after loggedIn writes the account and two children into shared preferences. A
 * test opens a screen, waits until its list fills, and then reads rows through the adapters, the
 * parameters of the last request of each kind, and the toasts. Several tests open the same screen
 * again to check that the later request carries the time of the newest kept record and that a
 * third open reports nothing new. Others stop the server to check the failure toasts. loaded and
 * shownRows come from SchoolCentreJobTest.
 */
package com.fenrilio.young.jobs;

import static com.fenrilio.young.jobs.JobScreens.open;
import static com.fenrilio.young.jobs.JobScreens.started;
import static com.fenrilio.young.jobs.JobScreens.text;
import static com.fenrilio.young.jobs.JobScreens.waitForToast;
import static com.fenrilio.young.jobs.SchoolCentreJobTest.loaded;
import static com.fenrilio.young.jobs.SchoolCentreJobTest.shownRows;
import static com.fenrilio.young.jobs.SchoolServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.fenrilio.young.R;
import com.fenrilio.young.activity.AchievementSeeActivity;
import com.fenrilio.young.activity.ChildHealthActivity;
import com.fenrilio.young.activity.LeaveSeeActivity;
import com.fenrilio.young.activity.MessageActivity;
import com.fenrilio.young.activity.OnLeaveActivity;
import com.fenrilio.young.activity.Qjck1;
import com.fenrilio.young.activity.ToadyAttendanceActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.SchoolStore;

/** Leave requests, temperatures, exam results, today's attendance and the group-notice edit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class SchoolCentreRecordsTest {
    @Rule
    public SchoolServerRule school = new SchoolServerRule();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void loggedIn() {
        // USER_NAME is the account that the today's-attendance request sends as zh; changing it
        // later points that request at an account with no records.
        app.getSharedPreferences("userInfo", 0).edit().putString("USER_NAME", "13800000001")
                .putString("USER_NICK", "王芳").commit();
        // Both children are listed in the same order as their ids, so spinner position 1 selects
        // id 1002.
        app.getSharedPreferences("SharedPreferences", 0).edit().putString("ChildrenUserName", "李明,李华")
                .putString("UserID", "1001,1002").putString("SchoolYear", "2026-2027").putString("Semester", "1")
                .putString("Edition", "YOUNG").commit();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Formats a row as start~end, then the reason and the teacher's reply, then the
     * administrator's reply or "-" when that view is hidden.
     */
    private static String leaveRow(View row) {
        return text(row, R.id.tv_begain_time) + "~" + text(row, R.id.final_time) + " " + text(row, R.id.tv_content)
                + " " + text(row, R.id.tv_allow) + " " + (row.findViewById(R.id.tv_manager_allow).getVisibility()
                == View.VISIBLE ? text(row, R.id.tv_manager_allow) : "-");
    }

    /**
     * Types into the three fields on the decor view and presses the confirm button; the screen
     * checks the input before anything is sent.
     */
    private void requestLeave(OnLeaveActivity screen, String start, String end, String reason) {
        View root = screen.getWindow().getDecorView();
        type(root, R.id.et_start_time, start);
        type(root, R.id.et_end_time, end);
        type(root, R.id.et_leave_reason, reason);
        screen.findViewById(R.id.btn_determine).performClick();
    }

    @Test
    public void leaveIsRequestedAndListedWithTheReplies() {
        LeaveSeeActivity leaves = open(LeaveSeeActivity.class);
        ExpandableListView list = loaded(leaves, R.id.expan_comment_see, 1);
        // The first load asks for list type 0 and page flag 0 for the first child.
        assertEquals("1001 0 0", school.lastRequest("9").get("xsid") + " " + school.lastRequest("9").get("lx")
                + " " + school.lastRequest("9").get("gx"));
        leaves.findViewById(R.id.tv_wed).performClick();
        assertEquals("2026-12-03~2026-12-04 感冒发烧 教师:同意 管理员:已备案", leaveRow(shownRows(list).get(0)));

        leaves.findViewById(R.id.ib_leave).performClick();
        assertEquals(OnLeaveActivity.class.getName(), started(leaves));
        OnLeaveActivity request = open(OnLeaveActivity.class);
        // A reason of only a space is rejected with the empty-reason toast.
        requestLeave(request, "2026-12-20 08:00", "2026-12-21 17:00", " ");
        assertEquals("请假理由没填哦。", ShadowToast.getTextOfLatestToast());
        // An end time earlier than the start is rejected; lx still being 0 shows that no submit
        // request reached the server.
        requestLeave(request, "2026-12-21 17:00", "2026-12-20 08:00", "看牙医");
        assertEquals("结束时间要大于开始时间哦。", ShadowToast.getTextOfLatestToast());
        assertEquals("0", school.lastRequest("9").get("lx"));

        // A valid form sends lx 1 with the child id, both times and the reason, then shows the
        // success toast and starts LeaveSeeActivity.
        requestLeave(request, "2026-12-20 08:00", "2026-12-21 17:00", "看牙医");
        waitForToast("请假成功，等待答复");
        assertEquals(LeaveSeeActivity.class.getName(), started(request));
        Map<String, String> sent = school.lastRequest("9");
        assertEquals("1 1001 2026-12-20 08:00 2026-12-21 17:00 看牙医", sent.get("lx") + " " + sent.get("xsid") + " "
                + sent.get("qjkssj") + " " + sent.get("qjjssj") + " " + sent.get("nr"));

        LeaveSeeActivity again = open(LeaveSeeActivity.class);
        list = loaded(again, R.id.expan_comment_see, 2);
        List<String> rows = new ArrayList<>();
        for (View row : shownRows(list)) {
            rows.add(leaveRow(row));
        }
        // The new, unanswered leave shows the teacher as not yet replied and no administrator
        // line.
        assertTrue(rows.toString(), rows.contains("2026-12-20~2026-12-21 看牙医 教师:未批复 -"));
    }

    /**
     * Adds up the children of every group, which counts records regardless of how they are split
     * by day.
     */
    private static int records(ExpandableListView list) {
        int records = 0;
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            records += list.getExpandableListAdapter().getChildrenCount(g);
        }
        return records;
    }

    @Test
    public void leavePagesLoadAtTheBottomAndStartOverForAnotherChild() {
        // Eleven added leaves plus the seeded one make twelve; the first page shows ten, and the
        // scroll must bring the remaining two.
        for (int day = 10; day <= 20; day++) {
            school.server.store.add("leave", SchoolStore.record("xsid", "1001", "ks", "2026-11-" + day + " 08:00",
                    "js", "2026-11-" + day + " 17:00", "ly", "事假" + day, "ply", "", "sj1", "2026-11-" + day + " 20:00:00"));
        }
        LeaveSeeActivity leaves = open(LeaveSeeActivity.class);
        ExpandableListView list = leaves.findViewById(R.id.expan_comment_see);
        waitFor(() -> list.getExpandableListAdapter() != null && records(list) == 10);
        // The list's scroll listener is read by reflection. onScroll reports items 0 to 12 of 12
        // as visible, and the idle state change then asks for the next page with gx 1.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        scroll.onScroll(list, 0, 12, 12);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> records(list) == 12);
        assertEquals("1", school.lastRequest("9").get("gx"));

        ((Spinner) leaves.findViewById(R.id.spinner_user)).setSelection(1);
        waitFor(() -> "1002".equals(school.lastRequest("9").get("xsid")));
        assertEquals("0", school.lastRequest("9").get("gx"));
        waitForToast("无新请假");
    }

    @Test
    public void oldLeaveScreenListsAndSendsThroughTheListRequest() {
        Qjck1 leaves = open(Qjck1.class);
        ExpandableListView list = leaves.findViewById(R.id.ListView01);
        waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 1);
        View row = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        // The old screen builds its row text from the reason and the reply, separated by a tab and
        // a newline.
        assertEquals("请假理由:感冒发烧\t\n批复:同意", text(row, R.id.tv_text2));

        leaves.findViewById(R.id.right_btn).performClick();
        // The request form lives in a PopupWindow kept in the popupwindow field, which is read by
        // reflection to reach its content view.
        View form = ((PopupWindow) ReflectionHelpers.getField(leaves, "popupwindow")).getContentView();
        type(form, R.id.et_start_time, "2026-12-22 08:00");
        type(form, R.id.et_end_time, "2026-12-22 12:00");
        type(form, R.id.et_leave_reason, "复查");
        form.findViewById(R.id.btn_determine).performClick();
        // Success is judged by the store holding exactly one leave for this child with the new
        // reason.
        waitFor(() -> school.server.store.find("leave", "xsid", "1001", "ly", "复查").size() == 1);
        assertEquals("2026-12-22 08:00", school.server.store.first("leave", "ly", "复查").get("ks"));
    }

    @Test
    public void oldLeaveScreenSaysConnectionFailedWhenTheServerCannotBeReached() {
        // A leave request that cannot reach the server shows 连接失败, not the success toast and restart.
        Qjck1 leaves = open(Qjck1.class);
        ExpandableListView list = leaves.findViewById(R.id.ListView01);
        waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 1);
        leaves.findViewById(R.id.right_btn).performClick();
        View form = ((PopupWindow) ReflectionHelpers.getField(leaves, "popupwindow")).getContentView();
        type(form, R.id.et_start_time, "2026-12-22 08:00");
        type(form, R.id.et_end_time, "2026-12-22 12:00");
        type(form, R.id.et_leave_reason, "复查");
        // The server stops after the list has loaded but before the form is sent, so only the
        // submit fails.
        school.stop();
        form.findViewById(R.id.btn_determine).performClick();
        waitForToast("连接失败");
        assertFalse(ShadowToast.showedToast("请假成功"));
        assertNull(started(leaves));
    }

    /** The list's own rows (its pull-to-refresh header left out). */
    private static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /**
     * A TreeSet sorts the row strings, so the comparison does not depend on the adapter's order.
     */
    private static TreeSet<String> temperatures(ListView list) {
        TreeSet<String> shown = new TreeSet<>();
        for (int i = 0; i < rows(list).getCount(); i++) {
            View row = rows(list).getView(i, null, list);
            shown.add(text(row, R.id.tv_temp) + " " + text(row, R.id.tv_date) + " " + text(row, R.id.tv_time));
        }
        return shown;
    }

    @Test
    public void temperaturesAreKeptAndOnlyNewerOnesFetched() {
        ListView list = open(ChildHealthActivity.class).findViewById(R.id.lv_child_health);
        waitFor(() -> list.getAdapter() != null && rows(list).getCount() == 2);
        // The first temperature request sends no time and gets the two seeded readings.
        assertNull(school.lastRequest("102").get("time"));
        assertEquals("[36.5 2026-12-07 08:00:00, 37.2 2026-12-08 08:00:00]", temperatures(list).toString());

        // A Temp of 368 with a compact yyyyMMddHHmmss date must show as 36.8 with a dashed date
        // and a colon-separated time.
        school.server.store.add("temperature", SchoolStore.record("xsid", "1001", "Temp", "368", "date", "20261209073000"));
        ListView again = open(ChildHealthActivity.class).findViewById(R.id.lv_child_health);
        waitFor(() -> again.getAdapter() != null && rows(again).getCount() == 3);
        // The second open sends the newest kept reading's time and adds only the new reading,
        // making three rows.
        assertEquals("2026-12-08 08:00:00", school.lastRequest("102").get("time"));
        assertTrue(temperatures(again).contains("36.8 2026-12-09 07:30:00"));

        open(ChildHealthActivity.class);
        waitForToast("无新体温数据...");
    }

    private static String result(ListAdapter adapter, ListView list, int position) {
        View row = adapter.getView(position, null, list);
        return text(row, R.id.tv_curriculum) + " " + text(row, R.id.tv_teacher_name) + " "
                + text(row, R.id.tv_examination) + " " + text(row, R.id.tv_cj);
    }

    @Test
    public void resultsOfTheChosenChildAndSemester() {
        // The results screen is opened in the MIDDlE edition, the same one under which the school
        // centre's results tile opens it.
        app.getSharedPreferences("SharedPreferences", 0).edit().putString("Edition", "MIDDlE").commit();
        AchievementSeeActivity results = open(AchievementSeeActivity.class);
        ListView list = results.findViewById(R.id.lv_achievement);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        Map<String, String> request = school.lastRequest("1");
        // The request joins child id, school year, semester and gx 0 for the first page.
        assertEquals("1001 2026-2027 1 0", request.get("xsid") + " " + request.get("xn") + " " + request.get("xq")
                + " " + request.get("gx"));
        assertEquals("语文 教师姓名：李老师 期中考试 92分", result(list.getAdapter(), list, 0));
        assertEquals(View.GONE, results.findViewById(R.id.iv_nodata).getVisibility());

        ((Spinner) results.findViewById(R.id.spinner_username)).setSelection(1);
        waitForToast("无新成绩");
        assertEquals("1002", school.lastRequest("1").get("xsid"));
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, results.findViewById(R.id.iv_nodata).getVisibility());
    }

    @Test
    public void todaysAttendanceOfAllTheAccountsChildren() {
        // Records are stamped with the device's current date so they count as today's attendance.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        school.server.store.add("attendance", SchoolStore.record("xsid", "1001", "xh", "20260101", "lx", "100",
                "sj", today + " 07:50:00", "recordfrom", "校门", "pic", "notice1.png"));
        school.server.store.add("attendance", SchoolStore.record("xsid", "1002", "xh", "20260102", "lx", "100",
                "sj", today + " 07:58:00", "recordfrom", "校车", "pic", "无"));
        MessageActivity messages = open(MessageActivity.class);
        messages.findViewById(R.id.iv_today).performClick();
        assertEquals(ToadyAttendanceActivity.class.getName(), started(messages));
        ToadyAttendanceActivity attendance = open(ToadyAttendanceActivity.class);
        ListView list = attendance.findViewById(R.id.lv_today_attendance);
        waitFor(() -> list.getAdapter() != null);
        // Request 11 sends the account as zh rather than a child id, and the answer holds both
        // children's records.
        assertEquals("13800000001", school.lastRequest("11").get("zh"));
        TreeSet<String> shown = new TreeSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            shown.add(text(row, R.id.name) + " " + text(row, R.id.time));
        }
        assertEquals("[姓名：李华 时间：" + today + " 07:58:00, 姓名：李明 时间：" + today + " 07:50:00]", shown.toString());

        app.getSharedPreferences("userInfo", 0).edit().putString("USER_NAME", "13900000003").commit();
        ToadyAttendanceActivity none = open(ToadyAttendanceActivity.class);
        // An account with no records shows the no-message view; stopping the server then makes the
        // next open show the empty-answer toast.
        waitFor(() -> none.findViewById(R.id.ll_no_message).getVisibility() == View.VISIBLE);
        school.stop();
        open(ToadyAttendanceActivity.class);
        waitForToast("返回数据为空，请重试");
    }
}
