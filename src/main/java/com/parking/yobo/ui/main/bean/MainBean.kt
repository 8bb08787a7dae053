/*
 * Row model for main-page lists, extending BaseBean; every field has a default, so a row can be
 * built from named arguments alone, and viewType defaults to 3.
 */
package com.parking.yobo.ui.main.bean

import com.dorrovo.common.bean.BaseBean

data class MainBean(
        var title: String? = null,

        // 图片资源
        var iconRes: Int = 0,

        var subhead: String? = null,

        // 更多
        var moreText: String? = null,

        // ViewType
        var viewType: Int = 3,

        var price: String? = null,
        var payChannel: String? = null,
        var status: Int? = null,

        var logo: String? = null,
        var content: String? = null,
        var plateNumber: String? = null
) : BaseBean()
