// Stand-in for the ad service's client (no working client is served here): the one callback
// that the app overrides.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
