/*
 * Keeps the Application passed to initConfig in one shared instance and derives the host and cache
 * paths from it. Every getter needs initConfig to have run first; getHOST throws before then.
 */
package com.quasalix.core.ui

import android.app.Application

import com.quasalix.core.utils.PackageUtil
import com.nostra13.universalimageloader.utils.StorageUtils

import java.io.File

open class CoreConfig {
    private var application: Application? = null

    fun getHOST(): String = PackageUtil.getMetaDataValue(application!!, "AppHost")
    val cachePath: String @JvmName("cachePath") get() = getCachePath()

    fun getImageCachePath(): String {
        // The ImageLoader folder is created on first use; mkdir creates only this last level.
        val uil = File(StorageUtils.getCacheDirectory(application).absolutePath + "/ImageLoader")
        if (!uil.exists()) {
            uil.mkdir()
        }
        return uil.absolutePath
    }

    fun getCachePath(): String = StorageUtils.getCacheDirectory(application).absolutePath

    fun getAppDir(): String = StorageUtils.getCacheDirectory(application).parentFile.absolutePath

    fun initConfig(application: Application) {
        this.application = application
    }


    companion object {
        private val mInstance = CoreConfig()
        fun getInstance() = mInstance
        val instance: CoreConfig @JvmName("instance") get() = mInstance
    }
}
