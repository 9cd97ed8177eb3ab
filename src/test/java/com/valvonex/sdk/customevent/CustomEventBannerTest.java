package com.valvonex.sdk.customevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.valvonex.sdk.RecordingListener;
import com.valvonex.sdk.TestAdServer;
import com.valvonex.sdk.ValvonexBanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CustomEventBannerTest {
    private ValvonexBanner banner;
    private final RecordingListener listener = new RecordingListener();

    @Before
    public void setUp() throws Exception {
        TestAdServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestAdServer.initSdk(activity);
        banner = new ValvonexBanner(activity).setAdListener(listener);
        activity.setContentView(banner);
    }

    @Test
    public void showsAnIronSourceRectangleAfterAnEntryThatCannotLoad() throws Exception {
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
        banner.loadAd(5);
        TestAdServer.idleUntil(() -> !listener.events.isEmpty(), 5000);

        assertEquals(Collections.singletonList("failed:TIMED_OUT"), listener.events);
    }
}
