package com.quasalix.applive

import android.content.Intent
import android.service.notification.NotificationListenerService
import com.quasalix.driver.JobTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class LiveNotificationServiceTest : JobTest() {

    @Test
    fun theSystemFindsTheListenerAndItTakesNotifications() {
        val found = app.packageManager.queryIntentServices(Intent(NotificationListenerService.SERVICE_INTERFACE).setPackage(app.packageName), 0)
        assertEquals(listOf(LiveNotificationService::class.java.name), found.map { it.serviceInfo.name })
        val service = Robolectric.buildService(LiveNotificationService::class.java).create().get()
        service.onNotificationPosted(null)
        service.onNotificationRemoved(null)
    }
}
