/*
 * Creates one Gson on the first getGson call and returns it afterwards.
 */
package app.util

import com.google.gson.Gson

object GsonHolder {
    private var gson: Gson? = null

    @JvmStatic
    fun getGson(): Gson {
        if (gson == null) {
            gson = Gson()
        }
        return gson as Gson
    }

}
