/*
 * Wraps a single nullable code in a Serializable data class.
 */
package com.parking.yobo.ui.account.bean

import java.io.Serializable

data class VerifyDataBean(
    var code: String?
) : Serializable
