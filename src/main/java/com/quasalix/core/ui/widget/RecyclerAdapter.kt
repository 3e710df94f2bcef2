/*
 * Adapts a list of items for a RecyclerView, leaving subclasses to create row views, bind them and
 * load pages through onLoadData(index, callback). LoadData replaces the whole list from index 0,
 * and a SwipeRefreshLayout, if set, starts it on pull. After enableLoadMore, a footer row ends the
 * list and binding it fetches the next page from datas.size. A refresh counter lets a reload
 * discard a page requested before it, and the loading flags stop a reload from starting while
 * another runs.
 */
package com.quasalix.core.ui.widget

import android.os.Handler
import android.os.Looper
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.quasalix.core.R

/**
 * RecyclerView 架包
 */
abstract class RecyclerAdapter<TData> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var mRefreshLayout: SwipeRefreshLayout? = null

    /**
     * SwipeRefreshLayout 初始化
     */
    fun setRefreshLayout(refreshLayout: SwipeRefreshLayout) {
        mRefreshLayout = refreshLayout
        // The spinner is turned off only in LoadData's callback; if a load is already running,
        // this pull is ignored and the spinner stops when that load ends.
        mRefreshLayout?.setOnRefreshListener {
            // 开始刷新
            mRefreshLayout!!.setRefreshing(true)

            // 获取数据
            LoadData(null)
        }
    }

    private var onItemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    /**
     * item点击事件
     */
    open fun onItemClick(view: View, position: Int) {}

    /**
     * 重新加行数据
     *
     * @param callBack 加载完成后回调
     */
    @JvmOverloads
    fun LoadData(callBack: Runnable? = null) {
        // onLoadData must call its callback for loading to clear; until then every further
        // LoadData call returns here.
        if (loading) return

        loading = true
        // A page still on its way belongs to the list before this refresh: it is dropped, and paging
        // starts again from the refreshed list.
        loadingMore = false
        refreshes++
        onLoadData(0) { list ->
            if (list != null && list.size >= 1) {
                datas.clear()
                datas.addAll(list)
            } else {
                datas.clear()
            }
            mRefreshLayout?.setRefreshing(false)
            notifyDataSetChanged()
            callBack?.run()
            loading = false
        }
    }


    /**
     * 启用自动适应
     */
    fun enableMatchParent(gridLayoutManager: GridLayoutManager) {
        // In a grid, the footer fills a whole row when the foot view is used, while the empty
        // placeholder takes one cell.
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (getItemViewType(position) == TYPE_FOOTER) {
                    if (useFootView) {
                        gridLayoutManager.spanCount
                    } else {
                        1
                    }
                } else {
                    1
                }
            }
        }
    }

    /**
     * 创建底部的布局
     */
    protected fun onCreateFootView(inflater: LayoutInflater): View? {
        val view = inflater.inflate(R.layout.widget_list_foot, null)
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return view
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        // 底部刷新VIEW
        if (viewType == TYPE_FOOTER) {
            if (useFootView) {
                val inflater = LayoutInflater.from(parent.context)
                val view = onCreateFootView(inflater)
                holder = RecyclerViewHolder<TData>(view, viewType)
            } else {
                // Without a foot view, an empty LinearLayout still holds the footer position, so
                // the paging trigger in onBindViewHolder keeps working.
                holder = RecyclerViewHolder<TData>(LinearLayout(parent.context), viewType)
            }
        } else {
            val inflater = LayoutInflater.from(parent.context)
            val view = onCreateView(inflater, viewType)
            // A row inflated without a parent gets the list's width, as the foot view does.
            if (view != null && view.layoutParams == null)
                view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            holder = RecyclerViewHolder<TData>(view, viewType)
        }
        return holder
    }

    protected open fun onLoadedAll(footView: View) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val recyclerHolder = holder as RecyclerViewHolder<*>
        // 底部刷新显示
        if (loadMoreEnable && position == itemCount - 1) {
            holder.itemView.visibility = View.VISIBLE
            // Example with startPageSize 10: a first load of 10 fetches from index 10; a page of 5
            // gives 15 rows and the next footer bind fetches from 15; an empty page hides the
            // footer and calls onLoadedAll. A first load of only 7 goes to the else branch.
            if (!loadingMore && datas.size > 0 && !loading && datas.size >= startPageSize) {
                // 加载下一页
                loadingMore = true
                // Capturing refreshes lets the callback detect that LoadData ran meanwhile; such a
                // page is dropped and loadingMore is left as LoadData set it.
                val refresh = refreshes
                // Posting moves the fetch, and any notifyDataSetChanged from a callback that
                // answers at once, out of the bind pass, where RecyclerView rejects data-change
                // notifications during layout.
                handler.post {
                    onLoadData(datas.size) { list ->
                        if (refresh == refreshes) {
                            loadingMore = false
                            if (list != null && list.size > 0) {
                                datas.addAll(list)
                                notifyDataSetChanged()
                            } else {
                                recyclerHolder.itemView.visibility = View.GONE
                                onLoadedAll(recyclerHolder.itemView)
                            }
                        }
                    }
                }
            } else if (!loadingMore && !loading) {
                // With no load running, a list shorter than its first page is all loaded.
                recyclerHolder.itemView.visibility = View.GONE
                onLoadedAll(recyclerHolder.itemView)
            }
        } else {
            // 放置点击事件
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                internal var pos: Int

                init {
                    pos = position
                }

                override fun onClick(view: View) {
                    if (onItemClickListener != null) onItemClickListener!!.onItemClick(view, pos)
                    onItemClick(view, pos)
                }
            })
            if (position >= datas.size) {
                onBindView(recyclerHolder, null, position)
            } else {
                onBindView(recyclerHolder, datas[position], position)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Every other position reports the base adapter's default type, so onCreateView receives
        // that type unless a subclass overrides this method.
        return if (loadMoreEnable && position == itemCount - 1) TYPE_FOOTER else super.getItemViewType(position)
    }

    override fun getItemCount(): Int {
        // Marks that RecyclerView has queried the adapter, so enableLoadMore knows it must notify.
        isInit = true
        var count = datas.size
        // An empty list shows no rows at all, not even the footer, so paging can begin only after
        // a load returns items.
        if (count < 1) {
            count = 0
        } else if (loadMoreEnable) {
            count++
        }
        return count
    }

    /**
     * 创建View
     */
    abstract fun onCreateView(inflater: LayoutInflater, viewType: Int): View?

    /**
     * 加载数据
     *
     * @param index    开始
     * @param callBack 加载完成后调用
     */
    abstract fun onLoadData(index: Int, callBack: (List<TData>?) -> Unit)

    /**
     * 绑定数据
     *
     * @param holder   界面
     * @param data     数据
     * @param position 位置
     */
    abstract fun onBindView(holder: RecyclerViewHolder<*>, data: TData?, position: Int)

    inner class RecyclerViewHolder<T>(itemView: View?, val viewType: Int) : RecyclerView.ViewHolder(itemView) {
        // Caches each found child by id, so later lookups skip findViewById; the result is cast
        // unchecked to whatever view type the caller expects.
        internal var viewHolder = SparseArray<View>()

        // 获取子项
        operator fun <T : View> get(id: Int): T {
            var childView = viewHolder.get(id)
            if (childView == null && itemView != null) {
                childView = itemView.findViewById(id)
                viewHolder.put(id, childView)
            }
            return childView as T
        }

        fun <T : View> findViewById(id: Int): T {
            return get(id)
        }
    }

    private var startPageSize = 0
    private var loadMoreEnable = false
    internal var loadingMore = false
    private var loading = false
    private var refreshes = 0
    private var isInit = false
    private val handler: Handler
    private var useFootView = true
    val datas: ArrayList<TData>
    /**
     * 是否开启上拉加载
     *
     * @param startPageSize 第一页加载的个数
     * @param useFootView   是否使用底部应答局
     */
    @JvmOverloads
    fun enableLoadMore(startPageSize: Int, useFootView: Boolean = true) {
        // A size below 1 falls back to 10; e.g. enableLoadMore(0) pages only after a first load of
        // at least 10 items.
        this.startPageSize = if (startPageSize < 1) 10 else startPageSize
        loadMoreEnable = true
        this.useFootView = useFootView
        // If the list has already been counted, the notify adds the footer row now.
        if (isInit) {
            notifyDataSetChanged()
        }
    }

    init {
        handler = Handler(Looper.getMainLooper())
        datas = ArrayList()
    }

    companion object {
        /**
         * onCreateViewHolder treats any row of this type as the footer, so subclass view types
         * must avoid it.
         */
        val TYPE_FOOTER = 1024865319
    }
}
