/*
 * Builds a new MediaScannerConnection on each call, using the helper's context and the helper
 * itself as the client.
 */
package com.dorrovo.common.utils

import android.media.MediaScannerConnection
import app.util.MediaScanHelper

class MediaScanHelperConnection(private val mediaScanHelper: MediaScanHelper) :
    () -> MediaScannerConnection {
    override fun invoke(): MediaScannerConnection {
        return MediaScannerConnection(mediaScanHelper.context, mediaScanHelper)
    }
}
