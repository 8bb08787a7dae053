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

    public final String signParams(TreeMap<String, String> paramMap, String paramSalt) {
        Set return_Set = paramMap.entrySet();

        StringBuffer stringBuilder = new StringBuffer();

        Iterator iterator = return_Set.iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            stringBuilder.append(key).append("=").append(value).append("&");

        }
        if (!TextUtils.isEmpty(paramSalt)) {
            stringBuilder.append(paramSalt);
        }
        String return_String2 = Md5Util.encrypt2md5(stringBuilder.toString());
        return return_String2;

    }

    /**
     * 生成签名
     */
    @Override
    public Request intercept(Context paramContext, Request paramRequest) {
        Intrinsics.checkParameterIsNotNull(paramContext, "context");
        Intrinsics.checkParameterIsNotNull(paramRequest, "originRequest");


        HttpUrl.Builder builder = paramRequest.url().newBuilder();

        Intrinsics.checkExpressionValueIsNotNull(builder, "originRequest.url().newBuilder()");

        if (TextUtils.equals(algorithm, "MD5")) {

            TreeMap<String, String> mutableMap = new TreeMap<>();

            String timestamp = String.valueOf(System.currentTimeMillis() / 1000);

            mutableMap.put("time", timestamp);

            URI uri = paramRequest.url().uri();

            Intrinsics.checkExpressionValueIsNotNull(uri, "originRequest.url().uri()");
            String query = uri.getQuery();

            if (!TextUtils.isEmpty(query)) {

                Intrinsics.checkExpressionValueIsNotNull((Object) query, "query");

                List<String> lst = StringsKt.split(query, new String[]{"&"}, false, 0);

                for (String key : lst) {

                    List<String> kvlist = StringsKt.split(key, new String[]{"="}, false, 0);

                    String value;
                    try {
                        // A key without "=" signs with an empty value.
                        value = URLEncoder.encode(kvlist.size() > 1 ? (String) kvlist.get(1) : "", "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        throw sneakyThrow(e);
                    }

                    mutableMap.put((String) kvlist.get(0), value);

                }


            }

            if (!mutableMap.isEmpty()) {

                String var9 = signParams(mutableMap, secret == null ? "" : secret);

                builder.addQueryParameter("time", timestamp).addQueryParameter("sign", var9);

                paramRequest = paramRequest.newBuilder().url(builder.build()).build();

                Intrinsics.checkExpressionValueIsNotNull(paramRequest, "originRequest.newBuilder…(builder.build()).build()");
            }


        }
        return paramRequest;

    }

    // 原样抛出受检异常
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
