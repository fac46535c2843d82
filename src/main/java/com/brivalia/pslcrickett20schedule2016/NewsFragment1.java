/*
 * Shows a list of news posts fetched as JSON over HTTP, with paging through a Load More footer and
 * an interstitial ad shown, if one is loaded, before a post opens. onCreateView wires the list,
 * the ad and the button, then starts FetchingNews, which fills the fragment's list, reads the page
 * count into pageNo and sets a new adapter. Each Load More tap, while pageId is below pageNo, runs
 * LoadingMoreNews, which requests the next page and hands its posts to the adapter. Tapping a row
 * copies that post's fields into a Bundle and adds a NewsDetailFragment on the back stack.
 */
package com.brivalia.pslcrickett20schedule2016;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class NewsFragment1 extends Fragment{

    ListView lvNews;
    TextView tvMessage;
    NewsCustomAdapter adapter;

    /**
     * Replaced by a new empty list each time FetchingNews starts; row taps look up the tapped post
     * here by its list position.
     */
    ArrayList<NewsModel> newsModelArrayList;
    AdsManager adsManager;

    private Context mContext;

    Button btnLoadMore;
    
    /**
     * Number of the last page asked for; starts at 1 for the page FetchingNews loads, and
     * LoadingMoreNews raises it before each request, so the first tap asks for page 2.
     */
    int pageId = 1;

    /**
     * Total page count as text from total_pages; stays null until FetchingNews gets a meta status
     * of "200", and is parsed on every Load More tap.
     */
    String pageNo;




    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for the AppCompatActivity cast below and for the Toast shown when no pages remain.
        mContext = inflater.getContext();

        View view = inflater.inflate(R.layout.fragment_news, container, false);
        lvNews = (ListView) view.findViewById(R.id.lvNews);
        tvMessage = (TextView) view.findViewById(R.id.tvMessage);
	    adsManager = new AdsManager(getActivity());
	    // Asking for a new interstitial whenever one closes keeps an ad ready for the next row
	    // tap.
	    adsManager.setInterstitialAd(new AdListener() {
		    public void onAdClosed() {
			    adsManager.requestNewInterstitial();
		    }
	    });

        if (((AppCompatActivity) mContext).getSupportActionBar() != null) {
            try {
                ((AppCompatActivity) mContext).getSupportActionBar().setTitle("Latest Updates");
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
        }

        

        lvNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Only a loaded ad is shown; otherwise the detail opens with no ad.
                if(adsManager.mInterstitialAd.isLoaded()){
                    adsManager.mInterstitialAd.show();
                }

                Bundle data = new Bundle();
                // The Bundle keys are the names under which the detail fragment receives each
                // field as its arguments.
                data.putString("newsId" , newsModelArrayList.get(position).getNewsId());
                data.putString("newsTitle" , newsModelArrayList.get(position).getNewsTitle());
                data.putString("newsContent" , newsModelArrayList.get(position).getNewsContent());
                data.putString("newsDate" , newsModelArrayList.get(position).getNewsDate());
                data.putString("authorId",newsModelArrayList.get(position).getAuthorId());
                data.putString("authorName",newsModelArrayList.get(position).getAuthorName());
                data.putString("newsPic",newsModelArrayList.get(position).getNewsPic());
                

                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                NewsDetailFragment fragment = new NewsDetailFragment();
                fragment.setArguments(data);
                // add, not replace, keeps this list under the detail fragment; the back stack
                // entry lets Back remove the detail and show the list again.
                transaction.add(R.id.container , fragment);
                transaction.addToBackStack("");
                transaction.commit();

            }
        });

        //Load more button functionality..........................................................................................
        

        btnLoadMore = new Button(getActivity());
        btnLoadMore.setText("Load More");
        btnLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Example: with pageNo "3" and pageId 1, the first tap loads page 2, the second
                // page 3, and the third shows "No Data" since 3 < 3 is false.
                if(pageId < Integer.parseInt(pageNo)) {
                    new LoadingMoreNews().execute();
                }
                else  {
                    Toast.makeText(mContext, "No Data", Toast.LENGTH_SHORT).show();
                }

            }
        });

       

        // Runs off the UI thread; the list gets its adapter only in this task's onPostExecute.
        new FetchingNews().execute();

        int currentPosition = lvNews.getFirstVisiblePosition();
        lvNews.setSelectionFromTop(currentPosition + 1, 0);

        return view;
    }

    /**
     * Loads the page after pageId and passes its posts to the existing adapter instead of
     * replacing it.
     */
    private class LoadingMoreNews extends AsyncTask<Void ,Void,Void> {

        private ProgressDialog progressDialog;
        private JSONParser jsonParser;
        // Set once a page was parsed, so the adapter is updated on the UI thread
        private boolean newsLoaded;
        // The new page alone; the fragment's list, which the adapter shows and row taps index,
        // gets it appended in onPostExecute
        private ArrayList<NewsModel> newsModelArrayList;

        @Override
        protected void onPreExecute() {

            jsonParser = new JSONParser();
            // This task's own list holds only the new page; onPostExecute appends it to the
            // adapter's existing items.
            newsModelArrayList = new ArrayList<NewsModel>();
            // Indeterminate and not cancelable, so the user cannot tap Load More again until
            // onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(getActivity() , "Loading" , "Please wait...",true,false);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

	        String url = "http://news-api.example/apis/Posts/news";
	        // pageId advances before the request is made; onPostExecute takes it back if the page
	        // does not load.
	        pageId = pageId+1;

            HashMap<String , String> params = new HashMap<String, String>();

            params.put("pageId" , String.valueOf(pageId));

            // The request result is cast to a JSONObject; a null result makes the next line throw,
            // which the catch below turns into a failed page.
            JSONObject jsonObject = (JSONObject) jsonParser.makeHttpRequest(url, "GET" , params,false);


            try {

                JSONObject meta = jsonObject.getJSONObject("meta");

                String status = meta.getString("status");

                // Posts are read only when meta.status is "200" and data.status is "1"; any other
                // value leaves newsLoaded false.
                if (status.equals("200")) {

                    JSONObject data = jsonObject.getJSONObject("data");

                    String dataStatus = data.getString("status");

                    if (dataStatus.equals("1")) {
                        JSONArray posts = data.getJSONArray("Posts");

                        for (int i = 0; i < posts.length(); i++) {
                            JSONObject news = posts.getJSONObject(i);
                            String PostId = news.getString("PostId");
                            String PostTitle = news.getString("PostTitle");
                            String PostContent = news.getString("PostContent ");
                            String PostedDate = news.getString("PostedDate");
                            String AuthorId = news.getString("AuthorId");
                            String AuthorName = news.getString("AuthorName");
                            String Thumbnails = news.getString("Thumbnails");

                            // Strip the HTML markup from the post content
                            Document doc = Jsoup.parse(PostContent);
                            String parsedRequest = doc.text();

                            NewsModel newsModel = new NewsModel(PostId, PostTitle, parsedRequest, PostedDate, AuthorId,AuthorName,Thumbnails);
                            newsModelArrayList.add(newsModel);
                            

                        }

                        // Set only after the whole loop; a missing key in any post throws first,
                        // so newsLoaded stays false even if earlier posts were added.
                        newsLoaded = true;

                    }
                }
            }
            catch (Exception ex){
                // Any network or parse error is printed and ends the page as not loaded.
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            progressDialog.dismiss();

            if (newsLoaded) {
                adapter.addArrayList(newsModelArrayList);
                adapter.notifyDataSetChanged();
            }
            else {
                // The page did not load, so the next tap asks for it again
                pageId--;
            }
        }
    }

    /**
     * Loads the first page into a new fragment list and builds the adapter over it.
     */
    private class FetchingNews extends AsyncTask<Void ,Void,Void> {

        private ProgressDialog progressDialog;
        private JSONParser jsonParser;


        @Override
        protected void onPreExecute() {

            jsonParser = new JSONParser();
            // Assigns the fragment's own field, not a task field, so row taps read the list this
            // task fills.
            newsModelArrayList = new ArrayList<NewsModel>();
            progressDialog = ProgressDialog.show(getActivity() , "Loading" , "Please wait...",true,false);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

	        String url = "http://matches-api.example/apis/Posts/news";

            HashMap<String , String> params = new HashMap<String, String>();

            // No pageId parameter is sent, unlike the Load More request.
            JSONObject jsonObject = (JSONObject) jsonParser.makeHttpRequest(url, "GET" , params,false);


            try {

                JSONObject meta = jsonObject.getJSONObject("meta");

                String status = meta.getString("status");

                if (status.equals("200")) {

                    JSONObject data = jsonObject.getJSONObject("data");
                    // Read before data.status is checked, so the page count is known even when
                    // that status is not "1".
                    pageNo = data.getString("total_pages");

                    String dataStatus = data.getString("status");

                    if (dataStatus.equals("1")) {
                        JSONArray posts = data.getJSONArray("Posts");

                        for (int i = 0; i < posts.length(); i++) {
                            JSONObject news = posts.getJSONObject(i);
                            String PostId = news.getString("PostId");
                            String PostTitle = news.getString("PostTitle");
                            String PostContent = news.getString("PostContent ");
                            String PostedDate = news.getString("PostedDate");
                            String AuthorId = news.getString("AuthorId");
                            String AuthorName = news.getString("AuthorName");
                            String Thumbnails = news.getString("Thumbnails");

                            // Unlike LoadingMoreNews, the content is stored as received, without
                            // Jsoup removing its HTML.
                            NewsModel newsModel = new NewsModel(PostId, PostTitle, PostContent, PostedDate, AuthorId,AuthorName,Thumbnails);
                            newsModelArrayList.add(newsModel);


                        }


                    }
                }
            }
            catch (Exception ex){
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            progressDialog.dismiss();
            // A new adapter is made on every run, over the list this run filled.
            adapter = new NewsCustomAdapter(getActivity(), newsModelArrayList);
            lvNews.setAdapter(adapter);

            // The message shows whenever no post was read, whether the request failed or returned
            // no posts.
            if(newsModelArrayList.size() == 0){
                tvMessage.setVisibility(View.VISIBLE);
        }
        else {
            tvMessage.setVisibility(View.GONE);
        }

            //Load More Button call...............
            if((newsModelArrayList.size() != 0) && newsModelArrayList.size() > 25){
                            lvNews.addFooterView(btnLoadMore);
        }

        }
    }



}
