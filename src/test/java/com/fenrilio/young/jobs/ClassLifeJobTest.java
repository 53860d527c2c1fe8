/*
 * Drives the class-life screens of the app (recipes, week activities, timetable, growth circle,
 * school style, class feed, class posts, parent-child videos and training comments) against the
 * school server rule, then checks both what each screen shows and what the server received. Every
 * test starts logged in with two children, so requests default to the first child's id until a
 * spinner picks the second. The private helpers open a screen and block until its list holds an
 * expected number of rows, and `row` turns one list position into a single string of visible texts
 * so one assertion can check several fields. Static picture state is cleared after each test.
 */
package com.fenrilio.young.jobs;

import static com.fenrilio.young.jobs.JobScreens.account;
import static com.fenrilio.young.jobs.JobScreens.children;
import static com.fenrilio.young.jobs.JobScreens.click;
import static com.fenrilio.young.jobs.JobScreens.idle;
import static com.fenrilio.young.jobs.JobScreens.next;
import static com.fenrilio.young.jobs.JobScreens.open;
import static com.fenrilio.young.jobs.JobScreens.text;
import static com.fenrilio.young.jobs.JobScreens.waitForToast;
import static com.fenrilio.young.jobs.SchoolServerRule.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.fenrilio.young.R;
import com.fenrilio.young.activity.AllRecipsActivity;
import com.fenrilio.young.activity.AppManager;
import com.fenrilio.young.activity.BigPhotoActivity;
import com.fenrilio.young.activity.ClassDynamics;
import com.fenrilio.young.activity.ClassReleaseActivity;
import com.fenrilio.young.activity.CommtentActivity;
import com.fenrilio.young.activity.DynamicDetailActivity;
import com.fenrilio.young.activity.GrowthRingActivity;
import com.fenrilio.young.activity.GrowthRingDetailedActivity;
import com.fenrilio.young.activity.ImageMagnificationActivity;
import com.fenrilio.young.activity.MainActivity;
import com.fenrilio.young.activity.NewOneWeekActivity;
import com.fenrilio.young.activity.OneWeekActivity;
import com.fenrilio.young.activity.ParentChildCenterActivity;
import com.fenrilio.young.activity.RecipesActivity;
import com.fenrilio.young.activity.RecipesNewActivity;
import com.fenrilio.young.activity.SchoolStyleActivity;
import com.fenrilio.young.photo.SimpleActivity;
import com.jph.takephoto.app.TakePhotoActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.SchoolStore;

@RunWith(RobolectricTestRunner.class)
public class ClassLifeJobTest {
    /**
     * Gives each test its own server. `lastRequest(code)` returns the parameters of the newest
     * request with that code, or null when none arrived, which lets tests assert that a request
     * never went out. `stop()` takes the server down so the offline paths can be checked.
     */
    @Rule
    public SchoolServerRule school = new SchoolServerRule();
    private Application app;

    @Before
    public void loggedIn() {
        app = RuntimeEnvironment.getApplication();
        // The account must be set before any screen opens, because the screens read it when they
        // build their first request.
        account("13800000001");
        // The names and ids pair up by position, so child index 0 is id 1001 and index 1 is id
        // 1002; the tests' `xsid` and spinner assertions depend on this order.
        children("李明,李华", "1001,1002");
    }

    /** Butterknife takes one click per main-looper turn; a turn lost at the end of a test would block all later clicks. */
    @Before
    public void clicksEnabled() {
        ReflectionHelpers.setStaticField(butterknife.internal.DebouncingOnClickListener.class, "enabled", true);
    }

    @After
    public void noDeviceFiles() {
        // `deviceFiles` is static, so a picture queued by one test would otherwise be handed to
        // the photo picker in the next.
        TakePhotoActivity.deviceFiles.clear();
    }

    /**
     * Builds a fresh row view each call by passing a null convertView, then joins the texts of the
     * given view ids with single spaces. For example, ids for name, content and count give "name
     * content count". Because the separator is skipped only while the builder is empty, an empty
     * first text makes the second text follow with no leading space.
     */
    private static String row(ListView list, int position, int... ids) {
        View view = list.getAdapter().getView(position, null, list);
        StringBuilder text = new StringBuilder();
        for (int id : ids) {
            text.append(text.length() == 0 ? "" : " ").append(text(view, id));
        }
        return text.toString();
    }

