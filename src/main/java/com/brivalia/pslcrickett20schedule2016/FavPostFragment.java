/*
 * Shows the user's favorite posts. onCreateView reads the stored favorite post ids from shared
 * preferences, wires an interstitial and a row click handler, then starts FetchingNews. That task
 * downloads every post in the background and keeps only those whose PostId is among the favorites.
 * onPostExecute binds the kept posts to lvNews, or shows tvMessage when none matched.
 * newsModelArrayList is shared between the task, which fills it, and the click handler, which
 * indexes it by row position.
 */
package com.brivalia.pslcrickett20schedule2016;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * A simple {@link Fragment} subclass.
 */
public class FavPostFragment extends Fragment {
    /**
     * Comes from the inflater and is cast to AppCompatActivity for the action bar, so the host
     * must be an AppCompatActivity.
     */
    private Context mContext;
    ListView lvNews;
    TextView tvMessage;
    NewsCustomAdapter adapter;
    AdsManager adsManager;
    ArrayList<NewsModel> newsModelArrayList;
    /**
     * A list copy of the stored id set, read by the background loop to match posts.
     */
    ArrayList<String> favoriteIds;
    Set<String> set;
    SharedPreferences shared;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = inflater.getContext();
        View view = inflater.inflate(R.layout.fragment_fav_post, container, false);
        lvNews = (ListView) view.findViewById(R.id.lvNews);
        tvMessage = (TextView) view.findViewById(R.id.tvMessage);
        if (((AppCompatActivity) mContext).getSupportActionBar() != null) {
            try {
                ((AppCompatActivity) mContext).getSupportActionBar().setTitle("Favorites");
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        // Each fragment instance builds and loads its own interstitial on creation.
        adsManager = new AdsManager(getActivity());
        adsManager.setInterstitialAd(new AdListener() {

            @Override
            public void onAdClosed() {

                // Reloads after each close so a later row click can show an ad again.
                adsManager.requestNewInterstitial();
            }
        });

        favoriteIds = new ArrayList<>();
        set = new HashSet<>();

        shared = getActivity().getSharedPreferences("App_settings", Context.MODE_PRIVATE);
        // These are the stored favorite post ids. The value is null when nothing was ever saved;
        // favoriteIds then stays empty, no post matches, and tvMessage is shown.
        set = shared.getStringSet("DATE_LIST", null);

        if (set != null) {
            // With no saved set this step is skipped, and favoriteIds stays empty.
            favoriteIds.addAll(set);
            for (int i = 0; i < favoriteIds.size(); i++) {
            }
        }
        lvNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ad is shown only when one is ready, and navigation below runs in both cases.
                if (adsManager.mInterstitialAd.isLoaded()){
                    adsManager.mInterstitialAd.show();
                }
                Bundle bundle = new Bundle();
                // The position indexes newsModelArrayList directly, because the adapter was built
                // on that same list in the same order.
                bundle.putString("newsId", newsModelArrayList.get(position).getNewsId());
                bundle.putString("newsTitle", newsModelArrayList.get(position).getNewsTitle());
                bundle.putString("newsContent", newsModelArrayList.get(position).getNewsContent());
                bundle.putString("newsDate", newsModelArrayList.get(position).getNewsDate());
                bundle.putString("authorId", newsModelArrayList.get(position).getAuthorId());
                bundle.putString("authorName", newsModelArrayList.get(position).getAuthorName());
                bundle.putString("newsPic", newsModelArrayList.get(position).getNewsPic());
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                NewsDetailFragment newsDetailFragment = new NewsDetailFragment();
                newsDetailFragment.setArguments(bundle);
                // add keeps this fragment underneath the detail view. The back stack name "" lets
                // the categories button in NewsCategories pop all such entries at once.
                fragmentTransaction.add(R.id.container, newsDetailFragment);
                fragmentTransaction.addToBackStack("");
                fragmentTransaction.commit();
            }
        });
        // The list stays empty until the task's onPostExecute sets the adapter.
        new FetchingNews().execute();
        return view;
    }

    // Loads all posts and keeps only those whose ids are stored as favorites
    private class FetchingNews extends AsyncTask<Void, Void, Void> {
        private JSONParser jsonParser;
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            jsonParser = new JSONParser();
            // Recreated on the UI thread before doInBackground fills it; onPostExecute then reads
            // it back on the UI thread after the task finishes.
            newsModelArrayList = new ArrayList<>();
            // An indeterminate, non-cancelable dialog that stays up until onPostExecute dismisses
            // it.
            progressDialog = ProgressDialog.show(getActivity(), "Loading", "Please wait...", true, false);
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {
            HashMap<String, String> params1 = new HashMap<>();
            // If the parser returns null, the next line throws, and the catch below leaves the
            // list empty.
            JSONObject jsonObject = (JSONObject) jsonParser.makeHttpRequest("http://feed-one.example/apis/Posts/news", "GET", params1, false);
            try {
                JSONObject metaObj = jsonObject.getJSONObject("meta");
                // Posts are read only when meta.status is the string "200" and data.status is "1".
                // Otherwise nothing is added and tvMessage is shown.
                if (metaObj.getString("status").equals("200")) {
                    JSONObject dataObj = jsonObject.getJSONObject("data");
                    if (dataObj.getString("status").equals("1")) {
                        JSONArray newsArray = dataObj.getJSONArray("Posts");
                        // Any missing field throws a JSONException, which ends the whole loop.
                        // Posts matched before that point are kept.
                        for (int i = 0; i < newsArray.length(); i++) {
                            JSONObject newsObj = newsArray.getJSONObject(i);
                            String newsId = newsObj.getString("PostId");
                            String newsTitle = newsObj.getString("PostTitle");
                            String newsContent = newsObj.getString("PostContent ");
                            String newsDate = newsObj.getString("PostedDate");
                            String authorId = newsObj.getString("AuthorId");
                            String authorName = newsObj.getString("AuthorName");
                            String newsPic = newsObj.getString("Thumbnails");
                            // Strips the HTML from the content, so "<p>Win by 5</p>" becomes "Win
                            // by 5" in the model.
                            Document document = Jsoup.parse(newsContent);
                            String pContent = document.text();
                            // Compares each post against every favorite id. For example, 40 posts
                            // and 3 favorites take 120 comparisons. A post appearing twice in the
                            // feed would be added twice.
                            for (String id : favoriteIds) {
                                if (id.equals(newsId)) {
                                    NewsModel newsModel = new NewsModel(newsId, newsTitle, pContent, newsDate, authorId, authorName, newsPic);
                                    newsModelArrayList.add(newsModel);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressDialog.dismiss();
            // The adapter holds the same list the click handler indexes.
            adapter = new NewsCustomAdapter(getActivity(), newsModelArrayList);
            lvNews.setAdapter(adapter);
            // The empty message shows only when no post matched, including when the request
            // failed.
            if (newsModelArrayList.size() == 0) {
                tvMessage.setVisibility(View.VISIBLE);
            } else {
                tvMessage.setVisibility(View.GONE);
            }
        }
    }
}
