/*
 * Tests the car list, which shows each of the user's cars as a card in a ViewPager. It also holds
 * helpers that the other car tests build on. str and toasted read resource strings and wait for a
 * toast. carApi, addCar and myCars set up and check cars through the API. card and openFromCard
 * find a plate's card once the list is loaded and start the screen one of its views opens. The
 * tests cover the card's authentication label, deleting a car only after a confirm dialog, and an
 * authenticated card's link to the quick-lock parks.
 */
package com.parking.yobo.ui.car

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.api.CarApi
import app.util.ApiClient
import app.util.MultipartFactory
import com.parking.yobo.R
import com.parking.yobo.TestSupport
import com.parking.yobo.TestSupport.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

fun str(id: Int): String = RuntimeEnvironment.getApplication().getString(id)

/**
 * A timeout is rethrown with the latest toast's text, so a failure shows what was toasted instead.
 */
fun toasted(id: Int) = try {
    waitUntil { ShadowToast.getTextOfLatestToast() == str(id) }
} catch (e: AssertionError) {
    throw AssertionError("toast: " + ShadowToast.getTextOfLatestToast())
}

fun carApi(): CarApi = ApiClient.create(CarApi::class.java)

/**
 * Every car gets plate_type 0, and single() fails unless the server answers with exactly one car.
 */
fun addCar(plate: String) = carApi().createCar(ApiClient.createBody(mapOf("plate" to plate, "plate_type" to 0)))
    .blockingFirst().data!!.single()

/**
 * The first page of 20 covers the few cars a test adds.
 */
fun myCars() = carApi().listCars(1, 20).blockingFirst().data!!

fun openCarList(): CarListActivity = Robolectric.buildActivity(CarListActivity::class.java).setup().get()

/** The card of this plate in the list's pager, once the list is loaded. */
fun CarListActivity.card(plate: String): View {
    val vp = findViewById<ViewPager>(R.id.vp)
    var card: View? = null
    // The card is searched among the pager's current children until it appears; a plate whose page
    // isn't among them times out.
    waitUntil {
        card = (0 until vp.childCount).map { vp.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.tv_car_number).text == plate }
        card != null
    }
    return card!!
}

/** Taps a view of the plate's card and starts the screen it opens, with the intent it sent. */
inline fun <reified T : Activity> CarListActivity.openFromCard(plate: String, id: Int): T {
    card(plate).findViewById<View>(id).performClick()
    val intent = shadowOf(this).nextStartedActivity
    // Fails at once if the tap opened another screen than T.
    assertEquals(T::class.java.name, intent.component!!.className)
    return Robolectric.buildActivity(T::class.java, intent).setup().get()
}

@RunWith(RobolectricTestRunner::class)
class CarListActivityTest {

    @Before
    fun setUp() {
        TestSupport.startServer()
        TestSupport.login()
    }

    @Test
    fun listsMyCarsAsCards() {
        addCar("粤B12345")
        addCar("粤B88888")
        val activity = openCarList()
        val card = activity.card("粤B12345")
        activity.card("粤B88888")
        assertEquals(2, activity.findViewById<ViewPager>(R.id.vp).adapter!!.count)
        // A newly added car is labelled unauthorized.
        assertEquals(str(R.string.car_number_unauthorized), card.findViewById<TextView>(R.id.tv_authentication).text)
    }

    @Test
    fun deletesACarOnlyAfterConfirming() {
        addCar("粤B12345")
        addCar("粤B88888")
        val activity = openCarList()
        val unbind = activity.card("粤B12345").findViewById<View>(R.id.tv_unbind)

        unbind.performClick()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertEquals(2, myCars().size)

        unbind.performClick()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        toasted(R.string.car_list_delete_success)
        // Waits for the pager to drop to one card after the delete.
        waitUntil { activity.findViewById<ViewPager>(R.id.vp).adapter!!.count == 1 }
        assertEquals(listOf("粤B88888"), myCars().map { it.plate })
    }

    /** C6: an authenticated car's card unfolds its quick-lock hint, whose link lists the quick-lock parks. */
    @Test
    fun authenticatedCardOpensTheQuickLockParks() {
        val car = addCar("粤B12345")
        // Uploading a file through the API is enough for the card to show the authenticated label.
        val photo = File.createTempFile("licence", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        carApi().uploadAuth(car.id, MultipartFactory.instance.createFilePart(photo, "")).blockingFirst()
        val activity = openCarList()
        val card = activity.card("粤B12345")
        assertEquals(str(R.string.car_number_authenticated), card.findViewById<TextView>(R.id.tv_authentication).text)
        // The quick-lock section starts hidden until the authentication row is tapped.
        assertEquals(View.GONE, card.findViewById<View>(R.id.llt_unlock).visibility)

        card.findViewById<View>(R.id.rlt_authentication).performClick()
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.llt_unlock).visibility)
        val hint = card.findViewById<TextView>(R.id.tv_quick_lock_hint)
        val text = hint.text as Spanned
        // The hint has exactly one ClickableSpan; calling its onClick does what a tap on the link
        // does.
        text.getSpans(0, text.length, ClickableSpan::class.java).single().onClick(hint)

        val intent = shadowOf(activity).nextStartedActivity
        val parks = Robolectric.buildActivity(CarQuickLockParkActivity::class.java, intent).setup().get()
        // The parks screen is built from the intent the span started, and the test waits until its
        // rows are bound.
        waitUntil { parks.findViewById<RecyclerView>(R.id.rv_content).childCount == 4 }
    }
}
