/*
 * Test fixture that starts the stub ad server once per process and points the SDK at it through a
 * system property. It also inits the SDK, and it pumps the paused Robolectric main looper while
 * waiting for asynchronous results.
 */
package com.valvonex.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.valvonex.stub.AdServerStub;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the ad server stand-in on a free loopback port, serving stubs/zones, and points the SDK at
 * it; inits the SDK; runs the paused main looper, its clock in step, while results come from
 * other threads.
 */
public class TestAdServer {
    /**
     * Static, so the server started by the first test is reused by every later test in the same
     * process.
     */
    private static HttpServer server = null;

    public static void start() throws IOException {
        if (server == null) {
            // Port 0 lets the system pick a free port. The zone stubs are read from stubs/zones
            // relative to the working directory.
            server = AdServerStub.start(0, new File("stubs/zones"));
            System.setProperty("valvonex.server", "http://127.0.0.1:" + server.getAddress().getPort());
        }
    }

    public static void initSdk(Context context) {
        ValvonexSdk.init(context, 1, new ValvonexSdkListener() {
            @Override
            public void onSdkInitialized() {
            }

            @Override
            public void onSdkFailedToInitialize(Reason reason) {
            }
        });
    }

    public static void idleUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        // Each pass sleeps 10 ms of real time and advances the looper clock by 10 ms, so
        // background threads and delayed main-thread work both make progress. The final idle runs
        // whatever is due even after a timeout, and a timeout is not reported, so the caller's
        // assertions must catch it.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
