/*
 * Builds PayResultActivity with or without PayResultActivity.INTENT_TYPE and reads the first row's
 * title and the visibility of llt_content. With no type the screen shows pay_result_success and
 * keeps the content visible. Type 1 shows pay_result_failure and hides the content.
 */
package com.parking.yobo.ui.pay

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.parking.yobo.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PayResultTest {

    private fun open(type: Int?): PayResultActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), PayResultActivity::class.java)
        // For a null type the extra is left out entirely, so the activity falls back to its own
        // default.
        type?.let { intent.putExtra(PayResultActivity.INTENT_TYPE, it) }
        return Robolectric.buildActivity(PayResultActivity::class.java, intent).setup().get()
    }

    /**
     * The result text is the tv_title of the first child in llt_item_container.
     */
    private fun title(activity: PayResultActivity) =
        activity.findViewById<LinearLayout>(R.id.llt_item_container).getChildAt(0).findViewById<TextView>(R.id.tv_title).text

    @Test
    fun showsSuccessUnlessTypeOneAndHidesTheRestOnFailure() {
        val paid = open(null)
        // With the extra absent, the title reads as success.
        assertEquals(paid.getString(R.string.pay_result_success), title(paid))
        assertEquals(View.VISIBLE, paid.findViewById<View>(R.id.llt_content).visibility)

        val failed = open(1)
        assertEquals(failed.getString(R.string.pay_result_failure), title(failed))
        // On failure, llt_content is GONE rather than INVISIBLE.
        assertEquals(View.GONE, failed.findViewById<View>(R.id.llt_content).visibility)
    }
}
