/*
 * Routes MRAID events between the parts of one ad request, using a static, process-wide map from
 * request id to listener lists. Registration and removal are synchronized. Each fire method
 * iterates over a copy taken under the lock, so listeners may add or remove themselves during a
 * callback and no callback runs while the lock is held. An event for an id with no listeners does
 * nothing.
 */
package com.valvonex.sdk.ad.mraid;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registry of MRAID listeners keyed by request id: each event reaches the listeners of its
 * request.
 */
public class MraidEventManager {

    private static final Map<String, List<MraidEventListener>> listeners = new HashMap<>();

    public static synchronized void addListener(String requestId, MraidEventListener listener) {
        List<MraidEventListener> list = listeners.get(requestId);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(requestId, list);
        }
        // The same listener added twice is kept twice, and is then called twice per event.
        list.add(listener);
    }

    public static synchronized void removeListener(String requestId, MraidEventListener listener) {
        List<MraidEventListener> list = listeners.get(requestId);
        if (list != null) {
            // Removes one occurrence, matched by equals.
            list.remove(listener);
            if (list.isEmpty()) {
                // Empty lists are removed, so ids of finished requests do not stay in the map.
                listeners.remove(requestId);
            }
        }
    }

    private static synchronized List<MraidEventListener> listenersOf(String requestId) {
        List<MraidEventListener> list = listeners.get(requestId);
        // A copy, so callbacks run outside the lock and a listener removing itself does not break
        // the loop.
        return list == null ? new ArrayList<MraidEventListener>() : new ArrayList<>(list);
    }

    public static void fireAdDismissedByAdEvent(String requestId) {
        for (MraidEventListener listener : listenersOf(requestId)) {
            listener.onAdDismissedByAd();
        }
    }

    public static void fireShouldPauseBannerRefreshEvent(String requestId) {
        for (MraidEventListener listener : listenersOf(requestId)) {
            listener.onShouldPauseBannerRefresh();
        }
    }

    public static void fireShouldResumeBannerRefreshEvent(String requestId) {
        for (MraidEventListener listener : listenersOf(requestId)) {
            listener.onShouldResumeBannerRefresh();
        }
    }

    public static void fireAdDismissedByAppEvent(String requestId) {
        for (MraidEventListener listener : listenersOf(requestId)) {
            listener.onAdDismissedByApp();
        }
    }

    public static void fireAdViewVisibilityUpdatedEvent(String requestId, Rect visibleRect) {
        for (MraidEventListener listener : listenersOf(requestId)) {
            listener.onAdViewVisibilityUpdated(visibleRect);
        }
    }
}
