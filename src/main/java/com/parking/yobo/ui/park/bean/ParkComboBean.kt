/*
 * Holds a cost-confirmation response: a result code plus an optional payload with the plate,
 * price, current and next periods as timestamps, and card and charge flags.
 */
package com.parking.yobo.ui.park.bean

import com.dorrovo.common.bean.BaseBean

/**
 * 月租车费用确认
 *
 */
data class ParkComboBean(var rt_code: Int,
                         var data: ParkComboData?) : BaseBean() {

    /**
     * Only park_number and price are non-nullable; every other field may be null.
     */
    data class ParkComboData(var park_number: Int,
                             var plate: String?,
                             var axis_type: Int?,
                             var price: Float,
                             var begin_time: Long?,
                             var end_time: Long?,
                             var next_begin_time: Long?,
                             var next_end_time: Long?,
                             var parking_space_num: String?,
                             var is_user_card: Int?,
                             var internet_charge: Int?) : BaseBean()
}
