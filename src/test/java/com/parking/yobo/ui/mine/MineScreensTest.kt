/*
 * Robolectric tests of three mine-section screens: nickname change, feedback with images, and
 * comment deletion. The nickname test needs the server and a login, because saving goes to the
 * server and rewrites both the cached user and the session token. The feedback tests feed album
 * results straight into MineFeedbackActivity, through a shadowed activity result or a direct
 * onActivityResult call with fake cursors, and then check its image adapter. The comment test
 * drives SwipeMenuRecyclerView with raw touch events to open a row's menu.
 */
package com.parking.yobo.ui.mine

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.util.Base64
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.cache.CacheStore
import app.util.GsonHolder
import com.dorrovo.view.SwipeMenuRecyclerView
import com.parking.yobo.R
import com.parking.yobo.TestSupport
import com.parking.yobo.ui.account.bean.UserInfoBean
import lib.session.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.fakes.RoboCursor
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** Edit the nickname, send feedback with images, delete a comment by swiping. */
@RunWith(RobolectricTestRunner::class)
class MineScreensTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun changeNicknameKeepsItInTheCacheAndTheNewToken() {
        TestSupport.startServer()
        TestSupport.login()
        val activity = Robolectric.buildActivity(MineChangeNicknameActivity::class.java).setup().get()
        val save = activity.mTvToolbarNext!!
        // Saving with an empty field only toasts the 请输入昵称 prompt; the activity stays open.
        save.performClick()
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast())
        activity.findViewById<EditText>(R.id.et_content).setText("停车达人")
        save.performClick()
        // Saving completes after a server round trip, so the test waits for the activity to finish
        // before it checks the result code and the toast.
        TestSupport.waitUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("昵称修改成功", ShadowToast.getTextOfLatestToast())
        assertEquals("停车达人", CacheStore.get(app, "user_info", UserInfoBean::class.java)!!.name)
        // The first dot-separated segment of the session token is decoded from Base64 and parsed
        // as JSON into a UserInfoBean. It carries the new nickname too, so the token was replaced
        // along with the cache.
        val head = String(Base64.decode(SessionManager.token.split(".")[0], Base64.DEFAULT))
        assertEquals("停车达人", GsonHolder.getGson().fromJson(head, UserInfoBean::class.java).name)
    }

    @Test
    fun feedbackCutsTheTextAtTwoHundredAndTakesUpToThreeImages() {
        val activity = Robolectric.buildActivity(MineFeedbackActivity::class.java).setup().get()
        // 250 characters are set, and the field keeps only 200. The counter shows the kept length
        // over the limit, 200/200.
        activity.findViewById<EditText>(R.id.et_content).setText("停".repeat(250))
        assertEquals(200, activity.findViewById<EditText>(R.id.et_content).text.length)
        assertEquals("200/200", activity.findViewById<TextView>(R.id.tv_count).text.toString())

        // With the permissions already granted, the picker row opens the photo dialog directly.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val rv = activity.findViewById<RecyclerView>(R.id.rv_content)
        TestSupport.waitUntil { rv.findViewHolderForAdapterPosition(0) != null }
        // With no images yet, position 0 holds the picker row.
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btn_album).performClick()
        val album = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, album.intent.action)
        // Each of the three results answers the same album request with a file Uri of an 8-byte
        // file in the cache directory.
        for (i in 1..3) {
            val photo = File(app.cacheDir, "photo$i.png").apply { writeBytes(ByteArray(8)) }
            shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        }
        assertEquals(3, activity.mineFeedbackImageAdapter.items.size)
        // three images leave no picker row
        assertEquals(3, activity.mineFeedbackImageAdapter.itemCount)
        // With three images the adapter has exactly three rows, and none of them has view type 1.
        assertTrue((0..2).none { activity.mineFeedbackImageAdapter.getItemViewType(it) == 1 })
    }

    @Test
    fun aPickedImageTheGalleryCannotResolveAddsNoImage() {
        val activity = Robolectric.buildActivity(MineFeedbackActivity::class.java).setup().get()
        // a gallery app answers without the picked row, then without the data column
        for (cursor in listOf(RoboCursor().apply { setColumnNames(listOf(MediaStore.Images.ImageColumns.DATA)); setResults(arrayOf()) },
                RoboCursor().apply { setColumnNames(listOf(MediaStore.Images.ImageColumns._ID)); setResults(arrayOf(arrayOf<Any>(1))) })) {
            // Both cursors are registered for the same content Uri in turn, and each is answered
            // with request code 1.
            val picked = Uri.parse("content://gallery/images/1")
            shadowOf(app.contentResolver).setCursor(picked, cursor)
            activity.onActivityResult(1, Activity.RESULT_OK, Intent().setData(picked))
            // Whether the row or the column is missing, the handler must close the cursor it was
            // given.
            assertTrue(cursor.isClosed)
        }
        // Neither unresolved pick may leave an image in the adapter.
        assertTrue(activity.mineFeedbackImageAdapter.items.isEmpty())
    }

    @Test
    fun swipingACommentLeftShowsDeleteWhichRemovesIt() {
        val activity = Robolectric.buildActivity(MineCommentActivity::class.java).setup().get()
        val list = activity.findViewById<SwipeMenuRecyclerView>(R.id.srv_content)
        // The main looper is idled for 50 ms, and then the test waits until a fourth row, position
        // 3, is bound, so at least four comments are on screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        TestSupport.waitUntil { list.findViewHolderForAdapterPosition(3) != null }
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView as ViewGroup
        // The touch starts 10 px inside the right edge of the first row, halfway down its height.
        // It then moves left by 20, 60 and 120 px and is lifted at the last point.
        val y = row.top + row.height / 2f
        val x = row.width - 10f
        val t = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        for (dx in listOf(20f, 60f, 120f)) list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x - dx, y, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x - 120, y, 0))
        // After the swipe, child 1 of the row is shifted left by exactly the width of child 0,
        // which exposes child 0 as the delete control.
        assertEquals(-row.getChildAt(0).width.toFloat(), row.getChildAt(1).translationX)

        // Tapping delete removes the first comment. The wait ends when the adapter holds 3 items
        // and position 3 has no holder.
        row.getChildAt(0).performClick()
        TestSupport.waitUntil { list.adapter!!.itemCount == 3 && list.findViewHolderForAdapterPosition(3) == null }
        assertEquals(3, activity.mineCommentAdapter.items.size)
    }
}
