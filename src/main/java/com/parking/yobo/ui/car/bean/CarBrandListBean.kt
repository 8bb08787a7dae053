/*
 * Nests brand data in three levels: a top bean with rt_code, groups pairing a key with an optional
 * list, and per-brand entries.
 */
package com.parking.yobo.ui.car.bean

import com.dorrovo.common.bean.BaseBean

data class CarBrandListBean(
    var rt_code:Int,
    var data:List<CarBrandData>
):BaseBean(){
    data class CarBrandData(
        var key :String?,
        var list:List<CarBrandListData>?
    ):BaseBean(){
        /**
         * Only id and brand_first are non-null.
         */
        data class CarBrandListData(
            var id:Int,
            var parent_id:Int?,
            var brand_name:String?,
            var brand_first:String,
            var brand_rank:Int?,
            var status:String?
        )
    }
}
