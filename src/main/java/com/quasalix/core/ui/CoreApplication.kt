/*
 * Sets up process-wide services when the application starts. It stores itself as the singleton,
 * hands itself to CoreConfig, configures the shared image loader, and registers an activity
 * listener that reports resume and pause to StatService for every activity except CommonActivity.
 * CoreConfig has to be initialised before the image loader, because the disk cache path comes from
 * CoreConfig.
 */
package com.quasalix.core.ui

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap

import com.baidu.mobstat.StatService
import com.quasalix.core.R
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.nostra13.universalimageloader.core.assist.ImageScaleType
import com.nostra13.universalimageloader.core.assist.QueueProcessingType

import java.io.File
import java.util.HashMap

open class CoreApplication : Application() {

    companion object {
        private var mInstance: CoreApplication? = null
        /**
         * Reading instance before onCreate has run throws, because the backing field stays null
         * until then.
         */
        val instance: CoreApplication
            get() = mInstance!!
    }

    val items = HashMap<Any, Any>()

    override fun onCreate() {
        super.onCreate()
        CoreApplication.mInstance = this
        CoreConfig.getInstance().initConfig(this)
        initImageLoader()
        // The static listener list is cleared before this listener is added, so earlier entries
        // are not carried over.
        BaseActivity.clearOnActivityStatusListener()
        BaseActivity.addOnActivityStatusListener(listener)

    }


    private fun initImageLoader() {

        // One loading_bg drawable serves as the placeholder while loading, for an empty URI and on
        // failure. RGB_565 uses two bytes per pixel instead of four, and IN_SAMPLE_INT downsamples
        // by whole-number factors.
        val options = DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading_bg)
                .showImageForEmptyUri(R.drawable.loading_bg)
                .showImageOnFail(R.drawable.loading_bg)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build()
        // LIFO loads the most recently requested image first, three threads run one step below
        // normal priority, and the weak memory cache lets bitmaps be reclaimed under memory
        // pressure.
        val config = ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .discCacheSize(50 * 1024 * 1024) // 50 MiB
                .discCacheFileCount(2000)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(options)
                .memoryCache(WeakMemoryCache())
                .diskCache(LruDiskCache(File(CoreConfig.getInstance().getImageCachePath()), null, HashCodeFileNameGenerator(), 50 * 1024 * 1024, 2000))
                .threadPoolSize(3)
                .build()
        ImageLoader.getInstance().init(config)
    }

    internal var listener: BaseActivity.OnActivityStatusListener = object: BaseActivity.OnActivityStatusListener {
        override fun onStop(activity: Activity) {
        }

        // CommonActivity is left out of the statistics calls, both here and in onPause.
        override fun onResume(activity: Activity) {
            if (activity !is CommonActivity) {
                StatService.onResume(activity)
            }
        }

        override fun onStart(activity: Activity) {
        }

        override fun onPause(activity: Activity) {
            if (activity !is CommonActivity) {
                StatService.onPause(activity)
            }
        }

        override fun onDestroy(activity: Activity) {
        }

        override fun onCreate(activity: Activity) {
        }


    }
}
