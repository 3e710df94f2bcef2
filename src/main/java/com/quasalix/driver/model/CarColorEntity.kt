/*
 * A data holder for one nullable colour name, null until it is set.
 */
package com.quasalix.driver.model

/**
 * description: 车身颜色
 */
class CarColorEntity {
    var colorName: String? = null
}
