/*
 * Builds the Retrofit TimeService once, when TimeClient's lazy timeApi is first read. OkHttp runs
 * application interceptors in the order added, so the logger sees each request after
 * UserAgentInterceptor has handled it. Responses get a Gson converter, though getTime returns a
 * raw ResponseBody.
 */
package com.melvofen.android.utils;

import com.google.gson.Gson;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class TimeServiceFactory extends Lambda implements Function0 {
   public static final TimeServiceFactory INSTANCE = new TimeServiceFactory();

   public TimeServiceFactory() {
      super(0);
   }

   @Override
   public Object invoke() {
      OkHttpClient.Builder okBuilder = new OkHttpClient.Builder();
      okBuilder.addInterceptor(new UserAgentInterceptor((String) null, false));
      HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
      // BODY level logs request and response lines, headers and full bodies.
      logging.setLevel(HttpLoggingInterceptor.Level.BODY);
      okBuilder.addInterceptor(logging);
      Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
      retrofitBuilder.baseUrl("http://time.example/v1/");
      Gson gson = new Gson();
      GsonConverterFactory converterFactory = GsonConverterFactory.create(gson);
      retrofitBuilder.addConverterFactory(converterFactory);
      OkHttpClient okClient = okBuilder.build();
      retrofitBuilder.client(okClient);
      Object service = retrofitBuilder.build().create(TimeClient.TimeService.class);
      return (TimeClient.TimeService) service;
   }
}
