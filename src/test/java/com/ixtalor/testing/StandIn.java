package com.ixtalor.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixtalor.example.ExampleGameActivity;

import java.util.concurrent.Callable;

import standin.PlatformServer;

/**
 * Test helper: one stand-in platform server per test sandbox (its URL is fixed once the SDK has read it), and a
 * wait that runs the main looper until the SDK's replies have arrived.
 */
public final class StandIn {

    private static PlatformServer server;

    private StandIn() {
    }

    public static synchronized PlatformServer server() throws Exception {
        if (server == null) {
            server = new PlatformServer(ExampleGameActivity.ACCESS_KEY).start(0);
            System.setProperty("standin.url", server.url());
        }
        return server;
    }

    /** Runs the main looper until condition holds; fails after 10 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the stand-in's reply");
            }
            Thread.sleep(20);
        }
    }
}
