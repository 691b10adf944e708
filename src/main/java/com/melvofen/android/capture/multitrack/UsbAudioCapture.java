/*
 * Holds the shared state of one USB capture and reacts to the driver through streamListener. When
 * a stream becomes active, channelMap is rebuilt as an identity map, and each state change is
 * posted to the listener on handler. Each buffer-filled event posts an AudioFillTask on handler,
 * which fills outputBuffer and bufferInfo from the driver's queue. Without a handler, no state
 * change reaches the listener and no drain starts.
 */
package com.melvofen.android.capture.multitrack;

import android.media.MediaCodec;
import android.os.Handler;

import com.melvofen.android.utils.Logger;

import app.capture.internal.AudioCallback;
import app.capture.internal.LogAppender;

public class UsbAudioCapture {
    /**
     * Sets the size of the 20 ms chunks and the 10 s log interval.
     */
    public int sampleRate = 48000;
    public int[] channelMap;
    public short[] outputBuffer;
    public MediaCodec.BufferInfo bufferInfo;
    public final UsbAudioDriver driver;
    /**
     * Volatile because the driver callback writes it and tasks run on handler read it.
     */
    public volatile boolean streamActive = false;
    public AudioCallback listener;
    public Handler handler;
    public long lastTimestampUs;
    public int samplesCounter;

    public UsbAudioCapture(CaptureOwner owner) {
        // Every capture uses the driver's single held instance.
        this.driver = UsbAudioDriver.InstanceHolder.instance;
    }

    public static class Holder {
        public static final UsbAudioCapture INSTANCE = new UsbAudioCapture(null);
    }

    public final UsbAudioDriver.Callback streamListener = new UsbAudioDriver.Callback() {
        @Override
        public void onStreamStateChanged(boolean activated, int channelCount) {
            // Repeated reports of the same state are ignored, so the map is rebuilt and the
            // listener notified only on a change.
            if(streamActive != activated) {
                streamActive = activated;
                LogAppender.logAppended(new StringBuilder("CUsb.infoStreamState(): Set mMelvofenAudioStreamIsActive: "),
                        streamActive, 3, "MELVOFEN!");
                if (streamActive) {
                    // e.g. 4 channels gives the map [0, 1, 2, 3].
                    setChannels(channelCount);
                }

                Handler currentHandler = handler;
                if (currentHandler != null) {
                    currentHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // streamActive is read when the task runs, so the listener may see a
                            // later state than the one that triggered the post.
                            AudioCallback currentListener = listener;
                            if (currentListener != null) {
                                currentListener.onStateChanged(streamActive);
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onAudioBufferFilledEvent() {
            // The driver thread has queued a chunk; it is drained on the capture handler.
            Handler currentHandler = handler;
            if (currentHandler != null) {
                currentHandler.post(new AudioFillTask(new CaptureOwner(UsbAudioCapture.this)));
            }
        }
    };

    private void setChannels(int channelCount) {
        Logger.log(3, "MELVOFEN!", "CUsb.setChannels(" + channelCount + ")");
        channelMap = new int[channelCount];
        for (int i = 0; i < channelMap.length; i++) {
            channelMap[i] = i;
        }
    }

    /**
     * Synchronized on this capture and passes the call through to the driver's release.
     */
    public synchronized void release() {
        Logger.log(3, "MELVOFEN!", "CUsb.release()");
        driver.release();
    }
}
