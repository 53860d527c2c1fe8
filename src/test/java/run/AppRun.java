/*
 * Drives the screens in order, splash, then login, then the tabbed host, and prints the visible
 * text of each by walking its view tree. Moving from one step to the next relies on idling the
 * main looper by hand inside bounded wait loops, because the login and the first message poll
 * complete later. The chat base URL, account and password come from system properties with
 * fallback values.
 */
package run;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenrilio.young.R;
import com.fenrilio.young.activity.HomePageActivity;
import com.fenrilio.young.service.NewMessageFlags;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README): runs the app under Robolectric from its launcher against the stand-ins
 * already started on this machine, logs in with the seed account and prints what each screen shows.
 * Not part of the test run; started with -Dtest=AppRun.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() throws Exception {
        // The chat HTTP client's base URL is set before any screen starts, so every request goes
        // to the chatUrl property or the local default.
        com.solrivia.safety.common.http.Http.INSTANCE.setBaseUrl(System.getProperty("chatUrl", "http://127.0.0.1:20104/"));
        // Granted up front so the screens' permission checks report these as held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE);
        Activity splash = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        show(splash);
        // Skipping the splash makes it start the login screen, which is read back as the splash's
        // next started activity.
        splash.findViewById(R.id.tv_skip).performClick();
        Activity login = start(shadowOf(splash).getNextStartedActivity());
        ((EditText) login.findViewById(R.id.edt_account)).setText(System.getProperty("account", "13800000001"));
        ((EditText) login.findViewById(R.id.edt_password)).setText(System.getProperty("password", "123456"));
        show(login);
        login.findViewById(R.id.btn_login).performClick();
        // Up to 500 rounds of running queued main-thread work with a 20 ms sleep, about 10 s,
        // stopping as soon as the login screen finishes.
        for (int i = 0; i < 500 && !login.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Intent host = shadowOf(login).getNextStartedActivity();
        // No started activity means the login failed or ran out of time; the login screen is
        // printed again so its message shows.
        if (host == null) {
            System.out.println("login did not finish");
            show(login);
            return;
        }
        // the host starts the message service that the login started, and page 1 waits for its first poll
        Robolectric.buildService(NewMessageFlags.class, shadowOf(login).getNextStartedService()).create().startCommand(0, 1);
        Activity tabs = start(host);
        ListView messages = tabs.findViewById(R.id.id_listview_msgs);
        // Up to 250 rounds, about 5 s, until the message list has an adapter holding at least one
        // row.
        for (int i = 0; i < 250 && (messages.getAdapter() == null || messages.getAdapter().isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        ViewPager pager = tabs.findViewById(R.id.vPager);
        // Each page is selected and the looper idled before its fragment's view is printed.
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== " + tabs.getClass().getSimpleName() + " page " + page);
            print(((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView());
        }
        NewMessageFlags.Heartbeat = false;
    }

    /**
     * Builds and fully sets up the activity class named in the intent's component, passing the
     * intent so its extras reach the screen; this needs an explicit intent with a component.
     */
    private static Activity start(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    /**
     * Depth-first: prints non-empty text of any TextView, buttons and edit fields included as
     * subclasses, and skips a view that is not VISIBLE together with its whole subtree.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
