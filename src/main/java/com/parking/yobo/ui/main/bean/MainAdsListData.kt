package com.parking.yobo.ui.main.bean

/**
 * 广告
 */
data class MainAdsListData(var id: Int?,  var title: String?, var pic_url: String?, var url: String?)
