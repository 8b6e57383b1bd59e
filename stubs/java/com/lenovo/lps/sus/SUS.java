package com.lenovo.lps.sus;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the SUS update service, whose update server this machine can't have: every check
 * finds no newer version and tells the listener, if one is set, on the main thread.
 */
public class SUS {
    private static SUSListener listener;

    public static void setSUSListener(SUSListener susListener) {
        listener = susListener;
    }

    public static void AsyncStartVersionUpdate(Context context) {
        check();
    }

    public static void AsyncStartVersionUpdateByAppKey(Context context, String appKey, int versionCode, Object reserveParam) {
        check();
    }

    private static void check() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onUpdateNotification(EventType.SUS_LATESTVERSION, "LATESTVERSION", null);
            }
        });
    }
}
