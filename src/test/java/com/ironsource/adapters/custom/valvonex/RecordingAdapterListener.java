/*
 * Test double for the ironSource adapter callbacks: each initialization or interstitial event
 * appends one string to a list that tests compare against expected sequences. Errors append their
 * type, code and message separated by spaces, so an assertion pins the exact mapping the adapter
 * chose.
 */
package com.ironsource.adapters.custom.valvonex;

import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Records what the adapter reports to ironSource, one word an event, with its arguments.
 */
public class RecordingAdapterListener implements NetworkInitializationListener, InterstitialAdListener {
    /**
     * A CopyOnWriteArrayList because callbacks may arrive on background or main threads while the
     * test thread polls the list. The field is public so tests read it directly.
     */
    public final List<String> events = new CopyOnWriteArrayList<>();

    @Override
    public void onInitSuccess() {
        events.add("initSuccess");
    }

    @Override
    public void onInitFailed(int errorCode, String errorMessage) {
        // Example: code 1002 with message INVALID_PARAM yields "initFailed 1002 INVALID_PARAM",
        // the string the failure test expects.
        events.add("initFailed " + errorCode + " " + errorMessage);
    }

    @Override
    public void onAdLoadSuccess() {
        events.add("loadSuccess");
    }

    @Override
    public void onAdLoadFailed(AdapterErrorType errorType, int errorCode, String errorMessage) {
        events.add("loadFailed " + errorType + " " + errorCode + " " + errorMessage);
    }

    @Override
    public void onAdShowSuccess() {
        events.add("showSuccess");
    }

    @Override
    public void onAdOpened() {
        events.add("opened");
    }

    @Override
    public void onAdVisible() {
        events.add("visible");
    }

    @Override
    public void onAdShowFailed(int errorCode, String errorMessage) {
        events.add("showFailed " + errorCode + " " + errorMessage);
    }

    @Override
    public void onAdClicked() {
        events.add("clicked");
    }

    @Override
    public void onAdClosed() {
        events.add("closed");
    }
}
