/*
 * Robolectric test of an interstitial's lifecycle: after the test ad server starts and the SDK is
 * initialized on a set-up activity, loadAd(4) must record only loaded, and showing then dismissing
 * the latest dialog must record loaded, shown, dismissed in that order.
 */
package com.valvonex.sdk.customevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.valvonex.sdk.RecordingListener;
import com.valvonex.sdk.TestAdServer;
import com.valvonex.sdk.ValvonexInterstitial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CustomEventInterstitialTest {

    @Test
    public void loadsAndShowsAnIronSourceInterstitial() throws Exception {
        TestAdServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestAdServer.initSdk(activity);
        RecordingListener listener = new RecordingListener();
        ValvonexInterstitial interstitial = new ValvonexInterstitial(activity).setAdListener(listener);

        interstitial.loadAd(4);
        // Waits, with a limit of 5000, for the listener's first event; the next assertion then
        // fails unless that event is a lone loaded.
        TestAdServer.idleUntil(() -> !listener.events.isEmpty(), 5000);
        assertEquals(Collections.singletonList("loaded"), listener.events);

        interstitial.showAd();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        // Waits until exactly three events are recorded, which dismissing the dialog should
        // complete.
        TestAdServer.idleUntil(() -> listener.events.size() == 3, 1000);

        assertEquals(Arrays.asList("loaded", "shown", "dismissed"), listener.events);
    }
}
