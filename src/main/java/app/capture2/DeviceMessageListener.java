/*
 * Callback that hands a VideoQualityOption to its single onMessage method.
 */
package app.capture2;

import app.video.VideoQualityOption;

import app.video.VideoQualityOption;

public interface DeviceMessageListener {
    void onMessage(VideoQualityOption videoQualityOption);
}
