/*
 * Capture modes, each tied to the device use case it needs; REMOTE and EDIVATE share REMOTE_AUDIO.
 */
package com.melvofen.android;

import com.melvofen.android.swivlconnect.device.UseCase;

public enum CaptureMode {
    CLASSROOM(UseCase.CLASSROOM),
    REMOTE(UseCase.REMOTE_AUDIO),
    EDIVATE(UseCase.REMOTE_AUDIO);

    public final UseCase deviceType;

    CaptureMode(UseCase useCase) {
        this.deviceType = useCase;
    }
}
