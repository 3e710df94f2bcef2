// Stand-in for the Baidu Map SDK (com.baidu.mapapi.SDKInitializer): keeps the application context
// that the map classes use to load their resources.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
