/*
 * Extends RecyclerAdapter so that, once everything has been loaded, the footer hides its progress
 * bar and shows a configurable end message. onLoadData swaps those two views back before
 * delegating to the abstract loadData. The footer views found in onLoadedAll are kept and reused
 * on later loads.
 */
package com.quasalix.core.ui.widget

import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.quasalix.core.R

/**
 * 全部加载
 */
abstract class LoadedAllAdapter<TData> : RecyclerAdapter<TData>() {
    private var text = "已无更多数据"

    private var color = "#aaaaaa"

    /**
     * Applied in pixels, not sp.
     */
    private var size = 26f

    fun setText(text: String) {
        this.text = text
    }

    /**
     * Must be a string Color.parseColor accepts, such as #aaaaaa. It is parsed only in
     * onLoadedAll, where an invalid value throws.
     */
    fun setTextColor(color: String) {
        this.color = color
    }

    fun setTextSize(size: Float) {
        this.size = size
    }

    /**
     * Both stay null until onLoadedAll first runs.
     */
    private var pull_to_refresh_load_progress: ProgressBar? = null
    private var tvLast: TextView? = null

    override fun onLoadedAll(footView: View) {
        super.onLoadedAll(footView)
        footView.visibility = View.VISIBLE
        // The footer must contain both ids, otherwise these casts throw.
        pull_to_refresh_load_progress = footView.findViewById<View>(R.id.pull_to_refresh_load_progress) as ProgressBar
        tvLast = footView.findViewById<View>(R.id.tvLast) as TextView
        pull_to_refresh_load_progress!!.visibility = View.GONE
        tvLast!!.visibility = View.VISIBLE

        // Text, color and size are read here, so values set afterwards show only on the next
        // onLoadedAll.
        tvLast!!.text = text
        tvLast!!.setTextColor(Color.parseColor(color))
        tvLast!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
    }

    override fun onLoadData(index: Int, callBack: (data: List<TData>?) -> Unit) {
        // If onLoadedAll has not run yet, there is nothing to reset and the call goes straight to
        // loadData.
        if (this.tvLast != null && this.pull_to_refresh_load_progress != null) {
            tvLast!!.visibility = View.GONE
            pull_to_refresh_load_progress!!.visibility = View.VISIBLE
        }
        loadData(index, callBack)
    }

    abstract fun loadData(index: Int, callBack: (data: List<TData>) -> Unit)
}
