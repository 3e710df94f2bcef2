/*
 * Holds a city's code and name together with its province's code and name, all nullable.
 */
package com.quasalix.driver.model

class MeCityEntity {
    var cityCode: String? = null
    var cityName: String? = null
    var provinceCode: String? = null
    var provinceName: String? = null
}
