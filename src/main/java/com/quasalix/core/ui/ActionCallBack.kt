/*
 * Finishes an async result: stops the given swipe refresh and closes ProgressDialog, then either
 * toasts a non-empty message on the current BaseActivity or passes the result to the subclass's
 * call(result).
 */
package com.quasalix.core.ui

import android.support.v4.widget.SwipeRefreshLayout
import android.text.TextUtils
import android.widget.Toast

import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.utils.ResultCallBack

abstract class ActionCallBack<T> : ResultCallBack<T> {

    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    constructor()

    constructor(swipeRefreshLayout: SwipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout
    }

    override fun call(msg: String?, result: T?) {
        swipeRefreshLayout?.isRefreshing = false
        ProgressDialog.close()
        // A null or empty msg counts as success, so only then is call(result) reached.
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(BaseActivity.getCurrent(), msg, Toast.LENGTH_SHORT).show()
        } else {
            call(result)
        }
    }

    abstract fun call(result: T?)
}
