/*
 * Holds a province code and name, both nullable and null by default.
 */
package com.quasalix.driver.model

class MeProvinceEntity {
    var provinceCode: String? = null
    var provinceName: String? = null
}
