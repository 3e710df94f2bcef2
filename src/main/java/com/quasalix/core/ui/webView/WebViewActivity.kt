/*
 * Shows a web page inside a WebView, loading either a URL (optionally with an Authorization
 * header) or an HTML string, both passed through Intent extras. The companion's ShowView methods
 * fill those extras and keep a one-shot menu listener and registered JsInterface classes in static
 * fields, which onCreate later reads through initWebView. Before anything loads, synCookies
 * empties the WebView cookie store, copies cookies for the URL's host from HttpManager's store
 * after a 300 ms delay, and only then runs the load. The WebViewClient and WebChromeClient keep
 * the progress bar, error panel and action bar title in step with the page.
 */
package com.quasalix.core.ui.webView

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.quasalix.core.R
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.utils.HttpManager
import java.net.URI

class WebViewActivity : BaseActivity() {
    /**
     * Set in initWebView and cleared in onDestroy; the other members use !! and so expect to run
     * between those two points.
     */
    private var webView: WebView? = null
    /**
     * Panel shown in place of the WebView after a load error; tapping it retries the load.
     */
    private var llError: View? = null
    private var progressBar: View? = null

    /**
     * Receives the menu item after it has been added, so the caller can set its icon or click
     * handling.
     */
    interface OnRightMenuCreateListener {
        fun onRightMenuCreate(menuItem: MenuItem)
    }

