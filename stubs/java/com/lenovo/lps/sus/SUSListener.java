package com.lenovo.lps.sus;

/**
 * Stand-in for the SUS update service's listener (see SUS).
 */
public interface SUSListener {
    void onUpdateNotification(EventType eventType, String param, Object reserveParam);
}
