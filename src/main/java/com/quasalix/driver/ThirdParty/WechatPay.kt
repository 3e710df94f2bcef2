/*
 * Wraps the WeChat payment SDK for one screen. Construction registers the object with the default
 * EventBus and with BaseActivity's status listeners. pay() turns a server JSON payload into a
 * PayReq and hands it to the installed WeChat app. The result comes back as a WXPayEvent through
 * onEventMainThread, which forwards it to the subclass's onPayBack, until the context activity is
 * destroyed.
 */
package com.quasalix.driver.ThirdParty

import android.app.Activity
import android.content.Context
import android.util.Log
import android.widget.Toast

import com.quasalix.core.ui.BaseActivity
import com.quasalix.driver.AppConfig
import com.quasalix.driver.wxapi.WXPayEntryActivity
import com.tencent.mm.sdk.modelpay.PayReq
import com.tencent.mm.sdk.openapi.IWXAPI
import com.tencent.mm.sdk.openapi.WXAPIFactory

import de.greenrobot.event.EventBus

import org.json.JSONObject

abstract class WechatPay(private val context: Context) {

    val api: IWXAPI = WXAPIFactory.createWXAPI(context, AppConfig.getInstance().wechatAppId)

    // Stops listening for pay results once the owning activity is destroyed
    private val onActivityStatusListener = object : BaseActivity.OnActivityStatusListener {
        override fun onCreate(activity: Activity) {

        }

        override fun onResume(activity: Activity) {
        }

        override fun onPause(activity: Activity) {
        }

        override fun onStart(activity: Activity) {
        }

        override fun onStop(activity: Activity) {
        }

        override fun onDestroy(activity: Activity) {
            // Compared by identity with the constructor context, so destroying any other activity
            // leaves both subscriptions in place.
            if (activity === this@WechatPay.context) {
                EventBus.getDefault().unregister(this@WechatPay)

                BaseActivity.removeOnActivityStatusListener(this)
            }
        }
    }

    /**
     * Fixes the JVM getter name, so Java callers see getWXInstallStatus() rather than the default
     * getWxInstallStatus().
     */
    @get:JvmName("getWXInstallStatus")
    val wxInstallStatus: Boolean
        get() = api.isWXAppInstalled

    init {
        BaseActivity.addOnActivityStatusListener(onActivityStatusListener)
        EventBus.getDefault().register(this)
    }

    fun pay(param: String) {
        Log.d("WechatJsInterface", param)
        api.registerApp(AppConfig.getInstance().wechatAppId)

        if (api.isWXAppInstalled) {
            try {
                Log.e("get server pay params:", param)

                // A payload with a "retcode" key is treated as a server error reply and its
                // "retmsg" is shown. Any other payload must hold all five string fields; a missing
                // one throws JSONException, which the catch below turns into a toast.
                val json = JSONObject(param)
                if (!json.has("retcode")) {
                    val req = PayReq()
                    req.appId = json.getString("appid")
                    req.partnerId = json.getString("partnerid")
                    req.prepayId = json.getString("prepayid")
                    req.nonceStr = json.getString("noncestr")
                    req.timeStamp = json.getString("timestamp")
                    // A fixed package value, not read from the payload.
                    req.packageValue = "Sign=WXPay"
                    req.sign = json.getString("sign")
                    req.extData = "app data" // optional
                    // 在支付之前，如果应用没有注册到微信，应该先调用IWXAPI.registerApp将应用注册到微信
                    api.sendReq(req)
                } else {
                    Log.d("PAY_GET", "返回错误" + json.getString("retmsg"))
                    Toast.makeText(context, "返回错误" + json.getString("retmsg"), Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Log.e("PAY_GET", "异常：" + e.message)
                Toast.makeText(context, "异常：" + e.message, Toast.LENGTH_SHORT).show()
            }

        } else {
            Toast.makeText(context, "微信没安装", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Named by EventBus's convention, so it runs on the main thread for each posted WXPayEvent
     * while this object is registered.
     */
    fun onEventMainThread(event: WXPayEntryActivity.WXPayEvent) {
        onPayBack(event)
    }

    abstract fun onPayBack(event: WXPayEntryActivity.WXPayEvent)
}