    /**
     * One instance per registered class, created for this activity only; each one is told when a
     * page finishes loading.
     */
    private val jsInterfaceInstance = arrayListOf<JsInterface>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.comm_web_view)
        // The layout must be set first, because initWebView looks up its views by id.
        initWebView()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The listener is static and is cleared after use, so only the first menu built after a
        // ShowView call gets the extra item; later menu rebuilds do not add it again.
        onRightMenuCreateListener?.let {
            val menuItem = menu.add("分享")
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
            onRightMenuCreateListener!!.onRightMenuCreate(menuItem)
            onRightMenuCreateListener = null
        }
        return super.onCreateOptionsMenu(menu)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        // If both extras are present, url wins over html in the load Runnable below.
        val url = intent.getStringExtra("url")
        val html = intent.getStringExtra("html")
        val outTitle = intent.getStringExtra("title")
        val token = intent.getStringExtra("token")

        // An explicit title also takes priority over page titles in the later title callbacks.
        if (!TextUtils.isEmpty(outTitle)) {
            supportActionBar!!.title = outTitle
        }

        webView = findViewById<View>(R.id.webView) as WebView
        llError = findViewById(R.id.llError)
        progressBar = findViewById(R.id.progressBar)

        webView!!.webChromeClient = WebChromeClient()
        webView!!.settings.javaScriptEnabled = true
        webView!!.settings.setSupportZoom(true)
        webView!!.settings.defaultZoom = WebSettings.ZoomDensity.FAR
        webView!!.settings.domStorageEnabled = true
        webView!!.settings.useWideViewPort = true
        webView!!.settings.loadWithOverviewMode = true
        webView!!.settings.builtInZoomControls = true
        val appCachePath = applicationContext.cacheDir.absolutePath
        webView!!.settings.allowFileAccess = true
        webView!!.settings.setAppCachePath(appCachePath)
        webView!!.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        // The cache is emptied here, so the first load under LOAD_CACHE_ELSE_NETWORK goes to the
        // network.
        webView!!.clearCache(true)
        webView!!.clearHistory()
        webView!!.clearFormData()
        webView!!.clearMatches()
        webView!!.clearSslPreferences()
        webView!!.webViewClient = object : WebViewClient() {
            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                // Any SSL error cancels the request instead of proceeding.
                handler?.cancel()
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                // This overload is called for failed subresources as well as for the main page,
                // and each call swaps the WebView for the error panel.
                webView!!.visibility = View.GONE
                llError!!.visibility = View.VISIBLE
                llError!!.setOnClickListener(View.OnClickListener {
                    progressBar?.visibility = View.VISIBLE
                    // Blanks the old body first, so the failed content does not flash while the
                    // reload runs.
                    view?.loadUrl("javascript:document.body.innerHTML=\"\"")
                    webView!!.reload()
                    webView!!.visibility = View.VISIBLE
                    llError!!.visibility = View.GONE
                })
                super.onReceivedError(view, request, error)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, pageUrl: String?): Boolean {
                // tel: links open the dialer and return true, so the WebView does not navigate; a
                // failure to start the dialer is ignored.
                if (pageUrl?.startsWith("tel:")!!) {
                    try {
                        val intent = Intent(Intent.ACTION_DIAL)
                        intent.data = Uri.parse(pageUrl)
                        this@WebViewActivity.startActivity(intent)
                    } catch (e: Exception) {
                    }
                    return true
                }
                return super.shouldOverrideUrlLoading(view, pageUrl)
            }

            override fun onPageFinished(view: WebView?, pageUrl: String?) {
                super.onPageFinished(view, pageUrl)
                progressBar?.visibility = View.GONE
                if (!TextUtils.isEmpty(pageUrl)) {
                    // The listener is set again after every finished page, and on a download it
                    // opens the finished page's URL, captured here, with ACTION_VIEW.
                    webView!!.setDownloadListener { downloadUrl, userAgent, contentDisposition, mimetype, contentLength ->
                        val uri = Uri.parse(pageUrl)
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        this@WebViewActivity.startActivity(intent)
                    }
                }
                // Interfaces are notified in registration order.
                jsInterfaceInstance.forEach {
                    it.onPageFinished(view!!, pageUrl!!)
                }
                // Title priority is the title extra, then the WebView's title, then empty.
                if (!TextUtils.isEmpty(outTitle)) {
                    supportActionBar!!.title = outTitle
                } else {
                    if (!TextUtils.isEmpty(webView!!.title)) {
                        supportActionBar!!.title = webView!!.title
                    } else {
                        supportActionBar!!.title = ""
                    }
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                progressBar?.visibility = View.VISIBLE
            }
        }

        webView!!.webChromeClient = object : WebChromeClient() {
            // For pages whose URL contains the checked host, only the first non-empty title is
            // applied. The flag never resets for this client.
            var isSetTitle = false
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Hides the bar at 100 percent, which can happen before onPageFinished.
                if (newProgress > 99) {
                    progressBar?.visibility = View.GONE
                }
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                if (!TextUtils.isEmpty(outTitle)) {
                    supportActionBar!!.title = outTitle
                } else if (!TextUtils.isEmpty(title)) {
                    if (view?.url != null && view.url.contains("weixin.qq.com", true)) {
                        if (isSetTitle) {
                            return
                        }
                        isSetTitle = true
                    }
                    supportActionBar!!.title = title
                } else {
                    supportActionBar!!.title = ""
                }
            }
        }
        // addJavascriptInterface takes effect on the next page load, so interfaces are added
        // before the first load starts.
        initJsInterfaces()
        // A missing url becomes "", which has no host, so no stored cookie with a domain is
        // copied.
        synCookies(this@WebViewActivity, url ?: "", Runnable {
            if (!TextUtils.isEmpty(url)) {
                if (!TextUtils.isEmpty(token)) {
                    val headMap = HashMap<String, String>()
                    // Extra headers passed to loadUrl go only with this request, not with later
                    // navigations.
                    headMap["Authorization"] = token
                    webView!!.loadUrl(url, headMap)
                } else {
                    webView!!.loadUrl(url)
                }
            } else if (!TextUtils.isEmpty(html)) {
                // about:blank is used as the base URL, so relative links in the HTML have no real
                // origin.
                webView!!.loadDataWithBaseURL("about:blank", html, "text/html", "utf-8", null)
            }
        })
    }

    private fun initJsInterfaces() {
        // Each class is built with its no-arg constructor. An instantiation or access failure is
        // logged and that class is skipped; any other exception propagates.
        jsInterfaceType.forEach {
            try {
                val face = it.newInstance()
                face.setContext(this)
                face.setWebView(webView)
                jsInterfaceInstance.add(face)
                // Page scripts reach the object under face.jsObjectName.
                webView!!.addJavascriptInterface(face, face.jsObjectName)
            } catch (e: java.lang.InstantiationException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }
        }
    }

    fun synCookies(context: Context, url: String, run: Runnable) {
        CookieSyncManager.createInstance(context)
        CookieSyncManager.getInstance().sync()
        val cookieManager = CookieManager.getInstance()
        // Drops every WebView cookie first, so only the cookies copied below are present for the
        // load.
        cookieManager.removeAllCookie()
        cookieManager.removeSessionCookie()
        cookieManager.setAcceptCookie(true)
        webView!!.postDelayed(Runnable {

            val persistentCookieStore = HttpManager.cookieStore
            val cookies = persistentCookieStore.cookies;
            if (cookies != null && cookies.size > 0) {
                for (item in cookies) {
                    val host = URI.create(url).host
                    if (item.domain == host) {
                        val cookieString = item.name + "=" + item.value
                        // Only name=value is passed, so path, expiry and flags from the stored
                        // cookie are not carried over.
                        cookieManager.setCookie(item.domain, cookieString)
                    }
                }
            }
            CookieSyncManager.getInstance().sync()
            // Runs only after the final sync, so the load sees the copied cookies.
            run.run()
        }, 300)
    }

    /**
     * Sets one raw cookie string for url; CookieSyncManager is only set up and synced on API 10
     * and below.
     */
    fun updateCookies(url: String, value: String) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            CookieSyncManager.createInstance(this.applicationContext)
        }

        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.setCookie(url, value)
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            CookieSyncManager.getInstance().sync()
        }
    }

    override fun onResume() {
        super.onResume()
        // Lets the WebView resume the work it paused in onPause.
        webView!!.onResume()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onPause() {
        super.onPause()
        webView!!.onPause()
    }

    override fun onDestroy() {
        webView!!.visibility = View.GONE
        // resumeTimers acts on the timers of all WebViews in the process, not just this one.
        webView!!.resumeTimers()
        (this.window.decorView as ViewGroup).removeAllViews()

        // The views are detached from the window first, and the WebView is destroyed and dropped
        // only after that.
        if (webView != null) {
            webView!!.destroy()
            webView = null
        }
        super.onDestroy()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Landscape hides the action bar and sets fullscreen; portrait shows the bar and clears
        // both the fullscreen and no-limits flags.
        val mConfiguration = resources.configuration //获取设置的配置信息
        val ori = mConfiguration.orientation //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            supportActionBar!!.hide()
            this.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            supportActionBar!!.show()
            val attrs = window.attributes
            attrs.flags = attrs.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
            window.attributes = attrs
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back walks the WebView history and finishes the activity on the first page. For any
        // other key it returns false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView!!.canGoBack()) {
                webView!!.goBack()
                return true
            }
            finish()
        }
        return false
    }

    companion object {
        /**
         * Static and shared by all instances. ShowView sets it right after startActivity, and the
         * new activity builds its menu later, so the value is visible by then.
         */
        private var onRightMenuCreateListener: OnRightMenuCreateListener? = null
        /**
         * Process-wide list of classes with no duplicates; it only affects activities created
         * after a class is added.
         */
        private val jsInterfaceType = arrayListOf<Class<out JsInterface>>()

        @JvmOverloads
        fun ShowView(context: Context,
                     url: String,
                     listener: OnRightMenuCreateListener? = null,
                     title: String? = null,
                     authorization: String? = null) {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("url", url)
            if (!TextUtils.isEmpty(title)) {
                intent.putExtra("title", title)
            }
            if (!TextUtils.isEmpty(authorization)) {
                intent.putExtra("token", authorization)
            }
            context.startActivity(intent)
            onRightMenuCreateListener = listener
        }

        /**
         * This variant leaves the static listener unchanged, so a listener left over from an
         * earlier URL call can still add its menu item here.
         */
        fun ShowView(context: Context, html: String, title: String) {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("html", html)
            intent.putExtra("title", title)
            context.startActivity(intent)
        }

        /**
         * Classes must be registered before the activity runs initWebView for their instances to
         * be attached.
         */
        fun registerJsInterfaces(face: Class<out JsInterface>) {
            if (!jsInterfaceType.contains(face)) {
                jsInterfaceType.add(face)
            }
        }
    }
}
