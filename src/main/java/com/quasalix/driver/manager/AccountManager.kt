/*
 * Keeps the signed-in session. The token returned by the server is stored in ManagerDataStore
 * under the "Account" file and is also set as the shared HTTP client's default Authorization
 * header, so later HttpManager requests carry it. login() gets a token from a phone number and
 * verification code, refreshLogin() swaps it for a new one, and signOut() asks the server to drop
 * it and clears both copies. login and refreshLogin report through CallBack.call, passing null on
 * success or the error message on failure.
 */
package com.quasalix.driver.manager

import android.text.TextUtils

import com.quasalix.core.utils.CallBack
import com.quasalix.core.utils.HttpManager
import com.quasalix.core.utils.HttpResponseHandlerAndCallBack
import com.quasalix.driver.AppConfig
import com.quasalix.driver.HsbApplication
import com.quasalix.driver.model.AccountStatusEntity
import com.loopj.android.http.RequestParams

import cz.msebera.android.httpclient.Header
import cz.msebera.android.httpclient.message.BasicHeader
import org.json.JSONObject

class AccountManager {

    private var accountStatus: AccountStatusEntity? = null

    private val dataFileName = "Account"

    // The stored flag is ignored; login state is derived from the saved token
    var hasLogin: Boolean = false
        get() = !TextUtils.isEmpty(authorization)


    private fun setLastLoginMobile(value: String) {
        ManagerDataStore.getInstance().setValue(dataFileName, "lastLoginMobile", value)

    }

    val lastLoginMobile: String
        get() = ManagerDataStore.getInstance().getValue<String>(dataFileName, "lastLoginMobile")

    /**
     * Read from the store on each access. An empty value means signed out, which is what hasLogin
     * checks.
     */
    val authorization: String
        get() = ManagerDataStore.getInstance().getValue<String>(dataFileName, "authorization")

    private fun setAuthorization(value: String) {
        ManagerDataStore.getInstance().setValue(dataFileName, "authorization", value)

    }

    fun signOut() {
        if (!TextUtils.isEmpty(authorization)) {
            // The token is sent explicitly on this DELETE and its response is ignored. The default
            // header and the stored token are cleared straight after, without waiting for the
            // server.
            HttpManager.getClient().delete(null, AppConfig.getInstance().APIHOST + "auth", arrayOf<Header>(BasicHeader("Authorization", authorization)), HttpResponseHandlerAndCallBack(null as CallBack?))
            HttpManager.getClient().removeHeader("Authorization")
            setAuthorization("")
        }
    }

    fun refreshLogin(callBack: CallBack) {
        // With no token there is nothing to refresh, so the callback gets null, just as on
        // success.
        if (TextUtils.isEmpty(authorization)) {
            callBack.call(null)
            return
        }
        HttpManager.getClient().get(AppConfig.getInstance().APIHOST + "refresh", object : HttpManager.HttpResponseHandlerForResult<String>() {

            override fun onSuccess(result: String?) {
                if (result != null) {
                    val rs = JSONObject(result)
                    // The new token is saved first, then read back through authorization to update
                    // the client's default header.
                    setAuthorization(rs.get("token").toString())
                    HttpManager.getClient().addHeader("Authorization", authorization)
                    callBack.call(null)
                }
            }

            override fun onFailure(errorMsg: String) {
                callBack.call(errorMsg)
            }
        })
    }


    fun login(mobile: String, code: String, longitude: Double, latitude: Double, callBack: CallBack) {
        val rp = RequestParams()
        rp.put("username", mobile)
        if (longitude >= 0 && longitude <= 180) {
            rp.put("longitude", longitude)
        }
        if (latitude >= 0 && latitude <= 180) {
            rp.put("latitude", latitude)
        }
        rp.put("validcode", code)
        rp.put("deviceId", HsbApplication.getInstance().jPushDeviceId)
        rp.put("deviceType", 1)
        rp.put("longitude", longitude)
        rp.put("latitude", latitude)
        rp.setUseJsonStreamer(true)
        HttpManager.getClient().post(AppConfig.getInstance().APIHOST + "auth", rp, object : HttpManager.HttpResponseHandlerForResult<String>() {
            override fun onSuccess(result: String?) {
                if (result != null) {
                    val rs = JSONObject(result)
                    setAuthorization(rs.get("token").toString())
                    HttpManager.getClient().addHeader("Authorization", authorization)
                    setLastLoginMobile(mobile)
                    // Removes the "login401" key from the application's items map once a fresh
                    // token is in place.
                    HsbApplication.getInstance().items.remove("login401")
                    callBack.call(null)
                }
            }

            override fun onFailure(errorMsg: String) {
                callBack.call(errorMsg)
            }
        })
    }
}
