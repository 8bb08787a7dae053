/*
 * Describes one parking record. Every field is nullable and has no default, so each must be
 * supplied when an instance is built.
 */
package com.parking.yobo.ui.main.bean

/**
 * Numeric values use mixed types: totalmoney is a Float, while receivemoney, freemoney and
 * point_discount are Strings. Likewise, is_comment is an Int but is_invoice is a String, and id is
 * an Int while parklogid is a String.
 */
data class MainParkingLogListData(
    /**
     * 记录id
     */
    var id: Int?,
    /**
     * 停车场id
     */
    var parkid: Int?,
    /**
     * 总金额
     */
    var totalmoney: Float?,
    var paidtype: String?,
    /**
     * 支付方式
     */
    var pay_type: String?,
    /**
     * 停车时间
     */
    var times: String?,
    /**
     * 停车名称
     */
    var name: String?,
    /**
     * 是否评价
     */
    var is_comment: Int?,
    /**
     * 是否有发票
     */
    var is_invoice: String?,
    /**
     * 停车时间
     */
    var keep_time: String?,
    /**
     * 实收费用
     */
    var receivemoney: String?,
    /**
     * 免费费用
     */
    var freemoney: String?,
    /**
     * 积分抵扣
     */
    var point_discount: String?,
    /**
     * 入场时间
     */
    var enter_time: String?,
    /**
     * 停车记录id
     */
    var parklogid: String?,
    /**
     * 车牌
     */
    var plate: String?
)
