package com.fenrilio.young.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenrilio.young.activity.MainActivity;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import org.apache.ftpserver.FtpServer;

import standin.FtpStandIn;
import standin.SchoolServer;
import standin.SchoolStore;

/** Starts the school-server stand-in on free loopback ports and points the app's settings at it. */
public class SchoolServerRule extends ExternalResource {
    public SchoolServer server;
    private FtpServer ftp;
    private final TemporaryFolder files = new TemporaryFolder();

    @Override
    protected void before() throws Throwable {
        files.create();
        server = new SchoolServer(SchoolStore.seed(), files.getRoot());
        server.start(0, 0, 0, 0);
        MainActivity.tcpIP = "127.0.0.1";
        MainActivity.tcpIfoPort = server.requestPort();
        MainActivity.oldTcpPort = server.oldPort();
        MainActivity.uploadFilePort = server.uploadPort();
    }

    @Override
    protected void after() {
        if (ftp != null) {
            ftp.stop();
        }
        server.stop();
        files.delete();
    }

    /** Stops the stand-in, and points the app's TCP ports at one that refuses, so that no other server answers. */
    public void stop() {
        server.stop();
        MainActivity.tcpIfoPort = MainActivity.oldTcpPort = MainActivity.uploadFilePort = JobScreens.closedPort();
    }

    /** Starts the FTP stand-in on the port the code names (21), storing into server.ftpDir(). */
    public void startFtp() throws Exception {
        ftp = FtpStandIn.start(server.ftpDir(), 21);
    }

    /** The last request the server received with this mk, or null. */
    public Map<String, String> lastRequest(String mk) {
        synchronized (server.received) {
            for (int i = server.received.size() - 1; i >= 0; i--) {
                if (mk.equals(server.received.get(i).get("mk"))) {
                    return server.received.get(i);
                }
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds (network calls answer on background threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not reached in 10 s");
    }
}
