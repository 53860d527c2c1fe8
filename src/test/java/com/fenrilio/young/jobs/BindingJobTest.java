/*
 * Drives the child-binding, device-binding, profile, avatar and upgrade screens under Robolectric
 * against the school server held by the rule, then checks both the screen and what the server
 * received or stored. Every test starts from the same logged-in account with two children and the
 * guest flag set. Success paths read results back from `school.server.store` and
 * `school.lastRequest`. Failure paths either change the account so the server refuses, or call
 * `school.stop()` so that later requests cannot reach it, and then wait for the matching toast.
 * Asynchronous work is awaited with `waitFor` or `waitForToast` rather than fixed sleeps.
 */
package com.fenrilio.young.jobs;

import static com.fenrilio.young.jobs.JobScreens.account;
import static com.fenrilio.young.jobs.JobScreens.children;
import static com.fenrilio.young.jobs.JobScreens.open;
import static com.fenrilio.young.jobs.JobScreens.text;
import static com.fenrilio.young.jobs.JobScreens.type;
import static com.fenrilio.young.jobs.JobScreens.waitForToast;
import static com.fenrilio.young.jobs.SchoolServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrilio.young.R;
import com.fenrilio.young.activity.BindChildActivity;
import com.fenrilio.young.activity.BindingActivity;
import com.fenrilio.young.activity.DialogPhotoActivity;
import com.fenrilio.young.activity.HintPopUpActivity;
import com.fenrilio.young.activity.MainActivity;
import com.fenrilio.young.activity.MainStartActivity;
import com.fenrilio.young.activity.MipcaActivityCapture;
import com.fenrilio.young.activity.UpgradeActivity;
import com.fenrilio.young.activity.UserHeadActivity;
import com.fenrilio.young.activity.WdzlActivity;
import com.fenrilio.young.service.UpgradeServiceS;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.SchoolStore;

/**
 * Robolectric runs each test in a fresh simulated application, so preferences written in the setup
 * do not carry over between tests.
 */
@RunWith(RobolectricTestRunner.class)
public class BindingJobTest {
    /**
     * The rule gives each test its own server, store and request log; `lastRequest(code)` returns
     * the newest request with that code, or null if none was sent.
     */
    @Rule
    public SchoolServerRule school = new SchoolServerRule();
    private Application app;

    /**
     * Runs before every test so that each screen opens as this account would see it.
     */
    @Before
    public void loggedIn() {
        app = RuntimeEnvironment.getApplication();
        account("13800000001");
        // The names and ids are parallel comma-separated lists, so the first child has id 1001 and
        // the second has id 1002; later assertions rely on this order.
        children("李明,李华", "1001,1002");
        // Sets the `cg` flag in the `youke` preferences to "1", which the other job tests also set
        // for a logged-in user.
        app.getSharedPreferences("youke", Context.MODE_PRIVATE).edit().putString("cg", "1").commit();
    }

    /**
     * Fills the three inputs of the bind-child form, then taps commit. The caller must wait for
     * any network result.
     */
    private void bindChild(BindChildActivity activity, String name, String number, String contact) {
        type(activity, R.id.edt_name, name);
        type(activity, R.id.edt_id, number);
        type(activity, R.id.edt_account, contact);
        // Drains the main looper so that pending work from the text changes has run before the
        // commit click reads the fields.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.iv_commit).performClick();
    }

