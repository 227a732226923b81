// Stand-in for the Google Mobile Ads SDK, which no registry here serves: there is no ad server.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * With no ad server there is nothing to set up.
     */
    public static void initialize(Context context, String applicationId) {
    }
}
