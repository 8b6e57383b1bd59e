package cn.um.ytu.nohttp;

import com.yolanda.nohttp.Response;

/**
 * Result callback for requests queued through CallServer. what carries the id given when queuing,
 * such as 1000 for the password change, so one listener can tell requests apart.
 */
public interface HttpListener<T> {

    /**
     * Callback when the request succeeds.
     *
     * @param what     The data distinguished when what the request is initiated.
     * @param response Response result.
     */
    void onSucceed(int what, Response<T> response);

    /**
     * Callback when an error occurs.
     *
     * @param what         The data distinguished when what the request is initiated.
     * @param url          The request path.
     * @param tag          The object which is your bind.
     * @param exception    Error the reason.
     * @param responseCode Response information. Error 404 or 500 and so on.
     * @param networkMillis Request and response time spent in milliseconds.
     */
    void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis);
}
