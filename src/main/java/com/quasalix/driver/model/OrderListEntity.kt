/*
 * Holds a smaller set of order fields than OrderDetailEntity. The car type is a nullable name
 * string here rather than a car type object, and the additional requests sit under
 * additionalRequestList.
 */
package com.quasalix.driver.model

class OrderListEntity {
    var additionalRequestList : MutableList<OrderPushEntity.AdditionalRequestEntity>? = null
    var expectedMileage: Double = 0.0
    var clothsAmount: Int = 0
    var halfwayAddress: MutableList<OrderAddressEntity>? = null
    var id: Int = 0
    var logisticsOrderTime: Long = 0
    var paymentStatus : Int = 0
    var paymentType: Int = 0
    var settleAmount : Double = 0.0
    var status: Int = 0
    /**
     * Defaults to 0, unlike OrderDetailEntity, whose type starts at 1.
     */
    var type: Int = 0
    var senderAddressName: String = ""
    var receiverAddressName: String = ""
    var senderSiteName: String = ""
    var receiverSiteName: String = ""
    var senderStreet : String? = ""
    var receiverStreet : String? = ""
    var carTypeName : String? = ""
    var goodsDesc : String? = ""
}
