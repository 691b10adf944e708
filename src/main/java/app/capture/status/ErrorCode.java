package app.capture.status;

/**
 * Capture error codes. CaptureBaseActivity picks its storage alert by ordinal: 0 and 1 are the two
 * low-storage texts and 2 the multipart (file size limit) dialog, so these three come first.
 */
public enum ErrorCode {
    LOW_STORAGE_ON_START,
    LOW_STORAGE_WHILE_CAPTURE,
    MAX_FILE_SIZE_REACHED,
    CAMERA_INITIALIZATION_FAILED,
    CAMERA_NOT_INITIALIZED,
    CODEC_FORMAT_UNSUPPORTED,
    RECORDER_ERROR,
    START_RECORDING_FAILED,
    STORAGE_UNAVAILABLE
}
