package app.api2;

import okhttp3.Response;
import okhttp3.ResponseBody;

/** Common class used by API responses. */
public final class ApiResponse<T> {

  public final Response rawResponse;

  /** Returns the body as a nullable type. */
  public final T body;

  /** Error body of the response, if any. */
  public final ResponseBody errorBody;


  public ApiResponse(Response rawResponse, T body, ResponseBody errorBody) {
    this.rawResponse = rawResponse;
    this.body = body;
    this.errorBody = errorBody;
  }

  /**
   * Accepts only a raw response that reports success; any other throws IllegalArgumentException.
   * As a result, a response built here always has a null errorBody.
   */
  public static <T> ApiResponse<T> success(T body, Response rawResponse) {
    if (!rawResponse.isSuccessful()) {
      throw new IllegalArgumentException("rawResponse must be successful response");
    }
    return new ApiResponse<>(rawResponse, body, null);
  }

  @Override
  public String toString() {
    return rawResponse.toString();
  }

  /**
   * Reads success from the raw response on each call, not from whether body or errorBody is set.
   */
  public boolean isSuccessful() {
    return rawResponse.isSuccessful();
  }
}
