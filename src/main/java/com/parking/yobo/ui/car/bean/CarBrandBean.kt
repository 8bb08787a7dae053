package com.parking.yobo.ui.car.bean

import com.dorrovo.common.bean.BaseBean

/**
 * Every field has a default, so CarBrandBean() gives viewType 2 and id 0.
 */
data class CarBrandBean(
    var viewType:Int = 2,
    var iconUrl:String? = null,
    var title:String? = null,
    var parentKey:String? = null,
    var id:Int = 0
):BaseBean()
