package com.parking.yobo.event

import app.event.BaseEvent

//微信支付返回回调
data class WechatPayEvent(var errCode: Int?, var errMsg: String?) : BaseEvent()
