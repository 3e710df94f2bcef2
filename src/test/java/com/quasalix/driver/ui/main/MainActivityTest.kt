/*
 * Covers the main screen's start-up and its version update offer. The first test checks the
 * battery-exemption request and two started services, and that a granted exemption is not asked
 * for again. It then checks that the drawer opens only through its button and closes on back, and
 * that leaving takes two more presses of back, the second sending the user home without finishing
 * the screen. The second test walks an optional update that is skipped and remembered, then a
 * forced update that downloads a 64 KiB package and hands it to the installer.
 */
package com.quasalix.driver.ui.main

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.PowerManager
import android.provider.Settings
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.view.View
import com.quasalix.applive.KeepLiveService
import com.quasalix.core.ui.CoreConfig
import com.quasalix.core.ui.widget.DownLoadProgressDialog
import com.quasalix.driver.JobTest
import com.quasalix.driver.R
import com.quasalix.driver.ui.order.track.TrackWatchService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import start.Device
import java.io.File

class MainActivityTest : JobTest() {
    @Test
    fun mainScreenStartsItsServicesAsksForBatteryExemptionAndHandlesDrawerAndBack() {
        signIn()
        val main = Device.launch(MainActivity::class.java)
        val shell = shadowOf(app)
        // The battery request is the first started activity. Taking it off the queue here means
        // later peeks see only new starts.
        val battery = shell.nextStartedActivity
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.action)
        assertEquals("package:com.quasalix.driver", battery.dataString)
        val services = shell.allStartedServices.map { it.component!!.className }
        assertTrue(services.toString(), services.containsAll(listOf(TrackWatchService::class.java.name, KeepLiveService::class.java.name)))
        // Marking the package as exempt and then pausing and resuming makes the screen check
        // again. With the exemption granted, nothing is started.
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        Device.controllers.last().pause().resume()
        assertNull(shell.peekNextStartedActivity()) // granted: not asked again

        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        // Locked closed, the drawer cannot be swiped open; only the button below opens it.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START))
        main.findViewById<View>(R.id.btnMe).performClick()
        assertTrue(Device.until { drawer.computeScroll(); drawer.isDrawerOpen(GravityCompat.START) }) // (computeScroll: a frame drawn)
        main.onBackPressed()
        assertTrue(Device.until { drawer.computeScroll(); !drawer.isDrawerOpen(GravityCompat.START) })
        // The first back with the drawer closed only toasts and starts nothing. The second goes to
        // the home screen while the activity stays unfinished.
        main.onBackPressed()
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertNull(shell.peekNextStartedActivity())
        main.onBackPressed()
        assertTrue(shell.nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
        assertFalse(main.isFinishing)
    }

    /**
     * Polls until the latest AlertDialog is showing, then returns it.
     */
    private fun updateDialog(): AlertDialog {
        assertTrue(Device.until { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    @Test
    fun newerVersionOffersUpdateSkipIsRememberedAndAForcedUpdateDownloadsAndInstalls() {
        signIn()
        server.publishVersion(18, false)
        Device.launch(MainActivity::class.java)
        var dialog = updateDialog()
        assertTrue(shadowOf(dialog).message.toString().contains("1.13.1：优化接单流程"))
        assertEquals("暂不更新", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).text.toString())
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        Device.step()
        // Skipping stores version 18 as skipped. The dialog record is reset so that the null below
        // proves no new dialog came up after the relaunch.
        assertEquals(18, app.settingManager.skipVersionCode)
        ShadowAlertDialog.reset()
        Device.launch(MainActivity::class.java)
        Device.step(1000)
        assertNull(ShadowAlertDialog.getLatestAlertDialog()) // skipped version: not offered again

        server.publishVersion(19, true) // forced: update or quit, no skipping
        Device.launch(MainActivity::class.java)
        dialog = updateDialog()
        // For a forced update, the neutral button reads exit instead of not now.
        assertEquals("退出", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).text.toString())
        val apk = File(CoreConfig.instance.cachePath, "driver-19.apk")
        // Registering archive info for the apk path lets the package manager parse the file once
        // the download lands there.
        shadowOf(app.packageManager).setPackageArchiveInfo(apk.path, PackageInfo()) // the installer can read it
        // Clearing the record of outside intents ensures the VIEW intent found below comes from
        // this download.
        Device.outside.clear()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Device.step()
        assertTrue(Device.until { Device.outside.any { it.action == Intent.ACTION_VIEW } })
        val install = Device.outside.first { it.action == Intent.ACTION_VIEW }
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("com.quasalix.driver.fileprovider", install.data!!.authority)
        // 64 * 1024 = 65536 bytes must be on disk, so the whole download was written to the cache
        // path.
        assertEquals(64 * 1024L, apk.length())
        // After the download, the progress dialog must show 100% and still offer exit.
        val progress = ShadowDialog.getShownDialogs().last { it is DownLoadProgressDialog }
        val texts = Device.texts(progress.window!!.decorView)
        assertTrue(texts.toString(), texts.containsAll(listOf("100%", "退出")))
    }
}
