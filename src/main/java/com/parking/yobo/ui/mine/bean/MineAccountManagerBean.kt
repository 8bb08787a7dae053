/*
 * One account-manager row: texts and icon, with the more indicator on and a white background by
 * default.
 */
package com.parking.yobo.ui.mine.bean

import android.graphics.Color
import com.dorrovo.common.bean.BaseBean

data class MineAccountManagerBean(
    var title: String?,
    var content: String?,
    var iconResId: Int,
    var hasMore: Boolean = true,
    var bgColor: Int = Color.WHITE,
) : BaseBean()
