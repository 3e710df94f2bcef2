/*
 * Wraps the driver's account-area server calls: bank card binding and listing, region and bank
 * branch lookup, deposit and info fee payment, cash withdrawal, transaction password, wallet and
 * transaction records. It also keeps a per-account local cache of the last chosen city and has two
 * image-loading helpers. Most requests build a URL from AppConfig's APIHOST, optionally fill
 * RequestParams, and hand the response to HttpResponseHandlerAndCallBack, so results reach callers
 * only asynchronously through their callback. The city cache lives in a SharedPreferences file
 * named at construction, and getLastCity and addLastCity share the same four keys. Transaction
 * password state is cached in memory by transactionPwd and checkTransactionPassword, and once
 * known it is answered without a request.
 */
package com.quasalix.driver.manager

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.widget.ImageView

import com.quasalix.core.utils.CallBack
import com.quasalix.core.utils.HttpManager
import com.quasalix.core.utils.HttpResponseHandlerAndCallBack
import com.quasalix.core.utils.ResultCallBack
import com.quasalix.driver.AppConfig
import com.quasalix.driver.HsbApplication
import com.quasalix.driver.R
import com.quasalix.driver.model.ActionStatusEntity
import com.quasalix.driver.model.BankCardEntity
import com.quasalix.driver.model.BanksEntity
import com.quasalix.driver.model.CashInfoEntity
import com.quasalix.driver.model.CashResultEntity
import com.quasalix.driver.model.DepositEntiey
import com.quasalix.driver.model.DepositPayEntity
import com.quasalix.driver.model.InfoFeeEntity
import com.quasalix.driver.model.MeCityEntity
import com.quasalix.driver.model.MeProvinceEntity
import com.quasalix.driver.model.NeedDePositEntity
import com.quasalix.driver.model.PersonBankCardEntity
import com.quasalix.driver.model.RecordDetailEntity
import com.quasalix.driver.model.RecordEntity
import com.quasalix.driver.model.SubBranchEntity
import com.quasalix.driver.model.TransInfoEntity
import com.quasalix.driver.model.WalletEntity
import com.loopj.android.http.RequestParams
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.ImageScaleType

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

import org.json.JSONObject

class MeManager {
    /**
     * Name of the SharedPreferences file holding this account's cached city; each login mobile
     * gets its own file.
     */
    private var dataFileName = ""

    /**
     * The name is read once here, so an instance keeps using the file of whichever mobile was last
     * logged in when it was created.
     */
    init {
        dataFileName = "Me" + HsbApplication.instance.accountManager.lastLoginMobile
    }

    //获取交易信息
    fun getTransInfo(resultCallBack: ResultCallBack<TransInfoEntity>) {
        val url = AppConfig.instance.APIHOST + "driver/transInfo"
        HttpManager.client.get(url, HttpResponseHandlerAndCallBack(resultCallBack))
    }


    /**
     * Sends every card field as a JSON body; the outcome arrives only as the error-or-null
     * CallBack, with no returned data.
     */
    fun submitPersonBankCardInformation(entity: PersonBankCardEntity, callBack: CallBack) {
        val url = AppConfig.instance.APIHOST + "/bankcard/bind"
        val params = RequestParams()
        params.setUseJsonStreamer(true)
        params.put("type", entity.type)
        params.put("name", entity.name)
        params.put("idCard", entity.idCard)
        params.put("account", entity.account)
        params.put("bank", entity.bank)
        params.put("payBankNo", entity.payBankNo)
        params.put("branchName", entity.branchName)
        params.put("cityCode", entity.cityCode)
        params.put("bankCode", entity.bankCode)
        params.put("mobile", entity.mobile)
        HttpManager.client.post(url, params, HttpResponseHandlerAndCallBack(callBack))
    }

    fun getAccountsList(callBack: ResultCallBack<List<BankCardEntity>>) {
        val url = AppConfig.instance.APIHOST + "bankcard/list"
        HttpManager.client.get(url, HttpResponseHandlerAndCallBack(callBack))
    }

    // 地区相关的缓存方法

