package app.cache

import android.content.Context
import app.util.GsonHolder

/**
 * The app's key-value cache on SharedPreferences: strings are kept as they are, other values as JSON.
 */
object CacheStore {
    private const val NAME = "app_cache"

    private fun prefs(context: Context) = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    @JvmStatic
    fun get(context: Context, key: String, default: String): String =
        prefs(context).getString(key, default) ?: default

    @JvmStatic
    fun <T> get(context: Context, key: String, clazz: Class<T>): T? {
        val json = prefs(context).getString(key, null) ?: return null
        return GsonHolder.getGson().fromJson(json, clazz)
    }

    @JvmStatic
    fun put(context: Context, key: String, value: Any?) {
        val text = if (value == null || value is String) value as String? else GsonHolder.getGson().toJson(value)
        prefs(context).edit().putString(key, text).apply()
    }

    @JvmStatic
    fun clear(context: Context) {
        prefs(context).edit().clear().apply()
    }
}
