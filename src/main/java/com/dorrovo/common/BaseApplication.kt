package com.dorrovo.common

import android.app.Application
import android.content.Context
import app.config.WxConfig
import app.log.ForwardingLogger
import app.log.Logger
import app.util.HttpClientManager
import app.util.ScreenUtils
import com.parking.amap.AmapUtils
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * The Application: sets up what the app's code needs before its first screen.
 */
open class BaseApplication : Application() {

    companion object {
        lateinit var instance: Context
        var appVersion = ""
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        appVersion = packageManager.getPackageInfo(packageName, 0).versionName ?: ""
        Logger.addAdapter(ForwardingLogger())
        HttpClientManager.instance.init(this, null, null, null)
        ScreenUtils.initMetrics(this)
        WXAPIFactory.createWXAPI(this, WxConfig.APP_ID, true).registerApp(WxConfig.APP_ID)
        AmapUtils.init(this)
    }
}
