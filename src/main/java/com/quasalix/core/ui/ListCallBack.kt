/*
 * Turns a ResultCallBack reply of message or list into a LoadingLayout state, then passes the list
 * first to the overridable call(result) and then to the optional callBack lambda. A non-empty
 * message counts as failure: it is shown as a toast and the layout is marked Error.
 */
package com.quasalix.core.ui

import android.text.TextUtils
import android.widget.Toast
import com.quasalix.core.ui.widget.LoadingLayout
import com.quasalix.core.utils.ResultCallBack

/**
 * 网络请求结果回调
 * @param index 列表是第几页
 * @param loadingLayout 控制列表加载状态
 * @param callBack 回调用户
 */
abstract class ListCallBack<T : List<*>> @JvmOverloads constructor(private val index: Int, private val loadingLayout: LoadingLayout?, private val callBack: ((T?) -> Unit)? = null) : ResultCallBack<T>() {

    /**
     * Uses page index 0, so an empty or null result shows the None state.
     */
    constructor(loadingLayout: LoadingLayout) : this(0, loadingLayout)

    override fun call(msg: String?, result: T?) {
        if (!TextUtils.isEmpty(msg)) {
            loadingLayout?.setResult(LoadingLayout.LoadingResult.Error)
            Toast.makeText(BaseActivity.current, msg, Toast.LENGTH_SHORT).show()
            call(null)
        } else {
            if (loadingLayout != null) {
                // Only the first page (index below 1) reports None; for example, index 2 with an
                // empty list still sets Success.
                if ((result == null || result.isEmpty())
                        && index < 1) {
                    loadingLayout.setResult(LoadingLayout.LoadingResult.None)
                } else {
                    loadingLayout.setResult(LoadingLayout.LoadingResult.Success)
                }
            }
            call(result)
        }
        // callBack gets result in both branches, while call(result) got null in the error branch.
        if (callBack != null)
            callBack(result)
    }

    open fun call(result: T?) {}

}
