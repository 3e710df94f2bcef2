/*
 * Stores two integer settings, the last app code and a skipped version code, in the private
 * "Setting" SharedPreferences file. Reads open the file while holding
 * ManagerDataStore.instance.lock, and writes go through ManagerDataStore.setValue. The class also
 * sends one request that updates the app notification status on the server.
 */
package com.quasalix.driver.manager

import android.content.Context
import com.quasalix.core.utils.CallBack
import com.quasalix.core.utils.HttpManager
import com.quasalix.core.utils.HttpResponseHandlerAndCallBack
import com.quasalix.driver.AppConfig
import com.quasalix.driver.HsbApplication

class SettingManager {

    /**
     * Reads and writes must name the same file, or the getters will not see stored values.
     */
    private val dataFileName = "Setting"


    /**
     * Returns 0 when no value has been stored yet.
     */
    val lastAppCode: Int
        get() = synchronized(ManagerDataStore.instance.lock) {
            val global = HsbApplication.instance.getSharedPreferences(dataFileName, Context.MODE_PRIVATE)
            global.getInt("lastAppCode", 0)
        }

    fun setLastAppCode(value: Int) {
        ManagerDataStore.instance.setValue(dataFileName, "lastAppCode", value)
    }

    val skipVersionCode:Int
        get() = synchronized(ManagerDataStore.instance.lock) {
            val global = HsbApplication.instance.getSharedPreferences(dataFileName, Context.MODE_PRIVATE)
            global.getInt("skipVersionCode", 0)
        }

    fun setSkipVersionCode(value:Int){
        ManagerDataStore.instance.setValue(dataFileName, "skipVersionCode", value)
    }

    fun updateAppNotificationStatus(isOpen: Boolean, callBack: CallBack){
        // The flag maps to a numeric code, so isOpen=true sends appNotificationStatus=10 and false
        // sends 20.
        var newStatus = if(isOpen) 10 else 20
        HttpManager.client.get(AppConfig.instance.APIHOST+"appUserConfig/updateAppNotificationStatus?appNotificationStatus="+newStatus, HttpResponseHandlerAndCallBack(callBack))
    }
}
