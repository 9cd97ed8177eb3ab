/*
 * Static relays from a custom event's display events to its show listener. Callers can fire events
 * without first checking whether a listener was given.
 */
package com.valvonex.sdk.util;

import com.valvonex.sdk.Reason;
import com.valvonex.sdk.customevent.CustomEventShowListener;

/**
 * Forwards each custom event show event to its listener when there is one.
 */
public class CustomEventHandler {

    /**
     * Each relay calls the matching listener method once, or does nothing when the listener is
     * null; any reason argument passes through unchanged.
     */
    public static void onAdShown(CustomEventShowListener listener) {
        if (listener != null) listener.onAdShown();
    }

    public static void onAdFailedToShow(CustomEventShowListener listener, Reason reason) {
        if (listener != null) listener.onAdFailedToShow(reason);
    }

    public static void onAdClicked(CustomEventShowListener listener) {
        if (listener != null) listener.onAdClicked();
    }

    public static void onAdExpanded(CustomEventShowListener listener) {
        if (listener != null) listener.onAdExpanded();
    }

    public static void onAdCollapsed(CustomEventShowListener listener) {
        if (listener != null) listener.onAdCollapsed();
    }
}
