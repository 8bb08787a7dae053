package app.net;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class GsonConverterFactory extends Converter.Factory {

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }


        public final GsonConverterFactory create(Gson paramGson) {
            if (paramGson != null) {
                return new GsonConverterFactory(paramGson);
            } else {
                Intrinsics.throwNpe();
                throw null;
            }

        }

        public static GsonConverterFactory create(Companion paramBuilder, Gson paramGson, int paramInt, Object paramObject) {
            if ((paramInt & 1) != 0) {
                paramGson = new Gson();

            }
            return paramBuilder.create(paramGson);

        }
    }


    public Gson gson;

    public GsonConverterFactory(Gson paramGson) {

        Intrinsics.checkParameterIsNotNull(paramGson, "gson");
        this.gson = paramGson;

    }


    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {

        Intrinsics.checkParameterIsNotNull(type, "type");

        Intrinsics.checkParameterIsNotNull(parameterAnnotations, "parameterAnnotations");

        Intrinsics.checkParameterIsNotNull(methodAnnotations, "methodAnnotations");

        Intrinsics.checkParameterIsNotNull(retrofit, "retrofit");

        TypeAdapter adapter = gson.getAdapter(TypeToken.get(type));

        Gson gson = this.gson;

        Intrinsics.checkExpressionValueIsNotNull(adapter, "adapter");

        return (Converter) (new GsonRequestBodyConverter(gson, adapter));
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        Intrinsics.checkParameterIsNotNull(type, "type");
        Intrinsics.checkParameterIsNotNull(annotations, "annotations");
        Intrinsics.checkParameterIsNotNull(retrofit, "retrofit");

        TypeAdapter adapter = gson.getAdapter(TypeToken.get(type));

        Gson gson = this.gson;

        Intrinsics.checkExpressionValueIsNotNull(adapter, "adapter");

        return (Converter) (new GsonResponseBodyConverter(gson, adapter));
    }
}
