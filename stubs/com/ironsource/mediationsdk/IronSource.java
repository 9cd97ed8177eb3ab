/*
 * Stand-in for the ironSource mediation SDK 7.x (not served in the 7.x API by any registry): only
 * the members that this project calls, enough to let its code run. Not the real SDK.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

/**
 * Init completes at once; interstitial and banner loads always fill and report through the set
 * listeners. An interstitial is a plain dialog whose dismissal reports it closed.
 */
public class IronSource {
    private static Activity activity = null;
    private static String userId = null;
    private static InterstitialListener interstitialListener = null;
    private static boolean interstitialReady = false;

    public static String getAdvertiserId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void init(Activity currentActivity, String appKey, InitializationListener listener) {
        activity = currentActivity;
        // Calls the listener at once, inside init and on the calling thread; ironSource completes
        // init later, asynchronously.
        listener.onInitializationComplete();
    }

    public static void onResume(Activity currentActivity) {
        activity = currentActivity;
    }

    public static void onPause(Activity pausedActivity) {
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void loadInterstitial() {
        interstitialReady = true;
        // Always fills and reports ready before loadInterstitial returns; ironSource loads
        // asynchronously and can report a load failure instead.
        interstitialListener.onInterstitialAdReady();
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void showInterstitial() {
        showInterstitial("DefaultInterstitial");
    }

    public static void showInterstitial(String placement) {
        if (!interstitialReady) {
            interstitialListener.onInterstitialAdShowFailed(new IronSourceError(509, "No ads to show"));
            return;
        }
        interstitialReady = false;
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView text = new TextView(activity);
        text.setText("ironSource interstitial (" + placement + ")");
        dialog.setContentView(text);
        dialog.setOnDismissListener(d -> interstitialListener.onInterstitialAdClosed());
        dialog.show();
        interstitialListener.onInterstitialAdOpened();
        interstitialListener.onInterstitialAdShowSucceeded();
    }

    public static IronSourceBannerLayout createBanner(Activity bannerActivity, ISBannerSize size) {
        return new IronSourceBannerLayout(bannerActivity, size);
    }

    public static void loadBanner(IronSourceBannerLayout banner) {
        // Always reports loaded synchronously; ironSource loads asynchronously and may call
        // onBannerAdLoadFailed.
        banner.bannerListener.onBannerAdLoaded();
    }

    public static void loadBanner(IronSourceBannerLayout banner, String placement) {
        loadBanner(banner);
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        if (banner.getParent() instanceof ViewGroup) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
    }
}
