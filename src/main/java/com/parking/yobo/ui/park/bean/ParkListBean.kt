/*
 * Holds one page of parking-lot records, with a return code, previous and next page references, a
 * total count, and each record as a nested data class of mostly nullable fields.
 */
package com.parking.yobo.ui.park.bean

import com.dorrovo.common.bean.BaseBean

/**
 * Only rt_code is non-null; data, previous, next and count may each be null, so callers must check
 * them before reading a page.
 */
data class ParkListBean(
    var rt_code: Int,
    var data: List<ParkListData>?,
    var previous: String?,
    var next: String?,
    var count: Int?,
) : BaseBean() {
    /**
     * Every property except id is nullable, so a record can hold only its id; the four time fields
     * are plain Int values with no unit given here.
     */
    data class ParkListData(
        var id: Int,
        var is_merchant: Boolean?,
        var is_invoice: Boolean?,
        var is_insurance: Boolean?,
        var is_wechat_auto_pay: Boolean?,
        var is_citic_settlement: Boolean?,
        var is_wechat_settlement: Boolean?,
        var is_monthly_card: Boolean?,
        var is_platform_coupon: Boolean?,
        var is_merchant_coupon: Boolean?,
        var is_cmb_auto_pay: Boolean?,
        var is_icbc_auto_pay: Boolean?,
        var is_balance_auto_pay: Boolean?,
        var prop_id: Int?,
        var park_id: Int?,
        var name: String?,
        var address: String?,
        var city: String?,
        var zone: String?,
        var province: String?,
        var contact: String?,
        var phone: String?,
        var total_num: Int?,
        var fix_num: Int?,
        var temp_num: Int?,
        var rule_remark: String?,
        var status: Int?,
        var category: Int?,
        var lat: String?,
        var lng: String?,
        var email: String?,
        var remark: String?,
        var start_time: Int?,
        var end_time: Int?,
        var agent_ver: String?,
        var soft_ver: String?,
        var create_time: Int?,
        var update_time: Int?,
        var admin_account: String?,
        var is_delete: Boolean?,
        var appid: String?,
        var mqtt_account: String?,
        var mqtt_pwd: String?,
        var mina_appid: String?,
    )
}
