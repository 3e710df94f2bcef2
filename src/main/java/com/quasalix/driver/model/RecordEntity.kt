/*
 * Mutable summary record in which targetId is an Int, unlike PosterEntity's String targetId.
 */
package com.quasalix.driver.model

class RecordEntity {

    var id: Int = 0
    var name: String? = null
    var createDate: Long = 0
    var amount: Double = 0.0
    var statName: String? = null
    var type: Int = 0
    var direction: Int = 0
    var targetId: Int = 0
}