    /**
     * Covers the success path: the screen closes, a success toast appears, request "015" carries
     * `opt` 1, and the store links child 1003 to this account.
     */
    @Test
    public void bindChildAddsTheChildToTheAccount() {
        BindChildActivity activity = open(BindChildActivity.class);
        bindChild(activity, "张伟", "110101201601010033", "13900000003");
        // The activity finishes itself only after the server answers, so this wait also covers the
        // network round trip.
        waitFor(activity::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", school.lastRequest("015").get("opt"));
        // The lookup matches both the child id and the parent account, so it proves the new link
        // belongs to this account and not only that child 1003 exists.
        assertNotNull(school.server.store.first("child", "xsid", "1003", "parent", "13800000001"));
    }

    /**
     * One activity is reused through four attempts: a local check, two server refusals, and an
     * unreachable server.
     */
    @Test
    public void bindChildChecksTheFieldsAndShowsTheRefusals() {
        BindChildActivity activity = open(BindChildActivity.class);
        // An empty name fails a local check. The toast is already shown when the click returns,
        // and no "015" request is sent, which the next line asserts.
        bindChild(activity, "", "110101201601010033", "13900000003");
        assertEquals("请输入当前孩子的姓名", ShadowToast.getTextOfLatestToast());
        assertNull(school.lastRequest("015"));
        // A contact number that does not match the child's record is refused by the server with
        // the "child information wrong" toast.
        bindChild(activity, "张伟", "110101201601010033", "13800000009");
        waitForToast("输入的孩子信息错误，请重试");
        // Switching to another logged-in account makes the same otherwise valid request fail with
        // the plain failure toast.
        account("13700000000");
        bindChild(activity, "张伟", "110101201601010033", "13900000003");
        waitForToast("绑定失败");
        assertFalse(activity.isFinishing());
        // The store still holds exactly one child row for 1003, so neither refused attempt added a
        // link.
        assertEquals(1, school.server.store.find("child", "xsid", "1003").size());
        school.stop();
        bindChild(activity, "张伟", "110101201601010033", "13900000003");
        waitForToast("服务器返回错误");
        // After the connection error the loading panel must be hidden again, or the form would
        // stay covered.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_loading).getVisibility());
    }

    /**
     * Waits until the list's adapter exists and holds exactly `rows` entries, then returns the
     * list. With a count of 1 it returns as soon as the first load finishes.
     */
    private ListView bindings(BindingActivity activity, int rows) {
        ListView list = activity.findViewById(R.id.lv_binding);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    /**
     * Builds fresh row views from the adapter, not views on screen, and joins the product name and
     * card number with one space, for example "name 0012345678".
     */
    private static String row(ListView list, int position) {
        TextView product = list.getAdapter().getView(position, null, list).findViewById(R.id.tv_product);
        TextView rfid = list.getAdapter().getView(position, null, list).findViewById(R.id.tv_FRID);
        return product.getText() + " " + rfid.getText();
    }

    /**
     * Lists the account's one preloaded card, binds a second card entered through the scanner
     * screen, then unbinds the first card with a long press.
     */
    @Test
    public void bindingListsBindsAScannedCardAndUnbindsByLongPress() {
        BindingActivity activity = open(BindingActivity.class);
        ListView list = bindings(activity, 1);
        assertEquals("学生考勤卡 0012345678", row(list, 0));
        // Request "91" loads the bindings of the first child in the login list.
        assertEquals("1001", school.lastRequest("91").get("xsid"));

        // The scan button starts the capture screen for a result. The test builds that screen
        // itself from the same intent and types the number in place of a camera scan.
        activity.findViewById(R.id.iv_scan_one).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, scan).setup().get();
        type(capture, R.id.et_result, "860000000000009");
        capture.findViewById(R.id.btn_confirm).performClick();
        // Hands the capture screen's result code and intent back to the binding screen, as the
        // framework would when the capture screen finishes.
        shadowOf(activity).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals("860000000000009", text(activity, R.id.et_numbers_one));
        activity.findViewById(R.id.btn_binding_one).performClick();
        waitForToast("绑定成功");
        // The new card appears as the second row, at position 1, after the list reloads to two
        // entries.
        assertEquals("智能电子学生证 860000000000009", row(bindings(activity, 2), 1));
        // Request "90" binds when `xg` is "0"; the unbind further down sends "1".
        assertEquals("0", school.lastRequest("90").get("xg"));
        assertNotNull(school.server.store.first("binding", "xsid", "1001", "roletype", "9", "RFID", "860000000000009"));

        // Invokes the long-click listener directly for position 0 with a null view, which opens
        // the confirmation dialog for the first card.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("解绑成功");
        // Once the first card is gone, the remaining card moves to position 0 and the list shrinks
        // back to one row.
        assertEquals("智能电子学生证 860000000000009", row(bindings(activity, 1), 0));
        assertEquals("1", school.lastRequest("90").get("xg"));
        assertNull(school.server.store.first("binding", "RFID", "0012345678"));
    }

    @Test
    public void bindingRefusesABadNumberACardBoundElsewhereAndNoReply() {
        // Preloads a card bound to child 1003, which is not a child of this account, so binding
        // that number here must be refused.
        school.server.store.add("binding", SchoolStore.record("xsid", "1003", "roletype", "6", "RFID", "0099999999"));
        BindingActivity activity = open(BindingActivity.class);
        bindings(activity, 1);
        // "123" is refused locally by the length check, so the toast can be read at once without
        // waiting.
        type(activity, R.id.et_numbers_one, "123");
        activity.findViewById(R.id.btn_binding_one).performClick();
        assertEquals("设备号错误，请检查后填写", ShadowToast.getTextOfLatestToast());
        ((Spinner) activity.findViewById(R.id.spinner_product_one)).setSelection(2);
        // The number preloaded for the other child, entered after the product selection changes to
        // position 2.
        type(activity, R.id.et_numbers_one, "0099999999");
        activity.findViewById(R.id.btn_binding_one).performClick();
        waitForToast("此卡号已经绑定");
        // With the server stopped, a fresh number can only end in the "binding error, retry"
        // toast.
        school.stop();
        type(activity, R.id.et_numbers_one, "0088888888");
        activity.findViewById(R.id.btn_binding_one).performClick();
        waitForToast("绑定错误，请重试");
    }

    @Test
    public void choosingAProductShowsItsPhotoUntilTapped() {
        BindingActivity activity = open(BindingActivity.class);
        ((Spinner) activity.findViewById(R.id.spinner_product_one)).setSelection(1);
        // Peeking does not consume the queued intent, so the `getNextStartedActivity` call below
        // returns the same photo intent once position 1 has been requested.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity().getIntExtra("position", 0) == 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DialogPhotoActivity.class.getName(), intent.getComponent().getClassName());
        DialogPhotoActivity photo = Robolectric.buildActivity(DialogPhotoActivity.class, intent).setup().get();
        ImageView image = photo.findViewById(R.id.iv_photo);
        // The photo screen must show the drawable for the product chosen at position 1.
        assertEquals(R.drawable.xskqk, shadowOf(image.getDrawable()).getCreatedFromResId());
        image.performClick();
        // A tap on the image closes the photo screen.
        assertTrue(photo.isFinishing());
    }

    @Test
    public void profileShowsTheChosenChildsRecord() {
        WdzlActivity activity = open(WdzlActivity.class);
        // The first child in the login list is shown first; the wait covers the profile request.
        waitFor(() -> text(activity, R.id.TextView14).equals("李明"));
        // Grade, class, sex, card number and account are joined with spaces so that one assertion
        // checks all five fields.
        assertEquals("三年级 二班 男 0012345678 13800000001", text(activity, R.id.TextView12) + " "
                + text(activity, R.id.TextView10) + " " + text(activity, R.id.TextView08) + " "
                + text(activity, R.id.TextView03) + " " + text(activity, R.id.TextView16));
        ((Spinner) activity.findViewById(R.id.Spinner2)).setSelection(1);
        // Choosing the second spinner entry loads the second child, which request "3" confirms
        // with id 1002.
        waitFor(() -> text(activity, R.id.TextView14).equals("李华"));
        assertEquals("1002", school.lastRequest("3").get("xsid"));
    }

    @Test
    public void profileSaysNoDataForAnUnknownChildAndFailsWithoutServer() {
        // Replaces the children list with one child whose id the server does not know, so the
        // profile request returns no data.
        app.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE).edit()
                .putString("ChildrenUserName", "王五").putString("UserID", "9999").commit();
        open(WdzlActivity.class);
        waitForToast("无数据");
        school.stop();
        // A second screen is opened after the server stops, because the first one has already
        // loaded.
        WdzlActivity activity = open(WdzlActivity.class);
        waitForToast("连接失败");
        // On a failed load the name field stays empty rather than keeping an earlier value.
        assertEquals("", text(activity, R.id.TextView14));
    }

