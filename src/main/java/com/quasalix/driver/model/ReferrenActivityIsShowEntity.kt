/*
 * Wraps a single enable flag that stays false until set.
 */
package com.quasalix.driver.model

class ReferrenActivityIsShowEntity {
    var enable: Boolean = false
}
