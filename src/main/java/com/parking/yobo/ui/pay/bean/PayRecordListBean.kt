/*
 * Models a payment-record list response. The outer bean carries an integer result code and a
 * nullable mutable list of records. Each record holds its money amounts as strings, its times as
 * Long values, and optional nested refund and coupon details. Coupon fields sit one level deeper,
 * reached through coupon_info.data, so reading them takes two null checks.
 */
package com.parking.yobo.ui.pay.bean

import com.dorrovo.common.bean.BaseBean
import java.io.Serializable

/**
 * The list itself is nullable, so callers must treat a missing list apart from an empty one.
 */
data class PayRecordListBean(
    var rt_code:Int,
    var data:MutableList<PayRecordListData>?
):BaseBean(){
    /**
     * Only id, pay_time and enter_time are non-null; every other field, including keep_time, may
     * be null.
     */
    data class PayRecordListData(//支付记录
        var id:Int,
        var pay_time:Long,
        var park_id:String?,
        var plate:String?,
        var park_money:String?,
        var pay_money:String?,
        var fact_pay_money:String?,
        var free_money:String?,
        var discount:String?,
        var pay_source:String?,
        var pay_client_str:String?,
        var pay_platform_str:String?,
        var use_type_str:String?,
        var order_sn:String?,
        var order_sn_third_id:String?,// 第三方交易号
        var unionid:String?,
        var wei_unionid:String?,
        var is_error:String?,  //是否出现过异常
        var fact_money:String?,// 实收
        var is_w:String?,
        var refund_remark:String?,// 退款描述
        var is_refund:String?,//是否有退款
        var refund_money:String?,// 退款金额
        var refund_info:PayRecordRefundInfoData?,//退款详情
        var coupon_info:PayRecordCouponInfoBean?,//优惠券
        var park_name:String?,
        var enter_time:Long,
        var keep_time:Int?,//停车时长
    ):BaseBean(){
        /**
         * Both refund fields are nullable strings, the success time included.
         */
        data class PayRecordRefundInfoData(
            var success_time:String?,
            var ref_user_id:String?,
        ) : Serializable
        /**
         * Wrapper whose only field is the nullable coupon data object.
         */
        data class PayRecordCouponInfoBean(
            var data:PayRecordCouponInfoData?,
        ) : Serializable {
            /**
             * All coupon fields are nullable strings, amounts included, so any arithmetic on them
             * needs parsing first.
             */
            data class PayRecordCouponInfoData(
                var c_name:String?,
                var get_time:String?,// 领券时间
                var amount:String?,
                    var verify_amount:String?,
                var name:String?,
                var act_name:String?,// 活动名称
                var merchant_name:String?,// 商家名称
                var park_name:String?, // 车场名称
                var act_id:String?, // 活动ID
            ) : Serializable
        }
    }
}
