/*
 * Sets up the driver app's process: SDKs, HTTP listeners, activity hooks and a set of per-app
 * manager objects. onCreate stores the singleton, stops early in the ":remote" process, then sets
 * up config, crash handling, maps, OCR, tracking, push, statistics and speech, choosing debug
 * settings from the configured host. The manager getters create each manager on first use and keep
 * it in managerMap, keyed by its class. signOut stops tracking, signs the account out and empties
 * that map, so the next access to any manager builds a new one. The login state is read through
 * the account manager.
 */
package com.quasalix.driver

import android.app.Activity
import android.content.Context
import android.os.AsyncTask
import android.support.multidex.MultiDex
import android.text.TextUtils

import cn.jpush.android.api.JPushInterface

import com.baidu.mapapi.SDKInitializer
import com.baidu.mobstat.StatService
import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.OnResultListener
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.AccessToken
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CoreApplication
import com.quasalix.core.utils.HttpManager
import com.quasalix.driver.manager.AccountManager
import com.quasalix.driver.manager.CommonManager
import com.quasalix.driver.manager.DriverInfoManager
import com.quasalix.driver.manager.MeManager
import com.quasalix.driver.manager.MsgManager
import com.quasalix.driver.manager.OrderManager
import com.quasalix.driver.manager.SettingManager
import com.quasalix.driver.manager.TrackManager
import com.quasalix.driver.ui.common.OnHttpListener
import com.quasalix.driver.ui.order.track.CommonUtil
import com.iflytek.cloud.SpeechUtility
import com.tencent.bugly.crashreport.CrashReport

import java.util.HashMap

class HsbApplication : CoreApplication() {

    /**
     * mInstance is set in onCreate; reading instance before that throws because of the !!
     * assertion.
     */
    companion object {
        private var mInstance: HsbApplication? = null
        val instance: HsbApplication
            /**
             * The JVM name "instance" keeps this getter from clashing with getInstance() below.
             */
            @JvmName("instance") get() = mInstance!!

        fun getInstance() = instance
    }

    /**
     * 获取调试状态
     */
    var isDebug = false
        private set
    /**
     * OCR是否初始化成功
     */
    var hasInitOcr = false
    /**
     * Stays null in the ":remote" process, where onCreate returns before creating it.
     */
    private var mTrackManager: TrackManager? = null
    /**
     * 获取定位轨迹管理器
     */
    val trackManager: TrackManager
        get() = mTrackManager!!
    /**
     * Holds one instance per manager class; the getters fill it lazily and signOut empties it.
     */
    private val managerMap = HashMap<Class<*>, Any>()

    //自定义HTTP监听器
    internal var onHttpListener: OnHttpListener = OnHttpListener()

