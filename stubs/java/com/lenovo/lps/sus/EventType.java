package com.lenovo.lps.sus;

/**
 * Stand-in for the SUS update service's event types (see SUS).
 */
public enum EventType {
    SUS_DOWNLOADPROGRESS, SUS_LATESTVERSION
}
