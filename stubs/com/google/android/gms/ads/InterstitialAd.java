// Stand-in for the Google Mobile Ads SDK, which no registry here serves: there is no ad server.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A load completes at once with an empty ad; a show displays nothing and uses the ad up, so it
 * must be loaded again before the next show.
 */
public class InterstitialAd {
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Always false, unlike the SDK, which reports a load in progress.
     */
    public boolean isLoading() {
        return false;
    }

    public void show() {
        loaded = false;
    }
}
