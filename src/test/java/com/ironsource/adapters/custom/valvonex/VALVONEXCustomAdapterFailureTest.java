/*
 * Covers failure paths: an app id the SDK rejects during adapter init, and a banner load made
 * before the SDK has been initialized.
 */
package com.ironsource.adapters.custom.valvonex;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.valvonex.sdk.RecordingListener;
import com.valvonex.sdk.TestAdServer;
import com.valvonex.sdk.ValvonexBanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class VALVONEXCustomAdapterFailureTest {

    /**
     * Two adapters init with the same rejected app id. Each listener must get exactly one failure,
     * so the second caller is answered too and neither gets a duplicate event.
     */
    @Test
    public void aBadAppIdFailsInitForEveryCaller() {
        AdData adData = new AdData(Collections.<String, Object>singletonMap("appid", "0"));
        RecordingAdapterListener first = new RecordingAdapterListener();
        RecordingAdapterListener second = new RecordingAdapterListener();

        new VALVONEXCustomAdapter().init(adData, RuntimeEnvironment.getApplication(), first);
        new VALVONEXCustomAdapter().init(adData, RuntimeEnvironment.getApplication(), second);

        // Both assertions run straight after init without idling the looper, so the failure must
        // be delivered before init returns.
        assertEquals(Collections.singletonList("initFailed 1002 INVALID_PARAM"), first.events);
        assertEquals(Collections.singletonList("initFailed 1002 INVALID_PARAM"), second.events);
    }

    /**
     * This test never inits the SDK, so the load must fail with INVALID_STATE. The refreshTimer
     * field must then stay null, showing that this failure schedules no refresh.
     */
    @Test
    public void aLoadBeforeInitFailsWithoutRefresh() throws Exception {
        TestAdServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecordingListener listener = new RecordingListener();
        ValvonexBanner banner = new ValvonexBanner(activity).setAdListener(listener);
        activity.setContentView(banner);

        banner.loadAd(1);
        TestAdServer.idleUntil(() -> !listener.events.isEmpty(), 5000);

        assertEquals(Collections.singletonList("failed:INVALID_STATE"), listener.events);
        // refreshTimer is private, so reflection reads it; renaming the field breaks this test.
        java.lang.reflect.Field refreshTimer = ValvonexBanner.class.getDeclaredField("refreshTimer");
        refreshTimer.setAccessible(true);
        assertEquals(null, refreshTimer.get(banner));
    }
}
