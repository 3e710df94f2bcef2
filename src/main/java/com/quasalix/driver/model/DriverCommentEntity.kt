/*
 * Sums up a driver's ratings: average grade, order count, and a nested breakdown with total grade,
 * comment count, per-star counts and tags.
 */
package com.quasalix.driver.model

class DriverCommentEntity {
    var avgGrade: Double = 0.0
    var driverComments: DriverCommentsBean? = null
    var id: Int = 0
    var orders: Int = 0

    class DriverCommentsBean {
        var totalGrade: Int = 0
        var comments: Int = 0
        var fiveStars: Int = 0
        var fourStars: Int = 0
        var threeStars: Int = 0
        var twoStars: Int = 0
        var oneStars: Int = 0
        var tags: List<String>? = null
    }
}
