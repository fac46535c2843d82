package com.brivalia.pslcrickett20schedule2016;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import feed.FeedServer;

/** Runs the feed stand-in on data that the run writes, and waits for the app's fetches. */
class Feeds {
    static final Path SAMPLE = Paths.get("stubs/server/feed/sample.json");

    /** Starts the stand-in on the given data, with a picture beside it, and points the proxy at it. */
    static FeedServer serve(String json) throws Exception {
        Path dir = Files.createTempDirectory("feed");
        Files.copy(SAMPLE.resolveSibling("match.png"), dir.resolve("match.png"));
        Path data = dir.resolve("feed.json");
        Files.write(data, json.getBytes("UTF-8"));
        return serve(data);
    }

    static FeedServer serve(Path data) throws Exception {
        FeedServer server = new FeedServer(data);
        server.proxyHere();
        return server;
    }

    /** Runs the main looper until the condition holds: the app's tasks fetch on other threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
