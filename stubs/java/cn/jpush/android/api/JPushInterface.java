package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the JPush push SDK, whose push server this machine can't have. A custom message
 * reaches the app as a broadcast with ACTION_MESSAGE_RECEIVED and the text in EXTRA_MESSAGE.
 */
public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    private static final String TAG = "JPushInterface";

    public static void init(Context context) {
        // Only logs, where the JPush SDK's init starts its push service.
        Log.v(TAG, "init");
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    /**
     * There is no server to register with: the alias is taken as set, answered on the main thread.
     */
    public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, null);
            }
        });
    }
}
