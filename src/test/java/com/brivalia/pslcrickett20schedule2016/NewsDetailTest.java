/*
 * Checks the detail screen reached from the category list or the latest-posts list. It covers the
 * live score and points table pages, a post's title, HTML content, picture and favourite mark, the
 * ids stored under DATE_LIST in App_settings, and the share and SMS intents. The server reads its
 * data file on each request, so rewriting that file between steps changes what the next fetch
 * returns.
 */
package com.brivalia.pslcrickett20schedule2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import feed.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailTest {
    FeedServer feed;

    @After
    public void stopFeed() {
        if (feed != null) {
            feed.stop();
        }
    }

    /**
     * Returns the HTML last given to the web view's loadDataWithBaseURL; the failing-feed test
     * expects null here.
     */
    static String shown(NewsDetailFragment detail) {
        return shadowOf(detail.webView).getLastLoadDataWithBaseURL().data;
    }

    /** Opens the latest posts and taps the row at position. */
    static NewsDetailFragment openPost(NewsCategories activity, int position) throws Exception {
        // llShare opens the latest posts, where rows follow feed order, so position 0 opens Post 1
        // and position 1 opens Post 2.
        activity.llShare.performClick();
        ((NewsFragment1) Feeds.top(activity)).lvNews.performItemClick(null, position, 0);
        return (NewsDetailFragment) Feeds.top(activity);
    }

    @Test
    public void liveScoreRefreshesEvery15SecondsWhileOpenOnly() throws Exception {
        // Uses a file of its own rather than Feeds.serve(String), so the test can rewrite it in
        // place while the page stays open.
        Path data = Files.createTempFile(Paths.get("target"), "feed", ".json");
        Files.write(data, Feeds.data(0, false, "Live Score").getBytes("UTF-8"));
        feed = Feeds.serve(data);
        NewsCategories activity = Feeds.launch();
        // Category position 0 is Live Score, which shows the live_score content, for example Score
        // 154/6.
        activity.lvCategory.performItemClick(null, 0, 0);
        NewsDetailFragment detail = (NewsDetailFragment) Feeds.top(activity);
        assertEquals("Live Score", activity.getSupportActionBar().getTitle());
        assertEquals("<p>Score 154/6</p>", shown(detail));

        // Only the score changes; after 15 simulated seconds the open page has fetched again and
        // shows 160.
        Files.write(data, Feeds.data(0, false, "Live Score").replace("154", "160").getBytes("UTF-8"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        Feeds.settle();
        assertEquals("<p>Score 160/6</p>", shown(detail));

        // Once Back has closed the page, 30 simulated seconds with 170 in the file must leave the
        // old view at 160, so no refresh runs for a closed page.
        activity.onBackPressed();
        Feeds.settle();
        Files.write(data, Feeds.data(0, false, "Live Score").replace("154", "170").getBytes("UTF-8"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Feeds.settle();
        assertEquals("<p>Score 160/6</p>", shown(detail));

        // Reopening loads the file as it stands, with 170.
        activity.lvCategory.performItemClick(null, 0, 0);
        NewsDetailFragment reopened = (NewsDetailFragment) Feeds.top(activity);
        Files.write(data, Feeds.data(0, false, "Live Score").replace("154", "180").getBytes("UTF-8"));
        // The next refresh queues behind this on the serial executor, so it is in flight at Back
        Semaphore inFlight = new Semaphore(0);
        // acquireUninterruptibly holds the executor until release, which comes only after Back, so
        // the refresh that the 15 seconds trigger fetches 180 only after the page has closed.
        AsyncTask.SERIAL_EXECUTOR.execute(inFlight::acquireUninterruptibly);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        activity.onBackPressed();
        inFlight.release();
        Feeds.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Feeds.settle();
        // 170 is what reopened loaded when it opened; neither the refresh that finished after Back
        // nor any later one may replace it with 180.
        assertEquals("<p>Score 170/6</p>", shown(reopened));
    }

    @Test
    public void pointsTableShowsItsContentAndNothingWhenTheFeedFails() throws Exception {
        // Two categories, so position 1 opens the points table page with its own content.
        feed = Feeds.serve(Feeds.data(0, false, "Live Score", "Points Table"));
        NewsCategories activity = Feeds.launch();
        activity.lvCategory.performItemClick(null, 1, 0);
        NewsDetailFragment detail = (NewsDetailFragment) Feeds.top(activity);
        assertEquals("Points Table", activity.getSupportActionBar().getTitle());
        assertEquals("<p>Table</p>", shown(detail));
        // On the points table page, the SMS and favourite taps must leave DATE_LIST unset.
        detail.ivSms.performClick();
        detail.ivFavorite.performClick();
        assertNull(activity.getSharedPreferences("App_settings", Context.MODE_PRIVATE).getStringSet("DATE_LIST", null));

        // With the server stopped the fetch fails, and the web view is given no content at all.
        feed.stop();
        activity.lvCategory.performItemClick(null, 0, 0);
        detail = (NewsDetailFragment) Feeds.top(activity);
        assertEquals("Live Score", activity.getSupportActionBar().getTitle());
        assertNull(shown(detail));
    }

    @Test
    public void aPostShowsItsTitleContentPictureAndFavouriteMark() throws Exception {
        feed = Feeds.serve(Feeds.data(2, false));
        NewsCategories activity = Feeds.launch();
        // Post 1 is stored as a favourite before it opens, so its mark shows; one tap removes it,
        // leaving an empty set stored rather than no key.
        activity.getSharedPreferences("App_settings", Context.MODE_PRIVATE).edit()
                .putStringSet("DATE_LIST", Collections.singleton("1")).commit();
        NewsDetailFragment detail = openPost(activity, 0);
        assertEquals("Post 1", activity.getSupportActionBar().getTitle());
        assertEquals("<p>Text of <b>post 1</b></p>", shown(detail));
        assertEquals(View.VISIBLE, detail.ivFav.getVisibility());
        detail.ivFavorite.performClick();
        assertEquals(View.GONE, detail.ivFav.getVisibility());
        assertEquals(Collections.emptySet(), activity.getSharedPreferences("App_settings", Context.MODE_PRIVATE)
                .getStringSet("DATE_LIST", null));
        // The detail picture ends up 120 pixels wide, while list thumbnails in PostListsTest are
        // 100.
        Feeds.waitFor(() -> ((BitmapDrawable) detail.ivImage.getDrawable()).getBitmap().getWidth() == 120);
    }

    @Test
    public void theFavouriteButtonStoresTheIdAndTogglesTheMark() throws Exception {
        feed = Feeds.serve(Feeds.data(2, false));
        NewsCategories activity = Feeds.launch();
        // Position 1 is Post 2, which is not yet a favourite; each tap flips both the stored id
        // and the visible mark.
        NewsDetailFragment detail = openPost(activity, 1);
        assertEquals(View.GONE, detail.ivFav.getVisibility());
        detail.ivFavorite.performClick();
        Set<String> stored = activity.getSharedPreferences("App_settings", Context.MODE_PRIVATE)
                .getStringSet("DATE_LIST", null);
        assertEquals(Collections.singleton("2"), stored);
        assertEquals(View.VISIBLE, detail.ivFav.getVisibility());
        detail.ivFavorite.performClick();
        assertEquals(View.GONE, detail.ivFav.getVisibility());
        assertEquals(Collections.emptySet(), activity.getSharedPreferences("App_settings", Context.MODE_PRIVATE)
                .getStringSet("DATE_LIST", null));
    }

    @Test
    public void shareSendsThePictureWithTheTextAndSmsSendsPlainText() throws Exception {
        feed = Feeds.serve(Feeds.data(2, false));
        NewsCategories activity = Feeds.launch();
        NewsDetailFragment detail = openPost(activity, 0);
        // Waits until the picture has a bitmap, because the share writes that picture out.
        Feeds.waitFor(() -> ((BitmapDrawable) detail.ivImage.getDrawable()).getBitmap() != null);
        // Registers MediaProvider under the media authority, so the share's insert and openFile
        // calls land in it.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        detail.ivShare.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals("<p>Text of <b>post 1</b></p>", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is the insert result, the external images URI plus the provider's fixed id,
        // and the file written through openFile must not be empty.
        assertTrue(image.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
        assertTrue(MediaProvider.image.length() > 0);

        detail.ivSms.performClick();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        // The SMS body is the post content with its HTML tags removed.
        assertEquals("Text of post 1", sms.getStringExtra("sms_body"));

        activity.onBackPressed();
        // Post 2's picture is missing.png, which the served directory lacks, so its load fails.
        NewsDetailFragment noPicture = openPost(activity, 1);
        // This runs on the serial executor after the picture's task, whose load fails
        AtomicBoolean pictureTried = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> pictureTried.set(true));
        // Turns the looper until the runnable has run, so the failed picture task has already
        // finished.
        Feeds.waitFor(pictureTried::get);
        Feeds.settle();
        noPicture.ivShare.performClick();
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("<p>Text of <b>post 2</b></p>", send.getStringExtra(Intent.EXTRA_TEXT));
        // Even after its picture has failed, a post's share still attaches a stream.
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM) != null);
    }
}
