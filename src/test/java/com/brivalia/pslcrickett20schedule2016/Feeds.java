package com.brivalia.pslcrickett20schedule2016;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import feed.FeedServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Runs the feed stand-in on data that the run writes, and waits for the app's fetches. */
class Feeds {
    static final Path SAMPLE = Paths.get("stubs/server/feed/sample.json");

    /** Starts the stand-in on the given data, with a picture beside it, and points the proxy at it. */
    static FeedServer serve(String json) throws Exception {
        Path dir = Files.createTempDirectory(Paths.get("target"), "feed");
        Files.copy(SAMPLE.resolveSibling("match.png"), dir.resolve("match.png"));
        Path data = dir.resolve("feed.json");
        Files.write(data, json.getBytes("UTF-8"));
        return serve(data);
    }

    /** Feed data: the categories named, posts "1".."count" in category "3" (those past 2 in "4"
     * instead when spread), post 2's picture missing, and the live score and points table. */
    static String data(int count, boolean spread, String... categories) throws Exception {
        JSONArray categoryArray = new JSONArray();
        for (int i = 0; i < categories.length; i++) {
            categoryArray.put(new JSONObject().put("CategoryID", String.valueOf(i + 1)).put("CategoryName", categories[i])
                    .put("Description", "").put("thumbnail", "http://feed.example/images/match.png"));
        }
        JSONArray posts = new JSONArray();
        for (int i = 1; i <= count; i++) {
            posts.put(post(i).put("CategoryId", spread && i > 2 ? "4" : "3"));
        }
        return new JSONObject().put("Categories", categoryArray).put("Posts", posts)
                .put("live_score", post(100).put("PostContent ", "<p>Score 154/6</p>"))
                .put("points_table", post(101).put("PostContent ", "<p>Table</p>")).toString();
    }

    private static JSONObject post(int id) throws Exception {
        return new JSONObject().put("PostId", String.valueOf(id)).put("PostTitle", "Post " + id)
                .put("PostContent ", "<p>Text of <b>post " + id + "</b></p>").put("PostedDate", "2018-02-22")
                .put("AuthorId", "1").put("AuthorName", "Desk")
                .put("Thumbnails", "http://feed.example/images/" + (id == 2 ? "missing.png" : "match.png"));
    }

    static NewsCategories launch() throws InterruptedException {
        NewsCategories activity = Robolectric.buildActivity(NewsCategories.class).setup().get();
        settle();
        return activity;
    }

    /** The screen added last over the category list, once its fetch has shown its result. */
    static Fragment top(NewsCategories activity) throws InterruptedException {
        settle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Runs the main looper until the fetch under way, if any, has dismissed its progress dialog. */
    static void settle() throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    static FeedServer serve(Path data) throws Exception {
        FeedServer server = new FeedServer(data);
        server.proxyHere();
        return server;
    }

    /** Runs the main looper until the condition holds: the app's tasks fetch on other threads, and
     * Picasso delivers its batches after a delay, so the clock moves on 20 ms a turn. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
