/*
 * Receives WeChat payment results. onCreate builds the WeChat API with the configured app id and
 * hands it the starting intent, and later intents go the same way. Each response closes the
 * activity and is posted on the default EventBus as a WXPayEvent.
 */
package com.quasalix.driver.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.quasalix.driver.AppConfig
import com.tencent.mm.sdk.modelbase.BaseReq
import com.tencent.mm.sdk.modelbase.BaseResp
import com.tencent.mm.sdk.openapi.IWXAPI
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler
import com.tencent.mm.sdk.openapi.WXAPIFactory

import de.greenrobot.event.EventBus

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    private var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, AppConfig.instance.wechatAppId)
        api!!.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        setIntent(intent)
        // api was set in onCreate, which always runs before onNewIntent.
        api!!.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {

    }

    override fun onResp(resp: BaseResp) {
        finish()
        EventBus.getDefault().post(WXPayEvent(resp))
    }

    class WXPayEvent(val resp: BaseResp)
}
