/*
 * Bridges ironSource's adapter initialization to ValvonexSdk.init and shares one outcome among all
 * callers. The caller that finds initAttempted false parses the "appid" setting and starts the
 * SDK. The SDK callbacks store the result in the static fields under the shared lock and wake any
 * waiters. Every later caller blocks on that lock until initSuccessful is non-null, then replays
 * the stored success or failure to its own listener, using error code 1002 and the reason text on
 * failure.
 */
package com.ironsource.adapters.custom.valvonex;

import android.content.Context;
import android.util.Log;

import com.ironsource.mediationsdk.adunit.adapter.BaseAdapter;
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.valvonex.sdk.Reason;
import com.valvonex.sdk.ValvonexSdk;
import com.valvonex.sdk.ValvonexSdkListener;

/**
 * ironSource mediation adapter for the VALVONEX SDK. The SDK is initialized at most once per
 * process. The state below is static, so every adapter instance shares the result of that single
 * attempt.
 */
public class VALVONEXCustomAdapter extends BaseAdapter {

    private static final String LOG_TAG = "VALVONEXCustomAdapter";

    // Private member variables
    private static final Object lock = new Object();
    /**
     * Tri-state result: null means the first attempt has not finished, and the wait loop below
     * spins only while it is null.
     */
    private static Boolean initSuccessful = null;
    /**
     * Read only when initSuccessful is false; UNKNOWN is replaced by INVALID_PARAM or by the SDK's
     * reason on each failure path.
     */
    private static Reason initFailureReason = Reason.UNKNOWN;
    /**
     * Set before the first attempt parses or calls the SDK, so a second caller always takes the
     * waiting branch instead of starting a second init.
     */
    private static boolean initAttempted = false;


    @Override
    public void init(AdData adData, Context context, final NetworkInitializationListener networkInitializationListener) {
        // Guards adData and its configuration against null and logs an empty string in that case.
        Log.v(LOG_TAG, "init() called with data="+(adData != null && adData.getConfiguration() != null ? adData.getConfiguration().toString() : ""));
        synchronized (lock) {
            if (initAttempted) {
                // Wait until the first init attempt has produced a result
                while (initSuccessful == null) {
                    try {
                        // wait() releases the lock, which lets the SDK callbacks enter their
                        // synchronized blocks, store the result and call notifyAll.
                        lock.wait();
                    } catch (InterruptedException e) {
                        // An interrupt is only printed; the loop re-checks and waits again, so
                        // this branch returns only after a result exists.
                        e.printStackTrace();
                    }
                }
                
                if (initSuccessful) {
                    networkInitializationListener.onInitSuccess();
                } else {
                    networkInitializationListener.onInitFailed(1002, initFailureReason.toString());
                }
            } else {
                initAttempted = true;
                int appId = 0;
        
                try {
                    // A missing, null or non-numeric value, or a null adData, throws and is caught
                    // below, which ends the attempt as a permanent INVALID_PARAM failure for every
                    // later caller.
                    appId = Integer.parseInt(adData.getString("appid"));
                } catch (Exception e) {
                    Log.w(LOG_TAG, "Exception parsing appid from adData="+e);
                    networkInitializationListener.onInitFailed(1002, Reason.INVALID_PARAM.name());
                    initSuccessful = false;
                    initFailureReason = Reason.INVALID_PARAM;
                    lock.notifyAll();

                    return;
                }
        
                // Called while holding the lock. If the SDK calls back on another thread, that
                // callback blocks until init() returns. If it calls back on this thread, the
                // monitor is reentrant and the callback proceeds.
                ValvonexSdk.init(context, appId, new ValvonexSdkListener() {
                    @Override
                    public void onSdkInitialized() {
                        Log.v(LOG_TAG, "VALVONEX SDK successfully initalized");
                        synchronized (lock) {
                            initSuccessful = true;
                            // Only the listener of the caller that started the attempt is notified
                            // here; waiting callers notify their own listeners after waking.
                            networkInitializationListener.onInitSuccess();
                            lock.notifyAll();
                        }
                    }
        
                    @Override
                    public void onSdkFailedToInitialize(Reason reason) {
                        Log.v(LOG_TAG, "VALVONEX SDK failed to initalize: "+reason);
                        synchronized (lock) {
                            initSuccessful = false;
                            initFailureReason = reason;
                            // The reason's toString() becomes the failure message that later
                            // callers also receive.
                            networkInitializationListener.onInitFailed(1002, reason.toString());
                            lock.notifyAll();
                        }
                    }
                });
            }
        }
    }
    
    //
    // Versioning
    //
    
    @Override
    public String getAdapterVersion() {
        return "2.1.3";
    }
    
    
    @Override
    public String getNetworkSDKVersion() {
        return "2.1.3";
    }
    
}
