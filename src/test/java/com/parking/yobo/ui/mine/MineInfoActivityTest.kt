/*
 * Robolectric tests of MineInfoActivity's profile list, run against the server that TestSupport
 * starts before each test. The row and hint helpers read items of rv_content by adapter position:
 * 0 account management, 1 avatar, 2 to 5 nickname, sex, age and constellation, and 6 logout. Tests
 * that check what the rows show put a UserInfoBean under "user_info" in CacheStore before building
 * the activity, so the rows show that cached user. The avatar tests follow the photo flow from the
 * avatar row through the permission answer, the photo dialog and the camera result. The logout
 * test opens the screen from MainActivity's mine tab, so its result can be passed back to
 * MainActivity.
 */
package com.parking.yobo.ui.mine

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.api.AccountApi
import app.cache.CacheStore
import app.util.ApiClient
import com.google.android.material.tabs.TabLayout
import com.parking.yobo.R
import com.parking.yobo.TestSupport
import com.parking.yobo.ui.account.bean.UserInfoBean
import com.parking.yobo.ui.main.MainActivity
import lib.session.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class MineInfoActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestSupport.startServer()
    }

    /**
     * The holder for a position can be bound after setup returns, so the lookup is repeated only
     * after the wait, and the !! then holds.
     */
    private fun row(activity: Activity, pos: Int): View {
        val rv = activity.findViewById<RecyclerView>(R.id.rv_content)
        TestSupport.waitUntil { rv.findViewHolderForAdapterPosition(pos) != null }
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    private fun hint(activity: Activity, pos: Int) = row(activity, pos).findViewById<TextView>(R.id.tv_hint).text.toString()

    @Test
    fun profileRowsShowTheCachedUser() {
        // The cache is filled before the activity is built so that the rows show this user and not
        // an empty profile.
        CacheStore.put(app, "user_info", UserInfoBean(id = 7, name = "小明", sex = 2, birth = "2000-05-01"))
        val activity = Robolectric.buildActivity(MineInfoActivity::class.java).setup().get()
        assertEquals(listOf("账号管理", "头像", "昵称", "性别", "年龄", "星座"),
            (0..5).map { row(activity, it).findViewById<TextView>(R.id.tv_title).text.toString() })
        // Rows 0 and 1 have empty hints and sex 2 shows as 女. The expected age is the current
        // calendar year minus the birth year 2000, whatever the month and day. No constellation is
        // expected from the birth date; that row shows 未设置.
        assertEquals(listOf("", "", "小明", "女", "${Calendar.getInstance().get(Calendar.YEAR) - 2000}", "未设置"),
            (0..5).map { hint(activity, it) })
        assertEquals(View.VISIBLE, row(activity, 1).findViewById<View>(R.id.iv_avatar).visibility)
        // The account row opens MineAccountManagerActivity, which is read from the next started
        // activity.
        row(activity, 0).performClick()
        assertEquals(MineAccountManagerActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun aPhotoTakenWithTheCameraBecomesTheAvatar() {
        // Both permissions are granted up front, so tapping the avatar row opens the photo dialog
        // at once instead of asking for permissions. Mounted external storage lets the activity
        // create its photo file.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        CacheStore.put(app, "user_info", UserInfoBean(id = 7, thumb = "http://127.0.0.1:18080/none.png"))
        val controller = Robolectric.buildActivity(MineInfoActivity::class.java).setup()
        val activity = controller.get()
        row(activity, 1).performClick()
        // The latest dialog is the photo chooser that the avatar row opened. Its camera button
        // starts the capture for a result.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btn_camera).performClick()

        val camera = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // The capture intent must carry a content Uri as its output. The test reads that Uri only
        // to check its scheme and never writes through it.
        val output = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("content", output.scheme)
        // No camera runs under Robolectric, so the test writes the bytes into the activity's
        // photoFile itself, the file the result handler expects to find.
        activity.photoFile!!.writeBytes(ByteArray(16))
        // The result is delivered between pause and resume, as it would be while the camera app
        // covered the activity.
        controller.pause()
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null)
        controller.resume()
        // After a successful capture, the adapter's avatarUrl is the local path of photoFile.
        assertEquals(activity.photoFile!!.absolutePath, activity.mineInfoAdapter.avatarUrl)
    }

    @Test
    fun thePhotoDialogWaitsForThePermissionAnswer() {
        // No permissions are granted here, so the avatar row must ask for them and hold back the
        // dialog.
        val activity = Robolectric.buildActivity(MineInfoActivity::class.java).setup().get()
        val permissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val granted = IntArray(2) { PackageManager.PERMISSION_GRANTED }
        row(activity, 1).performClick()
        assertNull(ShadowDialog.getLatestDialog())
        // The answer comes with request code 8888. One denied permission out of two is enough for
        // the unauthorized toast and for the dialog to stay closed.
        activity.onRequestPermissionsResult(8888, permissions, intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED))
        assertEquals(activity.getString(R.string.base_photo_unauthorized), ShadowToast.getTextOfLatestToast())
        assertNull(ShadowDialog.getLatestDialog())

        // A second tap asks again. This time both permissions are granted, and the dialog shows.
        row(activity, 1).performClick()
        activity.onRequestPermissionsResult(8888, permissions, granted)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun logoutFromTheMineTabClearsTheCacheAndLaterRequestsCarryNoToken() {
        // A logged-in session is needed so that the mine tab, tab index 2, loads a profile. Its
        // tv_id starting with "ID" marks the load as finished.
        TestSupport.login()
        val mainController = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = mainController.get()
        main.findViewById<TabLayout>(R.id.tab_layout).getTabAt(2)!!.select()
        TestSupport.waitUntil { main.findViewById<TextView>(R.id.tv_id).text.startsWith("ID") }
        main.findViewById<View>(R.id.iv_avatar).performClick()
        // The intent MainActivity started for a result is reused to build MineInfoActivity, so the
        // logout result can later be fed back to MainActivity through the same request.
        val open = shadowOf(main).nextStartedActivityForResult

        val activity = Robolectric.buildActivity(MineInfoActivity::class.java, open.intent).setup().get()
        // Position 6 is the logout row. It toasts, finishes with RESULT_OK, ends the session and
        // removes the cached user.
        row(activity, 6).performClick()
        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertFalse(SessionManager.isLoggedIn())
        assertNull(CacheStore.get(app, "user_info", UserInfoBean::class.java))
        // After logout, a request that needs a token gets rt_code 401 from the server, which shows
        // that no token is sent anymore.
        val body = ApiClient.createBody(mapOf("password" to "x"))
        assertEquals(401, ApiClient.create(AccountApi::class.java).setPassword(body).blockingFirst().rt_code)

        // Passing RESULT_OK back to MainActivity between pause and resume makes its mine tab fall
        // back to the 登录/注册 prompt.
        mainController.pause()
        shadowOf(main).receiveResult(open.intent, Activity.RESULT_OK, null)
        mainController.resume()
        TestSupport.waitUntil { main.findViewById<TextView>(R.id.tv_name).text.toString() == "登录/注册" }
    }
}
