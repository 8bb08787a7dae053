/*
 * Robolectric tests of ParkComboListActivity, the list of the user's month cards, against a
 * logged-in session on the server TestSupport starts. buyCard creates an order through
 * ParkComboApi and marks it paid on StandInServer, which gives the user a card before the screen
 * opens. Rows are read with the PayKit helpers. The tests cover the row text, row collapse on
 * scrolling, the empty hint, deletion after confirmation, and renewal that opens
 * ParkComboPayActivity with a quote.
 */
package com.parking.yobo.ui.park

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.api.ParkComboApi
import app.util.ApiClient
import com.parking.yobo.R
import com.parking.yobo.TestSupport
import com.parking.yobo.ui.park.PayKit.row
import com.parking.yobo.ui.park.PayKit.started
import com.parking.yobo.ui.park.PayKit.text
import com.parking.yobo.ui.park.bean.ParkComboBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stub.server.StandInServer

@RunWith(RobolectricTestRunner::class)
class ParkComboListTest {

    /**
     * The API is created lazily, on first use inside a test, so the server is started and the user
     * logged in before it exists.
     */
    private val api by lazy { ApiClient.create(ParkComboApi::class.java) }

    @Before
    fun setUp() {
        TestSupport.startServer()
        TestSupport.login()
    }

    /** The user buys a month card of the plate at 科技园停车场 and pays it. */
    private fun buyCard(plate: String = "粤B12345") {
        // buy_number 1 at park 1001 orders one month. Marking the last order paid is what turns it
        // into a card.
        api.createOrder(ApiClient.createBody(mapOf("plate" to plate, "park_number" to 1001, "buy_number" to 1))).blockingFirst()
        StandInServer.markPaid(StandInServer.lastOrderId())
    }

    private fun open() = Robolectric.buildActivity(ParkComboListActivity::class.java).setup().get()

    private fun emptyShown(activity: ParkComboListActivity) = activity.findViewById<TextView>(R.id.tv_empty).isShown

    @Test
    fun listsTheCardsWithTheirParkNames() {
        buyCard()
        val activity = open()
        val row = activity.row(0)
        assertEquals("科技园停车场", row.text(R.id.tv_title))
        assertEquals("车牌号：粤B12345", row.text(R.id.tv_car_number))
        // The rule line shows park 1001's monthly price with two decimals, 300.00元/月.
        assertEquals("收费规则：300.00元/月", row.text(R.id.tv_rules))

        activity.findViewById<View>(R.id.base_tv_toolbar_next).performClick()
        // The toolbar's next action opens the add-card form.
        assertEquals(ParkComboAddActivity::class.java.name, started(activity))
    }

    @Test
    fun rowsScrolledIntoAnExpandedRowsPlaceShowCollapsed() {
        // Eight cards, plates 粤B10000 to 粤B10007, give a list long enough to scroll.
        repeat(8) { buyCard("粤B1000$it") }
        val activity = open()
        // Tapping rlt_more expands row 0, which shows its llt_content.
        activity.row(0).findViewById<View>(R.id.rlt_more).performClick()
        assertTrue(activity.row(0).findViewById<View>(R.id.llt_content).isShown)
        val rv = activity.findViewById<RecyclerView>(R.id.rv_content)
        // each row scrolled in after it, into a holder the list may reuse, shows collapsed
        repeat(12) {
            // Each 200 px scroll is followed by idling the main looper, so newly bound rows are
            // laid out before they are checked. Any row after position 0 that is on screen may not
            // show its content, even in a holder reused from the expanded row. A row without
            // llt_content passes as well.
            rv.scrollBy(0, 200)
            shadowOf(Looper.getMainLooper()).idle()
            for (row in (0 until rv.childCount).map { rv.getChildAt(it) }.filter { rv.getChildAdapterPosition(it) > 0 })
                assertNotEquals(View.VISIBLE, row.findViewById<View>(R.id.llt_content)?.visibility)
        }
    }

    @Test
    fun withoutCardsTheEmptyHintShows() {
        val activity = open()
        // With no cards, the empty hint appears once the list has loaded, and it shows the no-card
        // text.
        TestSupport.waitUntil { emptyShown(activity) }
        assertEquals(activity.getString(R.string.park_combo_no_card), activity.findViewById<TextView>(R.id.tv_empty).text)
    }

    @Test
    fun deletingACardAsksFirstThenUntiesIt() {
        buyCard()
        val activity = open()
        activity.row(0).findViewById<View>(R.id.tv_del).performClick()
        // Delete first shows an alert. Only its positive button removes the card, after which the
        // list shows the empty hint and the server holds no cards.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.waitUntil { emptyShown(activity) }
        assertTrue(api.queryMonthCards(null, null).blockingFirst().data!!.isEmpty())
    }

    @Test
    fun renewingOpensThePayScreenWithTheQuote() {
        buyCard()
        // The card is read from the server before the screen opens, to compare its end_time with
        // the renewal quote.
        val card = api.queryMonthCards(null, null).blockingFirst().data!!.single()
        val activity = open()
        activity.row(0).findViewById<View>(R.id.tv_now_pay).performClick()
        // The quote comes back from the server, so the test waits until an activity has been
        // started before taking it.
        TestSupport.waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(ParkComboPayActivity::class.java.name, intent.component!!.className)
        val quote = intent.getSerializableExtra("intent_data") as ParkComboBean.ParkComboData
        // A renewal is quoted at one month of park 1001, 300.
        assertEquals(300f, quote.price)
        // the renewal follows on from the card's current period
        assertEquals(card.end_time, quote.next_begin_time)
    }
}
