/*
 * Shows either a web page given by URL or a raw HTML string in a WebView, started through the two
 * companion helpers that put "url" or "html" into the intent. onCreate binds the views, then
 * initWebView sets up the settings and both clients and hands loading to synCookies. synCookies
 * clears the WebView cookies, waits 300 ms, copies matching cookies from HttpManager's store and
 * only then loads the content. Both clients share progressBar and llError to switch between the
 * loading, page and error states, and onDestroy detaches every view before destroying the WebView
 * and nulling the field.
 */
package com.quasalix.core.ui.webView

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout

import com.quasalix.core.R
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.utils.HttpManager

import java.net.URI

/**
 * WebView
 */
class WebReadActivity : BaseActivity() {
    internal var webView: WebView? = null//webView
    internal var progressBar: FrameLayout? = null//进度条
    internal var llError: LinearLayout? = null//网络错误布局
    private var ivIcon: ImageView? = null//错误图片
    private var btnOk: ImageButton? = null//关闭页面的按钮

    /**
     * Must run after setContentView, because each lookup casts a view from comm_web_read and the
     * other methods dereference these fields with !!.
     */
    private fun assignViews() {
        webView = findViewById(R.id.webView) as WebView
        progressBar = findViewById(R.id.progressBar) as FrameLayout
        llError = findViewById(R.id.llError) as LinearLayout
        ivIcon = findViewById(R.id.ivIcon) as ImageView
        btnOk = findViewById(R.id.btnOk) as ImageButton
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.comm_web_read)
        assignViews()
        // Depends on assignViews having set webView, progressBar and llError, since it reads the
        // intent extras and starts loading.
        initWebView()
        btnOk!!.setOnClickListener { finish() }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        // Either extra may be null; when both are present, the URL is loaded and the HTML is
        // ignored.
        val url = intent.getStringExtra("url")
        val html = intent.getStringExtra("html")

        webView!!.webChromeClient = WebChromeClient()
        webView!!.settings.javaScriptEnabled = true
        webView!!.settings.defaultZoom = WebSettings.ZoomDensity.FAR
        webView!!.settings.domStorageEnabled = true
        webView!!.settings.useWideViewPort = true
        webView!!.settings.loadWithOverviewMode = true
        webView!!.settings.setSupportZoom(true)
        webView!!.settings.builtInZoomControls = true
        //资源文件缓存
        val appCachePath = applicationContext.cacheDir.absolutePath
        webView!!.settings.allowFileAccess = true
        webView!!.settings.setAppCachePath(appCachePath)
        // In this mode cached resources are used even when stale, and the network is used only on
        // a cache miss.
        webView!!.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        //清除脏数据
        webView!!.clearCache(true)
        webView!!.clearHistory()
        webView!!.clearFormData()
        webView!!.clearMatches()
        webView!!.clearSslPreferences()

        webView!!.webViewClient = object : WebViewClient() {
            // On an error the WebView is hidden and the error layout is shown. Tapping that layout
            // blanks the current document, reloads it and restores the WebView, and the bar is
            // hidden again by onPageFinished or onProgressChanged.
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                webView!!.visibility = View.GONE
                llError!!.visibility = View.VISIBLE
                llError!!.setOnClickListener {
                    progressBar!!.visibility = View.VISIBLE
                    //加载空白页
                    view?.loadUrl("javascript:document.body.innerHTML=\"\"")
                    webView!!.reload()
                    webView!!.visibility = View.VISIBLE
                    llError!!.visibility = View.GONE
                }
                super.onReceivedError(view, request, error)
            }

