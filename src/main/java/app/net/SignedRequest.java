package app.net;

import android.content.Context;

import okhttp3.Request;

/**
 * A request rebuilt through the SignatureInterceptor of the configured sign key (the algorithm) and secret.
 */
public final class SignedRequest {
    public final Context context;
    public final Request request;
    public final RequestInterceptor interceptor;

    public SignedRequest(Context context, Request request, String signKey, String signSecret) {
        this.context = context;
        this.request = request;
        this.interceptor = new SignatureInterceptor(signKey, signSecret);
    }

    public Request build() {
        return interceptor.intercept(context, request);
    }
}
