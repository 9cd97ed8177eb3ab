/*
 * Implements a RelativeLayout that loads banner ads through a BannerAdController tied to a random
 * request ID, and reloads them on a Timer. loadAd() requires an Activity context and a live view,
 * then passes the controller a wrapping listener. That listener forwards events to the app and
 * schedules the next refresh after a success or a retryable failure. Each refresh tick tears down
 * the controller, the MRAID listener and the lifecycle callbacks, calls init() for a new request
 * ID, and reloads the stored zone. Refresh stops on pause(), on MRAID pause events or Activity
 * pause, and permanently on destroy(); layout and visibility changes report the visible rectangle
 * to MraidEventManager.
 */
package com.valvonex.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.valvonex.sdk.ad.BannerAdController;
import com.valvonex.sdk.ad.mraid.MraidEventListener;
import com.valvonex.sdk.ad.mraid.MraidEventManager;
import com.valvonex.sdk.task.UiTask;
import com.valvonex.sdk.util.SdkEventHandler;
import com.valvonex.sdk.util.Vlog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Provides a means to display a banner advertisement to the user within the application.
 *
 */
public class ValvonexBanner extends RelativeLayout {
    
    // Logging
    private static final String LOG_TAG = "ValvonexBanner";
    
    // Private member variables
    private String requestId = null;
    /**
     * Saved by loadAd() so every refresh tick reloads the same zone.
     */
    private int zoneId = 0;
    private BannerAdController adController;
    /**
     * Milliseconds between refreshes. A value of zero or less disables refresh, and positive
     * values below 15000 are raised to 15000 when scheduling.
     */
    private long refreshInterval = 30000L;
    private ValvonexBannerListener adListener = null;
    /**
     * At most one pending timer, guarded by refreshTimerLock; every schedule cancels the previous
     * one first.
     */
    private Timer refreshTimer = null;
    private final Object refreshTimerLock = new Object();
    /**
     * Serializes controller use in loadAd() with its destruction in destroy()'s posted runnable
     * and in the refresh task.
     */
    private final Object adControllerLock = new Object();
    /**
     * Stays false until the first loadAd() passes its checks, so resume() or Activity resume
     * before any load schedules nothing.
     */
    private final AtomicBoolean hasLoaded = new AtomicBoolean(false);
    /**
     * One-way flag that makes later loadAd() calls and pending refresh ticks give up.
     */
    private final AtomicBoolean isDestroyed = new AtomicBoolean(false);
    /**
     * Sent with every request, including refreshes; never null because the setter ignores null.
     */
    private Map<String, Object> localExtras = new HashMap<>();
    /**
     * Set only by pause() and cleared only by resume(); Activity pause cancels the timer without
     * touching it.
     */
    private final AtomicBoolean isPaused = new AtomicBoolean(false);
    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = null;
    /**
     * Set to an empty Rect whenever the banner is not shown.
     */
    private Rect lastVisibleRect = new Rect();
    private String requestToken = null;

    /**
     * Registered under the current requestId; lets the ad content close the banner or pause and
     * resume refresh.
     */
    private MraidEventListener mraidEventListener = new MraidEventListener() {
        @Override
        public void onAdDismissedByAd() {
            destroy();
        }

        @Override
        public void onShouldPauseBannerRefresh() {
            pause();
        }

        @Override
        public void onShouldResumeBannerRefresh() {
            resume();
        }
    };
    
    public ValvonexBanner(Context context) {
        super(context);
        init();
    }

    public ValvonexBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    /**
     * Reports an empty rectangle when the view or an ancestor is hidden, otherwise the view's
     * on-screen rectangle, under the current requestId.
     */
    private void detectVisibility() {

        Rect visibleRectToReport = new Rect();

        // View.isShown() also requires every ancestor to be visible and the view to be attached to
        // a window.
        if(isShown() && getVisibility() == View.VISIBLE) {
            getGlobalVisibleRect(visibleRectToReport);
        }

        lastVisibleRect = visibleRectToReport;

        Vlog.v(LOG_TAG, "Exposure change detected: " + visibleRectToReport);

        MraidEventManager.fireAdViewVisibilityUpdatedEvent(requestId, visibleRectToReport);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        detectVisibility();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        detectVisibility();
    }

