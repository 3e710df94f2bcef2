/*
 * Receives status bar notification callbacks from API 18 on, but both callbacks are empty, so a
 * posted or removed notification changes nothing here.
 */
package com.quasalix.applive;

import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class LiveNotificationService extends NotificationListenerService {

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        //相当于通知开启
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        //相当于通知关闭
    }

}
