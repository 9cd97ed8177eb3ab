/*
 * Test double for both public listener interfaces: each callback appends one word, and failures
 * append the Reason after a colon. Tests can then assert whole event sequences with list equality.
 */
package com.valvonex.sdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Records each banner and interstitial event as a word, with the reason after a colon.
 */
public class RecordingListener implements ValvonexBannerListener, ValvonexInterstitialListener {
    /**
     * Thread-safe list, because loads finish off the test thread while tests poll its size.
     */
    public final List<String> events = new CopyOnWriteArrayList<>();

    @Override
    public void onAdLoaded(ValvonexBanner adView) {
        events.add("loaded");
    }

    @Override
    public void onAdFailed(ValvonexBanner adView, Reason reason) {
        // The Reason is concatenated, so NO_FILL gives "failed:NO_FILL" and a null reason gives
        // "failed:null".
        events.add("failed:" + reason);
    }

    @Override
    public void onAdClicked(ValvonexBanner adView) {
        events.add("clicked");
    }

    @Override
    public void onAdExpanded(ValvonexBanner adView) {
        events.add("expanded");
    }

    @Override
    public void onAdCollapsed(ValvonexBanner adView) {
        events.add("collapsed");
    }

    @Override
    public void onAdVideoStarted(ValvonexBanner adView) {
        events.add("videoStarted");
    }

    @Override
    public void onAdVideoCompleted(ValvonexBanner adView) {
        events.add("videoCompleted");
    }

    /**
     * Banner and interstitial callbacks share the words loaded, failed and clicked, so one list
     * cannot tell the two ad types apart.
     */
    @Override
    public void onAdLoaded(ValvonexInterstitial interstitial) {
        events.add("loaded");
    }

    @Override
    public void onAdFailedToLoad(ValvonexInterstitial interstitial, Reason reason) {
        events.add("failed:" + reason);
    }

    @Override
    public void onAdShown(ValvonexInterstitial interstitial) {
        events.add("shown");
    }

    @Override
    public void onAdFailedToShow(ValvonexInterstitial interstitial, Reason reason) {
        events.add("failedToShow:" + reason);
    }

    @Override
    public void onAdClicked(ValvonexInterstitial interstitial) {
        events.add("clicked");
    }

    @Override
    public void onAdDismissed(ValvonexInterstitial interstitial) {
        events.add("dismissed");
    }
}
