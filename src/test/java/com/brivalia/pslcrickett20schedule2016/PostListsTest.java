/*
 * Checks the three post lists, a category's NewsFragment, the latest-posts NewsFragment1 and the
 * favourites FavPostFragment, all backed by NewsCustomAdapter. They cover row titles and
 * thumbnails, the empty and failing cases, paging through Load More in steps of 30 until a No Data
 * toast, and opening a post from its row.
 */
package com.brivalia.pslcrickett20schedule2016;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import feed.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class PostListsTest {
    FeedServer feed;

    @After
    public void stopFeed() {
        if (feed != null) {
            feed.stop();
        }
    }

    /**
     * Builds a fresh row for position under a throwaway FrameLayout parent and reads the title
     * text from it.
     */
    static String title(NewsCustomAdapter adapter, int position) {
        View row = adapter.getView(position, null, new android.widget.FrameLayout(adapter.context));
        return ((TextView) row.findViewById(R.id.tvNews)).getText().toString();
    }

    @Test
    public void aCategoryListsItsPostsWithThumbnailsAndNopicWhereOneFails() throws Exception {
        // Spread three posts: posts 1 and 2 go to category id 3 and post 3 to id 4. Position 2 is
        // category id 3, so its list holds two posts.
        feed = Feeds.serve(Feeds.data(3, true, "Live Score", "Points Table", "Match News", "Team Squads"));
        NewsCategories activity = Feeds.launch();
        activity.lvCategory.performItemClick(null, 2, 0);
        NewsFragment news = (NewsFragment) Feeds.top(activity);
        assertEquals("Latest Updates", activity.getSupportActionBar().getTitle());
        assertEquals(2, news.adapter.getCount());
        assertEquals("Post 2", title(news.adapter, 1));
        // Two posts give no footer, while the 30-post page in the paging test gets one Load More
        // footer.
        assertEquals(0, news.lvNews.getFooterViewsCount());

        View loaded = news.adapter.getView(0, null, news.lvNews);
        View failed = news.adapter.getView(1, null, news.lvNews);
        // Post 1's thumbnail is match.png and loads; post 2's is missing.png and fails, so that
        // row gets nopic.
        ImageView picture = loaded.findViewById(R.id.ivNews), nopic = failed.findViewById(R.id.ivNews);
        Feeds.waitFor(() -> picture.getDrawable() != null && nopic.getDrawable() != null);
        assertEquals(100, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        assertEquals(R.drawable.nopic, shadowOf(nopic.getDrawable()).getCreatedFromResId());

        news.lvNews.performItemClick(null, 1, 0);
        Feeds.top(activity);
        assertEquals("Post 2", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void anEmptyOrFailedCategoryShowsTheMessage() throws Exception {
        // The single post is in category id 3, so category id 4 at position 3 has no posts and
        // shows the message.
        feed = Feeds.serve(Feeds.data(1, false, "Live Score", "Points Table", "Match News", "Team Squads"));
        NewsCategories activity = Feeds.launch();
        activity.lvCategory.performItemClick(null, 3, 0);
        NewsFragment news = (NewsFragment) Feeds.top(activity);
        assertEquals(0, news.adapter.getCount());
        assertEquals(View.VISIBLE, news.tvMessage.getVisibility());

        // With the server stopped, even the category that has posts fails and shows the message.
        feed.stop();
        activity.lvCategory.performItemClick(null, 2, 0);
        news = (NewsFragment) Feeds.top(activity);
        assertEquals(0, news.adapter.getCount());
        assertEquals(View.VISIBLE, news.tvMessage.getVisibility());
    }

    @Test
    public void loadMoreAppendsACategorysNextPageThenSaysNoData() throws Exception {
        // 33 spread posts: 1 and 2 go to category id 3 and 3 through 33 to id 4, giving 31 posts
        // at position 3; the first page holds 30 and adds the footer.
        feed = Feeds.serve(Feeds.data(33, true, "Live Score", "Points Table", "Match News", "Team Squads"));
        NewsCategories activity = Feeds.launch();
        activity.lvCategory.performItemClick(null, 3, 0);
        NewsFragment news = (NewsFragment) Feeds.top(activity);
        assertEquals(30, news.adapter.getCount());
        assertEquals(1, news.lvNews.getFooterViewsCount());

        loadMoreThenNoData(activity, news.adapter, news.lvNews, news.btnLoadMore, "Post 33");
    }

    @Test
    public void latestListsAllPostsAndLoadsMoreThenSaysNoData() throws Exception {
        // The latest list takes every post whatever its category: 31 posts give a page of 30, then
        // one more, Post 31.
        feed = Feeds.serve(Feeds.data(31, true, "Live Score", "Points Table", "Match News"));
        NewsCategories activity = Feeds.launch();
        activity.llShare.performClick();
        NewsFragment1 latest = (NewsFragment1) Feeds.top(activity);
        assertEquals("Latest Updates", activity.getSupportActionBar().getTitle());
        assertEquals(30, latest.adapter.getCount());

        loadMoreThenNoData(activity, latest.adapter, latest.lvNews, latest.btnLoadMore, "Post 31");
    }

    /** Load More appends the last page, whose row opens its own post; one more tap says "No Data". */
    static void loadMoreThenNoData(NewsCategories activity, NewsCustomAdapter adapter, ListView list, Button loadMore,
            String last) throws Exception {
        // The second page holds the one remaining post, so the count goes from 30 to 31 and
        // position 30 is that last post.
        loadMore.performClick();
        Feeds.settle();
        assertEquals(31, adapter.getCount());
        assertEquals(last, title(adapter, 30));
        list.performItemClick(null, 30, 0);
        Feeds.top(activity);
        assertEquals(last, activity.getSupportActionBar().getTitle());

        // No settle runs here, so the No Data toast must already be shown when performClick
        // returns.
        loadMore.performClick();
        assertEquals("No Data", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favoritesListTheStoredPostsOrTheMessage() throws Exception {
        // Three posts, all in category id 3; none are favourites at first, so the message shows.
        feed = Feeds.serve(Feeds.data(3, false, "Live Score", "Points Table", "Match News"));
        NewsCategories activity = Feeds.launch();
        activity.llFavorite.performClick();
        FavPostFragment favorites = (FavPostFragment) Feeds.top(activity);
        assertEquals("Favorites", activity.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, favorites.tvMessage.getVisibility());

        // Stores ids 3 and 2 in an unordered set, yet the list must show Post 2 at position 0 and
        // Post 3 at position 1.
        activity.getSharedPreferences("App_settings", Context.MODE_PRIVATE).edit()
                .putStringSet("DATE_LIST", new HashSet<>(Arrays.asList("3", "2"))).commit();
        // Back and then reopen, so the favourites screen reads the newly stored set.
        activity.onBackPressed();
        activity.llFavorite.performClick();
        favorites = (FavPostFragment) Feeds.top(activity);
        assertEquals(View.GONE, favorites.tvMessage.getVisibility());
        assertEquals(2, favorites.adapter.getCount());
        assertEquals("Post 2", title(favorites.adapter, 0));
        favorites.lvNews.performItemClick(null, 1, 0);
        Feeds.top(activity);
        assertEquals("Post 3", activity.getSupportActionBar().getTitle());
    }
}
