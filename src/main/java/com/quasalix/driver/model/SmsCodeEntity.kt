/*
 * Carries verification-code data; type defaults to -1 and expireTime to 0.
 */
package com.quasalix.driver.model

/**
 * 验证码接口实体
 */
class SmsCodeEntity {
    var type: Int = -1
    var mobile: String? = null
    var code: String? = null
    var token: String? = null
    var expireTime: Long = 0
}
