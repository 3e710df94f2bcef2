/*
 * Shows the splash screen and moves on to the main or login screen once two things have happened:
 * a fixed delay has passed and the base data has loaded. Each of these, the delay posted by
 * gotoActivityForGuest and the BaseDataLoader callback, lowers loadingCount by one and then calls
 * checkCount. checkCount navigates only while the screen is in the foreground, tracked by isShow
 * through onPause and onResume. In parallel, initBottomAdv fetches one advertisement and, if
 * present, shows it on the splash image and makes it clickable.
 */
package com.quasalix.driver.ui

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.quasalix.core.android.PermissionsManager
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.webView.WebViewActivity
import com.quasalix.core.utils.ResultCallBack
import com.quasalix.driver.BaseDataLoader
import com.quasalix.driver.HsbApplication
import com.quasalix.driver.R
import com.quasalix.driver.model.BannerEntity
import com.quasalix.driver.ui.account.LoginActivity
import com.quasalix.driver.ui.main.MainActivity
import com.quasalix.driver.ui.main.PromotionClickListener
import com.nostra13.universalimageloader.core.ImageLoader

class WelcomeActivity : BaseActivity() {
    private val delayMillis = 2000  //几秒后进入首页
    /**
     * Starts at 2, one for the delay and one for the data load; for example 2 → 1 → 0, and
     * reaching 0 lets checkCount navigate.
     */
    private var loadingCount = 2  //加载计数
    private var isShow: Boolean = true//是否在前台展示

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //解决home键启动：如果是从Home键点击的，就会走到以下代码 做判断，不再重新走main方法
        if (!intent.flags.and(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT).equals(0)) {
            // A nonzero result of the bitwise and means the flag is set, so the existing task is
            // simply brought back and this splash closes at once.
            finish()
            return
        }

        setContentView(R.layout.activity_welcome) //设置默认启动界面

        gotoActivityForGuest()

        initBottomAdv()

        BaseDataLoader().loadData(Runnable {
            loadingCount--
            checkCount()
        })
    }

    override fun onBackPressed() {
        //返回键关闭所有界面
        finishAllActivity()
    }

    private fun gotoActivityForGuest() {//启动APP
        // Posted once from onCreate; onResume only re-checks, so the data load still has to finish.
        android.os.Handler().postDelayed({//跳转到首页
            loadingCount--
            checkCount()
        }, delayMillis.toLong())
    }

    private fun checkCount() {
        // The isFinishing check skips navigation when finish() has already run, for example after
        // goMain has navigated or the permission was denied.
        if (loadingCount < 1 && !isFinishing && isShow) {
            goMain()
        }
    }

    /**
     * The storage permission is asked for before leaving the splash; the login flag then picks
     * MainActivity or LoginActivity, and a denial finishes the splash without opening anything.
     */
    private fun goMain() {
        //申请读写外部存储权限
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(current,
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                object : PermissionsManager.PermissionsResultAction() {
                    override fun onGranted() {
                        if (HsbApplication.getInstance().isLogin) {
                            startActivity(MainActivity::class.java)
                        } else {
                            startActivity(LoginActivity::class.java)
                        }
                        // Finishing removes the splash from the back stack, so Back on the next
                        // screen does not return here.
                        finish()
                    }

                    override fun onDenied(permission: String) {
                        finish()
                    }
                })
    }

    override fun onPause() {
        super.onPause()
        // While paused, checkCount will not navigate even if the count reaches zero.
        isShow = false
    }

    override fun onResume() {
        super.onResume()
        isShow = true
        checkCount()
    }

    private fun initBottomAdv() {
        val advType = 14//启动界面广告少告位id
        // Asks for ads for a single slot id; the result map is keyed by that same id.
        HsbApplication.getInstance().commonManager.getAdvertisements(intArrayOf(advType), object : ResultCallBack<HashMap<Int, List<BannerEntity>>>() {

            override fun call(msg: String?, result: HashMap<Int, List<BannerEntity>>?) {
                // A non-empty msg means the request failed, so the default splash image stays.
                if (!TextUtils.isEmpty(msg)) return

                if (result!!.containsKey(advType)) {
                    val banners = result[advType]

                    if (banners != null && banners.size > 0) {
                        // Only the first banner of the list is shown.
                        ImageLoader.getInstance().displayImage(banners[0].image, findViewById(R.id.ivSplash) as ImageView)
                        (findViewById(R.id.ivSplash) as ImageView).setOnClickListener(PromotionClickListener(banners[0]))
                        (findViewById(R.id.ivSplash) as ImageView).setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                // Type 1 opens the banner's targetValue in a web view and passes
                                // the current account authorization.
                                if (banners[0].targetType == 1) {
                                    WebViewActivity.ShowView(this@WelcomeActivity, banners[0].targetValue!!, authorization = HsbApplication.getInstance().accountManager.authorization)
                                } else if (banners[0].targetType == 2) {

                                }
                            }

                        })
                    }
                }
            }
        })
    }

}
