/*
 * Handles a single request of a ValvonexBanner. AdEngine fetches and loads the ad, and this class
 * puts it into the banner: either a WebView filling the banner or a custom event banner that shows
 * itself there. It links the request to MraidEventManager under its request id in both directions.
 * Page commands become pause, resume and dismiss events for the request's listeners, and the app's
 * dismiss and visibility events reach the page as mraid events. Every result goes to the listener
 * given to loadAd, and destroy unregisters the request and destroys the custom event.
 */
package com.valvonex.sdk.ad;

import android.graphics.Rect;
import android.view.ViewGroup;

import com.valvonex.sdk.Reason;
import com.valvonex.sdk.ValvonexBanner;
import com.valvonex.sdk.ValvonexBannerListener;
import com.valvonex.sdk.ad.mraid.MraidEventListener;
import com.valvonex.sdk.ad.mraid.MraidEventManager;
import com.valvonex.sdk.customevent.CustomEventBanner;
import com.valvonex.sdk.customevent.CustomEventConfig;
import com.valvonex.sdk.customevent.CustomEventLoadListener;
import com.valvonex.sdk.customevent.CustomEventShowListener;

import org.json.JSONObject;

import java.util.Map;

/**
 * Loads one ad request of a {@link ValvonexBanner} and shows it inside the banner: an HTML ad in a
 * WebView that fills the banner, or a custom event banner.
 */
public class BannerAdController extends AdEngine {

    private final ValvonexBanner banner;
    private final String requestId;
    private ValvonexBannerListener listener = null;
    private CustomEventBanner customEventBanner = null;
    /**
     * True between an expand and the next close, which then collapses the ad instead of dismissing
     * it.
     */
    private boolean isExpanded = false;

    /**
     * Passes the app's side of the request's MRAID events into the ad page.
     */
    private final MraidEventListener pageEventListener = new MraidEventListener() {
        @Override
        public void onAdDismissedByApp() {
            // Tells the page that its state is now hidden.
            fireMraidEvent("stateChange", "['hidden']");
        }

        @Override
        public void onAdViewVisibilityUpdated(Rect visibleRect) {
            // Example: a 320 by 50 banner with a visible rectangle of 320 by 25 gives 50.0
            // percent. A banner with no size yet gives 0 instead of dividing by zero.
            int area = banner.getWidth() * banner.getHeight();
            double exposedPercentage = area > 0 ? 100.0 * visibleRect.width() * visibleRect.height() / area : 0;
            // The arguments are the percentage, the visible rectangle and null, in that order, as
            // one JavaScript array.
            fireMraidEvent("exposureChange", "[" + exposedPercentage + ",{x:" + visibleRect.left + ",y:" + visibleRect.top
                    + ",width:" + visibleRect.width() + ",height:" + visibleRect.height() + "},null]");
        }
    };

    public BannerAdController(ValvonexBanner banner, String requestId) {
        super(banner.getContext());
        this.banner = banner;
        this.requestId = requestId;
        // Registered for the controller's lifetime; destroy removes it.
        MraidEventManager.addListener(requestId, pageEventListener);
    }

    public void loadAd(int zoneId, ValvonexBannerListener listener, Map<String, Object> localExtras, String requestToken) {
        // Stored before the request because every result uses it, even a failure that is posted
        // without a fetch.
        this.listener = listener;
        requestAd(zoneId, localExtras, requestToken);
    }

    @Override
    protected void onAdReceived(JSONObject ad) {
        // The answer may carry a refresh interval for the banner even when it has no ad.
        if (ad.has("refreshInterval")) {
            banner.updateRefreshIntervalFromServer(ad.optLong("refreshInterval"));
        }
    }

    @Override
    protected void onHtmlAdLoaded(String html) {
        // Old content is removed, so the banner shows only this request's page.
        banner.removeAllViews();
        banner.addView(createWebView(html), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Loaded is reported as soon as the WebView is added, before the page finishes loading.
        listener.onAdLoaded(banner);
    }

    @Override
    protected void loadCustomEvent(Object customEvent, CustomEventLoadListener loadListener, String data,
                                   Map<String, Object> localExtras) {
        ((CustomEventBanner) customEvent).loadBannerAd(context, loadListener, data, localExtras, null);
    }

    @Override
    protected void onCustomEventLoaded(Object customEvent, final CustomEventConfig config) {
        customEventBanner = (CustomEventBanner) customEvent;
        // Unlike the HTML case, loaded is reported only once the custom event says it is shown. A
        // show failure reaches the app as onAdFailed.
        customEventBanner.showBannerAd(banner, new CustomEventShowListener() {
            @Override
            public void onAdShown() {
                track(config.getAdUsedTrackingUrlList());
                listener.onAdLoaded(banner);
            }

            @Override
            public void onAdFailedToShow(Reason reason) {
                listener.onAdFailed(banner, reason);
            }

            @Override
            public void onAdDismissed() {
            }

            @Override
            public void onAdClicked() {
                listener.onAdClicked(banner);
            }

            @Override
            public void onAdExpanded() {
                listener.onAdExpanded(banner);
            }

            @Override
            public void onAdCollapsed() {
                listener.onAdCollapsed(banner);
            }
        });
    }

    @Override
    protected void onAdFailed(Reason reason) {
        listener.onAdFailed(banner, reason);
    }

    @Override
    protected void onAdClicked() {
        listener.onAdClicked(banner);
    }

    /**
     * expand pauses refresh; close collapses an expanded ad and resumes refresh, and otherwise
     * dismisses the ad, which destroys the banner.
     */
    @Override
    protected void onMraidCommand(String command) {
        if ("expand".equals(command)) {
            isExpanded = true;
            // Refresh is paused through the request's listeners before the app hears of the
            // expand.
            MraidEventManager.fireShouldPauseBannerRefreshEvent(requestId);
            listener.onAdExpanded(banner);
        } else if ("close".equals(command) && isExpanded) {
            isExpanded = false;
            MraidEventManager.fireShouldResumeBannerRefreshEvent(requestId);
            listener.onAdCollapsed(banner);
        } else if ("close".equals(command)) {
            // A close of an unexpanded ad only fires the dismiss event; acting on it is left to
            // the request's onAdDismissedByAd listeners.
            MraidEventManager.fireAdDismissedByAdEvent(requestId);
        }
    }

    @Override
    public void destroy() {
        // super.destroy runs first, so results still posted are dropped before the page listener
        // and the custom event go away.
        super.destroy();
        MraidEventManager.removeListener(requestId, pageEventListener);
        if (customEventBanner != null) {
            customEventBanner.destroy();
            customEventBanner = null;
        }
    }
}
