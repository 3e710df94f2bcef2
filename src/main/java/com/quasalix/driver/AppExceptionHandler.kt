/*
 * Installs one handler, through init, in front of whichever default handler was set before. Each
 * uncaught exception is logged with its thread name and then passed on to that earlier handler.
 */
package com.quasalix.driver

import android.util.Log

/**
 * 全局未捕获异常处理：记录异常后交给原有的默认处理器（进程照常结束）。
 */
class AppExceptionHandler private constructor() : Thread.UncaughtExceptionHandler {

    companion object {
        val instance = AppExceptionHandler()
    }

    private var defaultHandler: Thread.UncaughtExceptionHandler? = null

    fun init() {
        // Saved before the replacement, or the chain to the previous handler would be lost.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(thread: Thread, ex: Throwable) {
        Log.e("AppExceptionHandler", "uncaught exception in " + thread.name, ex)
        // With no earlier handler, the exception is only logged.
        defaultHandler?.uncaughtException(thread, ex)
    }
}
