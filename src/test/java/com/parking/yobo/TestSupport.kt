/*
 * Shared helpers that the Robolectric tests call. They reset the StandInServer backend and the
 * app's HTTP client, pump the main looper while background work finishes, and log a user in
 * directly through AccountApi. startServer has to run before any ApiClient call in a test, because
 * login and every screen's requests go through the client it rebuilds.
 */
package com.parking.yobo

import android.os.Looper
import android.util.Base64
import org.robolectric.RuntimeEnvironment
import app.api.AccountApi
import app.cache.CacheStore
import app.util.ApiClient
import app.util.GsonHolder
import app.util.HttpClientManager
import com.parking.yobo.ui.account.bean.UserInfoBean
import lib.session.SessionManager
import org.robolectric.Shadows.shadowOf
import stub.server.StandInServer

/**
 * What the tests share: the backend stand-in, waiting for the app's async work, a logged-in user.
 */
object TestSupport {

    /**
     * Starts the stand-in (once per JVM) with fresh state. The app's one HTTP client outlives the test's
     * Application (a static), so it is built again on this test's Application, as the app builds it at start.
     */
    fun startServer() {
        StandInServer.start()
        StandInServer.reset()
        HttpClientManager.client = null
        HttpClientManager.instance.init(RuntimeEnvironment.getApplication(), null, null, null)
    }

    /** Runs the main looper until cond holds; the app's requests run on Rx io threads meanwhile. */
    fun waitUntil(timeoutMs: Long = 10_000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Each round first drains the work queued on the main looper, so results posted back
            // from io threads are handled before cond is checked. The 20 ms sleep gives those
            // threads time between rounds.
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            // The timeout is checked after cond, so a condition that first holds on the last round
            // still passes.
            if (System.currentTimeMillis() > end) throw AssertionError("not reached in $timeoutMs ms")
            Thread.sleep(20)
        }
    }

    /** Logs a user in through the code login, keeping token and user_info as the login screen does. */
    fun login(phone: String = "13800000001"): UserInfoBean {
        val api = ApiClient.create(AccountApi::class.java)
        api.getVerifyCode(phone).blockingFirst()
        val body = ApiClient.createBody(mapOf("phone" to phone, "code" to StandInServer.lastVerifyCode(phone)))
        val token = api.loginWithVerifyCode(body).blockingFirst().data!!.token!!
        // The user is read from the token's first dot-separated segment, Base64-decoded into UTF-8
        // JSON, rather than from a separate profile request.
        val json = String(Base64.decode(token.split(".")[0], Base64.DEFAULT), Charsets.UTF_8)
        val user = GsonHolder.getGson().fromJson(json, UserInfoBean::class.java)
        CacheStore.put(RuntimeEnvironment.getApplication(), "user_info", user)
        SessionManager.token = token
        return user
    }
}
