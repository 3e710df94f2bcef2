/*
 * Detailed record data, with amount, fee and total kept as separate doubles and a nullable list of
 * nested flow entries.
 */
package com.quasalix.driver.model

class RecordDetailEntity {
    var id: Int = 0
    var name: String? = null
    var createDate: Long = 0
    var amount: Double = 0.0
    var orderNo: String? = null
    var memberOrderNo: String? = null
    var memberOrderId: Int = 0
    var bankCard: String? = null
    var description: String? = null
    var type: Int = 0
    var paymentMethod: Int = 0
    var direction: Int = 0

    var fee: Double = 0.0
    var total: Double = 0.0
    var statFlowVos: List<StatFlowVosEntity>? = null

    /**
     * Each flow entry carries its own id, name and createDate, plus an isShow flag that defaults
     * to false.
     */
    class StatFlowVosEntity {
        var id: Int = 0
        var name: String? = null
        var createDate: Long = 0
        var isShow: Boolean = false
    }
}
