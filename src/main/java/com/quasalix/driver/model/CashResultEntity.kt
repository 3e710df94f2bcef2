/*
 * Withdrawal reply: a success flag and optional password info, null by default.
 */
package com.quasalix.driver.model

/**
 * description: 提现回参
 */

class CashResultEntity {
    var success: Boolean = false
    var passinfo: PasswordInfoEntity? = null
}
