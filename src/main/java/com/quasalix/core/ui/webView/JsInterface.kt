package com.quasalix.core.ui.webView

import android.content.Context
import android.webkit.WebView

/**
 * An object WebViewActivity exposes to the page's JavaScript under jsObjectName. Subclasses are
 * registered by class (WebViewActivity.registerJsInterfaces), so each needs a public no-argument
 * constructor; the activity then hands over itself and its WebView.
 */
abstract class JsInterface {
    protected var pageContext: Context? = null
    protected var pageWebView: WebView? = null

    abstract val jsObjectName: String

    fun setContext(context: Context) {
        pageContext = context
    }

    fun setWebView(webView: WebView?) {
        pageWebView = webView
    }

    open fun onPageFinished(view: WebView, url: String) {}
}
