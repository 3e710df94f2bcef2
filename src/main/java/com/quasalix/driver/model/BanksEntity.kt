/*
 * Names one bank by full name, short name and code.
 */
package com.quasalix.driver.model

/**
 * description: 银行卡列表
 */

class BanksEntity {
    var bankName:String?=null
    var shortName:String?=null
    var bankCode:String?=null
}
