/*
 * Runs the main screen. On creation it hides the action bar, wires the drawer, checks for a newer
 * app version, starts TrackWatchService and calls LiveConfig.startLive. Each resume asks for
 * exemption from battery optimization and, for logged-in users, fetches a poster to show in a
 * dialog. The showPostDialog flag allows only one poster dialog at a time across resumes: it is
 * set before the dialog shows and cleared when it is dismissed. Back presses close an open drawer
 * first, then need a second press within 2000 ms before the app goes to the home screen.
 */
package com.quasalix.driver.ui.main

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.text.TextUtils
import android.view.Gravity
import android.widget.ImageButton
import android.widget.Toast
import com.quasalix.applive.LiveConfig
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.utils.PackageUtil
import com.quasalix.core.utils.ResultCallBack
import com.quasalix.core.utils.VersionUpdateUtil
import com.quasalix.driver.HsbApplication
import com.quasalix.driver.R
import com.quasalix.driver.model.PosterEntity
import com.quasalix.driver.model.VersionEntity
import com.quasalix.driver.ui.order.track.TrackWatchService
import com.torravex.ui.common.PosterDialog

class MainActivity : BaseActivity() {
    /**
     * Time of the last back press that showed the exit hint. Zero at start, so the first press
     * always shows the hint.
     */
    private var mkeyTime: Long = 0
    private var powerManager: PowerManager? = null
    internal var showPostDialog = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setGestureFinishEnable(false)
        setContentView(R.layout.main_activity)
        val supportActionBar = getSupportActionBar()
        if (supportActionBar != null) {
            supportActionBar.hide()
        }
        findViewById<ImageButton>(R.id.btnMe).setOnClickListener { findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.LEFT) }

        // Locked closed, so swipes never open the drawer; the btnMe click handler opens it in
        // code.
        findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        // onResume dereferences this with !!, so it must be set here before the first resume.
        powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        initVersion()
        startService(Intent(this, TrackWatchService::class.java))
        LiveConfig.startLive(this, R.mipmap.ic_launcher)
    }


    override fun onResume() {
        super.onResume()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val packageName = packageName
            // This check runs on every resume, so the system prompt comes back each time the
            // screen returns until the user grants the exemption.
            val isIgnoring = powerManager!!.isIgnoringBatteryOptimizations(packageName)
            if (!isIgnoring) {
                val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                intent.data = Uri.parse("package:$packageName")
                // A failure to open the settings screen is caught and printed, so the rest of
                // onResume still runs.
                try {
                    startActivity(intent)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

            }
        }

        // The flag is checked before the request so no call is made while a poster is showing. It
        // is checked again in the callback because an earlier request may have opened a dialog in
        // the meantime.
        if (HsbApplication.instance.isLogin() && !showPostDialog) {
            HsbApplication.instance.commonManager.getPoster(object : ResultCallBack<PosterEntity>() {
                override fun call(msg: String?, result: PosterEntity?) {
                    if (isDestroyed) return
                    if (TextUtils.isEmpty(msg)) {
                        if (result != null) {
                            if (!showPostDialog) {
                                showPostDialog = true
                                val posterDialog = PosterDialog(current, result)
                                posterDialog.setOnDismissListener { showPostDialog = false }
                                posterDialog.show()
                            }
                        }
                    }
                }
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onBackPressed() {
        if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        } else {
            // Example: a press at t=10000 shows the hint and stores 10000. A press at t=11500
            // (1500 ≤ 2000) goes on to exit. A press at t=12500 counts as a new first press.
            if (System.currentTimeMillis() - this.mkeyTime > 2000) {
                this.mkeyTime = System.currentTimeMillis()
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show()
                return
            }

            // The activity is sent to the back and the launcher is brought up; the activity is not
            // finished.
            moveTaskToBack(false)
            val home = Intent(Intent.ACTION_MAIN)
            home.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            home.addCategory(Intent.CATEGORY_HOME)
            startActivity(home)
        }
    }

    /**
     * A dialog is shown only when the server's versionCode is above the installed one and either
     * the update is forced or the user has not skipped that exact code. The Runnable stores the
     * skipped code. Example: installed 5, server 7 and skipped 7 gives no dialog; server 8 shows
     * the dialog again.
     */
    private fun initVersion() {
        HsbApplication.instance.commonManager.getVersion(false, object : ResultCallBack<VersionEntity>() {
            override fun call(msg: String?, versionEntity: VersionEntity?) {
                if (isDestroyed) return
                if (TextUtils.isEmpty(msg)) {
                    val appVersionCode = PackageUtil.getAppVersionCode(current)
                    if (versionEntity != null && versionEntity.versionCode > appVersionCode) {
                        if (versionEntity.forceUpdate || HsbApplication.instance.settingManager.skipVersionCode != versionEntity.versionCode) {
                            VersionUpdateUtil.showUpdateDialog(this@MainActivity, versionEntity.link!!, versionEntity.changeLog!!, versionEntity.forceUpdate, Runnable { HsbApplication.instance.settingManager.setSkipVersionCode(versionEntity.versionCode) })
                        }
                    }
                }
            }
        })
    }
}
