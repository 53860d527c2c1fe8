// Stand-in for the school's FTP server, to which network/FtpUpload puts class-feed photos and videos
// (ClassReleaseActivity, ParentChildCenterActivity) and problem photos (AddProblemActivity): host
// MainActivity.tcpIP, port 21, the users and the password the code names, their placeholder text taken
// literally. It is the served Apache FtpServer on 127.0.0.1, storing into a folder; the remote folders the
// code names (e.g. D:\allphoto\theclassdynamic, backslashes read as slashes) are folders under it.
package standin;

import java.io.File;
import java.net.BindException;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public class FtpStandIn {
    public static final String[] USERS = {"<FTP_USER>", "appuser"};
    public static final String PASSWORD = "<FTP_PASSWORD>";
    /** The remote folders the code changes into. */
    public static final String[] FOLDERS = {"D:/allphoto/theclassdynamic"};

    /**
     * Serves root on 127.0.0.1:port. While the port is held (another run's stand-in), it retries for up
     * to two minutes.
     */
    public static FtpServer start(File root, int port) throws FtpException, InterruptedException {
        for (String folder : FOLDERS) {
            new File(root, folder).mkdirs();
        }
        long end = System.currentTimeMillis() + 120000;
        while (true) {
            FtpServerFactory factory = new FtpServerFactory();
            ListenerFactory listener = new ListenerFactory();
            listener.setServerAddress("127.0.0.1");
            listener.setPort(port);
            factory.addListener("default", listener.createListener());
            UserManager users = new PropertiesUserManagerFactory().createUserManager();
            for (String name : USERS) {
                BaseUser user = new BaseUser();
                user.setName(name);
                user.setPassword(PASSWORD);
                user.setHomeDirectory(root.getAbsolutePath());
                user.setAuthorities(Collections.singletonList(new WritePermission()));
                users.save(user);
            }
            factory.setUserManager(users);
            FtpServer server = factory.createServer();
            try {
                server.start();
                return server;
            } catch (RuntimeException e) {
                Throwable cause = e;
                while (cause != null && !(cause instanceof BindException)) {
                    cause = cause.getCause();
                }
                if (cause == null || System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }
}
