package com.quasalix.driver

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.quasalix.core.utils.CallBack
import com.quasalix.core.utils.HttpManager
import com.quasalix.core.utils.ResultCallBack
import com.quasalix.driver.model.SmsCodeEntity
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.Device
import stubserver.StubServer

/**
 * Base of the job tests: the app under Robolectric against the stand-in server in its seed state,
 * with the permissions that a user grants and a location fix at the app's default spot.
 */
@RunWith(RobolectricTestRunner::class)
abstract class JobTest {
    lateinit var server: StubServer
    val app: HsbApplication get() = HsbApplication.instance

    @Before
    fun device() {
        server = Device.serverUp()
        server.reset()
        HttpManager.mAsyncHttpClient = null // a fresh client, as in a new app process: no connection of the last test's is reused
        Device.controllers.clear()
        val context = RuntimeEnvironment.getApplication()
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE)
        val location = Location(LocationManager.GPS_PROVIDER)
        location.latitude = 23.120
        location.longitude = 113.280
        location.accuracy = 5f
        location.time = System.currentTimeMillis()
        shadowOf(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(location)
    }

    @After
    fun close() {
        Device.controllers.reversed().forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
    }

    /** Signs [mobile] in through the app's own managers, with the code that the server sent by SMS. */
    fun signIn(mobile: String = "13800138000") {
        var sent = false
        app.commonManager.sendSmsCode(7, mobile, object : ResultCallBack<SmsCodeEntity>() {
            override fun call(msg: String?, result: SmsCodeEntity?) { sent = true }
        })
        Device.until { sent }
        var done = false
        var error: String? = "no reply"
        app.accountManager.login(mobile, server.smsCode(7, mobile), 113.28, 23.12, object : CallBack {
            override fun call(msg: String?) { error = msg; done = true }
        })
        Device.until { done }
        assertNull(error)
    }
}
