/*
 * Stops the audio signal meter of an AudioSourcesManager: resets its signal levels, then removes
 * any pending signalMeterRunnable from the manager's main handler.
 */
package app.capture.internal;

import android.util.Log;

import com.melvofen.android.capture.multitrack.AudioSourcesManager;
import com.melvofen.android.utils.Logger;

public class AudioMeterStopTask implements Runnable {

    public final AudioSourcesManager asm;

    public AudioMeterStopTask(AudioSourcesManager asm) {
        this.asm = asm;
    }

    @Override
    public void run() {
        Logger.log(Log.DEBUG, "CAPTURE!", "ASM.stopAudioSignalMeter()");

        asm.resetSignalLevels();
        // Cancel pending signal meter updates
        asm.mainHandler.removeCallbacks(asm.signalMeterRunnable);
    }
}
