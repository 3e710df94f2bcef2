/*
 * A vehicle type with its pricing, load, night-service fee, and loading and cloth charges; it is
 * Serializable, so instances can pass through Java object serialization.
 */
package com.quasalix.driver.model

/**
 * 功能：车型
 */
class CarTypeEntity : java.io.Serializable {
    var id: Int = 0
    /**
     * Each quantity here and below keeps its unit in a separate string field.
     */
    var startRange: Double = 0.0
    var mileageUnit: String? = null
    var startPrice: Double = 0.0
    var priceUnit: String? = null
    var price: Double = 0.0
    var load: Double = 0.0
    var loadUnit: String? = null
    var volume: String? = null
    var chargeStandard: String? = null
    var nightServiceStartTime: String? = null
    var nightServiceEndTime: String? = null
    var nightServiceFee: Double = 0.0
    var seq: Int = 0
    var enabled: Boolean = false
    var icon: String? = null
    var templateId: String? = null
    var name: String? = null
    var isVehicle: Boolean = false
    var loadingUnitPrice: Double = 0.0
    var clothsStartAmount: Double = 0.0
    var clothsUnitPrice: Double = 0.0
}
