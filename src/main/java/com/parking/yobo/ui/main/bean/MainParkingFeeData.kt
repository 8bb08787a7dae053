/*
 * Holds plate_number and plate_number_hide, both nullable with no defaults, so each must be
 * passed.
 */
package com.parking.yobo.ui.main.bean

data class MainParkingFeeData(
    var plate_number: String?,
    var plate_number_hide: String?
)
