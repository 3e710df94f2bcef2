/*
 * Wallet balances and owner ids; curBalance and lockedAssets are Double while availableAssets is
 * Float.
 */
package com.quasalix.driver.model

class WalletEntity {
    var virtualCardNo: String? = null //	虚拟卡号
    var curBalance: Double = 0.0//当前余额
    var availableAssets: Float = 0f//可用资产
    var lockedAssets: Double = 0.0//锁定资产
    var shopId: Int = 0// 商家id
    var driverId: Int = 0
    var appLoginId: String? = null //app登陆id
}