    override fun onCreate() {
        super.onCreate()
        mInstance = this
        // The ":remote" process skips all setup below, so SDKs, listeners and the track manager
        // are not set up there.
        if ("com.quasalix.driver:remote" == CommonUtil.getCurProcessName(applicationContext)) {
            return
        }

        AppConfig.instance.initConfig(this)
        AppExceptionHandler.instance.init()
        SDKInitializer.initialize(this)
        initOCR()
        mTrackManager = TrackManager(this)
        // 内网或测试服务器视为调试模式
        if (AppConfig.instance.host!!.contains("192.168.") || AppConfig.instance.host!!.contains("test-server.example")) {
            isDebug = true
            CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false)
            JPushInterface.setDebugMode(true)
            StatService.setDebugOn(true)
            StatService.setAppKey("YOUR_DEBUG_STAT_APP_KEY")
        } else {
            isDebug = false
            CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false)
            JPushInterface.setDebugMode(false)
            StatService.setAppKey("YOUR_RELEASE_STAT_APP_KEY")
        }
        // 初始化极光
        JPushInterface.init(this)
        SpeechUtility.createUtility(this, "appid=YOUR_IFLYTEK_APP_ID")

        /**
         * 设置单例HTTP请求成功、失败事件监听
         */
        HttpManager.HttpResponseHandler.addOnHttpFailureListener(onHttpListener)
        // Registered once per process here and removed in onTerminate, using the same
        // onHttpListener object.
        HttpManager.HttpResponseHandler.addOnHttpSuccessListener(onHttpListener)
        BaseActivity.addOnActivityStatusListener(object : BaseActivity.OnActivityStatusListener {
            override fun onCreate(activity: Activity) {

            }

            override fun onResume(activity: Activity) {
                JPushInterface.onResume(activity)
                // Copies the current authorization onto the shared HTTP client each time an
                // activity resumes, so a token obtained after login is sent on later requests; an
                // empty token leaves the header untouched.
                if (!TextUtils.isEmpty(accountManager.authorization)) {
                    HttpManager.getClient().addHeader("Authorization", accountManager.authorization)
                }

            }

            override fun onPause(activity: Activity) {
                JPushInterface.onPause(activity)
            }

            override fun onStart(activity: Activity) {

            }

            override fun onStop(activity: Activity) {

            }

            override fun onDestroy(activity: Activity) {

            }

        })
    }

    override fun onTerminate() {
        super.onTerminate()
        /**
         * 移除单例HTTP请求成功、失败事件监听
         */
        HttpManager.HttpResponseHandler.removeOnHttpFailureListener(onHttpListener)
        HttpManager.HttpResponseHandler.removeOnHttpSuccessListener(onHttpListener)
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex must be installed right after the base context is attached, before code from
        // secondary dex files is loaded.
        MultiDex.install(this)
    }

    /**
     * Token fetch is asynchronous, so hasInitOcr stays false until onResult runs and is reset to
     * false if it fails.
     */
    private fun initOCR() {
        // 初始化OCR访问令牌
        OCR.getInstance().initAccessToken(object : OnResultListener<AccessToken> {
            override fun onResult(accessToken: AccessToken) {
                hasInitOcr = true
            }

            override fun onError(error: OCRError) {
                hasInitOcr = false
            }
        }, this)
    }

    /**
     * The function and the property below would both map to isLogin() on the JVM; the getter is
     * renamed isLoginValue to keep them apart.
     */
    fun isLogin() = isLogin

    val isLogin: Boolean
        @JvmName("isLoginValue") get() {
            var hasLogin: Boolean
            // Reads under the application's lock; any exception from the account manager is
            // reported as not logged in.
            synchronized(this) {
                hasLogin = try {
                    accountManager.hasLogin
                } catch (e: Exception) {
                    false
                }
            }
            return hasLogin
        }

    /**
     * 注销，同时销毁所有的Model数据与操作
     */
    fun signOut() {
        // Tracking is stopped before the account is signed out.
        instance.trackManager.stopTrack()
        accountManager.signOut()
        // Dropping every manager means data held by the previous account's managers is not reused;
        // the next getter call creates a fresh instance.
        managerMap.clear()
        // Clearing push notifications runs on a background thread via AsyncTask, so signOut
        // returns without waiting for it.
        object : AsyncTask<Void, Void, Void>() {
            override fun doInBackground(vararg params: Void): Void? {
                JPushInterface.clearAllNotifications(instance)
                return null
            }
        }.execute()
    }

    public val jPushDeviceId: String
        get() = JPushInterface.getRegistrationID(this)

    public val accountManager: AccountManager
        get() {
            // Each getter follows the same lazy pattern: create and store on first access, then
            // cast the stored value back to its class.
            if (!managerMap.containsKey(AccountManager::class.java)) {
                managerMap[AccountManager::class.java] = AccountManager()
            }
            return managerMap[AccountManager::class.java] as AccountManager
        }

    val orderManager: OrderManager
        get() {
            if (!managerMap.containsKey(OrderManager::class.java)) {
                managerMap[OrderManager::class.java] = OrderManager()
            }
            return managerMap[OrderManager::class.java] as OrderManager
        }

    val msgManager: MsgManager
        get() {
            if (!managerMap.containsKey(MsgManager::class.java)) {
                managerMap[MsgManager::class.java] = MsgManager()
            }
            return managerMap[MsgManager::class.java] as MsgManager

        }

    val commonManager: CommonManager
        get() {
            if (!managerMap.containsKey(CommonManager::class.java)) {
                managerMap[CommonManager::class.java] = CommonManager()
            }
            return managerMap[CommonManager::class.java] as CommonManager


        }

    val driverInfoManager: DriverInfoManager
        get() {
            if (!managerMap.containsKey(DriverInfoManager::class.java)) {
                managerMap[DriverInfoManager::class.java] = DriverInfoManager()
            }
            return managerMap[DriverInfoManager::class.java] as DriverInfoManager

        }

    val settingManager: SettingManager
        get() {
            if (!managerMap.containsKey(SettingManager::class.java)) {
                managerMap[SettingManager::class.java] = SettingManager()
            }
            return managerMap[SettingManager::class.java] as SettingManager

        }

    val meManager: MeManager
        get() {
            if (!managerMap.containsKey(MeManager::class.java)) {
                managerMap[MeManager::class.java] = MeManager()
            }
            return managerMap[MeManager::class.java] as MeManager

        }

}
