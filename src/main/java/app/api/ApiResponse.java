/*
 * Gson-mapped envelope carrying a success payload of type T and an ApiException error. Nothing
 * here forces exactly one of them to be set, so callers inspect getError and getSuccess
 * themselves.
 */
package app.api;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import kotlin.jvm.internal.Intrinsics;

public final class ApiResponse<T> {
  @SerializedName("success")
  private T success;
  @SerializedName("error")
  private ApiException error;

  public ApiResponse(T success, ApiException error) {
    this.success = success;
    this.error = error;
  }

  public final ApiException getError() {
    return error;
  }

  public final T getSuccess() {
    return success;
  }

  public String toString() {
    String json = (new Gson()).toJson(this);
    Intrinsics.checkExpressionValueIsNotNull(json, "Gson().toJson(this)");
    return json;
  }
}
