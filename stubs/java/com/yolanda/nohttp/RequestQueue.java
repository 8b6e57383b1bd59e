package com.yolanda.nohttp;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for NoHttp's request queue (see NoHttp): runs requests on worker threads and answers
 * on the main thread. A canceled request gets no answer, only its finish.
 */
public class RequestQueue {
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler handler = new Handler(Looper.getMainLooper());

    RequestQueue() {
    }

    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(what);
            }
        });
        executor.execute(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                Response<T> response = null;
                Exception exception = null;
                try {
                    response = request.execute();
                } catch (Exception e) {
                    exception = e;
                }
                deliver(what, request, listener, response, exception, System.currentTimeMillis() - start);
            }
        });
    }

    private <T> void deliver(final int what, final Request<T> request, final OnResponseListener<T> listener,
                             final Response<T> response, final Exception exception, final long millis) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!request.isCanceled()) {
                    int code = response == null ? -1 : response.responseCode;
                    if (code >= 200 && code < 300)
                        listener.onSucceed(what, response);
                    else
                        listener.onFailed(what, request.url(), null, exception, code, millis);
                }
                listener.onFinish(what);
            }
        });
    }
}
