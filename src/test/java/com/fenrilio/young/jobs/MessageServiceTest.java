/*
 * Starts the NewMessageFlags service for an account stored in userInfo and checks one poll: the
 * request with mk 99 names the account, slot 5 of the static isNewMessage array becomes true, and
 * a broadcast on the Xxzx action carries "NewMessage". A receiver registered before the service
 * starts collects the broadcast, and the test waits on it before reading the flag.
 */
package com.fenrilio.young.jobs;

import static com.fenrilio.young.jobs.SchoolServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenrilio.young.service.NewMessageFlags;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The message service polls the school server (mk 99) for the account and flags a school-centre tile. */
@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {
    @Rule
    public SchoolServerRule school = new SchoolServerRule();

    @After
    public void stop() {
        // The service's static Heartbeat flag is cleared so the next test does not inherit it.
        NewMessageFlags.Heartbeat = false;
    }

    @Test
    public void pollFlagsTheNoticeTileAndTellsTheSchoolCentre() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("USER_NAME", "13800000001").commit();
        List<String> told = new ArrayList<>();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                told.add(intent.getStringExtra("Xxzx"));
            }
        }, new IntentFilter("com.fenrilio.young.activity.Xxzx"));
        // isNewMessage is static, so slot 5 is cleared first; otherwise an earlier test could
        // leave it true and this check would prove nothing.
        NewMessageFlags.isNewMessage[5] = false;
        Robolectric.buildService(NewMessageFlags.class).create().startCommand(0, 1);
        // The service answers on a background thread; the first broadcast marks the poll as
        // handled.
        waitFor(() -> !told.isEmpty());
        assertEquals(true, NewMessageFlags.isNewMessage[5]);
        assertEquals("NewMessage", told.get(0));
        assertEquals("13800000001", school.lastRequest("99").get("zh"));
        assertNull(school.server.store.first("pending", "zh", "13800000001", "mk", "205"));
    }
}
