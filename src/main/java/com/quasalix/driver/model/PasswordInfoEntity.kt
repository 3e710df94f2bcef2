/*
 * Mutable password state holder; actionDate is text, while resetDate is a Long.
 */
package com.quasalix.driver.model

class PasswordInfoEntity {

    var id: Int = 0
    var actionDate: String? = null
    var failCount: Int = 0
    var locked: Boolean = false
    var resetDate: Long = 0
    var retryCount: Int = 0
}
