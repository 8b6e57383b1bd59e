package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the feedback SDK, whose feedback service this machine can't have: it keeps what it
 * is given in its public fields and logs the open.
 */
public class FeedbackAPI {
    private static final String TAG = "FeedbackAPI";
    public static Map<String, String> mFeedbackCustomInfoMap = new HashMap<String, String>();
    public static Map<String, String> mUICustomInfo;
    public static String mCustomContact;
    public static boolean mHideContactView;
    public static JSONObject mAppExtInfo;
    public static String mAppKey;

    public static void setUICustomInfo(Map<String, String> uiCustomInfo) {
        mUICustomInfo = uiCustomInfo;
    }

    public static void setCustomContact(String contact, boolean hideContactView) {
        mCustomContact = contact;
        mHideContactView = hideContactView;
    }

    public static void setAppExtInfo(JSONObject appExtInfo) {
        mAppExtInfo = appExtInfo;
    }

    public static void initAnnoy(Application application, String appKey) {
        mAppKey = appKey;
    }

    public static void openFeedbackActivity(Context context) {
        // Only logs, where the feedback SDK opens its feedback screen.
        Log.i(TAG, "open feedback, contact: " + mCustomContact + ", ext: " + mAppExtInfo);
    }
}
