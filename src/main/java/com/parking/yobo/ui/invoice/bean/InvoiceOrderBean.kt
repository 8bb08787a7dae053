/*
 * Models an invoice order response as an rt_code plus a nullable list of InvoiceOrderData records,
 * each carrying amount, plate, park id and name, is_invoice and times.
 */
package com.parking.yobo.ui.invoice.bean

import com.dorrovo.common.bean.BaseBean

data class InvoiceOrderBean(var rt_code:Int,
                            var data:List<InvoiceOrderData>?) : BaseBean() {

    data class InvoiceOrderData(var id:Int,
                                var factmoney:Float,
                                var plate:String?,
                                var parkid:Int,
                                var is_invoice:Int,
                                var times:Long,
                                var park_name:String?)

}
