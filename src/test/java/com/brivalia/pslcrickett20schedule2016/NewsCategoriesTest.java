package com.brivalia.pslcrickett20schedule2016;

import static org.junit.Assert.assertEquals;

import android.view.View;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsCategoriesTest {

    @Test
    public void unreachableFeedShowsTheMessage() throws Exception {
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        NewsCategories activity = Robolectric.buildActivity(NewsCategories.class).setup().get();
        assertEquals("PSL 2018", activity.getSupportActionBar().getTitle());
        Feeds.waitFor(() -> activity.lvCategory.getAdapter() != null);
        assertEquals(0, activity.lvCategory.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.tvMessage.getVisibility());
    }
}
