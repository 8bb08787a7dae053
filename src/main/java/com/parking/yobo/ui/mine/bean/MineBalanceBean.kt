/*
 * One selectable balance option with an icon and a title, unselected by default.
 */
package com.parking.yobo.ui.mine.bean

import com.dorrovo.common.bean.BaseBean

data class MineBalanceBean(
    var iconRes: Int,
    var title: String?,
    var selected: Boolean = false,
) : BaseBean()
