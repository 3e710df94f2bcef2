/*
 * Withdrawal limits, rate, fees and description texts; amounts are Float, so decimal values are
 * only approximated.
 */
package com.quasalix.driver.model

/**
 * description: 提现实体
 */
class CashInfoEntity {
    var description: String? = null
    var minAmount: Float = 0f
    var encashRate: Float = 0f
    var maxEncashFee: Float = 0f
    var descriptionURL: String? = null
    var maxEncashAmount: Float = 0f
    var curEncashAmount: Float = 0f
    var curEncashFee: Float = 0f
    var illustrate: String? = null
}
