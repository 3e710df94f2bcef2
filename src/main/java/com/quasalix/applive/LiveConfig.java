/*
 * Stores a launcher icon id in a static field and starts two services from the given context. The
 * second service is started only on Lollipop or later.
 */
package com.quasalix.applive;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class LiveConfig {

    public static int ic_launcher;


    public static void startLive(Context context, int ic_launcher) {
        LiveConfig.ic_launcher = ic_launcher;
        context.startService(new Intent(context, KeepLiveService.class));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            context.startService(new Intent(context, MyJobService.class));
        }
    }
}
