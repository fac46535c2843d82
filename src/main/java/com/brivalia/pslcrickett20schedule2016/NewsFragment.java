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

public class NewsFragment extends Fragment {
    ListView lvNews;
    ArrayList<NewsModel> newsModelArrayList;
    NewsCustomAdapter adapter;
    TextView tvMessage;
    private Context mContext;
    String CategoryID;
    Button btnLoadMore;
    String pageNo;
    int pageId = 1;
    AdsManager adsManager;
    /**
     * Called to have the fragment instantiate its user interface view.
     * This is optional, and non-graphical fragments can return null (which
     * is the default implementation).  This will be called between
     * {#link #onCreate(Bundle)} and {#link #onActivityCreated(Bundle)}.
     * <p/>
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
        mContext = inflater.getContext();
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        lvNews = (ListView)view.findViewById(R.id.lvNews);
        tvMessage = (TextView)view.findViewById(R.id.tvMessage);
        adsManager = new AdsManager(getActivity());
        adsManager.setInterstitialAd(new AdListener() {
            @Override
            public void onAdClosed() {
                adsManager.requestNewInterstitial();
            }
        });
        if(((AppCompatActivity)mContext).getSupportActionBar() != null) {
            try {
                ((AppCompatActivity) mContext).getSupportActionBar().setTitle("Latest Updates");
            }catch(NullPointerException ex){
                ex.printStackTrace();
            }
        }
        CategoryID = getArguments().getString("CatId");
        lvNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(adsManager.mInterstitialAd.isLoaded()){
                    adsManager.mInterstitialAd.show();
                }
                Bundle bundle = new Bundle();
                bundle.putString("newsId", newsModelArrayList.get(position).getNewsId());
                bundle.putString("newsTitle", newsModelArrayList.get(position).getNewsTitle());
                bundle.putString("newsContent", newsModelArrayList.get(position).getNewsContent());
                bundle.putString("newsDate", newsModelArrayList.get(position).getNewsDate());
                bundle.putString("authorId", newsModelArrayList.get(position).getAuthorId());
                bundle.putString("authorName", newsModelArrayList.get(position).getAuthorName());
                bundle.putString("newsPic", newsModelArrayList.get(position).getNewsPic());


                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                Fragment fragment = new NewsDetailFragment();
                fragment.setArguments(bundle);
                fragmentTransaction.add(R.id.container, fragment);
                fragmentTransaction.addToBackStack("");
                fragmentTransaction.commit();
            }
        });
        btnLoadMore = new Button(getActivity());
        btnLoadMore.setText("Load More");
        btnLoadMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (pageId < Integer.parseInt(pageNo)) {
                    new LoadingMoreNews().execute();
                }else{
                    Toast.makeText(mContext, "No Data", Toast.LENGTH_SHORT).show();
                }
            }
        });

        new FetchingNews().execute();
        int currentPosition = lvNews.getFirstVisiblePosition();
        lvNews.setSelectionFromTop(currentPosition+1,0);
        return  view;
    }
    private class FetchingNews extends AsyncTask<Void, Void, Void> {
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

        //Here I need to Request Data and Fill into list
        @Override
        protected Void doInBackground(Void... params) {

            //Passing categoryId
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("categoryId", CategoryID);
            //Sending Data and getting JSON Object
            JSONObject jsonObject = (JSONObject) jsonParser.makeHttpRequest("http://www.feed.example/apis/Posts/news", "GET", hashMap, false);
            try {

                //Getting Meta Object
                JSONObject jsonMeta = jsonObject.getJSONObject("meta");
                if (jsonMeta.getString("status").equals("200")) {
                    //Getting Data Object
                    JSONObject jsonData = jsonObject.getJSONObject("data");
                    pageNo = jsonData.getString("total_pages");
                    if (jsonData.getString("status").equals("1")) {
                        //Getting Posts Array
                        JSONArray jsonPosts = jsonData.getJSONArray("Posts");
                        //Checking for all those Data From Posts Array
                        for (int i=0; i < jsonPosts.length(); i++) {
                            JSONObject jsonPost = jsonPosts.getJSONObject(i);
                            String PostId = jsonPost.getString("PostId");
                            String PostTitle = jsonPost.getString("PostTitle");
                            String PostContent = jsonPost.getString("PostContent ");
                            String PostedDate = jsonPost.getString("PostedDate");
                            String AuthorId = jsonPost.getString("AuthorId");
                            String AuthorName = jsonPost.getString("AuthorName");
                            String Thumbnails = jsonPost.getString("Thumbnails");

                            //Create New Objects to list
                            NewsModel newsModel = new NewsModel(PostId, PostTitle, PostContent, PostedDate, AuthorId, AuthorName, Thumbnails);

                            //Adding to ArrayList
                            newsModelArrayList.add(newsModel);
                        }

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
            progressDialog.dismiss();
            adapter = new NewsCustomAdapter(getActivity(), newsModelArrayList);
            lvNews.setAdapter(adapter);
            if(newsModelArrayList.size() == 0){
                tvMessage.setVisibility(View.VISIBLE);
            }else{
                tvMessage.setVisibility(View.GONE);
            }
            if(newsModelArrayList.size() != 0) {
                if(newsModelArrayList.size() > 25){
                    lvNews.addFooterView(btnLoadMore);
                }
            }

        }
    }
    private class LoadingMoreNews extends AsyncTask<Void, Void, Void> {
        private JSONParser jsonParser;
        private ProgressDialog progressDialog;
        // The new page alone; the fragment's list, which the adapter shows and row taps index,
        // gets it appended on the UI thread once newsLoaded is set
        private ArrayList<NewsModel> newsModelArrayList;
        private boolean newsLoaded;
        //Call this Before Executing Request
        @Override
        protected void onPreExecute() {
            jsonParser = new JSONParser();
            newsModelArrayList = new ArrayList<NewsModel>();
            progressDialog = ProgressDialog.show(getActivity(), "Loading", "Please wait...", true, false);
            super.onPreExecute();
        }

        //Here I need to Request Data and Fill into list
        @Override
        protected Void doInBackground(Void... params) {

            //Passing categoryId and the next pageId
            pageId++;
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("categoryId", CategoryID);
            hashMap.put("pageId", String.valueOf(pageId));
            //Sending Data and getting JSON Object
            JSONObject jsonObject = (JSONObject) jsonParser.makeHttpRequest("http://posts.example/apis/Posts/news", "GET", hashMap, false);
            try {

                //Getting Meta Object
                JSONObject jsonMeta = jsonObject.getJSONObject("meta");
                if (jsonMeta.getString("status").equals("200")) {
                    //Getting Data Object
                    JSONObject jsonData = jsonObject.getJSONObject("data");
                    if (jsonData.getString("status").equals("1")) {
                        //Getting Posts Array
                        JSONArray jsonPosts = jsonData.getJSONArray("Posts");
                        //Checking for all those Data From Posts Array
                        for (int i=0; i < jsonPosts.length(); i++) {
                            JSONObject jsonPost = jsonPosts.getJSONObject(i);
                            String PostId = jsonPost.getString("PostId");
                            String PostTitle = jsonPost.getString("PostTitle");
                            String PostContent = jsonPost.getString("PostContent ");
                            String PostedDate = jsonPost.getString("PostedDate");
                            String AuthorId = jsonPost.getString("AuthorId");
                            String AuthorName = jsonPost.getString("AuthorName");
                            String Thumbnails = jsonPost.getString("Thumbnails");
                            Document doc = Jsoup.parse(PostContent);
                            String parsedRequest = doc.text();

                            //Create New Objects to list
                            NewsModel newsModel = new NewsModel(PostId, PostTitle, parsedRequest, PostedDate, AuthorId, AuthorName, Thumbnails);

                            //Adding to ArrayList
                            newsModelArrayList.add(newsModel);
                        }
                        newsLoaded = true;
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
            progressDialog.dismiss();
            if (newsLoaded) {
                adapter.addArrayList(newsModelArrayList);
                adapter.notifyDataSetChanged();
            }else {
                // The page did not load, so the next tap asks for it again
                pageId--;
            }
        }
    }


}
