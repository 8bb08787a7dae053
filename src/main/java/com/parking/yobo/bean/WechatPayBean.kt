/*
 * Wraps a result code with optional nested payment fields.
 */
package com.parking.yobo.bean

import com.dorrovo.common.bean.BaseBean

class WechatPayBean(var rt_code: Int, var data: WechatPayData?) : BaseBean() {
    /**
     * Backticks let the Kotlin keyword package serve as a property name.
     */
    data class WechatPayData(
            var `package`: String?,
            var appid: String?,
            var sign: String?,
            var partnerid: String?,
            var prepayid: String?,
            var noncestr: String?,
            var timestamp: String?
    )
}
