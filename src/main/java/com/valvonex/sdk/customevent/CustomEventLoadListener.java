/*
 * A custom event calls exactly one of these to say how its load ended.
 */
package com.valvonex.sdk.customevent;

import com.valvonex.sdk.Reason;

/**
 * A custom event reports the result of its load here.
 */
public interface CustomEventLoadListener {
    void onAdLoaded();

    void onAdFailedToLoad(Reason reason);
}
