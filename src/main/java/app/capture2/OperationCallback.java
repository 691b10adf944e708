/*
 * Reports an operation's outcome: onSuccess carries no data, and onResult carries an ErrorCode.
 */
package app.capture2;

import app.capture.status.ErrorCode;

public interface OperationCallback {
    void onSuccess();

    void onResult(ErrorCode code);
}
