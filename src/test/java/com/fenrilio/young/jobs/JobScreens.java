package com.fenrilio.young.jobs;

import static com.fenrilio.young.jobs.SchoolServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrilio.young.activity.MainActivity;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The small steps the job tests share: accounts in the preferences, opening screens, reading views, toasts. */
final class JobScreens {
    private JobScreens() {
    }

    /** The account preferences a login of this account (nick 王芳, password 123456) leaves. */
    static void account(String zh) {
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                .putString("USER_NAME", zh).putString("PASSWORD", "123456").putString("USER_NICK", "王芳").commit();
    }

    /** The children a login of the account leaves. */
    static void children(String names, String ids) {
        RuntimeEnvironment.getApplication().getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE).edit()
                .putString("ChildrenUserName", names).putString("UserID", ids).commit();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** The Intent of the screen the activity started last, which must be this screen. */
    static Intent nextIntent(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Starts the screen the activity started last, with that Intent. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        return open(screen, nextIntent(from, screen));
    }

    /** The class name of the screen the activity started last, or null. */
    static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the condition while the main looper's clock moves on a second at a time. */
    static void waitAsTimePasses(BooleanSupplier condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return condition.getAsBoolean();
        });
    }

    private static void waitForToastAsTimePasses(String text) {
        waitAsTimePasses(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Brings the list's last row into view and lets the scrolling stop, as a finger does. */
    static void scrollToTheEnd(AbsListView list) {
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        int rows = list.getAdapter().getCount();
        listener.onScroll(list, 0, rows, rows);
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static Socket closed;

    /** A loopback port held bound without listening: it refuses connections, and no other server can take it. */
    static int closedPort() {
        if (closed == null) {
            try {
                closed = new Socket();
                closed.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return closed.getLocalPort();
    }

    /**
     * Scrolls to the end of a paged list while the school server can't be reached, which must say
     * 连接失败, and then again with the server back, which must show the toast of the last page.
     */
    static void pageOnAfterAFailure(AbsListView list, String lastPage) {
        int port = MainActivity.tcpIfoPort;
        MainActivity.tcpIfoPort = closedPort();
        scrollToTheEnd(list);
        waitForToastAsTimePasses("连接失败");
        MainActivity.tcpIfoPort = port;
        scrollToTheEnd(list);
        waitForToastAsTimePasses(lastPage);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a view and runs the main looper (butterknife's click debouncing re-arms there). */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of every TextView under the view. */
    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
