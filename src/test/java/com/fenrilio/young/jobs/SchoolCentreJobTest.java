/*
 * Robolectric tests that drive the school-centre tab inside MainStartActivity and the notice,
 * comment, attendance and result screens its tiles open, all against the local school server that
 * SchoolServerRule runs for each test. loggedIn writes the account, two children and term settings
 * into shared preferences before every test. Each test then builds the host or opens a screen,
 * waits until the server's answer is shown, and checks three things: the views, the parameters the
 * server received, and the activities the host started. NewMessageFlags and MainActivity hold
 * static fields that outlive a single test, so setup clears the message flags and reset turns the
 * other static switches off again. shownRows and loaded are static so SchoolCentreRecordsTest can
 * reuse them.
 */
package com.fenrilio.young.jobs;

import static com.fenrilio.young.jobs.JobScreens.account;
import static com.fenrilio.young.jobs.JobScreens.children;
import static com.fenrilio.young.jobs.JobScreens.idle;
import static com.fenrilio.young.jobs.JobScreens.open;
import static com.fenrilio.young.jobs.JobScreens.pageOnAfterAFailure;
import static com.fenrilio.young.jobs.JobScreens.scrollToTheEnd;
import static com.fenrilio.young.jobs.JobScreens.started;
import static com.fenrilio.young.jobs.JobScreens.text;
import static com.fenrilio.young.jobs.JobScreens.waitAsTimePasses;
import static com.fenrilio.young.jobs.JobScreens.waitForToast;
import static com.fenrilio.young.jobs.SchoolServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fenrilio.new_young.homework.HomeworkActivity;
import com.fenrilio.young.R;
import com.fenrilio.young.activity.AchievementSeeActivity;
import com.fenrilio.young.activity.AttendanceSeeActivity;
import com.fenrilio.young.activity.ChildHealthActivity;
import com.fenrilio.young.activity.CommentSeeActivity;
import com.fenrilio.young.activity.CommunicationActivity;
import com.fenrilio.young.activity.Dpck1Activity;
import com.fenrilio.young.activity.Ggck1Activity;
import com.fenrilio.young.activity.GrowthRingActivity;
import com.fenrilio.young.activity.LeaveSeeActivity;
import com.fenrilio.young.activity.MainActivity;
import com.fenrilio.young.activity.MainStartActivity;
import com.fenrilio.young.activity.NewOneWeekActivity;
import com.fenrilio.young.activity.NoticePhotoActivity;
import com.fenrilio.young.activity.NoticeSeeActivity;
import com.fenrilio.young.activity.OneWeekActivity;
import com.fenrilio.young.activity.RecipesNewActivity;
import com.fenrilio.young.activity.SchoolStyleActivity;
import com.fenrilio.young.activity.Xxzx;
import com.fenrilio.young.service.NewMessageFlags;
import com.fenrilio.young.sqilte.BannerSqlite;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.SchoolStore;

