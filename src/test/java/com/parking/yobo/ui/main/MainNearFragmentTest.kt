/*
 * Exercises the nearby tab's map. The tests cover the markers placed for parks near a location
 * fix, the park card a marker click shows, the park list entry, and how the map view behaves when
 * the fragment's view is recreated. setUp sets the amap.location system properties and grants
 * location and network permissions, and tearDown clears the properties so no later test sees them.
 * Markers are found as children of the map view whose tag is a Marker. The lists are re-read on
 * every check, because markers are added after the fix arrives.
 */
package com.parking.yobo.ui.main

import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.amap.api.maps.model.Marker
import com.google.android.material.tabs.TabLayout
import com.parking.yobo.R
import com.parking.yobo.TestSupport
import com.parking.yobo.ui.main.fragment.MainNearFragment
import com.parking.yobo.ui.park.ParkDetailActivity
import com.parking.yobo.ui.park.ParkListActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainNearFragmentTest {

    @Before
    fun setUp() {
        TestSupport.startServer()
        // These coordinates and this address are the values later expected in the park list
        // intent's extras.
        System.setProperty("amap.location.lat", "22.5405")
        System.setProperty("amap.location.lng", "113.9534")
        System.setProperty("amap.location.address", "深圳市南山区科技园")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE)
    }

    @After
    fun tearDown() {
        // System properties outlive a test, so all three are cleared after each one.
        listOf("lat", "lng", "address").forEach { System.clearProperty("amap.location.$it") }
    }

    @Test
    fun locationFixLoadsNearbyParksAsMarkersWhoseCardOpensThePark() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        val map = activity.supportFragmentManager.fragments.filterIsInstance<MainNearFragment>().first().mapView
        // A local function so each call re-reads the map's current children.
        fun markers() = (0 until map.childCount).map { map.getChildAt(it) }.filter { it.tag is Marker }
        TestSupport.waitUntil { markers().isNotEmpty() }
        val count = markers().size
        assertTrue(markers().any { (it.tag as Marker).title == "科技园停车场" })

        // the next fix, two seconds on, loads the parks again but keeps one marker a park
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        // No condition marks the end of the reload, so the test alternates waitUntil with a
        // condition already true and a 20 ms sleep, 25 times, giving about half a second of real
        // time.
        repeat(25) { TestSupport.waitUntil { true }; Thread.sleep(20) }
        // An unchanged count shows the reload replaced the markers instead of adding a second set.
        assertEquals(count, markers().size)

        markers().first { (it.tag as Marker).title == "科技园停车场" }.performClick()
        val card = ShadowDialog.getLatestDialog()
        assertEquals("科技园停车场", card.findViewById<TextView>(R.id.tv_title).text.toString())
        assertTrue(card.findViewById<TextView>(R.id.tv_address).text.contains("高新南一道"))
        (card.findViewById<View>(R.id.tv_title).parent as View).performClick()
        shadowOf(activity).nextStartedActivity.let {
            assertEquals(ParkDetailActivity::class.java.name, it.component!!.className)
            // intent_id carries the clicked park's id, 1001.
            assertEquals(1001, it.getIntExtra("intent_id", 0))
        }

        activity.findViewById<View>(R.id.llt_park).performClick()
        shadowOf(activity).nextStartedActivity.let {
            assertEquals(ParkListActivity::class.java.name, it.component!!.className)
            // Each coordinate matches the value set in setUp to within 1e-6.
            assertEquals(22.5405, it.getDoubleExtra("intent_lat", 0.0), 1e-6)
            assertEquals(113.9534, it.getDoubleExtra("intent_lng", 0.0), 1e-6)
            assertEquals("深圳市南山区科技园", it.getStringExtra("intent_address"))
        }
    }

    /** Without the location permission no fix comes, so the locate button shows no loading dialog. */
    @Test
    fun locateWithoutLocationPermissionLeavesNoLoadingDialog() {
        // Denying the permission here overrides the grant made in setUp, for this test only.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        activity.findViewById<View>(R.id.iv_location).performClick()
        // Idling 2100 ms gives any delayed loading dialog time to appear before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        assertNull(activity.supportFragmentManager.findFragmentByTag("yobo"))
    }

    @Test
    fun aRecreatedViewGetsItsOwnMapAndReleasesTheOldOne() {
        // The nearby tab is never selected, so this relies on the pager creating MainNearFragment
        // at setup.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<MainNearFragment>().first()
        val old = fragment.mapView
        TestSupport.waitUntil { (0 until old.childCount).any { old.getChildAt(it).tag is Marker } }
        // Detach destroys the fragment's view and attach creates a new one; commitNow applies each
        // change at once.
        activity.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        assertNotSame(old, fragment.mapView)
        // getAMap must return the map of the new view, not the old one.
        assertSame(fragment.mapView.map, fragment.getAMap())
        // The old view has no children left, so its markers were removed with it.
        assertEquals(0, old.childCount)
    }
}
