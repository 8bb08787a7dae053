/*
 * Tests the app's network stack under Robolectric, against the server TestSupport starts before
 * each test. It covers application start-up, the stored token reaching requests, a CodeEvent for a
 * failed reply, and the MD5 sign SignatureInterceptor adds to the query.
 */
package app.util

import android.content.Context
import app.api.CarApi
import app.cache.CacheStore
import app.event.CodeEvent
import app.net.SignatureInterceptor
import com.dorrovo.common.BaseApplication
import com.parking.yobo.TestSupport
import okhttp3.Request
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.http.GET
import retrofit2.http.Headers

@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    /**
     * A getter, so each access returns the application of the running test.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    interface Missing {
        @Headers("domain:base_url_main")
        @GET("/no/such/path")
        fun call(): io.reactivex.Observable<okhttp3.ResponseBody>
    }

    @Before
    fun setUp() = TestSupport.startServer()

    @Test
    fun applicationStartsFromTheManifest() {
        assertTrue(RuntimeEnvironment.getApplication() is BaseApplication)
        assertEquals("1.0.0", BaseApplication.appVersion)
        // Called without an assertion, so the test fails only if building the client throws.
        HttpClientManager.instance.getClient()
    }

    @Test
    fun callReachesTheDomainHostWithTheStoredToken() {
        val api = ApiClient.create(CarApi::class.java)
        assertEquals(401, api.listCars(1, 20).blockingFirst().rt_code)
        // After login the token sits under Authorization, and the same call then returns rt_code 0
        // instead of 401.
        TestSupport.login()
        assertTrue(CacheStore.get(context, "Authorization", "").isNotEmpty())
        assertEquals(0, api.listCars(1, 20).blockingFirst().rt_code)
    }

    @Test
    fun nonOkReplyPostsCodeEvent() {
        val codes = mutableListOf<Int>()
        val subscriber = object {
            @Subscribe
            fun onCode(event: CodeEvent) {
                codes.add(event.code)
            }
        }
        EventBus.getDefault().register(subscriber)
        try {
            // onErrorReturnItem turns the failure into an empty body, so blockingFirst returns and
            // the CodeEvent is the only result under test.
            ApiClient.create(Missing::class.java).call().onErrorReturnItem(okhttp3.ResponseBody.create(null, "")).blockingFirst()
        } finally {
            EventBus.getDefault().unregister(subscriber)
        }
        // Exactly one event is expected; a duplicate post for the same failure would fail here.
        assertEquals(listOf(404), codes)
    }

    @Test
    fun md5SignatureSignsTheSortedQueryWithTimeAndSecret() {
        val signed = SignatureInterceptor("MD5", "secret")
            .intercept(context, Request.Builder().url("http://127.0.0.1/x?b=2&a=1").build()).url()
        val time = signed.queryParameter("time")
        // Keys are sorted and joined as key=value with &, followed by time and then the secret;
        // for time T the input is a=1&b=2&time=T&secret.
        assertEquals(Md5Util.encrypt2md5("a=1&b=2&time=$time&secret"), signed.queryParameter("sign"))
    }

    @Test
    fun md5SignatureSignsAKeyWithoutValueAsEmpty() {
        val signed = SignatureInterceptor("MD5", "secret")
            .intercept(context, Request.Builder().url("http://127.0.0.1/x?flag&a=1").build()).url()
        val time = signed.queryParameter("time")
        // A bare key is signed as flag= and sorts after a.
        assertEquals(Md5Util.encrypt2md5("a=1&flag=&time=$time&secret"), signed.queryParameter("sign"))
    }
}
