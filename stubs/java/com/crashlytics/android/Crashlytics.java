// Stand-in for Crashlytics (not served by any registry): a Fabric kit whose log goes to logcat.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    public static void log(String msg) {
        Log.i("Crashlytics", msg);
    }
}
