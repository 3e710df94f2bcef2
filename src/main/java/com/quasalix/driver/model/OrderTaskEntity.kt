/*
 * Holds a nullable order list alongside a separate total count.
 */
package com.quasalix.driver.model

class OrderTaskEntity {
    var orders: List<OrderDetailEntity>? = null
    var total: Int = 0
}
