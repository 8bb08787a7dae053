/*
 * Exercises ParkSearchActivity. A keyword set in the ClearEditText is submitted through the search
 * editor action, and results come from the server started in setUp. The adapter's viewType tells
 * result rows, viewType 1, from the kept-keyword rows shown before any search. Keywords are kept
 * in CacheStore under "park_history". answerClean taps the clean button, answers the latest
 * AlertDialog and idles the main looper so the answer has taken effect before any assertion.
 */
package com.parking.yobo.ui.park

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.cache.CacheStore
import com.dorrovo.view.ClearEditText
import com.parking.yobo.R
import com.parking.yobo.TestSupport
import com.parking.yobo.TestSupport.waitUntil
import com.parking.yobo.ui.park.bean.ParkHistoryBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import park.list.ParkSearchAdapter

@RunWith(RobolectricTestRunner::class)
class ParkSearchTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = TestSupport.startServer()

    /**
     * Returns null when nothing is stored under the key, and otherwise the kept keywords in stored
     * order.
     */
    private fun history() = CacheStore.get(app, "park_history", ParkHistoryBean::class.java)?.data?.map { it?.content }

    private fun ParkSearchActivity.rows() = findViewById<RecyclerView>(R.id.rv_content)

    /**
     * Reads tv_title from every row, so it serves both history rows and result rows.
     */
    private fun ParkSearchActivity.titles(): List<String> {
        val list = rows()
        list.measure(0, 0)
        // The layout gives every adapter position a view holder; otherwise
        // findViewHolderForAdapterPosition returns null and the !! throws.
        list.layout(0, 0, 1080, 1920)
        return (0 until list.adapter!!.itemCount).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tv_title).text.toString()
        }
    }

    private fun ParkSearchActivity.answerClean(button: Int) {
        findViewById<View>(R.id.tv_clean).performClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        // Runs the work the dialog's click posted to the main looper before control returns to the
        // test.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun ParkSearchActivity.search(word: String) {
        findViewById<ClearEditText>(R.id.et_content).apply {
            setText(word)
            // IME_ACTION_SEARCH is the action the keyboard's search key sends, so this submits the
            // keyword just set.
            onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        }
    }

    /** P2: a keyword search lists the matching parks, a result opens its detail, the keyword is kept. */
    @Test
    fun searchOpensDetailAndKeepsKeyword() {
        val controller = Robolectric.buildActivity(ParkSearchActivity::class.java).setup()
        val activity = controller.get()
        activity.search("海岸")
        // viewType 1 marks the result rows, so this waits until the search response has replaced
        // the history rows.
        waitUntil { (activity.rows().adapter as ParkSearchAdapter).viewType == 1 }
        assertEquals(listOf("海岸城地下停车场"), activity.titles())

        activity.rows().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ParkDetailActivity::class.java.name, next.component!!.className)
        // 1002 is the id that ParkDetailTest opens for the same park.
        assertEquals(1002, next.getIntExtra("intent_id", 0))

        controller.destroy()
        // Only the searched keyword is kept, read after the activity is destroyed.
        assertEquals(listOf("海岸"), history())
    }

    /** Kept keywords show as rows; a tap searches it again; clearing them needs the dialog's confirm. */
    @Test
    fun historySearchesAgainAndClearsOnlyAfterConfirm() {
        // Seeds a single kept keyword so the screen opens on one history row.
        CacheStore.put(app, "park_history", ParkHistoryBean(mutableSetOf(ParkHistoryBean.ParkHistoryData("深圳湾"))))
        val activity = Robolectric.buildActivity(ParkSearchActivity::class.java).setup().get()
        // Before any search, the rows are the kept keywords.
        assertEquals(listOf("深圳湾"), activity.titles())

        // The negative button leaves both the rows and the stored history unchanged.
        activity.answerClean(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(listOf("深圳湾"), activity.titles())
        assertEquals(listOf("深圳湾"), history())
        // Only the positive button empties the rows and the store together.
        activity.answerClean(DialogInterface.BUTTON_POSITIVE)
        assertEquals(emptyList<String>(), activity.titles())
        assertEquals(emptyList<String>(), history())
    }

    @Test
    fun historyRowSearchesItAgain() {
        CacheStore.put(app, "park_history", ParkHistoryBean(mutableSetOf(ParkHistoryBean.ParkHistoryData("深圳湾"))))
        val activity = Robolectric.buildActivity(ParkSearchActivity::class.java).setup().get()
        // Lays the list out so position 0 has a view holder to click.
        activity.titles()
        // Tapping a history row copies its keyword into the edit box and runs the search, as the
        // two assertions below check.
        activity.rows().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitUntil { (activity.rows().adapter as ParkSearchAdapter).viewType == 1 }
        assertEquals("深圳湾", activity.findViewById<ClearEditText>(R.id.et_content).text.toString())
        assertEquals(listOf("深圳湾公园停车场"), activity.titles())
    }

    /** An empty result shows park_search_not_data in place of the earlier rows. */
    @Test
    fun emptyResultReplacesRowsWithNotData() {
        val activity = Robolectric.buildActivity(ParkSearchActivity::class.java).setup().get()
        activity.search("停车场")
        // Waiting for results from the first search means the empty state has existing rows to
        // replace.
        waitUntil { activity.rows().adapter!!.itemCount > 0 }
        activity.search("火星")
        val empty = activity.findViewById<TextView>(R.id.tv_empty)
        // Visibility is toggled on the empty text's parent container, not on the TextView itself.
        waitUntil { (empty.parent as View).visibility == View.VISIBLE }
        assertEquals(app.getString(R.string.park_search_not_data), empty.text.toString())
        // No rows remain from the earlier search.
        assertTrue(activity.titles().isEmpty())
    }
}
