/*
 * Pays month-card orders through the API, then checks paging, retry after a failed page, and the
 * month and pay-type filters of PayRecordListActivity. The list loads 20 records per page, so 21
 * records need a second page, fetched by dragging the list up. Each check polls with
 * TestSupport.waitUntil because every load is asynchronous. records() counts the adapter's items,
 * not the laid-out views.
 */
package com.parking.yobo.ui.pay

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.api.ParkComboApi
import app.util.ApiClient
import app.util.HttpClientManager
import com.parking.yobo.R
import com.parking.yobo.TestSupport
import com.parking.yobo.ui.park.PayKit.row
import com.parking.yobo.ui.park.PayKit.text
import okhttp3.Interceptor
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stub.server.StandInServer
import ui.pay.adapter.PayRecordAdapter
import java.io.IOException
import java.util.Calendar

/** The user pays [n] month-card orders (WeChat, 300 each): n payment records. */
fun payMonthCards(n: Int) = repeat(n) {
    // Each order is created and then marked paid by lastOrderId. The two calls must stay paired so
    // each one marks the order just created.
    ApiClient.create(ParkComboApi::class.java)
        .createOrder(ApiClient.createBody(mapOf("plate" to "粤B12345", "park_number" to 1001, "buy_number" to 1))).blockingFirst()
    StandInServer.markPaid(StandInServer.lastOrderId())
}

@RunWith(RobolectricTestRunner::class)
class PayRecordListTest {

    @Before
    fun setUp() {
        TestSupport.startServer()
        TestSupport.login()
    }

    /**
     * Builds the screen through resume, so the first page request is sent on return.
     */
    private fun open() = Robolectric.buildActivity(PayRecordListActivity::class.java).setup().get()

    private fun records(activity: PayRecordListActivity) =
        (activity.findViewById<RecyclerView>(R.id.rv_content).adapter as PayRecordAdapter).items.size

    /** A slow drag up the list, as a finger scrolls it; the list settles when the finger lifts. */
    private fun dragUp(rv: RecyclerView) {
        // All events share downTime t. Eight moves climb 40 px each, 500 ms apart, from y 400 to
        // 400 - 8 * 40 = 80, and the UP lands at that same y. The drag is slow enough to scroll
        // without a fling.
        val t = SystemClock.uptimeMillis()
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50f, 400f, 0))
        for (i in 1..8) rv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 500, MotionEvent.ACTION_MOVE, 50f, 400f - i * 40, 0))
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_UP, 50f, 80f, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun listsTheRecordsAndLoadsTheNextPageBelowAtTheEnd() {
        payMonthCards(21)
        val screen = Robolectric.buildActivity(PayRecordListActivity::class.java).setup()
        val activity = screen.get()
        // 21 records exist but the first page holds 20.
        TestSupport.waitUntil { records(activity) == 20 }
        assertEquals("缴费300.00元", activity.row(0).text(R.id.tv_title))
        assertEquals("微信支付", activity.row(0).text(R.id.tv_channel))

        val rv = activity.findViewById<RecyclerView>(R.id.rv_content)
        // The block drags only while the second page is missing, and waitUntil repeats it until
        // the 21st record arrives.
        TestSupport.waitUntil {
            if (records(activity) < 21) dragUp(rv)
            records(activity) == 21
        }
        // back on the screen (e.g. from a record's detail) the list starts again at page 1
        screen.pause().resume()
        TestSupport.waitUntil { records(activity) == 20 }
    }

    @Test
    fun aNextPageThatFailedLoadsOnTheNextScroll() {
        payMonthCards(21)
        var offline = false
        // Rebuilds the shared client with an interceptor that checks offline on every request.
        // While it is true, each call fails with an IOException.
        HttpClientManager.client = HttpClientManager.client!!.newBuilder()
            .addInterceptor(Interceptor { if (offline) throw IOException("offline") else it.proceed(it.request()) }).build()
        val activity = open()
        TestSupport.waitUntil { records(activity) == 20 }
        val rv = activity.findViewById<RecyclerView>(R.id.rv_content)
        // The flag is set only after the first page has loaded, so only the next-page request
        // fails.
        offline = true
        TestSupport.waitUntil {
            dragUp(rv)
            // The test drags until the failed request shows the http_request_error toast.
            ShadowToast.getTextOfLatestToast() == activity.getString(R.string.http_request_error)
        }
        offline = false
        // With the network back, a further drag fetches the page that failed, bringing the count
        // to 21.
        TestSupport.waitUntil {
            if (records(activity) < 21) dragUp(rv)
            records(activity) == 21
        }
    }

    @Test
    fun filtersByMonthAndByPayType() {
        payMonthCards(1)
        val activity = open()
        TestSupport.waitUntil { records(activity) == 1 }

        // Opens the date dialog, sets day 1 of the given month, confirms, and idles the looper so
        // the new filter is applied.
        fun pickMonth(year: Int, month: Int) {
            activity.findViewById<View>(R.id.llt_pay_date).performClick()
            val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
            dialog.updateDate(year, month, 1)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        val now = Calendar.getInstance()
        // Calendar months are zero-based, as updateDate expects. The same month a year earlier
        // holds no record, because the only order was created just now.
        pickMonth(now.get(Calendar.YEAR) - 1, now.get(Calendar.MONTH))
        TestSupport.waitUntil { records(activity) == 0 }
        pickMonth(now.get(Calendar.YEAR), now.get(Calendar.MONTH))
        TestSupport.waitUntil { records(activity) == 1 }

        activity.findViewById<View>(R.id.llt_pay_type).performClick()
        // Item 1 of the pay-type list excludes the single WeChat record, so the list empties.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        TestSupport.waitUntil { records(activity) == 0 }
    }
}
