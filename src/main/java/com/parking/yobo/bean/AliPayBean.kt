/*
 * Holds a pay response: a result code and an optional string payload.
 */
package com.parking.yobo.bean

import com.dorrovo.common.bean.BaseBean

data class AliPayBean(var rt_code: Int, var data: String?) : BaseBean()
