/*
 * Wraps the AMap location client in a singleton that fetches one high-accuracy fix per request and
 * passes it to a stored callback. init must run first, because until then the null-safe client
 * calls do nothing and no callback fires.
 */
package com.parking.amap

import android.content.Context
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener

object AmapUtils {
    private var callback: ((aMapLocation: AMapLocation?) -> Unit)? = null
    private var locationClient: AMapLocationClient? = null
    private var locationOption: AMapLocationClientOption? = null
    /**
     * Only a non-null location reaches the callback: errorCode 0 passes the location, any other
     * code passes null, and the client is then stopped.
     */
    private val aMapLocationListener by lazy {
        AMapLocationListener { aMapLocation ->
            aMapLocation?.let {
                if (it.errorCode == 0) { //定位成功
                    callback?.invoke(it)
                } else {
                    callback?.invoke(null)
                }
                stopLocation()
            }
        }
    }

    /**
     * 初始化定位
     */
    fun init(context: Context) {
        // 初始化定位参数
        locationOption = AMapLocationClientOption()
        // 设置定位模式为高精度模式
        locationOption?.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        // Asks the client for a single fix per start.
        locationOption?.isOnceLocation = true

        // 初始化AMapLocationClient
        locationClient = AMapLocationClient(context)
        locationClient?.setLocationListener(aMapLocationListener)
        locationClient?.setLocationOption(locationOption)
    }

    /**
     * 获取定位数据
     */
    fun requestLocation(callback: ((aMapLocation: AMapLocation?) -> Unit)?) {
        // Replaces any earlier callback, so only the latest caller receives the result.
        this@AmapUtils.callback = callback
        locationClient?.stopLocation()
        locationClient?.startLocation()
    }

    /**
     * 停止定位
     */
    fun stopLocation() {
        locationClient?.stopLocation()
    }

}
