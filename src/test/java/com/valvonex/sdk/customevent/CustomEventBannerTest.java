/*
 * Tests custom-event banners, both through ValvonexBanner with zones whose entries fail or succeed
 * and directly through IronSourceCustomEventBanner.
 */
package com.valvonex.sdk.customevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.valvonex.sdk.Reason;
import com.valvonex.sdk.RecordingListener;
import com.valvonex.sdk.TestAdServer;
import com.valvonex.sdk.ValvonexBanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class CustomEventBannerTest {
    private Activity activity;
    private ValvonexBanner banner;
    private final RecordingListener listener = new RecordingListener();

    @Before
    public void setUp() throws Exception {
        TestAdServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestAdServer.initSdk(activity);
        banner = new ValvonexBanner(activity).setAdListener(listener);
        activity.setContentView(banner);
    }

    @Test
    public void showsAnIronSourceRectangleAfterAnEntryThatCannotLoad() throws Exception {
        // Zone 3's first entry cannot load, so a later entry, an ironSource banner, must become
        // the banner's child, laid out at 300 by 250.
        banner.loadAd(3);
        TestAdServer.idleUntil(() -> !listener.events.isEmpty(), 5000);

        assertEquals(Collections.singletonList("loaded"), listener.events);
        View child = banner.getChildAt(0);
        assertTrue(child instanceof IronSourceBannerLayout);
        assertEquals(300, child.getWidth());
        assertEquals(250, child.getHeight());
    }

    @Test
    public void reportsTheLastReasonWhenEveryEntryFails() throws Exception {
        // When every entry in zone 5 fails, the app gets one failed event carrying only the last
        // entry's reason, TIMED_OUT here.
        banner.loadAd(5);
        TestAdServer.idleUntil(() -> !listener.events.isEmpty(), 5000);

        assertEquals(Collections.singletonList("failed:TIMED_OUT"), listener.events);
    }

    @Test
    public void aShowAfterDestroyFailsAndALoadAndShowMadeRightAfterDestroyAreKept() throws Exception {
        // Inits the ironSource custom event with a single JSON config entry, then gets an instance
        // by passing null as the class name.
        IronSourceCustomEventBanner.initSdk(activity, Collections.singletonList("{\"appId\": \"1a2b3c\"}"));
        IronSourceCustomEventBanner event = IronSourceCustomEventBanner.getInstance(null);
        List<String> events = new CopyOnWriteArrayList<>();
        CustomEventShowListener showListener = new CustomEventShowListener() {
            public void onAdShown() { events.add("shown"); }
            public void onAdFailedToShow(Reason reason) { events.add("failedToShow:" + reason); }
            public void onAdDismissed() {}
            public void onAdClicked() {}
            public void onAdExpanded() {}
            public void onAdCollapsed() {}
        };
        FrameLayout container = new FrameLayout(activity);
        Map<String, Object> extras = new HashMap<>();
        // The requested size arrives through localExtras as doubles under valvonexAdWidth and
        // valvonexAdHeight, here 320 by 50.
        extras.put("valvonexAdWidth", 320.0);
        extras.put("valvonexAdHeight", 50.0);

        // A destroy followed by a looper idle leaves nothing loaded, so the first show must fail
        // with INVALID_STATE.
        event.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        event.showBannerAd(container, showListener);
        // This second destroy is not idled, and the load and show that follow it must survive it,
        // since the expected sequence ends with loaded and shown.
        event.destroy();
        event.loadBannerAd(activity, new CustomEventLoadListener() {
            public void onAdLoaded() { events.add("loaded"); }
            public void onAdFailedToLoad(Reason reason) { events.add("failed:" + reason); }
        }, "{}", extras, null);
        event.showBannerAd(container, showListener);
        // Waits for exactly three events: the failed show, the load and the kept show.
        TestAdServer.idleUntil(() -> events.size() == 3, 1000);

        assertEquals(Arrays.asList("failedToShow:INVALID_STATE", "loaded", "shown"), events);
        assertTrue(container.getChildAt(0) instanceof IronSourceBannerLayout);
    }
}
