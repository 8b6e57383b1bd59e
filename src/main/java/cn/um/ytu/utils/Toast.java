/*
 * Shows long toasts through the application context from ClientApp, so callers need no Context;
 * one overload takes text, the other a string resource ID.
 */
package cn.um.ytu.utils;

import cn.um.ytu.ClientApp;

public class Toast {
    public static void show(CharSequence msg) {
        android.widget.Toast.makeText(ClientApp.getInstance(),msg,android.widget.Toast.LENGTH_LONG).show();
    }
    public static void show(int resId) {
        android.widget.Toast.makeText(ClientApp.getInstance(), resId, android.widget.Toast.LENGTH_LONG).show();
    }
}
