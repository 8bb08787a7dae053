/*
 * Carries an optional code; isSuccess defaults to true when omitted.
 */
package com.parking.yobo.event

import app.event.BaseEvent

data class WechatAuthEvent(var code: String?, var isSuccess: Boolean = true) : BaseEvent()
