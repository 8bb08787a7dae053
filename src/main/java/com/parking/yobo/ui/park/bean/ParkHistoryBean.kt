/*
 * Keeps park history entries in a mutable set, so entries with equal content are stored only once.
 */
package com.parking.yobo.ui.park.bean

/**
 * 类描述： 停车历史记录
 */
data class ParkHistoryBean(
    var data: MutableSet<ParkHistoryData?> = mutableSetOf()
) {

    data class ParkHistoryData(var content: String?)
}
