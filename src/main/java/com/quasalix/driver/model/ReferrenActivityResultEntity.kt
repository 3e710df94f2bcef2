/*
 * Holds a should-jump flag together with a result code and message.
 */
package com.quasalix.driver.model

class ReferrenActivityResultEntity {
    var shouldJump: Boolean = false
    var code: String = ""
    var errmsg: String = ""
}
