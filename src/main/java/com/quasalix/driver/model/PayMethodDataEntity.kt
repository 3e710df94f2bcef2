/*
 * Mutable holder of payment data, with the payment types kept as string constants in a nested
 * object.
 */
package com.quasalix.driver.model

class PayMethodDataEntity {
    var isPaySucc: Boolean = false

    var amount: Double = 0.0
    var payQrCode: String? = null
    var payData: String? = null
    var typeExtend: Any? = null
    var method: String? = null
    var orderNo: String? = null
    var paymentType: String? = null

    /**
     * These are plain vals, not const, so they are read as properties, and All maps to the text
     * ALL.
     */
    object PaymentType {
        val DEPOSIT = "DEPOSIT"
        val BALANCE = "BALANCE"
        val F2F = "F2F"
        val EXPRESS = "EXPRESS"
        val ZPT = "ZPT"
        val ZPT_COLLECTED = "ZPT_COLLECTED"
        val ZPT_INSURANCE = "ZPT_INSURANCE"
        val ZPT_INSURANCE_COLLECTED = "ZPT_INSURANCE_COLLECTED"
        val All = "ALL"
    }

}
