/*
 * Shows the screen a driver sees after submitting review material. It sets the action bar title,
 * starts a request for a bottom banner, and then fills the page from the DriverRsultEntity passed
 * in the launching Intent. The registerCW text and the ranking block are shown or hidden according
 * to that entity's fields. Both ways of leaving the screen start MainActivity and finish this one,
 * so the driver always lands on the main screen.
 */
package com.quasalix.driver.ui.submit

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.webView.WebViewActivity
import com.quasalix.core.utils.ResultCallBack
import com.quasalix.driver.HsbApplication
import com.quasalix.driver.R
import com.quasalix.driver.model.BannerEntity
import com.quasalix.driver.model.DriverRsultEntity
import com.quasalix.driver.ui.main.MainActivity
import com.quasalix.driver.ui.main.PromotionClickListener
import com.nostra13.universalimageloader.core.ImageLoader

import java.util.HashMap

import kotlinx.android.synthetic.main.audit_activity.*

class AuditActivity:BaseActivity() {

    // Read from the Intent in initActivity. It stays null when the extra is absent, and then the
    // ranking block is hidden.
    var driverRsultEntity: DriverRsultEntity? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.audit_activity)
        supportActionBar?.setTitle("提交审核资料")
        initBottomAdv()
        // initBottomAdv only starts the banner request here. The image and click handling are
        // applied later, when its callback runs.
        initActivity()

    }


    private fun initActivity() {
        // The key must match the extra name used by whoever starts this activity.
        driverRsultEntity = intent.getParcelableExtra("DriverRsultEntity")
        if (driverRsultEntity != null) {
            // The registerCW view is hidden when the value is null or empty. Otherwise it keeps
            // the layout's own visibility, and its text is still assigned below in both cases.
            if (driverRsultEntity?.registerCW != null) {
                if (driverRsultEntity?.registerCW == "") {
                    tvRegisterCW.visibility = View.GONE
                }
            } else {
                tvRegisterCW.visibility = View.GONE
            }
            tvRegisterCW.text = driverRsultEntity?.registerCW;
            if (driverRsultEntity?.activity != null) {
                // The ranking block is visible only when activity is non-null, isShow is true,
                // content is non-null and isShowRanking is true. Every other branch sets it to
                // GONE. For example, a ranking of 12 produces "您是第12位提交资料的司机".
                if (driverRsultEntity?.activity!!.isShow && driverRsultEntity?.activity?.content != null) {
                    if (driverRsultEntity?.activity?.content!!.isShowRanking) {
                        llActivity.visibility = View.VISIBLE
                        tvActivityNum.text = "您是第" + driverRsultEntity?.activity?.content?.ranking + "位提交资料的司机"
                    } else {
                        llActivity.visibility = View.GONE
                    }
                } else {
                    llActivity.visibility = View.GONE
                }
            } else {
                llActivity.visibility = View.GONE
            }
        } else {
            llActivity.visibility = View.GONE
        }
    }


    override fun onBackPressed() {
        // The base handling ends in onGoBack, which starts MainActivity and finishes this
        // activity, so back does not return to an earlier screen.
        super.onBackPressed()
    }
    // Both back and home end here, so each opens MainActivity once.
    override fun onGoBack() {
        super.onGoBack()
        val intent = Intent(this,MainActivity::class.java)
        startActivity(intent)
        finish()
    }

    /**
     * 获取底部广告
     */
    private fun initBottomAdv() {
        // The same value is used both as the requested type and as the key for looking up the
        // reply map.
        val bannerType = 15
        HsbApplication.getInstance().commonManager.getAdvertisements(intArrayOf(bannerType),
                object : ResultCallBack<HashMap<Int, List<BannerEntity>>>() {
                    override fun call(msg: String?, result: HashMap<Int, List<BannerEntity>>?) {
                        // An empty msg is treated as success. Any other msg leaves ivBanner
                        // without an image or a listener.
                        if (TextUtils.isEmpty(msg)) {
                            if (result!!.containsKey(bannerType)) {
                                val banners = result[bannerType]
                                // Only the first banner is used. A missing or empty list leaves
                                // the image view untouched.
                                if (banners != null && banners.size > 0) {
                                    ImageLoader.getInstance().displayImage(banners.get(0).image, ivBanner)
                                    ivBanner.setOnClickListener(PromotionClickListener(banners.get(0) ))
                                    // A View keeps a single click listener, so this one is what
                                    // runs when ivBanner is tapped.
                                    ivBanner.setOnClickListener(object : View.OnClickListener{
                                        override fun onClick(v: View?) {
                                            // Type 1 opens targetValue in WebViewActivity with the
                                            // current account authorization. Any other type does
                                            // nothing on click.
                                            if(banners[0].targetType == 1){
                                                var targetValue : String= banners[0].targetValue!!;
                                                WebViewActivity.ShowView(this@AuditActivity,targetValue,authorization = HsbApplication.getInstance().accountManager.authorization)
                                            }else if(banners[0].targetType == 2){

                                            }
                                        }
                                    })
                                }
                            }
                        }
                    }
                })

    }
}
