/*
 * Holds a coupon list response: an integer result code and a nullable, mutable list of coupon
 * records, with both the wrapper and each record extending BaseBean. As data classes, their
 * equality, hashing and copy cover every constructor property.
 */
package com.parking.yobo.ui.coupon.bean

import com.dorrovo.common.bean.BaseBean

/**
 * 描述：优惠券列表
 */
data class CouponListBean(
    var rt_code: Int,
    var data: MutableList<CouponListData>?
) : BaseBean() {

    /**
     * One coupon record. Only id, get_time, park_id and amount are non-nullable, so a caller
     * building a record must supply at least those. parkName is the only parameter with a default,
     * an empty string, so it may be left out at construction, yet it can still be set to null
     * later.
     */
    data class CouponListData(
        var id: Int,
        var c_type: Int?,                  /*优惠券类型*/
        var coupon_type: Int?,             /*优惠券大类*/
        var get_time: Long,                /*优惠券领取时间*/
        var expire_minutes_to_use: Int?,   /*领取优惠券后，优惠券可使用的时间*/
        var park_id: Int,                  /*优惠券所属停车场ID*/
        var prop_id: Int?,                 /*优惠券所属物业ID*/
        var merchant_id: Int?,              /*优惠券所属商铺 ID*/
        var md5_str: String?,              /*优惠券领取时候，对应的md5串*/
        var amount: Float,                 /*优惠券额度现金*/
        var name: String?,                 /*优惠券名*/
        var pattern: Int?,                 /*优惠券规则*/
        var is_merchant: Boolean?,          /*是否是商铺优惠券*/
        var is_redraw: Boolean?,            /*是否可撤销*/
        var act_id: Int?,                  /*对应哪个活动领取的优惠券*/
        var act_name: String?,             /*对应活动的名称*/
        var batch_id: Int?,                /*优惠券所属的批次ID*/
        var pay_platform: Int?,            /*支付终端*/
        var magic_id: String?,             /*领取优惠券的时候，如果有*/
        var batch_offset: Int?,            /*批次所属编号*/
        var verify_amount: Float?,         /*使用金额*/
        var verify_park_id: Int?,          /*使用的停车场*/
        var verify_plate: String?,         /*使用时候车牌号*/
        var user_id: String?,              /*使用优惠券的会员id*/
        var wei_uid: String?,              /*使用优惠券的微信用户id*/
        var receive_time: Long?,
        var verify_time: Long?,
        var value: Float?,
        var exp_mins_to_use: Int?,
        var status: Int?,                  /*优惠券状态*/
        var is_delete: Boolean?,            /*优惠券状态:true 已删除 false 未删除*/
        var parkName: String? = ""        //停车场名字
    ) : BaseBean()
}
