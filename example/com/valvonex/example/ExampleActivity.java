/*
 * Drives the SDK from both sides in one activity. It initializes the SDK through the mediation
 * adapter with app id 1. It then loads an interstitial for zone 2 and shows it as soon as the load
 * succeeds. Finally it adds banners for zones 1 and 3 to a vertical layout. Every listener is a
 * logging proxy, so the only output is one log line per callback.
 */
package com.valvonex.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import com.ironsource.adapters.custom.valvonex.VALVONEXCustomAdapter;
import com.ironsource.adapters.custom.valvonex.VALVONEXCustomInterstitial;
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.model.NetworkSettings;
import com.valvonex.sdk.ValvonexBanner;
import com.valvonex.sdk.ValvonexBannerListener;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;

/**
 * Example host: does ironSource's part (init the SDK through the adapter, then load and show an
 * interstitial) and the app's part (an HTML banner and an ironSource-mediated banner), logging
 * each callback.
 */
public class ExampleActivity extends Activity {
    private static final String TAG = "ExampleActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        setContentView(layout);

        // Runs before the loads below, since ad loads fail with INVALID_STATE until the SDK has
        // been initialized.
        new VALVONEXCustomAdapter().init(adData("appid", "1"), this, logging(NetworkInitializationListener.class, "init"));

        final VALVONEXCustomInterstitial interstitial = new VALVONEXCustomInterstitial(new NetworkSettings());
        final InterstitialAdListener interstitialListener = logging(InterstitialAdListener.class, "interstitial");
        // Wraps the logging listener so that each callback is logged first. A successful load then
        // calls showAd at once with the same zone data; every other callback is only logged.
        interstitial.loadAd(adData("zoneid", "2"), this, (InterstitialAdListener) Proxy.newProxyInstance(
                getClassLoader(), new Class<?>[] {InterstitialAdListener.class}, (proxy, method, args) -> {
                    method.invoke(interstitialListener, args);
                    if (method.getName().equals("onAdLoadSuccess")) {
                        interstitial.showAd(adData("zoneid", "2"), interstitialListener);
                    }
                    // Null is what the listener's void methods expect back from the proxy.
                    return null;
                }));

        // Each zone gets its own banner, which fills the layout's width and takes the height of
        // its content.
        for (int zoneId : new int[] {1, 3}) {
            ValvonexBanner banner = new ValvonexBanner(this);
            banner.setAdListener(logging(ValvonexBannerListener.class, "banner " + zoneId));
            layout.addView(banner, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            banner.loadAd(zoneId);
        }
    }

    private static AdData adData(String key, String value) {
        // A single-entry map, so each AdData carries exactly one key.
        return new AdData(Collections.<String, Object>singletonMap(key, value));
    }

    /**
     * A listener that logs each callback with its arguments.
     */
    @SuppressWarnings("unchecked")
    private <T> T logging(Class<T> type, final String name) {
        // Every call through the proxy logs and returns null, so this suits interfaces whose
        // methods all return void.
        return (T) Proxy.newProxyInstance(getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            // args is null for methods without parameters; then only the method name is logged.
            Log.i(TAG, name + ": " + method.getName() + (args == null ? "" : " " + Arrays.toString(args)));
            return null;
        });
    }
}
