/*
 * Callbacks for an interstitial's load result, show result, clicks and dismissal, each passing the
 * interstitial concerned.
 */
package com.valvonex.sdk;

/**
 * Receives interstitial events.
 */
public interface ValvonexInterstitialListener {
    void onAdLoaded(ValvonexInterstitial interstitial);

    void onAdFailedToLoad(ValvonexInterstitial interstitial, Reason reason);

    void onAdShown(ValvonexInterstitial interstitial);

    void onAdFailedToShow(ValvonexInterstitial interstitial, Reason reason);

    void onAdClicked(ValvonexInterstitial interstitial);

    void onAdDismissed(ValvonexInterstitial interstitial);
}
