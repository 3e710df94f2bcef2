/*
 * Holds one shared AppConfig. initConfig first initializes CoreConfig with the Application and
 * then copies its host. Each URL property is built by appending a path to that host. The cache
 * paths are read from CoreConfig on every access and never stored here.
 */
package com.quasalix.driver

import android.app.Application

import com.quasalix.core.ui.CoreConfig

/**
 * 应用配置：服务器地址取自清单 meta-data AppHost（以 "/" 结尾），缓存目录取自 CoreConfig。
 * initConfig 之前读取 APIHOST 会抛出异常。
 */
class AppConfig {

    companion object {
        @JvmField
        val instance = AppConfig()

        fun getInstance() = instance
    }

    /**
     * 服务器地址
     */
    var host: String? = null
        /**
         * Only initConfig writes host. A host of "X/" gives UPLOADIMAGEURL "X/upload".
         */
        private set

    /**
     * 接口地址
     */
    val APIHOST: String
        get() = host!!

    /**
     * 图片上传地址
     */
    val UPLOADIMAGEURL: String
        get() = APIHOST + "upload"

    /**
     * 使用条款及服务协议
     */
    val userAgreementUrl: String
        get() = APIHOST + "agreement"

    /**
     * 应用下载地址（分享链接）
     */
    val appDownloadUrl: String
        get() = APIHOST + "download"

    /**
     * 百度鹰眼服务ID
     */
    val baiduTrackServiceId: Long = 100000L

    /**
     * 微信开放平台AppID
     */
    val wechatAppId: String = "YOUR_WECHAT_APP_ID"

    val cachePath: String?
        get() = CoreConfig.getInstance().getCachePath()

    val imageCachePath: String?
        get() = CoreConfig.getInstance().getImageCachePath()

    fun initConfig(application: Application) {
        CoreConfig.getInstance().initConfig(application)
        // Read only after CoreConfig.initConfig has run on the application.
        host = CoreConfig.getInstance().getHOST()
    }
}
