/*
 * Exercises library helpers under Robolectric, each test building its own activity, content
 * provider, pool or list and driving it directly. Fragment tests attach a fragment to a bare
 * FragmentActivity's content frame with synchronous commits, then remove it so later tests start
 * from an empty frame. The media scan test registers ScanProvider under the media authority before
 * connecting, then polls under a ten second deadline because the scan callbacks arrive while the
 * test thread sleeps. The load-more test lays a RecyclerView out by hand at two positions and
 * hands each layout to the listener.
 */
package com.dorrovo.common

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.base.BaseFragment
import app.base.BaseTabFragment
import app.util.MediaScanHelper
import com.dorrovo.common.fragment.BaseMvvmFragmentExecutorService
import com.dorrovo.common.listener.OnRecyclerLoadMoreScrollListener
import com.dorrovo.common.model.BaseModelExecutorService
import com.dorrovo.common.utils.RingtoneUtilSoundPool
import com.dorrovo.view.ReboundScrollView
import com.parking.yobo.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.Collections

/**
 * The library utilities that nothing in the app calls yet, each called the way its code offers.
 */
@RunWith(RobolectricTestRunner::class)
class UtilitiesTest {
    /**
     * The Robolectric application, used as context, as files directory and as the host of the
     * registered provider.
     */
    private val app = RuntimeEnvironment.getApplication()

    /** The media provider's scan call, answering with a content URI per scanned file. */
    class ScanProvider : ContentProvider() {
        // Answers every call, whatever the method, with a URI whose last segment is the scanned
        // file's bare name, so sub/c.mp3 answers with a URI ending in c.mp3 and the folder is
        // dropped; arg!! throws on a null argument.
        override fun call(method: String, arg: String?, extras: Bundle?) =
            Bundle().apply { putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/${File(arg!!).name}")) }

        // The other overrides return null or 0, so any query, insert, delete or update finds
        // nothing.
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
        override fun getType(uri: Uri) = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    /**
     * Records the view handed to initViews and whether releaseResources ran, so the test can see
     * both BaseFragment hooks fire from the fragment's own lifecycle.
     */
    class ExampleFragment : BaseFragment() {
        var initialized: View? = null
        var released = false
        override fun getLayoutId() = R.layout.example_rebound_scroll_view
        override fun initViews(view: View) {
            initialized = view
        }

        override fun releaseResources() {
            released = true
        }
    }

    /**
     * Opts into the event bus through useEventBus and keeps every String it is sent.
     */
    class EventFragment : BaseTabFragment() {
        val received = mutableListOf<String>()
        override fun getLayoutId() = R.layout.example_rebound_scroll_view
        override fun useEventBus() = true
        override fun initView(view: View) {}
        override fun onViewDestroyed() {}

        /**
         * Subscribed on String with no thread mode given, so any String posted to the default bus
         * is delivered here on the posting thread.
         */
        @Subscribe
        fun on(event: String) {
            received += event
        }
    }

    @Test
    fun baseTabFragmentReceivesEventsAgainAfterReturningFromTheBackStack() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = EventFragment()
        val fm = activity.supportFragmentManager
        // commitNow runs the add at once, so the fragment has a view before it is replaced.
        fm.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // Replacing with a back-stack entry destroys the first fragment's view but keeps the
        // fragment, and executePendingTransactions runs the otherwise asynchronous commit.
        fm.beginTransaction().replace(android.R.id.content, EventFragment()).addToBackStack(null).commit()
        fm.executePendingTransactions()
        // Popping brings the first fragment back and builds its view again; the post after it
        // shows whether it listens again.
        fm.popBackStackImmediate()
        EventBus.getDefault().post("back")
        // Only the original fragment's list is read, and a list of one means the event reached it
        // exactly once.
        assertEquals(listOf("back"), fragment.received)
        // Removing it at the end takes it off the default bus, which is a static and outlives each
        // test.
        fm.beginTransaction().remove(fragment).commitNow()
    }

    @Test
    fun executorServicesRunTheirTasksInOrderOnOneThread() {
        // Both names are called as factories, so each pass checks a freshly built executor with
        // the same body.
        for (executorService in listOf(BaseMvvmFragmentExecutorService, BaseModelExecutorService)) {
            val executor = executorService()
            val order = Collections.synchronizedList(mutableListOf<Pair<Int, Thread>>())
            (1..5).map { i -> executor.submit { order += i to Thread.currentThread() } }.forEach { it.get() }
            // All five tasks are submitted before any get, so the recorded order shows whether
            // queued tasks ran first in, first out.
            assertEquals((1..5).toList(), order.map { it.first })
            // One distinct Thread across all five entries means a single worker ran them.
            assertEquals(1, order.map { it.second }.toSet().size)
            // Shutting down lets the worker end before the next factory's pass.
            executor.shutdown()
        }
    }

