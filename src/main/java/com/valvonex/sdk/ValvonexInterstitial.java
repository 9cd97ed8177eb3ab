/*
 * Loads one full-screen ad through AdEngine and shows it once. A load ends in one of two states: a
 * custom event interstitial kept with its config, or an HTML page in the inherited WebView. showAd
 * checks these in that order and consumes the state, so a second show fails. Dismissal destroys
 * what was shown, and every result reaches the app listener through SdkEventHandler.
 */
package com.valvonex.sdk;

import android.app.Activity;
import android.app.Dialog;

import com.valvonex.sdk.ad.AdEngine;
import com.valvonex.sdk.customevent.CustomEventConfig;
import com.valvonex.sdk.customevent.CustomEventInterstitial;
import com.valvonex.sdk.customevent.CustomEventLoadListener;
import com.valvonex.sdk.customevent.CustomEventShowListener;
import com.valvonex.sdk.util.SdkEventHandler;
import com.valvonex.sdk.util.Vlog;

import java.util.HashMap;
import java.util.Map;

/**
 * A full-screen advertisement. Load it with {@link #loadAd(int)}, then show it with
 * {@link #showAd()}. An HTML ad shows in a full-screen dialog; a custom event interstitial shows
 * through its own network.
 */
public class ValvonexInterstitial extends AdEngine {

    private static final String LOG_TAG = "ValvonexInterstitial";

    /**
     * Set by setAdListener and passed with every event to SdkEventHandler.
     */
    private ValvonexInterstitialListener adListener = null;
    private CustomEventInterstitial customEventInterstitial = null;
    private CustomEventConfig customEventConfig = null;
    /**
     * Non-null once the HTML ad has been shown, which blocks a second show of the same page.
     */
    private Dialog dialog = null;

    public ValvonexInterstitial(Activity activity) {
        super(activity);
    }

    public ValvonexInterstitial setAdListener(ValvonexInterstitialListener listener) {
        adListener = listener;
        return this;
    }

    public void loadAd(int zoneId) {
        Vlog.v(LOG_TAG, "Loading interstitial with zone ID " + zoneId);
        // No extras and no request token, so the request carries only the app and zone ids.
        requestAd(zoneId, new HashMap<String, Object>(), null);
    }

    /**
     * Shows the loaded ad once. With nothing loaded the show fails with INVALID_STATE.
     */
    public void showAd() {
        if (customEventInterstitial != null) {
            // Local copies are kept because the field is cleared right away, which stops a second
            // showAd from showing the same event. The callbacks still need the instance and its
            // used-tracking URLs.
            final CustomEventInterstitial shown = customEventInterstitial;
            final CustomEventConfig config = customEventConfig;
            customEventInterstitial = null;
            shown.showInterstitialAd(new CustomEventShowListener() {
                @Override
                public void onAdShown() {
                    // Used-tracking URLs are requested only once the network reports the ad shown,
                    // not when showAd is called.
                    track(config.getAdUsedTrackingUrlList());
                    SdkEventHandler.adShown(adListener, ValvonexInterstitial.this);
                }

                @Override
                public void onAdFailedToShow(Reason reason) {
                    SdkEventHandler.adFailedToShow(adListener, ValvonexInterstitial.this, reason);
                }

                @Override
                public void onAdDismissed() {
                    SdkEventHandler.adDismissed(adListener, ValvonexInterstitial.this);
                    // The custom event is destroyed only after its dismissal has been reported.
                    shown.destroy();
                }

                @Override
                public void onAdClicked() {
                    SdkEventHandler.adClicked(adListener, ValvonexInterstitial.this);
                }

                @Override
                public void onAdExpanded() {
                }

                @Override
                public void onAdCollapsed() {
                }
            });
        } else if (webView != null && dialog == null) {
            // The WebView created at load time becomes the dialog's whole content.
            dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog.setContentView(webView);
            // Dismissing, by the user or by mraid.close(), reports the dismissal and then destroys
            // the engine. That drops the WebView and discards any later fetch result.
            dialog.setOnDismissListener(d -> {
                SdkEventHandler.adDismissed(adListener, this);
                destroy();
            });
            dialog.show();
            // Shown is reported right after dialog.show(), without waiting for the page.
            SdkEventHandler.adShown(adListener, this);
        } else {
            Vlog.w(LOG_TAG, "Cannot show because no ad is loaded");
            SdkEventHandler.adFailedToShow(adListener, this, Reason.INVALID_STATE);
        }
    }

    @Override
    protected void onHtmlAdLoaded(String html) {
        // createWebView stores the page in webView, which is what showAd later checks for.
        createWebView(html);
        SdkEventHandler.adLoaded(adListener, this);
    }

    @Override
    protected void loadCustomEvent(Object customEvent, CustomEventLoadListener loadListener, String data,
                                   Map<String, Object> localExtras) {
        ((CustomEventInterstitial) customEvent).loadInterstitialAd(context, loadListener, data, localExtras, null);
    }

    @Override
    protected void onCustomEventLoaded(Object customEvent, CustomEventConfig config) {
        // Kept for showAd, which takes it out again.
        customEventInterstitial = (CustomEventInterstitial) customEvent;
        customEventConfig = config;
        SdkEventHandler.adLoaded(adListener, this);
    }

    @Override
    protected void onAdFailed(Reason reason) {
        SdkEventHandler.adFailedToLoad(adListener, this, reason);
    }

    @Override
    protected void onAdClicked() {
        SdkEventHandler.adClicked(adListener, this);
    }

    /**
     * mraid.close() dismisses the ad.
     */
    @Override
    protected void onMraidCommand(String command) {
        // Only a shown HTML ad has a dialog, so a close before showing is ignored; expand is
        // always ignored here.
        if ("close".equals(command) && dialog != null) {
            dialog.dismiss();
        }
    }
}
