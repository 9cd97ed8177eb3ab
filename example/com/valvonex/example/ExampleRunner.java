/*
 * Runs ExampleActivity under Robolectric against a local ad server started on port 0, so the
 * system picks a free port, with zone answers read from stubs/zones. The run then pumps the main
 * looper about 300 times, 10 ms each, so results posted by network threads reach the listeners.
 * Their log lines go to standard output.
 */
package com.valvonex.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.valvonex.stub.AdServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;

/**
 * Runs the example under Robolectric, the Android host here, against the ad server stand-in on a
 * free loopback port, and prints the log: mvn -q test -Dtest=ExampleRunner. Not a test: it asserts
 * nothing, and `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        HttpServer server = AdServerStub.start(0, new File("stubs/zones"));
        System.setProperty("valvonex.server", "http://127.0.0.1:" + server.getAddress().getPort());

        Robolectric.buildActivity(ExampleActivity.class).setup();
        for (int i = 0; i < 300; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        server.stop(0);
    }
}
