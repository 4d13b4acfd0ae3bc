/*
 * Runs the example game once under Robolectric against the PlatformServer from StandIn, with an
 * update offered so init's update check has something to show. It waits until the "UpdateDialog"
 * fragment appears, then prints the requests the server received and the game's results log.
 */
package com.ixtalor.example;

import com.ixtalor.testing.StandIn;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.PlatformServer;

/**
 * Starts the example game in Robolectric against the stand-in server and prints what came back
 * (the README's start command; not part of the test run).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        final PlatformServer server = StandIn.server();
        server.store.offerUpdate("2.0.0", "ExampleGame.apk", "new game build".getBytes(StandardCharsets.UTF_8));
        // setup runs create, start and resume, so SDK init has been called by the time get
        // returns.
        final ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        StandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return game.getFragmentManager().findFragmentByTag("UpdateDialog") != null;
            }
        });
        System.out.println("== stand-in server at " + server.url());
        // The list is copied before iterating because SDK requests running in the background may
        // still be adding to it.
        for (Map<String, String> request : new ArrayList<>(server.requests)) {
            System.out.println("   received " + request);
        }
        System.out.println("== the game got: " + game.results);
        System.out.println("== update dialog showing: " + (game.getFragmentManager().findFragmentByTag("UpdateDialog") != null));
    }
}
