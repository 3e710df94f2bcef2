package com.quasalix.driver

import android.location.GpsStatus
import android.location.LocationManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLocationManager

/**
 * The phone's LocationManager for an app that targets SDK 26: it still takes GpsStatus listeners
 * (Robolectric's own shadow refuses them on every API level above R, whatever the target).
 */
@Implements(LocationManager::class)
class GpsStatusShadow : ShadowLocationManager() {
    @Implementation
    override fun addGpsStatusListener(listener: GpsStatus.Listener?): Boolean = true

    @Implementation
    override fun removeGpsStatusListener(listener: GpsStatus.Listener?) {}
}
