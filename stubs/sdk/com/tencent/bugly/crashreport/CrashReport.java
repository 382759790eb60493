/*
 * Stand-in for Tencent Bugly's crash reporting SDK, which can't be had here.
 * Only the member that the app calls; crashes are not reported anywhere.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        Log.i("CrashReport", "crash reporting stand-in, app " + appId);
    }
}
