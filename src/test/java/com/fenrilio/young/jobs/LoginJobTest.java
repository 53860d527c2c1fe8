/*
 * Logs in through MainActivity's account and password fields against the school server that
 * SchoolServerRule starts, then checks where the screen goes and what it keeps. A good login
 * finishes the activity, starts MainStartActivity and the NewMessageFlags service, and fills
 * userInfo and the children lists; a wrong password shows the server's error toast and stores no
 * password; an empty field is refused before any mk 10 request is sent.
 */
package com.fenrilio.young.jobs;

import static com.fenrilio.young.jobs.SchoolServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.fenrilio.young.R;
import com.fenrilio.young.activity.MainActivity;
import com.fenrilio.young.activity.MainStartActivity;
import com.fenrilio.young.service.NewMessageFlags;
import com.fenrilio.young.tool.Tool;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    @Rule
    public SchoolServerRule school = new SchoolServerRule();

    @After
    public void stopPolling() {
        // Heartbeat is static, so it is reset after each test rather than left set for the next.
        NewMessageFlags.Heartbeat = false;
    }

    private MainActivity loginWith(String account, String password) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edt_account)).setText(account);
        ((EditText) activity.findViewById(R.id.edt_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    @Test
    public void goodAccountFillsThePreferencesAndOpensTheTabHost() {
        MainActivity activity = loginWith("13800000001", "123456");
        // The answer arrives on a background thread; the activity finishing marks the login as
        // handled.
        waitFor(activity::isFinishing);
        assertEquals(MainStartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(NewMessageFlags.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        SharedPreferences user = activity.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        assertEquals("13800000001", user.getString("USER_NAME", null));
        assertEquals("王芳", user.getString("USER_NICK", null));
        // Tool reads back the children names and ids the login stored, in the server's order.
        assertEquals("[李明, 李华]", Tool.getChildrenUserName(activity).toString());
        assertEquals("[1001, 1002]", Tool.getUserID(activity).toString());
        // The mk 10 request carried the password in its mm field.
        assertEquals("123456", school.lastRequest("10").get("mm"));
    }

    @Test
    public void wrongPasswordShowsTheServersError() {
        MainActivity activity = loginWith("13800000001", "bad");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("PASSWORD", null));
    }

    @Test
    public void anEmptyFieldSendsNothing() {
        loginWith("13800000001", "");
        // The toast is there with no wait, since the check happens before any network call.
        assertEquals("账号和密码不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(school.lastRequest("10"));
    }
}
