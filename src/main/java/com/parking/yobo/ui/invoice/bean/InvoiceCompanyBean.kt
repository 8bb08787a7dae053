/*
 * Holds one invoice company field: a title, hint text and a value that defaults to null.
 */
package com.parking.yobo.ui.invoice.bean

import com.dorrovo.common.bean.BaseBean

data class InvoiceCompanyBean(var title:String?,
                              var hint:String?,
                              var value:String? = null) : BaseBean() {

}
