package com.quasalix.driver

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import start.Device
import java.net.HttpURLConnection
import java.net.URL

class HsbApplicationTest : JobTest() {
    @Test
    fun signOutEndsTheSessionOnTheServer() {
        signIn()
        val token = app.accountManager.authorization
        assertTrue(Device.until { status(token) == 200 })
        app.signOut()
        assertFalse(app.isLogin)
        assertTrue(Device.until { status(token) == 401 })
    }

    private fun status(token: String): Int {
        val connection = URL("http://localhost:${Device.PORT}/index/driver").openConnection() as HttpURLConnection
        connection.setRequestProperty("Authorization", token)
        return connection.responseCode.also { connection.disconnect() }
    }
}
