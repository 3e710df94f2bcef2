/*
 * A status frame that takes the children declared inside it in XML, puts them into a
 * pull-to-refresh content area, and switches between that content and loading, empty, failure and
 * no-network panels. onFinishInflate inflates the status layout, binds its views and moves the
 * original children. The first onLayout calls onLoad, which checks connectivity and calls the
 * listener. The caller then assigns result to show the content or a status panel. Clicks and
 * pull-to-refresh go back through onClick and onLoad. Most members dereference the bound views
 * with !!, so they need onFinishInflate to have run with a ContextThemeWrapper context.
 */
package com.quasalix.core.ui.widget

import android.content.Context
import android.support.v4.widget.SwipeRefreshLayout
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.quasalix.core.R
import com.quasalix.core.utils.NetworkUtil

/**
 ***********************************************************************************************
 *
 * @Description 加载状态布局
 *
 ***********************************************************************************************
 */
class LoadingLayout : FrameLayout {


    /**
     * onLoad is called on each load attempt made while the network is connected; onNone and
     * onNetwork come from taps on the empty and no-network panels.
     */
    interface OnLoadingListener {
        fun onNone()
        fun onNetwork()
        fun onLoad()
    }

    //none data container
    private var llNone: LinearLayout? = null
    /**
     * Gives onNone and onNetwork empty bodies, so a subclass only has to implement onLoad.
     */
    abstract class SimpleLoadingListener : OnLoadingListener {
        override fun onNone() {
        }

        override fun onNetwork() {
        }
    }


    //root container layout
    private var flLoadContainer: FrameLayout? = null
    //loading viewgroup
    private var vgLoading: LinearLayout? = null
    //loading icon
    private var ivLoad: ProgressBar? = null
    //loading text view
    private var tvLoad: TextView? = null
    //network error viewgroup
    private var vgNetwork: LinearLayout? = null
    //network error icon
    private var ivNetwork: ImageView? = null
    //network error text view
    private var tvNetwork: TextView? = null
    //none data swipelayout
    private var vgNone: SwipeRefreshLayout? = null
    //none data icon
    private  var ivNone: ImageView? = null
    //none data text view
    private var tvNone: TextView? = null
    //failure request viewgroup
    private var vgFailure: LinearLayout? = null
    //failure icon
    private var ivFailure: ImageView? = null
    //failure text view
    private var tvFailure: TextView? = null
    //content swipelayout
    var refreshLayout: SwipeRefreshLayout? = null
        /**
         * Assigned only in assignViews.
         */
        private set
    //loading result (None Error Network Success)
    enum class LoadingResult { None, Error, Network, Success }
    //loading result instance
    var result: LoadingResult? = null
        /**
         * Renamed so the explicit setResult below can exist without a JVM signature clash. Success
         * shows the content and hides the status container; any other value, including null, does
         * the reverse. Both refresh spinners are stopped so a pull gesture ends once any result
         * arrives. Null and Success choose no panel, so null leaves whichever panel was last
         * shown.
         */
        @JvmName("setResultValue") set(result) {
            field = result
            refreshLayout!!.visibility = if (result == LoadingResult.Success) View.VISIBLE else View.GONE
            flLoadContainer!!.visibility = if (result == LoadingResult.Success) View.GONE else View.VISIBLE

            if (refreshLayout!!.isRefreshing) {
                refreshLayout!!.isRefreshing = false
            }
            if (vgNone!!.isRefreshing) {
                vgNone!!.isRefreshing = false
            }

            when (result) {
                //No data
                LoadingResult.None -> toggleToView(vgNone)
                //Loading failed
                LoadingResult.Error -> toggleToView(vgFailure)
                //Network unavailable
                LoadingResult.Network -> toggleToView(vgNetwork)
                else -> {

                }
            }
        }
    /**
     * Goes through the property setter, so it has the same visibility effects.
     */
    fun setResult(result: LoadingResult?) {
        this.result = result
    }
    //refresh listener
    private var onLoadListener: OnLoadingListener? = null

    fun getOnLoadListener(): OnLoadingListener? = onLoadListener

    fun setOnLoadListener(onLoadListener: OnLoadingListener?) {
        this.onLoadListener = onLoadListener
    }

