package com.quasalix.driver.model

//押金记录
class DepositEntiey {
    /**
     * Record time in milliseconds; type 1 is shown as money in ("+"), any other type as money out ("-").
     */
    var createdDate: Long = 0
    var type: Int = 0
    var amount: Double = 0.0
    var reason: String? = null
}
