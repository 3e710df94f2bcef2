/*
 * Inflates widget_list into this FrameLayout, exposes its LoadingLayout and RecyclerView, and
 * gives the list a vertical linear layout. A scroll listener enables the loading layout's refresh
 * only while the first item is the first visible one. setDataAdapter stores the adapter both here
 * and on the RecyclerView, and it installs a load listener only once. Both that listener and
 * LoadData call the stored adapter's LoadData, so setDataAdapter must be called before LoadData
 * does anything.
 */
package com.quasalix.core.ui.widget

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.quasalix.core.R

/**
 * 默认列表控件
 */
class DefaultListView : FrameLayout {
    /**
     * Kept apart from the RecyclerView's own adapter so that LoadData can check the two still
     * match.
     */
    private var adapter: RecyclerAdapter<*>? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        // 加载子控件
        val view = LayoutInflater.from(context).inflate(R.layout.widget_list, null)
        // Inflated with a null parent, so the root's layout params from the XML are ignored and
        // addView gives it default ones.
        this.addView(view)

        val manager = LinearLayoutManager(context)

        // The super constructor has already applied any XML or style background, so the grey is
        // used only when none was given.
        if (background == null) {
            setBackgroundColor(0xfff5f5f5.toInt())
        }

        getRvList().layoutManager = manager
        getRvList().addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // The cast relies on the LinearLayoutManager set above; it throws if another kind
                // of manager is set later.
                val layoutManager = recyclerView!!.layoutManager as LinearLayoutManager

                // refreshLayout must be non-null here, or the !! throws on the first scroll.
                val swipeRefresh = getLoadingLayout().refreshLayout!!
                // For example, scrolling until item 3 is at the top turns refresh off, and
                // scrolling back to item 0 turns it on again.
                if (layoutManager.findFirstVisibleItemPosition() == 0) {
                    swipeRefresh.isEnabled = true
                } else {
                    swipeRefresh.isEnabled = false;   //如果列表向下滚动，则无法下拉刷新
                }
            }
        })
    }

    val loadingLayout: LoadingLayout @JvmName("loadingLayout") get() = getLoadingLayout()
    val rvList: RecyclerView @JvmName("rvList") get() = getRvList()

    /**
     * 获取加载管理器
     */
    fun getLoadingLayout(): LoadingLayout {
        // The view is looked up again on each call rather than cached.
        return findViewById(R.id.loadingLayout)
    }

    /**
     * 获取列表控件
     */
    fun getRvList(): RecyclerView {
        return findViewById(R.id.rvList)
    }

    /**
     * 设置数据适配器
     */
    fun setDataAdapter(adapter: RecyclerAdapter<*>?) {
        this.adapter = adapter
        // Passing null clears the list and leaves any load listener already installed in place.
        getRvList().adapter = adapter

        if (adapter != null) {
            // An existing load listener is kept; it loads whichever adapter was set last.
            if (getLoadingLayout().getOnLoadListener() == null) {
                getLoadingLayout().setOnLoadListener(object : LoadingLayout.SimpleLoadingListener() {
                    override fun onLoad() {
                        this@DefaultListView.adapter?.LoadData()
                    }
                });
            }
        }
    }

    /**
     * 加载数据 初次进行调用
     */
    fun LoadData() {
        // Loads only while the RecyclerView still shows the adapter given to setDataAdapter, and
        // does nothing before one is set.
        if (getRvList().adapter != null && this.adapter == getRvList().adapter) {
            adapter?.LoadData()
        }
    }
}
