/*
 * Holds one user account's profile as a mutable record whose properties are all nullable and
 * default to null, so any of them may be left unset.
 */
package com.parking.yobo.ui.account.bean

import com.dorrovo.common.bean.BaseBean

/**
 * The is_ flags are typed Int?, not Boolean.
 */
data class UserInfoBean(
    var id: Int? = null,
    var appid: String? = null,
    var unionid: String? = null,
    var openid: String? = null,
    var wei_unionid: String? = null,
    var ali_unionid: String? = null,
    var name: String? = null,
    var thumb: String? = null,
    var phone: String? = null,
    var sex: Int? = null,
    var birth: String? = null,
    var country: String? = null,
    var city: String? = null,
    var star_sign: String? = null,
    var is_secure: Int? = null,
    var is_push_msg: Int? = null,
    var is_set_pwd: Int? = null,
    var is_bind_wechat: Int? = null,
    var is_bind_alipay : Int? = null,
    var agent_type: String? = null,
    var expiration : Long ?= null,
) : BaseBean()
