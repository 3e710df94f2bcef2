/*
 * Mutable bank card holder in which every field is a nullable String except type, a nullable Int,
 * so all fields start as null.
 */
package com.quasalix.driver.model

class PersonBankCardEntity {
    var type: Int? = null
    var name: String? = null
    var idCard: String? = null
    var account: String? = null
    //bankName
    var bank: String? = null
    var address: String? = null

    var payBankNo: String? = null
    var branchName: String? = null//支行
    var cityCode: String? = null
    var city: String? = null//开户城市
    var bankCode: String? = null
    var province: String? = null
    var provinceCode: String? = null
    //手機號
    var mobile: String? = null
}
