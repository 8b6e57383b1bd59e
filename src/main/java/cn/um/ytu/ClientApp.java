/*
 * Application subclass that stores itself in a static field when the process starts, so code
 * without a Context can reach it, and keeps the logged-in user in a static field.
 */
package cn.um.ytu;

import android.app.Application;

import cn.um.ytu.bean.User;

public class ClientApp extends Application {
    private static ClientApp instance;
    /**
     * 当前登录的用户
     */
    public static User user;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static ClientApp getInstance() {
        return instance;
    }
}
