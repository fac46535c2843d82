/*
 * Drives the NewsCategories activity under Robolectric against a feed server that each test starts
 * on data from Feeds.data. The tests check the category list, empty and unreachable feeds, the
 * interstitial shown on a tap, the intents started from the menu, and how the home, latest and
 * favourites buttons handle the back stack. Each test stores its server in feed, and stopFeed
 * stops it afterwards.
 */
package com.brivalia.pslcrickett20schedule2016;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import feed.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class NewsCategoriesTest {
    FeedServer feed;

    @After
    public void stopFeed() {
        // feed stays null when a test fails before serve returns.
        if (feed != null) {
            feed.stop();
        }
    }

    @Test
    public void opensWithTheFeedsCategoriesBannerPushIdAndPermissionRequest() throws Exception {
        // Zero posts and three categories, so the adapter must hold exactly those three rows, in
        // the given order.
        feed = Feeds.serve(Feeds.data(0, false, "Live Score", "Points Table", "Match News"));
        NewsCategories activity = Feeds.launch();
        assertEquals("PSL 2018", activity.getSupportActionBar().getTitle());
        assertEquals(3, activity.lvCategory.getAdapter().getCount());
        // Position 2 is the third category, so its row reads Match News.
        View row = activity.lvCategory.getAdapter().getView(2, null, activity.lvCategory);
        assertEquals("Match News", ((TextView) row.findViewById(R.id.tvCat)).getText().toString());
        assertEquals(View.GONE, activity.tvMessage.getVisibility());
        // Here adViewMain is a TextView whose text is Ad, which this cast relies on.
        assertEquals("Ad", ((TextView) activity.findViewById(R.id.adViewMain)).getText().toString());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("OneSignal UserID:\n"));
        assertArrayEquals(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void anEmptyOrUnreachableFeedShowsTheMessage() throws Exception {
        // No categories at all: the adapter is empty and the message view is shown in its place.
        feed = Feeds.serve(Feeds.data(0, false));
        NewsCategories activity = Feeds.launch();
        assertEquals(0, activity.lvCategory.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.tvMessage.getVisibility());

        // Binding port 0 takes a free port, and closing it right away leaves a port with nothing
        // listening; pointing the HTTP proxy there makes the second launch's fetch fail, while the
        // title must still be set.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        activity = Feeds.launch();
        assertEquals("PSL 2018", activity.getSupportActionBar().getTitle());
        assertEquals(0, activity.lvCategory.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.tvMessage.getVisibility());
    }

    @Test
    public void aTapShowsTheLoadedInterstitialAndClosingItLoadsAnother() throws Exception {
        feed = Feeds.serve(Feeds.data(1, false, "Live Score", "Points Table", "Match News"));
        NewsCategories activity = Feeds.launch();
        // With one post loaded, tapping the third category must show an AlertDialog titled Ad, and
        // afterwards the ads manager must again hold a loaded interstitial.
        activity.lvCategory.performItemClick(null, 2, 0);
        Feeds.settle();
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(
                dialog -> "Ad".equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))));
        assertTrue(activity.adsManager.mInterstitialAd.isLoaded());
    }

    @Test
    public void menuOpensThePolicyTheAppsAndTheDmcaScreen() throws Exception {
        feed = Feeds.serve(Feeds.data(0, false));
        NewsCategories activity = Feeds.launch();
        // Each menu click starts one activity, and getNextStartedActivity takes them from the
        // queue in turn, so the checks follow the click order.
        shadowOf(activity).clickMenuItem(R.id.action_privacyPolicy);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://apps-blog.example/p/privacy-policy.html", intent.getDataString());
        shadowOf(activity).clickMenuItem(R.id.action_moreApp);
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/developer?id=ExampleStudio", intent.getDataString());

        shadowOf(activity).clickMenuItem(R.id.action_dmca);
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DMCAActivity.class.getName(), intent.getComponent().getClassName());
        // The DMCA screen is built from the captured intent, because Robolectric only records
        // started activities and does not launch them.
        DMCAActivity dmca = Robolectric.buildActivity(DMCAActivity.class, intent).setup().get();
        assertEquals("DMCA", dmca.getSupportActionBar().getTitle());
    }

    @Test
    public void homePopsEveryScreenAndBackPopsOne() throws Exception {
        // Two posts in category id 3, the third category, so its news list has rows to tap.
        feed = Feeds.serve(Feeds.data(2, false, "Live Score", "Points Table", "Match News"));
        NewsCategories activity = Feeds.launch();
        activity.lvCategory.performItemClick(null, 2, 0);
        // The category row and then the first post push two back-stack entries, and the title
        // becomes the post's title.
        NewsFragment news = (NewsFragment) Feeds.top(activity);
        news.lvNews.performItemClick(null, 0, 0);
        Feeds.settle();
        assertEquals("Post 1", activity.getSupportActionBar().getTitle());
        assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());

        // llCategory pops the whole back stack, returning to the category list and the app title.
        activity.llCategory.performClick();
        Feeds.settle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("PSL 2018", activity.getSupportActionBar().getTitle());

        // llShare opens the latest posts, then llFavorite opens favourites above them; one Back
        // leaves the latest screen on top again, while the bar shows the app title.
        activity.llShare.performClick();
        Feeds.settle();
        activity.llFavorite.performClick();
        Feeds.top(activity);
        assertEquals("Favorites", activity.getSupportActionBar().getTitle());
        activity.onBackPressed();
        Feeds.settle();
        assertEquals("PSL 2018", activity.getSupportActionBar().getTitle());
        assertTrue(Feeds.top(activity) instanceof NewsFragment1);
    }
}