    constructor(context: Context) : super(context, null) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    }

    /**
     * The top margin depends on this view's height against the screen height. For example, h =
     * 1000 on a 2400 px screen gives 1000 < 1200, so the margin is 1000/7 = 142. One params
     * object, taken from vgLoading, is shared by the loading, network and failure panels, and by
     * llNone while ivNone is still set.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Guards against a size change arriving before assignViews has bound the panels, or when
        // the context is not a ContextThemeWrapper.
        if (vgNetwork!=null && vgNone!=null && vgLoading!=null && vgFailure!=null){
            val layoutParams = vgLoading!!.layoutParams as ViewGroup.MarginLayoutParams
            if (h < this@LoadingLayout.resources.displayMetrics.heightPixels/2){
                layoutParams.setMargins(0,h/7,0,0)
            }else{
                layoutParams.setMargins(0,h/4,0,0)
            }
            vgNetwork!!.layoutParams = layoutParams
            if (ivNone!=null){
                llNone!!.layoutParams = layoutParams
            }else{
                val params = ViewGroup.MarginLayoutParams(llNone!!.layoutParams)
                params.setMargins(0,0,0,0)
                llNone!!.layoutParams = params
            }

            vgLoading!!.layoutParams = layoutParams
            vgFailure!!.layoutParams = layoutParams
        }
    }
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return super.onTouchEvent(event)
    }
    override fun onFinishInflate() {
        super.onFinishInflate()
        // With any other context nothing is inflated or bound, and later !! dereferences throw.
        if (context is ContextThemeWrapper) {
            // The children are copied out before removeAllViews, which would otherwise drop them.
            val views = ArrayList<View>()
            for (i in 0..childCount - 1) {
                views.add(getChildAt(i))
            }
            removeAllViews()
            val inflate = LayoutInflater.from(context).inflate(R.layout.widget_load_layout, null)
            addView(inflate)
            assignViews()

            flLoadContainer!!.visibility = View.GONE
            // The frame's own background is reused so the status panels look like the host.
            flLoadContainer!!.setBackgroundDrawable(background)
            flLoadContainer!!.setOnClickListener { this.onClick() }
            llNone!!.setOnClickListener { onClick() }
            refreshLayout!!.setOnRefreshListener { onLoad() }
            refreshLayout!!.setColorSchemeColors(0xFFFF5555.toInt())
            vgNone!!.setOnRefreshListener { onLoad() }
            vgNone!!.setColorSchemeColors(0xFFFF5555.toInt())
            // The original children go into the content refresh layout in their declared order.
            if (views.size > 0) {
                for (item in views) {
                    refreshLayout!!.addView(item)
                }
            }
        }
    }

    private fun assignViews() {
        flLoadContainer = findViewById<View>(R.id.flLoadContainer) as FrameLayout
        vgLoading = findViewById<View>(R.id.vgLoading) as LinearLayout
        ivLoad = findViewById<View>(R.id.ivLoad) as ProgressBar
        tvLoad = findViewById<View>(R.id.tvLoad) as TextView
        vgNetwork = findViewById<View>(R.id.vgNetwork) as LinearLayout
        ivNetwork = findViewById<View>(R.id.ivNetwork) as ImageView
        tvNetwork = findViewById<View>(R.id.tvNetwork) as TextView
        vgNone = findViewById<View>(R.id.vgNone) as SwipeRefreshLayout
        llNone = findViewById<View>(R.id.llNone) as LinearLayout
        ivNone = findViewById<View>(R.id.ivNone) as ImageView
        tvNone = findViewById<View>(R.id.tvNone) as TextView
        vgFailure = findViewById<View>(R.id.vgFailure) as LinearLayout
        ivFailure = findViewById<View>(R.id.ivFailure) as ImageView
        tvFailure = findViewById<View>(R.id.tvFailure) as TextView
        refreshLayout = findViewById<View>(R.id.srContent) as SwipeRefreshLayout
    }

    /**
     *  px = dp * (dpi / 160)
     * @param context
     * @param dipValue
     * @return
     */
    fun dpToPx(context: Context, dipValue: Float): Int {
        // Adding 0.5 rounds to the nearest pixel. For example, density 2.75 and 10 dp give 27.5 +
        // 0.5 = 28.
        val scale = context.resources.displayMetrics.density
        return (dipValue * scale + 0.5f).toInt()
    }

    //define auto loading
    private var isInit: Boolean = false

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Only the first layout pass starts a load automatically; later passes leave it to clicks,
        // refreshes or callers.
        if (!isInit) {
            isInit = true
            onLoad()
        }
    }

    /**
     * Hides all four panels, then shows the given one; a null argument throws.
     */
    fun toggleToView(visiable: View?) {
        vgNone!!.visibility = View.GONE
        vgFailure!!.visibility = View.GONE
        vgLoading!!.visibility = View.GONE
        vgNetwork!!.visibility = View.GONE
        visiable!!.visibility = View.VISIBLE
    }

    private fun onClick() {
        // Taps before any result has been set are ignored.
        if (result == null){
            return
        }
        // When the connection has come back after a Network result, the load is retried.
        if (NetworkUtil.isNetworkConnected(context) && result == LoadingResult.Network) {
            onLoad()
        } else {
            // While offline the result becomes Network, which shows that panel, and the when below
            // then calls onNetwork.
            if (!NetworkUtil.isNetworkConnected(context)) {
                result = LoadingResult.Network
            }
            if (result != null)
            when(result){
                LoadingResult.None -> {
                    if (onLoadListener != null){
                        onLoadListener!!.onNone()
                    }
                }
                // A failure panel tap reloads, but only when a listener is set.
                LoadingResult.Error -> {
                    if (onLoadListener != null){
                        onLoad()
                    }
                }
                LoadingResult.Network -> {
                    if (onLoadListener != null){
                        onLoadListener!!.onNetwork()
                    }
                }
                else -> {

                }
            }
        }
    }

    fun onLoad() {
        if (context is ContextThemeWrapper) {
            // On the first automatic load the result is still null, so the status container is
            // shown.
            if (result === LoadingResult.Success) {
                refreshLayout!!.visibility = View.VISIBLE
                flLoadContainer!!.visibility = View.GONE
            } else {
                refreshLayout!!.visibility = View.GONE
                flLoadContainer!!.visibility = View.VISIBLE
            }

            if (NetworkUtil.isNetworkConnected(context)) {
                if (onLoadListener != null) {
                    // During a pull-to-refresh the spinner already shows progress, so the loading
                    // panel is not swapped in.
                    if (!refreshLayout!!.isRefreshing && !vgNone!!.isRefreshing) {
                        toggleToView(vgLoading)
                    }
                    onLoadListener!!.onLoad()
                }
            } else {
                // Offline, no listener call is made; the setter shows the network panel.
                result = LoadingResult.Network
            }
        }
    }

    /**
     * Sets only the text; the progress indicator is left unchanged.
     */
    fun setLoadingView(msg: String) {
        tvLoad!!.text = msg
    }


    @JvmOverloads
    fun setNoneView(drawable: Int, msg: String?=null) {
        // The check is needed because setNoneView(View) nulls both fields, after which this call
        // does nothing.
        if (ivNone!=null && tvNone!=null) {
            // A value of zero or less clears the image instead of loading a resource.
            if (drawable > 0) {
                ivNone!!.setImageResource(drawable)
            } else {
                ivNone!!.setImageBitmap(null)
            }
            tvNone!!.text = msg
        }
    }
    /**
     * Replaces the default icon and text, so later drawable or text setters for the empty state
     * have no effect.
     */
    fun setNoneView(layout:View){
        llNone!!.removeAllViews()
        llNone!!.addView(layout)
        ivNone = null
        tvNone = null
    }


    @JvmOverloads
    fun setErrorView(drawable: Int, msg: String? = null ) {
        // Same rule as the empty view: zero or less clears the failure icon, and null text clears
        // the message.
        if (drawable > 0) {
            ivFailure!!.setImageResource(drawable)
        } else {
            ivFailure!!.setImageBitmap(null)
        }
        tvFailure!!.text = msg
    }


    @JvmOverloads
    fun setNetworkView(drawable: Int, msg: String? = null) {
        // Same rule for the no-network panel; these views are never nulled, so no null check is
        // made.
        if (drawable > 0) {
            ivNetwork!!.setImageResource(drawable)
        } else {
            ivNetwork!!.setImageBitmap(null)
        }
        tvNetwork!!.text = msg
    }


}
