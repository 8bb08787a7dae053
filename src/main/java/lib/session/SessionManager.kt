package lib.session

import app.cache.CacheStore
import app.util.HttpClientManager
import com.dorrovo.common.BaseApplication

/**
 * The login session: the token lives in CacheStore under "Authorization", the key AuthInterceptor reads.
 */
object SessionManager {
    private const val KEY_TOKEN = "Authorization"

    var token: String
        get() = CacheStore.get(BaseApplication.instance, KEY_TOKEN, "")
        set(value) {
            CacheStore.put(BaseApplication.instance, KEY_TOKEN, value)
            sync()
        }

    fun isLoggedIn() = token.isNotEmpty()

    /**
     * Drops the token the running AuthInterceptor keeps in memory, so its next request reads the store.
     */
    fun sync() {
        HttpClientManager.client?.networkInterceptors()
            ?.filterIsInstance<HttpClientManager.AuthInterceptor>()
            ?.forEach { it.token = null }
    }

    /**
     * Logs out: clears the whole cache, the token with it.
     */
    fun clear() {
        CacheStore.clear(BaseApplication.instance)
        sync()
    }
}
