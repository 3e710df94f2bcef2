/*
 * Stores one address entry linked to a logistics order by id, with x and y coordinates and string
 * fields that default to empty.
 */
package com.quasalix.driver.model

class OrderAddressEntity {
    var id: Int = 0
    var logisticsOrderId: Int = 0
    var x: Double = 0.0
    var y: Double = 0.0
    var siteName: String = ""
    var addressName: String = ""
    var street: String = ""
    var phone: String = ""
    var contact: String = ""
}
