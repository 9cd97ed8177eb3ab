/*
 * Static relays from SDK events to the app's banner or interstitial listener, skipping the call
 * when the app set no listener. Overloads are picked by listener type: banner relays pass the
 * ValvonexBanner and interstitial relays pass the ValvonexInterstitial. This lets one app listener
 * tell which ad raised an event.
 */
package com.valvonex.sdk.util;

import com.valvonex.sdk.Reason;
import com.valvonex.sdk.ValvonexBanner;
import com.valvonex.sdk.ValvonexBannerListener;
import com.valvonex.sdk.ValvonexInterstitial;
import com.valvonex.sdk.ValvonexInterstitialListener;

/**
 * Forwards each event to the app's listener when there is one.
 */
public class SdkEventHandler {

    /**
     * Banner relays cover load success, load failure with its Reason, click, expand and collapse,
     * and video start and end; each passes the banner through unchanged.
     */
    public static void adLoaded(ValvonexBannerListener listener, ValvonexBanner banner) {
        if (listener != null) listener.onAdLoaded(banner);
    }

    /**
     * The reason is passed on unchecked, so a null reason reaches the listener as null.
     */
    public static void adFailed(ValvonexBannerListener listener, ValvonexBanner banner, Reason reason) {
        if (listener != null) listener.onAdFailed(banner, reason);
    }

    public static void adClicked(ValvonexBannerListener listener, ValvonexBanner banner) {
        if (listener != null) listener.onAdClicked(banner);
    }

    public static void adExpanded(ValvonexBannerListener listener, ValvonexBanner banner) {
        if (listener != null) listener.onAdExpanded(banner);
    }

    public static void adCollapsed(ValvonexBannerListener listener, ValvonexBanner banner) {
        if (listener != null) listener.onAdCollapsed(banner);
    }

    public static void adVideoStarted(ValvonexBannerListener listener, ValvonexBanner banner) {
        if (listener != null) listener.onAdVideoStarted(banner);
    }

    public static void adVideoCompleted(ValvonexBannerListener listener, ValvonexBanner banner) {
        if (listener != null) listener.onAdVideoCompleted(banner);
    }

    /**
     * Interstitial relays split failures into load and show, and add shown and dismissed where
     * banners have expand and collapse.
     */
    public static void adLoaded(ValvonexInterstitialListener listener, ValvonexInterstitial interstitial) {
        if (listener != null) listener.onAdLoaded(interstitial);
    }

    public static void adFailedToLoad(ValvonexInterstitialListener listener, ValvonexInterstitial interstitial, Reason reason) {
        if (listener != null) listener.onAdFailedToLoad(interstitial, reason);
    }

    public static void adShown(ValvonexInterstitialListener listener, ValvonexInterstitial interstitial) {
        if (listener != null) listener.onAdShown(interstitial);
    }

    /**
     * A show failure comes here and not through adFailedToLoad, so the app can tell a show made
     * with nothing ready apart from a failed request.
     */
    public static void adFailedToShow(ValvonexInterstitialListener listener, ValvonexInterstitial interstitial, Reason reason) {
        if (listener != null) listener.onAdFailedToShow(interstitial, reason);
    }

    public static void adClicked(ValvonexInterstitialListener listener, ValvonexInterstitial interstitial) {
        if (listener != null) listener.onAdClicked(interstitial);
    }

    public static void adDismissed(ValvonexInterstitialListener listener, ValvonexInterstitial interstitial) {
        if (listener != null) listener.onAdDismissed(interstitial);
    }
}
