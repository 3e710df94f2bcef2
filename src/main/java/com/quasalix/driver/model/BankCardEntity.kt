/*
 * A bank card for display, with its audit status and whether it can be deleted.
 */
package com.quasalix.driver.model

/**
 * description: 银行卡
 */

class BankCardEntity {
    var id:Int=0
    var type:Int=0
    var displayName:String?=null
    var displayIdCard:String?=null
    var displayAccount:String?=null
    var bank:String?=null
    var auditStatus:Int=0
    var canDelete:Boolean=false
    var bankCode:String?=null
    var payBankNo:String?=null
}
