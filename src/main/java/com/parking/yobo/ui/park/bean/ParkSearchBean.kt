/*
 * Holds park search results: a return code and a nullable list of park ids with names.
 */
package com.parking.yobo.ui.park.bean

import com.dorrovo.common.bean.BaseBean

data class ParkSearchBean(
    var rt_code: Int,
    var data: List<ParkSearchData>?
) : BaseBean() {
    data class ParkSearchData(var park_id: Int, var name: String?)

}
