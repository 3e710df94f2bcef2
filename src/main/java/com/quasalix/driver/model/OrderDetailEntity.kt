/*
 * Holds the full record of one order as a mutable object. Every property is a var with a default,
 * so an instance can be built empty and then filled in field by field. Numbers start at zero, most
 * strings start empty, and the lists and car types start at null. Readers therefore cannot tell an
 * unset number from a real zero.
 */
package com.quasalix.driver.model

class OrderDetailEntity {

    /**
     * Defaults to null, not an empty list, so code that reads it must handle null before
     * iterating; halfwayAddress below follows the same rule.
     */
    var additionalRequests: MutableList<OrderPushEntity.AdditionalRequestEntity>? = null  // 附加要求
    var actualAmount: Double = 0.0
    var actualMileage: Double = 0.0
    var amount: Double = 0.0
    var bookingTime: Long = 0    // 预约时间
    var clothsAmount: Int = 0
    var clothsAmountExceeded: Int = 0
    /**
     * Kept apart from orderCarType further down; both start null and are set independently.
     */
    var carType: CarTypeEntity? = null
    var clothsAmountExceededAmount: Double = 0.0
    var clothsStartAmount: Double = 0.0
    var curServerDate: Long = 0
    var deliveryEndTime: Long = 0
    var deliveryStartTime: Long = 0
    var discount: Double = 0.0  // 优惠券
    var estimateArrivalTime: Long = 0
    var expectedAmount: Double = 0.0
    var expectedMileage: Double = 0.0
    var halfwayAddress: MutableList<OrderAddressEntity>? = null
    var id: Int = 0
    var isArrival: Boolean = false
    var isBooking: Boolean = false
    var increasedPrice: Double = 0.0
    var loadingAmount: Double = 0.0
    var loadingTime: Double = 0.0
    var logisticsOrderTime: Long = 0
    var mileageExceeded: Double = 0.0
    var mileageExceededAmount: Double = 0.0
    var modifiedDate: Long = 0
    var waitingCost: Double = 0.0
    var nightServiceFee: Double = 0.0
    var orderCarType: CarTypeEntity? = null
    var payMethod: Int = 0
    var payTime: Long = 0
    var paymentAmount: Double = 0.0
    var paymentStatus: Int = 0
    var paymentType: Int = 0
    /**
     * Each end of the trip keeps its X and Y as separate doubles, and 0.0 is also the unset value,
     * so a point at zero looks the same as a missing one.
     */
    var receiverX: Double = 0.0
    var receiverY: Double = 0.0
    var senderX: Double = 0.0
    var senderY: Double = 0.0
    var settleAmount: Double = 0.0
    var startAmount: Double = 0.0
    var startRange: Double = 0.0
    var status: Int = 0
    var totalTime: Double = 0.0
    var transitTime: Double = 0.0
    var waitingTime: Double = 0.0
    var fee: Double = 0.0

    var name: String = ""
    var mobile: String = ""
    var logisticsOrderNum: String = ""
    var senderSiteName: String = ""
    var senderAddressName: String = ""
    var senderPhone: String = ""
    var senderContact: String = ""
    /**
     * Declared nullable but starts as an empty string, so both null and "" can mean no street.
     */
    var senderStreet: String? = ""
    var receiverStreet: String? = ""
    var receiverSiteName: String = ""
    var receiverAddressName: String = ""
    var receiverPhone: String = ""
    var receiverContact: String = ""
    var mileageUnit: String = ""
    var paymentMethod: String = ""
    var wxH5Uri: String = ""

    /**
     * Starts at 1, while OrderListEntity.type starts at 0.
     */
    var type = 1
    var goodsDesc: String = ""
}
