/*
 * Holds four nullable token-response fields: openid, access and refresh tokens, scope.
 */
package com.parking.yobo.bean

import com.dorrovo.common.bean.BaseBean

data class WechatTokenBean(
        var openid: String?,
        var access_token: String?,
        var refresh_token: String?,
        var scope: String?) : BaseBean()
