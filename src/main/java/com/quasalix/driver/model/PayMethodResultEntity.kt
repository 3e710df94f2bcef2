/*
 * Payment result with a type, needPay flag, amount and a nullable list of method and label pairs.
 */
package com.quasalix.driver.model

class PayMethodResultEntity {

    var paymentType: String? = null
    var payMethods: List<PayMethodEntity>? = null
    var needPay: Boolean = false
    var amount: Double = 0.0

    class PayMethodEntity {
        var method: String? = null
        var label: String? = null
    }
}
