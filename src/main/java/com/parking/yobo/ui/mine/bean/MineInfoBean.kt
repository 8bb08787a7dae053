/*
 * One profile row: a title and the display text for its value.
 */
package com.parking.yobo.ui.mine.bean

import com.dorrovo.common.bean.BaseBean

data class MineInfoBean(
    var title: String?,
    var content: String?,
) : BaseBean()
