/*
 * Checks that the splash activity asks for both storage permissions and goes on to sign-in only
 * when every one it asked for has come back granted. The shadow application denies the permissions
 * first, so the splash has to request them. The helper ask waits for the shadow's last request and
 * returns it. The test drives onRequestPermissionsResult by hand: first with one denial, then with
 * the two grants sent in separate calls.
 */
package com.quasalix.core.android

import android.Manifest
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import com.quasalix.driver.JobTest
import com.quasalix.driver.ui.WelcomeActivity
import com.quasalix.driver.ui.account.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.Device

class PermissionsManagerTest : JobTest() {
    private val storage = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    @Test
    fun theSplashGoesOnOnlyWhenEveryAskedPermissionIsGranted() {
        // Denied up front, so the splash must request them rather than go straight on.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(*storage)
        // A refusal of one of the two closes the splash and opens nothing.
        var splash = Device.launch(WelcomeActivity::class.java)
        var asked = ask(splash)
        assertEquals(storage.toList(), asked.requestedPermissions.toList())
        // One grant and one denial in the same answer are enough to close the splash.
        splash.onRequestPermissionsResult(asked.requestCode, storage, intArrayOf(PERMISSION_GRANTED, PERMISSION_DENIED))
        assertTrue(splash.isFinishing)
        Device.step()
        assertFalse(Device.controllers.any { it.get() is LoginActivity })
        // Answered one at a time: it waits for the second grant, then goes on to sign-in.
        splash = Device.launch(WelcomeActivity::class.java)
        asked = ask(splash)
        // This answer covers only the first permission, so the splash must keep waiting and stay
        // open.
        splash.onRequestPermissionsResult(asked.requestCode, arrayOf(storage[0]), intArrayOf(PERMISSION_GRANTED))
        Device.step()
        assertFalse(splash.isFinishing)
        splash.onRequestPermissionsResult(asked.requestCode, arrayOf(storage[1]), intArrayOf(PERMISSION_GRANTED))
        assertTrue(Device.until { Device.front is LoginActivity })
        assertTrue(splash.isFinishing)
    }

    private fun ask(splash: WelcomeActivity) = shadowOf(splash).let { shadow ->
        assertTrue(Device.until { shadow.lastRequestedPermission != null })
        shadow.lastRequestedPermission
    }
}
