package app.net;

import android.content.Context;

import okhttp3.Request;

/**
 * Rewrites an outgoing request before it is sent.
 */
public interface RequestInterceptor {

    Request intercept(Context context, Request request);
}
