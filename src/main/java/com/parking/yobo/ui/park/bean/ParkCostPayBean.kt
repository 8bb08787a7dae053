package com.parking.yobo.ui.park.bean

import com.dorrovo.common.bean.BaseBean

// 停车缴费详情界面-数据
data class ParkCostPayBean(
    var title: String?,        // 缴纳的停车费用
    var viewType: Int,         // 当前的数据类型
    var iconResId: Int,        // icon 图标
    var content: String?,      // 内容 200元＞
    var hideTag: Boolean,      // 是否影藏标签
    var selected: Boolean = false,// 是否选中
    var hideLine: Boolean = false //是否隐藏地步的线
) : BaseBean()