    /** Waits until the list shows this many rows (its footer aside). */
    private static ListView rows(Activity activity, int id, int count) {
        ListView list = activity.findViewById(id);
        // The adapter is null until the screen's data arrives, so it is checked first. A
        // ListView's adapter count includes footers, so they are subtracted before the comparison.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == count);
        return list;
    }

    private RecipesNewActivity openRecipes() {
        // The request count is captured before opening, so a second or third open waits for its
        // own request rather than an earlier one.
        int before = school.server.received.size();
        RecipesNewActivity activity = open(RecipesNewActivity.class);
        // Both conditions are needed: the request must have arrived and the loading hint must be
        // gone, which means the response has been applied to the list.
        waitFor(() -> school.server.received.size() > before
                && activity.findViewById(R.id.ll_loading_hints).getVisibility() == View.GONE);
        return activity;
    }

    private static ListView mondayLunch(RecipesNewActivity activity) {
        // Selects Monday, then spinner position 1. The `idle()` afterwards lets the spinner's
        // selection callback run on the main looper before the list is read.
        click(activity, R.id.iv_mon);
        ((Spinner) activity.findViewById(R.id.spinner_can)).setSelection(1);
        idle();
        return activity.findViewById(R.id.listview);
    }

    @Test
    public void recipesShowTheChosenMealEnlargeItsPhotoAndListTheWeek() throws Exception {
        RecipesNewActivity activity = openRecipes();
        // The first fetch goes out for the default child and carries no `day`, so it asks for the
        // whole set of recipes.
        assertEquals("1001", school.lastRequest("16101").get("xsid"));
        assertNull(school.lastRequest("16101").get("day"));
        ListView list = mondayLunch(activity);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("番茄炒蛋", row(list, 0, R.id.tv_food_name));

        // Clicking the dish downloads its photo to a local file and passes that file's path in the
        // `file` extra. The byte comparison below proves it is the server's food.png.
        list.performItemClick(null, 0, 0);
        Intent photo = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageMagnificationActivity.class.getName(), photo.getComponent().getClassName());
        assertArrayEquals(Files.readAllBytes(new File(school.server.filesDir, "food.png").toPath()),
                Files.readAllBytes(new File(photo.getStringExtra("file")).toPath()));
        ImageMagnificationActivity enlarged = open(ImageMagnificationActivity.class, photo);
        // Tapping the enlarged image closes that screen.
        click(enlarged, R.id.imageView);
        assertTrue(enlarged.isFinishing());

