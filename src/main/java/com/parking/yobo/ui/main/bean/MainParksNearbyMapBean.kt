/*
 * Wraps an rt_code with an optional mutable list of nearby parks, which is null by default.
 */
package com.parking.yobo.ui.main.bean

import com.dorrovo.common.bean.BaseBean

data class MainParksNearbyMapBean(
    var rt_code: Int,
    var data: MutableList<MainParksNearbyMapData>? = null,
) : BaseBean()
