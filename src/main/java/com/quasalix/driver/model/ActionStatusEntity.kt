/*
 * Carries a single success flag, false until set.
 */
package com.quasalix.driver.model

/**
 * 功能：成功状态
 */
class ActionStatusEntity {
    var status: Boolean = false
}
