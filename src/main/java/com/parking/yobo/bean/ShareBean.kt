/*
 * Pairs an integer icon resource id with a title string.
 */
package com.parking.yobo.bean

data class ShareBean(
        var iconResId: Int,
        var title: String
)
