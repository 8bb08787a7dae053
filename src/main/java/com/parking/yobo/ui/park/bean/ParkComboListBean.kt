/*
 * Models a response holding an integer rt_code and a nullable list of ParkComboListData entries.
 * Both levels are data classes extending BaseBean, so equality and copy compare fields one by one.
 */
package com.parking.yobo.ui.park.bean

import com.dorrovo.common.bean.BaseBean

/**
 * 包时车辆列表
 */
data class ParkComboListBean(
    var rt_code: Int,
    var data: List<ParkComboListData>?
) : BaseBean() {

    /**
     * Only id and park_number are non-null; every other field may be null, so readers must handle
     * missing values.
     */
    data class ParkComboListData(
        var id: Int,
        var unionid: String?,
        var plate: String?,
        var park_number: Int,
        var parking_space_num: String?,
        var rate_rule: String?,
        var axis_type: Int?,
        var begin_time: Long?,
        var end_time: Long?,
        var is_internet_charge:Int?,
        var time_compute_type:Int?,
        var time_limit:Long?,
        var next_begin_time:Long?,
        var next_end_time:Long?,
        var parkName:String?,
        var renew_type:Int?
        ,var allow_overdue_days:Int?
        ,var card_status:Int?
        ,var renew_month_num:Int?
        ,var lately_renewal_time:Long?
    ) : BaseBean() {
    }
}
