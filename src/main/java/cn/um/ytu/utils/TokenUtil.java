/*
 * Makes one request to a URL and takes the session cookie from the response headers.
 */
package cn.um.ytu.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class TokenUtil {
    public static void main(String[] args) {

    }

    /**
     * Opening the input stream sends the request, and then the Set-Cookie value is read.
     * "SESSIONID=abc; Path=/" gives "SESSIONID=abc". Returns null when the URL is malformed, the
     * request fails, or no cookie is set.
     */
    public static String GetToken(String mUrl) {
        URLConnection con = null;
        URL url = null;
        String sessionid = null;
        try {
            url = new URL(mUrl);
            con = url.openConnection();
            InputStream inputStream = con.getInputStream();
            String cookieval = con.getHeaderField("Set-Cookie");
            inputStream.close();
            if (cookieval != null) {
                // 取第一个 ";" 之前的部分，没有 ";" 时取整个值
                int end = cookieval.indexOf(";");
                sessionid = end >= 0 ? cookieval.substring(0, end) : cookieval;
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sessionid;
    }
}
