/*
 * Displays the user agreement page in a WebView while asynchronously looking up the driver's info.
 * Depending on the returned status, the lookup may immediately send the user to AuditActivity or
 * MainActivity and finish this screen. Otherwise the user reads the agreement and taps OK to open
 * SubmitIDCardInfoFragment through CommonActivity. A failed lookup only shows a toast and keeps
 * the agreement visible.
 */
package com.quasalix.driver.ui.submit

import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.widget.Button
import android.widget.Toast
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.utils.ResultCallBack
import com.quasalix.driver.AppConfig
import com.quasalix.driver.HsbApplication
import com.quasalix.driver.R
import com.quasalix.driver.model.DriverEntity
import com.quasalix.driver.ui.main.MainActivity

class SubmitActivity: BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.agreement_fragment)
        init()
        // The lookup starts before the page loads, and its callback may finish this activity. The
        // agreement therefore stays visible only while the lookup is pending or when the status
        // matches neither branch.
        getDriverInfo()

        // 加载网页
        val url = AppConfig.getInstance().userAgreementUrl
        val  webView = findViewById<WebView>(R.id.webView)
        webView.loadUrl(url)
        supportActionBar?.title = "    注册成为广货宝司机"
    }

    private fun init() {
        // The fragment is shown through CommonActivity's static helper rather than this activity's
        // fragment manager. This activity is not finished here.
        findViewById<Button>(R.id.btnOk)!!.setOnClickListener {

            val idCardFragment = SubmitIDCardInfoFragment()
            CommonActivity.showFragment(idCardFragment)

        }
    }

    override fun onResume() {
        super.onResume()
    }

    private fun getDriverInfo() {
        HsbApplication.getInstance().driverInfoManager.getDriverInfo (object: ResultCallBack<DriverEntity>() {
            override fun call(msg: String?, result: DriverEntity?) {
                if (result != null) {
                    // Only statuses 20 and 30 navigate away, and both finish this activity so Back
                    // cannot return to it. Any other status leaves the user on the agreement.
                    when (result.status) {
                        20 -> {
                            val intent = Intent(current, AuditActivity::class.java)
                            current.startActivity(intent)
                            current.finish()
                        }
                        30 -> {
                            val intent = Intent(this@SubmitActivity, MainActivity::class.java)
                            this@SubmitActivity.startActivity(intent)
                            this@SubmitActivity.finish()
                        }
                        else-> {
                        }
                    }
                } else {
                    // A null result is treated as a failure. The callback's message is shown, and
                    // the user stays on the page.
                    Toast.makeText(this@SubmitActivity, msg, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    override fun onBackPressed() {
        super.onBackPressed()
        this.finish()
    }
}
