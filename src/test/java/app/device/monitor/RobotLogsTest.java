package app.device.monitor;

import static org.junit.Assert.assertTrue;
import static standin.robot.RobotOverBluetooth.await;


import com.melvofen.android.robot.RobotSettingsTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.nio.charset.StandardCharsets;
import java.util.List;

import app.data.ProjectRepository;
import app.login.AccountScreens;
import standin.cloud.CloudServer;
import standin.robot.RobotOverBluetooth;
import standin.robot.RobotStandIn;

/** The robot's logs: once a minute the app collects them from the linked robot, hands them to the cloud and has the robot erase them. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RobotLogsTest {
    private RobotStandIn robot;

    @After
    public void unlink() {
        RobotOverBluetooth.detach(robot);
        AccountScreens.signOut();
    }

    @Test
    public void logsReachTheCloudAndLeaveTheRobot() throws Exception {
        CloudServer cloud = AccountScreens.cloud();
        AccountScreens.signIn(AccountScreens.account("logs@school.test", "secret1"));
        robot = new RobotStandIn("MELVOFEN 1234").addMarker(0, 1, 70).addMarker(3, 2, 40);
        robot.addLog(1, "tilt motor stalled".getBytes(StandardCharsets.US_ASCII));
        // the time source, set up by the job the app schedules when it starts (TimeProviderService), run as the phone runs it
        com.melvofen.android.Phone.Jobs.run();
        RobotSettingsTest.robotTab(robot);

        // the collect runs a minute after the app started
        assertTrue("logs uploaded", await(90000, () -> !cloud.posted("robot/log").isEmpty()));
        List<CloudServer.Recorded> uploads = cloud.posted("robot/log");
        assertTrue(new String(uploads.get(0).body, StandardCharsets.ISO_8859_1).contains("tilt motor stalled"));
        assertTrue("erased on the robot", await(() -> { synchronized (robot) { return robot.logs.isEmpty(); } }));
    }

    /**
     * Logs collected while the phone is offline are kept whole on the phone and reach the cloud once it is online
     * again. (JUnit's default order runs this after the test above, which reads the stand-in's first upload.)
     */
    @Test
    public void logsKeptWhileOfflineReachTheCloudLater() throws Exception {
        CloudServer cloud = AccountScreens.cloud();
        AccountScreens.signIn(AccountScreens.account("offline-logs@school.test", "secret1"));
        robot = new RobotStandIn("MELVOFEN 1234").addMarker(0, 1, 70).addMarker(3, 2, 40);
        robot.addLog(1, "dock sensor lost".getBytes(StandardCharsets.US_ASCII));
        com.melvofen.android.Phone.Jobs.run();
        RobotSettingsTest.robotTab(robot);
        com.melvofen.android.Phone.network("none");

        assertTrue("kept on the phone", await(90000, () -> ProjectRepository.daoSession.getRobotLogDbEntityDao().count() > 0));
        int before = cloud.posted("robot/log").size();
        com.melvofen.android.Phone.network("wifi");
        assertTrue("logs uploaded", await(90000, () -> cloud.posted("robot/log").size() > before));
        List<CloudServer.Recorded> uploads = cloud.posted("robot/log");
        assertTrue(new String(uploads.get(uploads.size() - 1).body, StandardCharsets.ISO_8859_1).contains("dock sensor lost"));
    }
}
