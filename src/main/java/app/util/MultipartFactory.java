/*
 * Wraps a file as a multipart form part. The part body streams the file's contents with the media
 * type multipart/form-data. requestParamsName becomes the field name, and the file's own name
 * becomes the filename.
 */
package app.util;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public final class MultipartFactory {
    public static final MultipartFactory instance = new MultipartFactory();

    public final MultipartBody.Part createFilePart(File file, String requestParamsName) {
        Intrinsics.checkParameterIsNotNull(file, "file");
        Intrinsics.checkParameterIsNotNull(requestParamsName, "requestParamsName");
        RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // For example, a file photo.jpg with the field name "avatar" yields a part named avatar
        // with the filename photo.jpg.
        MultipartBody.Part createFormData = MultipartBody.Part.createFormData(requestParamsName, file.getName(), body);
        Intrinsics.checkExpressionValueIsNotNull(createFormData, "MultipartBody.Part.creat…amsName, file.name, body)");
        return createFormData;
    }
}
