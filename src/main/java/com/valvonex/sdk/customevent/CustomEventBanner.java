/*
 * Contract for a banner from another network: a load reports its outcome to a load listener, a
 * show puts the ad into a container the caller gives and reports display events to a show
 * listener, and destroy ends the ad.
 */
package com.valvonex.sdk.customevent;

import android.content.Context;
import android.view.ViewGroup;

import java.util.Map;

/**
 * A banner from another ad network. Implementations also have the static methods
 * getInstance(String className) and initSdk(Context, List&lt;String&gt;).
 */
public interface CustomEventBanner {
    void loadBannerAd(Context context, CustomEventLoadListener customEventLoadListener, String data,
                      Map<String, Object> localExtras, String localDataString);

    void showBannerAd(ViewGroup adContainer, CustomEventShowListener eventShowListener);

    void destroy();
}
