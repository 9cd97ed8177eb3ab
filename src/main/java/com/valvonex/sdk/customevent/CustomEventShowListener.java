/*
 * Callbacks a custom event fires as its displayed ad is shown, fails to show, is clicked, expands,
 * collapses or is dismissed.
 */
package com.valvonex.sdk.customevent;

import com.valvonex.sdk.Reason;

/**
 * A custom event reports what happens to its shown ad here.
 */
public interface CustomEventShowListener {
    void onAdShown();

    void onAdFailedToShow(Reason reason);

    void onAdDismissed();

    void onAdClicked();

    void onAdExpanded();

    void onAdCollapsed();
}
