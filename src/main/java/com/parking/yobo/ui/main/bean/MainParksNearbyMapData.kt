/*
 * Describes one nearby park with its distance, address, phone, capacity and coordinates, all
 * nullable without defaults.
 */
package com.parking.yobo.ui.main.bean

/**
 * total_num is a String while lat and lng are Doubles, so the count must be parsed before it is
 * used in arithmetic.
 */
data class MainParksNearbyMapData(
    var id: Int?,
    var distance: Float?,
    /**
     * 停车场 id
     */
    var park_id: Int?,
    /**
     * 停车场名称
     */
    var name: String?,
    /**
     * 位置
     */
    var address: String?,
    /**
     * 停车场联系号码
     */
    var phone: String?,
    /**
     * 车位总数
     */
    var total_num: String?,
    /**
     * 纬度
     */
    var lat: Double?,
    /**
     * 经度
     */
    var lng: Double?,
)
