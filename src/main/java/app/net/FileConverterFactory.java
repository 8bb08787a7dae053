/*
 * Hands out DownloadFileConverter only for service methods annotated with DownloadFile. For any
 * other method the base Factory returns null, so Retrofit asks the next registered factory. It
 * therefore has to be added before a factory that accepts every type, such as GsonConverterFactory
 * here.
 */
package app.net;

import kotlin.jvm.internal.Intrinsics;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 下载转换器
 */
public final class FileConverterFactory extends Converter.Factory {

    public static final Companion Companion = new Companion();

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        Intrinsics.checkParameterIsNotNull(type, "type");
        Intrinsics.checkParameterIsNotNull(annotations, "annotations");
        Intrinsics.checkParameterIsNotNull(retrofit, "retrofit");
        // Only the presence of the annotation is tested here; the converter reads its values
        // itself.
        for (Annotation annotation : annotations) {
            if (annotation instanceof DownloadFile) {
                return new DownloadFileConverter(annotations);
            }
        }
        return super.responseBodyConverter(type, annotations, retrofit);
    }


    public static final class Companion {
        public Companion() {
        }

        public final FileConverterFactory create() {

            return new FileConverterFactory();
        }
    }

}
