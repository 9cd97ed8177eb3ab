/*
 * Adapts the ironSource interstitial API to a VALVONEX interstitial. loadAd() parses "zoneid",
 * builds a fresh ValvonexInterstitial under the instance lock and attaches a listener that turns
 * each VALVONEX event into ironSource listener calls. It then starts loading the zone. A single
 * AtomicBoolean records whether a loaded, unshown ad exists: load success sets it, while a new
 * load, a load or show failure, a dismissal or a showAd() call clear it. isAdAvailable() and
 * showAd() both rely on that flag.
 */
package com.ironsource.adapters.custom.valvonex;

import android.app.Activity;
import android.util.Log;

import com.ironsource.mediationsdk.adunit.adapter.BaseInterstitial;
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;
import com.ironsource.mediationsdk.model.NetworkSettings;
import com.valvonex.sdk.Reason;
import com.valvonex.sdk.ValvonexInterstitial;
import com.valvonex.sdk.ValvonexInterstitialListener;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Interstitial adapter backed by a VALVONEX interstitial. Each loadAd() replaces the previous
 * ValvonexInterstitial.
 */
public class VALVONEXCustomInterstitial extends BaseInterstitial<VALVONEXCustomAdapter> {
    
    private static final String LOG_TAG = "VALVONEXCustInterstitial";

    // Private member variables
    private final Object lock = new Object();

    /**
     * Replaced on every successful zone parse; callbacks compare against it to tell the current ad
     * from a replaced one, so it is only assigned under lock.
     */
    private ValvonexInterstitial interstitial = null;
    /**
     * True only between a current load success and the next show, failure, dismissal or loadAd().
     */
    private AtomicBoolean isAdAvailable = new AtomicBoolean(false);

    public VALVONEXCustomInterstitial(NetworkSettings networkSettings) {
        super(networkSettings);
    }

    @Override
    public boolean isAdAvailable(AdData adData) {
        // adData is ignored; the answer comes from the single instance-wide flag.
        return isAdAvailable.get();
    }

    @Override
    public void loadAd(AdData adData, Activity activity, final InterstitialAdListener interstitialAdListener) {
        // adData must be non-null here because its configuration is read without a check.
        Log.v(LOG_TAG, "loadAd() called with data="+adData.getConfiguration().toString());
        // Cleared before parsing, so while this load is pending or after it fails, a previously
        // loaded ad is no longer reported as available.
        isAdAvailable.set(false);

        int zoneId = 0;

        try {
            // On a parse failure no new interstitial is created and the field keeps the old one,
            // but availability is already false, so showAd() will refuse it.
            zoneId = Integer.parseInt(adData.getString("zoneid"));
        } catch (Exception e) {
            Log.w(LOG_TAG, "Exception parsing zoneid from adData="+e);
            interstitialAdListener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, 1002, Reason.INVALID_PARAM.name());

            return;
        }
        
