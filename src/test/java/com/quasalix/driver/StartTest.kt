/*
 * Runs a fresh app start in its own directory under the build dir and checks two things: the
 * splash and then the sign-in screen were shown, in that order and no others, and sign-in is left
 * in front.
 */
package com.quasalix.driver

import com.quasalix.driver.ui.WelcomeActivity
import com.quasalix.driver.ui.account.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import start.AppStart
import start.Device
import java.io.File

class StartTest : JobTest() {
    @Test
    fun freshInstallGoesFromTheSplashToSignIn() {
        val shown = AppStart.run(File(System.getProperty("build.dir", "target"), "start-test"), 6000)
        assertEquals(listOf(WelcomeActivity::class.java, LoginActivity::class.java), shown.map { it.javaClass })
        assertEquals(LoginActivity::class.java, Device.front!!.javaClass)

    }
}
