/*
 * Holds one settings row: an icon resource, a title and optional content text.
 */
package com.parking.yobo.ui.setting.bean

import com.dorrovo.common.bean.BaseBean

data class SettingListBean(var iconRes: Int, var title: String?, var content: String?) :
    BaseBean()