        synchronized (lock) {
            interstitial = new ValvonexInterstitial(activity);
            
            interstitial.setAdListener(new ValvonexInterstitialListener() {
                @Override
                public void onAdLoaded(ValvonexInterstitial valvonexInterstitial) {
                    Log.v(LOG_TAG, "VALVONEX interstitial loaded");
                    // A load that a later loadAd() replaced is ignored.
                    if (valvonexInterstitial != interstitial) {
                        return;
                    }
                    // Exceptions thrown by the ironSource listener are caught here, so they do not
                    // propagate back into the VALVONEX SDK callback.
                    try {
                        isAdAvailable.set(true);
                        interstitialAdListener.onAdLoadSuccess();
                    } catch (Exception e) {
                        Log.w(LOG_TAG, "Exception calling onAdLoaded() on IronSource listener: "+e.getMessage());
                        e.printStackTrace();
                    }
                }
    
                @Override
                public void onAdFailedToLoad(ValvonexInterstitial valvonexInterstitial, Reason reason) {
                    // No current-interstitial check is made here, so a failure from any
                    // interstitial this listener is attached to clears availability and is
                    // reported.
                    Log.v(LOG_TAG, "VALVONEX interstitial failed to load: "+reason);
                    // Only NO_FILL maps to the no-fill type; for example TIMED_OUT yields the
                    // internal type with provider code 1000.
                    AdapterErrorType eventErrorCode = reason == Reason.NO_FILL ? AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL : AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL;
                    // INVALID_PARAM becomes 1002 and every other reason becomes 1000, matching the
                    // codes the parse failure and showAd() use.
                    int providerErrorCode = reason == Reason.INVALID_PARAM ? 1002 : 1000;
        
                    try {
                        isAdAvailable.set(false);
                        interstitialAdListener.onAdLoadFailed(eventErrorCode, providerErrorCode, reason.toString());
                    } catch (Exception e) {
                        Log.w(LOG_TAG, "Exception calling onAdLoadFailed() on IronSource listener: "+e.getMessage());
                        e.printStackTrace();
                    }
                }
    
                @Override
                public void onAdShown(ValvonexInterstitial valvonexInterstitial) {
                    Log.v(LOG_TAG, "VALVONEX interstitial shown");
                    try {
                        // A single VALVONEX shown event is reported as three ironSource events, in
                        // this order.
                        interstitialAdListener.onAdShowSuccess();
                        interstitialAdListener.onAdOpened();
                        interstitialAdListener.onAdVisible();
                    } catch (Exception e) {
                        Log.w(LOG_TAG, "Exception calling onAdShown() on IronSource listener: "+e.getMessage());
                        e.printStackTrace();
                    }
                }
    
                @Override
                public void onAdFailedToShow(ValvonexInterstitial valvonexInterstitial, Reason reason) {
                    Log.v(LOG_TAG, "VALVONEX interstitial failed to show");
                    // Cleared before notifying, so any retry of showAd() fails immediately with
                    // INVALID_STATE until a new load succeeds.
                    isAdAvailable.set(false);
                    
                    // Uses the same reason-to-code mapping as a load failure.
                    int providerErrorCode = reason == Reason.INVALID_PARAM ? 1002 : 1000;
                    
                    try {
                        interstitialAdListener.onAdShowFailed(providerErrorCode, reason.toString());
                    } catch (Exception e) {
                        Log.w(LOG_TAG, "Exception calling onAdFailed() on IronSource listener: "+e.getMessage());
                        e.printStackTrace();
                    }
                }
    
                @Override
                public void onAdClicked(ValvonexInterstitial valvonexInterstitial) {
                    Log.v(LOG_TAG, "VALVONEX interstitial clicked");
                    try {
                        interstitialAdListener.onAdClicked();
                    } catch (Exception e) {
                        Log.w(LOG_TAG, "Exception calling onAdClicked() on IronSource listener: "+e.getMessage());
                        e.printStackTrace();
                    }
                }
    
                @Override
                public void onAdDismissed(ValvonexInterstitial valvonexInterstitial) {
                    Log.v(LOG_TAG, "VALVONEX interstitial dismissed");
                    // A dismissed ad cannot be shown again; a new loadAd() is needed.
                    isAdAvailable.set(false);
        
                    try {
                        interstitialAdListener.onAdClosed();
                    } catch (Exception e) {
                        Log.w(LOG_TAG, "Exception calling onAdDismissed() on IronSource listener: "+e.getMessage());
                        e.printStackTrace();
                    }
                }
            });
            
            // The listener is attached before loading starts, and both steps happen under the
            // lock, so showAd() never sees an interstitial without its listener.
            interstitial.loadAd(zoneId);
        }
    }
    
    @Override
    public void showAd(AdData adData, InterstitialAdListener interstitialAdListener) {
        Log.v(LOG_TAG, "Attempting to show VALVONEX interstitial");
        synchronized (lock) {
            // getAndSet(false) consumes availability, so each load is shown at most once. A second
            // showAd() fails to show.
            if (interstitial != null && isAdAvailable.getAndSet(false)) {
                // The outcome arrives through the listener captured in loadAd(), via onAdShown or
                // onAdFailedToShow; the listener passed to showAd() is used only on the failure
                // branch below.
                interstitial.showAd();
            } else {
                Log.i(LOG_TAG, "Unable to show VALVONEX interstitial because it has not been loaded");
                // Reached when nothing was loaded, the last load failed, or the ad was already
                // shown or dismissed.
                interstitialAdListener.onAdShowFailed(1000, Reason.INVALID_STATE.toString());
            }
        }
    }

}
