package com.yolanda.nohttp;

/**
 * Stand-in for NoHttp's response (see NoHttp): the parsed body of a request.
 */
public class Response<T> {
    private final T result;
    final int responseCode;

    Response(T result, int responseCode) {
        this.result = result;
        this.responseCode = responseCode;
    }

    public T get() {
        return result;
    }
}
