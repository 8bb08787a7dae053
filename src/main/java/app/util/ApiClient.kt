package app.util

import android.os.Handler
import android.os.Looper
import app.net.GsonConverterFactory
import com.dorrovo.common.BaseApplication
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import util.DomainConfigLoader

/**
 * Makes the API services: Retrofit on HttpClientManager's client. Each API method names its host by a
 * `domain:` header; the key is mapped to the base URL that assets/domain.json gives for it.
 */
object ApiClient {
    private val domains: Map<String, String> by lazy {
        DomainConfigLoader.INSTANCE.loadReleaseDomains(BaseApplication.instance) ?: emptyMap()
    }

    /**
     * Built on the client HttpClientManager holds now, with the interceptor that puts each request on its
     * domain's host.
     */
    private fun retrofit(): Retrofit {
        val client = HttpClientManager.instance.getClient().newBuilder().addInterceptor { chain ->
            val request = chain.request()
            val base = request.header("domain")?.let { domains[it] }?.let { HttpUrl.parse(it) }
            if (base == null) {
                chain.proceed(request)
            } else {
                val url = request.url().newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build()
                chain.proceed(request.newBuilder().removeHeader("domain").url(url).build())
            }
        }.build()
        return Retrofit.Builder()
            .baseUrl(domains.values.first())
            .client(client)
            // Call.enqueue answers on the main thread, as Retrofit does on Android's own runtime
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .addConverterFactory(GsonConverterFactory(GsonHolder.getGson()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }

    @JvmStatic
    fun <T> create(service: Class<T>): T = retrofit().create(service)

    /**
     * The map as a JSON body; null values are left out.
     */
    @JvmStatic
    fun createBody(params: Map<String, Any?>): RequestBody =
        RequestBody.create(MediaType.parse("application/json; charset=utf-8"), GsonHolder.getGson().toJson(params))
}
