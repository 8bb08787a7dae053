/*
 * Builds one OkHttpClient for the whole process and hands it out. init creates it once under a
 * lock, with a bounded dispatcher and a 32 MB disk cache in the app's cache directory. It also
 * sets timeouts and a connection pool, adds an optional signing interceptor and an authorization
 * network interceptor, and finally runs an optional caller hook. After the first successful init,
 * later calls change nothing, even when their arguments differ.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import app.event.CodeEvent;
import app.net.SignedRequest;
import app.cache.CacheStore;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * Process-wide holder of one OkHttpClient. init must run before getClient, which otherwise
 * throws.
 */
public final class HttpClientManager {
    public static final HttpClientManager instance;
    /**
     * Stays null until init finishes building. getClient reads it.
     */
    public static OkHttpClient client;
    /**
     * Holds only the bare folder name until init replaces it with the absolute path.
     */
    public static String cachePath;

    static {
        instance = new HttpClientManager();
        cachePath = "_http_cache";
    }


    public final String getCachePath() {
        return cachePath;
    }

    public final void init(Context context, String signKey, String signSecret, Function1<? super OkHttpClient.Builder, Unit> builderHook) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // A lock-free check skips the lock once the client exists. The second check inside the
        // lock keeps two racing threads from both building a client.
        OkHttpClient okHttpClient = client;
        if (okHttpClient == null) {
            synchronized (Reflection.getOrCreateKotlinClass(HttpClientManager.class)) {
                if (client == null) {
                    // There are twenty threads and at most twenty running requests, but only one
                    // per host, so requests to the same host run one after another while the rest
                    // wait in the queue.
                    Dispatcher dispatcher = new Dispatcher(Executors.newFixedThreadPool(20));
                    dispatcher.setMaxRequests(20);
                    dispatcher.setMaxRequestsPerHost(1);
                    File cacheDir = context.getCacheDir();
                    Intrinsics.checkExpressionValueIsNotNull(cacheDir, "context.cacheDir");
                    // For example, a cache directory "/x/cache" gives "/x/cache/_http_cache".
                    String httpCachePath = cacheDir.getAbsolutePath() +
                            File.separator +
                            "_http_cache";
                    File httpCacheDir = new File(httpCachePath);
                    // Publishes the full cache path. Before init runs, getCachePath returns only
                    // the bare folder name.
                    HttpClientManager.cachePath = httpCachePath;
                    // Holds 32 × 1024 × 1024 = 33,554,432 bytes.
                    Cache cache = new Cache(httpCacheDir, (long) 33554432 /* 32M */);
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    // Signing happens only when a key is given. As an application interceptor, it
                    // runs before the network interceptor added below.
                    if (!TextUtils.isEmpty(signKey)) {
                        builder.addInterceptor(new SignatureInterceptor(context, signKey, signSecret));
                    }
                    builder.dispatcher(dispatcher).cache(cache)
                            .connectTimeout(10L, TimeUnit.SECONDS)
                            .writeTimeout(15L, TimeUnit.SECONDS)
                            .readTimeout(10L, TimeUnit.SECONDS)
                            .connectionPool(new ConnectionPool(100, 30L, TimeUnit.SECONDS))
                            .addNetworkInterceptor(new AuthInterceptor(context));
                    // The hook runs after every default is set, so it can override any of them or
                    // add interceptors. With a null hook the defaults stay as they are.
                    if (builderHook != null) {
                        builderHook.invoke(builder);
                    }
                    HttpClientManager.client = builder.build();
                }
            }
        }
    }

    public final OkHttpClient getClient() {
        OkHttpClient okHttpClient = client;
        if (okHttpClient != null) {
            return okHttpClient;
        }
        // This is thrown on any call made before init has built the client.
        throw new RuntimeException("Please on application init()!");
    }

    /**
     * Replaces each outgoing request with the one SignedRequest builds from the key and secret,
     * and returns the response unchanged.
     */
    public static final class SignatureInterceptor implements Interceptor {
        public final Context context;
        public final String signKey;
        public final String signSecret;

        public SignatureInterceptor(Context context, String signKey, String signSecret) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            this.context = context;
            this.signKey = signKey;
            this.signSecret = signSecret;
        }

        @Override // okhttp3.Interceptor
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Intrinsics.checkParameterIsNotNull(chain, "chain");
            Request request = chain.request();
            Context context = this.context;
            Intrinsics.checkExpressionValueIsNotNull(request, "request");
            Response proceed = chain.proceed(new SignedRequest(context, request, this.signKey, this.signSecret).build());
            Intrinsics.checkExpressionValueIsNotNull(proceed, "chain.proceed(request)");
            return proceed;
        }
    }

    /**
     * Adds a bearer token header to requests and reports every response whose status is not 200.
     */
    public static final class AuthInterceptor implements Interceptor {
        public final Context context;

        /**
         * Cached on this one interceptor instance after the first non-empty read, and shared by
         * every call.
         */
        public String token;

        public AuthInterceptor(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            this.context = context;
        }

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Intrinsics.checkParameterIsNotNull(chain, "chain");
            // The request and its builder are locals: calls on other dispatcher threads share
            // this one interceptor.
            Request request = chain.request();
            // CacheStore is queried only while the cached token is empty, so an empty stored value
            // means a lookup on every request.
            if (TextUtils.isEmpty(this.token)) {
                this.token = CacheStore.get(this.context, "Authorization", "");
            }
            if (!TextUtils.isEmpty(this.token)) {
                Request.Builder requestBuilder = request != null ? request.newBuilder() : null;
                if (requestBuilder != null) {
                    // addHeader appends a new header rather than replacing one, so an existing
                    // Authorization header would be sent alongside it.
                    requestBuilder.addHeader("Authorization", "bearer " + this.token);
                }
                request = requestBuilder != null ? requestBuilder.build() : null;
            }
            if (request == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            Response proceed = chain.proceed(request);
            // Any status other than exactly 200, such as 201, 304 or 401, posts a CodeEvent
            // carrying that code. The response is still returned to the caller.
            if (proceed.code() != 200) {
                EventBus.getDefault().post(new CodeEvent(proceed.code()));
            }
            Intrinsics.checkExpressionValueIsNotNull(proceed, "response");
            return proceed;
        }
    }
}
