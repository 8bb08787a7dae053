/*
 * Retrofit converter factory that serializes request bodies and parses response bodies with one
 * shared Gson instance. For each call type it asks Gson for the matching TypeAdapter and wraps it
 * in GsonRequestBodyConverter or GsonResponseBodyConverter. It never declines a type, so any
 * factory meant to handle special cases must be registered ahead of it.
 */
package app.net;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import kotlin.jvm.internal.Intrinsics;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class GsonConverterFactory extends Converter.Factory {

    public static final Companion Companion = new Companion();

    public static final class Companion {
        public Companion() {
        }


        /**
         * A null gson throws NullPointerException here instead of producing a factory.
         */
        public final GsonConverterFactory create(Gson gson) {
            if (gson != null) {
                return new GsonConverterFactory(gson);
            } else {
                Intrinsics.throwNpe();
                throw null;
            }

        }
    }


    /**
     * Every converter this factory creates shares this instance.
     */
    public Gson gson;

    public GsonConverterFactory(Gson gson) {

        Intrinsics.checkParameterIsNotNull(gson, "gson");
        this.gson = gson;

    }


    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {

        Intrinsics.checkParameterIsNotNull(type, "type");

        Intrinsics.checkParameterIsNotNull(parameterAnnotations, "parameterAnnotations");

        Intrinsics.checkParameterIsNotNull(methodAnnotations, "methodAnnotations");

        Intrinsics.checkParameterIsNotNull(retrofit, "retrofit");

        // Gson looks the adapter up by the full generic type, so List<Foo> and List<Bar> get
        // different adapters.
        TypeAdapter adapter = gson.getAdapter(TypeToken.get(type));

        Intrinsics.checkExpressionValueIsNotNull(adapter, "adapter");

        return new GsonRequestBodyConverter(gson, adapter);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        Intrinsics.checkParameterIsNotNull(type, "type");
        Intrinsics.checkParameterIsNotNull(annotations, "annotations");
        Intrinsics.checkParameterIsNotNull(retrofit, "retrofit");

        TypeAdapter adapter = gson.getAdapter(TypeToken.get(type));

        Intrinsics.checkExpressionValueIsNotNull(adapter, "adapter");

        return new GsonResponseBodyConverter(gson, adapter);
    }
}
