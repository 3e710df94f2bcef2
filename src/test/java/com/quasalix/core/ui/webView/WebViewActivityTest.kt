/*
 * Two tests of the app's web pages. The first opens a URL with an Authorization header and a
 * session cookie taken from HttpManager's store. It then calls the activity's WebViewClient and
 * WebChromeClient directly through Robolectric's WebView shadow. The received title becomes the
 * action bar title and a tel: link opens the dialer. A load error swaps the WebView for an error
 * panel that reloads on tap, and back walks the WebView history before it finishes. The second
 * loads raw HTML into both WebViewActivity and WebReadActivity and checks that the reader answers
 * JavaScript alert and confirm.
 */
package com.quasalix.core.ui.webView

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.net.Uri
import android.webkit.CookieManager
import android.webkit.JsResult
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebViewClient
import android.webkit.WebView
import com.quasalix.core.R
import com.quasalix.core.utils.HttpManager
import com.quasalix.driver.AppConfig
import com.quasalix.driver.JobTest
import cz.msebera.android.httpclient.impl.cookie.BasicClientCookie
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import start.Device

class WebViewActivityTest : JobTest() {

    @Test
    fun pageOpensWithTokenAndCookiesAndGoesBackThroughItsHistory() {
        signIn()
        // The cookie's domain is localhost, so the CookieManager lookup below for "localhost" can
        // find it.
        HttpManager.cookieStore.addCookie(BasicClientCookie("SESSION", "abc").apply { domain = "localhost" })
        val url = AppConfig.getInstance().APIHOST + "announcement/1"
        var share: MenuItem? = null
        // The listener receives the right-hand menu item that the page creates.
        WebViewActivity.ShowView(Robolectric.setupActivity(Activity::class.java), url, object : WebViewActivity.OnRightMenuCreateListener {
            override fun onRightMenuCreate(menuItem: MenuItem) { share = menuItem }
        }, authorization = app.accountManager.authorization)
        Device.step()
        // The first step runs the posted start; the extra 400 ms lets the new activity come to the
        // front.
        Device.step(400)
        val page = Device.front as WebViewActivity
        val webView = page.findViewById<WebView>(R.id.webView)
        val shadow = shadowOf(webView)
        assertEquals(url, shadow.lastLoadedUrl)
        assertEquals(app.accountManager.authorization, shadow.lastAdditionalHttpHeaders["Authorization"])
        // The cookie from HttpManager's store must have been copied into the WebView's
        // CookieManager.
        assertTrue(CookieManager.getInstance().getCookie("localhost").contains("SESSION=abc"))
        assertEquals("分享", share!!.title)

        shadow.webChromeClient.onReceivedTitle(webView, "平台公告")
        assertEquals("平台公告", page.supportActionBar!!.title)
        // A tel: link opens the dialer with the number; the user places the call.
        assertTrue(shadow.webViewClient.shouldOverrideUrlLoading(webView, "tel:02000000000"))
        val call = shadowOf(page).nextStartedActivity
        // ACTION_DIAL only fills in the dialer; nothing is called until the user acts.
        assertEquals(Intent.ACTION_DIAL to "tel:02000000000", call.action to call.dataString)

        // The failed request is for the main frame, with ERROR_CONNECT as its code.
        shadow.webViewClient.onReceivedError(webView, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }, object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_CONNECT
            override fun getDescription(): CharSequence = "net::ERR_CONNECTION_REFUSED"
        })
        val error = page.findViewById<View>(R.id.llError)
        // On the error the WebView is hidden while the error panel shows.
        assertEquals(View.GONE, webView.visibility)
        error.performClick()
        assertEquals(1, shadow.reloadInvocations)
        // A tap on the panel reloads once and brings the WebView back in place of the panel.
        assertEquals(View.VISIBLE to View.GONE, webView.visibility to error.visibility)

        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        shadow.setCanGoBack(true)
        // While the WebView has history, back calls goBack and the activity stays open.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertEquals(1, shadow.goBackInvocations)
        assertFalse(page.isFinishing)
        shadow.setCanGoBack(false)
        // With no history left, the same key finishes the activity.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertTrue(page.isFinishing)
    }

    @Test
    fun htmlOpensInTheBrowserAndTheReader() {
        val html = "<p>提现将在1个工作日内到账</p>"
        WebViewActivity.ShowView(Robolectric.setupActivity(Activity::class.java), html, "提现说明")
        Device.step()
        Device.step(400)
        val page = Device.front as WebViewActivity
        // HTML is loaded as data with a base URL, not as a URL, and the title comes from the third
        // argument.
        assertEquals(html, shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data)
        assertEquals("提现说明", page.supportActionBar!!.title)

        WebReadActivity.ShowHtmlView(page, html)
        Device.step()
        Device.step(400)
        val reader = Device.front as WebReadActivity
        val webView = reader.findViewById<WebView>(R.id.webView)
        assertEquals(html, shadowOf(webView).lastLoadDataWithBaseURL.data)
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "tel:02000000000")
        assertEquals(Intent.ACTION_DIAL, shadowOf(reader).nextStartedActivity.action)
        // The page's alert and confirm get their answer, so its script goes on.
        var confirmed = false
        // The alert's receiver copies result.result, which is true only if the page's alert was
        // confirmed.
        val alert = JsResult(object : JsResult.ResultReceiver { override fun onJsResultComplete(result: JsResult) { confirmed = result.result } })
        val confirm = JsResult(null)
        val chrome = shadowOf(webView).webChromeClient
        assertTrue(chrome.onJsAlert(webView, null, "已提交", alert) && chrome.onJsConfirm(webView, null, "确定吗？", confirm))
        // The alert must have been confirmed and the confirm cancelled; both handlers returned
        // true, so the page's script goes on.
        assertTrue(confirmed && shadowOf(confirm).wasCancelled())
        // btnOk closes the reader.
        reader.findViewById<View>(R.id.btnOk).performClick()
        assertTrue(reader.isFinishing)
    }
}