    fun getLastCity(): MeCityEntity? {
        // Reads under ManagerDataStore's lock, which keeps a read from mixing old and new values
        // while addLastCity writes through the same store.
        synchronized(ManagerDataStore.instance.lock) {
            val city = HsbApplication.instance.getSharedPreferences(dataFileName, Context.MODE_PRIVATE).getString("City", "")
            val cityCode = HsbApplication.instance.getSharedPreferences(dataFileName, Context.MODE_PRIVATE).getString("CityCode", "")
            val province = HsbApplication.instance.getSharedPreferences(dataFileName, Context.MODE_PRIVATE).getString("ProvinceName", "")
            val provinceCode = HsbApplication.instance.getSharedPreferences(dataFileName, Context.MODE_PRIVATE).getString("ProvinceCode", "")
            // City and city code are required; province name and code may come back empty, because
            // addLastCity stores missing ones as empty strings.
            if (TextUtils.isEmpty(city) || TextUtils.isEmpty(cityCode)) {
                return null
            } else {
                val lastCityEntity = MeCityEntity()
                lastCityEntity.cityName = city
                lastCityEntity.cityCode = cityCode
                lastCityEntity.provinceName = province
                lastCityEntity.provinceCode = provinceCode
                return lastCityEntity
            }
        }
    }

    /**
     * A null entity, or one missing city or city code, is ignored, so a half-filled city never
     * overwrites the cached one. The `!!` below cannot fail because the isEmpty checks have
     * already excluded null.
     */
    fun addLastCity(lastCityEntity: MeCityEntity?) {
        if (lastCityEntity != null) {
            val city = lastCityEntity.cityName
            val cityCode = lastCityEntity.cityCode
            val province = lastCityEntity.provinceName
            val provinceCode = lastCityEntity.provinceCode
            if (!TextUtils.isEmpty(city) && !TextUtils.isEmpty(cityCode)) {
                ManagerDataStore.instance.setValue(dataFileName, "City", city!!)
                ManagerDataStore.instance.setValue(dataFileName, "CityCode", cityCode!!)
                // Province values are optional and saved as empty strings when absent, matching
                // the empty default getLastCity reads back.
                ManagerDataStore.instance.setValue(dataFileName, "ProvinceName", province ?: "")
                ManagerDataStore.instance.setValue(dataFileName, "ProvinceCode", provinceCode ?: "")
            }
        }
    }

    fun getHotCity(resultCallBack: ResultCallBack<List<MeCityEntity>>) {
        var url = AppConfig.instance.APIHOST + "shanglian/hotcities"
        HttpManager.client.get(url, HttpResponseHandlerAndCallBack(resultCallBack))
    }

    fun getProvinces(resultCallBack: ResultCallBack<List<MeProvinceEntity>>) {
        var url = AppConfig.instance.APIHOST + "shanglian/provinces"
        HttpManager.client.get(url, HttpResponseHandlerAndCallBack(resultCallBack))
    }

    /**
     * The province code is sent as a parameter, so the list returned depends on the province
     * chosen from getProvinces.
     */
    fun getCities(provinceCode: String, resultCallBack: ResultCallBack<List<MeCityEntity>>) {
        var url = AppConfig.instance.APIHOST + "shanglian/cities"
        val params = RequestParams()
        params.setUseJsonStreamer(true)
        params.put("provinceCode", provinceCode)
        HttpManager.client.get(url, params, HttpResponseHandlerAndCallBack(resultCallBack))
    }

    /**
     * The city is put into the URL path, while bank code and city code go in as parameters.
     */
    fun getSubBranches(city: String?, bankCode: String?, cityCode: String?, resultCallBack: ResultCallBack<List<SubBranchEntity>>) {
        var url = AppConfig.instance.APIHOST + "shanglian/branches/"+city
        val params = RequestParams()
        params.setUseJsonStreamer(true)
        params.put("bankCode", bankCode)
        params.put("cityCode", cityCode)
        HttpManager.client.get(url, params, HttpResponseHandlerAndCallBack(resultCallBack))
    }

    /**
     * Filters locally with no request. Matching is a case-sensitive substring test, and the input
     * order is kept. For example, search "East" keeps "East Road Branch" but not "east gate". An
     * empty search keeps every entry. Every branchName must be non-null.
     */
    fun getSearchBranch(search: String,subBranchEntityList:List<SubBranchEntity>):List<SubBranchEntity>{
        var datas=ArrayList<SubBranchEntity>()
        for(sbe in subBranchEntityList){
            if(sbe.branchName!!.contains(search)){
                datas.add(sbe)
            }
        }
        return datas
    }

    fun getIsNeedDeposit(callBack: ResultCallBack<NeedDePositEntity>) {
        var url = AppConfig.instance.APIHOST + "/driver/deposit"
        HttpManager.client.get(url, HttpResponseHandlerAndCallBack(callBack))
    }

    fun getDepositLog(callBack: ResultCallBack<List<DepositEntiey>>) {
        var url = AppConfig.instance.APIHOST + "/driver/depositLog"
        HttpManager.client.get(url, HttpResponseHandlerAndCallBack(callBack))
    }

