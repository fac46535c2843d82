package com.brivalia.pslcrickett20schedule2016;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import feed.FeedServer;

/**
 * The start (see README): launches NewsCategories in its host, Robolectric, against the feed
 * stand-in on the data file named by -Dfeed.data (the sample data by default), prints the title
 * and the category rows, and writes target/start.png of the window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        String data = System.getProperty("feed.data");
        FeedServer feed = Feeds.serve(data == null ? Feeds.SAMPLE : Paths.get(data));
        try {
            NewsCategories activity = Feeds.launch();
            ListView list = activity.lvCategory;
            Thread.sleep(1000); // lets Picasso bring the thumbnails
            Feeds.waitFor(() -> true);
            View window = activity.getWindow().getDecorView();
            window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            window.layout(0, 0, 480, 800);
            System.out.println("title: " + activity.getSupportActionBar().getTitle());
            for (int i = 0; i < list.getChildCount(); i++) {
                System.out.println("row: " + ((TextView) list.getChildAt(i).findViewById(R.id.tvCat)).getText());
            }
            if (activity.tvMessage.getVisibility() == View.VISIBLE) {
                System.out.println("message: " + activity.tvMessage.getText());
            }
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            window.draw(new android.graphics.Canvas(bitmap));
            try (OutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("window: target/start.png");
        } finally {
            feed.stop();
        }
    }
}
