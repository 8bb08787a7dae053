/*
 * Lets the user choose a photo and upload it as the authentication image for the car whose id came
 * in the intent. Tapping the image opens the photo dialog from BasePhotoActivity, and
 * onPhotoCallback stores the chosen path and previews it. submitAuthentication refuses to run
 * without a path. Otherwise it sends the file as a multipart part to uploadAuth. On rt_code 0 it
 * returns RESULT_OK and finishes; otherwise it shows the server's message.
 */
package com.parking.yobo.ui.car

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.text.TextUtils

import com.bumptech.glide.Glide
import com.dorrovo.common.activity.BasePhotoActivity
import com.parking.yobo.R
import app.api.CarApi

import app.util.ApiClient
import app.log.Logger
import app.util.MultipartFactory
import app.util.showToast
import app.ui.theme.applyIosTheme
import app.ui.theme.dismissLoadingDialog
import app.ui.theme.showLoadingDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.car_activity_authentication.*

import java.io.File

class CarAuthenticationActivity : BasePhotoActivity() {

    override fun getLayoutId(): Int {
        return R.layout.car_activity_authentication
    }

    override fun initViews() {
        applyIosTheme()
        // The default is -1 when no id is passed, and that value is sent to uploadAuth unchanged.
        carId = intent.getIntExtra(INTENT_ID, -1)
        iv_upload.setOnClickListener {
            showPhotoDialog()
        }
        tv_submit.setOnClickListener { submitAuthentication() }
    }

    private val iCarApiService: CarApi by lazy {
        ApiClient.create(CarApi::class.java)
    }

    companion object {
        const val INTENT_ID = "intent_id"
    }

    private var photoPath: String? = null
    private var carId = -1

    override fun getToolbarTitle(): String? {
        return resources.getString(R.string.car_authentication_toolbar_title)
    }

    override fun onCreateDialogMenu(): Dialog? {
        return null
    }

    override fun onPhotoCallback(path: String?) {
        // Each new pick replaces the previous path, so only the most recent photo is uploaded.
        photoPath = path
        Glide.with(this).load(path).into(iv_upload)
    }

    @SuppressLint("CheckResult")
    private fun submitAuthentication() {
        // This catches both a null path and an empty one, because the path is null until a photo
        // is picked.
        if (TextUtils.isEmpty(photoPath)) {
            showToast(R.string.car_authentication_upload)
            return
        }
        showLoadingDialog(cancelable = false)
        val file = File(photoPath)
        val filePart = MultipartFactory.instance.createFilePart(file, "")
        iCarApiService.uploadAuth(carId, filePart)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                {
                    if (it.rt_code == 0) {
                        setResult(Activity.RESULT_OK)
                        finish()
                    } else {
                        showToast(msg = it.msg)
                    }
                },
                {
                    // Failures dismiss the dialog and are logged, but no toast is shown here.
                    dismissLoadingDialog()
                    Logger.logError(it)
                },
                { dismissLoadingDialog() }
            )
    }
}
