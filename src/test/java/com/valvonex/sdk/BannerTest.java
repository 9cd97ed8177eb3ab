/*
 * Exercises ValvonexBanner against the local stub server under Robolectric: loading and
 * click-through, timed refresh, and refresh gating by pause, activity lifecycle, visibility and
 * destroy. It also covers failure handling, MRAID expand and close, and exposure events. The
 * private fields refreshInterval and refreshTimer are read by reflection, and a null timer means
 * no refresh is scheduled. The paused main looper is driven by hand, so most steps wait through
 * idleUntil.
 */
package com.valvonex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {
    private ActivityController<Activity> activityController;
    private ValvonexBanner banner;
    private final RecordingListener listener = new RecordingListener();

    /**
     * Each test gets a fresh activity with the banner as its content view, and the SDK is inited
     * with app id 1 before any load.
     */
    @Before
    public void setUp() throws Exception {
        TestAdServer.start();
        TestAdServer.initSdk(RuntimeEnvironment.getApplication());
        activityController = Robolectric.buildActivity(Activity.class).setup();
        banner = newBanner();
    }

    private ValvonexBanner newBanner() {
        ValvonexBanner newBanner = new ValvonexBanner(activityController.get()).setAdListener(listener);
        activityController.get().setContentView(newBanner);
        return newBanner;
    }

    /**
     * Reads a private field by reflection; a rename in ValvonexBanner shows up here as
     * NoSuchFieldException.
     */
    private static Object field(ValvonexBanner banner, String name) throws Exception {
        Field field = ValvonexBanner.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(banner);
    }

    /**
     * Runs pending work, then sleeps in real time while the main looper has nothing due, for at
     * most 20 seconds. It returns once any task is queued, which need not be the refresh.
     */
    private static void waitForRefreshTick() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        long end = System.currentTimeMillis() + 20000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    /**
     * Waits for one event past the count taken before the load, so it also works after earlier
     * loads have already recorded events.
     */
    private void loadAndWait(ValvonexBanner banner, int zoneId) throws Exception {
        int before = listener.events.size();
        banner.loadAd(zoneId);
        TestAdServer.idleUntil(() -> listener.events.size() > before, 5000);
    }

    /**
     * The request must carry the token with its space form-encoded as a plus, followed by each
     * local extra as a query parameter, as the logged request line shows.
     */
    @Test
    public void loadsHtmlAdWithTokenExtrasAndServerRefreshInterval() throws Exception {
        Map<String, Object> extras = new HashMap<>();
        extras.put("age", 30);
        banner.setLocalExtras(extras);
        banner.setRequestToken("token 1");

        loadAndWait(banner, 1);

        assertEquals(Collections.singletonList("loaded"), listener.events);
        WebView webView = (WebView) banner.getChildAt(0);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Valvonex test banner"));
        // The request URL is checked through the AdEngine log tag, so changing that log line
        // breaks this assertion.
        assertTrue(ShadowLog.getLogsForTag("AdEngine").stream().anyMatch(log ->
                log.msg.contains("/ad?appId=1&zoneId=1&token=token+1&age=30")));
        // The stub's response for zone 1 gives a refresh of 15 seconds, stored as 15000 ms in a
        // long.
        assertEquals(15000L, field(banner, "refreshInterval"));
        assertNotNull(field(banner, "refreshTimer"));

        // A page URL reports a click and is opened from the activity as an ACTION_VIEW intent.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://www.example.com/landing");
        assertEquals(Arrays.asList("loaded", "clicked"), listener.events);
        Intent opened = shadowOf(activityController.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.example.com/landing", opened.getDataString());
    }

    @Test
    public void refreshesWithANewRequestAfterTheInterval() throws Exception {
        loadAndWait(banner, 1);
        String firstRequestId = banner.getRequestId();
        WebView firstWebView = (WebView) banner.getChildAt(0);

        // Waits up to 25 seconds, during which idleUntil advances the looper clock so the 15
        // second refresh can fire. The refresh must issue a new request id and put up a new
        // WebView.
        TestAdServer.idleUntil(() -> listener.events.size() == 2, 25000);

        assertEquals(Arrays.asList("loaded", "loaded"), listener.events);
        assertNotEquals(firstRequestId, banner.getRequestId());
        assertNotEquals(firstWebView, banner.getChildAt(0));
    }

    @Test
    public void pauseAndActivityLifecycleStopAndRestartRefresh() throws Exception {
        activityController.pause().resume();
        assertNull("no refresh before the app loads an ad", field(banner, "refreshTimer"));

        loadAndWait(banner, 1);

        // Two gates control refresh, the app's pause and resume and the activity's; the timer runs
        // only while both are resumed, which the following steps check in turn.
        banner.pause();
        assertNull(field(banner, "refreshTimer"));
        activityController.pause().resume();
        assertNull("a paused banner stays paused when its activity resumes", field(banner, "refreshTimer"));
        banner.resume();
        assertNotNull(field(banner, "refreshTimer"));
        activityController.pause();
        assertNull(field(banner, "refreshTimer"));
        activityController.resume();
        assertNotNull(field(banner, "refreshTimer"));

        // Destroying the activity must detach the banner and cancel the timer. The detach happens
        // on a later looper turn, hence the wait.
        activityController.pause().stop().destroy();
        TestAdServer.idleUntil(() -> banner.getParent() == null, 1000);
        assertNull(banner.getParent());
        assertNull(field(banner, "refreshTimer"));
    }

    @Test
    public void refreshTicksLoadNothingWhileHiddenOrOnceDestroyed() throws Exception {
        loadAndWait(banner, 1);

        // A GONE banner skips the load on a refresh tick but still schedules the next tick, so
        // refresh resumes once it is visible again.
        banner.setVisibility(View.GONE);
        waitForRefreshTick();
        TestAdServer.idleUntil(() -> listener.events.size() > 1, 1000);
        assertEquals(Collections.singletonList("loaded"), listener.events);
        assertNotNull("a skipped tick schedules the next", field(banner, "refreshTimer"));

        banner.setVisibility(View.VISIBLE);
        waitForRefreshTick();
        ((ViewGroup) banner.getParent()).removeView(banner);
        // Removing and destroying the banner right after a tick has been queued must stop any
        // further load and clear the timer.
        banner.destroy();
        TestAdServer.idleUntil(() -> listener.events.size() > 1, 1000);
        assertEquals(Collections.singletonList("loaded"), listener.events);
        assertNull(field(banner, "refreshTimer"));
    }

    @Test
    public void failuresRescheduleRefreshOnlyForRetryableReasons() throws Exception {
        // NO_FILL is retryable, so refresh is rescheduled; INVALID_PARAM from zone 0 is not, so
        // that banner's timer stays null.
        loadAndWait(banner, 99);
        assertEquals("failed:NO_FILL", listener.events.get(0));
        assertNotNull(field(banner, "refreshTimer"));

        ValvonexBanner invalidZoneBanner = newBanner();
        loadAndWait(invalidZoneBanner, 0);
        assertEquals("failed:INVALID_PARAM", listener.events.get(1));
        assertNull(field(invalidZoneBanner, "refreshTimer"));

        // A banner built on the Application context fails with INVALID_PARAM at once. The
        // assertion runs without any wait, so this check is synchronous.
        new ValvonexBanner(RuntimeEnvironment.getApplication()).setAdListener(listener).loadAd(1);
        assertEquals("failed:INVALID_PARAM", listener.events.get(2));
    }

    @Test
    public void mraidExpandAndClosePauseAndResumeRefreshAndACloseFromTheAdDestroysTheBanner() throws Exception {
        loadAndWait(banner, 1);
        WebView webView = (WebView) banner.getChildAt(0);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        client.shouldOverrideUrlLoading(webView, "mraid://expand");
        assertNull(field(banner, "refreshTimer"));
        client.shouldOverrideUrlLoading(webView, "mraid://close");
        assertNotNull(field(banner, "refreshTimer"));
        assertEquals(Arrays.asList("loaded", "expanded", "collapsed"), listener.events);

        // A close while already collapsed destroys the banner: it leaves its parent, the timer is
        // cleared and the page is told its state is hidden.
        client.shouldOverrideUrlLoading(webView, "mraid://close");
        TestAdServer.idleUntil(() -> banner.getParent() == null, 1000);
        assertNull(banner.getParent());
        assertNull(field(banner, "refreshTimer"));
        assertEquals("mraid.fireEvent('stateChange',['hidden'])", shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void thePageReceivesExposureChangeAfterLayout() throws Exception {
        loadAndWait(banner, 1);
        WebView webView = (WebView) banner.getChildAt(0);
        // Exposure is sent once layout has run. The message starts with 100.0 percent visible and
        // a rectangle at x 0, while y depends on layout.
        TestAdServer.idleUntil(() -> shadowOf(webView).getLastEvaluatedJavascript() != null, 1000);

        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().startsWith("mraid.fireEvent('exposureChange',[100.0,{x:0,y:"));
    }
}
