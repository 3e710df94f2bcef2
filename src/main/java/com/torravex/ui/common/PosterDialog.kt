/*
 * Shows a floating dialog for one poster entity in one of two layouts chosen by its type. Type 2
 * shows a text title and body with an OK button, and any other type shows a loaded image with an
 * optional caption. The init block inflates the layout, binds the views, wires the close button
 * and then fills the chosen layout. Both the OK button and an image tap go to showView, which
 * opens a web view and dismisses the dialog. The account authorization is passed along only when
 * the target is the API host.
 */
package com.torravex.ui.common

import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.quasalix.core.ui.webView.WebViewActivity
import com.quasalix.driver.AppConfig
import com.quasalix.driver.HsbApplication
import com.quasalix.driver.R
import com.quasalix.driver.model.PosterEntity
import com.nostra13.universalimageloader.core.ImageLoader

class PosterDialog(context: Context, private val posterEntity: PosterEntity) : Dialog(context, R.style.FloatDialogStyle) {

    private lateinit var btnClose: ImageView
    private lateinit var imageView: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var flText: RelativeLayout
    private lateinit var btnOk: TextView
    private lateinit var tvTextTitle: TextView
    private lateinit var tvTextBody: TextView
    private lateinit var flImage: FrameLayout

    init {
        this.setContentView(R.layout.comm_poster)
        // assignViews must run after setContentView and before any listener or text setup, since
        // every lateinit view field read below would otherwise throw.
        assignViews()
        btnClose.setOnClickListener {
            this.dismiss()
        }
        // Only type 2 selects the text layout, and every other value, including unknown ones,
        // falls back to the image layout.
        if (posterEntity.type == 2) {
            flText.visibility = View.VISIBLE
            flImage.visibility = View.GONE
            tvTextTitle.text = posterEntity.title
            tvTextBody.text = posterEntity.description
            btnOk.setOnClickListener { showView() }

        } else {
            flText.visibility = View.GONE
            flImage.visibility = View.VISIBLE
            showImagePost()
        }
    }

    private fun assignViews() {
        btnClose = findViewById<View>(R.id.btnClose) as ImageView
        flImage = findViewById<View>(R.id.flImage) as FrameLayout
        imageView = findViewById<View>(R.id.imageView) as ImageView
        tvTitle = findViewById<View>(R.id.tvTitle) as TextView
        flText = findViewById<View>(R.id.flText) as RelativeLayout
        tvTextTitle = findViewById<View>(R.id.tvTextTitle) as TextView
        tvTextBody = findViewById<View>(R.id.tvTextBody) as TextView
        btnOk = findViewById<View>(R.id.btnOk) as TextView
    }

    private fun showImagePost() {
        val imageLoader = ImageLoader.getInstance()
        imageLoader.displayImage(posterEntity.image, imageView)
        // A null or empty title hides the caption view entirely instead of leaving a blank strip.
        if (!TextUtils.isEmpty(posterEntity.title)) {
            tvTitle.visibility = View.VISIBLE
            tvTitle.text = posterEntity.title
        } else {
            tvTitle.visibility = View.GONE
        }
        imageView.setOnClickListener { showView() }
    }

    /**
     * Type 2 is checked first, so a text poster opens the announcement for targetId even when
     * targetUrl is set. With neither case matching, the tap does nothing and the dialog stays
     * open.
     */
    private fun showView() {
        when {
            posterEntity.type == 2 -> {
                //本地阅读
                WebViewActivity.ShowView(context, AppConfig.instance.APIHOST + "announcement/" + posterEntity.targetId,
                        authorization = HsbApplication.instance.accountManager.authorization)
                this.dismiss()
            }
            !TextUtils.isEmpty(posterEntity.targetUrl) -> //在应用内网页中查看
            {
                // The non-null assertion holds because this branch is reached only when targetUrl
                // is non-empty.
                val targetUrl = posterEntity.targetUrl!!
                WebViewActivity.ShowView(context, targetUrl,
                        authorization = if (isApiHost(targetUrl)) HsbApplication.instance.accountManager.authorization else null)
                this.dismiss()
            }
        }
    }

    /**
     * Hosts are compared case-insensitively, ignoring scheme, port and path. If either URL has no
     * parseable host, the result is false, so no authorization is sent.
     */
    private fun isApiHost(url: String): Boolean {
        val host = Uri.parse(url).host ?: return false
        val apiHost = Uri.parse(AppConfig.instance.APIHOST).host ?: return false
        return host.equals(apiHost, ignoreCase = true)
    }
}
