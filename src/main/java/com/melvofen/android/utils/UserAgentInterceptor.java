/*
 * OkHttp interceptor that adds headers to every request before passing it down the chain. It
 * always adds a User-Agent built from the app name, a version string, the device model and the
 * Android release. It adds an Accept header for JSON when asked to, and an Authorization header
 * when there is a token.
 */
package com.melvofen.android.utils;

import android.content.Context;
import android.os.Build;

import com.melvofen.android.R;
import com.melvofen.android.MelvofenCapture;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.MapsKt;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UserAgentInterceptor implements Interceptor {
    public final String token;
    public final boolean acceptJson;
    public final String userAgent;

    public UserAgentInterceptor(String token, boolean acceptJson) {
        this.token = token;
        this.acceptJson = acceptJson;
        // The application instance must already exist when the interceptor is created, because the
        // app name is read from its resources.
        Context context = MelvofenCapture.getInstance();

        StringBuilder builder = new StringBuilder();
        builder.append(context.getResources().getString(R.string.app_name_old));
        builder.append("/");
        builder.append("9.6.2");
        builder.append(" (");
        builder.append(Build.MODEL);
        builder.append("; ");
        builder.append("Android ");
        builder.append(Build.VERSION.RELEASE);
        builder.append(")");
        // Built once here and reused for every request, in the form name/version (model; Android
        // release).
        this.userAgent = builder.toString();
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        new LinkedHashMap<>();
        HttpUrl url = request.url();

        // Rebuild the request with the extra headers
        Headers.Builder headersBuilder = request.headers().newBuilder();
        // add appends rather than replaces, so a request that already has one of these headers
        // ends up with two values for it.
        headersBuilder.add("User-Agent", this.userAgent);

        if (acceptJson) {
            headersBuilder.add("Accept", "application/json");
        }
        if (token != null) {
            // The token is sent in the form Token token="..."; with a null token, no Authorization
            // header is added.
            headersBuilder.add("Authorization", "Token token=\"" + token + "\"");
        }

        if (url == null) {
            throw new IllegalStateException("url == null".toString());
        } else {
            Headers headers = headersBuilder.build();
            // URL, method, body and tags carry over unchanged. Only the headers differ from the
            // incoming request.
            return chain.proceed(request.newBuilder().headers(headers).build());
        }
    }
}
