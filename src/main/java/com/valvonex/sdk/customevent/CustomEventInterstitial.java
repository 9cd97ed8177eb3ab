/*
 * Contract for an interstitial from another network: a load reports its outcome to a load
 * listener, a later show needs no container and reports display events to a show listener, and
 * destroy releases the ad.
 */
package com.valvonex.sdk.customevent;

import android.content.Context;

import java.util.Map;

/**
 * An interstitial from another ad network. Implementations also have the static methods
 * getInstance(String className) and initSdk(Context, List&lt;String&gt;).
 */
public interface CustomEventInterstitial {
    void loadInterstitialAd(Context context, CustomEventLoadListener customEventLoadListener, String data,
                            Map<String, Object> localExtras, String localDataString);

    void showInterstitialAd(CustomEventShowListener customEventShowListener);

    void destroy();
}
