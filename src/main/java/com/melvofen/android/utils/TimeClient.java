/*
 * Wraps a single GET to gettime, resolved against the base URL set in TimeServiceFactory. The
 * service is built on the first fetchTime call, and the returned Call is not yet executed.
 */
package com.melvofen.android.utils;

import kotlin.Lazy;
import kotlin.LazyKt;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;

public final class TimeClient {

  public static final TimeClient INSTANCE = new TimeClient();

  public static final Lazy timeApi = LazyKt.lazy(TimeServiceFactory.INSTANCE);

  public final Call<ResponseBody> fetchTime() {
    return ((TimeService) timeApi.getValue()).getTime();
  }

  public static interface TimeService {

    @GET("gettime")
    Call<ResponseBody> getTime();
  }
}
