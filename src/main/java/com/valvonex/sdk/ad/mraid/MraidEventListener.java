/*
 * Callbacks for the MRAID events of one request, registered with MraidEventManager. Every method
 * has an empty default, so a listener implements only the side it handles and ignores the rest.
 */
package com.valvonex.sdk.ad.mraid;

import android.graphics.Rect;

/**
 * MRAID events of one ad request. From the ad: it dismissed itself, or asks that banner refresh
 * pause or resume. From the app, for the ad page: the ad was dismissed by the app, or its on-screen
 * rectangle changed. Each listener overrides the events it handles.
 */
public interface MraidEventListener {
    default void onAdDismissedByAd() {}

    default void onShouldPauseBannerRefresh() {}

    default void onShouldResumeBannerRefresh() {}

    default void onAdDismissedByApp() {}

    default void onAdViewVisibilityUpdated(Rect visibleRect) {}
}
