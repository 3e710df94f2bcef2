/*
 * Mutable data holder for a pushed order: every property has a default, so an instance can be
 * built empty and filled field by field, and both lists stay null until assigned.
 */
package com.quasalix.driver.model

class OrderPushEntity {
    var additionalRequests: List<AdditionalRequestEntity>? = null
    var amount: Double = 0.0
    var bookingTime: Long = 0
    var carType: CarTypeEntity? = null
    var clothsAmount: Int = 0
    var distance: Double = 0.0
    var expectedMileage: Double = 0.0
    var halfwayAddress: List<OrderAddressEntity>? = null
    var id: Int = 0
    var isBooking: Boolean = false
    var logisticsOrderTime: Long = 0
    var paymentType: Int = 0
    /**
     * Each end stores its point as separate X and Y doubles, and an unset point reads as 0.0.
     */
    var receiverX: Double = 0.0
    var receiverY: Double = 0.0
    var senderX: Double = 0.0
    var senderY: Double = 0.0
    var status: Int = 0

    var logisticsOrderNum: String = ""
    var senderAddressName: String = ""
    var senderSiteName: String = ""
    var senderStreet: String? = ""
    var receiverStreet: String? = ""
    var receiverAddressName: String = ""
    var receiverSiteName: String = ""
    /**
     * type defaults to 1, unlike the other Int fields, which start at 0.
     */
    var type: Int = 1
    var goodsDesc: String = ""

    class AdditionalRequestEntity {
        var id: Int = 0
        var name: String = ""
        var remark: String = ""
    }
}
