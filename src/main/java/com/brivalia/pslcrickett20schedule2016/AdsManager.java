/*
 * Wraps one Google Mobile Ads interstitial per instance. setInterstitialAd builds it from the
 * ad_unit_id string resource, attaches the caller's listener and loads the first ad. Callers
 * reload it from onAdClosed.
 */
package com.brivalia.pslcrickett20schedule2016;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdsManager {
    Context context;
    /**
     * Null until setInterstitialAd runs. Callers read it directly to check isLoaded and call show.
     */
    public InterstitialAd mInterstitialAd;

    public AdsManager(Context context) {
        this.context = context;
    }

    public void setInterstitialAd(AdListener adListener) {
        mInterstitialAd = new InterstitialAd(context);
        String ad_unit_id = context.getString(R.string.ad_unit_id);
        mInterstitialAd.setAdUnitId(ad_unit_id);
        mInterstitialAd.setAdListener(adListener);
        requestNewInterstitial();
    }

    /**
     * Must follow setInterstitialAd, since it loads into mInterstitialAd.
     */
    public void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }
}
