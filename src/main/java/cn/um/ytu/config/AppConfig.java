/*
 * Gives process-wide access to one SharedPreferences file named "config" and to the app's private
 * files directory. getInstance builds the single instance lazily from the Application that
 * ClientApp stored, so it must not be called before Application.onCreate has run. The method is
 * synchronized so two threads cannot create two instances. Writes use apply, which updates the
 * in-memory values at once and saves to disk in the background.
 */
package cn.um.ytu.config;

import android.content.Context;
import android.content.SharedPreferences;

import cn.um.ytu.ClientApp;

/**
 * 应用配置：SharedPreferences 中保存的数据（键见 Constants.SP_*）和应用的文件路径
 */
public class AppConfig {
    private static AppConfig appConfig;
    private SharedPreferences sp;
    /**
     * 应用自己的文件目录
     */
    public String APP_PATH_ROOT;
    /**
     * OpenVPN 账号密码文件（pw.txt）的路径
     */
    public String ProUserPwdPath;

    private AppConfig(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        APP_PATH_ROOT = context.getFilesDir().getAbsolutePath();
    }

    public synchronized static AppConfig getInstance() {
        if (appConfig == null) {
            appConfig = new AppConfig(ClientApp.getInstance());
        }
        return appConfig;
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }
}
