package app.capture2;

import model.VideoQualityOption;

/**
 * Receives a VideoQualityOption carried by a device message.
 */
public interface DeviceMessageListener {
    void onMessage(VideoQualityOption videoQualityOption);
}
