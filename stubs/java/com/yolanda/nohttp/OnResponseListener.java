package com.yolanda.nohttp;

/**
 * Stand-in for NoHttp's response callbacks (see NoHttp), all called on the main thread: start, then
 * success (HTTP 2xx) or failure, then finish.
 */
public interface OnResponseListener<T> {

    void onStart(int what);

    void onSucceed(int what, Response<T> response);

    void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis);

    void onFinish(int what);
}
