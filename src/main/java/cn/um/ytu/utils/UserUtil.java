/*
 * Handles login and the stored user record. LoginByNet posts the credentials through the shared
 * CallServer queue, and the caller's listener gets the reply. saveConfig, readConfig and
 * clearUserConfig write, read and reset the same AppConfig keys.
 */
package cn.um.ytu.utils;

import android.content.Context;

import cn.um.ytu.bean.User;
import cn.um.ytu.config.AppConfig;
import cn.um.ytu.nohttp.CallServer;
import cn.um.ytu.nohttp.HttpListener;

import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.Request;
import com.yolanda.nohttp.RequestMethod;

public class UserUtil {


    public static void LoginByNet(Context context,String username,String password,HttpListener<String> httpListener,boolean isLoading) {
        // Credentials are sent as the POST form fields "user" and "pwd".
        Request<String> request = NoHttp.createStringRequest(Constants.URL_LOGIN, RequestMethod.POST);
        request.add("user", username);
        request.add("pwd", password);
        CallServer.getRequestInstance().add(context, 4, request, httpListener, true, isLoading);
    }
    public static void  saveConfig(String username, String password, long usingbytes, long allbytes, String limitdata) {

        AppConfig appConfig = AppConfig.getInstance();
        appConfig.putString(Constants.SP_USERNAME, username);
        appConfig.putString(Constants.SP_PASSWORD, password);
        appConfig.putLong(Constants.SP_USING_BYTES, usingbytes);
        appConfig.putLong(Constants.SP_ALL_BYTES, allbytes);
        appConfig.putString(Constants.SP_LIMITED_DATE, limitdata);
    }

    /**
     * Unlike the other methods this is an instance method. It returns null when either the
     * username or the password is empty, which is always true after clearUserConfig. User receives
     * AllBytes before UsingBytes.
     */
    public User readConfig() {
        AppConfig appConfig = AppConfig.getInstance();
        String username = appConfig.getString("username", "");
        String password = appConfig.getString("password", "");
        if (username.equals("") || password.equals("")) {
            return null;
        }
        long UsingBytes = appConfig.getLong(Constants.SP_USING_BYTES, 0);
        long AllBytes = appConfig.getLong(Constants.SP_ALL_BYTES, 0);
        String LimitedDate = appConfig.getString(Constants.SP_LIMITED_DATE, "");
        return new User(username, password, AllBytes, UsingBytes, LimitedDate);
    }

    public static void clearUserConfig() {
        AppConfig appConfig = AppConfig.getInstance();
        appConfig.putString("username", "");
        appConfig.putString("password", "");
        // Byte counts are set to -1, not 0, though readConfig returns null before reading them
        // while the username is empty.
        appConfig.putLong("UsingBytes", -1);
        appConfig.putLong("AllBytes", -1);
        appConfig.putString("LimitedDate", "");
    }

}
