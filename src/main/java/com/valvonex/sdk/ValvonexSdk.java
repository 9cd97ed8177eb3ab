/*
 * Keeps the application context and app id in static fields for the whole process. AdEngine reads
 * them to refuse loads before init and to build each request URL.
 */
package com.valvonex.sdk;

import android.content.Context;

import com.valvonex.sdk.util.Vlog;

/**
 * SDK entry point. Ads can be loaded only after a successful {@link #init}.
 */
public class ValvonexSdk {

    private static final String LOG_TAG = "ValvonexSdk";

    private static Context context = null;
    private static int appId = 0;

    /**
     * Remembers the application context and app id for ad requests. The listener is called on the
     * caller's thread before this returns.
     */
    public static void init(Context context, int appId, ValvonexSdkListener listener) {
        Vlog.v(LOG_TAG, "Initializing with app ID " + appId);
        // App ids below 1 are rejected and nothing is stored, so an earlier successful init stays
        // in effect.
        if (context == null || appId < 1) {
            listener.onSdkFailedToInitialize(Reason.INVALID_PARAM);
            return;
        }
        // The application context is stored rather than the caller's, so an activity passed in is
        // not held by this static field.
        ValvonexSdk.context = context.getApplicationContext();
        ValvonexSdk.appId = appId;
        listener.onSdkInitialized();
    }

    public static boolean isInitialized() {
        // The context alone marks success, because both fields are set together only on a
        // successful init.
        return context != null;
    }

    public static int getAppId() {
        return appId;
    }
}
