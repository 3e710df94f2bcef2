/*
 * Acts as HttpManager's failure and success listener. On a 401 it signs the user out and sends the
 * current screen to LoginActivity once per login401 flag. On success it looks for an x-ghb-message
 * response header, Base64-decodes it into a JSON list of GhbMsgEntity and reacts to each entry by
 * type with speech and, for new tasks, navigation. The application items map holds the login401
 * flag, and BaseActivity.current is the context used for every navigation and speech call.
 */
package com.quasalix.driver.ui.common

import android.content.Intent

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.utils.DesUtil
import com.quasalix.core.utils.HttpManager
import com.quasalix.driver.HsbApplication
import com.quasalix.driver.ThirdParty.TtsUtil
import com.quasalix.driver.ui.WelcomeActivity
import com.quasalix.driver.ui.account.LoginActivity
import com.quasalix.driver.ui.main.MainActivity
import com.quasalix.driver.ui.order.TaskActivity
import com.tencent.bugly.crashreport.CrashReport

import cz.msebera.android.httpclient.Header

/**
* 处理401登录失效，以及响应头中的推送消息。
* */
class OnHttpListener : HttpManager.OnHttpFailureListener, HttpManager.OnHttpSuccessListener {
    override fun onFailure(statusCode: Int, headers: Array<Header>?, msg: String): Boolean {
        // Only 401 is handled; every other status falls through, and false is returned in every
        // case.
        when (statusCode) {
            401 -> {
                HsbApplication.getInstance().signOut()
                // Sign-out runs on every 401. Once login401 is true, the redirect and the crash
                // report are skipped, so a burst of 401 responses opens the login screen only
                // once.
                if (HsbApplication.getInstance().items.containsKey("login401")) {
                    if (HsbApplication.getInstance().items.get("login401") as Boolean) {
                        return false
                    }
                }
                // No redirect happens while the login or welcome screen is current. The flag is
                // then left unset, so a later 401 on another screen still redirects.
                if (BaseActivity.current !is LoginActivity && BaseActivity.current !is WelcomeActivity) {
                    BaseActivity.current.startActivity(LoginActivity::class.java)
                    HsbApplication.getInstance().items.put("login401", true)
                    // Reports the expiry to Bugly as a caught exception without crashing the app.
                    CrashReport.postCatchedException(Exception("登录信息已失效，请重新登录"))
                }
            }
        }

        return false
    }

    override fun onSuccess(statusCode: Int, headers: Array<Header>, data: String) {
        // Any exception from decoding, parsing or the UI calls inside the loop is caught and
        // dropped, so it never reaches HttpManager.
        try {
            // Header names are compared exactly against x-ghb-message. If several such headers
            // arrive, each one is processed.
            headers.asIterable().forEach {
                if (it.name != null && it.name == "x-ghb-message") {
                    var value = it.value
                    // The header value is Base64 text. Its bytes, read with the platform default
                    // charset, form a JSON array that Gson parses into GhbMsgEntity objects.
                    var bytes = DesUtil.Base64.decode(value)
                    var msg = String(bytes)

                    var typeToken = object : TypeToken<List<GhbMsgEntity>>() {}.type
                    var ghbMsgEntities = Gson().fromJson<List<GhbMsgEntity>>(msg, typeToken)

                    // ALO speaks a new-task prompt and opens TaskActivity with tId, but only when
                    // MainActivity is current. CLO speaks a fixed cancellation prompt, RLO speaks
                    // the entry's own message, and any other type is ignored.
                    ghbMsgEntities.forEach {
                        when (it.type) {
                            "ALO" -> {
                                TtsUtil.speek(BaseActivity.current, "您接到一个新的任务")

                                if (BaseActivity.current is MainActivity) {
                                    var intent = Intent(BaseActivity.current, TaskActivity::class.java)
                                    intent.putExtra(TaskActivity.orderIdKey, it.tId)
                                    BaseActivity.current.startActivity(intent)
                                }
                            }
                            "CLO" -> {
                                TtsUtil.speek(BaseActivity.current, "您当前的任务已被叫车方取消")
                            }
                            "RLO" -> {
                                TtsUtil.speek(BaseActivity.current, it.message)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Gson target for one header entry; the defaults 0 and empty strings remain when a field is
     * absent from the JSON.
     */
    class GhbMsgEntity {
        var tId: Int = 0
        var type: String = ""
        var message: String = ""
    }

}
