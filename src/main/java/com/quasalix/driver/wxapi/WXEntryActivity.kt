/*
 * Handles requests arriving from WeChat through the ShareSDK handler activity. A get-message
 * request relaunches this app through its own launch intent, and a show-message request toasts the
 * extra info of an app-extend payload.
 */
package com.quasalix.driver.wxapi

import android.widget.Toast

import cn.sharesdk.wechat.utils.WXAppExtendObject
import cn.sharesdk.wechat.utils.WXMediaMessage
import cn.sharesdk.wechat.utils.WechatHandlerActivity

class WXEntryActivity : WechatHandlerActivity() {

    override fun onGetMessageFromWXReq(msg: WXMediaMessage?) {
        val iLaunchMyself = packageManager.getLaunchIntentForPackage(packageName)
        startActivity(iLaunchMyself)
    }

    override fun onShowMessageFromWXReq(msg: WXMediaMessage?) {
        if (msg != null && msg.mediaObject != null && msg.mediaObject is WXAppExtendObject) {
            val obj = msg.mediaObject as WXAppExtendObject
            Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show()
        }
    }
}
