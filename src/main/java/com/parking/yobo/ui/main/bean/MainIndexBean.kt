/*
 * Pairs an rt_code value with the main index payload; both may be null.
 */
package com.parking.yobo.ui.main.bean

import com.dorrovo.common.bean.BaseBean

data class MainIndexBean(var rt_code: Int?,  var data: MainIndexData?) : BaseBean()
