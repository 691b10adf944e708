/*
 * Runnable that calls checkMuteEvents on the held MuteEventTracker each time it runs.
 */
package app.device.monitor;

import com.melvofen.android.robot.MuteEventTracker;

public final class RobotTask implements Runnable {
    public final MuteEventTracker robot;

    @Override
    public final void run() {
        robot.checkMuteEvents();
    }

    public RobotTask(MuteEventTracker robot) {
        this.robot = robot;
    }
}
