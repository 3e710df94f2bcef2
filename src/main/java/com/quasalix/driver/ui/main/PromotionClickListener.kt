/*
 * Opens a banner's target when it is clicked. targetType 1 shows targetValue in WebViewActivity
 * with the account authorization, and any other type does nothing.
 */
package com.quasalix.driver.ui.main

import android.annotation.SuppressLint
import android.view.View
import com.quasalix.core.ui.webView.WebViewActivity
import com.quasalix.driver.HsbApplication
import com.quasalix.driver.model.BannerEntity

@SuppressLint("ValidFragment")
open class PromotionClickListener(private val bannerEntity: BannerEntity) : View.OnClickListener {

    override
    fun onClick(v: View) {
        //type 1-URL
        if (bannerEntity.targetType == 1) {
            WebViewActivity.ShowView(v.context, bannerEntity.targetValue!!,
                    authorization = HsbApplication.getInstance().accountManager.authorization)
        } else if (bannerEntity.targetType == 2) {
        }
    }
}
