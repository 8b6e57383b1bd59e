package com.ta.utdid2.android.utils;

/**
 * Stand-in for the utdid SDK's string helper, which no registry serves.
 */
public class StringUtils {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
