package com.fenrilio.young.jobs;

import static com.fenrilio.young.jobs.JobScreens.closedPort;
import static com.fenrilio.young.jobs.JobScreens.nextIntent;
import static com.fenrilio.young.jobs.JobScreens.open;
import static com.fenrilio.young.jobs.JobScreens.text;
import static com.fenrilio.young.jobs.JobScreens.type;
import static com.fenrilio.young.jobs.JobScreens.waitForToast;
import static com.fenrilio.young.jobs.SchoolServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fenrilio.young.R;
import com.fenrilio.young.activity.Bmd;
import com.fenrilio.young.activity.Bmdsz;
import com.fenrilio.young.activity.Dssz;
import com.fenrilio.young.activity.Dw;
import com.fenrilio.young.activity.Dzwl;
import com.fenrilio.young.activity.Dzwlsz;
import com.fenrilio.young.activity.Dzwlsz1;
import com.fenrilio.young.activity.Ls;
import com.fenrilio.young.activity.Lsgj;
import com.fenrilio.young.activity.MainActivity;
import com.fenrilio.young.activity.Sos;
import com.fenrilio.young.activity.Sossz;
import com.fenrilio.young.activity.ViewElectronicEnclosureActivity;
import com.fenrilio.young.service.NewMessageFlags;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.transport.HttpTransportSE;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.SchoolStore;
import standin.WatchSoapServer;

