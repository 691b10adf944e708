package app.capture.exception;

import app.capture.status.ErrorCode;

/**
 * Thrown when starting or stopping a recording fails; the error code is reported as an ERROR
 * event.
 */
public class CaptureException extends Exception {
    public final ErrorCode errorCode;

    public CaptureException(ErrorCode errorCode) {
        super(String.valueOf(errorCode));
        this.errorCode = errorCode;
    }
}