    @Test
    fun ringtoneSoundPoolPlaysALoadedSound() {
        // The shadow lookup below works because the pool is a SoundPool, which the shadow records
        // instead of playing.
        val pool = RingtoneUtilSoundPool()
        // Eight zero bytes give load a real file at a real path.
        val path = File(app.filesDir, "ring.ogg").apply { writeBytes(ByteArray(8)) }.path
        // The id from load goes straight to play, with both volumes 1, priority 1, no loop and
        // normal rate.
        pool.play(pool.load(path, 1), 1f, 1f, 1, 0, 1f)
        // wasPathPlayed ties the played id back to the path it was loaded from.
        assertTrue(shadowOf(pool).wasPathPlayed(path))
    }

    @Test
    fun mediaScanHelperScansEveryFileOfAFolderThenDisconnects() {
        // Registering under MediaStore.AUTHORITY sends the scan's provider calls to
        // ScanProvider.call.
        Robolectric.setupContentProvider(ScanProvider::class.java, MediaStore.AUTHORITY)
        val dir = File(app.filesDir, "music")
        // Two files at the top and one in a sub folder, so only a recursive walk finds all three.
        listOf("a.mp3", "b.mp3", "sub/c.mp3").forEach { File(dir, it).apply { parentFile!!.mkdirs() }.writeBytes(ByteArray(4)) }
        // A synchronized list, since the callback adds from another thread than the one reading
        // here.
        val scanned = Collections.synchronizedList(mutableListOf<Triple<String, Uri?, Boolean>>())
        val helper = MediaScanHelper().apply {
            context = app
            paths = arrayOf(dir.path)
            recursive = true
            // Each callback is kept as bare file name, URI and end-of-scan flag.
            scanCallback = { path, uri, endOfScan -> scanned += Triple(File(path).name, uri, endOfScan) }
        }
        helper.mediaScannerConnection.connect()
        // The deadline bounds the wait, so a stuck scan fails the asserts instead of hanging the
        // run.
        val end = System.currentTimeMillis() + 10_000
        // the last callback runs just before the disconnect
        while ((scanned.size < 3 || helper.mediaScannerConnection.isConnected) && System.currentTimeMillis() < end) Thread.sleep(20)
        // Compared as a set, because the order in which files are scanned is not fixed by the
        // test.
        assertEquals(setOf("a.mp3", "b.mp3", "c.mp3"), scanned.map { it.first }.toSet())
        assertEquals(Uri.parse("content://media/external/file/c.mp3"), scanned.first { it.first == "c.mp3" }.second)
        // The flags, however, are ordered: only the third and last callback carries true.
        assertEquals(listOf(false, false, true), scanned.map { it.third })
        assertFalse(helper.mediaScannerConnection.isConnected)
    }

    @Test
    fun baseFragmentInflatesItsLayoutAndReleasesWithItsView() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = ExampleFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        assertTrue(fragment.initialized is ReboundScrollView)
        assertSame(fragment.view, fragment.initialized)
        activity.supportFragmentManager.beginTransaction().remove(fragment).commitNow()
        // Idling the main looper runs work posted during the removal before released is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(fragment.released)
    }

    @Test
    fun loadMoreListenerOnAStaggeredGridCountsOnlyTheStopAtTheTop() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val list = RecyclerView(activity).apply {
            // Two spans of 100 px rows: 100 items make 50 rows, 5000 px of content in a 1000 px
            // tall list.
            layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun getItemCount() = 100
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                    object : RecyclerView.ViewHolder(View(parent.context).apply { layoutParams = RecyclerView.LayoutParams(-1, 100) }) {}
                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
            }
        }
        activity.setContentView(list)
        val listener = OnRecyclerLoadMoreScrollListener()
        // Position 50 puts row 25 at the top, 2500 px down and far from either end, and 0 returns
        // to the top; each pass measures and lays out by hand so the position takes effect before
        // the listener reads the list.
        for (position in listOf(50, 0)) {
            list.scrollToPosition(position)
            list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 400, 1000)
            // Zero deltas followed by the idle state stand for a scroll ending at that position.
            listener.onScrolled(list, 0, 0)
            listener.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE)
        }
        // the stop in mid-list counts for neither end, the stop at the top once
        assertEquals(0, listener.loadMoreCount)
        assertEquals(1, listener.topScrollCount)
    }
}