    fun getInfoFeeLog(callBack: ResultCallBack<List<InfoFeeEntity>>) {
        var url = AppConfig.instance.APIHOST + "/driver/driverInfoFeeOrderList"
        HttpManager.client.get(url, HttpResponseHandlerAndCallBack(callBack))
    }

    /**
     * Asks the server to start a deposit payment with tradeType "APP" as a JSON body, and passes
     * the payment data back through the callback.
     */
    fun payDeposit(callBack: ResultCallBack<DepositPayEntity>) {
        var rp = RequestParams()
        rp.put("tradeType", "APP")
        rp.setUseJsonStreamer(true)
        var url = AppConfig.instance.APIHOST + "driver/deposit/pay"
        HttpManager.client.post(url, rp, HttpResponseHandlerAndCallBack(callBack))
    }

    /**
     * Same request shape as payDeposit, but for the info fee endpoint; both return
     * DepositPayEntity.
     */
    fun payInfo(callBack: ResultCallBack<DepositPayEntity>) {
        var rp = RequestParams()
        rp.put("tradeType", "APP")
        rp.setUseJsonStreamer(true)
        var url = AppConfig.instance.APIHOST + "driver/infoFee/pay"
        HttpManager.client.post(url, rp, HttpResponseHandlerAndCallBack(callBack))
    }

    fun getBanks(resultCallBack: ResultCallBack<List<BanksEntity>>) {
        val url = AppConfig.instance.APIHOST + "shanglian/banks"
        HttpManager.client.get(url, HttpResponseHandlerAndCallBack(resultCallBack))
    }

