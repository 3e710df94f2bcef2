/*
 * Banner image and page, with scope and target each as an int type plus string value.
 */
package com.quasalix.driver.model

/**
 * Description: Banner的封装类
 */
class BannerEntity {
    var id: Int = 0
    var image: String? = null
    var pageName: String? = null
    var scopeType: Int = 0
    var scopeValue: String? = null
    var targetType: Int = 0
    var targetValue: String? = null
}