            // tel: links open the dialer instead of loading. Returning true stops navigation even
            // when the dialer fails to start, since the exception is swallowed, and all other
            // schemes get the default handling.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url?.startsWith("tel:")!!) {
                    try {
                        val intent = Intent(Intent.ACTION_DIAL)
                        intent.data = Uri.parse(url)
                        startActivity(intent)
                    } catch (ex: Exception) {

                    }
                    return true
                }
                return super.shouldOverrideUrlLoading(view, url)
            }

            // The download listener is registered again on each finished page and keeps that
            // page's URL. A download therefore opens the last finished page's address in an
            // external app, not the download's own URL.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                progressBar!!.visibility = View.GONE
                if (!TextUtils.isEmpty(url)) {
                    // 下载时用外部程序打开当前页面地址
                    webView!!.setDownloadListener { _, _, _, _, _ ->
                        val uri = Uri.parse(url)
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        startActivity(intent)
                    }
                }
            }

            // The bar shown here is hidden by onPageFinished or by onProgressChanged reaching 100,
            // whichever fires first.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                progressBar!!.visibility = View.VISIBLE
            }
        }
        webView!!.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                if (newProgress > 99) {
                    progressBar!!.visibility = View.GONE
                }
            }

            // No JavaScript dialog is ever shown. Alerts are confirmed at once, and confirm and
            // prompt are cancelled at once, so page script sees confirm() return false and
            // prompt() return null.
            override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                result?.confirm()
                return true
            }

            override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                result?.cancel()
                return true
            }

            override fun onJsPrompt(view: WebView?, url: String?, message: String?, defaultValue: String?, result: JsPromptResult?): Boolean {
                result?.cancel()
                return true
            }
        }
        // An empty string is passed when only HTML was given. Loading waits for the cookie
        // callback, so the first request carries the copied cookies.
        synCookies(this, url ?: "", run = Runnable {
            if (!TextUtils.isEmpty(url)) {
                webView!!.loadUrl(url)
            } else if (!TextUtils.isEmpty(html)) {
                //webview内置html源码
                webView!!.loadDataWithBaseURL("about:blank", html, "text/html", "utf-8", null)
            }
        })
    }

    //同步webview的cookie
    fun synCookies(context: Context, url: String, run: Runnable) {
        // All existing WebView cookies are cleared first, so afterwards only the cookies copied
        // below for this host are present.
        CookieSyncManager.createInstance(context)
        CookieSyncManager.getInstance().sync()
        val cookieManager = CookieManager.getInstance()
        cookieManager.removeAllCookie()
        cookieManager.removeSessionCookie()
        cookieManager.setAcceptCookie(true)
        // The copy and the load run 300 ms later on the UI thread through the WebView's handler,
        // so content is never loaded before the copy is done.
        webView!!.postDelayed({
            val persistentCookieStore = HttpManager.cookieStore
            val cookies = persistentCookieStore.cookies
            if (cookies != null && cookies.size > 0) {
                for (item in cookies) {
                    val host = URI.create(url).host
                    if (item.domain == host) {
                        val cookieString = item.name + "=" + item.value
                        cookieManager.setCookie(item.domain, cookieString)//cookies是在HttpClient中获得的cookie
                    }
                }
            }
            CookieSyncManager.getInstance().sync()
            // Runs even when nothing was copied, so content is always loaded.
            run.run()
        }, 300)
    }

    override fun onDestroy() {
        webView!!.visibility = View.GONE
        webView!!.resumeTimers()
        //一定要去除所有View
        val decorView = window.decorView as ViewGroup
        // WebView.destroy() expects the view to be detached from the window, so the decor view is
        // emptied first.
        decorView.removeAllViews()
        webView?.run {
            destroy()
            webView = null
        }
        super.onDestroy()
    }

    companion object {
        fun ShowView(context: Context, url: String) {
            val intent = Intent(context, WebReadActivity::class.java)
            intent.putExtra("url", url)
            // NEW_TASK lets callers start this screen from a non-Activity context, such as the
            // application context.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }

        fun ShowHtmlView(context: Context, html: String) {
            val intent = Intent(context, WebReadActivity::class.java)
            intent.putExtra("html", html)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }
}
