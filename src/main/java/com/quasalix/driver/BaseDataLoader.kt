/*
 * loadData requests the version through the application's commonManager. It runs onLoaded from the
 * callback whatever message or result comes back.
 */
package com.quasalix.driver

import com.quasalix.core.utils.ResultCallBack
import com.quasalix.driver.model.VersionEntity

/**
 * 启动时加载基础数据：版本信息由 CommonManager 缓存，之后 getVersion(true, ...) 直接取用。
 * 加载成功或失败都会在主线程回调 onLoaded。
 */
class BaseDataLoader {

    fun loadData(onLoaded: Runnable) {
        HsbApplication.getInstance().commonManager.getVersion(false, object : ResultCallBack<VersionEntity>() {
            override fun call(msg: String?, result: VersionEntity?) {
                onLoaded.run()
            }
        })
    }
}
