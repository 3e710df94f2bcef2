/*
 * Holds a driver's profile, fee, deposit and vehicle fields as mutable properties with empty or
 * zero defaults, and has no logic of its own.
 */
package com.quasalix.driver.model

class DriverDetailEntity {

    var id = 0

    var name = ""

    var phone = ""

    var monthlyInfoFee = 0.00

    var infoFeeExpirationDate: Long = 0

    //入会费支付状态
    var infoFeeStatus = 0

    /*保证金*/
    var deposit = 0

    var depositStatus = 0

    var icon = ""

    var idCard = ""

    var licenseNo = ""

    var licenseValidDate = ""

    var cartTypeName = ""

    var plateNo = ""

    var carColor = ""

    var drivingLicense = ""

    /** 身份状态 **/
    var status = 0

}
