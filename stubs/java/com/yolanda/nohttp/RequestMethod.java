package com.yolanda.nohttp;

/**
 * Stand-in for NoHttp's request methods (see NoHttp).
 */
public enum RequestMethod {
    GET, POST
}
