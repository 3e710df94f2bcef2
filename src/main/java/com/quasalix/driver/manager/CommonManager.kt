/*
 * Groups the app's small one-off API calls: version check, banner pictures, device id
 * registration, SMS codes, image upload, poster and headline list. Each method builds a request
 * against AppConfig's hosts and hands the caller's callback, usually wrapped in
 * HttpResponseHandlerAndCallBack, to the shared HttpManager client, so results arrive
 * asynchronously. Only getVersion keeps state: the last fetched VersionEntity.
 */
package com.quasalix.driver.manager

import com.quasalix.core.utils.CallBack
import com.quasalix.core.utils.HttpManager
import com.quasalix.core.utils.HttpResponseHandlerAndCallBack
import com.quasalix.core.utils.ResultCallBack
import com.quasalix.driver.AppConfig
import com.quasalix.driver.model.BannerEntity
import com.quasalix.driver.model.HeadlineEntity
import com.quasalix.driver.model.PosterEntity
import com.quasalix.driver.model.SmsCodeEntity
import com.quasalix.driver.model.UploadImageEntity
import com.quasalix.driver.model.VersionEntity
import com.loopj.android.http.RequestParams

import java.io.File
import java.io.FileNotFoundException
import java.util.HashMap

class CommonManager {

    /**
     * Set by each getVersion onSuccess, which may store null, and stays null until the first
     * response arrives.
     */
    private var versionEntity: VersionEntity? = null


    fun getVersion(fromCache: Boolean, callBack: ResultCallBack<VersionEntity>) {
        // fromCache only short-circuits when a cached value exists. Otherwise the network is used
        // even when fromCache is true.
        if (fromCache && versionEntity != null) {
            callBack.call(null, versionEntity)
        } else {
            HttpManager.getClient().get(AppConfig.getInstance().APIHOST + "appVersion?type=7",
                    object : HttpManager.HttpResponseHandlerForResult<VersionEntity>() {
                        override fun onFailure(errorMsg: String) {
                            callBack.call(errorMsg, null)
                        }

                        override fun onSuccess(result: VersionEntity?) {
                            versionEntity = result
                            callBack.call(null, result)
                        }
                    }
            )
        }
    }

    fun getAdvertisements(indexs: IntArray, callBack: ResultCallBack<HashMap<Int, List<BannerEntity>>>) {
        // Joins the indexes with commas and strips the trailing one, e.g. [1, 4, 7] becomes
        // "1,4,7," and then "1,4,7". indexs must not be empty, because an empty string makes
        // substring(0, -1) throw.
        var str = ""
        for (i in indexs.indices) {
            str += indexs[i].toString() + ","
        }
        val params = RequestParams()
        params.put("indexs", str.substring(0, str.length - 1))
        HttpManager.getClient().get(AppConfig.getInstance().APIHOST + "/appSetting/focuspictures",
                params, HttpResponseHandlerAndCallBack(callBack))
    }

    fun updateDeviceId(deviceId: String, callBack: CallBack?) {
        val params = RequestParams()
        // Sends the fields as a JSON body rather than as form fields.
        params.setUseJsonStreamer(true)
        params.put("deviceId", deviceId)
        HttpManager.getClient().post(AppConfig.getInstance().APIHOST + "device/android", params, HttpResponseHandlerAndCallBack(callBack))
    }

    fun sendSmsCode(type: Int, mobile: String, callBack: ResultCallBack<SmsCodeEntity>) {
        val rp = RequestParams()
        rp.setUseJsonStreamer(true)
        rp.put("mobile", mobile)
        rp.put("type", type)
        HttpManager.getClient().post(AppConfig.getInstance().APIHOST + "verificationCode", rp, HttpResponseHandlerAndCallBack(callBack))
    }

    fun uploadImage(file: File, entityType: String, callback: ResultCallBack<UploadImageEntity>) {
        val params = RequestParams()

        try {
            // If the file cannot be opened, the exception is only printed and the request still
            // goes out carrying entityType alone.
            params.put("file", file)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }

        params.put("entityType", entityType)
        HttpManager.getClient().post(AppConfig.getInstance().UPLOADIMAGEURL, params, HttpResponseHandlerAndCallBack(callback))
    }

    fun getPoster(callBack: ResultCallBack<PosterEntity>) {
        HttpManager.getClient().get(AppConfig.getInstance().APIHOST + "poster", HttpResponseHandlerAndCallBack(callBack))
    }


    fun getHeadlineList(callBack: ResultCallBack<List<HeadlineEntity>>) {
        HttpManager.getClient().get(AppConfig.getInstance().APIHOST + "announcement/listHeadline",
                HttpResponseHandlerAndCallBack(callBack))
    }

}
