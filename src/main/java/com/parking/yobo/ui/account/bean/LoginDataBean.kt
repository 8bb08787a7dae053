/*
 * Serializable holder for the token carried in LoginBean's data field.
 */
package com.parking.yobo.ui.account.bean

import java.io.Serializable

data class LoginDataBean(
        var token: String?) : Serializable {
}
