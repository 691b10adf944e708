/*
 * Ends an update run of DownloadLatestFirmwareTask: after a fully successful run it moves
 * nextCheckTime one CHECK_INTERVAL_MS ahead, after a failed one it leaves it unchanged, and in
 * both cases it clears checkInProgress.
 */
package app.firmware;

import android.os.SystemClock;
import android.util.Log;

import com.melvofen.android.utils.Logger;

final public class PostponeCheckCallback
        implements FirmwareKeeper.UpdateChecker.ResultCallback
{
    @Override
    public void onResult(boolean success)
    {
        if (success) {
            FirmwareKeeper.UpdateChecker.nextCheckTime = SystemClock.elapsedRealtime() + FirmwareKeeper.UpdateChecker.CHECK_INTERVAL_MS;
            Logger.log(Log.DEBUG, "j",
                    "Zero errors during current check, postpone new one until "
                            + FirmwareKeeper.UpdateChecker.nextCheckTime);
        }

        // Allow new checks
        FirmwareKeeper.UpdateChecker.checkInProgress = false;
    }
}
