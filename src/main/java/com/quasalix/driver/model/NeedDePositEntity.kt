/*
 * Holds the current and needed deposit amounts as doubles plus the isNeedDeposit flag, defaulting
 * to zero and false.
 */
package com.quasalix.driver.model

class NeedDePositEntity {
    var currentDeposit: Double = 0.0
    var needDeposit: Double = 0.0
    var isNeedDeposit: Boolean = false
}
