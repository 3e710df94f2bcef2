/*
 * Holds a name and an ID-card number, both null until set.
 */
package com.quasalix.driver.model

class TransInfoEntity {
    var transName: String? = null
    var transIdCard: String? = null
}
