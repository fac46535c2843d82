/*
 * Shows one item in a WebView: either a news post handed over in the fragment arguments, or, when
 * the arguments name the Points Table or Live Score category, HTML fetched from the feed by an
 * AsyncTask whose onPostExecute loads it into the same WebView. The post picture is downloaded in
 * the background into ivImage, which starts as a placeholder. Favorite post ids live as a string
 * set in shared preferences; onCreateView reads it to set isFav and the marker, and the star
 * button rewrites it. Live Score also starts a Handler loop that refetches every fifteen seconds
 * until onDestroyView removes the pending callback.
 */
package com.brivalia.pslcrickett20schedule2016;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class NewsDetailFragment extends Fragment {
    /**
     * Copied from the fragment arguments in onCreateView, and any key the caller left out stays
     * null. liveScoreContent and pointsTableContent are filled on the background thread and read
     * by the matching onPostExecute.
     */
    String newsId, newsTitle, newsContent, newsDate, authorId, authorName, newsPic, CatName, liveScoreContent, pointsTableContent;
    private Context mContext;
    WebView webView;
    ImageView ivImage, ivShare, ivSms, ivFavorite, ivFav;
    ArrayList<NewsModel> newsModelArrayList;
    SharedPreferences shared;
    /**
     * set holds the stored favorites and favoriteIds a list copy of them; the star handler edits
     * the list and writes it back as a new set.
     */
    Set<String> set;
    ArrayList<String> favoriteIds;
    /**
     * Mirrors whether newsId is in favoriteIds; it decides whether a star tap adds or removes, and
     * whether ivFav shows.
     */
    boolean isFav = false;
    /**
     * Both are replaced by each doTheAutoRefresh call, so they refer to the most recently
     * scheduled refresh, which is the one onDestroyView cancels.
     */
    private Handler mHandler;
    private Runnable mRunnable;
    /**
     * Called to have the fragment instantiate its user interface view.
     * This is optional, and non-graphical fragments can return null (which
     * is the default implementation).  This will be called between
     * {#link #onCreate(Bundle)} and {#link #onActivityCreated(Bundle)}.
     *
     * <p>If you return a View from here, you will later be called in
     * {#link #onDestroyView} when the view is being released.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to.  The fragment should not add the view itself,
     *                           but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     * @return Return the View for the fragment's UI, or null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater's context is cast to AppCompatActivity below, so the fragment must be
        // hosted by one.
        mContext = inflater.getContext();
        View view = inflater.inflate(R.layout.fragment_news_detail, container, false);
        ivImage = (ImageView)view.findViewById(R.id.ivImage);
        ivShare = (ImageView)view.findViewById(R.id.ivShare);
        ivSms = (ImageView)view.findViewById(R.id.ivSms);
        ivFavorite = (ImageView)view.findViewById(R.id.ivFavorite);
        ivFav = (ImageView)view.findViewById(R.id.ivFav);
        webView = (WebView)view.findViewById(R.id.webView);

        // getArguments() must not be null here. Posts opened from the news list carry newsId
        // through newsPic but no CatName, so neither category branch runs for them.
        newsId = getArguments().getString("newsId");
        newsTitle = getArguments().getString("newsTitle");
        newsContent = getArguments().getString("newsContent");
        newsDate = getArguments().getString("newsDate");
        authorId = getArguments().getString("authorId");
        authorName = getArguments().getString("authorName");
        newsPic = getArguments().getString("newsPic");
        CatName = getArguments().getString("CatName");
        // Only exact matches pick a feed; any other category value just shows newsContent.
        if(CatName != null){
            if(CatName.equals("Points Table")){
                if(((AppCompatActivity)mContext).getSupportActionBar() != null) {
                    try {
                        ((AppCompatActivity) mContext).getSupportActionBar().setTitle(CatName);
                    }catch(NullPointerException ex){
                        ex.printStackTrace();
                    }
                }
                // Runs once; its result arrives after the newsContent load below and replaces it
                // in the WebView.
                new PointsTable().execute();
            }else if(CatName.equals("Live Score")){
                if(((AppCompatActivity)mContext).getSupportActionBar() != null) {
                    try {
                        ((AppCompatActivity) mContext).getSupportActionBar().setTitle(CatName);
                    }catch(NullPointerException ex){
                        ex.printStackTrace();
                    }
                }
                new LiveScore().execute();
                // The first refresh is scheduled now, fifteen seconds out, whether or not the
                // first fetch has finished; each later one is scheduled from the end of the
                // previous refresh.
                doTheAutoRefresh();

            }
        }
        // Runs after the category branches, so a title argument wins over the category title if
        // both are present.
        if(newsTitle != null){
            if(((AppCompatActivity)mContext).getSupportActionBar() != null) {
                try {
                    ((AppCompatActivity) mContext).getSupportActionBar().setTitle(newsTitle);
                }catch(NullPointerException ex){
                    ex.printStackTrace();
                }
            }
        }
        /**
         * Receive value of favorites start
         */
        favoriteIds = new ArrayList<String>();
        set = new HashSet<String>();
        // Favorites live under DATE_LIST in the App_settings preferences; a missing key gives null
        // and leaves the list empty.
        shared = getActivity().getSharedPreferences("App_settings", Context.MODE_PRIVATE);
        set = shared.getStringSet("DATE_LIST", null);
        if (set != null) {
            favoriteIds.addAll(set);
            // With a null newsId equals never matches, so the category screens never show the
            // marker. Example: stored {"12","40"} and newsId "40" set isFav and show ivFav.
            for(int i=0; i<favoriteIds.size(); i++){
                if(favoriteIds.get(i).equals(newsId)){
                    ivFav.setVisibility(View.VISIBLE);
                    isFav = true;
                }
            }
        }
        /**
         * Receive value of favorites end
         */
        webView.loadDataWithBaseURL(null, newsContent, "text/html", "utf-8", null);
        // Placeholder until ImageLoadTask delivers a bitmap; share reads whatever drawable is
        // current at tap time.
        ivImage.setImageResource(R.drawable.nopic);
        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the shown bitmap into the media store to get a content URI string another
                // app can open, then sends it with the post HTML as text through a chooser.
                Drawable mDrawable = ivImage.getDrawable();
                Bitmap mBitmap = ((BitmapDrawable)mDrawable).getBitmap();
                String path = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), mBitmap,"Image Description",null);
                Uri uri = Uri.parse(path);

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.putExtra(Intent.EXTRA_TEXT, newsContent);
                startActivity(Intent.createChooser(intent, "Share Image"));
            }
        });
        ivFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Live Score and Points Table have no post id to keep
                if(newsId == null){
                    return;
                }
                // favoriteIds was built from a set, so it has no duplicates and remove drops the
                // only copy.
                if(isFav){
                    favoriteIds.remove(newsId);
                }else {
                    favoriteIds.add(newsId);
                }
                SharedPreferences.Editor editor = shared.edit();
                // A new set is written instead of the instance getStringSet returned, which
                // SharedPreferences requires callers not to modify.
                set = new HashSet<String>();
                set.addAll(favoriteIds);
                editor.putStringSet("DATE_LIST", set);
                // apply saves in the background; isFav and the marker flip afterwards, so the next
                // tap does the opposite.
                editor.apply();
                if(isFav){
                    ivFav.setVisibility(View.GONE);
                    isFav = false;
                }else {
                    isFav = true;
                    ivFav.setVisibility(View.VISIBLE);
                }

            }
        });
        ivSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Live Score and Points Table have no post text to send
                if(newsContent == null){
                    return;
                }
                // Jsoup reduces the HTML to its visible text, e.g. "<p>Won by <b>5</b> runs</p>"
                // becomes "Won by 5 runs", which goes into the SMS body.
                Document doc = Jsoup.parse(newsContent);
                String parsedRequest = doc.text();
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.setType("vnd.android-dir/mms-sms");
                sendIntent.putExtra("sms_body", parsedRequest);
                startActivity(sendIntent);
            }
        });
        // Started after all listeners are set; the bitmap lands on ivImage whenever the download
        // completes.
        new ImageLoadTask(newsPic, ivImage).execute();
        return view;
    }
    /**
     * Downloads the picture at newsPic and decodes it into a Bitmap on a background thread,
     * handing it to the given ImageView on the UI thread.
     */
    public class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
        private String newsPic;
        private ImageView imageView;
        public ImageLoadTask(String newsPic, ImageView imageView){
            this.newsPic = newsPic;
            this.imageView = imageView;
        }
        @Override
        protected Bitmap doInBackground(Void... params) {
            // Any exception, including a null or malformed URL or a failed connection, is printed
            // and gives null.
            try {
                URL url = new URL(newsPic);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                Bitmap myBitmap = BitmapFactory.decodeStream(input);
                input.close();
                return myBitmap;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // A picture that failed to load leaves nopic in place, which share then sends
            if(result != null) {
                imageView.setImageBitmap(result);
            }
        }

    }
    /**
     * Fetches the live score post once and shows its HTML behind a modal progress dialog.
     */
    private class LiveScore extends AsyncTask<Void, Void, Void> {
        private JSONParser jsonParser;
        private ProgressDialog progressDialog;
        //Call this Before Executing Request
        @Override
        protected void onPreExecute() {
            jsonParser = new JSONParser();
            newsModelArrayList = new ArrayList<NewsModel>();
            // Indeterminate and not cancelable, so the screen stays blocked until onPostExecute
            // dismisses it.
            progressDialog = ProgressDialog.show(getActivity(), "Loading", "Please wait...", true, false);
            super.onPreExecute();
        }

        //Request the live score content
        @Override
        protected Void doInBackground(Void... params) {

            HashMap<String, String> hashMap = new HashMap<String, String>();
            //Sending Data and getting JSON Object
            JSONObject jsonObject = (JSONObject) jsonParser.makeHttpRequest("http://feed.example/apis/Posts/live_score", "GET", hashMap, false);
            try {

                //Getting Meta Object
                JSONObject jsonMeta = jsonObject.getJSONObject("meta");
                // Both envelope checks must pass, meta.status "200" and data.status "1"; otherwise
                // liveScoreContent keeps its old value.
                if (jsonMeta.getString("status").equals("200")) {
                    //Getting Data Object
                    JSONObject jsonData = jsonObject.getJSONObject("data");
                    // Inside, data.Posts is read with getString for seven keys; a missing key
                    // throws, so all must be present before liveScoreContent is set, and only the
                    // content value is used.
                    if (jsonData.getString("status").equals("1")) {
                        //Getting Posts Object
                        JSONObject jsonPosts = jsonData.getJSONObject("Posts");


                        //Reading the fields of the Posts Object
                        String PostId = jsonPosts.getString("PostId");
                        String PostTitle = jsonPosts.getString("PostTitle");
                        String PostContent = jsonPosts.getString("PostContent ");
                        String PostedDate = jsonPosts.getString("PostedDate");
                        String AuthorId = jsonPosts.getString("AuthorId");
                        String AuthorName = jsonPosts.getString("AuthorName");
                        String Thumbnails = jsonPosts.getString("Thumbnails");

                        liveScoreContent = PostContent;

                    }
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
            return null;
        }

        //After Completing background task
        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread, which is why the WebView is touched here and not in
            // doInBackground.
            webView.loadDataWithBaseURL(null, liveScoreContent, "text/html", "utf-8", null);
            progressDialog.dismiss();

        }
    }
    /**
     * Same fetch as LiveScore, but started by the Handler loop; each run shows its own progress
     * dialog and, when it ends, schedules the next run.
     */
    private class LiveScoreAutoRefresh extends AsyncTask<Void, Void, Void> {
        private JSONParser jsonParser;
        private ProgressDialog progressDialog;
        //Call this Before Executing Request
        @Override
        protected void onPreExecute() {
            jsonParser = new JSONParser();
            newsModelArrayList = new ArrayList<NewsModel>();
            progressDialog = ProgressDialog.show(getActivity(), "Loading", "Please wait...", true, false);
            super.onPreExecute();
        }

        //Request the live score content
        @Override
        protected Void doInBackground(Void... params) {

            HashMap<String, String> hashMap = new HashMap<String, String>();
            //Sending Data and getting JSON Object
            JSONObject jsonObject = (JSONObject) jsonParser.makeHttpRequest("http://feed.example/apis/Posts/live_score", "GET", hashMap, false);
            try {

                //Getting Meta Object
                JSONObject jsonMeta = jsonObject.getJSONObject("meta");
                if (jsonMeta.getString("status").equals("200")) {
                    //Getting Data Object
                    JSONObject jsonData = jsonObject.getJSONObject("data");
                    if (jsonData.getString("status").equals("1")) {
                        //Getting Posts Object
                        JSONObject jsonPosts = jsonData.getJSONObject("Posts");


                        //Reading the fields of the Posts Object
                        String PostId = jsonPosts.getString("PostId");
                        String PostTitle = jsonPosts.getString("PostTitle");
                        String PostContent = jsonPosts.getString("PostContent ");
                        String PostedDate = jsonPosts.getString("PostedDate");
                        String AuthorId = jsonPosts.getString("AuthorId");
                        String AuthorName = jsonPosts.getString("AuthorName");
                        String Thumbnails = jsonPosts.getString("Thumbnails");

                        liveScoreContent = PostContent;

                    }
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
            return null;
        }

        //After Completing background task, schedule the next refresh unless the view is gone
        @Override
        protected void onPostExecute(Void aVoid) {
            // Once the view is destroyed the WebView is stale, so the loop stops here by not
            // rescheduling; the dialog is still dismissed either way.
            if(getView() != null) {
                webView.loadDataWithBaseURL(null, liveScoreContent, "text/html", "utf-8", null);
                doTheAutoRefresh();
            }
            progressDialog.dismiss();

        }
    }
    /**
     * Fetches the points table post once from its own endpoint and shows its content; the envelope
     * and key rules match LiveScore.
     */
    private class PointsTable extends AsyncTask<Void, Void, Void> {
        private JSONParser jsonParser;
        private ProgressDialog progressDialog;
        //Call this Before Executing Request
        @Override
        protected void onPreExecute() {
            jsonParser = new JSONParser();
            newsModelArrayList = new ArrayList<NewsModel>();
            progressDialog = ProgressDialog.show(getActivity(), "Loading", "Please wait...", true, false);
            super.onPreExecute();
        }

        //Request the points table content
        @Override
        protected Void doInBackground(Void... params) {

            HashMap<String, String> hashMap = new HashMap<String, String>();
            //Sending Data and getting JSON Object
            JSONObject jsonObject = (JSONObject) jsonParser.makeHttpRequest("http://feed.example/apis/Posts/points_table", "GET", hashMap, false);
            try {

                //Getting Meta Object
                JSONObject jsonMeta = jsonObject.getJSONObject("meta");
                if (jsonMeta.getString("status").equals("200")) {
                    //Getting Data Object
                    JSONObject jsonData = jsonObject.getJSONObject("data");
                    if (jsonData.getString("status").equals("1")) {
                        //Getting Posts Object
                        JSONObject jsonPosts = jsonData.getJSONObject("Posts");


                        //Reading the fields of the Posts Object
                        String PostId = jsonPosts.getString("PostId");
                        String PostTitle = jsonPosts.getString("PostTitle");
                        String PostContent = jsonPosts.getString("PostContent ");
                        String PostedDate = jsonPosts.getString("PostedDate");
                        String AuthorId = jsonPosts.getString("AuthorId");
                        String AuthorName = jsonPosts.getString("AuthorName");
                        String Thumbnails = jsonPosts.getString("Thumbnails");

                        pointsTableContent = PostContent;

                    }
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
            return null;
        }

        //After Completing background task
        @Override
        protected void onPostExecute(Void aVoid) {
            webView.loadDataWithBaseURL(null, pointsTableContent, "text/html", "utf-8", null);
            progressDialog.dismiss();

        }
    }
    /**
     * The Handler binds to the calling thread's looper, the UI thread for both callers here, and
     * starts a LiveScoreAutoRefresh there after 15000 ms.
     */
    private void doTheAutoRefresh() {
        mRunnable = new Runnable() {
            @Override
            public void run() {
                new LiveScoreAutoRefresh().execute();
            }
        };
        mHandler = new Handler();
        mHandler.postDelayed(mRunnable, 15000);
    }

    @Override
    public void onDestroyView(){
        // mHandler stays null unless Live Score was opened. Removing the pending runnable stops
        // the next fetch, and a fetch already running ends the loop through its getView check.
        if(mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
        super.onDestroyView();
    }
}
