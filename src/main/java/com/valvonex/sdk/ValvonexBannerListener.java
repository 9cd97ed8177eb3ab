/*
 * Callbacks through which a banner reports its load result, clicks, expand and collapse, and video
 * progress, each passing the banner concerned.
 */
package com.valvonex.sdk;

/**
 * Receives banner events.
 */
public interface ValvonexBannerListener {
    void onAdLoaded(ValvonexBanner adView);

    void onAdFailed(ValvonexBanner adView, Reason reason);

    void onAdClicked(ValvonexBanner adView);

    void onAdExpanded(ValvonexBanner adView);

    void onAdCollapsed(ValvonexBanner adView);

    void onAdVideoStarted(ValvonexBanner adView);

    void onAdVideoCompleted(ValvonexBanner adView);
}
