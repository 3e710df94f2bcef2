/*
 * Plain mutable holder for a headline item with text, photo and link fields, numeric type codes
 * and a Long validDate.
 */
package com.quasalix.driver.model

class HeadlineEntity {
    var id: Int = 0
    var isHeadline: Boolean = false
    var content: String? = null
    var photoUrl: String? = null
    var link: String? = null
    var title: String? = null
    var type: Int = 0
    var validDate: Long = 0
    var shortDesc: String? = null
    var contentType: Int = 0
}