    //根据银行编号加载对应银行的logo（图片从本地加载）
    fun getBankLogoFromAssetsFile(bankCode: String, ivIcon: ImageView) {
        val fileName = "bank_" + bankCode + ".png"
        // me_bank_logo is shown when the URI is empty or the asset cannot be loaded, so a bank
        // without its own logo still shows a picture. RGB_565 drops alpha to halve memory per
        // pixel.
        val options = DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.me_bank_logo).showImageOnFail(R.mipmap.me_bank_logo).cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build()
        ImageLoader.getInstance().displayImage("assets://" + fileName, ivIcon, options)
    }

    /**
     * The card id goes in the path and the amount in a JSON body. This only asks for withdrawal
     * info; cash performs the withdrawal.
     */
    fun getCashInfo(id: Int, amount: Float, resultCallBack: ResultCallBack<CashInfoEntity>) {
        val url = AppConfig.instance.APIHOST + "bankcard/" + id + "/encashinfo/"
        val params = RequestParams()
        params.setUseJsonStreamer(true)
        params.put("amount", amount)
        HttpManager.client.post(url, params, HttpResponseHandlerAndCallBack(resultCallBack))
    }

    /**
     * pinBlock, dateTime and mac are forwarded exactly as given. This method builds none of them,
     * so the caller must prepare them before calling.
     */
    fun cash(id: Int, amount: Float, pinBlock: String, dateTime: String?, mac: String?, resultCallBack: ResultCallBack<CashResultEntity>) {
        val url = AppConfig.instance.APIHOST + "bankcard/" + id + "/encash";
        val params = RequestParams()
        params.setUseJsonStreamer(true)
        params.put("amount", amount)
        params.put("pinBlock", pinBlock)
        params.put("dateTime", dateTime)
        params.put("mac", mac)
        HttpManager.client.post(url, params, HttpResponseHandlerAndCallBack(resultCallBack))
    }

    fun transactionPwd(code: String, password: String, dateTime: String?, callBack: CallBack){
        var params=RequestParams()
        params.put("code",code)
        params.put("password",password)
        params.put("dateTime",dateTime)
        params.setUseJsonStreamer(true)
        // Sent as PUT with a hand-written handler so that success can also update the in-memory
        // password flag.
        HttpManager.client.put(AppConfig.instance.APIHOST+"/driver/setTransactionPassword",params,object: HttpManager.HttpResponseHandler(){
            override fun onSuccess() {
                // Marks the password as set, so a later checkTransactionPassword answers true
                // without asking the server.
                isTransactionPassword=true
                callBack.call(null)
            }
            override fun onFailure(errorMsg: String) {
                callBack.call(errorMsg)
            }
        })
    }

    fun verifyTradeCode(mobile: String,code: String,callBack: ResultCallBack<Boolean>){
        var params=RequestParams()
        params.put("mobile",mobile)
        params.put("code",code)
        params.setUseJsonStreamer(true)
        HttpManager.client.post(AppConfig.instance.APIHOST+"verificationCode/verifytrade",params,object : HttpManager.HttpResponseHandlerForResult<String>(){
            override fun onSuccess(result: String?) {
                try {
                    // The success body is parsed as JSON and its boolean "result" field is
                    // delivered. A missing field or malformed body ends in the catch below, which
                    // reports the exception text as the error.
                    var flag=JSONObject(result).getBoolean("result")
                    callBack.call(null,flag)
                }catch (e:Exception){
                    e.printStackTrace()
                    callBack.call(e.toString(),null)
                }
            }

            override fun onFailure(errorMsg: String) {
                callBack.call(errorMsg,null)
            }

        })
    }

    /**
     * Cache of whether a transaction password exists: null means not yet known, true or false
     * means it was learned from the server or from transactionPwd.
     */
    private var isTransactionPassword:Boolean?=null
    fun checkTransactionPassword(callBack: ResultCallBack<Boolean>){
        // A known value is delivered at once, without a request.
        if(isTransactionPassword!=null){
            callBack.call(null,isTransactionPassword)
        }
        else {
            HttpManager.client.get(AppConfig.instance.APIHOST+"/driver/checkIsSetTransactionPassword", object : HttpManager.HttpResponseHandlerForResult<String>() {
                override fun onSuccess(result: String?) {
                    try {
                        var status = JSONObject(result).getInt("status")
                        // Only status 1 counts as set; any other integer caches false. Either way
                        // the answer is cached, so later checks skip the network.
                        if (status == 1) {
                            isTransactionPassword = true
                            callBack.call(null, true)
                        } else {
                            isTransactionPassword = false
                            callBack.call(null, false)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        callBack.call(e.message, null)
                    }
                }

                // Failures also leave the cache untouched and are only reported.
                override fun onFailure(errorMsg: String) {
                    callBack.call(errorMsg,null)
                }

            })
        }
    }

    fun checkUser(name: String,idCard: String,callBack: CallBack){
        var rp=RequestParams()
        rp.put("name",name)
        rp.put("idCard",idCard)
        rp.setUseJsonStreamer(true)
        // The server's status flag decides the outcome: true reports success as a null error, and
        // false reports a fixed failure message through the same CallBack.
        HttpManager.client.post(AppConfig.instance.APIHOST+"/driver/checkUser",rp,object : HttpManager.HttpResponseHandlerForResult<ActionStatusEntity>(){
            override fun onSuccess(result: ActionStatusEntity?) {
                if (result!!.status)
                   callBack.call(null)
                else
                   callBack.call("校验失败")
            }

            override fun onFailure(errorMsg: String) {
                callBack.call(errorMsg)
            }

        })
    }

    fun getWallet(callBack: ResultCallBack<WalletEntity>){
        HttpManager.client.get(AppConfig.instance.APIHOST+"driver/wallet",HttpResponseHandlerAndCallBack(callBack))
    }


    fun ShowImg(path:String,ivIcon: ImageView){
        val options = DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).build()
        ImageLoader.getInstance().displayImage("file://" + path, ivIcon, options)
    }

    fun getAllRecordList(callBack: ResultCallBack<List<RecordEntity>>){
        // Passing null for every filter sends the list request with no parameters.
        getRecordList(null,null,null,null,null,callBack)
    }

    /**
     * Each argument is optional, and only non-null ones become parameters, so callers can combine
     * filters freely. start and limit page the results.
     */
    fun getRecordList(type: Int?,startTime: Date?,endTime: Date?, start:Int?, limit:Int?,callBack: ResultCallBack<List<RecordEntity>>){
        var rqs=RequestParams()
        if(endTime!=null)
            // Dates are sent as yyyy-MM-dd, so the time of day is dropped and two Dates on the
            // same day send the same string.
            rqs.put("endTime",SimpleDateFormat("yyyy-MM-dd").format(endTime))
        if(startTime!=null)
            rqs.put("startTime",SimpleDateFormat("yyyy-MM-dd").format(startTime))
        if(type!=null)
            rqs.put("type",type)
        if(start!=null)
            rqs.put("start",start)
        if(limit!=null)
            rqs.put("limit",limit)
        HttpManager.client.get(AppConfig.instance.APIHOST+"transactionRecord/list",rqs,HttpResponseHandlerAndCallBack(callBack))
    }

    fun getRecordDetail(id: Int,callBack: ResultCallBack<RecordDetailEntity>){
        // The record id is put into the path, and the detail arrives through the callback.
        HttpManager.client.get(AppConfig.instance.APIHOST+"transactionRecord/"+id,HttpResponseHandlerAndCallBack(callBack))
    }
}
