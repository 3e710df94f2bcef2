/*
 * Builds the about screen: it inflates the layout, fills in the version text and a beta label, and
 * wires the agreement, call and market rows to their actions. initVersion runs once when the view
 * is created. It asks commonManager for version data, and its callback either marks a newer
 * version and opens the update dialog, or rebinds the update row to query again with that same
 * callback. The bottom dialog is built once and reused, while the agreement dialog is created
 * fresh on every tap.
 */
package com.quasalix.driver.ui.me

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import android.widget.Toast
import com.quasalix.core.ui.BaseFragment
import com.quasalix.core.ui.comm.BottomSelectDialog
import com.quasalix.core.utils.MarketUtils
import com.quasalix.core.utils.PackageUtil
import com.quasalix.core.utils.ResultCallBack
import com.quasalix.core.utils.VersionUpdateUtil
import com.quasalix.driver.AppConfig
import com.quasalix.driver.BuildConfig
import com.quasalix.driver.HsbApplication
import com.quasalix.driver.R
import com.quasalix.driver.model.VersionEntity

@SuppressLint("ValidFragment")
class SettingAboutFrament : BaseFragment() {
    /**
     * Stays null until the first agreement tap, so the two buttons are added to the dialog only
     * once.
     */
    private var bottomDialog: BottomSelectDialog? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated with no parent, so the root's XML layout params are not resolved against a
        // container.
        return inflater!!.inflate(R.layout.me_setting_about, null)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle("关于我们")
        initVersion()
        val versionName = PackageUtil.getAppVersionName(context)
        // A version name shorter than four characters, e.g. "1.0" with length 3, switches
        // tvVersion to the px24 dimension in raw pixels; longer names keep the layout's size.
        if (versionName.length < 4) {
            getView().findViewById<TextView>(R.id.tvVersion).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.px24))
        }
        getView().findViewById<TextView>(R.id.tvVersion).text = "广货宝司机端V" + PackageUtil.getAppVersionName(context)
        // The beta label with the build's releaseTime appears only when the application reports
        // isDebug; otherwise GONE removes it from layout.
        if (HsbApplication.getInstance().isDebug) {
            getView().findViewById<TextView>(R.id.tvBeta).visibility = View.VISIBLE
            getView().findViewById<TextView>(R.id.tvBeta).text = "内部测试 " + BuildConfig.releaseTime
        } else {
            getView().findViewById<TextView>(R.id.tvBeta).visibility = View.GONE
        }
        getView().findViewById<View>(R.id.flAgreement).setOnClickListener {
            showAgreementDialog()
        }
        getView().findViewById<View>(R.id.btnCall).setOnClickListener {
            val phoneNumber = "02000000000"
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber"))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
        getView().findViewById<View>(R.id.flCommentUs).setOnClickListener {
            MarketUtils.launchAppDetail(context, BuildConfig.APPLICATION_ID, "")
        }
    }

    private fun showAgreementDialog() {
        if (bottomDialog == null) {
            bottomDialog = BottomSelectDialog(context)
            bottomDialog!!.addButton("使用条款及服务协议", View.OnClickListener { showAgreement("广货宝司机端使用条款和服务协议", AppConfig.getInstance().userAgreementUrl) })
            bottomDialog!!.addButton("取消", 0xFFFF5555.toInt(), null)
        }
        bottomDialog!!.show()
    }

    //检测new
    private fun initVersion() {
        val callBack = object : ResultCallBack<VersionEntity>() {
            override fun call(msg: String?, result: VersionEntity?) {
                // The reply can come back after the view is destroyed, and returning here keeps
                // getView() from being used on a view that no longer exists.
                if (isViewDestoryed()) return
                // An empty msg marks success; any non-empty msg leaves the update row as it was.
                if (TextUtils.isEmpty(msg)) {
                    val currentVerionCode = PackageUtil.getAppVersionCode(context)
                    // With a server versionCode of 12 and an installed code of 11, the row shows
                    // "有新版本"; an equal or lower code takes the else branch.
                    if (result!!.versionCode > currentVerionCode) {
                        getView().findViewById<TextView>(R.id.tvVersionUpdate).text = "有新版本"
                        getView().findViewById<TextView>(R.id.tvVersionUpdate).setTextColor(0xFFFF5555.toInt())
                        getView().findViewById<View>(R.id.flUpdate).setOnClickListener { VersionUpdateUtil.showUpdateDialog(context, result.link!!, result.changeLog!!) }
                    } else {
                        // Keeps a reference to this callback object so the click handler can send
                        // the next reply through the same logic.
                        val that: ResultCallBack<VersionEntity> = this
                        getView().findViewById<View>(R.id.flUpdate).setOnClickListener {
                            HsbApplication.getInstance().commonManager.getVersion(false, that)
                            // The tag is set only after a manual check starts, so the first
                            // automatic check never shows the toast, but a later manual check that
                            // finds nothing newer does.
                            getView().findViewById<View>(R.id.flUpdate).tag = true
                        }
                        if (getView().findViewById<View>(R.id.flUpdate).tag != null) {
                            Toast.makeText(context, "已是最新版", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        }
        HsbApplication.getInstance().commonManager.getVersion(true, callBack)
    }

    private fun showAgreement(title: String, url: String) {
        // Each call builds a new translucent, title-less dialog, and btnOK dismisses it.
        val dialog = Dialog(context, android.R.style.Theme_Translucent_NoTitleBar)
        dialog.setContentView(R.layout.account_agreement)
        dialog.findViewById<View>(R.id.btnOK).setOnClickListener { dialog.dismiss() }
        val tvTitle = dialog.findViewById<View>(R.id.tvTitle) as TextView
        tvTitle.text = title
        val webView = dialog.findViewById<View>(R.id.webView) as WebView
        webView.loadUrl(url)
        dialog.show()
    }
}