        click(activity, R.id.tv_all_recips);
        AllRecipsActivity all = next(activity, AllRecipsActivity.class);
        // The week list is built from all recipes, and each row's text starts with the weekday and
        // meal before the dish name.
        ListView week = rows(all, R.id.listview, 4);
        assertEquals("星期一 早餐：小米粥", row(week, 0, R.id.tv_food_name));
        assertEquals("星期日 午餐：红烧鱼", row(week, 3, R.id.tv_food_name));
    }

    @Test
    public void recipesFetchOnlyWhatChangedSinceTheLastSyncAndSayWhenOffline() {
        openRecipes();
        // The second open sends a `day` value taken from the first sync. With nothing newer on the
        // server, the screen reports that there is no new recipe.
        openRecipes();
        assertNotNull(school.lastRequest("16101").get("day"));
        assertTrue(ShadowToast.showedToast("无新食谱"));
        // The `changed` value lies later than any earlier sync, so the next incremental fetch
        // returns this record. The test expects it in the Monday-lunch list after the dish already
        // there.
        school.server.store.add("recipe", SchoolStore.record("FoodTime", "A2", "FoodName", "炒青菜", "pic", "无",
                "changed", "2999-01-01 00:00:00"));
        ListView list = mondayLunch(openRecipes());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("炒青菜", row(list, 1, R.id.tv_food_name));
        // After the server stops, opening the screen only produces the connection-failure toast,
        // which `waitFor` polls for because the request fails asynchronously.
        school.stop();
        open(RecipesNewActivity.class);
        waitFor(() -> ShadowToast.showedToast("连接失败，请重试"));
    }

    @Test
    public void oldRecipesScreenShowsSundaysMealsAndTheDownloadedPhotos() {
        RecipesActivity activity = open(RecipesActivity.class);
        ListView list = activity.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("1001", school.lastRequest("22").get("xsid"));
        ((Spinner) activity.findViewById(R.id.spinner_week)).setSelection(6);
        idle();
        click(activity, R.id.tv_lunch);
        assertEquals(1, list.getAdapter().getCount());
        // Each row joins the dish name and its side dish with a space.
        assertEquals("红烧鱼 配米饭", row(list, 0, R.id.tv_food_name, R.id.tv_food_mixed));
        ((Spinner) activity.findViewById(R.id.spinner_week)).setSelection(0);
        idle();
        assertEquals("小米粥 配鸡蛋", row(list, 0, R.id.tv_food_name, R.id.tv_food_mixed));
        // Opening this screen also saves food photos under `AppManager.path`. A non-empty file
        // proves the first one was downloaded.
        assertTrue(new File(AppManager.path, "FoodIcon/Recipes0.png").length() > 0);
    }

    @Test
    public void bannerLinkOpensTheSchoolsPage() {
        SchoolStyleActivity activity = open(SchoolStyleActivity.class, new Intent(app, SchoolStyleActivity.class)
                .putExtra("BannerURL", "127.0.0.1/school"));
        assertEquals("http://127.0.0.1/school",
                shadowOf((WebView) activity.findViewById(R.id.web_school_style)).getLastLoadedUrl());
    }

    @Test
    public void weekActivitiesOfTheChildsClassShowByDayInTimeOrder() {
        NewOneWeekActivity activity = open(NewOneWeekActivity.class);
        waitFor(() -> ((ListView) activity.findViewById(R.id.listview)).getAdapter() != null);
        // The first request is for the default child. Tapping Monday then shows that day's two
        // activities, ordered by time.
        assertEquals("1001", school.lastRequest("104").get("xsid"));
        click(activity, R.id.iv_mon);
        ListView list = rows(activity, R.id.listview, 2);
        assertEquals("08:30 晨间律动 李老师", row(list, 0, R.id.tv_time, R.id.tv_act, R.id.tv_name));
        assertEquals("09:30 户外游戏 张老师", row(list, 1, R.id.tv_time, R.id.tv_act, R.id.tv_name));
        click(activity, R.id.iv_tue);
        // A day with no activities empties the list and shows the no-data image instead.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_nodata).getVisibility());

        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(1);
        waitForToast("还没有发布新的活动");
        // Picking the second child in the spinner sends a new request with that child's id; the
        // server has nothing for that child, so a toast says so.
        assertEquals("1002", school.lastRequest("104").get("xsid"));
    }

    @Test
    public void middleSchoolTimetableAsksForTheChosenWeekday() {
        OneWeekActivity activity = open(OneWeekActivity.class);
        waitFor(() -> school.lastRequest("103") != null);
        click(activity, R.id.iv_mon);
        ListView list = rows(activity, R.id.listview, 2);
        // Monday is sent as `week` = 1.
        assertEquals("1", school.lastRequest("103").get("week"));
        assertEquals("08:00 语文 201教室", row(list, 0, R.id.tv_time, R.id.tv_act, R.id.tv_name));
        // After the server stops, tapping another day makes a request that fails and shows the
        // network toast.
        school.stop();
        click(activity, R.id.iv_tue);
        waitForToast("网络有问题，请稍后重试");
    }

    private GrowthRingActivity openGrowthRing(String choice, int posts) {
        // The `choice` extra decides which feed the screen loads. Growth-circle posts go through
        // request 26, and school-style posts through request 02101.
        GrowthRingActivity activity = open(GrowthRingActivity.class,
                new Intent(app, GrowthRingActivity.class).putExtra("choice", choice));
        rows(activity, R.id.lv_growth_ring, posts);
        return activity;
    }

    @Test
    public void growthCircleListsTheClassPostsNewestFirstAndOpensOne() {
        GrowthRingActivity activity = openGrowthRing("GrowthRing", 2);
        assertEquals("1001", school.lastRequest("26").get("xsid"));
        ListView list = activity.findViewById(R.id.lv_growth_ring);
        assertEquals("新年联欢 李老师", row(list, 0, R.id.tv_title2, R.id.tv_author1));
        assertEquals("种植角 孩子们种下了向日葵", row(list, 1, R.id.tv_title2, R.id.tv_synopsis1));
        // Position 1 is the second post. Its detail screen shows that post's title and author, and
        // its item list holds the post's text and link items.
        list.performItemClick(null, 1, 1);
        GrowthRingDetailedActivity detail = next(activity, GrowthRingDetailedActivity.class);
        assertEquals("种植角 张老师", text(detail, R.id.tv_title) + " " + text(detail, R.id.tv_author));
        ListView items = detail.findViewById(R.id.lv_addedService_listview);
        assertEquals("http://127.0.0.1/growth", row(items, 1, R.id.tv_content));
    }

    @Test
    public void aGrowthCircleLinkWithoutItsSchemeKeepsItsAddress() {
        // Adds a url item with no scheme to post 3, which the test expects to be the first row in
        // the list.
        school.server.store.add("postitem", SchoolStore.record("msid", "3", "Type", "url", "Content", "www.school.example/party"));
        GrowthRingActivity activity = openGrowthRing("GrowthRing", 2);
        ((ListView) activity.findViewById(R.id.lv_growth_ring)).performItemClick(null, 0, 0);
        ListView items = next(activity, GrowthRingDetailedActivity.class).findViewById(R.id.lv_addedService_listview);
        // `row` binds a new view on each call, so the second check confirms that binding the same
        // item again still keeps the address exactly as stored.
        assertEquals("www.school.example/party", row(items, 0, R.id.tv_content));
        assertEquals("www.school.example/party", row(items, 0, R.id.tv_content));
    }

    @Test
    public void schoolStyleShowsTheSchoolsPostsAndKeepsATextItemWhole() {
        GrowthRingActivity activity = openGrowthRing("SchoolStyle", 1);
        assertNotNull(school.lastRequest("02101"));
        ListView list = activity.findViewById(R.id.lv_growth_ring);
        list.performItemClick(null, 0, 0);
        GrowthRingDetailedActivity detail = next(activity, GrowthRingDetailedActivity.class);
        assertEquals("学校风采", text(detail, R.id.tv_activity_title));
        ListView items = detail.findViewById(R.id.lv_addedService_listview);
        // The text item appears as one whole row, and a second binding shows it unchanged.
        assertEquals("全校师生参加了运动会。", row(items, 0, R.id.tv_content));
        assertEquals("全校师生参加了运动会。", row(items, 0, R.id.tv_content));
        school.stop();
        GrowthRingActivity offline = open(GrowthRingActivity.class,
                new Intent(app, GrowthRingActivity.class).putExtra("choice", "SchoolStyle"));
        // With the server stopped, the feed shows the no-message image in place of posts.
        waitFor(() -> offline.findViewById(R.id.iv_no_message).getVisibility() == View.VISIBLE);
    }

    private ClassDynamics openFeed(int posts) {
        ClassDynamics feed = open(ClassDynamics.class);
        rows(feed, R.id.listview, posts);
        return feed;
    }

    @Test
    public void classFeedShowsAPostWhoseCommentsCanBeReadAndAdded() {
        ClassDynamics feed = openFeed(1);
        // The feed's first request asks for page 0.
        assertEquals("0", school.lastRequest("84").get("page"));
        ListView list = feed.findViewById(R.id.listview);
        assertEquals("李明 今天我们去公园放风筝 1条评论", row(list, 0, R.id.tv_name, R.id.tv_content, R.id.tv_num));
        // The comment count on the row is its own click target, and it opens the post's detail
        // with its comments.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_num).performClick();
        DynamicDetailActivity detail = next(feed, DynamicDetailActivity.class);
        ListView comments = rows(detail, R.id.listview, 1);
        assertEquals("王芳: 真棒", row(comments, 0, R.id.name, R.id.content));

        click(detail, R.id.ll_comm);
        // Sending an empty comment is refused with a toast before any request is made, as the next
        // assertion shows.
        click(detail, R.id.btn_send_comment);
        assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(school.lastRequest("84").get("dynamicid"));
        ((EditText) detail.findViewById(R.id.et_comment)).setText("一起去吧");
        click(detail, R.id.btn_send_comment);
        waitForToast("评论成功");
        // After a successful send the count rises from 1 to 2, and the list reloads with the new
        // comment.
        assertEquals("2条评论", text(detail, R.id.tv_num));
        rows(detail, R.id.listview, 2);
        Map<String, String> sent = school.server.store.find("dycomment", "dynaid", "1").get(1);
        // The stored comment is the second for post 1. Its content arrives URL-encoded, as the
        // percent escapes show, and its author is the logged-in first child.
        assertEquals("%E4%B8%80%E8%B5%B7%E5%8E%BB%E5%90%A7 李明", sent.get("content") + " " + sent.get("name"));
    }

    @Test
    public void classFeedStartsAgainFromTheFirstPageForAnotherChild() {
        // Adds ten posts (i = 2 to 11), making eleven together with the seeded one. The day digit
        // is i % 9 + 1, so it stays between 1 and 9: i = 2 gives 3, i = 9 gives 1, and i = 11
        // gives 3.
        for (int i = 2; i <= 11; i++) {
            school.server.store.add("dynamic", SchoolStore.record("dynaid", "" + i, "bj", "二班", "name", "李明",
                    "conts", "p" + i, "pic", "无", "cretime", "2026-01-0" + (i % 9 + 1) + " 10:00:00.0", "headpic", "无"));
        }
        // The first page shows ten of the eleven posts.
        ClassDynamics feed = openFeed(10);
        ListView list = feed.findViewById(R.id.listview);
        // The feed's scroll listener is read from the ListView field so the test can report an
        // idle scroll state at the end of the list itself. Selecting position 10 alone does not
        // deliver that callback.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        list.setSelection(10);
        idle();
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Reaching the end loads page 1, which brings the eleventh post.
        rows(feed, R.id.listview, 11);
        assertEquals("1", school.lastRequest("84").get("page"));
        ((Spinner) feed.findViewById(R.id.spinner_user)).setSelection(1);
        waitForToast("没有更多数据了");
        // Switching to the second child resets paging to page 0 for that child's id. With no posts
        // to return, it shows the no-more-data toast.
        assertEquals("1002 0", school.lastRequest("84").get("xsid") + " " + school.lastRequest("84").get("page"));
    }

    @Test
    public void classPostWithPhotosPutsThemByFtpAndPublishes() throws Exception {
        // The class-post upload goes over FTP, so this test starts the FTP side of the server.
        school.startFtp();
        File picture = new File(app.getFilesDir(), "kite.png");
        Files.write(picture.toPath(), Files.readAllBytes(new File(school.server.filesDir, "food.png").toPath()));
        // Queues the picture so the photo flow returns it. Dialog item 0 leads to
        // `SimpleActivity`, which hands the picture back to a new release screen.
        TakePhotoActivity.deviceFiles.add(picture.getPath());
        ClassDynamics feed = openFeed(1);
        click(feed, R.id.iv_send);
        ClassReleaseActivity release = next(feed, ClassReleaseActivity.class);
        ((EditText) release.findViewById(R.id.edt_text)).setText("放风筝");
        click(release, R.id.iv_add);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        SimpleActivity simple = next(release, SimpleActivity.class);
        // The looper must run so `SimpleActivity` finishes its work and starts the release screen
        // again.
        idle();
        release = next(simple, ClassReleaseActivity.class);
        click(release, R.id.iv_release);
        waitForToast("发布成功");
        Map<String, String> sent = school.lastRequest("84");
        // Request 84 with `opt` 1 publishes for the first child, with the text URL-encoded.
        assertEquals("1 1001 %E6%94%BE%E9%A3%8E%E7%AD%9D", sent.get("opt") + " " + sent.get("studentid") + " " + sent.get("contents"));
        assertTrue(sent.get("pic").endsWith(".jpg"));
        // The uploaded bytes sit in the FTP root under the `D:/allphoto/theclassdynamic/` path
        // joined with the generated `.jpg` name sent in `pic`.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(
                new File(school.server.ftpDir(), "D:/allphoto/theclassdynamic/" + sent.get("pic")).toPath()));
        ClassDynamics after = next(release, ClassDynamics.class);
        ListView list = rows(after, R.id.listview, 2);
        assertEquals("李明 放风筝", row(list, 0, R.id.tv_name, R.id.tv_content));
        // Tapping the first image of the new post starts `BigPhotoActivity`. The `url` and `pic`
        // extras together form an address that serves the same bytes back over HTTP.
        list.getAdapter().getView(0, null, list).findViewById(R.id.img1).performClick();
        Intent big = shadowOf(after).getNextStartedActivity();
        assertEquals(BigPhotoActivity.class.getName(), big.getComponent().getClassName());
        try (InputStream shown = new URL(big.getStringExtra("url") + big.getStringExtra("pic")).openStream()) {
            assertArrayEquals(Files.readAllBytes(picture.toPath()), shown.readAllBytes());
        }
    }

    @Test
    public void classPostNeedsTextAndSaysWhenTheUploadOrThePublishFails() throws Exception {
        ClassReleaseActivity release = open(ClassReleaseActivity.class);
        click(release, R.id.iv_release);
        // With no text, the release is refused before any upload starts.
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        File picture = new File(app.getFilesDir(), "a.png");
        Files.write(picture.toPath(), new byte[] {1, 2, 3});
        TakePhotoActivity.deviceFiles.add(picture.getPath());
        click(release, R.id.iv_add);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        SimpleActivity simple = next(release, SimpleActivity.class);
        idle();
        release = next(simple, ClassReleaseActivity.class);
        ((EditText) release.findViewById(R.id.edt_text)).setText("无法上传");
        // Points the upload host at another loopback address, where the upload fails. The host is
        // set back at once so later steps reach the server. Request 84 must be absent because
        // publishing happens only after a successful upload.
        MainActivity.tcpIP = "127.0.0.2";
        click(release, R.id.iv_release);
        waitForToast("上传失败,请重试");
        MainActivity.tcpIP = "127.0.0.1";
        assertNull(school.lastRequest("84"));

        ClassReleaseActivity unknown = open(ClassReleaseActivity.class);
        // Removing the first child from the server makes publishing fail, even though the text is
        // valid and there is no picture.
        school.server.store.remove("child", school.server.store.first("child", "xsid", "1001"));
        ((EditText) unknown.findViewById(R.id.edt_text)).setText("文字");
        click(unknown, R.id.iv_release);
        waitForToast("发布失败，请重试");
    }

    @Test
    public void parentChildCentrePutsTheVideoByFtpPublishesAndOpensTheFeed() throws Exception {
        school.startFtp();
        File video = new File(app.getFilesDir(), "park.mp4");
        Files.write(video.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        ParentChildCenterActivity centre = open(ParentChildCenterActivity.class,
                new Intent(app, ParentChildCenterActivity.class).putExtra("edittext", "公园")
                        .putExtra("jurisdPosition", 1).putExtra("videoPath", video.getPath()));
        click(centre, R.id.tv_release);
        waitForToast("发布成功");
        Map<String, String> sent = school.lastRequest("84");
        assertEquals("1 1002 park.mp4", sent.get("opt") + " " + sent.get("studentid") + " " + sent.get("pic"));
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(
                new File(school.server.ftpDir(), "D:/allphoto/theclassdynamic/park.mp4").toPath()));
        // After publishing, the screen moves on to the class feed.
        assertEquals(ClassDynamics.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());

        ((EditText) centre.findViewById(R.id.et_content)).setText("");
        // Clearing the text brings back the empty-content refusal.
        click(centre, R.id.tv_release);
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void trainingCommentsListAndAddAndRefuseAnEmptyOne() {
        CommtentActivity activity = open(CommtentActivity.class, new Intent(app, CommtentActivity.class)
                .putExtra("name", "亲子阅读课").putExtra("id", "1").putExtra("num", "1"));
        ListView list = rows(activity, R.id.listview, 1);
        // Each row shows the commenter's account, the text, and the time split into day and hour
        // fields.
        assertEquals("13800000002 课程很好 2026-01-05 10:00:00",
                row(list, 0, R.id.tv_account, R.id.tv_content, R.id.tv_daytime, R.id.tv_hourtime));
        click(activity, R.id.tv_comm);
        click(activity, R.id.btn_send_comment);
        assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et_comment)).setText("想报名");
        click(activity, R.id.btn_send_comment);
        waitForToast("评论成功");
        assertEquals("共2条评论", text(activity, R.id.tv_num));
        rows(activity, R.id.listview, 2);
        Map<String, String> sent = school.server.store.find("traincomment", "schoolid", "1").get(1);
        // Unlike class-feed comments, the training comment is stored as typed, and `zh` holds the
        // logged-in account.
        assertEquals("想报名 13800000001", sent.get("comment") + " " + sent.get("zh"));
    }
}
