/*
 * Pairs an integer resource id with an optional title, defaulting to 0 and null.
 */
package com.parking.yobo.ui.main.bean

import com.dorrovo.common.bean.BaseBean

data class MainMineBean(var resId: Int = 0, var title: String? = null) : BaseBean()
