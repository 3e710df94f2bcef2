package com.quasalix.driver.model

/**
 * description: 提现实体
 */
class CashInfoEntity {
    var description: String? = null
    var minAmount: Float = 0.toFloat()
    /**
     * Amounts and rates are Float, so sums of money may show rounding error.
     */
    var encashRate: Float = 0.toFloat()
    var maxEncashFee: Float = 0.toFloat()
    var descriptionURL: String? = null
    var maxEncashAmount: Float = 0.toFloat()
    var curEncashAmount: Float = 0.toFloat()
    var curEncashFee: Float = 0.toFloat()
    var illustrate: String? = null
}
