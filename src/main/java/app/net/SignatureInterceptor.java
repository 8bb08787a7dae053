/*
 * Request interceptor that signs URLs when the algorithm is exactly "MD5". It collects the query
 * parameters plus a seconds timestamp into a key-sorted map. It then hashes the joined pairs, with
 * the secret appended, through Md5Util and adds time and sign as new query parameters. With any
 * other algorithm, including null, the request passes through unchanged.
 */
package app.net;

import android.content.Context;
import android.text.TextUtils;

import app.util.Md5Util;

import kotlin.jvm.internal.Intrinsics;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import kotlin.text.StringsKt;

import okhttp3.HttpUrl;
import okhttp3.Request;

public final class SignatureInterceptor implements RequestInterceptor {

    public final String algorithm;

    public final String secret;


    public SignatureInterceptor(String algorithm, String secret) {
        this.algorithm = algorithm;
        this.secret = secret;
    }

    /**
     * Joins the sorted entries as key=value& and then appends the salt; an empty salt leaves the
     * trailing &. Example: {a=1, b=2, time=T} with salt s hashes the text a=1&b=2&time=T&s.
     */
    public final String signParams(TreeMap<String, String> params, String salt) {
        Set entries = params.entrySet();

        StringBuffer stringBuilder = new StringBuffer();

        Iterator iterator = entries.iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            stringBuilder.append(key).append("=").append(value).append("&");

        }
        if (!TextUtils.isEmpty(salt)) {
            stringBuilder.append(salt);
        }
        return Md5Util.encrypt2md5(stringBuilder.toString());

    }

    /**
     * 生成签名
     */
    @Override
    public Request intercept(Context context, Request originRequest) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(originRequest, "originRequest");


        HttpUrl.Builder builder = originRequest.url().newBuilder();

        Intrinsics.checkExpressionValueIsNotNull(builder, "originRequest.url().newBuilder()");

        if (TextUtils.equals(algorithm, "MD5")) {

            TreeMap<String, String> params = new TreeMap<>();

            String timestamp = String.valueOf(System.currentTimeMillis() / 1000);

            params.put("time", timestamp);

            URI uri = originRequest.url().uri();

            Intrinsics.checkExpressionValueIsNotNull(uri, "originRequest.url().uri()");
            // URI.getQuery returns the decoded query, so values are URL-encoded again in UTF-8
            // before signing (a space becomes +). Keys are used decoded.
            String query = uri.getQuery();

            if (!TextUtils.isEmpty(query)) {

                Intrinsics.checkExpressionValueIsNotNull(query, "query");

                List<String> pairs = StringsKt.split(query, new String[]{"&"}, false, 0);

                for (String pair : pairs) {

                    List<String> keyAndValue = StringsKt.split(pair, new String[]{"="}, false, 0);

                    String value;
                    try {
                        // A key without "=" signs with an empty value.
                        value = URLEncoder.encode(keyAndValue.size() > 1 ? keyAndValue.get(1) : "", "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        throw sneakyThrow(e);
                    }

                    // A key repeated in the query keeps only its last value in the signed text.
                    params.put(keyAndValue.get(0), value);

                }


            }

            if (!params.isEmpty()) {

                // A null secret is signed as an empty salt, so nothing is appended after the last
                // &.
                String sign = signParams(params, secret == null ? "" : secret);

                builder.addQueryParameter("time", timestamp).addQueryParameter("sign", sign);

                // Request is immutable, so a new one is built around the extended URL and returned
                // in place of the original.
                originRequest = originRequest.newBuilder().url(builder.build()).build();

                Intrinsics.checkExpressionValueIsNotNull(originRequest, "originRequest.newBuilder…(builder.build()).build()");
            }


        }
        return originRequest;

    }

    // 原样抛出受检异常
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The RuntimeException return type only lets callers write throw sneakyThrow(e), so the
        // compiler sees that the branch ends.
        throw (T) thrown;
    }

}
