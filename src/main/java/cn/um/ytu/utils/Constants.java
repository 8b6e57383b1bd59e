/*
 * Central constants for the app: server endpoint URLs, Handler message codes, speed-test settings,
 * and keys for values saved in AppConfig. The base address is read from the system property
 * ytu.server, or the built-in default if that property is unset, and every URL below is built from
 * it once, when the class loads. UserUtil uses the SP_ keys, and SpeedNetUtil uses the ping
 * address.
 */
package cn.um.ytu.utils;

public class Constants {
    /**
     * 服务器地址
     */
    public static final String SERVER = System.getProperty("ytu.server", "http://vpn-api.example/API/");

    /**
     * 相关连接
     */
    public static final String URL_GET_ALL_OVPN = SERVER + "GetAllOvpns/";
    /**
     * A format template: callers fill %s with the profile ID through String.format before sending
     * the request.
     */
    public static final String URL_GET_ONE_OVPN = SERVER + "GetOneOvpn/?ID=%s";
    public static final String URL_SERVER_LIST = SERVER + "GetServerList/";
    public static final String URL_LOGIN = SERVER + "Login/";
    public static final String URL_GET_NOTICE = SERVER + "GetNotice/";
    /**
     * These endpoints sit outside the API path, so the "/API/" segment is dropped: a base of
     * host/API/ becomes host/. If the base has no "/API/", it stays unchanged.
     */
    public static final String URL_CHANGE_PASSWORD = SERVER.replace("/API/", "/") + "User/ChangePasswd/";
    public static final String URL_REGISTER_USER = SERVER.replace("/API/", "/") + "register/";
    public static final String URL_RANK = SERVER + "UserUsingRank/";


    /**
     * 获取所有的ovpn文件的what
     */
    public static final int WHAT_GET_ALL_VPNS = 1;
    /**
     * The codes 1–6 below are all different, so one Handler can tell the result of each request or
     * test apart.
     */
    public static final int WHAT_GET_VPNS_PRO = 2;
    public static final int WHAT_GET_NOTICE = 3;
    public static final int WHAT_GET_SERVER_LINE = 4;


    /**
     * 测试速度
     */
    public static final String SPEED_PING_IP = System.getProperty("ytu.ping.ip", "180.97.33.108");
    public static final int SPEED_PING_WHAT = 5;

    public static final int SPEED_DOWN_WHAT = 6;

    /**
     * sp 保存的结构
     */
    public static final String SP_USERNAME = "username";
    public static final String SP_PASSWORD = "password";
    public static final String SP_NOTICE = "notice";
    public static final String SP_NOTICE_ID = "noticeId";

    /**
     * The same strings appear as literals in UserUtil.clearUserConfig, so renaming one of these
     * means changing both places.
     */
    public static final String SP_USING_BYTES = "UsingBytes";
    public static final String SP_ALL_BYTES = "AllBytes";
    public static final String SP_LIMITED_DATE = "LimitedDate";


    public static final String PUSH_EXIT = "app_exit";
    public static final String PUSH_SHOW_NOTE = "show_note";
}
