/*
 * Stand-in for Baidu Mobile Statistics (com.baidu.mobstat.StatService), the analytics SDK that
 * counts page views. Only the calls the app makes; they report nowhere and do nothing.
 */
package com.baidu.mobstat;

import android.app.Activity;
import android.support.v4.app.Fragment;

public class StatService {

    public static void setDebugOn(boolean debugOn) {
    }

    public static void setAppKey(String appKey) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Fragment fragment) {
    }

    public static void onPause(Fragment fragment) {
    }
}
