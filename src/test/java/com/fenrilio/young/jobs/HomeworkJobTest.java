/*
 * Robolectric tests open the homework screens against the local school server that
 * SchoolServerRule provides, then check both the requests it receives and what the screens render.
 * Before each test the preferences are seeded with two children, so every screen starts on the
 * first child. Tests wait with waitFor until the background loading shows up in adapters or views,
 * then read the recorded requests by their "mk" or "id" field. The private helpers find views by
 * exact text, climb to RecyclerView rows, join day titles and count requests.
 */
package com.fenrilio.young.jobs;

import static com.fenrilio.young.jobs.JobScreens.pageOnAfterAFailure;
import static com.fenrilio.young.jobs.JobScreens.texts;
import static com.fenrilio.young.jobs.SchoolServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.fenrilio.new_young.homework.HomeworkActivity;
import com.fenrilio.new_young.homework.WeekPageAdapter;
import com.fenrilio.young.R;
import com.fenrilio.young.activity.LookTaskPhotoActivity;
import com.fenrilio.young.activity.TaskSeeActivity;
import com.fenrilio.young.activity.Zyck1Activity;
import com.fenrilio.young.model.SchoolDataInfo;
import com.fenrilio.young.model.TaskInfo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeworkJobTest {
    /**
     * Each test gets the rule's server, reads its received requests, swaps a handler in one case
     * and stops it in another.
     */
    @Rule
    public SchoolServerRule school = new SchoolServerRule();
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * The names and ids pair by position, so 李明 goes with 1001 and 李华 with 1002; commit() writes
     * synchronously, so the values are in place before any activity is built.
     */
    @Before
    public void loggedIn() {
        // what the login writes for the seed account's two children
        ctx.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE).edit()
                .putString("ChildrenUserName", "李明,李华").putString("UserID", "1001,1002")
                .putString("SchoolYear", "2026-2027").putString("Semester", "1").commit();
    }

    /**
     * Depth-first search that returns the first TextView whose whole text equals the string, or
     * null when none does.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list row that holds the view. */
    private static View row(View view) {
        // Precondition: the view sits under a RecyclerView; the loop stops at the child directly
        // under it, which is the row the tests click.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * Each title is followed by '|', so an empty day gives "" and a day with two items gives
     * "a|b|".
     */
    private static String titles(List<SchoolDataInfo> day) {
        StringBuilder all = new StringBuilder();
        for (SchoolDataInfo info : day) {
            all.append(info.getTitle()).append('|');
        }
        return all.toString();
    }

    /**
     * Counts requests whose "mk" field matches; a request without that field reads as null and is
     * not counted.
     */
    private int requests(String mk) {
        int n = 0;
        for (Map<String, String> r : school.server.received.toArray(new Map[0])) {
            n += mk.equals(r.get("mk")) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void homeworkShowsWeekdayPagesDetailPhotoAndSwitchesStudent() {
        // Xxzx's 大事小事 tile starts the screen with a plain Intent
        HomeworkActivity activity = Robolectric.buildActivity(HomeworkActivity.class,
                new Intent(ctx, HomeworkActivity.class)).setup().get();
        ViewPager2 pager = activity.findViewById(R.id.view_pager);
        WeekPageAdapter weeks = (WeekPageAdapter) pager.getAdapter();
        waitFor(() -> weeks.getData().size() == 7);
        Map<String, String> request = school.lastRequest("00401");
        assertEquals("1001|1|0|null", request.get("xsid") + "|" + request.get("n") + "|" + request.get("gx") + "|" + request.get("time"));
        assertEquals("李明", ((TextView) activity.findViewById(R.id.tv_student_name)).getText().toString());
        assertEquals("背诵古诗|口算练习|", titles(weeks.getData().get(0)));
        assertEquals("单词抄写|", titles(weeks.getData().get(2)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_layout).getVisibility());

        // Jumping without animation and then idling the main looper lets the first page bind its
        // rows before their text is read.
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(pager), texts(pager).contains("背诵古诗|背诵《静夜思》并默写一遍|语文|2026-03-02 16:30:00.0|"));
        // The click goes to the row, reached by climbing from its title, and the dialog it opens
        // shows the homework content as its message.
        row(find(pager, "口算练习")).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("完成练习册第12页", ((TextView) detail.findViewById(android.R.id.message)).getText().toString());
        detail.dismiss();

        // Only the row of 背诵古诗 is used here; its photo click must start the viewer with that
        // homework's file URL.
        View photo = row(find(pager, "背诵古诗")).findViewById(R.id.iv_photo);
        photo.performClick();
        Intent look = shadowOf(activity).getNextStartedActivity();
        assertEquals(LookTaskPhotoActivity.class.getName(), look.getComponent().getClassName());
        assertEquals(school.server.fileUrl("homework1.png"), look.getStringExtra("url"));
        // The viewer is built from the Intent that was just started, so it loads the same URL.
        LookTaskPhotoActivity viewer = Robolectric.buildActivity(LookTaskPhotoActivity.class, look).setup().get();
        ViewPager photos = viewer.findViewById(R.id.viewpager);
        // Picasso hands its results to the main thread in 200 ms batches: the wait moves the clock on
        waitFor(() -> {
            // Each poll moves the clock 250 ms, and it succeeds once the first page holds a bitmap
            // 40 pixels wide.
            shadowOf(Looper.getMainLooper()).idleFor(250, TimeUnit.MILLISECONDS);
            ImageView shown = (ImageView) photos.getChildAt(0);
            return shown.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 40;
        });

        activity.findViewById(R.id.tv_student_name).performClick();
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 in the chooser list picks the second child, 李华.
        choose.getListView().performItemClick(null, 1, 1);
        // The old week also has seven days, so the size alone would match before the reload; the
        // request for 1002 and the new title on day 1 prove the data was replaced.
        waitFor(() -> "1002".equals(school.lastRequest("00401").get("xsid")) && weeks.getData().size() == 7 && titles(weeks.getData().get(1)).equals("画一幅春天|"));
        assertEquals("李华", ((TextView) activity.findViewById(R.id.tv_student_name)).getText().toString());
        assertEquals("", titles(weeks.getData().get(0)));
    }

    @Test
    public void homeworkTellsANetworkErrorFromAnUnreadableAnswer() {
        // The 00401 answer becomes a body the screen can't parse, which must bring up the
        // parse-error text and hide the tabs.
        school.server.handlers.put("00401", r -> "作业");
        HomeworkActivity unreadable = Robolectric.buildActivity(HomeworkActivity.class,
                new Intent(ctx, HomeworkActivity.class)).setup().get();
        waitFor(() -> texts(unreadable.findViewById(R.id.view_pager)).contains("数据解析错误，请稍后重试！"));
        assertEquals(View.INVISIBLE, unreadable.findViewById(R.id.tab_layout).getVisibility());

        // With the server stopped, the request fails at the network level and must give the other
        // message.
        school.stop();
        HomeworkActivity offline = Robolectric.buildActivity(HomeworkActivity.class,
                new Intent(ctx, HomeworkActivity.class)).setup().get();
        waitFor(() -> texts(offline.findViewById(R.id.view_pager)).contains("网络请求错误，请稍后重试！"));
    }

    @Test
    public void taskSeeStoresTheHomeworkAndAsksOnlyForNewerOnes() {
        TaskSeeActivity activity = Robolectric.buildActivity(TaskSeeActivity.class).setup().get();
        ExpandableListView list = activity.findViewById(R.id.expan_comment_see);
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2);
        // A first visit with nothing stored sends no time.
        assertNull(school.lastRequest("00401").get("time"));
        ExpandableListAdapter days = list.getExpandableListAdapter();
        String shown = "";
        for (int g = 0; g < 2; g++) {
            for (int c = 0; c < days.getChildrenCount(g); c++) {
                shown += ((SchoolDataInfo) days.getChild(g, c)).getTitle() + "|";
            }
        }
        assertTrue(shown, shown.contains("背诵古诗|") && shown.contains("口算练习|") && shown.contains("单词抄写|"));

        // The order of the two day groups is not fixed here, so the Monday group is found by date:
        // if group 0's first item is dated 2026-03-02, Monday is 0, otherwise 1.
        int monday = ((SchoolDataInfo) days.getChild(0, 0)).getDate().startsWith("2026-03-02") ? 0 : 1;
        for (int c = 0; c < days.getChildrenCount(monday); c++) {
            // With a null convertView the adapter builds a fresh row, and its photo view is
            // checked on the spot.
            View row = days.getChildView(monday, c, false, null, list);
            ImageView photo = row.findViewById(R.id.iv_task_photo);
            if (((TextView) row.findViewById(R.id.tv_title1)).getText().toString().equals("背诵古诗")) {
                photo.performClick();
                assertEquals(school.server.fileUrl("homework1.png"), shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
            } else {
                assertEquals(View.GONE, photo.getVisibility());
            }
        }

        // the next visit sends the newest stored time and gets nothing new
        int before = requests("00401");
        Robolectric.buildActivity(TaskSeeActivity.class).setup();
        // Exactly one more 00401 request marks the second visit's load; the time it sends shows
        // the first visit's homework was stored.
        waitFor(() -> requests("00401") == before + 1);
        assertEquals("2026-03-04 16:00:00.0", school.lastRequest("00401").get("time"));
    }

    @Test
    public void oldHomeworkScreenGroupsThePageByDay() {
        Zyck1Activity activity = Robolectric.buildActivity(Zyck1Activity.class).setup().get();
        ExpandableListView list = activity.findViewById(R.id.ListView01);
        waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 2);
        Map<String, String> request = null;
        for (Map<String, String> r : school.server.received.toArray(new Map[0])) {
            // Each match replaces the previous one, so the request kept is the last one with id 4.
            request = "4".equals(r.get("id")) ? r : request;
        }
        assertEquals("1001|李明|0", request.get("rd") + "|" + request.get("xm") + "|" + request.get("gx"));
        ExpandableListAdapter days = list.getExpandableListAdapter();
        // Group 0 holds 2026-03-04, and group 1 holds the two items of the other day.
        assertTrue(days.getGroup(0).toString().contains("2026-03-04"));
        assertEquals("科目：英语", ((TaskInfo) days.getChild(0, 0)).getZybt());
        assertEquals(2, days.getChildrenCount(1));
        assertEquals("标题：口算练习", ((TaskInfo) days.getChild(1, 0)).getZynr());
        assertFalse(activity.findViewById(R.id.ii).isShown());
    }

    @Test
    public void oldHomeworkScreenSaysWhenTheNextPageFailsAndPagesOnLater() throws Exception {
        Zyck1Activity activity = Robolectric.buildActivity(Zyck1Activity.class).setup().get();
        ExpandableListView list = activity.findViewById(R.id.ListView01);
        waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 2);
        // The list's end is scrolled once with the server unreachable, which must toast 连接失败, and
        // again with it back, which must toast 无新作业.
        pageOnAfterAFailure(list, "无新作业");
        // Two groups afterwards show that neither the failed page nor the empty page changed the
        // list.
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
    }
}
