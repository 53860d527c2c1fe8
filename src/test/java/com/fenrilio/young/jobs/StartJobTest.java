/*
 * Tests start-up and the main tab host under Robolectric: the splash screen's permission,
 * notification and skip handling, the three-page host with its menu and guest lock, the
 * service-centre rows, logout, and the pickup QR code. Tests seed the login in the
 * SharedPreferences and youke preference files through loggedIn, build activities with
 * Robolectric, and follow the intents they start through started or the shadow's queue. Screens
 * keep state in static fields of MainActivity, AppManager and NewMessageFlags, which reset()
 * restores after every test so one test's login, logout or menu position does not carry into the
 * next.
 */
package com.fenrilio.young.jobs;

import static com.fenrilio.young.jobs.JobScreens.account;
import static com.fenrilio.young.jobs.JobScreens.idle;
import static com.fenrilio.young.jobs.JobScreens.started;
import static com.fenrilio.young.jobs.SchoolServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fenrilio.young.R;
import com.fenrilio.young.activity.AppManager;
import com.fenrilio.young.activity.BindChildActivity;
import com.fenrilio.young.activity.BindingActivity;
import com.fenrilio.young.activity.CreatQrActivity;
import com.fenrilio.young.activity.FeedbackProblemActivity;
import com.fenrilio.young.activity.HomePageActivity;
import com.fenrilio.young.activity.MainActivity;
import com.fenrilio.young.activity.MainStartActivity;
import com.fenrilio.young.activity.QrCodeActivity;
import com.fenrilio.young.activity.SetingActivity;
import com.fenrilio.young.activity.StudentMaillistActivity;
import com.fenrilio.young.activity.TeacherMaillistActivity;
import com.fenrilio.young.activity.UserHeadActivity;
import com.fenrilio.young.activity.WdzlActivity;
import com.fenrilio.young.service.ConnectionChangeReceiver;
import com.fenrilio.young.service.NewMessageFlags;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * No login is stored by default; each test that needs one calls loggedIn first.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {
    @Rule
    public SchoolServerRule school = new SchoolServerRule();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Restores isExit, isIMEI, headpic, the heartbeat flag and the selected menu position to their
     * starting values.
     */
    @After
    public void reset() {
        NewMessageFlags.Heartbeat = false;
        MainActivity.isExit = false;
        MainActivity.isIMEI = false;
        MainActivity.headpic = "无";
        AppManager.menuPosition = 0;
    }

    /**
     * The two child names and the two UserID values are paired by position, so child 2 (李华) is
     * 1002; imei sets isIMEI, and cg "0" in youke is the guest case.
     */
    private void loggedIn(String cg, boolean imei) {
        account("13800000001");
        app.getSharedPreferences("SharedPreferences", 0).edit().putString("ChildrenUserName", "李明,李华")
                .putString("UserID", "1001,1002").putBoolean("isIMEI", imei).putString("Edition", "YOUNG").commit();
        app.getSharedPreferences("youke", 0).edit().putString("cg", cg).commit();
    }

    /**
     * A menuId of -1 leaves the menu extra out; idle() runs posted work so the pager and menu have
     * settled before any assertion.
     */
    private MainStartActivity tabHost(int menuId) {
        Intent intent = new Intent(app, MainStartActivity.class);
        if (menuId != -1) {
            intent.putExtra("EXTRA_CURRENT_MENU_ID", menuId);
        }
        MainStartActivity activity = Robolectric.buildActivity(MainStartActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Grants camera, storage-write and phone-call permissions so the splash goes past its
     * permission check.
     */
    private void grantAll() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CALL_PHONE);
    }

    @Test
    public void splashSkipOpensTheLoginAtOnceAndWatchesTheNetwork() {
        grantAll();
        ActivityController<HomePageActivity> splash = Robolectric.buildActivity(HomePageActivity.class).setup();
        splash.get().findViewById(R.id.tv_skip).performClick();
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The flags must be exactly SINGLE_TOP, with no other flag added.
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, next.getFlags());
        Intent connectivity = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // The splash registers a ConnectionChangeReceiver while it runs; stopping it unregisters
        // it, as the empty list after stop() shows.
        assertTrue(shadowOf(app).getReceiversForIntent(connectivity).get(0) instanceof ConnectionChangeReceiver);
        // Delivering a connectivity broadcast checks the receiver handles it without failing.
        app.sendBroadcast(connectivity);
        idle();
        splash.stop();
        assertTrue(shadowOf(app).getReceiversForIntent(connectivity).isEmpty());
    }

    @Test
    public void splashNotificationPromptOpensTheSettingsThenJumpsAfterTwoSeconds() {
        grantAll();
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        HomePageActivity splash = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // With notifications disabled the splash shows a dialog whose positive button opens the
        // app's settings page.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomePageActivity.SETTINGS_ACTION, settings.getAction());
        // The data is a package: URI naming this application id.
        assertEquals("package:com.fenrilio.young", settings.getDataString());
        long start = System.currentTimeMillis();
        // Returning from settings starts the jump to the login about two seconds later; 1900 ms
        // leaves 100 ms of slack for the timer.
        shadowOf(splash).receiveResult(settings, 0, null);
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertTrue(System.currentTimeMillis() - start >= 1900);
        assertEquals(MainActivity.class.getName(), started(splash));
    }

    @Test
    public void splashNotificationPromptCancelledWithBackJumpsToTheLogin() {
        // checks that dismissing the notification prompt goes on as its cancel button does
        grantAll();
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        HomePageActivity splash = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // cancel() acts like back or a tap outside, not like a button.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), started(splash));
    }

    @Test
    public void splashAsksForMissingPermissionsAndClosesWhenRefused() {
        // Without grantAll all three permissions are missing, so the splash asks for them in one
        // request.
        HomePageActivity splash = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(3, request.requestedPermissions.length);
        // Denying only the first of the three is enough to close the splash with the
        // need_permission toast.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, 0, 0});
        assertTrue(splash.isFinishing());
        assertEquals(splash.getString(R.string.need_permission), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tabHostHasThreePagesTheMenuFollowsAndBackGoesHome() {
        loggedIn("1", false);
        // With no menu extra the host starts on page 0 with menu 0 selected.
        MainStartActivity host = tabHost(-1);
        ViewPager pager = host.findViewById(R.id.vPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertTrue(host.findViewById(R.id.ll_menu_0).isSelected());
        host.findViewById(R.id.ll_menu_1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(host.findViewById(R.id.ll_menu_1).isSelected());
        assertFalse(host.findViewById(R.id.ll_menu_0).isSelected());
        // Back is consumed and sends a HOME intent instead of finishing, leaving the activity
        // alive.
        assertTrue(host.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Intent home = shadowOf(host).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(host.isFinishing());
    }

    @Test
    public void guestAccountIsLockedToTheServicePage() {
        // With cg "0" the host starts on page 2, and a tap on menu 0 leaves it there.
        loggedIn("0", false);
        MainStartActivity host = tabHost(-1);
        ViewPager pager = host.findViewById(R.id.vPager);
        assertEquals(2, pager.getCurrentItem());
        host.findViewById(R.id.ll_menu_0).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(host.findViewById(R.id.ll_menu_2).isSelected());
        // The QR and child-binding rows are hidden, and the teacher list refuses with a toast
        // until a child is bound.
        assertEquals(View.GONE, host.findViewById(R.id.ll_qr_code).getVisibility());
        assertEquals(View.GONE, host.findViewById(R.id.ll_student_bind).getVisibility());
        host.findViewById(R.id.ll_teacher_maillist).performClick();
        assertEquals("绑定孩子后才能进入", ShadowToast.getTextOfLatestToast());
        // started returns null when nothing was started.
        assertNull(started(host));
    }

    @Test
    public void serviceCentreShowsTheAccountAndOpensEachRow() {
        loggedIn("1", false);
        // headpic "a5" selects the avatar5 drawable for the head view.
        MainActivity.headpic = "a5";
        // Menu id 3 lands on pager index 2, so menu ids and page indexes are different numbers.
        MainStartActivity host = tabHost(3);
        assertEquals(2, ((ViewPager) host.findViewById(R.id.vPager)).getCurrentItem());
        assertTrue(host.findViewById(R.id.ll_menu_2).isSelected());
        assertEquals("王芳", ((TextView) host.findViewById(R.id.tv_name)).getText().toString());
        ImageView head = host.findViewById(R.id.iv_head_portrait);
        assertEquals(R.drawable.avatar5, shadowOf(head.getDrawable()).getCreatedFromResId());
        // rows and screens are paired by index; adding a row means adding its screen at the same
        // position.
        int[] rows = {R.id.iv_head_portrait, R.id.ll_student_maillist, R.id.ll_teacher_maillist, R.id.ll_student_data,
                R.id.ll_student_bind, R.id.ll_bind, R.id.ll_question, R.id.ll_qr_code, R.id.ll_seting};
        Class<?>[] screens = {UserHeadActivity.class, StudentMaillistActivity.class, TeacherMaillistActivity.class,
                WdzlActivity.class, BindingActivity.class, BindChildActivity.class, FeedbackProblemActivity.class,
                QrCodeActivity.class, SetingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            host.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), started(host));
        }
        // menuPosition keeps the menu id 3, not the page index 2.
        assertEquals(3, AppManager.menuPosition);
    }

    @Test
    public void deviceLoginIsKeptFromTheParentRows() {
        loggedIn("1", true);
        MainStartActivity host = tabHost(3);
        for (int row : new int[] {R.id.ll_student_data, R.id.ll_student_maillist, R.id.ll_student_bind}) {
            // Clearing the toasts before each click makes each assertion see that row's toast and
            // not the previous one's.
            ShadowToast.reset();
            host.findViewById(row).performClick();
            assertEquals("以家长账号登录才能进行这个页面的操作", ShadowToast.getTextOfLatestToast());
        }
        assertNull(started(host));
    }

    @Test
    public void logoutStopsTheServiceAndTheLoginDoesNotSignInAgain() {
        loggedIn("1", false);
        // Both flags start set so the test can see logout turn them off.
        NewMessageFlags.Heartbeat = true;
        NewMessageFlags.push = true;
        MainStartActivity host = tabHost(3);
        host.findViewById(R.id.ll_else).performClick();
        // Tapping the row only opens a confirm dialog; nothing starts until its positive button is
        // pressed.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertNull(started(host));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(MainActivity.isExit);
        assertFalse(NewMessageFlags.Heartbeat);
        assertFalse(NewMessageFlags.push);
        assertEquals(0, AppManager.menuPosition);
        // Logout asks to stop the NewMessageFlags service through the host.
        assertEquals(NewMessageFlags.class.getName(),
                shadowOf(host).getNextStoppedService().getComponent().getClassName());
        Intent login = shadowOf(host).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), login.getComponent().getClassName());
        // Building the login from the logout intent shows it fills the account but leaves the
        // password empty and the loading view hidden, so it does not sign in by itself.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, login).setup().get();
        idle();
        assertEquals("13800000001", ((EditText) activity.findViewById(R.id.edt_account)).getText().toString());
        assertEquals("", ((EditText) activity.findViewById(R.id.edt_password)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_loading).getVisibility());
    }

    @Test
    public void pickupQrFetchesTheChildsIdCardAndDrawsTheCode() throws Exception {
        loggedIn("1", false);
        QrCodeActivity qr = Robolectric.buildActivity(QrCodeActivity.class, new Intent(app, QrCodeActivity.class))
                .setup().get();
        ((Spinner) qr.findViewById(R.id.spinner_user)).setSelection(1);
        qr.findViewById(R.id.btn_create).performClick();
        // The id card is fetched from the server, so the test waits for the next screen to be
        // started.
        waitFor(() -> shadowOf(qr).peekNextStartedActivity() != null);
        assertEquals("1002", school.lastRequest("3").get("xsid"));
        Intent create = shadowOf(qr).getNextStartedActivity();
        assertEquals(CreatQrActivity.class.getName(), create.getComponent().getClassName());
        assertEquals("110101201701010022", create.getStringExtra("idcard"));
        CreatQrActivity shown = Robolectric.buildActivity(CreatQrActivity.class, create).setup().get();
        // The drawn code is read back with ZXing: the bitmap's ARGB pixels feed a luminance source
        // that is binarised and decoded, so the check is on the content and not on pixels.
        Bitmap code = ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.iv_qr)).getDrawable()).getBitmap();
        int w = code.getWidth();
        int h = code.getHeight();
        int[] pixels = new int[w * h];
        code.getPixels(pixels, 0, w, 0, 0, w, h);
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(w, h, pixels)))).getText();
        // The expected date is the text before the first space of AppManager.getDate().
        String day = AppManager.getDate().split(" ")[0];
        // The fields are joined by "=": the android tag, child name, date, child id, account, the
        // name shown for the account, and the id card.
        assertEquals("android=李华=" + day + "=1002=13800000001=王芳=110101201701010022", text);
    }

    @Test
    public void pickupQrForAChildTheServerDoesNotKnowShowsAnError() {
        loggedIn("1", false);
        // Removing the record for 1001 makes the lookup fail for spinner position 0, the first
        // child, which the test leaves selected.
        school.server.store.remove("child", school.server.store.first("child", "xsid", "1001"));
        QrCodeActivity qr = Robolectric.buildActivity(QrCodeActivity.class, new Intent(app, QrCodeActivity.class))
                .setup().get();
        qr.findViewById(R.id.btn_create).performClick();
        // The failure shows only as a toast, so the wait is for a toast to appear.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("获取学生信息失败，请重试", ShadowToast.getTextOfLatestToast());
        // The loading view must end GONE and no screen may be started.
        assertEquals(View.GONE, qr.findViewById(R.id.ll_loading).getVisibility());
        assertNull(started(qr));
    }
}