/** The school-centre page (Xxzx) and the notice, comment and attendance screens behind its tiles. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class SchoolCentreJobTest {
    /**
     * Each test gets its own server; tests seed its store, read the requests it received and can
     * stop it to simulate a dead network.
     */
    @Rule
    public SchoolServerRule school = new SchoolServerRule();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void loggedIn() {
        // The first child id, 1001, is the one the screens are expected to send as xsid until a
        // test picks the second child in a spinner.
        account("13800000001");
        children("李明,李华", "1001,1002");
        // The school year and semester reappear as xn and xq in the comment request, and the
        // Edition value chooses which tile labels and target screens the school centre uses.
        app.getSharedPreferences("SharedPreferences", 0).edit().putString("SchoolYear", "2026-2027")
                .putString("Semester", "1").putString("Edition", "YOUNG").commit();
        app.getSharedPreferences("youke", 0).edit().putString("cg", "1").commit();
        // isNewMessage is static, so it is cleared here; a tile flag seen set later can then only
        // come from a poll made in the same test.
        java.util.Arrays.fill(NewMessageFlags.isNewMessage, false);
    }

    @After
    public void reset() {
        // Both fields are static and keep their values for the rest of the run, so they are set
        // back to false after every test.
        NewMessageFlags.Heartbeat = false;
        MainActivity.isUpdate = false;
    }

    /**
     * Set by schoolCentre and by the banner rebuild test; shadowOf(host) and started(host) read
     * the activities it launched.
     */
    private MainStartActivity host;

    /** The tab host on page 0; returns the school-centre page (Xxzx). */
    private View schoolCentre() {
        // Menu id 0 opens the host on its first tab; the loop then looks for the Xxzx fragment
        // among all attached fragments, which also include the communication page.
        Intent intent = new Intent(app, MainStartActivity.class).putExtra("EXTRA_CURRENT_MENU_ID", 0);
        host = Robolectric.buildActivity(MainStartActivity.class, intent).setup().get();
        // Queued work from setup is allowed to run first, so the fragments and their views exist
        // before they are searched.
        idle();
        for (androidx.fragment.app.Fragment page : host.getSupportFragmentManager().getFragments()) {
            if (page instanceof Xxzx) {
                return page.getView();
            }
        }
        throw new AssertionError("no school-centre page");
    }

    /**
     * Returns the resource id that Robolectric recorded for the ImageView's drawable; tests
     * compare it with R.drawable ids to tell a plain tile icon from its message variant.
     */
    static int imageOf(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Lays the list out (its group views decide which day is expanded) and returns its shown rows. */
    static List<View> shownRows(ExpandableListView list) {
        // An exact 480 by 3000 pixel size gives the list room to lay out every group, so each
        // group view gets built and the selected day can be expanded before expansion is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 3000);
        idle();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<View> rows = new ArrayList<>();
        // Only children of expanded groups are collected, and each is made fresh with a null
        // convertView. For example, after the Wednesday tab in the notice test one group is open
        // with one child, so the list holds one row.
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            if (list.isGroupExpanded(g)) {
                for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                    rows.add(adapter.getChildView(g, c, false, null, list));
                }
            }
        }
        return rows;
    }

    /**
     * Waits for three things together: an adapter, exactly groups groups, and the loading view
     * gone. Checking the count alone could pass while the loading indicator is still shown.
     */
    static ExpandableListView loaded(Activity activity, int listId, int groups) {
        ExpandableListView list = activity.findViewById(listId);
        waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == groups
                && activity.findViewById(R.id.ll_loading).getVisibility() == View.GONE);
        return list;
    }

    /** The last old-port list request (TCPListSendAndReceive) with this id. */
    Map<String, String> lastListRequest(String id) {
        // The loop holds the received list's monitor, so it does not walk the list while another
        // thread holding the same lock adds a request.
        synchronized (school.server.received) {
            // Walks from newest to oldest, so the first match is the latest request. Entries with
            // an mk key come from the newer request form and are skipped, leaving old list
            // requests matched by their id. Returns null when nothing matches.
            for (int i = school.server.received.size() - 1; i >= 0; i--) {
                Map<String, String> r = school.server.received.get(i);
                if (r.get("mk") == null && id.equals(r.get("id"))) {
                    return r;
                }
            }
        }
        return null;
    }

    @Test
    public void schoolCentreFetchesTheBannersAndSchoolNameAndOpensEachTile() {
        View page = schoolCentre();
        // The school name appearing is the signal that the mk 20 answer was handled; the request,
        // the saved SchoolName and the single stored banner are checked only after it.
        waitFor(() -> "阳光实验小学".equals(text(page, R.id.btn_school_name)));
        assertEquals("1001", school.lastRequest("20").get("xsid"));
        assertEquals("阳光实验小学", app.getSharedPreferences("SharedPreferences", 0).getString("SchoolName", null));
        assertEquals(1, new BannerSqlite(app).query().size());
        assertTrue(new BannerSqlite(app).query().get(0).getJgp().endsWith("banner0ner1.png"));

        ViewPager banners = page.findViewById(R.id.vp);
        View first = banners.getChildAt(0);
        // Two ACTION_DOWN events on the first banner page are sent as a double tap, which must
        // start SchoolStyleActivity with the banner's URL.
        for (int i = 0; i < 2; i++) {
            first.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        }
        Intent style = shadowOf(host).getNextStartedActivity();
        assertEquals(SchoolStyleActivity.class.getName(), style.getComponent().getClassName());
        assertEquals("http://www.campus-portal.example/App/ProductDes.html", style.getStringExtra("BannerURL"));

        // tiles and screens are parallel arrays: a click on tiles[i] must start screens[i]. In the
        // YOUNG edition, for example, the performance tile opens RecipesNewActivity and the
        // timetable tile opens NewOneWeekActivity.
        int[] tiles = {R.id.ll_school_style, R.id.ll_teacher_comments, R.id.ll_operation_view,
                R.id.ll_performance_information, R.id.ll_check_the_timetable, R.id.ll_child_health,
                R.id.ll_school_attendance, R.id.ll_announcement, R.id.ll_historical_announcement};
        Class<?>[] screens = {GrowthRingActivity.class, CommentSeeActivity.class, HomeworkActivity.class,
                RecipesNewActivity.class, NewOneWeekActivity.class, ChildHealthActivity.class,
                AttendanceSeeActivity.class, LeaveSeeActivity.class, NoticeSeeActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            page.findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(), started(host));
        }
        // This is the label for the YOUNG edition; the MIDDlE test expects a different text on the
        // same view.
        assertEquals("园内公告", text(page, R.id.tv_historical_announcement));
    }

    @Test
    public void aDoubleTapOnABannerPageWithoutABannerShowsTheToast() {
        View page = schoolCentre();
        waitFor(() -> "阳光实验小学".equals(text(page, R.id.btn_school_name)));
        // the school centre and the communication page each have a five-page banner; the seed has one banner
        int tapped = 0;
        for (androidx.fragment.app.Fragment shown : host.getSupportFragmentManager().getFragments()) {
            ViewPager banners = shown.getView().findViewById(R.id.vp);
            if (banners != null) {
                // Pages are added asynchronously, so the test waits for at least one child before
                // selecting a page.
                waitFor(() -> banners.getChildCount() > 0);
                // Page 3 lies beyond the single seeded banner, so the double tap finds no address;
                // the test expects the no-address toast and no started activity.
                banners.setCurrentItem(3);
                // Clears earlier toasts so the check reads the toast from this banner's taps only.
                ShadowToast.reset();
                for (int i = 0; i < 2; i++) {
                    banners.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
                }
                assertEquals("没有对应的网络地址", ShadowToast.getTextOfLatestToast());
                tapped++;
            }
        }
        assertEquals(2, tapped);
        // None of the four taps across both banners may have started an activity.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void aSecondBannerRebuildKeepsFivePagesAndTheLastCanBeSelected() {
        // the communication page's banner, rebuilt again by its "Banner" broadcast, keeps five pages
        host = Robolectric.buildActivity(MainStartActivity.class,
                new Intent(app, MainStartActivity.class).putExtra("EXTRA_CURRENT_MENU_ID", 1)).setup().get();
        ViewPager banners = null;
        for (androidx.fragment.app.Fragment page : host.getSupportFragmentManager().getFragments()) {
            if (page instanceof CommunicationActivity) {
                banners = page.getView().findViewById(R.id.vp);
            }
        }
        // Copied into a local that is never reassigned, because the waitFor lambda can only
        // capture effectively final variables.
        ViewPager vp = banners;
        // Waits for the first build of five pages before the broadcast, so the later count check
        // is really about the rebuild.
        waitFor(() -> vp.getAdapter() != null && vp.getAdapter().getCount() == 5);
        // This action and the "Banner" extra make the communication page build its banner again;
        // idle lets the receiver run.
        host.sendBroadcast(new Intent("com.fenrilio.young.activity.CommunicationActivity")
                .putExtra("CommunicationActivity", "Banner"));
        idle();
        // With five pages the last index is 5 - 1 = 4, and the assertion expects the pager to
        // actually reach it.
        vp.setCurrentItem(vp.getAdapter().getCount() - 1);
        assertEquals(5, vp.getAdapter().getCount());
        assertEquals(4, vp.getCurrentItem());
    }

    @Test
    public void middleSchoolTilesOpenResultsAndTimetable() {
        // The Edition value is stored exactly as the app spells it; this value switches the
        // performance and timetable tiles to AchievementSeeActivity and OneWeekActivity.
        app.getSharedPreferences("SharedPreferences", 0).edit().putString("Edition", "MIDDlE").commit();
        View page = schoolCentre();
        assertEquals("成绩查看", text(page, R.id.tv_performance_information));
        assertEquals("学校公告", text(page, R.id.tv_historical_announcement));
        page.findViewById(R.id.ll_performance_information).performClick();
        assertEquals(AchievementSeeActivity.class.getName(), started(host));
        page.findViewById(R.id.ll_check_the_timetable).performClick();
        assertEquals(OneWeekActivity.class.getName(), started(host));
    }

    @Test
    public void aDeviceLoginKeepsTheTilesShutAndFetchesNoBanners() {
        // The device-login mode is set both in preferences and in the static field; the finally
        // block puts the static field back because it outlives the test.
        app.getSharedPreferences("SharedPreferences", 0).edit().putBoolean("isIMEI", true).commit();
        MainActivity.isIMEI = true;
        try {
            View page = schoolCentre();
            ShadowToast.reset();
            page.findViewById(R.id.ll_historical_announcement).performClick();
            assertTrue(ShadowToast.showedToast("以家长账号登录才能进行这个页面的操作"));
            assertNull(started(host));
            // Waiting for the mk 32 request first means the page has sent its requests, so the
            // missing mk 20 banner request is a real absence and not just a request still to come.
            waitFor(() -> school.lastRequest("32") != null);
            assertNull(school.lastRequest("20"));
        } finally {
            MainActivity.isIMEI = false;
        }
    }

    @Test
    public void pollFlagsLightTheTilesUntilTheScreenIsSeen() {
        // Two pending records for this account, with mk values 201 and 206, are what the poll is
        // expected to pick up.
        school.server.store.add("pending", SchoolStore.record("zh", "13800000001", "mk", "201"));
        school.server.store.add("pending", SchoolStore.record("zh", "13800000001", "mk", "206"));
        View page = schoolCentre();
        // Before any poll the historical-announcement tile shows its plain icon.
        assertEquals(R.drawable.qmcj, imageOf(page, R.id.iv_historical_announcement));
        // One start command runs the poll. Afterwards the attendance, historical-announcement and
        // comment tiles must show their message icons, while the announcement tile keeps its plain
        // one.
        Robolectric.buildService(NewMessageFlags.class).create().startCommand(0, 1);
        waitFor(() -> imageOf(page, R.id.iv_school_attendance) == R.drawable.shuttle_message);
        assertEquals(R.drawable.qmcj_message, imageOf(page, R.id.iv_historical_announcement));
        assertEquals(R.drawable.red_flower_message, imageOf(page, R.id.iv_teacher_comments));
        assertEquals(R.drawable.kqs, imageOf(page, R.id.iv_announcement));

        // Heartbeat is switched off before the notice screen opens; flag 5 is then expected to be
        // false once that screen has loaded.
        NewMessageFlags.Heartbeat = false;
        loaded(open(NoticeSeeActivity.class), R.id.expan_comment_see, 2);
        assertEquals(false, NewMessageFlags.isNewMessage[5]);
    }

    @Test
    public void anAccountWithoutChildrenStillOpensTheSchoolCentre() {
        // Empty names and ids leave the account with no child, so every child id sent is the empty
        // string.
        children("", "");
        View page = schoolCentre();
        // both the school centre and the communication page ask for the banners with an empty child id
        waitFor(() -> school.server.received.stream().filter(r -> "20".equals(r.get("mk"))).count() >= 2);
        assertEquals("", school.lastRequest("20").get("xsid"));
        waitFor(() -> "阳光实验小学".equals(text(page, R.id.btn_school_name)));
        open(NoticeSeeActivity.class);
        assertTrue(ShadowToast.showedToast("您没有绑定孩子"));
        // With no child bound, the notice screen shows its toast and sends no s12 request at all.
        assertNull(school.lastRequest("s12"));
    }

    @Test
    public void noticesShowByWeekdayWithDetailAndPhotosAndLaterOnlyNewOnes() {
        NoticeSeeActivity notices = open(NoticeSeeActivity.class);
        ExpandableListView list = loaded(notices, R.id.expan_comment_see, 2);
        // The first load sends no time, so the server returns every notice; the two groups come
        // from the seeded data.
        assertNull(school.lastRequest("s12").get("time"));
        assertEquals("1001", school.lastRequest("s12").get("xsid"));

        // The weekday tabs decide which day group is expanded; shownRows then returns only that
        // day's rows.
        notices.findViewById(R.id.tv_wed).performClick();
        List<View> rows = shownRows(list);
        assertEquals(1, rows.size());
        View row = rows.get(0);
        assertEquals("家长会 周五下午召开家长会 李老师 2026-12-09 16:00:00", text(row, R.id.tv_title) + " "
                + text(row, R.id.tv_jianjie) + " " + text(row, R.id.tv_name) + " " + text(row, R.id.tv_time));
        // A notice whose pic field means no picture hides its image view.
        assertEquals(View.GONE, row.findViewById(R.id.iv_pic).getVisibility());
        // The flat position passed counts the list's header views first; the click opens a dialog
        // whose tv_content holds the notice's full text.
        list.performItemClick(row, list.getHeaderViewsCount() + 1, 0);
        idle();
        assertEquals("请家长准时到校。", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());

        notices.findViewById(R.id.tv_mon).performClick();
        row = shownRows(list).get(0);
        assertEquals("运动会通知", text(row, R.id.tv_title));
        // Clicking a notice picture starts NoticePhotoActivity with the picture's full server URL
        // in the pic extra.
        row.findViewById(R.id.iv_pic).performClick();
        Intent photo = shadowOf(notices).getNextStartedActivity();
        assertEquals(NoticePhotoActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals(school.server.fileUrl("notice1.png"), photo.getStringExtra("pic"));

        // A newer notice is added after the first load, so the next open must ask only for notices
        // after the newest one it already has.
        school.server.store.add("notice", SchoolStore.record("xsid", "1001", "bt", "开放日", "nrjj", "周四开放日",
                "nr", "欢迎参观。", "fbsj", "2026-12-10 09:00:00", "pic", "无", "CreateUserId", "2001", "CreateUserName", "李老师"));
        NoticeSeeActivity again = open(NoticeSeeActivity.class);
        loaded(again, R.id.expan_comment_see, 3);
        // The time sent is the newest notice's time with a ".0" fraction added; two kept groups
        // plus the new day make three.
        assertEquals("2026-12-09 16:00:00.0", school.lastRequest("s12").get("time"));
        again.findViewById(R.id.tv_thu).performClick();
        assertEquals("开放日", text(shownRows(again.findViewById(R.id.expan_comment_see)).get(0), R.id.tv_title));

        NoticeSeeActivity last = open(NoticeSeeActivity.class);
        // A third open finds nothing newer than its stored time and shows the no-new-notices
        // toast.
        waitForToast("无新公告");
        // Deleting and confirming empties the list; the next open then sends no time and reloads
        // all three groups from the server.
        last.findViewById(R.id.iv_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, ((ExpandableListView) last.findViewById(R.id.expan_comment_see)).getExpandableListAdapter().getGroupCount());
        loaded(open(NoticeSeeActivity.class), R.id.expan_comment_see, 3);
        assertNull(school.lastRequest("s12").get("time"));
    }

    @Test
    public void oldNoticeScreenReadsTheEscapedListAnswer() {
        Ggck1Activity notices = open(Ggck1Activity.class);
        ExpandableListView list = notices.findViewById(R.id.ListView01);
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2);
        // The old screen sends list request id 12, with rd set to the child id and gx set to 0 for
        // the first page.
        Map<String, String> request = lastListRequest("12");
        assertEquals("1001", request.get("rd"));
        assertEquals("0", request.get("gx"));
        View row = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        assertEquals("标题：家长会", text(row, android.R.id.text1));
        assertEquals("内容：请家长准时到校。", text(row, android.R.id.text2));
    }

    @Test
    public void commentsShowTheFlowersOfEachSubject() {
        CommentSeeActivity comments = open(CommentSeeActivity.class);
        ExpandableListView list = loaded(comments, R.id.expan_comment_see, 1);
        Map<String, String> request = school.lastRequest("2");
        assertEquals("1001 2026-2027 1", request.get("xsid") + " " + request.get("xn") + " " + request.get("xq"));
        comments.findViewById(R.id.tv_tue).performClick();
        List<View> rows = shownRows(list);
        assertEquals(2, rows.size());
        for (View row : rows) {
            // The child count of fl_frame is the number of flowers shown. Row order inside a day
            // is not fixed, so each row may match either expected subject.
            int flowers = ((LinearLayout) row.findViewById(R.id.fl_frame)).getChildCount();
            String shown = text(row, R.id.tv_title) + " " + text(row, R.id.tv_neirong) + " " + flowers;
            assertTrue(shown, shown.equals("数学 计算仔细 2") || shown.equals("语文 朗读认真 3"));
        }
        // Opening the comment screen clears the comment tile's flag at index 1.
        assertEquals(false, NewMessageFlags.isNewMessage[1]);

        open(CommentSeeActivity.class);
        waitForToast("无新信息");
        // The second open sends the newest comment's time with a ".0" fraction added, gets nothing
        // back and shows the no-new-information toast.
        assertEquals("2026-12-08 15:00:00.0", school.lastRequest("2").get("time"));
    }

    @Test
    public void oldCommentScreenReadsTheListAnswer() {
        Dpck1Activity comments = open(Dpck1Activity.class);
        ExpandableListView list = comments.findViewById(R.id.listView1);
        waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals("1001", lastListRequest("2").get("rd"));
        View row = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        assertEquals("科目：数学\t\n内容：计算仔细", text(row, android.R.id.text1));
        assertEquals("时间：2026-12-08 15:00:00", text(row, android.R.id.text2));
    }

    @Test
    public void oldCommentScreenGroupsASlashedTimeUnderItsOwnDay() {
        // The seeds are one slash-dated comment, seven comments with dash times on one day, and
        // one older slash-dated comment; together with the seeded data they run past a single
        // page.
        school.server.store.add("comment", SchoolStore.record("xsid", "1001", "kcmc", "英语", "pingjia", "1",
                "nr", "书写工整", "sj", "2026/12/09 09:00:00"));
        for (int i = 0; i < 7; i++) {
            school.server.store.add("comment", SchoolStore.record("xsid", "1001", "kcmc", "体育", "pingjia", "1",
                    "nr", "积极", "sj", "2026-12-07 1" + i + ":00:00"));
        }
        school.server.store.add("comment", SchoolStore.record("xsid", "1001", "kcmc", "美术", "pingjia", "1",
                "nr", "用色大胆", "sj", "2025/12/01 09:00:00"));
        ExpandableListView list = open(Dpck1Activity.class).findViewById(R.id.listView1);
        // After the first page there are three day groups: the first holds one record and the
        // second holds two.
        waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 3);
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(1));
        // the next page brings the last slashed time, which the merge files under its own day
        scrollToTheEnd(list);
        waitAsTimePasses(() -> list.getExpandableListAdapter().getGroupCount() == 4);
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(3));
    }

    @Test
    public void oldCommentScreenSaysWhenTheNextPageFailsAndPagesOnLater() throws Exception {
        ExpandableListView list = open(Dpck1Activity.class).findViewById(R.id.listView1);
        waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 1);
        // The helper runs a next-page request that fails with the no-new-comments toast and then
        // pages on; the last list request must carry gx 1, the paging value.
        pageOnAfterAFailure(list, "无新点评");
        assertEquals("1", lastListRequest("2").get("gx"));
    }

    /**
     * Joins name, student number, day and the labelled hour into one string, so a whole row is
     * compared at once.
     */
    private static String attendanceRow(View row) {
        return text(row, R.id.tv_name) + " " + text(row, R.id.tv_student_number) + " " + text(row, R.id.tv_time)
                + " " + text(row, R.id.tv_hour);
    }

    @Test
    public void attendanceFiltersGateBusAndDormitoryAndFollowsTheChild() {
        AttendanceSeeActivity attendance = open(AttendanceSeeActivity.class);
        ExpandableListView list = loaded(attendance, R.id.expan_comment_see, 1);
        assertEquals("1001", school.lastRequest("8").get("xsid"));
        attendance.findViewById(R.id.tv_tue).performClick();
        List<String> shown = new ArrayList<>();
        for (View row : shownRows(list)) {
            shown.add(attendanceRow(row));
        }
        // Tuesday's gate records are listed newest first, so the leave time comes before the entry
        // time.
        assertEquals("[李明 学号：20260101 2026-12-08 离校时间: 16:30:00, 李明 学号：20260101 2026-12-08 进校时间: 07:55:10]",
                shown.toString());

        // The school-car filter keeps one boarding record, and the dormitory filter leaves no
        // groups for this child.
        attendance.findViewById(R.id.tv_school_car).performClick();
        List<View> rows = shownRows(list);
        assertEquals(1, rows.size());
        assertEquals("李明 学号：20260101 2026-12-08 上车时间: 07:20:00", attendanceRow(rows.get(0)));
        attendance.findViewById(R.id.tv_school_home).performClick();
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());

        // A dormitory record for the second child is added before the spinner switches to that
        // child; the reload must send xsid 1002 and label the time as an entry.
        school.server.store.add("attendance", SchoolStore.record("xsid", "1002", "xh", "20260102", "lx", "100",
                "sj", "2026-12-09 21:00:00", "recordfrom", "宿舍", "pic", "无"));
        ((Spinner) attendance.findViewById(R.id.spinner_user)).setSelection(1);
        loaded(attendance, R.id.expan_comment_see, 1);
        assertEquals("1002", school.lastRequest("8").get("xsid"));
        attendance.findViewById(R.id.tv_wed).performClick();
        assertEquals("李华 学号：20260102 2026-12-09 进入时间: 21:00:00", attendanceRow(shownRows(list).get(0)));
    }

    @Test
    public void anOldestAttendanceRecordWithOnlyADayLeavesTheOtherDaysShown() {
        // the oldest record carries a day without a time; the days before it still get their rows
        school.server.store.add("attendance", SchoolStore.record("xsid", "1001", "xh", "20260101", "lx", "100",
                "sj", "2026-12-07", "recordfrom", "校门", "pic", "无"));
        AttendanceSeeActivity attendance = open(AttendanceSeeActivity.class);
        ExpandableListView list = loaded(attendance, R.id.expan_comment_see, 1);
        attendance.findViewById(R.id.tv_tue).performClick();
        List<View> rows = shownRows(list);
        assertEquals(2, rows.size());
        assertEquals("李明 学号：20260101 2026-12-08 离校时间: 16:30:00", attendanceRow(rows.get(0)));
    }

    @Test
    public void screensTellWhenTheServerIsDown() {
        // With the server stopped, the notice and attendance screens each show the network-error
        // toast, and the results screen shows it too while keeping its list empty.
        school.stop();
        open(NoticeSeeActivity.class);
        waitForToast("网络有问题，请稍后重试");
        ShadowToast.reset();
        open(AttendanceSeeActivity.class);
        waitForToast("网络有问题，请稍后重试");
        ShadowToast.reset();
        ListView results = open(AchievementSeeActivity.class).findViewById(R.id.lv_achievement);
        waitForToast("网络有问题，请稍后重试");
        assertEquals(0, results.getAdapter().getCount());
    }
}