    /**
     * Runs from the constructors and again on every refresh. Each call makes a new requestId and
     * controller and new registrations, so the refresh task must undo the previous registrations
     * first.
     */
    private void init() {
        requestId = UUID.randomUUID().toString();
        
        adController = new BannerAdController(this, requestId);

        // Disable scroll bar
        setVerticalScrollBarEnabled(false);
        
        // Lifecycle tracking needs an Activity, the same condition loadAd() enforces.
        if (getContext() instanceof Activity) {
            activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
    
                @Override
                public void onActivityStarted(Activity activity) {}
    
                @Override
                public void onActivityResumed(Activity activity) {
                    // These callbacks are application-wide, so only events for this banner's own
                    // Activity are acted on.
                    if (activity == getContext()) {
                        Vlog.v(LOG_TAG, "Activity resumed.  Resuming banner refresh.");
                        // scheduleNextRefresh still honours hasLoaded, the interval and isPaused,
                        // so a banner paused with pause() stays paused.
                        scheduleNextRefresh();
                    }
                }
    
                @Override
                public void onActivityPaused(Activity activity) {
                    if (activity == getContext()) {
                        Vlog.v(LOG_TAG, "Activity paused.  Pausing banner refresh.");
                        // Only the timer is cancelled; isPaused stays false so the matching resume
                        // restarts refresh.
                        destroyRefreshTimer();
                    }
                }
    
                @Override
                public void onActivityStopped(Activity activity) {}
    
                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
    
                @Override
                public void onActivityDestroyed(Activity activity) {
                    if (activity == getContext()) {
                        Vlog.v(LOG_TAG, "Activity destroyed.  Destroying banner.");
                        destroy();
                    }
                }
            };
    
            ((Activity) getContext()).getApplication().registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        }

