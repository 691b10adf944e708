/*
 * Audio modes with fixed integer codes: mixing 0, push-to-talk 1.
 */
package com.melvofen.android.swivlconnect.device;

public enum AudioMode {
    MIXING(0),
    PUSH_TO_TALK(1);

    public final int code;

    private AudioMode(int num) {
        this.code = num;
    }
}
