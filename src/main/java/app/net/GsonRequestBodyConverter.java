/*
 * Serializes a value to JSON with a Gson TypeAdapter and wraps the bytes in a request body typed
 * application/json with UTF-8.
 */
package app.net;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;

import retrofit2.Converter;

public final class GsonRequestBodyConverter<T> implements Converter<T, RequestBody> {

    public final Charset UTF_8;
    public final MediaType MEDIA_TYPE;
    public final TypeAdapter<T> adapter;
    public final Gson gson;

    public GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");
        this.UTF_8 = Charset.forName("UTF-8");
        Intrinsics.checkParameterIsNotNull(gson, "gson");
        Intrinsics.checkParameterIsNotNull(adapter, "adapter");
        this.gson = gson;
        this.adapter = adapter;
    }

    /**
     * The JSON goes through a UTF-8 writer into an in-memory okio Buffer. Closing the JsonWriter
     * flushes the writer's buffered characters into the buffer, so it must happen before
     * readByteString, or the body could be cut short.
     */
    @Override
    public RequestBody convert(T value) throws IOException {
        Buffer buffer = new Buffer();
        Writer writer = new OutputStreamWriter(buffer.outputStream(), UTF_8);
        JsonWriter jsonWriter = gson.newJsonWriter(writer);
        adapter.write(jsonWriter, value);
        jsonWriter.close();
        return RequestBody.create(MEDIA_TYPE, buffer.readByteString());
    }
}
