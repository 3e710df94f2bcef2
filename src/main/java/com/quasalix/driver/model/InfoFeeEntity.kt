/*
 * Holds one amount with its order time, where orderTime defaults to an empty string rather than
 * null.
 */
package com.quasalix.driver.model

//历史收益记录
class InfoFeeEntity {
    var amount: Double = 0.0
    var orderTime: String = ""
}
