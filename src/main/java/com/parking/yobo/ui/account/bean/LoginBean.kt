/*
 * Response body holding a result code and optional login data.
 */
package com.parking.yobo.ui.account.bean

import com.dorrovo.common.bean.BaseBean

data class LoginBean(
        var rt_code: Int?,
        var data: LoginDataBean?) : BaseBean()
