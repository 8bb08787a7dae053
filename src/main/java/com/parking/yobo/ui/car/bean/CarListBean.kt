/*
 * Pairs rt_code with a list of car records, and that list may be null as a whole.
 */
package com.parking.yobo.ui.car.bean

import com.dorrovo.common.bean.BaseBean

data class CarListBean(
    var rt_code:Int,
    var data:List<CarListData>?
):BaseBean(){
    /**
     * Only id and plate are non-null in each record.
     */
    data class CarListData(
        var id:Int,
        var unionid:String?,
        var plate:String,
        var plate_type:String?,
        var brand_id:String?,
        var brand_name:String?,
        var is_main:Int?,
        var is_auth:Int?,
        var driving_pic:String?,
        var create_time:Long?,
        var update_time:Long?
    )

}
