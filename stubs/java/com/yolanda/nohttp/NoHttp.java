package com.yolanda.nohttp;

/**
 * Stand-in for the NoHttp client library, which no registry serves: string requests over
 * java.net.HttpURLConnection and a queue that answers on the main thread.
 */
public class NoHttp {

    public static Request<String> createStringRequest(String url) {
        return createStringRequest(url, RequestMethod.GET);
    }

    public static Request<String> createStringRequest(String url, RequestMethod method) {
        return new Request<String>(url, method) {
            @Override
            String parse(byte[] body) throws java.io.IOException {
                // Always UTF-8 here; NoHttp takes the charset from Content-Type.
                return new String(body, "UTF-8");
            }
        };
    }

    public static RequestQueue newRequestQueue() {
        return new RequestQueue();
    }
}
