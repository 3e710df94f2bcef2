/*
 * Holds four separate message counts, each a non-null Int starting at zero.
 */
package com.quasalix.driver.model

/**
 * 消息总数
 */
class MsgCountEntity {
    var noticeMsgCount: Int = 0
    var purchaseMsgCount: Int = 0
    var supplyMsgCount: Int = 0
    var userMsgCount: Int = 0
}
