/*
 * Tests licence authentication of a car. Submitting without a photo is refused, and the album
 * button fires an ACTION_PICK intent at the media store. The picked file is then uploaded, so the
 * car comes back authenticated, with the same bytes served at its picture URL. The gallery's
 * answer is delivered to the screen with receiveResult.
 */
package com.parking.yobo.ui.car

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import com.parking.yobo.R
import com.parking.yobo.TestSupport
import com.parking.yobo.TestSupport.waitUntil
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class CarAuthenticationActivityTest {

    @Before
    fun setUp() {
        TestSupport.startServer()
        TestSupport.login()
    }

    @Test
    fun uploadsTheLicencePhotoPickedFromTheAlbum() {
        addCar("粤B12345")
        val auth = openCarList().openFromCard<CarAuthenticationActivity>("粤B12345", R.id.rlt_authentication)
        auth.findViewById<View>(R.id.tv_submit).performClick()
        toasted(R.string.car_authentication_upload)

        // Permissions are granted before the tap, so the choice dialog opens without a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        auth.findViewById<View>(R.id.iv_upload).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_album).performClick()
        // The pick was started for a result, so the reply must go back through receiveResult with
        // this same intent.
        val pick = shadowOf(auth).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.data)

        val photo = File(RuntimeEnvironment.getApplication().cacheDir, "licence.png")
        // A few fixed bytes in a real file; what matters is only that they come back unchanged
        // after the upload.
        photo.writeBytes(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
        shadowOf(auth).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        auth.findViewById<View>(R.id.tv_submit).performClick()

        waitUntil { auth.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(auth).resultCode)
        val car = myCars().single()
        assertEquals(1, car.is_auth)
        // The car's driving_pic URL serves back exactly the uploaded bytes.
        assertArrayEquals(photo.readBytes(), URL(car.driving_pic).readBytes())
    }
}
