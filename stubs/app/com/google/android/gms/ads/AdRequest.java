// Stand-in for the ad service's client (no working client is served here): an ad request,
// made by its Builder, that carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
