/*
 * Runs the load path shared by banners and interstitials. requestAd checks that the SDK is
 * initialized, fetches the zone's answer on a shared daemon thread pool, and posts it back to the
 * main thread. There loadAd either tries the answer's custom events one by one or passes its HTML
 * on. Subclasses supply the type-specific steps through the abstract hooks: loading and keeping a
 * custom event, handling HTML, failures, clicks and MRAID commands. The destroyed flag, set by
 * destroy, stops any load result that arrives afterwards.
 */
package com.valvonex.sdk.ad;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valvonex.sdk.Reason;
import com.valvonex.sdk.ValvonexSdk;
import com.valvonex.sdk.customevent.CustomEventConfig;
import com.valvonex.sdk.customevent.CustomEventLoadListener;
import com.valvonex.sdk.util.Vlog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base of the SDK's ad loaders. Requests an ad for a zone off the main thread and hands the result
 * back on the main thread: an HTML ad, or the first of the response's custom events that loads.
 * Results that arrive after {@link #destroy()} are dropped.
 */
public abstract class AdEngine {

    private static final String LOG_TAG = "AdEngine";
    /**
     * Used unless the valvonex.server system property names another base URL.
     */
    private static final String DEFAULT_SERVER = "https://ads.valvonex.com";
    /**
     * Applies separately to connecting and to reading, so one request can take up to about 20
     * seconds.
     */
    private static final int NETWORK_TIMEOUT_MILLIS = 10000;

    /**
     * Added to every HTML ad page: mraid.close() and mraid.expand() navigate to mraid:// URLs,
     * which the SDK handles, and the SDK's events reach the page through mraid.fireEvent.
     */
    private static final String MRAID_SCRIPT = "<script>window.mraid={listeners:{},"
            + "close:function(){location.href='mraid://close';},"
            + "expand:function(){location.href='mraid://expand';},"
            + "addEventListener:function(e,f){(this.listeners[e]=this.listeners[e]||[]).push(f);},"
            + "fireEvent:function(e,args){(this.listeners[e]||[]).forEach(function(f){f.apply(null,args);});}};</script>";

    /**
     * Threads are daemons, so pending requests never keep the process alive; the pool creates
     * threads as requests and tracking calls need them.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "ValvonexNetwork");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Custom event classes whose initSdk has run in this process.
     */
    private static final Set<String> initializedClassNames = new HashSet<>();

    protected final Context context;
    /**
     * Bound to the main looper, so every posted result runs on the main thread whichever thread
     * created the engine.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Once true it stays true. It is checked before a fetched answer is loaded, before each custom
     * event is tried and before a loaded custom event is handed over.
     */
    protected volatile boolean destroyed = false;
    /**
     * Set by createWebView and cleared by destroy; subclasses use it to tell whether an HTML ad is
     * loaded.
     */
    protected WebView webView = null;

    protected AdEngine(Context context) {
        this.context = context;
    }

    protected abstract void onHtmlAdLoaded(String html);

    protected abstract void loadCustomEvent(Object customEvent, CustomEventLoadListener listener, String data,
                                            Map<String, Object> localExtras);

    protected abstract void onCustomEventLoaded(Object customEvent, CustomEventConfig config);

    protected abstract void onAdFailed(Reason reason);

    protected abstract void onAdClicked();

    /**
     * Handles mraid.close() ("close") and mraid.expand() ("expand") from the ad page.
     */
    protected abstract void onMraidCommand(String command);

    /**
     * Called with each ad answer before it is loaded.
     */
    protected void onAdReceived(JSONObject ad) {
    }

    /**
     * Requests an ad for the zone, with the request token and the local extras as parameters.
     */
    protected void requestAd(final int zoneId, final Map<String, Object> localExtras, final String requestToken) {
        if (!ValvonexSdk.isInitialized()) {
            Vlog.w(LOG_TAG, "Cannot load an ad before the SDK is initialized");
            // Posted rather than called directly, so the caller gets this failure after requestAd
            // returns, just as it gets a fetched one.
            handler.post(() -> onAdFailed(Reason.INVALID_STATE));
            return;
        }
        // The network call runs on a pool thread; only the handler post touches the engine's
        // state.
        executor.execute(() -> {
            final Object result = fetchAd(zoneId, localExtras, requestToken);
            handler.post(() -> {
                // An engine destroyed while its request was in flight drops the answer without any
                // callback.
                if (destroyed) {
                    return;
                }
                // fetchAd returns either a Reason or a JSONObject, so anything that is not a
                // Reason is the parsed answer.
                if (result instanceof Reason) {
                    onAdFailed((Reason) result);
                } else {
                    loadAd((JSONObject) result, localExtras);
                }
            });
        });
    }

    /**
     * Returns the ad answer as a JSONObject, or the Reason it failed.
     */
    private Object fetchAd(int zoneId, Map<String, Object> localExtras, String requestToken) {
        try {
            StringBuilder url = new StringBuilder(System.getProperty("valvonex.server", DEFAULT_SERVER))
                    .append("/ad?appId=").append(ValvonexSdk.getAppId())
                    .append("&zoneId=").append(zoneId);
            if (requestToken != null) {
                // The token, keys and values are URL-encoded as UTF-8. Extras follow in the map's
                // iteration order, and a null value is sent as the text null.
                url.append("&token=").append(URLEncoder.encode(requestToken, "UTF-8"));
            }
            for (Map.Entry<String, Object> extra : localExtras.entrySet()) {
                url.append('&').append(URLEncoder.encode(extra.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(extra.getValue()), "UTF-8"));
            }
            Vlog.v(LOG_TAG, "Requesting " + url);
            HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            connection.setConnectTimeout(NETWORK_TIMEOUT_MILLIS);
            connection.setReadTimeout(NETWORK_TIMEOUT_MILLIS);
            try {
                switch (connection.getResponseCode()) {
                    case 200:
                        // Only 200 has a body to parse; a body that is not a JSON object ends in
                        // the generic catch as INTERNAL_SDK.
                        return new JSONObject(read(connection.getInputStream()));
                    case 204:
                        return Reason.NO_FILL;
                    case 400:
                        return Reason.INVALID_PARAM;
                    case 429:
                        return Reason.THROTTLED;
                    default:
                        // Any other status, 5xx included, becomes INTERNAL_SDK.
                        return Reason.INTERNAL_SDK;
                }
            } finally {
                // Runs after each return above, so the connection is released whatever the status.
                connection.disconnect();
            }
        } catch (SocketTimeoutException e) {
            return Reason.TIMED_OUT;
        } catch (IOException e) {
            Vlog.w(LOG_TAG, "Unable to reach the ad server: " + e);
            return Reason.UNABLE_TO_CONNECT_TO_SERVER;
        } catch (Exception e) {
            Vlog.w(LOG_TAG, "Invalid ad answer: " + e);
            return Reason.INTERNAL_SDK;
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads to end of stream in 8 KB chunks. Decoding as UTF-8 happens only at the end, so a
        // multi-byte character split across chunks stays intact.
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    private void loadAd(JSONObject ad, Map<String, Object> localExtras) {
        // The hook sees the whole answer even when it yields no ad.
        onAdReceived(ad);
        JSONArray customEvents = ad.optJSONArray("customEvents");
        // A non-empty customEvents array takes priority over html; an empty array falls through to
        // html.
        if (customEvents != null && customEvents.length() > 0) {
            List<CustomEventConfig> configs = new ArrayList<>();
            for (int i = 0; i < customEvents.length(); i++) {
                JSONObject customEvent = customEvents.optJSONObject(i);
                // Each config takes its own className, data, tracking URL lists and timeout (6000
                // ms when absent). The ad size comes from the top level of the answer and is the
                // same for every config.
                configs.add(new CustomEventConfig(customEvent.optString("className"), customEvent.optString("data"),
                        strings(customEvent.optJSONArray("requestedUrls")), strings(customEvent.optJSONArray("receivedUrls")),
                        strings(customEvent.optJSONArray("usedUrls")), this, customEvent.optLong("timeout", 6000),
                        ad.optDouble("width", 0), ad.optDouble("height", 0)));
            }
            // NO_FILL is only a starting value: the list is non-empty here, so any final failure
            // carries the reason of the last event tried.
            loadCustomEvent(configs, 0, localExtras, Reason.NO_FILL);
        } else if (ad.optString("html").length() > 0) {
            onHtmlAdLoaded(ad.optString("html"));
        } else {
            onAdFailed(Reason.NO_FILL);
        }
    }

    private static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        // A missing array yields an empty list, so tracking with it sends nothing.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    /**
     * Loads configs[index], and the next one when it fails. When none is left, the load fails with
     * the last reason.
     */
    private void loadCustomEvent(final List<CustomEventConfig> configs, final int index,
                                 final Map<String, Object> localExtras, Reason lastReason) {
        // Checked on every step, including steps started by a timeout or a failed event, so a
        // destroyed engine stops the chain without reporting.
        if (destroyed) {
            return;
        }
        // Example: with two configs that both fail, the third call sees index 2 and reports the
        // second event's reason.
        if (index >= configs.size()) {
            onAdFailed(lastReason);
            return;
        }
        final CustomEventConfig config = configs.get(index);
        // One flag per attempt. Whichever of load success, load failure, timeout or exception sets
        // it first decides the outcome, and later answers are ignored. This way a late answer
        // cannot start a second fallback.
        final AtomicBoolean answered = new AtomicBoolean(false);
        final Runnable timeout = () -> {
            if (!answered.getAndSet(true)) {
                Vlog.w(LOG_TAG, config.getClassName() + " did not load in time");
                loadCustomEvent(configs, index + 1, localExtras, Reason.TIMED_OUT);
            }
        };
        try {
            // A missing class or method, or an exception from initSdk or getInstance, ends in the
            // catch below and moves on to the next config with CUSTOM_EVENT_ERROR.
            Class<?> customEventClass = Class.forName(config.getClassName());
            boolean firstLoad;
            // The set is shared by all engines in the process, so it is locked. add returns true
            // only for the first caller, so initSdk runs once per class name.
            synchronized (initializedClassNames) {
                firstLoad = initializedClassNames.add(config.getClassName());
            }
            // initSdk gets the data of every config with the same class in this answer, in order.
            // Later answers with other data never reach initSdk.
            if (firstLoad) {
                List<String> dataList = new ArrayList<>();
                for (CustomEventConfig other : configs) {
                    if (other.getClassName().equals(config.getClassName())) {
                        dataList.add(other.getData());
                    }
                }
                // Both methods are static and found by reflection: initSdk(Context, List), then
                // getInstance(String) with the class name.
                customEventClass.getMethod("initSdk", Context.class, List.class).invoke(null, context, dataList);
            }
            final Object customEvent = customEventClass.getMethod("getInstance", String.class).invoke(null, config.getClassName());
            // A copy, so the size keys stay out of the caller's extras and out of the other
            // attempts.
            Map<String, Object> extras = new HashMap<>(localExtras);
            extras.put("valvonexAdWidth", config.getAdWidth());
            extras.put("valvonexAdHeight", config.getAdHeight());

            // Requested URLs are tracked before the load starts, once per event attempted.
            track(config.getAdRequestedTrackingUrlList());
            // The timer starts before the load call, so an event that never answers still moves
            // the chain on after its timeout.
            handler.postDelayed(timeout, config.getLoadCustomEventTimeout());
            loadCustomEvent(customEvent, new CustomEventLoadListener() {
                @Override
                public void onAdLoaded() {
                    // Posted, so the answer is handled on the main thread whichever thread the
                    // event called from.
                    handler.post(() -> {
                        if (!answered.getAndSet(true)) {
                            handler.removeCallbacks(timeout);
                            track(config.getAdReceivedTrackingUrlList());
                            // Received URLs are tracked even for a destroyed engine; only the
                            // hand-over is skipped.
                            if (!destroyed) {
                                onCustomEventLoaded(customEvent, config);
                            }
                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(final Reason reason) {
                    handler.post(() -> {
                        if (!answered.getAndSet(true)) {
                            handler.removeCallbacks(timeout);
                            // The event's own reason becomes the last reason, which is reported if
                            // no later event loads.
                            loadCustomEvent(configs, index + 1, localExtras, reason);
                        }
                    });
                }
            }, config.getData(), extras);
        } catch (Exception e) {
            Vlog.w(LOG_TAG, "Unable to load custom event " + config.getClassName() + ": " + e);
            // The exception may come after the timer was posted, so the flag is still checked and
            // the timer removed.
            if (!answered.getAndSet(true)) {
                handler.removeCallbacks(timeout);
                loadCustomEvent(configs, index + 1, localExtras, Reason.CUSTOM_EVENT_ERROR);
            }
        }
    }

    /**
     * Requests each tracking URL; the answers are ignored.
     */
    protected static void track(List<String> urls) {
        // Each URL is a separate request on the pool; nothing waits for it or reports its result.
        for (final String url : urls) {
            executor.execute(() -> {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(NETWORK_TIMEOUT_MILLIS);
                    connection.setReadTimeout(NETWORK_TIMEOUT_MILLIS);
                    // getResponseCode is what sends the request and waits for the status.
                    connection.getResponseCode();
                    connection.disconnect();
                } catch (Exception e) {
                    Vlog.w(LOG_TAG, "Tracking request failed: " + url + " " + e);
                }
            });
        }
    }

    /**
     * A WebView holding the HTML ad with the mraid object. A navigation that is not mraid:// is a
     * click: it is reported and the URL opened.
     */
    protected WebView createWebView(String html) {
        webView = new WebView(context);
        // JavaScript is needed for the injected mraid object and for the ad's own scripts.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("mraid://")) {
                    onMraidCommand(Uri.parse(url).getHost());
                    return true;
                }
                onAdClicked();
                try {
                    // NEW_TASK is needed because the context may not be an activity.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (ActivityNotFoundException e) {
                    Vlog.w(LOG_TAG, "No activity to open " + url);
                }
                // Every navigation is handled here, so the WebView itself never leaves the ad
                // page.
                return true;
            }
        });
        // The script goes before the ad HTML, so mraid exists before any of the ad's own scripts
        // run.
        webView.loadDataWithBaseURL(null, MRAID_SCRIPT + html, "text/html", "UTF-8", null);
        return webView;
    }

    /**
     * Passes an event with its arguments (a JavaScript array) to the ad page's mraid listeners.
     */
    protected void fireMraidEvent(String event, String args) {
        if (webView != null) {
            // event and args are inserted into the script as given, so args must already be a
            // JavaScript array literal. Does nothing once no page is loaded.
            webView.evaluateJavascript("mraid.fireEvent('" + event + "'," + args + ")", null);
        }
    }

    public void destroy() {
        // Set first, so results posted before this call but run after it are dropped.
        destroyed = true;
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }
}
