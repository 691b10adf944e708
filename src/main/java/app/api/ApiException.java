/*
 * Checked exception that doubles as a Gson-mapped error payload with a message, a numeric code and
 * a string message code. Callers classify a failure through the code predicates, and each of them
 * compares only the int field. An exception built with the string-code constructor therefore keeps
 * code 0, and every numeric predicate returns false for it.
 */
package app.api;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import kotlin.jvm.internal.Intrinsics;

public final class ApiException extends Exception {
  @SerializedName("message")
  private String message;
  @SerializedName("code")
  private int code;
  @SerializedName("messageCode")
  private String messageCode;

  public ApiException(String message, String messageCode) {
    this.message = message;
    this.messageCode = messageCode;
  }

  public ApiException(String message, int code) {
    this.message = message;
    this.code = code;
  }

  public final String formatMessageWithCode() {
    // Example: message "Timeout" with code 104 gives "Timeout (104)"; a null message prints as
    // "null".
    return message + " (" + code + ")";
  }

  public final boolean isBadRequest() {
    return code == 400;
  }

  public final boolean isRetryable() {
    // True for exactly the five codes 104, 101, 3020, 109 and 107; 108, 3601, 3602 and every other
    // code count as not retryable.
    return isCode104() || isCode101() || isCode3020() || isCode109() || isCode107();
  }

  public final boolean isUnauthorized() {
    return code == 401;
  }

  public final boolean isCode101() {
    return code == 101;
  }

  public final boolean isCode104() {
    return code == 104;
  }

  public final boolean isCode107() {
    return code == 107;
  }

  public final boolean isCode108() {
    return code == 108;
  }

  public final boolean isCode109() {
    return code == 109;
  }

  public final boolean isCode3020() {
    return code == 3020;
  }

  public final boolean isCode3601() {
    return code == 3601;
  }

  public final boolean isCode3602() {
    return code == 3602;
  }

  @Override
  public String getMessage() {
    // Returns this class's own message field, which the constructors set, rather than the detail
    // message held by Exception.
    return message;
  }

  public String toString() {
    // Builds a new Gson on each call and returns the JSON of the annotated fields; the intrinsic
    // check throws if Gson returns null.
    String json = (new Gson()).toJson(this);
    Intrinsics.checkExpressionValueIsNotNull(json, "Gson().toJson(this)");
    return json;
  }
}
