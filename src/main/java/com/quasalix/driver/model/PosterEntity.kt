/*
 * Mutable poster record whose nullable text fields hold a title, image and target reference.
 */
package com.quasalix.driver.model

class PosterEntity {
    var id: Int = 0
    var userId: Int = 0
    var title: String? = null
    var description: String? = null
    var image: String? = null
    var targetUrl: String? = null
    var targetId: String? = null
    var type: Int = 0
}
