package com.valvonex.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.valvonex.stub.AdServerStub;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * Starts the ad server stand-in on a free loopback port, serving stubs/zones, and points the SDK at
 * it; runs the paused main looper while results come from other threads.
 */
public class TestAdServer {
    private static HttpServer server = null;

    public static void start() throws IOException {
        if (server == null) {
            server = AdServerStub.start(0, new File("stubs/zones"));
            System.setProperty("valvonex.server", "http://127.0.0.1:" + server.getAddress().getPort());
        }
    }

    public static void idleUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
