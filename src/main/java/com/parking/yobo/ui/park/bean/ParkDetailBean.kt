package com.parking.yobo.ui.park.bean

import com.dorrovo.common.bean.BaseBean

// 停车场详情
data class ParkDetailBean(
    var rt_code: Int,       // 返回码
    var data: ParkListBean.ParkListData?
) : BaseBean()
