/*
 * Drives the ironSource interstitial adapter against the local stub server. It covers a full load,
 * show, click and close cycle, zone ids that map to parameter and no-fill errors, and a direct SDK
 * show with nothing loaded.
 */
package com.ironsource.adapters.custom.valvonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.model.NetworkSettings;
import com.valvonex.sdk.RecordingListener;
import com.valvonex.sdk.TestAdServer;
import com.valvonex.sdk.ValvonexInterstitial;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class VALVONEXCustomInterstitialTest {
    private Activity activity;
    /**
     * One listener records every adapter event in a test. JUnit builds a new test instance per
     * method, so the list never carries events between tests.
     */
    private final RecordingAdapterListener listener = new RecordingAdapterListener();
    private final VALVONEXCustomInterstitial interstitial = new VALVONEXCustomInterstitial(new NetworkSettings());

    /**
     * Inits the SDK through the adapter with a throwaway listener, so init events stay out of the
     * recorded list.
     */
    @Before
    public void setUp() throws Exception {
        TestAdServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        new VALVONEXCustomAdapter().init(adData("appid", "1"), activity, new RecordingAdapterListener());
    }

    private static AdData adData(String key, String value) {
        return new AdData(Collections.<String, Object>singletonMap(key, value));
    }

    /**
     * Waits up to five seconds for the first adapter event. The load's result arrives
     * asynchronously, and idleUntil keeps the paused main looper running meanwhile.
     */
    private void loadAndWait(String zoneId) throws Exception {
        interstitial.loadAd(adData("zoneid", zoneId), activity, listener);
        TestAdServer.idleUntil(() -> !listener.events.isEmpty(), 5000);
    }

    @Test
    public void loadsShowsReportsAClickAndCloses() throws Exception {
        loadAndWait("2");
        assertEquals(Collections.singletonList("loadSuccess"), listener.events);
        assertTrue(interstitial.isAdAvailable(null));

        // showAd takes null for the AdData. Afterwards isAdAvailable turns false, so one loaded ad
        // can be shown only once.
        interstitial.showAd(null, listener);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(interstitial.isAdAvailable(null));
        // The ad's WebView is the first child of the dialog's content view. Its client is then
        // driven by hand, acting as the page.
        WebView webView = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Valvonex test interstitial"));

        client.shouldOverrideUrlLoading(webView, "https://www.example.com/landing");
        client.shouldOverrideUrlLoading(webView, "mraid://close");
        TestAdServer.idleUntil(() -> !dialog.isShowing(), 1000);

        assertFalse(dialog.isShowing());
        // A show emits showSuccess, opened and visible in that order, before any click or close.
        assertEquals(Arrays.asList("loadSuccess", "showSuccess", "opened", "visible", "clicked", "closed"), listener.events);
    }

    @Test
    public void aBadZoneIdFailsAsInternal() throws Exception {
        // A non-numeric zone id is reported as an internal adapter error with code 1002 and
        // message INVALID_PARAM.
        loadAndWait("zone");
        assertEquals(Collections.singletonList("loadFailed ADAPTER_ERROR_TYPE_INTERNAL 1002 INVALID_PARAM"), listener.events);
    }

    @Test
    public void aZoneWithNoAdFailsAsNoFill() throws Exception {
        loadAndWait("99");
        assertEquals(Collections.singletonList("loadFailed ADAPTER_ERROR_TYPE_NO_FILL 1000 NO_FILL"), listener.events);
        assertFalse(interstitial.isAdAvailable(null));
    }

    @Test
    public void aShowWithNothingLoadedFails() {
        RecordingListener sdkListener = new RecordingListener();
        new ValvonexInterstitial(activity).setAdListener(sdkListener).showAd();
        assertEquals(Collections.singletonList("failedToShow:INVALID_STATE"), sdkListener.events);
    }
}
