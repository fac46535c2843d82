/*
 * Acts as the main screen. onCreate starts OneSignal push notifications, asks for storage
 * permission, loads a banner and four interstitials, and wires the category list and three bottom
 * buttons. It then starts FetchNewsCategories, which downloads the categories in the background.
 * onPostExecute binds them to lvCategory, or shows tvMessage when none arrived. Each tap adds a
 * fragment over R.id.container under back stack name "". llCategory pops all of those fragments
 * together, and onBackPressed pops one, both first restoring the title.
 */
package com.brivalia.pslcrickett20schedule2016;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsCategories extends AppCompatActivity  implements OneSignal.NotificationOpenedHandler   {
    /**
     * Passed with the permission request and matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSIONS = 1;
    LinearLayout llCategory, llShare, llFavorite;
    ListView lvCategory;
    TextView tvMessage;
    ArrayList<CategoryModel> categoryModelArrayList;
    CatCustomAdapter adapter;

    /**
     * Each manager keeps its own loaded ad. adsManager serves list taps, adsManager2 serves
     * llShare and adsManager3 serves llFavorite.
     */
    AdsManager adsManager, adsManager1, adsManager2, adsManager3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // OneSignal is initialised before the layout is set, and the next two calls turn off
        // vibration and sound for its notifications.
        OneSignal.startInit(this).setNotificationOpenedHandler(new NewsCategories()).autoPromptLocation(true).init();
        OneSignal.enableVibrate(false);
        OneSignal.enableSound(false);
        setContentView(R.layout.activity_main);
        getSupportActionBar().setTitle("PSL 2018");
        checkAndRequestPermissions();
        // Once OneSignal has ids, the user id is shown in a short toast.
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
                String str = "OneSignal UserID:\n" + userId + "\n\n";
                Toast.makeText(NewsCategories.this, "" + str, Toast.LENGTH_SHORT).show();
            }
        });


        // The banner loads with a default request, separate from the interstitials.
        AdView mAdView = (AdView) findViewById(R.id.adViewMain);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // Each listener reloads only its own manager after a close, so that manager's next tap can
        // show a fresh ad.
        adsManager = new AdsManager(this);
        adsManager.setInterstitialAd(new AdListener() {

            @Override
            public void onAdClosed() {

                adsManager.requestNewInterstitial();
            }
        });

        adsManager1 = new AdsManager(this);
        adsManager1.setInterstitialAd(new AdListener() {

            @Override
            public void onAdClosed() {

                adsManager1.requestNewInterstitial();
            }
        });

        adsManager2 = new AdsManager(this);
        adsManager2.setInterstitialAd(new AdListener() {

            @Override
            public void onAdClosed() {

                adsManager2.requestNewInterstitial();
            }
        });

        adsManager3 = new AdsManager(this);
        adsManager3.setInterstitialAd(new AdListener() {

            @Override
            public void onAdClosed() {

                adsManager3.requestNewInterstitial();
            }
        });


        lvCategory = (ListView) findViewById(R.id.lvCategory);
        llCategory = (LinearLayout) findViewById(R.id.llCategory);
        llShare = (LinearLayout) findViewById(R.id.llShare);
        llFavorite = (LinearLayout) findViewById(R.id.llFavorite);
        tvMessage = (TextView) findViewById(R.id.tvMessage);
        lvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ad is shown only if it is ready, and navigation below never waits for it.
                if (adsManager.mInterstitialAd.isLoaded()) {
                    adsManager.mInterstitialAd.show();
                }
                // Routing uses the exact category name. "Live Score" and "Points Table" open
                // NewsDetailFragment with only CatName. Every other category opens NewsFragment
                // with its CatId. For example, a tap on "Points Table" passes CatName "Points
                // Table" and no CatId.
                if (categoryModelArrayList.get(position).getCatName().equals("Live Score") || categoryModelArrayList.get(position).getCatName().equals("Points Table")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("CatName", categoryModelArrayList.get(position).getCatName());
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    NewsDetailFragment newsDetailFragment = new NewsDetailFragment();
                    newsDetailFragment.setArguments(bundle);
                    // Using add with the shared name "" stacks fragments so that back and
                    // llCategory can remove them.
                    fragmentTransaction.add(R.id.container, newsDetailFragment);
                    fragmentTransaction.addToBackStack("");
                    fragmentTransaction.commit();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("CatId", categoryModelArrayList.get(position).getCatId());
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    NewsFragment newsFragment = new NewsFragment();
                    newsFragment.setArguments(bundle);
                    fragmentTransaction.add(R.id.container, newsFragment);
                    fragmentTransaction.addToBackStack("");
                    fragmentTransaction.commit();
                }
            }
        });
        llCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title is reset because added fragments change it; FavPostFragment, for one,
                // sets "Favorites".
                getSupportActionBar().setTitle("PSL 2018");
                // Every transaction added here uses the name "", so the inclusive pop removes all
                // of them and returns to the category list.
                getSupportFragmentManager().popBackStack("", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });
        llShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adsManager2.mInterstitialAd.isLoaded()) {
                    adsManager2.mInterstitialAd.show();
                }
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // NewsFragment1 gets no arguments, unlike the category fragments.
                NewsFragment1 newsFragment1 = new NewsFragment1();
                fragmentTransaction.add(R.id.container, newsFragment1);
                fragmentTransaction.addToBackStack("");
                fragmentTransaction.commit();

            }
        });

        llFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adsManager3.mInterstitialAd.isLoaded()) {
                    adsManager3.mInterstitialAd.show();
                }
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                FavPostFragment favPostFragment = new FavPostFragment();
                fragmentTransaction.add(R.id.container, favPostFragment);
                fragmentTransaction.addToBackStack("");
                fragmentTransaction.commit();

            }
        });
        new FetchNewsCategories().execute();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The inflated menu supplies the privacy policy, more-apps and DMCA items handled below.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Stays true for the three items handled here; any other item defers to the superclass
        // result.
        boolean toReturn = true;

        if (id == R.id.action_privacyPolicy) {
            try {
                // Opens the link in whichever app handles ACTION_VIEW for that URI.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://apps-blog.example/p/privacy-policy.html"));
                startActivity(intent);
            } catch (Exception ex) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://apps-blog.example/p/privacy-policy.html"));
                startActivity(intent);
            }
        } else if (id == R.id.action_moreApp) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=ExampleStudio"));
                startActivity(intent);
            } catch (Exception ex) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=ExampleStudio"));
                startActivity(intent);
            }

        } else if (id == R.id.action_dmca) {
            // An explicit intent opens DMCAActivity inside the app.
            Intent intent = new Intent(this, DMCAActivity.class);
            startActivity(intent);
        } else
            toReturn = super.onOptionsItemSelected(item);

        return toReturn;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSIONS: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Asks only when WRITE_EXTERNAL_STORAGE is not yet granted. The answer arrives in
     * onRequestPermissionsResult with REQUEST_PERMISSIONS.
     */
    public void checkAndRequestPermissions() {
        String permissions[] = {"android.permission.WRITE_EXTERNAL_STORAGE"};
        if (ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onBackPressed() {
        // Restores the main title before the top fragment is popped, since that fragment may have
        // set its own.
        getSupportActionBar().setTitle("PSL 2018");
        super.onBackPressed();
    }

    private class FetchNewsCategories extends AsyncTask<Void, Void, Void> {
        private JSONParser jsonParser;
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            jsonParser = new JSONParser();
            // Recreated on the UI thread before the background loop fills it, so a new run starts
            // from an empty list.
            categoryModelArrayList = new ArrayList<>();
            progressDialog = ProgressDialog.show(NewsCategories.this, "Loading", "Please wait...", true, false);
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {
            HashMap<String, String> params1 = new HashMap<>();
            // Uses the same response envelope as the news feed: categories are read only when
            // meta.status is "200" and data.status is "1".
            JSONObject jsonObject = (JSONObject) jsonParser.makeHttpRequest("http://www.feed-two.example/apis/Posts/categories", "GET", params1, false);
            try {
                JSONObject metaObj = jsonObject.getJSONObject("meta");
                if (metaObj.getString("status").equals("200")) {
                    JSONObject dataObj = jsonObject.getJSONObject("data");
                    if (dataObj.getString("status").equals("1")) {
                        JSONArray categoryArray = dataObj.getJSONArray("Categories");
                        // Each entry needs CategoryID, CategoryName, Description and thumbnail. A
                        // missing key throws, which stops the loop but keeps the categories
                        // already added.
                        for (int i = 0; i < categoryArray.length(); i++) {
                            JSONObject catObj = categoryArray.getJSONObject(i);
                            String catId = catObj.getString("CategoryID");
                            String catName = catObj.getString("CategoryName");
                            String catDescription = catObj.getString("Description");
                            String catPic = catObj.getString("thumbnail");
                            CategoryModel categoryModel = new CategoryModel(catId, catName, catDescription, catPic);
                            categoryModelArrayList.add(categoryModel);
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
            // The adapter shares categoryModelArrayList, so row positions match the indexes the
            // click handler reads.
            adapter = new CatCustomAdapter(NewsCategories.this, categoryModelArrayList);
            lvCategory.setAdapter(adapter);
            if (categoryModelArrayList.size() == 0) {
                tvMessage.setVisibility(View.VISIBLE);
            } else {
                tvMessage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
    }
}
