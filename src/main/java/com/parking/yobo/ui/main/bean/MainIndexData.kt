/*
 * Groups the ad list, parking fee and pay log list; each may be null.
 */
package com.parking.yobo.ui.main.bean

data class MainIndexData(var ads_list: List<MainAdsListData>?,
                         var parking_fee: MainParkingFeeData?,
                         var pay_log_list: MainParkingLogListData?)
