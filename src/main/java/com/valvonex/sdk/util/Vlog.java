/*
 * Thin pass-through to android.util.Log at verbose, info and warning levels, with the caller
 * supplying the tag. Nothing is filtered or formatted here.
 */
package com.valvonex.sdk.util;

import android.util.Log;

/**
 * The SDK's log, tagged with the class that writes.
 */
public class Vlog {
    public static void v(String tag, String message) {
        Log.v(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }
}