        MraidEventManager.addListener(requestId, mraidEventListener);

    }


    /**
     * Takes effect at the next scheduling, where values under 15000 are clamped and values of zero
     * or less stop refresh.
     */
    public void updateRefreshIntervalFromServer(long refreshIntervalInMillis) {
        refreshInterval = refreshIntervalInMillis;
    }

    /**
     * Sets a listener to capture banner events.
     *
     * @param listener
     * @return
     */
    public ValvonexBanner setAdListener(ValvonexBannerListener listener) {
        // Read when events fire, not captured by the controller listener, and cleared by
        // destroy().
        adListener = listener;
        return this;
    }

    /**
     * This method allows to specify key-value pairs which will be sent with the request
     *
     * @param localExtras
     * @return
     */
    public ValvonexBanner setLocalExtras(Map<String, Object> localExtras) {
        if (localExtras != null) {
            this.localExtras = localExtras;
        }
        return this;
    }

    /**
     * This method allows to set request token for the request
     *
     * @param requestToken
     */
    public void setRequestToken(String requestToken) {
        this.requestToken = requestToken;
    }


    /**
     * Method to load an ad.  The load result will be passed in to the listener specified in {@link #setAdListener(ValvonexBannerListener)}.
     *
     * @param zoneId
     */
    public void loadAd(int zoneId) {
        Vlog.v(LOG_TAG, "Loading banner with zone ID "+zoneId+" and refresh interval "+refreshInterval);
        
        // The context check comes first; both early exits report failure through SdkEventHandler
        // and leave hasLoaded unchanged.
        if (!(getContext() instanceof Activity)) {
            Vlog.w(LOG_TAG, "Cannot load because context is not of type Activity");
            SdkEventHandler.adFailed(adListener, this, Reason.INVALID_PARAM);
            return;
        } else if (isDestroyed.get()) {
            Vlog.w(LOG_TAG, "Cannot load because it has already been destroyed");
            SdkEventHandler.adFailed(adListener, this, Reason.INVALID_STATE);
            return;
        }
        
        this.zoneId = zoneId;
        // Set before the request so scheduleNextRefresh, called from the callbacks below, is
        // allowed to proceed.
        hasLoaded.set(true);
        synchronized (adControllerLock) {
            ValvonexBannerListener controllerListener = new ValvonexBannerListener() {
                @Override
                public void onAdLoaded(ValvonexBanner adView) {
                    SdkEventHandler.adLoaded(adListener, adView);
                    scheduleNextRefresh();
                }

                @Override
                public void onAdFailed(ValvonexBanner adView, Reason reason) {
                    SdkEventHandler.adFailed(adListener, adView, reason);
    
                    // Only these four reasons retry at the next interval; any other reason, such
                    // as INVALID_PARAM, stops refresh until loadAd() is called again.
                    if (reason == Reason.NO_FILL || reason == Reason.UNABLE_TO_CONNECT_TO_SERVER || reason == Reason.TIMED_OUT || reason == Reason.THROTTLED) {
                        scheduleNextRefresh();
                    }
                }
    
                @Override
                public void onAdClicked(ValvonexBanner adView) {
                    SdkEventHandler.adClicked(adListener, adView);
                }
    
                @Override
                public void onAdExpanded(ValvonexBanner adView) {
                    SdkEventHandler.adExpanded(adListener, adView);
                }
    
                @Override
                public void onAdCollapsed(ValvonexBanner adView) {
                    SdkEventHandler.adCollapsed(adListener, adView);
                }

                @Override
                public void onAdVideoStarted(ValvonexBanner adView) {
                    SdkEventHandler.adVideoStarted(adListener, adView);
                }

                @Override
                public void onAdVideoCompleted(ValvonexBanner adView) {
                    SdkEventHandler.adVideoCompleted(adListener, adView);
                }
            };
    
            // The controller is null after destroy()'s runnable has run; the load then fails with
            // INTERNAL_SDK.
            if (adController != null) {
                adController.loadAd(zoneId, controllerListener, localExtras, requestToken);
            } else {
                Vlog.w(LOG_TAG, "Cannot load ad because ad controller is null");
                SdkEventHandler.adFailed(adListener, this, Reason.INTERNAL_SDK);
            }
        }
    }
    
    /**
     * Call to pause banner refresh.
     */
    public void pause() {
        // While paused, ticks return false and scheduleNextRefresh returns early, so no timer
        // survives.
        isPaused.set(true);
        destroyRefreshTimer();
    }
    
    /**
     * Resumes a paused banner refresh.
     */
    public void resume() {
        isPaused.set(false);
        // Schedules nothing if no load has happened yet or the interval is zero or less.
        scheduleNextRefresh();
    }
    
    /**
     * Call to destroy the banner view and remove it from the view hierarchy.
     */
    public void destroy() {
        // Set first so a tick already in flight sees it and skips its reload.
        isDestroyed.set(true);
        Vlog.v(LOG_TAG, "Destroying banner");
        MraidEventManager.fireAdDismissedByAppEvent(requestId);
        MraidEventManager.removeListener(requestId, mraidEventListener);
        mraidEventListener = null;
        
        destroyRefreshTimer();
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).getApplication().unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
        }

        activityLifecycleCallbacks = null;
        
        // Remove views and adlisteners on UI thread
        new Handler(getContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // View removal and controller teardown are posted to the main looper, so they run
                // on the UI thread after destroy() returns, even when it is called from a timer or
                // callback thread.
                removeAllViews();
                // Events arriving after this point have no listener to reach.
                adListener = null;
    
                synchronized (adControllerLock) {
                    if (adController != null) {
                        adController.destroy();
                        adController = null;
                    }
                }
    
                // Detaches the banner from its parent so it leaves the hierarchy without help from
                // the app.
                if (getParent() != null && getParent() instanceof ViewGroup) {
                    ((ViewGroup) getParent()).removeView(ValvonexBanner.this);
                }
            }
        });
    }

    /**
     * Changes after every refresh, because init() creates a new ID.
     */
    public String getRequestId() {
        return requestId;
    }

    
    //
    // Private helper methods
    //
    
    /**
     * Schedules the next banner refresh if an ad has been requested, the refresh interval is
     * positive and refresh is not paused.
     */
    private void scheduleNextRefresh() {
        // Cancelling first keeps at most one timer pending, even when the ticking task calls this
        // method itself.
        destroyRefreshTimer();
        
        if (refreshInterval <= 0 || !hasLoaded.get()) {
            return;
        }
    
        if(isPaused.get()) {
            return;
        }
        
        // For example, 10000 is raised to 15000, while 45000 stays 45000.
        long interval = Math.max(refreshInterval, 15000);
        Vlog.v(LOG_TAG, "Scheduling next banner refresh, in "+interval+" millis");
        synchronized (refreshTimerLock) {
            // A fresh Timer is needed because a cancelled Timer cannot schedule again.
            refreshTimer = new Timer();
            refreshTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Disable current ad. False when this tick is skipped, and then no ad is loaded.
                    boolean shouldLoad = new UiTask<Boolean>("ValvonexBanner_scheduleNextRefresh") {
                        @Override
                        protected Boolean run() {

                            // Cancelling a Timer from inside its own task is allowed and lets this
                            // run finish.
                            destroyRefreshTimer();

                            if(isPaused.get()) {
                                return false;
                            }

                            if (isDestroyed.get()) {
                                Vlog.v(LOG_TAG, "Will not refresh ad because it has already been destroyed.");
                                return false;
                            } else if (getParent() == null) {
                                Vlog.i(LOG_TAG, "Banner has not been added to a parent view.  Will skip current refresh and attempt again at next interval.");
                                scheduleNextRefresh();
                                return false;
                            } else if (getVisibility() != View.VISIBLE || !isShown()) {
                                Vlog.i(LOG_TAG, "Banner is not visible on screen.  Will skip current refresh and attempt again at next interval.");
                                scheduleNextRefresh();
                                return false;
                            }

                            // Teardown must happen before init(): the MRAID listener is removed
                            // under the old requestId, and init() then registers new callbacks and
                            // a new controller.
                            removeAllViews();
                            MraidEventManager.removeListener(requestId, mraidEventListener);
                            if (getContext() instanceof Activity) {
                                ((Activity) getContext()).getApplication().unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
                            }

                            activityLifecycleCallbacks = null;

                            synchronized (adControllerLock) {
                                if (adController != null) {
                                    adController.destroy();
                                    adController = null;
                                }
                            }
                            init();
                            return true;
                        }
                    }.await(2000, true);

                    // Load next ad
                    if (shouldLoad) {
                        // The reload runs on the timer thread after the task returns, using the
                        // zoneId saved by the first loadAd().
                        loadAd(zoneId);
                    }
                }
            }, interval);
        }
    }
    
    /**
     * Destroys the existing refresh timer, if present.
     */
    private void destroyRefreshTimer() {
        // Uses the same lock as scheduling, so a cancel cannot interleave with creating the next
        // timer.
        synchronized (refreshTimerLock) {
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer = null;
            }
        }
    }
    
}
