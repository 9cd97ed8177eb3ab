/*
 * Each init call makes exactly one of these two calls.
 */
package com.valvonex.sdk;

/**
 * Receives the result of {@link ValvonexSdk#init}.
 */
public interface ValvonexSdkListener {
    void onSdkInitialized();

    void onSdkFailedToInitialize(Reason reason);
}