/** The GPS-watch screens (校外 → Dw) against the watch SOAP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WatchJobTest {
    /**
     * The seeded watch is online and has one fence, id 1, named 学校, with radius 500 and address
     * 阳光实验小学. Tests below count on that single fence.
     */
    private static final String WATCH = "868120000000001";

    @Rule
    public SchoolServerRule school = new SchoolServerRule();
    private WatchSoapServer watch;

    @Before
    public void startWatchService() throws Exception {
        watch = new WatchSoapServer(WatchSoapServer.seed());
        watch.start(0);
        HttpTransportSE.hostOverride = "http://127.0.0.1:" + watch.port();
        // Most tests skip login and start with the seeded watch selected. Dzwl.sx is static and
        // some tests set it to 1 or 2, so it is put back to 0 first.
        Dw.IMEINumber = WATCH;
        Dzwl.sx = 0;
    }

    @After
    public void stop() {
        // Puts the static fields this class changes back to their resting values, so they do not
        // leak into later tests in the same JVM.
        watch.stop();
        HttpTransportSE.hostOverride = null;
        NewMessageFlags.Heartbeat = false;
    }

    private List<Map<String, String>> calls(String method) {
        List<Map<String, String>> found = new ArrayList<>();
        // Copies matching calls under the log's lock in arrival order, so get(0) is the first call
        // of that method.
        synchronized (watch.received) {
            for (Map<String, String> r : watch.received) {
                if (method.equals(r.get("method"))) {
                    found.add(r);
                }
            }
        }
        return found;
    }

    private Map<String, String> fence(String id) {
        // Looks up the stored fence of the test watch with this id; null once it has been deleted.
        return watch.store.first("fence", "imei", WATCH, "id", id);
    }

    private static ListView rows(Activity a) {
        ListView list = a.findViewById(R.id.listView1);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    private static String row(ListView list, int i, String key) {
        // Adapter items are maps. String.valueOf turns a missing key into "null" instead of
        // throwing.
        return String.valueOf(((Map<?, ?>) list.getAdapter().getItem(i)).get(key));
    }

    /** Logs in, then opens 校外 (Dw) → 电子围栏 as the user would. */
    private Dzwl fenceListAfterLogin(String account) {
        // setup() takes the login screen through create, start and resume. Login finishes that
        // activity only after the server answers, so waiting on isFinishing waits for the reply.
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(login, R.id.edt_account, account);
        type(login, R.id.edt_password, "123456");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        // Dw is opened by hand from the login screen, and its 电子围栏 entry then starts Dzwl, whose
        // intent nextIntent collects.
        Dw dw = open(Dw.class, new Intent(login, Dw.class));
        dw.findViewById(R.id.ll_dzwl).performClick();
        return open(Dzwl.class, nextIntent(dw, Dzwl.class));
    }

    private Dzwl fenceList() {
        // rows() waits until the fence list query has answered and filled the list.
        Dzwl dzwl = open(Dzwl.class);
        rows(dzwl);
        return dzwl;
    }

    /** Taps the first fence of the list and presses a button of its dialog. */
    private static void fenceDialog(Dzwl dzwl, int button) {
        ListView list = rows(dzwl);
        // An item click with no view at position 0 runs the list's item listener, which shows a
        // dialog whose message is the fence address. In the tests, positive deletes, neutral
        // modifies and negative views the fence on the map.
        list.performItemClick(null, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("阳光实验小学", shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        // Idling the looper runs the work the button posted before the caller checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tapMap(Activity a) {
        View map = a.findViewById(R.id.bmapView);
        // Sends only an ACTION_UP at the map's centre, with the same down and event time. The add
        // test relies on that single event to pick the point 22.546875,114.062500.
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, map.getWidth() / 2f, map.getHeight() / 2f, 0));
    }

    @Test
    public void loginWithAWatchListsItsFencesOnTheFenceScreen() {
        Dzwl dzwl = fenceListAfterLogin("13800000007");
        // Login overwrites the preset IMEI from its reply; the next test shows it becomes null for
        // an account without a watch.
        assertEquals(WATCH, Dw.IMEINumber);
        assertEquals("围栏名称:学校", row(rows(dzwl), 0, "xm"));
        assertEquals(WATCH, calls("GetLKlocation").get(0).get("IMEIs"));
        // Across the tests, SendGeofence's optionType is 1 to add, 2 to modify, 3 to delete and 4
        // for this list query.
        assertEquals("4", calls("SendGeofence").get(0).get("optionType"));
        assertEquals(View.GONE, dzwl.findViewById(R.id.ii).getVisibility());
    }

    @Test
    public void childrenWithoutAWatchGetNoImeiAndNoRequest() {
        Dzwl dzwl = fenceListAfterLogin("13800000001");
        assertNull(Dw.IMEINumber);
        assertEquals("无IMEI号", ShadowToast.getTextOfLatestToast());
        assertNull(((ListView) dzwl.findViewById(R.id.listView1)).getAdapter());
        // An empty log shows no call at all reached the watch service when there is no IMEI.
        assertTrue(watch.received.isEmpty());
    }

    @Test
    public void offlineOrUnknownWatchesStopBeforeTheList() {
        Dw.IMEINumber = "868120000000002";
        open(Dzwl.class);
        waitForToast("设备不在线");
        Dw.IMEINumber = "868120000009999";
        open(Dzwl.class);
        waitForToast("IMEI不存在");
        // Both watches stop at the status check, so the fence list, a SendGeofence call, is never
        // asked for.
        assertTrue(calls("SendGeofence").isEmpty());
    }

    @Test
    public void addAFenceAroundTheTappedPointOfTheMap() {
        Dzwl dzwl = fenceList();
        dzwl.findViewById(R.id.button1).performClick();
        Dzwlsz add = open(Dzwlsz.class, nextIntent(dzwl, Dzwlsz.class));
        // Each poll taps again, because the map may not be ready to take the first tap; the poll
        // ends once an address shows.
        waitFor(() -> {
            tapMap(add);
            return !text(add, R.id.tv_adress).isEmpty();
        });
        assertEquals("22.546875,114.062500", text(add, R.id.tv_adress));
        type(add, R.id.et_fence_name, "家");
        type(add, R.id.et_fence_radius, "800");
        add.findViewById(R.id.button1).performClick();
        waitForToast("设置成功");
        nextIntent(add, Dzwl.class);
        // Index 0 is the list query made by fenceList. The seed holds fence 1, so the new fence
        // gets id 2.
        Map<String, String> sent = calls("SendGeofence").get(1);
        assertEquals("1", sent.get("optionType"));
        assertEquals("2", sent.get("GenfenID"));
        assertEquals("家", fence("2").get("name"));
        assertEquals("22.546875", fence("2").get("lat"));
        assertEquals("800", fence("2").get("radius"));
    }

    @Test
    public void aFenceNeedsANameAndARadiusOf100To3000() {
        // The empty name is refused on the field itself before any request. Typing a radius beyond
        // int range already toasts the range message, and 99, just below 100, is refused on
        // saving.
        Dzwl.sx = 1;
        Dzwlsz add = open(Dzwlsz.class);
        add.findViewById(R.id.button1).performClick();
        assertEquals("围栏名称不能为空！", String.valueOf(((EditText) add.findViewById(R.id.et_fence_name)).getError()));
        type(add, R.id.et_fence_radius, "30000000000");
        assertEquals("设置半径为100~3000的范围", ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_fence_name, "家");
        type(add, R.id.et_fence_radius, "99");
        add.findViewById(R.id.button1).performClick();
        assertEquals("设置半径为100~3000的范围", ShadowToast.getTextOfLatestToast());
        // Waiting for the screen's one GetTracking call makes sure the empty SendGeofence log is
        // checked after the screen has finished its own calls.
        waitFor(() -> calls("GetTracking").size() == 1);
        assertTrue(calls("SendGeofence").isEmpty());
    }

    @Test
    public void addingAFenceWhileTheWatchServiceIsDownSaysSo() {
        Dzwl dzwl = fenceList();
        dzwl.findViewById(R.id.button1).performClick();
        Dzwlsz add = open(Dzwlsz.class, nextIntent(dzwl, Dzwlsz.class));
        type(add, R.id.et_fence_name, "家");
        type(add, R.id.et_fence_radius, "800");
        // The address is switched only after the screen has loaded, so only the save fails.
        HttpTransportSE.hostOverride = "http://127.0.0.1:" + closedPort();
        add.findViewById(R.id.button1).performClick();
        waitForToast("连接失败");
        assertEquals(View.GONE, add.findViewById(R.id.ii).getVisibility());
    }

    @Test
    public void aWatchWithFiveFencesTakesNoMoreUntilOneIsDeleted() {
        // With seeded fence 1 this gives five fences, the most a watch takes, so the next add is
        // refused without another SendGeofence call. The one call counted is the list query.
        for (String id : new String[] {"2", "3", "4", "5"}) {
            watch.store.add("fence", SchoolStore.record("imei", WATCH, "id", id, "name", "f" + id,
                    "lat", "22.5", "lng", "114.0", "radius", "500", "address", "阳光实验小学"));
        }
        Dzwl dzwl = fenceList();
        waitFor(() -> rows(dzwl).getAdapter().getCount() == 5);
        dzwl.findViewById(R.id.button1).performClick();
        Dzwlsz add = open(Dzwlsz.class, nextIntent(dzwl, Dzwlsz.class));
        type(add, R.id.et_fence_name, "家");
        add.findViewById(R.id.button1).performClick();
        waitForToast("超出围栏设置数量");
        assertEquals(1, calls("SendGeofence").size());
        fenceDialog(dzwl, AlertDialog.BUTTON_POSITIVE);
        // After deleting fence 1 the list holds four. The new fence then gets the freed id 1, as
        // the last assertion shows.
        waitFor(() -> rows(dzwl).getAdapter().getCount() == 4);
        dzwl.findViewById(R.id.button1).performClick();
        Dzwlsz again = open(Dzwlsz.class, nextIntent(dzwl, Dzwlsz.class));
        type(again, R.id.et_fence_name, "家");
        again.findViewById(R.id.button1).performClick();
        waitForToast("设置成功");
        assertEquals("家", fence("1").get("name"));
    }

    @Test
    public void modifyAFenceFromTheListDialog() {
        Dzwl dzwl = fenceList();
        fenceDialog(dzwl, AlertDialog.BUTTON_NEUTRAL);
        Intent intent = nextIntent(dzwl, Dzwlsz.class);
        // The modify screen gets the fence's current values as extras, here the seeded radius 500.
        assertEquals("500", intent.getStringExtra("radius"));
        Dzwlsz modify = open(Dzwlsz.class, intent);
        assertEquals("学校", text(modify, R.id.et_fence_name));
        type(modify, R.id.et_fence_radius, "1200");
        modify.findViewById(R.id.button1).performClick();
        waitForToast("设置成功");
        assertEquals("2", calls("SendGeofence").get(1).get("optionType"));
        assertEquals("1200", fence("1").get("radius"));
        // A modify rewrites fence 1 in place; the watch still has exactly one fence.
        assertEquals(1, watch.store.find("fence", "imei", WATCH).size());
    }

    @Test
    public void modifyForAnUnknownImeiSaysSo() {
        Dw.IMEINumber = "868120000009999";
        // Setting sx to 2 and passing name and radius extras opens Dzwlsz in its modify form
        // without going through the list. The unknown IMEI makes both the open and the save fail.
        Dzwl.sx = 2;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Dzwlsz.class)
                .putExtra("name", "学校").putExtra("radius", "500");
        Dzwlsz modify = open(Dzwlsz.class, intent);
        waitForToast("获取坐标失败");
        modify.findViewById(R.id.button1).performClick();
        waitForToast("IMEI不存在");
        assertEquals(View.GONE, modify.findViewById(R.id.ii).getVisibility());
    }

    @Test
    public void deleteTheOnlyFenceEmptiesTheList() {
        Dzwl dzwl = fenceList();
        fenceDialog(dzwl, AlertDialog.BUTTON_POSITIVE);
        // The three calls are the list, the delete (optionType 3, index 1) and the list reload
        // after it.
        waitFor(() -> calls("SendGeofence").size() == 3);
        ListView list = dzwl.findViewById(R.id.listView1);
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals("3", calls("SendGeofence").get(1).get("optionType"));
        assertNull(fence("1"));
    }

    @Test
    public void deletingTheOnlyFenceLaysTheListOutWithNoRows() {
        // The reload after deleting the only fence tells the ListView, so its next layout pass shows 0 rows.
        Dzwl dzwl = fenceList();
        fenceDialog(dzwl, AlertDialog.BUTTON_POSITIVE);
        ListView list = dzwl.findViewById(R.id.listView1);
        waitFor(() -> calls("SendGeofence").size() == 3 && list.getAdapter().getCount() == 0);
        // Forces a measure and layout at the list's current size, so the child count reflects the
        // emptied adapter.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void viewAFenceOnTheMap() {
        Dzwl dzwl = fenceList();
        fenceDialog(dzwl, AlertDialog.BUTTON_NEGATIVE);
        ViewElectronicEnclosureActivity view = open(ViewElectronicEnclosureActivity.class,
                nextIntent(dzwl, ViewElectronicEnclosureActivity.class));
        // Name, address, longitude and latitude with six decimals, then the radius, all from
        // seeded fence 1.
        assertEquals("围栏名称：学校\n地址：阳光实验小学\n经纬度：114.055000,22.541000\n围栏半径：500",
                text(view, R.id.tv_adress));
    }

    @Test
    public void theOlderFenceFormAddsAFenceAroundTheWatchOrRefusesAnEmptyName() {
        Dzwl.sx = 1;
        // bh is static. Leaving only "3" in it makes this form save the fence under id 3, as the
        // GenfenID check shows.
        Dzwl.bh.clear();
        Dzwl.bh.add("3");
        Dzwlsz1 form = open(Dzwlsz1.class);
        type(form, R.id.EditText01, "");
        type(form, R.id.EditText02, "300");
        form.findViewById(R.id.button2).performClick();
        // An empty name is refused with one message that also states the radius range.
        waitForToast("名称不能为空，半径设置为100~3000的范围");
        type(form, R.id.EditText01, "公园");
        form.findViewById(R.id.button2).performClick();
        waitForToast("设置成功");
        assertEquals("3", calls("SendGeofence").get(0).get("GenfenID"));
        assertEquals("公园", fence("3").get("name"));
        // The saved latitude equals the one the map tap gives in the add test.
        assertEquals("22.546875", fence("3").get("lat"));
        assertTrue(form.isFinishing());
    }

    @Test
    public void historyTrackForADateRange() throws Exception {
        Dw dw = open(Dw.class);
        dw.findViewById(R.id.ll_lsgj).performClick();
        Ls ls = open(Ls.class, nextIntent(dw, Ls.class));
        // Start and end are typed into Ls; the track screen is then opened by hand with a new
        // intent instead of nextIntent.
        type(ls, R.id.inputDate, "2026-03-05 07:00");
        type(ls, R.id.inputDate2, "2026-03-05 08:00");
        ls.findViewById(R.id.button1).performClick();
        Lsgj track = open(Lsgj.class, new Intent(ls, Lsgj.class));
        waitFor(() -> text(track, R.id.my_postion).contains("时间:2026-03-05 07:50:00"));
        assertTrue(text(track, R.id.my_postion).endsWith("纬度:22.541000\t经度:114.055000"));
        // After the one seeded point at 07:50:00 the next page is empty, and the screen says there
        // is no newer history.
        waitForToast("无新的历史轨迹");
        List<Map<String, String>> pages = calls("GetHistoryList");
        assertEquals("2026-03-05 07:00", pages.get(0).get("StartTime"));
        assertEquals("2026-03-05 08:00", pages.get(0).get("EndTime"));
        // The second GetHistoryList starts at the time of the last point shown, so history is
        // paged by time.
        assertEquals("2026-03-05 07:50:00", pages.get(1).get("StartTime"));
    }

    @Test
    public void historyTrackOpenedBeforeAStartIsChosenPlaysFromTheFirstPoint() {
        // s and d are private statics of Ls, set by reflection. A null s means no start was
        // chosen, and playback still begins at the first stored point.
        ReflectionHelpers.setStaticField(Ls.class, "s", null);
        ReflectionHelpers.setStaticField(Ls.class, "d", "2026-03-05 08:00");
        Lsgj track = open(Lsgj.class);
        waitFor(() -> text(track, R.id.my_postion).contains("时间:2026-03-05 07:50:00"));
        waitForToast("无新的历史轨迹");
        assertEquals("2026-03-05 07:50:00", calls("GetHistoryList").get(1).get("StartTime"));
    }

    @Test
    public void leavingTheTrackScreenEndsItsPlayback() {
        ReflectionHelpers.setStaticField(Ls.class, "s", "2026-03-05 07:00");
        ReflectionHelpers.setStaticField(Ls.class, "d", "2026-03-05 17:00");
        ActivityController<Lsgj> screen = Robolectric.buildActivity(Lsgj.class).setup();
        waitFor(() -> text(screen.get(), R.id.my_postion).contains("时间:2026-03-05 07:50:00"));
        // thread11 is a private field read by reflection; the test takes it before destroying the
        // screen so it can check the thread ends.
        Thread playback = ReflectionHelpers.getField(screen.get(), "thread11");
        screen.pause().stop().destroy();
        // isAlive, not join: the playback thread holds its own monitor while it waits for the next point
        long end = System.currentTimeMillis() + 3000;
        while (playback.isAlive() && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        assertFalse(playback.isAlive());
    }

    @Test
    public void historyOfAnUnknownWatchIsAskedForOnce() throws Exception {
        Dw.IMEINumber = "868120000009999";
        Ls ls = open(Ls.class);
        // Only the end date is typed before the button; the toast it gives does not stop the track
        // screen from being opened afterwards.
        type(ls, R.id.inputDate2, "2099-01-01 00:00");
        ls.findViewById(R.id.button1).performClick();
        assertEquals("已经移除的定位相关的操作。", ShadowToast.getTextOfLatestToast());
        Lsgj track = open(Lsgj.class, new Intent(ls, Lsgj.class));
        waitForToast("获取坐标失败");
        java.lang.reflect.Field field = Lsgj.class.getDeclaredField("thread11");
        field.setAccessible(true);
        ((Thread) field.get(track)).join(5000);
        assertEquals(1, calls("GetHistoryList").size());
    }

    @Test
    public void timedLocationIntervalIsSetThenBackToTheWatchScreen() {
        Dssz dssz = open(Dssz.class);
        type(dssz, R.id.EditText02, "0");
        dssz.findViewById(R.id.button2).performClick();
        // An interval of 0 gets 设置失败; 10 succeeds, returns to Dw and is stored on the device
        // record.
        waitForToast("设置失败");
        type(dssz, R.id.EditText02, "10");
        dssz.findViewById(R.id.button2).performClick();
        waitForToast("设置成功");
        nextIntent(dssz, Dw.class);
        assertEquals("10", watch.store.first("device", "imei", WATCH).get("interval"));
    }

    @Test
    public void sosNumbersAreShownAndSet() {
        Sos sos = open(Sos.class);
        ListView list = rows(sos);
        // The seed holds one SOS number, shown with the 号码: prefix. The number typed into
        // EditText02 is stored in slot 2.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("号码:13800000001", row(list, 0, "xm"));
        sos.findViewById(R.id.button2).performClick();
        Sossz set = open(Sossz.class, nextIntent(sos, Sossz.class));
        assertEquals("13800000001", text(set, R.id.EditText01));
        type(set, R.id.EditText02, "13900000002");
        set.findViewById(R.id.button2).performClick();
        waitForToast("设置成功");
        nextIntent(set, Sos.class);
        assertEquals("13900000002", watch.store.first("sos", "imei", WATCH, "slot", "2").get("number"));
    }

    @Test
    public void whiteListIsShownAndSet() {
        Bmd bmd = open(Bmd.class);
        ListView list = rows(bmd);
        // The list shows 15 rows although the store holds one entry before the save and two after
        // it.
        assertEquals(15, list.getAdapter().getCount());
        assertEquals("姓名:妈妈", row(list, 0, "xm"));
        assertEquals("号码:13800000001", row(list, 0, "xh"));
        bmd.findViewById(R.id.button2).performClick();
        Bmdsz set = open(Bmdsz.class, nextIntent(bmd, Bmdsz.class));
        assertEquals("妈妈", text(set, R.id.editText1));
        type(set, R.id.editText2, "爸爸");
        // A number that is not digits gets 设置错误; the valid number is then accepted.
        type(set, R.id.EditText02, "abc");
        set.findViewById(R.id.button2).performClick();
        waitForToast("设置错误");
        type(set, R.id.EditText02, "13800000002");
        set.findViewById(R.id.button2).performClick();
        waitForToast("设置成功");
        Map<String, String> sent = calls("WhiteNameSet").get(1);
        assertEquals(WATCH, sent.get("IMEI"));
        assertEquals("爸爸", watch.store.first("white", "imei", WATCH, "slot", "2").get("name"));
        assertEquals(2, watch.store.find("white", "imei", WATCH).size());
    }
}
