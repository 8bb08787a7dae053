/*
 * Holds a response made of an integer rt_code and an optional list of nested records, each a flat
 * set of nullable values, and extends BaseBean.
 */
package com.parking.yobo.ui.coupon.bean

import com.dorrovo.common.bean.BaseBean

/**
 * As a data class, its equals, hashCode, toString and copy use only rt_code and data, so anything
 * inherited from BaseBean is left out of them; data may be null as well as empty.
 */
data class CouponScanBean(
    var rt_code: Int,
    var data: List<CouponScanData>?
) : BaseBean() {

    /**
     * Every property is nullable and defaults to null, so an instance can be built with no
     * arguments and any value not supplied stays null; readers must null-check each one before
     * use.
     */
    data class CouponScanData(
        var id: Int? = null,
        var c_type: Int? = null,
        var get_time: Long? = null,
        var expire_minutes_to_use: Int? = null,
        var park_id: Int? = null,
        var prop_id: Int? = null,
        var merchant_id: Int? = null,
        var md5_str: String? = null,
        var amount: Float? = null,
        var name: String? = null,
        var pattern: Int? = null,
        var is_merchant: Boolean? = null,
        var is_redraw: Boolean? = null,
        var act_id: Int? = null,
        var act_name: String? = null,
        var batch_id: Int? = null,
        var pay_platform: Int? = null,
        var coupon_type: Int? = null,
        var magic_id: String? = null,
        var batch_offset: Int? = null,
        var verify_amount: Float? = null,
        var verify_park_id: Int? = null,
        var verify_plate: String? = null,
        var user_id: String? = null,
        var wei_uid: String? = null,
        var receive_time: Long? = null,
        var verify_time: Long? = null,
        var verify_order_id: String? = null,
        var value: Float? = null,
        var exp_mins_to_use: Int? = null,
        var status: Int? = null,
        var is_delete: Boolean? = null
    )
}
