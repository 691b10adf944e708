/*
 * Builds a PubNub SDK error carrying only the given error code and message, through the library's
 * builder.
 */
package app.errors;

import com.pubnub.api.PubNubError;

public final class PubNubErrorFactory {

  public static PubNubError createError(int errorCode, String message){
    return PubNubError.builder()
        .errorCode(errorCode)
        .message(message)
        .build();
  }
}
