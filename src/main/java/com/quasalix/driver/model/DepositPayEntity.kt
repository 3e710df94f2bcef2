package com.quasalix.driver.model

/**
 * description: 押金支付回参
 */
class DepositPayEntity {
    /**
     * Initialised to empty strings rather than null, so reads never need null checks.
     */
    var payData = ""
    //交易单号
    var orderNo = ""
    //金额
    var amount: Double = 0.0
    //支付方式
    var method = ""


}
