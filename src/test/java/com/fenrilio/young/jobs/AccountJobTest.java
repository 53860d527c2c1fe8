/*
 * Robolectric tests of the account screens against the server held by SchoolServerRule. They cover
 * registration, password reset and change, phone change, the settings menu, automatic logon,
 * edition choice and the about screen. Each test starts logged in with two children, drives views
 * through JobScreens helpers, and checks toasts, the next started activity, the stopped
 * NewMessageFlags service and the stored account rows. Static flags on MainActivity and
 * NewMessageFlags are cleared before and after each test, because they outlive any one activity.
 */
package com.fenrilio.young.jobs;

import static com.fenrilio.young.jobs.JobScreens.account;
import static com.fenrilio.young.jobs.JobScreens.open;
import static com.fenrilio.young.jobs.JobScreens.started;
import static com.fenrilio.young.jobs.JobScreens.type;
import static com.fenrilio.young.jobs.JobScreens.waitForToast;
import static com.fenrilio.young.jobs.SchoolServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenrilio.young.R;
import com.fenrilio.young.activity.AboutUsActivity;
import com.fenrilio.young.activity.AutomaticLogonActivity;
import com.fenrilio.young.activity.MainActivity;
import com.fenrilio.young.activity.ModifyContactsActivity;
import com.fenrilio.young.activity.ModifyPasswordActivity;
import com.fenrilio.young.activity.PageSetingActivity;
import com.fenrilio.young.activity.RegisterActivity;
import com.fenrilio.young.activity.ResetPasswordActivity;
import com.fenrilio.young.activity.SetingActivity;
import com.fenrilio.young.activity.UpgradeActivity;
import com.fenrilio.young.service.NewMessageFlags;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric runs the activities on the JVM with a shadowed main looper, so clicks, toasts and
 * started intents can be checked without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {
    /**
     * JUnit builds a new test instance, and with it a new rule, for every test method.
     */
    @Rule
    public SchoolServerRule school = new SchoolServerRule();

    private Context app;

    @Before
    public void loggedIn() {
        app = RuntimeEnvironment.getApplication();
        // Static flags persist across tests in one JVM, so they are cleared here as well as in
        // stopPolling.
        MainActivity.isExit = false;
        MainActivity.isIMEI = false;
        // Tests that leave the password unchanged expect password() to return 123456 for this
        // account.
        account("13800000001");
        // Child names and ids are comma lists in matching order, so the first name goes with 1001
        // and the second with 1002. The edition starts as YOUNG.
        app.getSharedPreferences("SharedPreferences", 0).edit().putString("ChildrenUserName", "李明,李华")
                .putString("UserID", "1001,1002").putString("Edition", "YOUNG").commit();
        // cg 1 in youke marks a full account; the contacts test later writes 0 to act as a guest.
        app.getSharedPreferences("youke", 0).edit().putString("cg", "1").commit();
    }

    @After
    public void stopPolling() {
        // Cleared so that a flag set during one test, such as by the exit click, does not carry
        // into the next.
        NewMessageFlags.Heartbeat = false;
        MainActivity.isIMEI = false;
        MainActivity.isExit = false;
    }

    private String password() {
        // Reads the mm field of the first account row whose zh is the logged-in number.
        return school.server.store.first("account", "zh", "13800000001").get("mm");
    }

    /**
     * A logout shows as three effects together: the exit flag is set, the NewMessageFlags service
     * is the next one stopped, and MainActivity is started next.
     */
    private static void assertLoggedOut(Activity activity) {
        assertTrue(MainActivity.isExit);
        assertEquals(NewMessageFlags.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), started(activity));
    }

    @Test
    public void registerStoresTheAccount() {
        RegisterActivity activity = open(RegisterActivity.class);
        type(activity, R.id.edt_account, "13912345678");
        type(activity, R.id.edt_password, "abc123");
        activity.findViewById(R.id.iv_confirm).performClick();
        // The activity finishes only on the success path, so waiting for that comes before the
        // toast and the stored row are checked.
        waitFor(activity::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals("abc123", school.server.store.first("account", "zh", "13912345678").get("mm"));
    }

    @Test
    public void registerRefusesABadPhoneAnExistingOneAndNoReply() {
        RegisterActivity activity = open(RegisterActivity.class);
        // This number is refused on the device: the toast appears and no 015 request is recorded.
        type(activity, R.id.edt_account, "12345678901");
        type(activity, R.id.edt_password, "abc123");
        activity.findViewById(R.id.iv_confirm).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertNull(school.lastRequest("015"));
        // Drains queued main-looper work before the next attempt, so it starts from an idle
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        // An existing number reaches the server, which refuses it and leaves the stored password
        // at 123456.
        type(activity, R.id.edt_account, "13800000001");
        activity.findViewById(R.id.iv_confirm).performClick();
        waitForToast("账号已存在，请重新输入");
        assertEquals("123456", password());
        // With tcpIfoPort set to 1, the same click ends in the data-error toast, and the loading
        // hints must be hidden again afterwards.
        MainActivity.tcpIfoPort = 1;
        activity.findViewById(R.id.iv_confirm).performClick();
        waitForToast("数据错误");
        assertEquals(View.GONE, activity.findViewById(R.id.ll_loading_hints).getVisibility());
    }

    @Test
    public void resetPasswordStoresTheNewOneAndOpensLogin() {
        ResetPasswordActivity activity = open(ResetPasswordActivity.class);
        type(activity, R.id.et_username, "13800000001");
        type(activity, R.id.et_name, "李明");
        // The card value 0012345678 is accepted for this account; the next test uses 9999 to take
        // the error path.
        type(activity, R.id.et_principal_name, "0012345678");
        type(activity, R.id.et_reset_password, "654321");
        activity.findViewById(R.id.tv_complete).performClick();
        waitForToast("修改成功，请重新登录");
        // On success the login screen opens next and the stored password becomes 654321.
        assertEquals(MainActivity.class.getName(), started(activity));
        assertEquals("654321", password());
    }

    @Test
    public void resetPasswordWithAWrongCardShowsAnError() {
        ResetPasswordActivity activity = open(ResetPasswordActivity.class);
        type(activity, R.id.et_username, "13800000001");
        type(activity, R.id.et_name, "李明");
        type(activity, R.id.et_principal_name, "9999");
        type(activity, R.id.et_reset_password, "654321");
        activity.findViewById(R.id.tv_complete).performClick();
        waitForToast("修改错误，请重试");
        // With a wrong card nothing is started and the password stays 123456.
        assertNull(started(activity));
        assertEquals("123456", password());
    }

    /**
     * Enters the given old password and 654321 twice as the new one, then submits; each caller
     * checks the outcome.
     */
    private ModifyPasswordActivity changePassword(String old) {
        ModifyPasswordActivity activity = open(ModifyPasswordActivity.class);
        type(activity, R.id.et_original_pd, old);
        type(activity, R.id.et_new_pd, "654321");
        type(activity, R.id.et_new_pd_again, "654321");
        activity.findViewById(R.id.tv_complete).performClick();
        return activity;
    }

    @Test
    public void changePasswordStoresItAndLogsOut() {
        ModifyPasswordActivity activity = changePassword("123456");
        waitForToast("修改成功，请重新登录");
        assertLoggedOut(activity);
        assertEquals("654321", password());
    }

    @Test
    public void changePasswordChecksTheOldOneHereAndOnTheServer() {
        // A wrong old password is caught on the device: the field shows an error and no 70 request
        // is recorded.
        ModifyPasswordActivity activity = changePassword("111111");
        assertEquals("原始密码错误", ((EditText) activity.findViewById(R.id.et_original_pd)).getError().toString());
        assertNull(school.lastRequest("70"));

        // With isIMEI on and the saved PASSWORD also 111111, the on-device check passes. A 72
        // request is therefore recorded, the server refuses it, and the stored password stays
        // 123456.
        MainActivity.isIMEI = true;
        app.getSharedPreferences("userInfo", 0).edit().putString("PASSWORD", "111111").commit();
        changePassword("111111");
        waitForToast("密码错误错误，请重试");
        assertNotNull(school.lastRequest("72"));
        assertEquals("123456", password());
    }

    /**
     * Enters the old number, the new number twice and the password, then submits.
     */
    private ModifyContactsActivity changePhone(String old, String phone, String pass) {
        ModifyContactsActivity activity = open(ModifyContactsActivity.class);
        type(activity, R.id.et_original_account, old);
        type(activity, R.id.et_new_account, phone);
        type(activity, R.id.et_new_account_confirm, phone);
        type(activity, R.id.et_passwords, pass);
        activity.findViewById(R.id.btn_modify_contacts).performClick();
        return activity;
    }

    @Test
    public void changePhoneMovesTheAccountAndLogsOut() {
        ModifyContactsActivity activity = changePhone("13800000001", "13700000009", "123456");
        waitForToast("修改成功，请您重新登录！");
        assertLoggedOut(activity);
        // The 101 request carries the first child's id, 1001.
        assertEquals("1001", school.lastRequest("101").get("xsid"));
        // The new number now holds the unchanged password, and both child rows point at it.
        assertEquals("123456", school.server.store.first("account", "zh", "13700000009").get("mm"));
        assertEquals(2, school.server.store.find("child", "parent", "13700000009").size());
    }

    @Test
    public void changePhoneRefusesATakenPhoneAndAWrongPassword() {
        // The first attempt targets a number that already has an account, and the second gives a
        // wrong password. Neither creates an account row for the new number.
        changePhone("13700000000", "13800000001", "123456");
        waitForToast("新账号已存在，请换一个新账号");
        changePhone("13800000001", "13700000009", "bad");
        waitForToast("账号或密码错误，请您确认后重试");
        assertNull(school.server.store.first("account", "zh", "13700000009"));
    }

    @Test
    public void settingsRowsOpenTheirScreensAndExitLogsOut() {
        SetingActivity activity = open(SetingActivity.class);
        // rows and screens are paired by index, so a new settings row needs its screen at the same
        // position.
        int[] rows = {R.id.ll_update, R.id.ll_about, R.id.ll_modify_password, R.id.ll_automatic_logon,
                R.id.ll_modify_contacts, R.id.ll_page_seting};
        Class<?>[] screens = {UpgradeActivity.class, AboutUsActivity.class, ModifyPasswordActivity.class,
                AutomaticLogonActivity.class, ModifyContactsActivity.class, PageSetingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), started(activity));
        }
        // Heartbeat is set first so the exit click can be seen turning it off.
        NewMessageFlags.Heartbeat = true;
        activity.findViewById(R.id.ll_exit).performClick();
        assertFalse(NewMessageFlags.Heartbeat);
        assertLoggedOut(activity);
    }

    @Test
    public void contactsRowIsHiddenForADeviceAndRefusedForAGuest() {
        // With isIMEI stored as true, the contacts row is hidden.
        app.getSharedPreferences("SharedPreferences", 0).edit().putBoolean("isIMEI", true).commit();
        assertEquals(View.GONE, open(SetingActivity.class).findViewById(R.id.ll_modify_contacts).getVisibility());
        // As a guest (youke cg 0), a click on the row gives the refusal toast and starts nothing.
        app.getSharedPreferences("youke", 0).edit().putString("cg", "0").commit();
        SetingActivity activity = open(SetingActivity.class);
        activity.findViewById(R.id.ll_modify_contacts).performClick();
        assertEquals("游客没有不能修改账号", ShadowToast.getTextOfLatestToast());
        assertNull(started(activity));
    }

    @Test
    public void loginScreenLogsInByItselfOnlyWhileAutomaticLogonIsOn() {
        AutomaticLogonActivity setting = open(AutomaticLogonActivity.class);
        // One click leaves automatic logon off, so the login screen shows no loading view and an
        // empty password field.
        setting.findViewById(R.id.cb_automatic_logon).performClick();
        MainActivity login = open(MainActivity.class);
        assertEquals(View.GONE, login.findViewById(R.id.ll_loading).getVisibility());
        assertEquals("", ((EditText) login.findViewById(R.id.edt_password)).getText().toString());

        setting = open(AutomaticLogonActivity.class);
        // A second click turns it back on. MainActivity then logs in by itself: it finishes and
        // sends a 10 request with the stored password 123456.
        setting.findViewById(R.id.cb_automatic_logon).performClick();
        MainActivity auto = open(MainActivity.class);
        waitFor(auto::isFinishing);
        assertEquals("123456", school.lastRequest("10").get("mm"));
    }

    @Test
    public void pageSettingChoosesTheEdition() {
        PageSetingActivity activity = open(PageSetingActivity.class);
        // The YOUNG edition from setup preselects rb_young.
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_young)).isChecked());
        activity.findViewById(R.id.rb_middle).performClick();
        // The stored string is MIDDlE exactly, mixed case included, so any reader of Edition must
        // compare against that spelling.
        assertEquals("MIDDlE", app.getSharedPreferences("SharedPreferences", 0).getString("Edition", null));
    }

    @Test
    public void aboutShowsTheVersionAndCancellingThePolicyClosesTheApp() {
        AboutUsActivity activity = open(AboutUsActivity.class);
        // The version text is checked in full, including its label.
        assertEquals("版本号：V1.0", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
        activity.findViewById(R.id.tv_the_terms_of_service).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Cancelling the policy dialog closes it, finishes the activity and stops the
        // NewMessageFlags service. This is the same stop seen on logout, but with no check that
        // MainActivity starts.
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        assertEquals(NewMessageFlags.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
    }
}