    /**
     * Taps the grid cell at `index` on a freshly built view, then confirms. The caller decides
     * what to wait for.
     */
    private UserHeadActivity chooseAvatar(int index) {
        UserHeadActivity activity = open(UserHeadActivity.class);
        GridView grid = activity.findViewById(R.id.gridview);
        grid.getAdapter().getView(index, null, grid).performClick();
        activity.findViewById(R.id.tv_confirm).performClick();
        return activity;
    }

    /**
     * Index 3 is stored as "a3", both in the account's server record and in the static
     * `MainActivity.headpic`, before the screen closes and opens the main screen.
     */
    @Test
    public void avatarIsStoredAndTheServiceCentreOpens() {
        UserHeadActivity activity = chooseAvatar(3);
        waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainStartActivity.class.getName(), next.getComponent().getClassName());
        // Menu id 3 is the page the main screen is asked to show after the avatar is saved.
        assertEquals(3, next.getIntExtra("EXTRA_CURRENT_MENU_ID", 0));
        assertEquals("a3", school.server.store.first("account", "zh", "13800000001").get("headpic"));
        assertEquals("a3", MainActivity.headpic);
    }

    /**
     * Covers a missing choice, a refusal by the server, and an unreachable server.
     */
    @Test
    public void avatarNeedsAChoiceAndKeepsTheOldOneWhenRefused() {
        // Seeds the static with a known value so the refused save can be shown to leave it
        // unchanged.
        MainActivity.headpic = "a1";
        // Confirming before any cell is chosen shows the "choose an avatar first" toast and sends
        // nothing.
        open(UserHeadActivity.class).findViewById(R.id.tv_confirm).performClick();
        assertEquals("请先选择头像", ShadowToast.getTextOfLatestToast());
        // An account that is not in the store makes the server refuse the save.
        account("13700000000");
        chooseAvatar(5);
        waitForToast("设置失败，请重试");
        assertEquals("a1", MainActivity.headpic);
        school.stop();
        chooseAvatar(5);
        waitForToast("服务器返回格式错误");
    }

    /**
     * The screen counts as loaded only once request "32" has been sent and the introduction text
     * is filled in.
     */
    private UpgradeActivity openUpgrade() {
        UpgradeActivity activity = open(UpgradeActivity.class);
        waitFor(() -> school.lastRequest("32") != null && !text(activity, R.id.tv_introduction).isEmpty());
        return activity;
    }

    /**
     * Marks external storage as mounted before the service starts, then delivers one start command
     * with flags 0 and start id 1.
     */
    private ServiceController<UpgradeServiceS> download(Intent intent) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return Robolectric.buildService(UpgradeServiceS.class, intent).create().startCommand(0, 1);
    }

    /**
     * The update dialog starts the download service with the file URL. The service writes the APK
     * under external storage and then opens the package installer.
     */
    @Test
    public void upgradeShowsTheNewVersionAndDownloadsItsApk() throws Exception {
        UpgradeActivity activity = openUpgrade();
        assertEquals("您当前版本为1.0最新版本为2.0", text(activity, R.id.tv_software_versions));
        assertEquals("修复已知问题", text(activity, R.id.tv_introduction));
        activity.findViewById(R.id.tv_download_and_install).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the dialog's positive button so that the service start has been
        // recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedService();
        assertEquals(school.server.fileUrl("YoungSafety.apk"), intent.getStringExtra("url"));

        ServiceController<UpgradeServiceS> service = download(intent);
        // The service saves the file under a `sdcard/YoungSafety` folder inside the external
        // storage directory, so that nested path is used here.
        File apk = new File(Environment.getExternalStorageDirectory(), "sdcard/YoungSafety/YoungSafety.apk");
        byte[] served = Files.readAllBytes(new File(school.server.filesDir, "YoungSafety.apk").toPath());
        // The installer is started through the application context, not the activity, so the app's
        // queue is polled.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
        // Compares the saved file with the file the server serves, so a partial or altered
        // download fails the test.
        assertEquals(new String(served, "UTF-8"), new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
        // Destroys the service so it does not outlive the test.
        service.destroy();
    }

    @Test
    public void upgradeSaysWhenNothingIsNewerOrTheServerIsDownOrTheFileIsMissing() {
        // Sets the server's `Verint` to "1", which is no newer than the installed version, so the
        // download button opens the "already latest" hint instead of the dialog.
        school.server.store.first("version").put("Verint", "1");
        UpgradeActivity activity = openUpgrade();
        activity.findViewById(R.id.tv_download_and_install).performClick();
        Intent hint = shadowOf(activity).getNextStartedActivity();
        HintPopUpActivity popUp = Robolectric.buildActivity(HintPopUpActivity.class, hint).setup().get();
        assertEquals("您的版本已经是最新版本，不需要更新了", text(popUp, R.id.tv_hint_pop_up));

        // Asks the service for a file the server does not have, so the download fails.
        ServiceController<UpgradeServiceS> service = download(new Intent(app, UpgradeServiceS.class)
                .putExtra("url", school.server.fileUrl("none.apk")));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The failure is reported through notification id 0, whose text must become the "download
        // failed, retry" message.
        waitFor(() -> "下载失败,请重试。".equals(shadowOf(notifications).getNotification(0).extras
                .getCharSequence(Notification.EXTRA_TEXT).toString()));
        service.destroy();

        // With the server stopped, the upgrade screen reports empty returned data and falls back
        // to the "already latest, no update needed" introduction.
        school.stop();
        UpgradeActivity offline = open(UpgradeActivity.class);
        waitForToast("返回数据为空");
        assertEquals("您当前已是最新版本，无需更新！", text(offline, R.id.tv_introduction));
    }
}
